package com.raldemex.swing.dialogs;

import com.raldemex.swing.ProductBannerPanel;
import com.raldemex.swing.SwingUtils;
import com.raldemex.util.Resources;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

/**
 * A dialog which displays a lengthy and perhaps multi-line error message within
 * a scrollable text area in a modal dialog.
 * <p>
 * The dialog can be displayed by calling the <code>showDialog()</code> method.
 * 
 */
public class MultilineMessageDialog extends JDialog {
	private static final long serialVersionUID = 0L;

	/**
	 * The default number of columns in the message area.
	 */
	private static final int MSG_COLUMNS = 100;

	/**
	 * The default number of rows in the message area.
	 */
	private static final int MSG_ROWS = 35;

	/**
	 * Access to the necessary resource bundle.
	 */
	protected static final Resources resources = Resources.getCommonResources();

	/**
	 * Specifies the message area.
	 */
	private JTextArea msgArea;

	/**
	 * Create the dialog from strings contained in the resource bundle and using
	 * the string indexed by <i>resourceKey</i> as the dialog title. This
	 * resource string is further indexed by appending a ".title" suffix to the
	 * <i>resourceKey</i>. The text area for the message is 100 columns and 35
	 * rows.
	 * 
	 * @param parentWindow
	 *            The dialog that owns this dialog (or the dialog making the call
	 *            if unknown to the caller).
	 * @param resourceKey
	 *            The dialog title string identifier.
	 * @param buildNumber
	 *            The version number of the component.
	 * @param productName
	 *            The name of the product that would be used in any messages when
	 *            displaying the format.
	 * @param productVersion
	 *            The version of the product which is displayed as part of the
	 *            dialog under the image.
	 */
	public MultilineMessageDialog(Dialog parentWindow, String resourceKey,
			String buildNumber, String productName, String productVersion) {
		// Modal. All four constructors share init, so layout changes belong there.
		super(parentWindow, true);
		init(resourceKey, buildNumber, productName, productVersion,
				MSG_COLUMNS, MSG_ROWS);
	}

	/**
	 * Create the dialog from strings contained in the resource bundle and using
	 * the string indexed by <i>resourceKey</i> as the dialog title. This
	 * resource string is further indexed by appending a ".title" suffix to the
	 * <i>resourceKey</i>.
	 * 
	 * @param parentWindow
	 *            The dialog that owns this dialog (or the dialog making the call
	 *            if unknown to the caller).
	 * @param resourceKey
	 *            The dialog title string identifier.
	 * @param buildNumber
	 *            The version number of the component.
	 * @param productName
	 *            The name of the product that would be used in any messages when
	 *            displaying the format.
	 * @param productVersion
	 *            The version of the product which is displayed as part of the
	 *            dialog under the image.
	 * @param columns
	 *            The number of columns in the message document.
	 * @param rows
	 *            The number of rows in the message document.
	 */
	public MultilineMessageDialog(Dialog parentWindow, String resourceKey,
			String buildNumber, String productName, String productVersion,
			int columns, int rows) {
		super(parentWindow, true);
		init(resourceKey, buildNumber, productName, productVersion, columns,
				rows);
	}

	/**
	 * Create the dialog from strings contained in the resource bundle and using
	 * the string indexed by <i>resourceKey</i> as the dialog title. This
	 * resource string is further indexed by appending a ".title" suffix to the
	 * <i>resourceKey</i>. The text area for the message is 100 columns and 35
	 * rows.
	 * 
	 * @param parentWindow
	 *            The frame that owns this dialog (or the dialog making the call
	 *            if unknown to the caller).
	 * @param resourceKey
	 *            The dialog title string identifier.
	 * @param buildNumber
	 *            The version number of the component.
	 * @param appName
	 *            The name of the product that would be used in any messages when
	 *            displaying the format.
	 * @param appVersion
	 *            The version of the product which is displayed as part of the
	 *            dialog under the image.
	 */
	public MultilineMessageDialog(Frame parentWindow, String resourceKey,
			String buildNumber, String appName, String appVersion) {
		super(parentWindow, true);
		init(resourceKey, buildNumber, appName, appVersion,
				MSG_COLUMNS, MSG_ROWS);
	}

	/**
	 * Create the dialog from strings contained in the resource bundle and using
	 * the string indexed by <i>resourceKey</i> as the dialog title. This
	 * resource string is further indexed by appending a ".title" suffix to the
	 * <i>resourceKey</i>.
	 * 
	 * @param parentWindow
	 *            The frame that owns this dialog (or the dialog making the call
	 *            if unknown to the caller).
	 * @param resourceKey
	 *            The dialog title string identifier.
	 * @param buildNumber
	 *            The version number of the component.
	 * @param appName
	 *            The name of the product that would be used in any messages when
	 *            displaying the format.
	 * @param appVersion
	 *            The version of the product which is displayed as part of the
	 *            dialog under the image.
	 * @param columns
	 *            The number of columns in the message document.
	 * @param rows
	 *            The number of rows in the message document.
	 */
	public MultilineMessageDialog(Frame parentWindow, String resourceKey,
			String buildNumber, String appName, String appVersion,
			int columns, int rows) {
		super(parentWindow, true);
		init(resourceKey, buildNumber, appName, appVersion, columns,
				rows);
	}

	/**
	 * Initialize the dialog from strings contained in the resource bundle and using
     * the string indexed by <i>resourceKey</i> as the dialog title. This
     * resource string is further indexed by appending a ".title" suffix to the
     * <i>resourceKey</i>.
	 * 
	 * @param resourceKey
	 *            The dialog title string identifier.
	 * @param buildNumber
	 *            The version number of the component.
	 * @param appName
	 *            The name of the product that would be used in any messages when
	 *            displaying the format.
	 * @param appVersion
	 *            The version of the product which is displayed as part of the
	 *            dialog under the image.
	 * @param columns
	 *            The number of columns in the message document.
	 * @param rows
	 *            The number of rows in the message document.
	 */
	protected void init(String resourceKey, String buildNumber,
			String appName, String appVersion, int columns, int rows) {
		// Set up the dialog.
		setTitle(resources.getString(resourceKey + ".title"));
		setResizable(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// An empty name still fails ProductBannerPanel's check, which throws
		// IllegalArgumentException. buildNumber must also be non-blank.
		if (appName == null) {
			appName = "";
		}

		// Banner panel. This is the top banner and contains the raldemex
		// logo.
		ProductBannerPanel productBannerPanel = new ProductBannerPanel(
				buildNumber, appName, appVersion);

		// Set up the "Close" button. The button closes the dialog.
		JButton closeButton = new JButton();
		SwingUtils.initializeOKButton(closeButton, null);

		// One action serves both the button and Escape, so both paths dispose the dialog the same
		// way as the window close box.
		AbstractAction closeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		closeButton.addActionListener(closeAction);

		// Add an Escape key shortcut to close the dialog.
		closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"cancelKeyPressed");
		// The key "cancelKeyPressed" must match the input-map entry above, or Escape does nothing.
		closeButton.getActionMap().put("cancelKeyPressed", closeAction);

		// Enter also triggers Close.
		getRootPane().setDefaultButton(closeButton);

		// Set the initial focus on the "Close" button.
		SwingUtils.setInitiallyFocusedComponent(closeButton, this);

		JPanel panel = new JPanel(new GridBagLayout());
		JPanel msgPanel = new JPanel();
		msgPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		// These insets drive the message margins, the separator gap and the button bar padding, so
		// spacing stays consistent across the dialog.
		Insets borderInsets = Borders.DIALOG_BORDER.getBorderInsets(this);
		msgArea = new JTextArea();
		msgArea.setMargin(new Insets(0, borderInsets.left, 0,
				borderInsets.right));
		// No horizontal bar; the width comes from the column count set below.
		JScrollPane scrollPane = new JScrollPane(msgArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		msgArea.setColumns(columns);
		msgArea.setRows(rows);
		// Style 0 is plain. A fixed-width font makes the column count a true character width, so
		// 100 columns fit 100 characters.
		Font f = new Font("monospaced", 0, 12);
		msgArea.setFont(f);
		msgArea.setEditable(false);
		// Keeps the view scrolled to the top.
		msgArea.setCaretPosition(0);
		msgPanel.setBackground(getBackground());
		// Replaces the bevel set earlier; only the dialog border is in effect.
		msgPanel.setBorder(Borders.DIALOG_BORDER);
		msgPanel.setLayout(new BorderLayout(0, 0));
		msgPanel.add(scrollPane, BorderLayout.CENTER);

		panel
				.add(productBannerPanel, new GridBagConstraints(0, 0, 2, 1,
						0.0, 0.0, GridBagConstraints.NORTH,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
						0, 0));
		// Only this panel and the separator take extra width, and only this panel takes extra
		// height. The banner and button bar keep their natural height. It fills rows 1 to 4, so
		// the separator sits in row 5.
		panel.add(msgPanel, new GridBagConstraints(0, 1, 2, 4, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						0, 0, 0, 0), 0, 0));
		panel.add(new JSeparator(), new GridBagConstraints(0, 5, 2, 1, 1.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, borderInsets.bottom, 0), 0, 0));
		ButtonBarBuilder b = new ButtonBarBuilder();
		b.addGlue();
		b.addGridded(closeButton);
		// add border around button panel
		panel
				.add(b.getPanel(), new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
						new Insets(borderInsets.top, borderInsets.left,
								borderInsets.bottom, borderInsets.right), 0, 0));

		setContentPane(panel);
		// Packing after the content pane is set sizes the dialog to the text area's columns and
		// rows.
		this.pack();
	}

	/**
	 * Add the message to the message document to be displayed.
	 * 
	 * @param msg
	 *            The message to be displayed.
	 */
	public void addMsg(String msg) {
		// Inserting at the current length appends. No newline is added, so callers supply their
		// own line breaks between messages.
		if (msgArea != null && msgArea.getText() != null) {
			int pos = msgArea.getText().length();
			msgArea.insert(msg, pos);
		}
	}

	@Override
	public void setVisible(boolean b) {
		// Centre relative to the window that "owns" this dialog.
		if (b) {
			// Re-centred on each show. A null owner centres it on the screen.
			this.setLocationRelativeTo(this.getOwner());
		}
		super.setVisible(b);
	}

	/**
	 * Display the dialog box.
	 */
	public void showDialog() {
		// The dialog is modal, so this blocks until it is closed.
		setVisible(true);
	}

	/**
	 * For test and debug purposes only.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
	}

}
