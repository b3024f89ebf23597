package com.raldemex.swing;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel of an image's size that paints the image behind its one component.
 */
public class BackgroundImagePanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private final ImageIcon image;

	protected BackgroundImagePanel(ImageIcon image)
	{
		super(null);
		this.image = image;
		Dimension size = new Dimension(image.getIconWidth(), image.getIconHeight());
		setPreferredSize(size);
		setMinimumSize(size);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		image.paintIcon(this, g, 0, 0);
	}

	/** @return a panel painting the image, with foreground laid over it at the image's size. */
	public static JPanel wrapInBackgroundImage(JComponent foreground, ImageIcon image)
	{
		BackgroundImagePanel panel = new BackgroundImagePanel(image);
		foreground.setOpaque(false);
		foreground.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
		panel.add(foreground);
		return panel;
	}
}
