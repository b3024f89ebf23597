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

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

/**
 * A MultilineMessageDialog window. Resources used, relative to the resource key:
 * <ul>
 * <li>title: the title of the window
 * </ul>
 */
public class MultilineMessageDialog extends JDialog {

	private static final long serialVersionUID = 0;

	/**
	 * Default width of the text area in character columns, used by the constructors without
	 * columns and rows.
	 */
	private static final int MSG_COLUMNS = 100;

	/**
	 * Default height of the text area in text rows.
	 */
	private static final int MSG_ROWS = 35;

	protected static final Resources resources = Resources.getCommonResources();

	private JTextArea msgArea;

	/**
	 * Constructs a new MultilineMessageDialog instance.
	 * @param parentWindow the owner of this dialog
	 * @param resourceKey the base of resources keys used by this class.
	 * @param buildNumber the build number
	 * @param productName the product name. 
	 * @param productVersion the product version. 
	 */
	public MultilineMessageDialog(Dialog parentWindow, String resourceKey, String buildNumber,
			String productName, String productVersion) {
		super(parentWindow, true);
		init(resourceKey, buildNumber, productName, productVersion, MSG_COLUMNS, MSG_ROWS);
	}

	/**
	 * Constructs a new MultilineMessageDialog instance.
	 * @param parentWindow the owner of this dialog
	 * @param resourceKey the base of resources keys used by this class.
	 * @param buildNumber the build number
	 * @param productName the product name. 
	 * @param productVersion the product version. 
	 */
	public MultilineMessageDialog(Dialog parentWindow, String resourceKey, String buildNumber,
			String productName, String productVersion, int columns, int rows) {
		super(parentWindow, true);
		init(resourceKey, buildNumber, productName, productVersion, columns, rows);
	}

	/**
	 * Constructs a new MultilineMessageDialog instance.
	 * @param parentWindow the owner of this dialog
	 * @param resourceKey the base of resources keys used by this class.
	 * @param buildNumber the build number
	 * @param productName the product name. 
	 * @param productVersion the product version. 
	 */
	public MultilineMessageDialog(Frame parentWindow, String resourceKey, String buildNumber,
			String productName, String productVersion) {
		super(parentWindow, true);
		init(resourceKey, buildNumber, productName, productVersion, MSG_COLUMNS, MSG_ROWS);
	}

	/**
	 * Constructs a new MultilineMessageDialog instance.
	 * @param parentWindow the owner of this dialog
	 * @param resourceKey the base of resources keys used by this class.
	 * @param buildNumber the build number
	 * @param productName the product name. 
	 * @param productVersion the product version. 
	 */
	public MultilineMessageDialog(Frame parentWindow, String resourceKey, String buildNumber,
			String productName, String productVersion, int columns, int rows) {
		super(parentWindow, true);
		init(resourceKey, buildNumber, productName, productVersion, columns, rows);
	}

	/**
	 * Initialize the UI components of this dialog.
	 * @param resourceKey the base of resources keys used by this class.
	 * @param buildNumber the build number
	 * @param productName the product name. 
	 * @param productVersion the product version. 
	 */
	protected void init(String resourceKey, String buildNumber, String productName,
			String productVersion, int columns, int rows) {
		// The title is read from the key resourceKey + ".title".
		setTitle(resources.getString(resourceKey + ".title"));
		setResizable(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		if (productName == null) {
			productName = "";
		}
		JButton closeButton;
		ProductBannerPanel productBannerPanel;
		productBannerPanel = new ProductBannerPanel(buildNumber, productName, productVersion);
		closeButton = new JButton();
		SwingUtils.initializeOKButton(closeButton, null);
		AbstractAction closeAction = new AbstractAction() {

			public void actionPerformed(ActionEvent e) {

				dispose();
			}
		};
		closeButton.addActionListener(closeAction);
		// Escape is bound for the whole focused window to the same dispose action as the Close
		// button.
		closeButton.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"),
				"cancelKeyPressed");
		closeButton.getActionMap().put("cancelKeyPressed", closeAction);

		getRootPane().setDefaultButton(closeButton);
		SwingUtils.setInitiallyFocusedComponent(closeButton, this);

		JPanel panel = new JPanel(new GridBagLayout());
		JPanel msgPanel = new JPanel();
		msgPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		Insets borderInsets = Borders.DIALOG_BORDER.getBorderInsets(this);

		msgArea = new JTextArea();

		msgArea.setMargin(new Insets(0, borderInsets.left, 0, borderInsets.right));

		// Long text scrolls vertically only; no horizontal scrollbar is ever shown.
		final JScrollPane scrollPane = new JScrollPane(msgArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The column and row counts set the text area's preferred size and therefore the packed
		// dialog size. The defaults are 100 columns by 35 rows.
		msgArea.setColumns(columns);
		msgArea.setRows(rows);

		// A monospaced font gives every character the same width, so the column count matches a
		// fixed number of characters and aligned text stays aligned.
		msgArea.setFont(new Font("monospaced", Font.PLAIN, 12));
		msgArea.setEditable(false);
		msgArea.setCaretPosition(0);

		msgPanel.setBackground(getBackground());
		msgPanel.setBorder(Borders.DIALOG_BORDER);
		msgPanel.setLayout(new BorderLayout(0, 0));
		msgPanel.add(scrollPane, BorderLayout.CENTER);
		// The banner spans both grid columns and has no weight, so it keeps its preferred height.
		panel.add(productBannerPanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
				0));
		// The message panel has all the weight, so when the dialog is resized, only the message
		// area grows.
		panel.add(msgPanel, new GridBagConstraints(0, 1, 2, 4, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(new JSeparator(), new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
						borderInsets.bottom, 0), 0, 0));
		ButtonBarBuilder b = new ButtonBarBuilder();
		b.addGlue();
		b.addGridded(closeButton);
		panel.add(b.getPanel(), new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
						borderInsets.top, borderInsets.left, borderInsets.bottom,
						borderInsets.right), 0, 0));

		setContentPane(panel);
		pack();
	}

	/**
	 * Add another message to the existing message.
	 * @param msg the message to append
	 */
	public void addMsg(String msg) {
		// The message is inserted at the current text length, so it is appended. For example, if
		// the text is "abc", the new message goes in at position 3.
		if (msgArea != null && msgArea.getText() != null) {
			int pos = msgArea.getText().length();
			msgArea.insert(msg, pos);
		}
	}

	/**
	 * Sets whether this dialog is to be visible
	 */
	public void setVisible(boolean b) {
		if (b) {
			// The dialog is re-centred on its owner each time it is shown.
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(b);
	}

	/**
	 * Show this dialog by making it visible.
	 * 
	 * This method will not return until this dialog is closed.
	 */
	public void showDialog() {
		// The dialog is modal, so this call blocks until the dialog is disposed. Messages meant to
		// be visible when it opens must be added with addMsg first.
		setVisible(true);
	}

	public static void main(String[] args) {
	}
}
