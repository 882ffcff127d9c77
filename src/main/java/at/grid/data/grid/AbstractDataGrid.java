package at.grid.data.grid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public abstract class AbstractDataGrid
{
	public abstract int getWidth();

	public abstract int getHeight();

	public abstract double getValue(int x, int y);

	/**
	 * Each cell becomes a cellsize x cellsize square, grey from black at the lowest value to white
	 * at the highest; row 0 is on top.
	 */
	public BufferedImage getAsImage(int cellsize)
	{
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (int y=0; y<getHeight(); y++)
			for (int x=0; x<getWidth(); x++)
			{
				min = Math.min(min, getValue(x, y));
				max = Math.max(max, getValue(x, y));
			}
		BufferedImage img = new BufferedImage(getWidth()*cellsize, getHeight()*cellsize, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		for (int y=0; y<getHeight(); y++)
			for (int x=0; x<getWidth(); x++)
			{
				// a grid of one value is black
				int grey = max > min ? (int)Math.round(255*(getValue(x, y)-min)/(max-min)) : 0;
				g.setColor(new Color(grey, grey, grey));
				g.fillRect(x*cellsize, y*cellsize, cellsize, cellsize);
			}
		g.dispose();
		return img;
	}
}
