package com.raldemex.swing;

import com.raldemex.util.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.CellRendererPane;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/** A UI for tooltips allowing multiline text.
 * 
 * Uses a word-wrapping JTextArea as the component that renders the tooltip.
 * 
 * The font is taken from the "ToolTip.font" UIManager default.
 * 
 * To create a multiline tooltip, call setToolTipText on a component and include
 * line breaks (\n).
 * 
 * To enable this ToolTipUI for multiline tooltips either call
 * setupMultilineToolTips on startup, or register this ToolTipUI class as
 * the UI implementation for the ToolTipUI class by calling
 * {@link UIManager#put(Object, Object)} with the normal key name, eg:
 * UIManager.put("ToolTipUI", MultilineToolTipUI.class.getName());
 * 
 * The tooltip size is calculated from the screen dimensions and the tooltip
 * text by {@link SwingUtils#sizeTextAreaForScreen}.
 * 
 * The following keys (specified as Integers) may be altered in UIManager to
 * affect the tooltip size; defaults are set by setupMultilineToolTips:
 * "com.raldemex.MultilineToolTipUI.preferredScreenWidthPercent"
 * "com.raldemex.MultilineToolTipUI.maxLinesForPreferredScreenWidth"
 * "com.raldemex.MultilineToolTipUI.maxScreenWidthPercent"
 * "com.raldemex.MultilineToolTipUI.maxScreenHeightPercent"
 */
public class MultilineToolTipUI extends BasicToolTipUI
{
	/** Logger for this class */
	public static final Logger logger = Logger.getLogger(MultilineToolTipUI.class);
	
	/**
	 * Prefix of the UIManager keys used to configure the tooltip size.
	 */
	protected static final String MULTILINE_TOOLTIPUI_UIMANAGER_PREFIX = "com.raldemex.MultilineToolTipUI.";

    /**
     * Every tooltip gets this one shared instance, so the cache fields below are shared too. They
     * hold only the most recently sized text.
     */
    public static ComponentUI createUI(JComponent c) {
        return sharedInstance;
    }

	/**
	 * This is the single instance handed out by createUI. The constructor is protected, so only
	 * subclasses and this package can create more.
	 */
	protected static MultilineToolTipUI sharedInstance = new MultilineToolTipUI();
	
	private CellRendererPane lastRendererPane;
	
	protected MultilineToolTipUI() {
	}
	
	/**
	 * The cache key is compared with equals(). It starts as null, but the first call always
	 * rebuilds because lastRendererPane also starts as null.
	 */
	private String lastText=null;
	
	/** Shared construction and sizing logic for this class.
	 * 
	 * Only generates a new one if the tooltip text has changed.
	 * 
	 * @param c the tooltip to render
	 * @return the renderer pane holding the sized text component
	 */
	protected CellRendererPane getMultiLineTooltipComponent(JToolTip c)
	{
		String text = c.getTipText();
		// Null tip text is treated as empty, so the equals() test and the JTextArea both get a
		// non-null string.
		if (text==null) text="";
		// On a cache hit the earlier pane is reused as it is. A rebuild happens only when the pane
		// is missing or the text differs.
		if (lastRendererPane!=null && text.equals(lastText))
		{
			return lastRendererPane;
		}
		

		logger.debug("MultiLineToolTipUI.getMultiLineTooltipComponent - not cached for this text, so recreating it");
		lastText=text;
		
		this.lastRendererPane = new CellRendererPane();
		
		// These settings live in updateUI so they are applied again whenever the look and feel is
		// switched on this component.
		JTextArea textArea = new JTextArea(text) {
			public void updateUI() {
				super.updateUI();
				setLineWrap(true);
				setWrapStyleWord(true);
				// With no highlighter, selected text is not highlighted.
				setHighlighter(null);
				setEditable(false);
				setFocusable(false);
	            
	            // The border, colours and font come from the standard ToolTip defaults, so the
	            // text area looks like a normal tooltip.
	            LookAndFeel.installBorder(this,"ToolTip.border");
	            LookAndFeel.installColorsAndFont(this, "ToolTip.background", 
	                                             "ToolTip.foreground", "ToolTip.font");	            
			}
		};

		
		// UIManager.getInt returns 0 for a missing key. Unless setupMultilineToolTips or the
		// caller has set all four keys, every limit passed here is 0.
		JComponent textComponent = SwingUtils.sizeTextAreaForScreen(textArea, c.getComponent(), false,
				UIManager.getInt(MULTILINE_TOOLTIPUI_UIMANAGER_PREFIX+"preferredScreenWidthPercent"),
				UIManager.getInt(MULTILINE_TOOLTIPUI_UIMANAGER_PREFIX+"maxLinesForPreferredScreenWidth"),
				UIManager.getInt(MULTILINE_TOOLTIPUI_UIMANAGER_PREFIX+"maxScreenWidthPercent"),
				UIManager.getInt(MULTILINE_TOOLTIPUI_UIMANAGER_PREFIX+"maxScreenHeightPercent"));
		
		lastRendererPane.add(textComponent);
        c.add(lastRendererPane);

		// Set it immediately, otherwise paint() gets confused and measures the
		// renderer as zero size;
        // for consistency, use the preferred size of the label rather than the
        // cell rendered pane, otherwise it disagrees with getPreferredSize.
		lastRendererPane.setSize(textComponent.getPreferredSize());
		return lastRendererPane;
	}

    /**
     * Install the UI for the component. It is safe to call this method before
     * the component's ToolTipText property has been set.
     * 
     * @see JComponent#setUI
     * @see JComponent#updateUI
     */
    public void installUI(JComponent c) {
        super.installUI(c);
    }
    
    /**
     * Uninstall the UI for the component. 
     * 
     * @see JComponent#setUI
     * @see JComponent#updateUI
     */
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
    }

    /**
     * The same renderer is used for all components - that's the whole point!
     */
    public void paint(Graphics g, JComponent c) {

        // This is the tooltip's own size, which Swing lays out from getPreferredSize.
        Dimension size = c.getSize();
        logger.debug("MultilineToolTipUI.paint()");
		
        // The cast means this UI works only on JToolTip components.
        CellRendererPane renderer = getMultiLineTooltipComponent((JToolTip)c);
		Component textComponent = renderer.getComponent(0);
		// CellRendererPane.paintComponent moves the component off-screen with zero size once it
		// has painted. Saving the bounds here and restoring them after painting keeps the size
		// that getPreferredSize relies on.
		Rectangle bounds = textComponent.getBounds();
        renderer.paintComponent(g, textComponent, c, 0, 0, size.width, size.height, true);
		textComponent.setBounds(bounds); 
    }
    
    public Dimension getPreferredSize(JComponent c) {
		// This measures the text component rather than the pane, which matches the setSize call
		// made when the component is built.
		return getMultiLineTooltipComponent((JToolTip)c).getComponent(0).getPreferredSize();
	}

    /**
     * Minimum, maximum and preferred are all the same, so the tooltip is never stretched or
     * squeezed.
     */
    public Dimension getMinimumSize(JComponent c) {
        return getPreferredSize(c);
    }

    public Dimension getMaximumSize(JComponent c) {
        return getPreferredSize(c);
    }

    /** An easy alternative to calling {@link UIManager#put(Object, Object)}
     * with a bunch of constants, this is expected to be called before creating
     * any components.
     */
    public static void setupMultilineToolTips() {
        // UIManager looks up the class name under "ToolTipUI".
        UIManager.put("ToolTipUI", MultilineToolTipUI.class.getName());
        // Mapping the class name to the Class object lets UIDefaults use it directly instead of
        // loading it by name.
        UIManager.put(MultilineToolTipUI.class.getName(),
                MultilineToolTipUI.class);
        // Defaults
        UIManager.put(MULTILINE_TOOLTIPUI_UIMANAGER_PREFIX+ "preferredScreenWidthPercent", new Integer(40));
        UIManager.put(MULTILINE_TOOLTIPUI_UIMANAGER_PREFIX + "maxLinesForPreferredScreenWidth", new Integer(5));
        UIManager.put(MULTILINE_TOOLTIPUI_UIMANAGER_PREFIX + "maxScreenWidthPercent", new Integer(75));
        UIManager.put(MULTILINE_TOOLTIPUI_UIMANAGER_PREFIX + "maxScreenHeightPercent", new Integer(75));
    }
	
	/** Just a test method.
     **/
	public static void main(String args[]) {
        
        // Both calls must come before any component is created, or the existing tooltips keep the
        // previous UI.
        SwingUtils.setRaldemexLookAndFeel();
        setupMultilineToolTips();
		final JFrame parent = new JFrame("MultilineToolTipUI Test");
        parent.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel panel = new JPanel();
        parent.setContentPane(panel);
		parent.getContentPane().add(createButton("vshort", parent, "Hello."));
		parent.getContentPane().add(createButton("short", parent, "Hello there my name's Alex."));
		parent.getContentPane().add(createButton("med", parent, "Hello there my name's Alex, and I'm hoping to hit the preferred width with this moderately sized message that isn't too long, but is also not too short."));
		parent.getContentPane().add(createButton("med2", parent, "Hello there my name's Alex, and I'm\nhoping to be quite narrow\nwith this message."));
		parent.getContentPane().add(createButton("long", parent, generateString(10, 10)));
		parent.getContentPane().add(createButton("long2", parent, generateString(10, 100)));
		parent.getContentPane().add(createButton("long3", parent, generateString(10, 700)));
		parent.getContentPane().add(createButton("long4", parent, generateString(100, 200)));
        parent.pack();
        parent.setLocationRelativeTo(null);
        parent.setVisible(true);
	}

	/** Auto-generate a test string.
	 * 
	 * @param charsPerWord the number of characters in each word, eg 3 = "aaa bbb ccc"
	 * @param words the number of words
	 * @return the generated string
	 */
	private static String generateString(int charsPerWord, int words) {
		StringBuffer s = new StringBuffer("");
		char currentChar = 'a';
		// Letters cycle from a to z and then back to a. For example, generateString(3, 2) gives
		// "aaa bbb " followed by the fixed tail.
		for (int i=1; i<=words; i++) {
			for (int j=1; j<=charsPerWord; j++) {
					s.append(currentChar);
			}
			if (currentChar=='z') {
				currentChar='a';
			} else {
				currentChar++;
			}
			s.append(' ');
		}
		// The tail ends with one long word that has no spaces, to test wrapping of a word wider
		// than a line.
		s.append(" abc yyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy X");
		return s.toString();
	}
	
	private static JButton createButton(String caption, final JFrame parent, final String text) {
		JButton b = new JButton(caption);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(parent, SwingUtils.sizeTextAreaForScreen(new MultilineLabel(text),parent,true,0,0,0,0));
			}
		});
		// The button shows the same text both as a tooltip and in the click dialog, so the two
		// sizings can be compared.
		b.setToolTipText(text);
		return b;
	}
}
