/*
 * Checks that Gridpaint shows a DataGrid as greys and repaints after updateImage, by painting the
 * frame's image component into an offscreen image.
 */
package at.grid.data.grid;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class GridpaintTest
{
	private static BufferedImage painted(Gridpaint frame)
	{
		BufferedImage out = new BufferedImage(frame.image.getWidth(), frame.image.getHeight(), BufferedImage.TYPE_INT_RGB);
		frame.image.paint(out.getGraphics());
		return out;
	}

	@Test
	public void showsGridAsGreyImage()
	{
		// The pixel checks assume two pixels per cell; the value 5 between 0 and 10 gives
		// round(127.5) = 128, which is 0x80.
		Gridpaint frame = new Gridpaint(new DataGrid(new double[][] {{0, 5}, {10, 5}}));
		frame.setVisible(true);
		BufferedImage img = painted(frame);
		assertEquals(0x000000, img.getRGB(1, 1) & 0xffffff);
		assertEquals(0x808080, img.getRGB(3, 0) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(0, 3) & 0xffffff);

		// With minimum 0 and maximum 1, cell 0 turns white and cell 1 turns black.
		frame.updateImage(new DataGrid(new double[][] {{1, 0}}));
		img = painted(frame);
		assertEquals(0xffffff, img.getRGB(1, 1) & 0xffffff);
		assertEquals(0x000000, img.getRGB(2, 0) & 0xffffff);
		frame.dispose();
	}
}
