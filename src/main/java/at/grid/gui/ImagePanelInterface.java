package at.grid.gui;

public interface ImagePanelInterface
{
	/**
	 * The screen position of an image position.
	 */
	Point image2screen(double x, double y);
}
