package at.grid.gui;

import java.awt.Color;
import java.awt.Image;

/**
 * How a geometry is drawn in one status: size is the line width and point size in pixels, a null
 * pointmarker is none.
 */
public class GeometryDisplay
{
	public Color color = Color.RED;
	public int size;
	public Image pointmarker = null;
	protected BasicGeometry geometry;

	public GeometryDisplay(int size, BasicGeometry geometry)
	{
		this.size = size;
		this.geometry = geometry;
	}

	public GeometryDisplay setColor(Color color)
	{
		this.color = color;
		return this;
	}

	public void setPointmarker(Image pointmarker)
	{
		this.pointmarker = pointmarker;
	}

	/**
	 * Copies the other display's settings into this one.
	 */
	public void setDisplay(GeometryDisplay other)
	{
		this.size = other.size;
		this.color = other.color;
		this.pointmarker = other.pointmarker;
	}
}
