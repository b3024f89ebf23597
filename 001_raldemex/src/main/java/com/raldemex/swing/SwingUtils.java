package com.raldemex.swing;

import com.raldemex.util.Logger;
import com.raldemex.util.Resources;
import com.jgoodies.forms.layout.Sizes;
import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A collection of utility methods for common GUI tasks.
 */
public class SwingUtils
{
	private final static Logger LOGGER = Logger.getLogger(SwingUtils.class);

	private static boolean isLookAndFeelSet = false;

	/** Returns a Rectangle containing the position and size of
	 * the specified window, unless the window is in maximized state in which
	 * case a Rectangle whose width and height are both zero.
	 * 
	 * @param w The window to get the state of.
	 * @return The window state as a Rectangle.
	 */
	public static Rectangle saveWindowStateToRect (Window w)
	{
		// maximized window
		if (w instanceof Frame) {
			Frame f = (Frame)w;
			// Either maximized bit is enough, so a window maximized in only one direction is also
			// saved as the 0x0 marker.
			if ((f.getExtendedState() & (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT)) != 0) {
				LOGGER.info("SwingUtils.saveWindowStateToRect(): saving window state as MAXIMIZED");
				// A 0x0 size is the marker for a maximized window. restoreWindowStateFromRect sees
				// width and height both zero and maximizes a Frame instead of applying the size.
				// No position is kept in this case.
				return new Rectangle(0,0);
			}
		}
		
		// normal window state
		Rectangle result = w.getBounds();
		LOGGER.info("SwingUtils.saveWindowStateToRect(): saving window size as " + result);
		return result;
	}

	/** Restores window state to the given window, using the specified Rectangle
	 * of (default,preferred) states. 
	 * <p>
	 * The method is intended to be used during a window's open() method. If
	 * the saved window state is null, or if the window is bigger than can
	 * fit on the current display screen, and if the defaultSize parameter is
	 * not null, the window is restored to this default size.
	 * <p>The specified defaultSize can be null in which case it is ignored; the caller  
	 * should then set the size before calling this method.
	 * <p>
	 * If the saved size is zero or too large for the screen, the window is centred
	 * and, if it is a Frame, maximized.
	 * 
	 * @param window The window to change the size of.
	 * @param savedSize The preferred (last saved) size and position,
	 *    or null to use only the default.
	 * @param defaultSize The size of the window to be used if the preferred size
	 * 	  can't be used (too big, zero, null)
	 * @param minimumSize The minimum size (width and height) of the window to
	 *    be allowed, or null to use 50x50 as a minimum.
	 */
	public static void restoreWindowStateFromRect(Window window, 
		Rectangle savedSize, Dimension minimumSize, Dimension defaultSize)
	{
		// getSize returns a new Dimension, so the clamping below never changes the caller's
		// Rectangle. Only width and height are used; the saved x and y are ignored.
		Dimension savedSizeDimension = null;
		if (savedSize != null)
			savedSizeDimension = savedSize.getSize();
		LOGGER.debug("SwingUtils.restoreWindowSizeFromRect(): saved size = " + savedSizeDimension);
		
		// force to default if null
		if ( (savedSizeDimension == null) && (defaultSize != null) )
			savedSizeDimension = new Dimension(defaultSize.width, defaultSize.height);

		// With both savedSize and defaultSize null, the window is left untouched.
		if (savedSizeDimension != null)
		{
			// Test for the zero-size marker before the minimum is applied below. After clamping to
			// at least 50x50, a saved 0x0 size would no longer look like zero, and the window
			// would not be maximized.
			boolean savedSizeIsZero = (savedSizeDimension.height == 0 && savedSizeDimension.width == 0);

			// ensure reasonable minimum
			if (minimumSize == null)
				minimumSize = new Dimension(50,50);
			savedSizeDimension.height = Math.max(savedSizeDimension.height, minimumSize.height);
			savedSizeDimension.width = Math.max(savedSizeDimension.width, minimumSize.width);			
			
			// get size of display where window will be located
			Insets screenInsets = window.getToolkit().getScreenInsets(
				window.getGraphicsConfiguration());
			Rectangle screenRect = window.getGraphicsConfiguration().getBounds();
			// The usable area is the screen bounds minus insets such as task bars. For example,
			// 1920x1080 with a 40 pixel inset at the bottom gives 1920x1040. The screen is the one
			// in the window's current graphics configuration.
			Dimension screenSize = new Dimension(screenRect.width - screenInsets.left - screenInsets.right, 
					screenRect.height - screenInsets.bottom - screenInsets.top);	
			LOGGER.debug("SwingUtils.restoreWindowSizeFromRect(): screenSize = " + screenSize);

			// Margin in pixels between the window and the usable screen. The saved size is kept
			// when its height plus 30 is less than the usable height and its width plus 30 is less
			// than the usable width. For example, 1200x800 on a usable 1920x1040 gives 830 < 1040
			// and 1230 < 1920, so it is kept.
			int FUDGE = 30;

			// sanity check: size must be smaller than screen
			if (! savedSizeIsZero &&
				(	(savedSizeDimension.height + FUDGE < screenSize.height) && 
					(savedSizeDimension.width + FUDGE < screenSize.width) ) )
			{
				window.setSize(savedSizeDimension);
				// The window is always centred; a saved location is never restored.
				window.setLocationRelativeTo(null);
			}
			else
			{
				// With no default, the window keeps whatever size it had before this call.
				if (defaultSize != null)
					window.setSize(defaultSize);
				// centre on screen
				window.setLocationRelativeTo(null);				

				// if too big for usable screen, maximize it (if possible) or use default size
				if (window instanceof Frame)
				{
					LOGGER.info("SwingUtils.restoreWindowSizeFromRect(): saved size is too large for display area - maximizing window");
					Frame frame = (Frame)window;
					// Set after the size and centring above, which remain the frame's bounds
					// outside the maximized state.
					frame.setExtendedState(Frame.MAXIMIZED_BOTH);
				} else
				{
					LOGGER.info("SwingUtils.restoreWindowSizeFromRect(): saved size is too large for display area  - using default");
				}				
			}
		}
		LOGGER.debug("SwingUtils.restoreWindowSizeFromRect(): new size = " + window.getSize());
	}

	
	/**
	 * Sets the look and feel to the Raldemex plastic look, based on the JGoodies Looks library.
	 * <p>
	 * This method can be called multiple times, but once the look and feel has been
	 * set successfully, subsequent calls are no-ops. The main
	 * window of a UI client should call this method before creating any widgets, but it
	 * is not necessary to call from other windows as they will implicitly use the already
	 * set look and feel. 
	 * <p>
	 * A failure to set the look and feel is not serious, as 
	 * Java/Swing components will still work (the difference being that
	 * they will appear using the default look and feel). The {@link #isPlasticLookAndFeel()} method
	 * can be used to test whether it is safe to call {@link #createThemedExtendedListCellRenderer()}.
	 * <p>
	 * If setting the look and feel fails, an ERROR message is logged (but no attempt is
	 * made to show it on the GUI). If the graphics environment cannot be initialized,
	 * a FATAL message is logged and the error is rethrown.
	 */
	public static void setRaldemexLookAndFeel()
	{
		//this method can be called multiple times
		if (isLookAndFeelSet)
			return;

		// try to initialize the graphics environment, in case a graphical 
		// connection hasn't happened yet
		try {
			// Forces AWT to initialize. Without a usable display this fails with a
			// NoClassDefFoundError, which is an Error and so is not caught by the Exception
			// handler below.
			GraphicsEnvironment.getLocalGraphicsEnvironment();
			
		} catch (NoClassDefFoundError e) {
			// on unix, this is due to DISPLAY environment variable not being set
			LOGGER.fatal("SwingUtils.setRaldemexLookAndFeel - Failed to initialize graphics environment." +
					" If running on Unix, please check that the DISPLAY environment variable is set correctly." , e);
			// Rethrown so the caller sees the failure rather than going on without a graphics
			// environment.
			throw e;
		}
		
		try
		{
			// use standard (wide) buttons rather than narrow ones
			Options.setUseNarrowButtons(false);

			// The Options setting above is made before the look and feel is installed and its
			// defaults are created.
			UIManager.setLookAndFeel(new PlasticLookAndFeel());
			LOGGER.info("SwingUtils.setRaldemexLookAndFeel - Initialized JGoodies Looks \"Plastic\" look and feel.");
			// Set only after success, so a failed attempt leaves the flag false and the next call
			// tries again.
			isLookAndFeelSet = true;
		}
		catch (Exception e)
		{
			LOGGER.error("SwingUtils.setRaldemexLookAndFeel - Could not set look and feel to JGoodies Looks \"Plastic\". ", e);
		}
	}

	
	/** Sets whether a (JGoodies) JTabbedPane's tabs are drawn in embedded style.
	 * <p>
	 * The JTabbedPane should be based on the <tt>com.jgoodies.looks.plastic.PlasticTabbedPaneUI</tt>.
	 * @param jt The JTabbedPane. 
	 * @param embeddedTabs If true, tabs will be drawn in embedded style.
	 */
	public static void setClientProperty_EmbeddedTabs(JTabbedPane jt, Boolean embeddedTabs)
	{
		if (null == jt)
			return;
		if (null == embeddedTabs)
			return;
		// Null arguments are ignored rather than passed on, because a null value in
		// putClientProperty would remove the property instead of setting it.
		jt.putClientProperty(Options.EMBEDDED_TABS_KEY, embeddedTabs);
	}
	
	/** Sets whether a (JGoodies) JTabbedPane should have no content border (default false).
	 * <p>
	 * The JTabbedPane should be based on the <tt>com.jgoodies.looks.plastic.PlasticTabbedPaneUI</tt>.
	 */
	public static void setClientProperty_NoContentBorder(JTabbedPane jt, Boolean InsetsNoContentBorder)
	{
		if (null == jt)
			return;
		if (null == InsetsNoContentBorder)
			return;
		// Same null rule as setClientProperty_EmbeddedTabs: a null value leaves any existing
		// property in place.
		jt.putClientProperty("jgoodies.noContentBorder", InsetsNoContentBorder);
	}
	
	/** Sets whether a (JGoodies) JMenuBar uses double-height header style.
	 * <p>
	 * The menu bar should use the <tt>com.jgoodies.looks.plastic.PlasticMenuBarUI</tt>.
	 * 
	 * @param menubar
	 * @param single TRUE=use single-height header,
	 *               FALSE=use double-height header 
	 * @see com.jgoodies.looks.HeaderStyle#SINGLE
	 * @see com.jgoodies.looks.HeaderStyle#BOTH
	 */
	public static void setClientProperty_MenuBarHeaderStyleSingle(JMenuBar menubar, Boolean single)
	{
		setClientProperty_HeaderStyleSingle(menubar, single);
	}

	/** Sets whether a (JGoodies) JToolBar uses double-height header style.
	 * <p>
	 * The tool bar should use the JGoodies
	 * <tt>com.jgoodies.looks.plastic.PlasticToolBarUI</tt>.
	 * 
	 * @param toolbar
	 * @param single TRUE=use single-height header,
	 *               FALSE=use double-height header 
	 * @see com.jgoodies.looks.HeaderStyle#SINGLE
	 * @see com.jgoodies.looks.HeaderStyle#BOTH
	 */
	public static void setClientProperty_ToolBarHeaderStyleSingle(JToolBar toolbar, Boolean single)
	{
		setClientProperty_HeaderStyleSingle(toolbar, single);
	}
	
	private static void setClientProperty_HeaderStyleSingle(JComponent component, Boolean single)
	{
		if (null == component)
			return;
		if (null == single)
			return;
		// TRUE maps to SINGLE and FALSE to BOTH. A null was already ignored above, so the current
		// style stays.
		component.putClientProperty(Options.HEADER_STYLE_KEY, 
				(single ?  HeaderStyle.SINGLE : HeaderStyle.BOTH) );
	}

	/**
	 * Returns an ExtendedListCellRenderer that uses the correct
	 * Plastic themed colors corresponding to the current Plastic Look And Feel.
	 * Make sure that this method is called only if <code>isPlasticLookAndFeel()</code>
	 * returns true.
	 * Preferably call this method after calling the <code>setRaldemexLookAndFeel()</code> method.
	 */
	public static ExtendedListCellRenderer createThemedExtendedListCellRenderer() {
		return new ExtendedListCellRenderer(PlasticLookAndFeel.getPlasticTheme().getMenuItemBackground(), PlasticLookAndFeel.getPlasticTheme().getMenuForeground(),
				PlasticLookAndFeel.getPlasticTheme().getMenuItemSelectedBackground(), PlasticLookAndFeel.getPlasticTheme().getMenuItemSelectedForeground());
	}

	/**
	 * Returns <code>true</code> is the current Look and Feel is JGoodies Looks Plastic,
	 * otherwise returns <code>false</code>.
	 */
	public static boolean isPlasticLookAndFeel() {
		return UIManager.getLookAndFeel() instanceof PlasticLookAndFeel;
	}
	
	/** Sizes a text area to be wide enough (based on the current contents) to fit: 
	 * <ul>
	 * <li> short messages: the message on a single line
	 * <li> medium messages: the preferred width, if the message fits in a few lines 
	 *    (as defined by {@code maxLinesForPreferredScreenWidth}) at that width
	 * <li> long messages: the {@code maxScreenWidthPercent} of the screen width
	 * </ul>
	 * This method simply sets the size of the text area so it will be correct if the text area
	 * is placed in a flowing layout manager such as FlowLayout or an unconstrained GridBagConstraints.
	 * <p>
	 * If the text area's height is too tall for the screen, and allowScroll is false, then the 
	 * text area is returned with its size limited to the maximum height.
	 * If the text area's height is too tall for the screen and allowScroll is TRUE, then the 
	 * text area will be placed in a scroll pane, which is returned.
	 * 
	 * @param textArea the text area which contains the message.
	 * @param parent An already displayed component which is used to get the size of the correct 
	 *    monitor
	 * @param allowScroll if TRUE and the text area is too long to fit on the screen, then
	 *   return a scroll pane containing the text area; if FALSE and the text is too
	 *   long, just return the text area
	 * @param preferredScreenWidthPercent the percent of the screen width that should be used for the text area
	 * 	 (defaults to 40%)
	 * @param maxLinesForPreferredScreenWidth if the message fits in less than this number of lines
	 * 		using the preferredScreenWidthPercent, then the preferred width is used, otherwise
	 * 		the maximum width. Defaults to 8 if <code><= 0</code> is specified 
	 * @param maxScreenWidthPercent the maximum percent of the screen width that should be used for the text area
	 * 	 (defaults to 75%)
	 * @param maxScreenHeightPercent the maximum percent of the screen height that should be used for the text area
	 * 	 (defaults to 75%)
	 * @return The text area, with its size updated to be suitable for display on the screen. It may be
	 *   wrapped in a scroll pane, which is why a JComponent is returned instead of a JTextArea.
	 * @throws IllegalArgumentException if the parent is null or does not have a graphics configuration
	 */
	public static JComponent sizeTextAreaForScreen(
			final JTextArea textArea, final Component parent, final boolean allowScroll,				
			int preferredScreenWidthPercent, 
			int maxLinesForPreferredScreenWidth,
			int maxScreenWidthPercent,
			int maxScreenHeightPercent)
	{ 
		// getGraphicsConfiguration is null until the parent is in a displayed hierarchy. It also
		// picks the monitor whose size is used below.
		if ((parent == null) || (parent.getGraphicsConfiguration() == null))
			throw new IllegalArgumentException("sizeTextComponentForScreen: parent must be non-null and already added to a displayed container");

		// Any value of zero or less selects the default, so callers can pass 0 for each limit they
		// want defaulted.
		if (preferredScreenWidthPercent <= 0) preferredScreenWidthPercent = 40;
		if (maxLinesForPreferredScreenWidth <= 0) maxLinesForPreferredScreenWidth = 8;
		if (maxScreenWidthPercent <= 0) maxScreenWidthPercent = 75;
		if (maxScreenHeightPercent <= 0) maxScreenHeightPercent = 75;
		
		// get size of display where window will be located
		Rectangle screenBounds = parent.getGraphicsConfiguration().getBounds();

		// max size in absolute terms, given percentages and display size
		int maxWidth = screenBounds.width * maxScreenWidthPercent / 100;
		// Multiply before dividing so integer division does not round the percentage away. On a
		// 1600x1200 screen the defaults give maxWidth 1200, maxHeight 900 and preferredWidth 640.
		int maxHeight = screenBounds.height * maxScreenHeightPercent / 100;
		int preferredWidth = screenBounds.width * preferredScreenWidthPercent / 100;

		// what is the message's maximum line length
		String msg = textArea.getText();
		// Widths measured here cover only the text, so the insets are added back when the size is
		// set. A 640 pixel width with 2 pixel left and right insets becomes 644.
		Insets textAreaInsets = textArea.getInsets();
		FontMetrics fontMetrics = textArea.getFontMetrics(textArea.getFont());		
		int maxMessageLineWidth = 0;
		// Text with no newline is measured directly. Otherwise readLine splits on \n, \r or \r\n,
		// and the widest line is kept.
		if (msg.indexOf('\n') == -1) // fast case: single line
			maxMessageLineWidth = SwingUtilities.computeStringWidth(fontMetrics, msg);
		else
		{ // slow case: multi-line
			BufferedReader r = new BufferedReader(new StringReader(msg));
			String s;
			try
			{
				while ( (s=r.readLine()) != null )
				{
					maxMessageLineWidth = Math.max(maxMessageLineWidth, 
							SwingUtilities.computeStringWidth(fontMetrics, s));						
				}
			} catch (IOException e)
			{
				// not expected when reading from a string
				LOGGER.debug("SwingUtils.sizeTextAreaForScreen: unexpected IO error reading string: "+e.getMessage());
			}
		}
		
		// choose the width of the text area from the length of the message
		int textAreaWidth; 
		// The widest line decides the width. With preferredWidth 640, maxWidth 1200 and 8 lines: a
		// 500 pixel line gives 501, a 3000 pixel line (about 5 lines at 640) gives 640, and a 6000
		// pixel line gives 1200.
		if (maxMessageLineWidth < preferredWidth)
		{
			// short message: fits on one line. The measured width is rounded to whole pixels while
			// the wrapping text area lays out fractional widths, so one pixel more keeps it on one line.
			textAreaWidth = maxMessageLineWidth + 1;
			LOGGER.debug("SwingUtils.sizeTextAreaForScreen: message is narrow so using message width for textarea width");
		}
		else
		{
			// longer message: we'll wrap over multiple lines
			if (maxMessageLineWidth < (preferredWidth * maxLinesForPreferredScreenWidth))
			{
				// not too many lines of text at the preferred width: use the preferred width
				LOGGER.debug("SwingUtils.sizeTextAreaForScreen: message is fairly narrow so using preferred width");
				textAreaWidth = preferredWidth;
			}
			else
			{
				// very long message: use all the available width
				textAreaWidth = maxWidth;
				LOGGER.debug("SwingUtils.sizeTextAreaForScreen: message is fairly/very long so using max width");
			}
		}
		
		// set the text area width, keeping its current preferred height
		textArea.setSize(addInsetsToDimension(new Dimension(textAreaWidth, textArea.getPreferredSize().height+1), textAreaInsets));
		
		// is the resulting size legal (not too tall!)?
		if (textArea.getPreferredSize().height < maxHeight)
			return textArea;
		
		// No: text area looks like it will be too tall - may need a scroll pane
		if (allowScroll)
		{ // provide scroll pane for it
			// Reached when the preferred height, read again after the width was set, is maxHeight
			// or more. With line wrap, that height reflects the newly chosen width.
			LOGGER.debug("SwingUtils.sizeTextAreaForScreen: message is very long so using scroll pane");
			// Horizontal scrolling is off because the width has already been chosen; long text
			// only grows downward.
			JScrollPane scrollPane = new JScrollPane(textArea, 
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			// The scroll pane gets no border of its own. Its preferred size is the full maxWidth
			// by maxHeight plus insets, not the narrower textAreaWidth.
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			// limit the scroll pane to the maximum size
			scrollPane.setPreferredSize(addInsetsToDimension(new Dimension(maxWidth, maxHeight), textAreaInsets));
			return scrollPane;
		} else
		{ // just return the text area, but set its size small enough to be on screen
			// The whole message is logged because part of it will be cut off on screen.
			LOGGER.warn("SwingUtils.sizeTextAreaForScreen: message is too long to be displayed: "+msg);
			textArea.setSize(addInsetsToDimension(new Dimension(textAreaWidth, maxHeight), textAreaInsets));
			// The preferred size is pinned to the clipped size so layout managers do not grow it
			// back to the full text height. Text past maxHeight is not visible.
			textArea.setPreferredSize(textArea.getSize());
			return textArea;
		}
	}
	// add the specified insets to the dimension
	protected static Dimension addInsetsToDimension(Dimension d, Insets i)
	{
		// Returns a new Dimension; d is left unchanged.
		return new Dimension(d.width + i.left + i.right, d.height + i.top + i.bottom);
	}
	
	public static final String MNEMONIC_INDICATOR="&&";

	/**
	 * Return the mnemonic specified in the string. The mnemonic is specified using the
	 * double-ampersand syntax, eg "&&O" for an "o".
	 * If the mnemonic indicator isn't present, return -1.
	 * 
	 * @param labelWithMnemonic
	 * @return The mnemonic, or -1 if not is specified in the string.
	 */
	public static int getMnemonic(String labelWithMnemonic) {
		if(labelWithMnemonic.indexOf(MNEMONIC_INDICATOR) < 0) return -1;
		// Takes the character right after the first "&&" and upper-cases it, because key codes
		// VK_A to VK_Z equal the upper-case letters. "&&Open" gives 'O'.
		return Character.toUpperCase(labelWithMnemonic.charAt(labelWithMnemonic.indexOf(MNEMONIC_INDICATOR) + MNEMONIC_INDICATOR.length()));
	}

	/**
	 * Return the index of the mnemonic specified by this text. This can be passed to setDisplayedMnemonicIndex
	 * to set the correct character to be underlined. If the index is zero or greater, we can assume that a 
	 * mnemonic was specified.
	 * @param labelWithMnemonic
	 * @return The index of the mnemonic in the stripped label, or -1 if none is specified.
	 */
	public static int getDisplayedMnemonicIndex(String labelWithMnemonic) {
		if(labelWithMnemonic.indexOf(MNEMONIC_INDICATOR) < 0) return -1;
		// The index of "&&" in the raw label equals the index of the mnemonic letter once the
		// ampersands are stripped. "Save &&As" gives 5, and "Save As" has 'A' at 5. This holds
		// only when no other "&&" comes before it.
		return labelWithMnemonic.indexOf(MNEMONIC_INDICATOR);
	}


	/**
	 * Returns the label without the mnemonic indicators.
	 * @param labelWithMnemonic
	 * @return The label with all mnemonic indicators removed.
	 */
	public static String stripMnemonicIndicator(String labelWithMnemonic)
	{
		// "&&" has no special meaning in a regular expression, so replaceAll removes every literal
		// occurrence.
		return labelWithMnemonic.replaceAll(MNEMONIC_INDICATOR, "");
	}

	/**
	 * Convenience method to set the text and mnemonic from a button label
	 * which contains the possible mnemonic as double-ampersand
	 * text (eg: "&&Done").
	 *
	 * @param labelWithMnemonic String that contains the
	 * text and possible mnemonic using ampersands
	 * @param button AbstractButton where text and mnemonic
	 * should be set.  If labelWithMnemonic is null,
	 * then nothing is done.
	 */
	public static void setTextAndMnemonic(String labelWithMnemonic, AbstractButton button) {	
		if(labelWithMnemonic == null) return;

		button.setText(stripMnemonicIndicator(labelWithMnemonic));
		button.setMnemonic(getMnemonic(labelWithMnemonic));
		button.setDisplayedMnemonicIndex(getDisplayedMnemonicIndex(labelWithMnemonic));
	}

	/**
	 * Convenience method to set the text and mnemonic from a label
	 * which contains the possible mnemonic as double-ampersand
	 * text (eg: "&&Done").
	 *
	 * @param labelWithMnemonic String that contains the
	 * text and possible mnemonic using ampersands
	 * @param label JLabel where text and mnemonic
	 * should be set.  If labelWithMnemonic is null,
	 * then nothing is done.
	 */
	public static void setTextAndMnemonic(String labelWithMnemonic, JLabel label) {	
		if(labelWithMnemonic == null) return;

		label.setText(stripMnemonicIndicator(labelWithMnemonic));
		label.setDisplayedMnemonic(getMnemonic(labelWithMnemonic));
		label.setDisplayedMnemonicIndex(getDisplayedMnemonicIndex(labelWithMnemonic));
	}

	/** 
	 * Initialize the OK button of an OK/Cancel pair, using the text and mnemonic from the
	 * current UIManager.
	 * Also add an ActionListener that will call the listener's okButtonPressed method.
	 * @return The given ok button
	 */
	public static JButton initializeOKButton(JButton okButton, final SwingFactory.OKCancelListener listener)
	{
		okButton.setText(UIManager.getString("OptionPane.okButtonText"));
		
		final int mnemonic = getMnemonicFromUIManagerKey("OptionPane.okButtonMnemonic");
		// 0 means the UIManager key is missing or not a number.
		if (mnemonic != 0) {
			okButton.setMnemonic(mnemonic);
		}
		else {
			// Prefixing "&&" makes the first letter of the button text the mnemonic, so "OK" gives
			// 'O'.
			okButton.setMnemonic(getMnemonic(MNEMONIC_INDICATOR + okButton.getText()));
		}
		
		if (listener != null) {
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					listener.okButtonPressed(evt);
				}
			});
		}
		return okButton;
	}

	/** 
	 * Initialize the Cancel button of an OK/Cancel pair, using the text and mnemonic from the
	 * current UIManager.
	 * Also add an action that will call the listener's cancelButtonPressed method,
	 * triggered by the button or the ESC key.
	 * @return The given cancel button
	 */
	public static JButton initializeCancelButton(JButton cancelButton, final SwingFactory.OKCancelListener listener)
	{
		cancelButton.setText(UIManager.getString("OptionPane.cancelButtonText"));

		final int mnemonic = getMnemonicFromUIManagerKey("OptionPane.cancelButtonMnemonic");
		if (mnemonic != 0) {
			cancelButton.setMnemonic(mnemonic);
		}
		else {
			cancelButton.setMnemonic(getMnemonic(MNEMONIC_INDICATOR + cancelButton.getText()));
		}

		if (listener != null) {
			final AbstractAction cancelAction = new AbstractAction() {
				public void actionPerformed(ActionEvent evt) {
					listener.cancelButtonPressed(evt);
				}};
				cancelButton.addActionListener(cancelAction);

				// also allow ESC to cancel
				cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelKeyPressed");
				// The action name must match the input map key above. WHEN_IN_FOCUSED_WINDOW lets
				// ESC cancel wherever focus is in the window, not only on the button, and the
				// click and the key run the same action instance.
				cancelButton.getActionMap().put("cancelKeyPressed", cancelAction);
		}

		return cancelButton;
	}

	/**
	 * Returns the mnemonic stored as a string under the given UIManager key.
	 *
	 * @param key key that should exist in UIManager's UIDefaults.
	 * @return mnemonic associated with the key, or 0 if it is missing or not a number.
	 */
	private static int getMnemonicFromUIManagerKey(String key) {
		final String value = (String) UIManager.get(key);
		// Missing keys and non-numeric values both give 0, which the callers treat as "use the
		// first letter of the text".
		if (value == null) return 0;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException nfe) {	
			return 0;
		}
	}

	/**
	 * volatile so the EDT handler sees the handler most recently installed from any thread. Each
	 * install replaces the previous one.
	 */
	private static volatile Thread.UncaughtExceptionHandler exceptionHandler = null;

	/** Installs a handler for uncaught exceptions which logs any uncaught exceptions. 
	 * <p>
	 * The handler prints the error to System.err and logs it as an ERROR.
	 * <p>
	 * Since this method installs the default uncaught exception handler, another call to 
	 * it (or to {@link #installUncaughtExceptionLogger(Window)}) will replace the old
	 * handler for all threads (including the EDT).
	 * <p>
	 * See also the {@link #installUncaughtExceptionLogger(Window)} method, which
	 * additionally reports errors to the user.
	 */
	public static void installUncaughtExceptionLogger() {
		exceptionHandler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				System.err.println("Fatal error in thread ["+t.getName()+"]: "+e.getClass()+": "+e.getMessage());
				e.printStackTrace(System.err);
				System.err.flush();
				LOGGER.error("Thread ["+t.getName()+"] failed with error: ", e);
			}
		};
		// for threads from main thread group
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		// for Swing EDT threads
		System.setProperty("sun.awt.exception.handler", 
				SwingUncaughtExceptionHandler.class.getName());
	}

	/** Installs a handler for uncaught exceptions which logs any uncaught exceptions and 
	 * reports them to the user via a dialog.
	 * <p>
	 * See {@link #installUncaughtExceptionLogger()} for more details.
	 * 
	 * @param dialogParentWindow The parent window to use for the dialog boxes. 
	 *    This top level window can NOT be null.
	 */
	public static void installUncaughtExceptionLogger(final Window dialogParentWindow) {
		if (dialogParentWindow == null) throw new NullPointerException("installUncaughtExceptionLogger(dialogParentWindow=null)");
		// Same as the no-argument version, plus a dialog. The parent window stays referenced for
		// as long as this handler is installed.
		exceptionHandler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				System.err.println("Fatal error in thread ["+t.getName()+"]: "+e.getClass()+": "+e.getMessage());
				e.printStackTrace(System.err);
				System.err.flush();
				LOGGER.error("Thread ["+t.getName()+"] failed with error: ", e);
				reportInternalError(dialogParentWindow, t, e);
			}
		};
		// for threads from main thread group
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		// for Swing EDT threads
		System.setProperty("sun.awt.exception.handler", 
				SwingUncaughtExceptionHandler.class.getName());
	}

	/** 
	 * Handler for exceptions thrown on the AWT event dispatch thread, registered via the 
	 * sun.awt.exception.handler system property. It forwards the exception to the 
	 * currently installed uncaught exception handler.
	 */
	public static class SwingUncaughtExceptionHandler {
		/**
		 * AWT creates the class named in sun.awt.exception.handler by reflection. It needs a
		 * public no-argument constructor and this public handle(Throwable) signature.
		 */
		public void handle(Throwable e) {
			// The volatile field is read once so that the null test and the call use the same
			// handler.
			Thread.UncaughtExceptionHandler theExceptionHandler = exceptionHandler;
			if (theExceptionHandler != null)
				theExceptionHandler.uncaughtException(Thread.currentThread(), e);
			else
				throw new RuntimeException("Exception handler configured incorrectly", e);
		}
	}

	/** 
	 * Shows a dialog reporting an internal error and asking whether the 
	 * user wishes to terminate the application. This method can be called from 
	 * anywhere; if a dialog is already being displayed, the error is only logged.
	 * <p>
	 * It is suggested that the severity and message be logged before calling this method.
	 * If reporting the error itself fails, the application exits immediately.
	 * @param dialogParentWindow the parent window for the dialog.
	 * @param t the exception
	 */
	public static void reportInternalError(final Window dialogParentWindow, Throwable t) {
		reportInternalError(dialogParentWindow, Thread.currentThread(), t);
	}

	/** 
	 * (See {@link SwingUtils#reportInternalError(Window, Throwable)}. 
	 * @param thread The thread that had the failure
	 * @param dialogParentWindow the parent window for the dialog.
	 * @param t
	 */
	private static void reportInternalError(final Window dialogParentWindow,
			final Thread thread, final Throwable t)
	{
		// We've already logged, so just have a very quick stab to show a dialog
		LOGGER.debug("SwingUtils.reportInternalError(): "+t.getMessage());
		try {
			// compareAndSet lets only one thread show a dialog at a time. Errors arriving while it
			// is up are only logged as a warning.
			if (reportFatalErrorDialogDisplayed.compareAndSet(false, true)) {
				Runnable runnable = new Runnable() {
					public void run() {
						try {
							MessageDialog messageDialog = new MessageDialog(Resources.getCommonResources());
							if (messageDialog.showOKCancelDialog(
									dialogParentWindow,
									MessageDialog.Icons.ERROR, true,
									"swing.SwingUtils.reportInternalErrorDialog",
									t, thread.getName()))
							{
								LOGGER.info("SwingUtils.reportInternalError(): user chose to terminate EMM now");
								System.exit(1);
							}
						} finally {
							// Reset in finally, once the dialog has returned or failed, so a later
							// error can show a new dialog.
							reportFatalErrorDialogDisplayed.set(false);
						}				
					}
				};

				// The dialog is built on the event thread. Other threads queue it with
				// invokeLater, and the EDT runs it directly. While it is queued the flag is
				// already set, so further errors are suppressed.
				if (!SwingUtilities.isEventDispatchThread()) {
					SwingUtilities.invokeLater(runnable);
				} else {
					runnable.run();
				}
			} else {
				LOGGER.warn("SwingUtils.reportInternalError(): not warning about exception because dialog is already displayed ("+t.getMessage()+")");
			}
		} catch (Throwable t2) {
			// be very defensive about this
			LOGGER.fatal("SwingUtils.reportInternalError(): Caught exception trying to report fatal error "
					+"- will now exit immediately: ", t2);
			// Exit code 2 marks a failure while reporting, as opposed to 1 for the user's choice.
			// This catch covers only work done on the calling thread; a runnable queued with
			// invokeLater throws on the EDT instead.
			System.exit(2);
		}
	}
	private static final AtomicBoolean reportFatalErrorDialogDisplayed = new AtomicBoolean(false);

	/**
	 * A single shared, stateless instance; it can be added to any number of fields.
	 */
	private final static ActionListener focusNextOnEnterListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
		}
	};

	/** 
	 * Returns a listener that focuses on the next component in the KeyboardFocusManager. 
	 * 
	 * Note: the {@link #addFocusNextOnEnterListeners(JTextField...)} method is a better 
	 * way to automatically focus on next components in a top-level window on an ENTER key
	 */
	public static ActionListener getFocusNextOnEnterListener() {
		return focusNextOnEnterListener;
	}

	/** 
	 * Returns a listener that performs a click on the given button. 
	 * Usually used with an ENTER key.
	 * <p>
	 * The listener will ignore the button if the button is currently disabled.
	 */
	public static ActionListener getClickButtonOnEnterListener(final JButton buttonToClick) {
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				// A disabled button is not clicked, so ENTER cannot trigger an action the window
				// has disabled.
				if (buttonToClick.isEnabled()) // only if enabled
					buttonToClick.doClick();
			}
		};
	}


	/** 
	 * Adds FocusNext listener to the specified user interface {@link JTextField} components, which 
	 * has the effect of moving keyboard focus to the next component in the KeyboardFocusManager (usually
	 * the next component in the tab order).
	 * <p>
	 * An action listener is added to each {@link JTextField}, so that if it is the active component, 
	 * when ENTER is hit, the focus moves to the next component.
	 */
	public static void addFocusNextOnEnterListeners(JTextField... components)
	{
		for (JTextField c : components)
			c.addActionListener(getFocusNextOnEnterListener());
	}

	/**
	 * Registers that when the given Window is shown or first activated, the given Component should request focus.
	 * Unlike calling requestFocusInWindow() once, this focuses the given component each time
	 * the window is shown again.
	 * 
	 * @param componentToFocus The component to focus; if the component is disabled when focus is gained it will be ignored.
	 * @param window The window to perform the action for.
	 */
	public static void setInitiallyFocusedComponent(Component componentToFocus, Window window)
	{
		// One object serves as both window and component listener. Each call adds another one, so
		// repeated calls on the same window request focus for every registered component.
		FocusComponentOnActivateListener listener = new FocusComponentOnActivateListener(componentToFocus);
		window.addComponentListener(listener);
		window.addWindowListener(listener);
	}

	/** Listens to window activation events and sets the focus the first time and 
	 * every effectively-new activation. 
	 * <p>
	 * Note that window activations aren't technically new if they occurred 
	 * because the user keeps moving in an out of the window. 
	 */
	private static class FocusComponentOnActivateListener extends WindowAdapter 
	implements ComponentListener
	{
		Component c;
		FocusComponentOnActivateListener(Component c)
		{
			this.c = c;	
		}
		/**
		 * Reset when the window is hidden, so focus is requested on the first activation after
		 * each show, and not when the user merely switches back to the window.
		 */
		boolean windowHasBeenActivated = false;
		public void windowActivated(WindowEvent e)
		{
			// only focus if not already activated at least once
			if (! windowHasBeenActivated)
			{
				if(c.isEnabled()) c.requestFocusInWindow();
			}
			windowHasBeenActivated = true;
		}

		// note windows that are hidden can still be active - so need to check manually
		public void componentShown(ComponentEvent e)
		{
			if (c.isEnabled()) c.requestFocusInWindow();
		}	
		public void componentResized(ComponentEvent e) 
		{
		}
		public void componentMoved(ComponentEvent e) 
		{
		}
		public void componentHidden(ComponentEvent e) 
		{
			windowHasBeenActivated = false;
		}		
	}

	/** Regardless of Look and Feel, sets the focus traversal keys of the component 
	 * to TAB and CTRL-TAB (forward) and SHIFT-TAB and CTRL-SHIFT-TAB (backward).
	 * 
	 * @param c The component whose Tab behaviour should be changed.
	 */
	public static void restoreStandardFocusTraversalKeys(JComponent c){
		// TAB or CTRL-TAB
		Set<KeyStroke> forwardTraversalKeys = new HashSet<KeyStroke>();
		forwardTraversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)); // TAB has no modifiers
		forwardTraversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK));
		// setFocusTraversalKeys replaces the whole set, so any other forward keys the look and
		// feel defined stop moving focus.
		c.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardTraversalKeys);

		// SHIFT-TAB or CTRL-SHIFT-TAB
		Set<KeyStroke> backwardTraversalKeys = new HashSet<KeyStroke>();
		backwardTraversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK)); 
		// The masks are distinct bits, so adding them equals OR-ing them: CTRL_MASK 2 plus
		// SHIFT_MASK 1 gives 3.
		backwardTraversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK + KeyEvent.SHIFT_MASK));
		c.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardTraversalKeys);		
	}

	/** Ensures that the given component will insert the path of a single file when it is 
	 * dragged onto it or, if the flavors don't contain files, the dropped text.  
	 * <p>
	 * The dropped text either replaces the current text or is appended to it after a space.
	 * If the component is not enabled or not editable, drag and drop is ignored.
	 * 
	 * @param c the text based user interface component to enable file or text drop
	 *     i.e. copy selected files or plain text to component
	 * @param replaceExisting if TRUE then dropped text replaces current text
	 *   in the text component, rather than being appended to it
	 */
	public static void addFileDropTargetSupport(final JTextComponent c, final boolean replaceExisting)
	{
		// DropTarget's constructor registers itself on the component, so no reference is kept
		// here. It replaces the component's existing drop target.
		new DropTarget(c, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetListener(){

			public void dropActionChanged(DropTargetDragEvent dtde) 
			{
			}
			public void dragOver(DropTargetDragEvent dtde) 
			{
			}
			public void dragExit(DropTargetEvent dte) 
			{
			}

			public void dragEnter(DropTargetDragEvent dtde) 
			{
				if (LOGGER.debugEnabled())
					LOGGER.debug("SwingUtils.addDropTargetSupport.dragEnter(): started drag: " +
						"action="+dtde.getDropAction()+", "+
						"flavors="+dtde.getCurrentDataFlavorsAsList()+", "+
						"source="+dtde.getSource());

				boolean accept = false;
				// a drag of a single file, or of plain text, is accepted
				if(dtde.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				{					
					try{
						// Reading the transfer data during dragEnter may throw; any exception just
						// rejects the drag.
						final Object transferData = dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
						@SuppressWarnings({ "cast", "unchecked" })
						List<File> files = (List<File>)transferData;

						if (files.size() == 1) {
							LOGGER.debug("SwingUtils.addDropTargetSupport.dragEnter(): accepting drag");
							accept = true;
						}
					}
					catch (Exception e) 
					{
						accept = false;
					}
				}
				else if (dtde.getTransferable().isDataFlavorSupported(DataFlavor.stringFlavor))
				{
					accept = true;
				}

				// Checked again on the event thread at drop time, since the component may be
				// disabled or made read-only in between.
				if (! c.isEnabled() || ! c.isEditable())
					accept = false;

				if (accept) {
					dtde.acceptDrag(DnDConstants.ACTION_COPY);
				} else {
					LOGGER.info("SwingUtils.addDropTargetSupport.dragEnter(): rejecting drag");
					dtde.rejectDrag();
				}
			}

			public void drop(DropTargetDropEvent dtde)
			{
				try
				{
					String newText = null;
					if(dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
					{
						// acceptDrop comes before getTransferData, as the drag and drop protocol
						// requires during a drop.
						dtde.acceptDrop(DnDConstants.ACTION_COPY);
						@SuppressWarnings("unchecked")
						final List<File> objectList = (List<File>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
						// More than one file is rejected with a beep through the IOException
						// handler below.
						if(objectList.size() != 1) throw new IOException("List has wrong number of entries");
						
						newText = objectList.get(0).getPath();
					}
					else if(dtde.isDataFlavorSupported(DataFlavor.stringFlavor))
					{
						dtde.acceptDrop(DnDConstants.ACTION_COPY);
						final String s = (String) dtde.getTransferable().getTransferData(DataFlavor.stringFlavor);
						// Blank text is rejected the same way; accepted text is trimmed.
						if(s == null || s.trim().length() == 0) throw new IOException("String is empty or null");

						newText = s.trim();
					}
					
					// Final copy for use inside the anonymous Runnable.
					final String newTextFinal = newText;
					// The text is changed later on the event thread; the drop is reported complete
					// before that happens.
					if (newText != null)
					{
						// if flavor is available and text is not empty, perform replace/append onto the event thread
						SwingUtilities.invokeLater(new Runnable(){
							public void run() {
								if (! c.isEnabled() || ! c.isEditable()) {
									// component can no longer be edited: ignore the drop
								}
								else if (replaceExisting) {
									c.setText(newTextFinal);
								} else {
									c.setText(c.getText() + " " + newTextFinal);
								}
							}
						});
					}
					
					dtde.getDropTargetContext().dropComplete(true);
					
				}
				catch (IOException e)
				{
					LOGGER.warn("SwingUtils.addDropTargetSupport.drop(): got IOException: "+e);
					dtde.rejectDrop();
					Toolkit.getDefaultToolkit().beep(); // indicate failure to user
				}
				catch (UnsupportedFlavorException e)
				{
					LOGGER.warn("SwingUtils.addDropTargetSupport.drop(): got IOException: "+e);
					dtde.rejectDrop();
					Toolkit.getDefaultToolkit().beep(); // indicate failure to user
				}	
			}
		});
	}

	/**
	 * Convert a horizontal and vertical dialog units into a pixel dimension. This is used to
	 * specify relative sizes of objects, which will be scaled based on the font size of the
	 * underlying display device, and adjusted based on the platform's dialog units.
	 * @param component the component whose font is used for the conversion
	 * @param dluWidth
	 * @param dluHeight
	 * @return The size in pixels.
	 */
	public static Dimension createDluDimension(Component component, int dluWidth, int dluHeight) {
		// The pixel size depends on the component's font, so the same DLU values give more pixels
		// with a larger font.
		return new Dimension(Sizes.dialogUnitXAsPixel(dluWidth, component), Sizes.dialogUnitYAsPixel(dluHeight, component));
	}

	
	/**
	 * Function to scale ImageIcon to new width & height.
	 * <p>icon will be scaled using images scaling hints.
	 * 
	 * @param iIcon image icon to scale
	 * @param newWidth new width to scale to
	 * @param newHeight new height to scale to
	 * @param imageHint the image scaling hint
	 * 
	 * @return scaled image icon, or null if iIcon is null 
	 */
	public static ImageIcon getScaledImageIcon(ImageIcon iIcon, int newWidth, int newHeight, int imageHint) {
		if (iIcon == null) {
			return null;
		} else {
			// Get the icon's image.
			Image scaledImage = iIcon.getImage().getScaledInstance(newWidth, newHeight, imageHint);
			// A negative newWidth or newHeight keeps the aspect ratio, so a height of -1 scales in
			// proportion to newWidth. The original icon is unchanged.
			return new ImageIcon(scaledImage);
		}
	}
	
	/**
	 * Expands or collapses all the nodes in a tree.
	 * 
	 * Start at the root node and recursively
	 * walk the tree.  Once all of the children of a node have
	 * been processed, process the node itself.
	 * 
	 * @param tree an instance of JTree whose nodes are to be expanded or collapsed.
	 * @param expand true to expand, false to collapse
	 */
	public static void expandAllTreeNodes(JTree tree, boolean expand)
	{
		// The model's root must be a TreeNode. The walk starts from a path holding just the root.
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		expandAllTreeNodes(tree, new TreePath(root), expand);
	}


	/**
	 * The recursive method that will walk the tree.
	 *
	 * @param tree an instance of JTree whose nodes is to be (un)expanded
	 * @param parent TreePath representing the node to process
	 * @param expand true to expand, false to collapse
	 */
	private static void expandAllTreeNodes(JTree tree, TreePath parent, boolean expand)
	{
		// Traverse children first.
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0)
		{
			Enumeration e = node.children();
			while (e.hasMoreElements())
			{
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				// Post-order: every descendant is handled before its parent, so collapsing leaves
				// the descendants collapsed when the parent is opened again. Recursion depth
				// equals tree depth.
				expandAllTreeNodes(tree, path, expand);
			}
		}

		// Expand or collapse the node.
		if (expand) {
			// expandPath has no effect on a leaf path, so leaves need no special case.
			tree.expandPath(parent);
		}
		else {
			tree.collapsePath(parent);
		}
	}
}
