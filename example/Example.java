/*
 * Fills a 40 by 60 grid with x*y and shows it in a Gridpaint window. It then converts a line from
 * image to world coordinates with a GridGeometry and back again, printing each stage as whole
 * pixels. Finally it writes, lists and reads a text file over WebDAV with the url, user and
 * password from the command line.
 */
import at.grid.data.grid.DataGrid;
import at.grid.data.grid.GridGeometry;
import at.grid.data.grid.Gridpaint;
import at.grid.gui.Point;
import at.grid.gui.SimpleGeometry;
import at.grid.util.PaintImagePanel;
import at.grid.webdav.NextCloudWebDAV;

/**
 * Shows a grid in a window, transforms a geometry and stores a text on a WebDAV server.
 * Arguments: url user password. Closing the window ends the example.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		double[][] values = new double[40][60];
		for (int y=0; y<values.length; y++)
			for (int x=0; x<values[y].length; x++)
				values[y][x] = x*y;
		new Gridpaint(new DataGrid(values)).setVisible(true);

		SimpleGeometry image = SimpleGeometry.fromWKT("LINESTRING (5 20, 10 30, 60 0)");
		GridGeometry geo = new GridGeometry(new Point(1000, 2000), 10, 10, 40);
		// With corner (1000, 2000), cell size 10 and 40 rows, (5, 20) becomes (1050, 2200), since
		// retransform gives back 5 = (1050-1000)/10 and 20 = 40-(2200-2000)/10.
		SimpleGeometry world = image.transform(0, geo);
		print("image", image);
		print("world", world);
		print("image again", world.retransform(0, geo));

		// Fewer than three arguments end main here with an ArrayIndexOutOfBoundsException, after
		// the window has opened.
		NextCloudWebDAV dav = new NextCloudWebDAV(args[0], args[1], args[2]);
		dav.putString("hello from at.grid", "example", "hello.txt");
		System.out.println("files: "+dav.getFilenames("example"));
		System.out.println("hello.txt: "+dav.getString("example", "hello.txt"));
	}

	private static void print(String name, SimpleGeometry g)
	{
		// PaintImagePanel maps image points to themselves, so xy[0] holds the x values and xy[1]
		// the y values, with fractions dropped.
		int[][] xy = g.getAsArray(new PaintImagePanel());
		StringBuilder text = new StringBuilder(name+":");
		for (int ii=0; ii<g.size(); ii++)
			text.append(" (").append(xy[0][ii]).append(", ").append(xy[1][ii]).append(")");
		System.out.println(text);
	}
}
