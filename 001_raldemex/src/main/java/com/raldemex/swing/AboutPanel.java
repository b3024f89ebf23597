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

/**
 * A Swing form that can be used for an "about" box.
 *
 * <p>Once this panel is created, {@link #copyToClipboard()} can be used to copy version
 * information to the clipboard.
 */
public class AboutPanel extends JPanel
{
    /**
     * The GridBag constraints used to position the panel inside the main panel.
     */
    private static final GridBagConstraints gbc = new GridBagConstraints();

    /**
     * One shared constraint fills the single grid cell at 0,0 in both directions, anchored
     * top-left, with weights of 1 so that cell takes all spare space. Every AboutPanel reads it,
     * so changing a field here changes every instance.
     */
    static
    {
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
    }

    /**
     * A String containing the <b>application name</b>, <b>version</b>, <b>build id</b> and
     * <b>copyright</b> shown in this panel.
     */
    protected final String ALL_VERSION_INFO;

    /**
     * Constructor.
     *
     * @param buildNumber The Raldemex build number
     * @param appName The application name
     * @param appVersion The application version
     */
    public AboutPanel(String buildNumber, String appName, String appVersion)
    {
        this(buildNumber, appName, appVersion,
            "Copyright(c) 2002-2011 Northwind Labs Ltd (NLL). All rights reserved. "
            + "Use, reproduction, transfer, publication or disclosure is prohibited except as "
            + "specifically provided for in your License Agreement with NLL.");
    }

    /**
     * Constructor.
     *
     * @param buildNumber the Raldemex build number
     * @param appName the application name
     * @param appVersion the application version or <code>null</code>
     * @param copyright the copyright string or <code>null</code>
     */
    public AboutPanel(String buildNumber, String appName, String appVersion, String copyright)
    {
        // A blank appName is rejected. It is trimmed only after this check, so "  " fails here.
        if(appName==null || appName.trim().length()==0)
        {
            throw new IllegalArgumentException("appName must be specified");            
        }   
        appName = appName.trim();
        if(buildNumber==null || buildNumber.trim().length()==0)
        {
            throw new IllegalArgumentException("buildNumber must be specified");            
        }

        // A blank version is dropped, as is one equal to the build number, so the same value is
        // not shown twice. For example, build "123" with version "123" shows no version line. The
        // equals check runs before trimming, so " 123" is kept.
        if((appVersion!=null && appVersion.trim().length()==0) || buildNumber.equals(appVersion))
        {
            appVersion = null;
        }
        
        if(appVersion!=null) appVersion = appVersion.trim();
        
        String branchName = "releases/4.3.3_HF@169323";
        
        copyright = checkString(copyright);

        // very specific on how to generate app name with version
        String longAppName = appName + " " + "4.3";

        // extra fields info buffer
        String infoText = "";
        if(appVersion!=null) infoText+=appVersion+"\n";
        // Unless the build id already equals the branch string, the branch is appended. For
        // example, "123" becomes "123 (library <branch>)".
        if(!branchName.equals(buildNumber))
        {
            // append the library branch name to the build id
            buildNumber = buildNumber+" (library "+branchName+")";
        }
        
        infoText+="Build id: "+buildNumber+"\n\n";
        infoText+=copyright;

        ALL_VERSION_INFO = (appName+"\n"+infoText);
        
        // With a null layout, children appear only where setBounds places them.
        final JPanel foregroundPanel = new JPanel(null);
        setOpaque(false);
        
        // updateUI runs from the JTextArea constructor and again on every look-and-feel change.
        // That sets wrapping and read-only state from construction and applies them again after
        // each change.
        final JTextArea productNameArea = new JTextArea()
        {
            public void updateUI()
            {
                super.updateUI();
                setLineWrap(true);
                setWrapStyleWord(true);
                setEditable(false);
            }
        };
        productNameArea.setFont(productNameArea.getFont().deriveFont(Font.PLAIN, 20));
        // Transparent, so the background image shows through the text.
        productNameArea.setOpaque(false);
        productNameArea.setForeground(Color.WHITE);
        productNameArea.setBounds(25, 155, 300, 60);
        productNameArea.setText(longAppName);
        foregroundPanel.add(productNameArea);

        final JTextArea infoTextArea = new JTextArea()
        {
            public void updateUI()
            {
                super.updateUI();
                setLineWrap(true);
                setWrapStyleWord(true);
                setEditable(false);
            }
        };
        infoTextArea.setFont(infoTextArea.getFont().deriveFont(Font.PLAIN, 9));
        infoTextArea.setOpaque(false);
        infoTextArea.setForeground(Color.WHITE);
        infoTextArea.setBounds(25, 220, 300, 200);
        infoTextArea.setText(infoText);

        foregroundPanel.add(infoTextArea);

        // layout all the stuff now
        final ImageIcon logoImageIcon=Resources.getCommonResources().getCommonIcon(Images.RALDEMEX_ABOUT_IMAGE_460x310);
        JPanel displayPanel=BackgroundImagePanel.wrapInBackgroundImage(foregroundPanel, logoImageIcon);
               
        setLayout(new GridBagLayout());
        add(displayPanel, gbc);
    }

    /**
     * Returns a trimmed string or a blank string if the specified string is <code>null</code>. 
     * 
     * @param text the string to check and trim.
     * @return a valid non-null string.
     */
    private String checkString(String text)
    {
        // Never returns null; null becomes "".
        return (null==text) ? "" : text.trim();
    }
    
    /**
     * Copies the content of the version information string to the clipboard.
     */
    public void copyToClipboard()
    {
        // getSystemClipboard throws HeadlessException on a headless toolkit.
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable tt = new StringSelection(ALL_VERSION_INFO);
        // With a null owner, nothing is notified when other content replaces this text.
        c.setContents(tt, null);
    }
}
