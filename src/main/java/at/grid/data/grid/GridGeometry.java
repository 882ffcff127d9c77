package at.grid.data.grid;

import at.grid.gui.Point;

/**
 * Where a grid lies in the world: its corner, its cell sizes and its number of rows.
 */
public class GridGeometry
{
	private final Point corner;
	private final double cellSizeX, cellSizeY;
	private final int height;

	public GridGeometry(Point corner, double cellSizeX, double cellSizeY, int height)
	{
		this.corner = corner;
		this.cellSizeX = cellSizeX;
		this.cellSizeY = cellSizeY;
		this.height = height;
	}

	public Point getCorner()
	{
		return this.corner;
	}

	public double getCellSizeX()
	{
		return this.cellSizeX;
	}

	public double getCellSizeY()
	{
		return this.cellSizeY;
	}

	public int getHeight()
	{
		return this.height;
	}
}
