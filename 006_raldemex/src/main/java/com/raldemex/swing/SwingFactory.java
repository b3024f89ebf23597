package com.raldemex.swing;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.jgoodies.forms.factories.ButtonBarFactory;

/**
 * Builds common pieces of dialogs.
 */
public class SwingFactory
{
	/** Told when the OK or Cancel button of an OK/Cancel pair is pressed. */
	public interface OKCancelListener
	{
		void okButtonPressed(ActionEvent e);

		void cancelButtonPressed(ActionEvent e);
	}

	private static final SwingFactory INSTANCE = new SwingFactory();

	protected SwingFactory() {}

	public static SwingFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @return a button bar holding the OK and Cancel buttons, set up with the look and feel's text
	 * and mnemonics and wired to the listener (Esc cancels).
	 */
	public JPanel createOKCancelPanel(OKCancelListener listener, JButton okButton, JButton cancelButton)
	{
		SwingUtils.initializeOKButton(okButton, listener);
		SwingUtils.initializeCancelButton(cancelButton, listener);
		return ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
	}
}
