package com.raldemex.swing;

import com.raldemex.util.Images;
import com.raldemex.util.Resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class AboutPanel extends JPanel {
	/**
	 * Only read after the static initializer; cell (0,0) with full weights and BOTH fill makes the
	 * single wrapped panel take all the space this panel gets.
	 */
	private static final GridBagConstraints gbc = new GridBagConstraints();
	static {
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
	}
	/**
	 * Set once in the constructor to the trimmed app name on its own line followed by the info
	 * text; copyToClipboard copies exactly this string.
	 */
	protected final String ALL_VERSION_INFO;

	/**
	 * @param appName The name of the application (e.g. "Raldemex Studio"). Must not be null/blank. 
	 */
	public AboutPanel(final String buildNumber, final String appName, final String appVersion) {
		this(buildNumber, appName, appVersion, "Copyright (c) 2013-2015 Contoso Group, Sampleton, "
				+ "Exampleland and/or Contoso Group Americas Inc., Sampleville, EX, Exampleland, and/or its subsidiaries "
				+ "and/or its affiliates and/or their licensors. Use, reproduction, transfer, "
				+ "publication or disclosure is prohibited except as specifically provided for "
				+ "in your License Agreement with Contoso Group."
				+ "\n\n"
				+ "The name Contoso Group and all Contoso Group product names are either trademarks or "
				+ "registered trademarks of Contoso Group and/or "
				+ "Contoso Group Americas Inc. and/or its subsidiaries and/or its affiliates and/or their "
				+ "licensors. Other company and product names mentioned herein may be trademarks "
				+ "of their respective owners."
				+ "\n\n"
				+ "Detailed information on trademarks and patents owned by Contoso Group and/or its "
				+ "subsidiaries is located at http://vendor.example/licenses."
				+ "\n\n"
				+ "This software may include portions of third-party products. For third-party "
				+ "copyright notices, license terms, additional rights or restrictions, please "
				+ "refer to \"License Texts, Copyright Notices and Disclaimers of Third Party "
				+ "Products\". For certain specific third-party license restrictions, please refer "
				+ "to section E of the Legal Notices available under \"License Terms and Conditions "
				+ "for Use of Contoso Group Products / Copyright and Trademark Notices of Contoso "
				+ "Group Products\". These documents are part of the product documentation, located "
				+ "at http://vendor.example/licenses and/or in the root installation directory of "
				+ "the licensed product(s)."
				);
	}
	/**
	 * Parameters are reassigned as they are normalized, so later lines see trimmed values; a blank
	 * name or build number throws IllegalArgumentException before any component is created.
	 */
	private AboutPanel(String buildNumber, String appName, String appVersion, final String copyright) {
		if (appName == null || appName.trim().length() == 0) throw new IllegalArgumentException("appName must be specified");
		appName = appName.trim();
		if (buildNumber == null || buildNumber.trim().length() == 0) {
			throw new IllegalArgumentException("buildNumber must be specified");
		}
		// A blank version, or one equal to the build number, is dropped so no version line is
		// shown; e.g. buildNumber "b7" with appVersion "b7" gives infoText starting with "Build
		// id: b7".
		if ((appVersion != null && appVersion.trim().length() == 0) || buildNumber.equals(appVersion)) {
			appVersion = null;
		}
		if (appVersion != null) appVersion = appVersion.trim();

        String longAppName = appName + " "+"5.3";
		String infoText = "";
        if (appVersion != null) infoText += appVersion + "\n";
		// A build number differing from the fixed library id gets that id appended in parentheses,
		// e.g. "b7" becomes "b7 (library ...)"; an equal one is shown alone.
		if (!"rel/5.3.0.x@247085".equals(buildNumber)) {
			buildNumber = buildNumber + " (library "+"rel/5.3.0.x@247085"+")";
		}
		infoText += "Build id: " + buildNumber + "\n\n";
		infoText += checkString(copyright);
		
		ALL_VERSION_INFO = appName+"\n"+infoText;
		
		// Null layout: children are positioned only by their setBounds calls, so they keep fixed
		// pixel positions whatever size the panel gets.
		JPanel foregroundPanel = new JPanel(null);
		setOpaque(false);
		// JTextArea's constructor calls updateUI, so these settings take effect at creation and
		// are applied again on every look-and-feel update.
		JTextArea productNameArea = new JTextArea() {
		    @Override
            public void updateUI() {
		        super.updateUI();
		        setLineWrap(true);
                setWrapStyleWord(true);
                setEditable(false);
		    }
		};
		productNameArea.setFont(productNameArea.getFont().deriveFont(Font.PLAIN, 20));
		productNameArea.setOpaque(false);
		productNameArea.setForeground(Color.BLACK);
		// The name area spans y 135 to 195 and the info area starts at y 200, so the two do not
		// overlap.
		productNameArea.setBounds(35,135, 400, 60);
		
		productNameArea.setText(longAppName);
		foregroundPanel.add(productNameArea);
		
		JTextArea infoTextArea = new JTextArea() {
		    @Override
		    public void updateUI() {
		        super.updateUI();
		        setLineWrap(true);
		        setWrapStyleWord(true);
		        setEditable(false);
		    }
		};
		infoTextArea.setFont(infoTextArea.getFont().deriveFont(Font.PLAIN, 9));
		infoTextArea.setOpaque(false);
		infoTextArea.setForeground(Color.DARK_GRAY);
		infoTextArea.setBounds(35,200, 400, 300);
		
		infoTextArea.setText(infoText);
		foregroundPanel.add(infoTextArea);
		
		ImageIcon logoImageIcon = Resources.getCommonResources().getCommonIcon(Images.RALDEMEX_ABOUT_IMAGE_460x310);
		JPanel displayPanel = BackgroundImagePanel.wrapInBackgroundImage(foregroundPanel, logoImageIcon);
		
		setLayout(new GridBagLayout());
		add(displayPanel, gbc);
	}
	
    /**
     * Null gives an empty string, so no "null" text appears; trimming drops trailing blank lines.
     */
    private String checkString(final String str) {
		return (null==str) ? "" : str.trim();
	}

    public void copyToClipboard() {
        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable transferableText = new StringSelection(ALL_VERSION_INFO);
        // No owner is passed, so nothing is notified when another application replaces the
        // clipboard contents.
        systemClipboard.setContents(transferableText, /*owner=*/null);
    }
}
