package at.grid.gui;

/**
 * A point in image, screen or world coordinates.
 */
public class Point
{
	public double x, y;

	public Point(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
