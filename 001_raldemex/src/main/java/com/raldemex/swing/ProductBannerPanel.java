/*
 * Builds a white banner panel that shows the application name in a large bold label, the version
 * and build lines in a read-only text area styled as a label, and the common logo on the right.
 * The constructor first checks and normalizes its three strings, then composes the text, then lays
 * out a two-row grid with the logo spanning both rows.
 */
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
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * A banner panel with product/branding information and a logo, useful
 * to display on the initial GUI frame.
 */
public class ProductBannerPanel extends JPanel
{
    /**
     * Constructor. buildNumber and appName are MANDATORY; the version is
     * ignored if blank or the same as the buildNumber.
     * 
     * @param buildNumber
     *            the build information to display
     * @param appName
     *            the name of the application
     * @param appVersion
     *            the version number string to display
     */
    public ProductBannerPanel(
            String buildNumber,
            String appName, 
            String appVersion)
    {        
		setBackground(Color.white);
		
        // A blank or null name is rejected before trimming, so "  " fails while " Tools " is
        // accepted and trimmed.
        if(appName == null || appName.trim().length() == 0)
        {
            throw new IllegalArgumentException("appName must be specified");
        }
        appName = appName.trim();
        if(buildNumber == null || buildNumber.trim().length() == 0)
        {
            throw new IllegalArgumentException("buildNumber must be specified");
        }
        // Equality is tested on the untrimmed version, so build "1234" with version "1234" drops
        // the version, but version " 1234" is kept and trimmed.
        if((appVersion != null && appVersion.trim().length() == 0) ||
        		buildNumber.equals(appVersion))
        {
            // ignore version
            appVersion = null;
        }
        if(appVersion != null) appVersion = appVersion.trim();
        
		ImageIcon logoImageIcon = Resources.getCommonResources().getCommonIcon(
				Images.RALDEMEX_IMAGE_145x75);

		JLabel imageLabel = new JLabel(logoImageIcon);
		imageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);

		JLabel productNameLabel = new JLabel();		
		productNameLabel.setFont(productNameLabel.getFont().deriveFont(
				Font.BOLD, productNameLabel.getFont().getSize() + 7));

        // Overriding updateUI reapplies wrapping, read-only mode and the Label border, colors and
        // font on every look-and-feel change.
        JTextArea infoTextArea = new JTextArea() {
            public void updateUI() {
                super.updateUI();
                setLineWrap(true);
                setWrapStyleWord(true);
                setEditable(false);                
            	LookAndFeel.installBorder(this,"Label.border");
            	LookAndFeel.installColorsAndFont(this,"Label.background","Label.foreground","Label.font" );
            }
            
        };
        infoTextArea.setBackground(this.getBackground());
        
        // The check is case-sensitive, so "Tools" becomes "Raldemex Tools" but "raldemex tools"
        // gets the prefix too.
        if(!appName.contains("Raldemex")) appName = "Raldemex "+appName;
		productNameLabel.setText(appName);
		
		String infoText= "";
		if(appVersion != null) infoText = infoText+appVersion+"\n";
        // Any build other than the fixed library build string gets that string appended. With
        // version "2.0" and build "b42", the text is "2.0\nBuild: b42 (library ...)\n".
        if (!"releases/4.3.3_HF@169323".equals(buildNumber)) {
        	buildNumber += " (library "+"releases/4.3.3_HF@169323"+")";
        }
		infoText += "Build: " + buildNumber + "\n";

		infoTextArea.setText(infoText);
		infoTextArea.setColumns(50);
        infoTextArea.setSize(infoTextArea.getPreferredSize());
		
		setLayout(new GridBagLayout());
		setBorder(Borders.DLU14_BORDER);
		// These insets are captured here because the bevel border set at the end replaces this
		// border, yet the grid keeps using them as padding.
		Insets borderInsets = Borders.DLU14_BORDER.getBorderInsets(this);
		add(productNameLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.CENTER, borderInsets, 0, 0));
		add(infoTextArea, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, borderInsets.left, 0, 0), 0, 0));
		// The logo sits in column 1, spans rows 0 and 1, and fills its cell.
		add(imageLabel, new GridBagConstraints(1, 0, 1, 2, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		BevelBorder bevelBorder = new BevelBorder(BevelBorder.LOWERED);
		setBorder(bevelBorder);
	}

}
