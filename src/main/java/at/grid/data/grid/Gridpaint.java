/*
 * Shows a data grid as a background image in a 300x300 window that is disposed when closed;
 * updateImage redraws it from a new grid.
 */
package at.grid.data.grid;

import at.grid.util.PaintImagePanel;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class Gridpaint extends JFrame{
	
	PaintImagePanel image=null;

	public Gridpaint(AbstractDataGrid gd) {
		this.setSize(300,300);
		image = new PaintImagePanel();
		image.setBackgroundImage(gd.getAsImage(2));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(image, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	public void updateImage(AbstractDataGrid gd) {
		// Renders with the same argument as the constructor, so updates match the first image.
		if (this.image != null)
			this.image.setBackgroundImage(gd.getAsImage(2));
	}	
}
