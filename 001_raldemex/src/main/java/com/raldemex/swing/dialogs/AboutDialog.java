package com.raldemex.swing.dialogs;

import com.raldemex.swing.AboutPanel;
import com.raldemex.swing.SwingUtils;
import com.raldemex.util.Resources;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * An "about" dialog window. This class expects resources whose keys 
 * start with swing.AboutDialog.
 */
public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 0;
	
	protected static final Resources resources = Resources.getCommonResources();

	/** Base of resources keys used by this class. */
	private static final String RESOURCE_KEY = "swing.AboutDialog";

	/**
	 * Constructs a new AboutDialog instance. 
	 * @param parentWindow the owner of this dialog
	 * @param buildNumber the build number
	 * @param productName the product name. 
	 * @param productVersion the product version. 
	 */
	public AboutDialog(Dialog parentWindow, String buildNumber, String productName, String productVersion) {
		// The dialog is modal, so showDialog blocks until the dialog is disposed.
		super(parentWindow, true);
		init(buildNumber, productName, productVersion);
	}

	/**
	 * Constructs a new AboutDialog instance. 
	 * @param parentWindow the owner of this dialog
	 * @param buildNumber the build number
	 * @param productName the product name. 
	 * @param productVersion the product version. 
	 */
	public AboutDialog(Frame parentWindow, String buildNumber, String productName, String productVersion) {
		super(parentWindow, true);
		init(buildNumber, productName, productVersion);
	}

	/**
	* Initialize the UI components of this dialog. 
	 * @param buildNumber the build number
	 * @param productName the product name. 
	 * @param productVersion the product version. 
	 */	
	protected void init(String buildNumber, String productName, String productVersion) {
		setTitle(resources.getString(RESOURCE_KEY + ".title"));
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// A null product name is replaced with an empty string before it reaches AboutPanel; build
		// number and version are passed through unchanged.
		if (productName == null) productName = "";
	    
		final AboutPanel aboutPanel = new AboutPanel(buildNumber, productName, productVersion);
		
		JButton closeButton = new JButton();
		SwingUtils.initializeOKButton(closeButton, null);
		
		AbstractAction closeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {dispose();}
		};
		closeButton.addActionListener(closeAction);
		// Escape is bound for the whole focused window to the same action as the button, so
		// Escape, the Close button and the window close box all dispose the dialog.
		closeButton.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke("ESCAPE"), "cancelKeyPressed");
		closeButton.getActionMap().put("cancelKeyPressed", closeAction);
		getRootPane().setDefaultButton(closeButton);
		SwingUtils.setInitiallyFocusedComponent(closeButton, this);
		
		JButton copyButton = new JButton();
		SwingUtils.setTextAndMnemonic(Resources.getCommonResources().getString(RESOURCE_KEY + ".copyButton.text"), copyButton);
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// aboutPanel is final so this listener can capture it; the copy uses the text the
				// panel was built with.
				aboutPanel.copyToClipboard();
			}});
		
		JPanel panel = new JPanel(new GridBagLayout());
		// The standard dialog border insets are reused as gaps, so the separator and button bar
		// line up with the usual dialog margins.
		Insets borderInsets = Borders.DIALOG_BORDER.getBorderInsets(this);
		panel.add(aboutPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		panel.add(new JSeparator(), new GridBagConstraints(0, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, borderInsets.bottom, 0), 0, 0));
		// The copy button is fixed at the left, and the glue pushes the Close button to the right
		// edge.
		ButtonBarBuilder b = new ButtonBarBuilder();
		b.addFixed(copyButton);
		b.addGlue();
		b.addGridded(closeButton);
		panel.add(b.getPanel(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0,
						borderInsets.left, borderInsets.bottom,
						borderInsets.right), 0, 0));
		setContentPane(panel);
		// The size is fixed here from preferred sizes, because the dialog is not resizable.
		pack();
	}

	/**
	 * Sets whether this dialog is to be visible
	 */
	public void setVisible(boolean b) {
		// The dialog is re-centred on its owner each time it is shown; hiding it skips this.
		if ( b ) setLocationRelativeTo(getOwner());
		super.setVisible(b);
	}

	/**
	 * Show this dialog by making it visible. <p>
	 * 
	 * This method will not return until this dialog is closed. 
	 */	
	public void showDialog() {
		setVisible(true);
	}

	/**
	 * Test method.  
	 * @param args unused
	 */
	public static void main(String[] args) {
		SwingUtils.setRaldemexLookAndFeel();
		JFrame owner = new JFrame("Test app");
		owner.setLocationRelativeTo(null);
		owner.setVisible(true);
		new AboutDialog(owner, "releases/4.3.3_HF@169323",
				"Enterprise Management and Monitoring", "EMM 3.0.2.0, SME 3.0.2.0").showDialog();
		owner.dispose();
	}

}
