/*
 * Builds a modal, fixed-size about box: an AboutPanel, a separator, and a button bar with Copy on
 * the left and the OK button pushed right by glue. The OK button, the Escape key, Enter (through
 * the default button) and the window close control all dispose the dialog. Copy delegates to the
 * panel's clipboard method. setVisible centres the dialog on its owner each time it is shown, and
 * main opens it over a throwaway frame.
 */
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
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Modal about box
 * 
 */
public class AboutDialog extends JDialog {
    private static final long serialVersionUID = 0L;

    protected final static Resources resources = Resources.getCommonResources();

    private final static String RESOURCE_KEY = "swing.AboutDialog";

    /**
     * Create a new modal about dialog.
     * 
     * @param parentWindow Parent
     * @param buildNumber Build number
     * @param productName Application name (may be null)
     * @param productVersion Application version
     */
    public AboutDialog(Dialog parentWindow, String buildNumber, String productName, String productVersion) {
        super(parentWindow, true);
        init(buildNumber, productName, productVersion);
    }

    /**
     * Create a new modal about dialog.
     * 
     * @param parentWindow Parent
     * @param buildNumber Build number
     * @param appName Application name (may be null)
     * @param appVersion Application version
     */
    public AboutDialog(Frame parentWindow, String buildNumber, String appName, String appVersion) {
        super(parentWindow, true);
        init(buildNumber, appName, appVersion);
    }

    protected void init(String buildNumber, String appName, String appVersion) {
        setTitle(resources.getString(RESOURCE_KEY + ".title"));
        setResizable(false);
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // A null name becomes empty, so AboutPanel never receives null for it.
        if (appName == null) appName = "";

        final AboutPanel aboutPanel = new AboutPanel(buildNumber, appName, appVersion);

        // OK button
        final JButton closeButton = new JButton();
        SwingUtils.initializeOKButton(closeButton, null /* standard text */);
        // One action is shared by the button click and the Escape binding. It disposes the dialog,
        // as DISPOSE_ON_CLOSE does for the window close control.
        AbstractAction closeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        closeButton.addActionListener(closeAction);
        // Allow escape key to activate the closeAction.
        closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelKeyPressed");
        closeButton.getActionMap().put("cancelKeyPressed", closeAction);
        getRootPane().setDefaultButton(closeButton);

        SwingUtils.setInitiallyFocusedComponent(closeButton, this);

        JButton copyButton = new JButton();
        SwingUtils.setTextAndMnemonic(Resources.getCommonResources().getString(RESOURCE_KEY + ".copyButton.text"), copyButton);
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aboutPanel.copyToClipboard();
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        // The dialog border's insets are reused as spacing below the separator and around the
        // button bar, so the buttons line up with the standard dialog margin.
        Insets borderInsets = Borders.DIALOG_BORDER.getBorderInsets(this);
        
        panel.add(aboutPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(new JSeparator(), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, borderInsets.bottom, 0), 0, 0));
        
        ButtonBarBuilder buttonBarBuilder = new ButtonBarBuilder();
        buttonBarBuilder.addFixed(copyButton);
        buttonBarBuilder.addGlue();
        buttonBarBuilder.addGridded(closeButton);

        panel.add(buttonBarBuilder.getPanel(), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.HORIZONTAL, new Insets(0, borderInsets.left, borderInsets.bottom, borderInsets.right), 0, 0));
        
        setContentPane(panel);
        
        pack();
    }

    /**
     * Centring happens on every show, not only the first; hiding skips it.
     */
    public void setVisible(boolean visible) {
        if (visible) 
            setLocationRelativeTo(getOwner());
        super.setVisible(visible);
    }

    
    /**
     * The dialog is modal, so this blocks until the dialog is closed.
     */
    public void showDialog() {
        setVisible(true);
    }

    
    // For testing the dialog only
    public static void main(String[] args) {
        SwingUtils.setRaldemexLookAndFeel();
        JFrame owner = new JFrame("Test app");
        owner.setLocationRelativeTo(null);
        owner.setVisible(true);
        // showDialog blocks until the modal box is closed, and only then is the test frame
        // disposed.
        new AboutDialog(owner, "rel/5.3.0.x@247085",
            "Enterprise Management and Monitoring", "EMM 5.3.0.0.247085").showDialog();

        owner.dispose();
    }

}
