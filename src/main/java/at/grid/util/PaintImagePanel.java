package at.grid.util;

import at.grid.gui.ImagePanelInterface;
import at.grid.gui.Point;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel that paints its image unscaled at its top left corner.
 */
public class PaintImagePanel extends JPanel implements ImagePanelInterface
{
	private Image image = null;

	public void setBackgroundImage(Image image)
	{
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (this.image != null)
			g.drawImage(this.image, 0, 0, this);
	}

	/**
	 * The image is painted unscaled from the top left corner, so each image point is painted at
	 * the same panel position.
	 */
	@Override
	public Point image2screen(double x, double y)
	{
		return new Point(x, y);
	}
}
