package com.raldemex.swing;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import com.raldemex.util.ExceptionUtil;
import com.raldemex.util.Resources;

/**
 * Modal message boxes whose title and text come from resources: &lt;key&gt;.title, and
 * &lt;key&gt;.message formatted with the arguments (a Throwable shows as its message).
 */
public class MessageDialog
{
	/** The icon, and kind, of a message. */
	public enum Icons
	{
		ERROR(JOptionPane.ERROR_MESSAGE), WARNING(JOptionPane.WARNING_MESSAGE), INFORMATION(JOptionPane.INFORMATION_MESSAGE),
		QUESTION(JOptionPane.QUESTION_MESSAGE);

		final int messageType;

		Icons(int messageType)
		{
			this.messageType = messageType;
		}
	}

	private final Resources resources;

	public MessageDialog(Resources resources)
	{
		this.resources = resources;
	}

	public void showMessageDialog(Component parent, Icons icon, String key, Object... args)
	{
		JOptionPane.showMessageDialog(parent, message(key, args), resources.getString(key + ".title"), icon.messageType);
	}

	/**
	 * @param cancelIsDefault true to make Cancel the default button
	 * @return true if OK was chosen
	 */
	public boolean showOKCancelDialog(Component parent, Icons icon, boolean cancelIsDefault, String key, Object... args)
	{
		Object[] options = {UIManager.getString("OptionPane.okButtonText"), UIManager.getString("OptionPane.cancelButtonText")};
		return JOptionPane.showOptionDialog(parent, message(key, args), resources.getString(key + ".title"), JOptionPane.OK_CANCEL_OPTION,
				icon.messageType, null, options, options[cancelIsDefault ? 1 : 0]) == 0;
	}

	private MultilineLabel message(String key, Object... args)
	{
		Object[] shown = args.clone();
		for (int i = 0; i < shown.length; i++) {
			if (shown[i] instanceof Throwable) shown[i] = ExceptionUtil.getMessageFromException((Throwable) shown[i]);
		}
		MultilineLabel label = new MultilineLabel(resources.getString(key + ".message", shown));
		label.setColumns(40);
		// With its width set, the label's preferred height follows the wrapped lines.
		label.setSize(label.getPreferredSize().width, Short.MAX_VALUE);
		return label;
	}
}
