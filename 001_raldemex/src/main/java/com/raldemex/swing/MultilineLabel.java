package com.raldemex.swing;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only text area that looks like a label and wraps its text at word boundaries.
 */
public class MultilineLabel extends JTextArea
{
	private static final long serialVersionUID = 1L;

	public MultilineLabel(String text)
	{
		super(text);
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
		setLineWrap(true);
		setWrapStyleWord(true);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setBorder(null);
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
	}
}
