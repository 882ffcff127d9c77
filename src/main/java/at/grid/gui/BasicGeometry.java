package at.grid.gui;

import at.grid.data.grid.GridGeometry;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;

/**
 * A geometry as a list of points in image or world coordinates.
 */
public abstract class BasicGeometry
{
	protected ArrayList<Point> points = new ArrayList<>();
	protected int type;
	protected int status;
	protected boolean selectable;

	public BasicGeometry(int type, boolean selectable)
	{
		this.type = type;
		this.selectable = selectable;
	}

	/**
	 * clone true copies every point, false shares geo's point list.
	 */
	public BasicGeometry(BasicGeometry geo, boolean clone)
	{
		this(geo.type, geo.selectable);
		this.status = geo.status;
		if (!clone)
			this.points = geo.points;
		else for (Point p:geo.points)
			this.points.add(new Point(p.x, p.y));
	}

	public int size()
	{
		return this.points.size();
	}

	/**
	 * The mean of the points.
	 */
	public Point getCenterPoint()
	{
		Point c = new Point(0, 0);
		for (Point p:this.points)
		{
			c.x += p.x;
			c.y += p.y;
		}
		c.x /= this.points.size();
		c.y /= this.points.size();
		return c;
	}

	/**
	 * 2 switches the geometry off, 3 selects it, anything else is standard.
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * Reads "x y", with a space or a comma between.
	 */
	public BasicGeometry add(String newpoint)
	{
		String[] xy = newpoint.trim().split("[\\s,]+");
		return add(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
	}

	public BasicGeometry add(double x, double y)
	{
		return add(new Point(x, y));
	}

	/**
	 * snap rounds both coordinates to whole pixels.
	 */
	public BasicGeometry add(Point newpoint, boolean snap)
	{
		if (snap)
			newpoint = new Point(Math.round(newpoint.x), Math.round(newpoint.y));
		this.points.add(newpoint);
		return this;
	}

	public BasicGeometry add(Point newpoint)
	{
		return add(newpoint, false);
	}

	public BasicGeometry scale(double factor)
	{
		for (Point p:this.points)
		{
			p.x *= factor;
			p.y *= factor;
		}
		return this;
	}

	public abstract BasicGeometry transform(int imgheight, GridGeometry geo);

	public abstract BasicGeometry retransform(int imgheight, GridGeometry geo);

	/**
	 * Without a grid geometry y is flipped against imgheight; with one, g already holds world points.
	 */
	protected void transform(BasicGeometry g, int imgheight, GridGeometry geo)
	{
		if (geo == null)
			for (Point p:g.points)
				p.y = imgheight-p.y;
	}

	/**
	 * Turns g's world points back into image points, the inverse of transform.
	 */
	protected void retransform(BasicGeometry g, int imgheight, GridGeometry geo)
	{
		if (geo == null)
			transform(g, imgheight, geo);
		else for (Point p:g.points)
		{
			p.x = (p.x-geo.getCorner().x)/geo.getCellSizeX();
			p.y = geo.getHeight()-(p.y-geo.getCorner().y)/geo.getCellSizeY();
		}
	}

	/**
	 * Adds each coordinate of the WKT to g; WKT that cannot be read throws IllegalArgumentException.
	 */
	protected static void fromWKT(BasicGeometry g, String wkt)
	{
		try
		{
			for (Coordinate c:new WKTReader().read(wkt).getCoordinates())
				g.add(c.x, c.y);
		}
		catch (ParseException ex)
		{
			throw new IllegalArgumentException("invalid WKT: "+ex.getMessage(), ex);
		}
	}
}
