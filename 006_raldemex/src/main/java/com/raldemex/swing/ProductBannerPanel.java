package com.raldemex.swing;

import com.raldemex.util.Images;
import com.raldemex.util.Resources;
import com.jgoodies.forms.factories.Borders;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.border.BevelBorder;

/**
 * The banner for the top of a dialog containing a description of a product - and the Raldemex logo.
 * 
 */
public class ProductBannerPanel extends JPanel {
	/**
	 * appName and buildNumber must be non-blank, or IllegalArgumentException is thrown. appVersion
	 * is optional and is shown only when it is non-blank and differs from buildNumber.
	 */
	public ProductBannerPanel(String buildNumber, String appName,
			String appVersion) {
		setBackground(Color.white);
		// Sanity check product banner except the version number which varies
		// from product to product.
		if (appName == null || appName.trim().length() == 0) {
			throw new IllegalArgumentException("appName must be specified");
		}
		appName = appName.trim();
		if (buildNumber == null || buildNumber.trim().length() == 0) {
			throw new IllegalArgumentException("buildNumber must be specified");
		}

		// Determine whether to display the application version.
		if (appVersion != null && appVersion.trim().length() == 0
				|| buildNumber.equals(appVersion)) {
			// && binds tighter than ||, so a null version is never blanked here.
			// buildNumber.equals(null) is false, so a null version simply stays null.
			appVersion = null;
		}
		if (appVersion != null) {
			appVersion = appVersion.trim();
		}

		// Grab the Raldemex logo.
		ImageIcon logoImageIcon = Resources.getCommonResources()
				.getCommonIcon(Images.RALDEMEX_IMAGE_145x75);
		JLabel imageLabel = new JLabel(logoImageIcon);
		imageLabel.setHorizontalAlignment(4); // Right
		imageLabel.setHorizontalTextPosition(JLabel.CENTER);

		// Set up the components.
		JLabel productNameLabel = new JLabel();
		// Bold, 7 points above the default label size; a 12-point default gives 19.
		productNameLabel.setFont(productNameLabel.getFont().deriveFont(
				Font.BOLD, productNameLabel.getFont().getSize() + 7));
		// Re-applied on every look-and-feel update so the area keeps a label's border, colours and
		// font and stays read-only.
		JTextArea infoTextArea = new JTextArea() {
			@Override
			public void updateUI() {
				super.updateUI();
				setLineWrap(true);
				setWrapStyleWord(true);
				setEditable(false);
				LookAndFeel.installBorder(this, "Label.border");
				LookAndFeel.installColorsAndFont(this, "Label.background",
						"Label.foreground", "Label.font");
			}
		};
		// Relies on the white set above. Color.white is not a UIResource, so later look-and-feel
		// installs leave it in place.
		infoTextArea.setBackground(getBackground());

		// Add Raldemex to the product name if it's not already there.
		if (!appName.contains("Raldemex"))
			appName = "Raldemex " + appName;

		productNameLabel.setText(appName);
		String infoText = "";
		if (appVersion != null) {
			infoText += appVersion + "\n";
		}
		// show the library revision
		if (!"rel/5.0.0.x@191967".equals(buildNumber))
			buildNumber += " (library rel/5.0.0.x@191967)";
		// Example: build "123" gives "Build: 123 (library rel/5.0.0.x@191967)\n".
		infoText += "Build: " + buildNumber + "\n";
		infoTextArea.setText(infoText);
		infoTextArea.setColumns(50);
		// With line wrap on, preferred height depends on the current width, so the width is fixed
		// at 50 columns before layout.
		infoTextArea.setSize(infoTextArea.getPreferredSize());

		// Set up the layout.
		setLayout(new GridBagLayout());

		// Include a margin around the panel.
		setBorder(Borders.DLU14_BORDER);
		// The same insets give the name label and the info area one shared left margin.
		Insets dlu14_borderInsets = Borders.DLU14_BORDER.getBorderInsets(this);
		add(productNameLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.CENTER,
				dlu14_borderInsets, 0, 0));
		add(infoTextArea, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.CENTER,
				new Insets(0, dlu14_borderInsets.left, 0, 0), 0, 0));
		// The logo spans both text rows in the second column.
		add(imageLabel, new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		// This replaces the margin border set above. The DLU14 spacing remains only through the
		// grid insets taken from it.
		BevelBorder bevelBorder = new BevelBorder(BevelBorder.LOWERED);
		setBorder(bevelBorder);
	}

}
