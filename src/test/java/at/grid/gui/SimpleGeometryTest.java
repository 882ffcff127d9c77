/*
 * Exercises SimpleGeometry in five ways: building from points, strings and WKT; cloning against
 * sharing; image and world transforms; mapping to the screen through PaintImagePanel; and display
 * settings per status.
 */
package at.grid.gui;

import static org.junit.Assert.*;

import at.grid.data.grid.GridGeometry;
import at.grid.util.PaintImagePanel;

import com.vividsolutions.jts.io.WKTReader;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class SimpleGeometryTest
{
	/**
	 * Expects flat x, y pairs, checks the point count first, then each coordinate within 1e-9.
	 */
	private static void assertPoints(BasicGeometry g, double... xy)
	{
		assertEquals(xy.length/2, g.size());
		for (int ii=0; ii<g.size(); ii++)
		{
			assertEquals(xy[2*ii], g.points.get(ii).x, 1e-9);
			assertEquals(xy[2*ii+1], g.points.get(ii).y, 1e-9);
		}
	}

	@Test
	public void buildsFromPointsWktAndClones() throws Exception
	{
		ArrayList<Point> list = new ArrayList<>(Arrays.asList(new Point(1, 2)));
		SimpleGeometry g = new SimpleGeometry(list, 1);
		// This point appears in g, so the constructor keeps the given list instead of copying it.
		list.add(new Point(3, 4));
		// The snapping add rounds (1.4, 2.6) to (1, 3).
		g.add("5 6").add("7,8").add(9.5, 10).add(new Point(1.4, 2.6), true);
		assertPoints(g, 1, 2, 3, 4, 5, 6, 7, 8, 9.5, 10, 1, 3);

		assertPoints(SimpleGeometry.fromWKT("LINESTRING (1 2, 3 4)"), 1, 2, 3, 4);
		assertPoints(new SimpleGeometry(new WKTReader().read("POINT (7 8)"), 0), 7, 8);

		SimpleGeometry clone = new SimpleGeometry(g, true);
		SimpleGeometry shared = new SimpleGeometry(g, false);
		// After scaling, the clone keeps x = 1, while the shared geometry sees y go from 2 to 4.
		g.scale(2);
		assertEquals(1, clone.points.get(0).x, 0);
		assertEquals(4, shared.points.get(0).y, 0);
	}

	@Test(expected = IllegalArgumentException.class)
	public void unreadableWktThrows()
	{
		SimpleGeometry.fromWKT("LINESTRING (1 2,");
	}

	@Test
	public void transformsWithAndWithoutGridGeometry()
	{
		GridGeometry geo = new GridGeometry(new Point(1000, 2000), 10, 10, 100);
		SimpleGeometry g = new SimpleGeometry(1).add(5, 20);
		// x = 5*10+1000 = 1050; retransform gives back y = 100-(2800-2000)/10 = 20, and g itself
		// is left unchanged.
		SimpleGeometry world = g.transform(0, geo);
		assertPoints(world, 1050, 2800);
		assertPoints(world.retransform(0, geo), 5, 20);
		assertPoints(g, 5, 20);

		// Without a grid geometry, y flips to 50-20 = 30 both ways, because retransform calls the
		// same flip on a new geometry, and g still holds 20.
		assertPoints(g.transform(50, null), 5, 30);
		assertPoints(g.retransform(50, null), 5, 30);
	}

	@Test
	public void mapsOntoScreenDroppingFractions()
	{
		PaintImagePanel panel = new PaintImagePanel();
		panel.setBackgroundImage(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB));
		SimpleGeometry g = new SimpleGeometry(1).add(12.7, 3.2).add(2.3, 4.9);
		// Fractions are truncated, not rounded: 12.7 gives 12 and 4.9 gives 4.
		int[][] a = g.getAsArray(panel);
		assertArrayEquals(new int[] {12, 2}, a[0]);
		assertArrayEquals(new int[] {3, 4}, a[1]);
		Point p = g.getPoint(panel);
		assertEquals(12, p.x, 0);
		assertEquals(3, p.y, 0);
		assertNull(new SimpleGeometry(1).getPoint(panel));
		// The center is not truncated: (12.7+2.3)/2 = 7.5 and (3.2+4.9)/2 = 4.05.
		Point c = g.getCenterPoint(panel);
		assertEquals(7.5, c.x, 1e-9);
		assertEquals(4.05, c.y, 1e-9);
	}

	@Test
	public void displaysPerStatus()
	{
		Image normal = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Image off = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		SimpleGeometry g = new SimpleGeometry(1);
		// The markers are for standard, off and selected; the null selected marker makes
		// hasPointMarker false, yet getPointMarker falls back to the standard marker.
		g.setPointMarker(normal, off, null);
		g.setStatus(2);
		assertEquals(Color.GRAY, g.getDisplay().color);
		assertSame(off, g.getPointMarker());
		g.setStatus(3);
		assertEquals(Color.YELLOW, g.getDisplay().color);
		assertFalse(g.hasPointMarker());
		assertSame(normal, g.getPointMarker());
		g.setStatus(0);
		assertEquals(Color.RED, g.getDisplay().color);
		assertSame(normal, g.getPointMarker());

		g.getDisplayStandard().setColor(Color.BLUE);
		// The clone copies each display's settings into new display objects.
		SimpleGeometry clone = new SimpleGeometry(g, true);
		assertEquals(Color.BLUE, clone.getDisplay().color);
		assertSame(off, clone.getDisplayOff().pointmarker);
		assertNotSame(g.getDisplay(), clone.getDisplay());
	}
}
