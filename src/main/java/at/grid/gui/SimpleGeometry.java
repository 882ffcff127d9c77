/*
 * A drawable geometry that keeps three display settings and picks one from the inherited status
 * value: 2 gives the off display, 3 the selected one, and any other value the standard one. Point
 * markers fall back to the standard marker when the chosen state has none. The array and point
 * methods turn stored image coordinates into screen coordinates through the panel. transform maps
 * image coordinates into world coordinates using the grid corner, cell sizes and height, flipping
 * the y axis. The add and scale overrides return this so calls can be chained.
 */
package at.grid.gui;

import at.grid.data.grid.GridGeometry;

import com.vividsolutions.jts.geom.Geometry;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;

public class SimpleGeometry extends BasicGeometry 
{
	private GeometryDisplay display = new GeometryDisplay(4,this);
	/**
	 * setColor returns the display itself, so each state gets its own object with its own colour.
	 */
	private GeometryDisplay displaySel = new GeometryDisplay(4,this).setColor(Color.YELLOW);
	private GeometryDisplay displayOff = new GeometryDisplay(4,this).setColor(Color.GRAY);
	
	public SimpleGeometry(int type, boolean selectable) {
		super(type, selectable);
	}

	public SimpleGeometry(int type) {
		this(type, true);
	}
	
	/**
	 * Display settings are copied from the source into this geometry's own three display objects,
	 * so later changes to one geometry's displays do not reach the other's.
	 */
	public SimpleGeometry(SimpleGeometry geo, boolean clone) {
		super(geo, clone);
		this.setDisplay(geo.getDisplayStandard(), geo.getDisplaySel(), geo.getDisplayOff());
	}
	
	public SimpleGeometry(Geometry g, int type)
	{
		this(type);
		// The JTS geometry is turned into WKT text and parsed into this object.
		fromWKT(this, g.toText());
	}
	
	public SimpleGeometry(ArrayList<Point> points, int type) {
		this(type);
		// The list itself is kept, not a copy, so later changes to the caller's list show in this
		// geometry.
		this.points = points;
	}
	
	public GeometryDisplay getDisplay()
	{
		if (this.status==2)
			return this.displayOff;
		else if (this.status==3)
			return this.displaySel;
		else
			return this.display;
	}
	public GeometryDisplay getDisplayStandard()
	{
		return this.display;
	}
	public GeometryDisplay getDisplaySel()
	{
		return this.displaySel;
	}
	public GeometryDisplay getDisplayOff()
	{
		return this.displayOff;
	}	
	public boolean hasPointMarker()
	{
		return (getDisplay().pointmarker != null);
	}
	
	public Image getPointMarker()
	{
		// For the off and selected states a missing state marker falls back to the standard one;
		// the standard state has no fallback and may return null.
		if (this.status==2)
			return (this.displayOff.pointmarker == null) ? this.display.pointmarker : this.displayOff.pointmarker;
		else if (this.status==3)
			return (this.displaySel.pointmarker == null) ? this.display.pointmarker : this.displaySel.pointmarker;
		else
			return this.display.pointmarker;
	}	
	
	public void setPointMarker(Image icon) 
	{
		display.setPointmarker(icon);
		displaySel.setPointmarker(icon);
		displayOff.setPointmarker(icon);
	}
	
	/**
	 * The argument order is standard, off, selected, which differs from the field order standard,
	 * selected, off.
	 */
	public void setPointMarker(Image icon, Image icon_off, Image icon_sel) {
		display.setPointmarker(icon);
		this.displaySel.setPointmarker(icon_sel);
		this.displayOff.setPointmarker(icon_off);
	}
	
	public int[][] getAsArray(ImagePanelInterface panel) 
	{
		// Row 0 holds screen x values and row 1 screen y values, one column per point, each
		// truncated to int; an empty geometry gives two empty rows.
		int[][] result = new int[2][this.points.size()];
		for (int ii=0; ii<this.points.size(); ii++) 
		{
			Point p = this.points.get(ii);
			Point ps = panel.image2screen(p.x,p.y);
			result[0][ii] = (int)ps.x;
			result[1][ii] = (int)ps.y;
		}
		return result;
	}
	
	public Point getPoint(ImagePanelInterface panel) 
	{
		// Only the first point is used; null is returned when there are no points.
		if (this.size()>0)
		{
			Point p = this.points.get(0);
			Point ps = panel.image2screen(p.x,p.y);
			// The values are truncated toward zero but stay doubles.
			ps.x = (int)ps.x;
			ps.y = (int)ps.y;
			return ps;
		}
		return null;
	}
	
	public Point getCenterPoint(ImagePanelInterface panel) {
		Point pc = getCenterPoint();
		return panel.image2screen(pc.x, pc.y);
	}
	
	private void setDisplay(GeometryDisplay displayStandard, GeometryDisplay displaySel, GeometryDisplay displayOff) {
		this.display.setDisplay(displayStandard);
		this.displaySel.setDisplay(displaySel);
		this.displayOff.setDisplay(displayOff);		
	}
	
	@Override
	public SimpleGeometry retransform(int imgheight, GridGeometry geo)
	{
		// The copy keeps this geometry's displays; the superclass fills in the retransformed
		// coordinates.
		SimpleGeometry g = new SimpleGeometry(this, true);
		retransform(g, imgheight, geo);
		return g;
	}
	
	/**
	 * transform the local image coordinate system into (real) world coordinates
	 * @param imgheight
	 * @param geo
	 * @return
	 */
	@Override
	public SimpleGeometry transform(int imgheight, GridGeometry geo) {
		SimpleGeometry g;
		if (geo != null)
		{
			// An image height of 0 means the grid's own height is used for the later transform
			// call.
			if (imgheight == 0)
			{
				imgheight = geo.getHeight();
			}
			int geoheight = geo.getHeight();
			ArrayList<Point> newpoints = new ArrayList<>();
			for (Point p:this.points)
			{
				// World x is corner.x + x * cellSizeX, and world y is corner.y + (height - y) *
				// cellSizeY, so image row 0 lands at the top. For example, corner (100, 200), cell
				// size 10, height 50 and point (3, 5) give (130, 650).
				newpoints.add(new Point(geo.getCorner().x+p.x*geo.getCellSizeX(),geo.getCorner().y+(geoheight-p.y)*geo.getCellSizeY()));
			}
			// The new geometry starts with the default display settings; only the clone branch
			// below keeps this geometry's displays.
			g = new SimpleGeometry(newpoints, this.type );
		}
		else
		{
			g = new SimpleGeometry(this, true);
		}
		transform(g, imgheight, geo);
		return g;		
	}
	
	public static SimpleGeometry fromWKT(String wkt) 
	{
		SimpleGeometry g = new SimpleGeometry(1);
		fromWKT(g, wkt);
		return g;
	}
	
	@Override
	public SimpleGeometry add(String newpoint)
	{
		super.add(newpoint);
		return this;
	}
	
	@Override
	public SimpleGeometry add(double x, double y)
	{
		super.add(x,y);
		return this;
	}
	
	@Override
	public SimpleGeometry add(Point newpoint, boolean snap)
	{
		super.add(newpoint, snap);
		return this;
	}
	
	@Override
	public SimpleGeometry add(Point newpoint)
	{
		super.add(newpoint);
		return this;
	}
	
	@Override
	public SimpleGeometry scale(double factor) 
	{
		super.scale(factor);
		return this;
	}
}
