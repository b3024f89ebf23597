package com.raldemex.swing;

import com.raldemex.util.Constants;
import com.raldemex.util.Images;
import com.raldemex.util.Logger;
import com.raldemex.util.ProductLocationManager;
import com.raldemex.util.Resources;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URI;

import javax.swing.Action;

/* ***************************************************************************
 * This is a reusable, generic Action for opening help. Allows HTML help to be opened within a 
 * browser. Tries to handle things like URLs with query strings correctly.
 * 
 * The OpenHelpAction should be disabled if the documentation cannot be located.
 * Or running on a platform that isn't Windows.
 ***************************************************************************** */

/** Reusable Action for opening help.
 * 
 * Is disabled if the documentation cannot be located, or the platform does not
 * support browser launching. 
 * 
 * This supports Desktop.browse as a launching strategy.
 * On Windows, if Desktop.browse is not available, it'll fall back to using
 * rundll32.exe.
 */
public class OpenHelpAction extends AbstractResourceAction
{
    /** Logger for this class */
    private static final Logger logger = Logger.getLogger(OpenHelpAction.class);

    /**
     * Null means no help page is available. doActionPerformed then reports an error instead of
     * launching.
     */
    protected URI uri;
    /**
     * This is set only when the URI has a query string. It is cleared once the redirect file is
     * written, so the file is created at most once per action.
     */
    protected boolean uriMustBeUpdated=false;
    /**
     * This is set only on Windows when java.awt.Desktop could not be obtained.
     */
    protected boolean useJava5Hack = false;
    
    /** Constructor - looks for the HTML documentation via the ProductLocationManager.
     *
     * As a general rule, you'd expect a 'Help...' option on the Help menu to 
     * link straight to index.html (so <code>relativePageUri</code> is null), 
     * while the Help context could specify a more specific page. 
     * 
     * @param parentWindow Non-null parent Window, for standard dialogs.
     * @param relativePageUri The path relative to the doc root, specifying the page to be opened, <b>specified
     *   using the URI format</b> (typically using forward-slashes and '?' delimiters for variables).<p>
     *   Null to open the default index.html page. Can contain anchors and query strings, 
     *   though on Windows, passing query strings will result in a temporary redirection file getting 
     *   generated in java.io.tmpdir.
     */
    public OpenHelpAction(Window parentWindow, String relativePageUri)
    {
    	super("swing.OpenHelpAction", Resources.getCommonResources(), parentWindow);
        this.putValue(Action.SMALL_ICON, Resources.getCommonResources().getCommonIcon(Images.HELP));
        
        // The null check can only come after the super call, because super must be the first
        // statement.
        if (parentWindow==null) throw new NullPointerException("OpenHelpAction cannto be created with a null parentWindow");
        
        // Browser launching is only supported on Windows.
        if (!Constants.OS_IS_WINDOWS) 
        {
            logger.info("OpenHelpAction is supported only on Windows platforms");
            uri = null;
            this.setEnabled(false);
            return;

        }

		File page = ProductLocationManager.getInstance().get(
				ProductLocationManager.ProductPath.DOC_HTML);
        if (page!=null && page.exists())
        {
        	// A null page means the doc root's index.html.
        	if (relativePageUri==null) relativePageUri="index.html";
        	uri = page.toURI();
        	try {
        		// For an existing directory, File.toURI ends in "/", so plain concatenation works.
        		// For example, "file:/C:/doc/" plus "index.html" gives "file:/C:/doc/index.html".
        		// Illegal characters such as spaces throw and disable the action.
        		uri = new URI(uri.toASCIIString()+relativePageUri);
        		logger.info("OpenHelpAction URI is: "+uri);
        		// A file URI with a query string is opened through a redirect page instead (see
        		// doActionPerformed).
        		if (Constants.OS_IS_WINDOWS && uri.toASCIIString().contains("?")) {
        			uriMustBeUpdated=true;
        		}
        	} catch (Exception e)
        	{
        		logger.warn("OpenHelpAction disabled because URl is invalid: ", e);
        		this.setEnabled(false);
        		return;
        	}
        
        	
        	// Check whether java.awt.Desktop is available in this JVM
        	try {
        		Class<?> desktopClass = Class.forName("java.awt.Desktop");
        		Method getDesktopMethod = desktopClass.getMethod("getDesktop");
        		// getDesktop is called now, so any failure through reflection shows up at
        		// construction instead of on the first click.
        		getDesktopMethod.invoke(null);        // test functionality
        	} catch (Exception e) {
        		if (!Constants.OS_IS_WINDOWS) {
        				logger.warn("OpenHelpAction disabled because browser launching capability is not supported (or Java 1.6 is unavailable): ", e);
        			this.setEnabled(false);
        			return;
        		} else {
        			logger.info("OpenHelpAction will use rundll32 hack since to launch browser, since Java 1.6 desktop launch support is not available");
        			logger.debug("OpenHelpAction getDesktop error: ", e);
        			useJava5Hack = true;
        		}
        	}
        } else {
        	logger.error("Documentation not found at: "+page);     
        	uri=null;
        	this.setEnabled(false);
        }
        
    }

    public OpenHelpAction(Window parentWindow) {
    	this(parentWindow, null);
	}

    protected void doActionPerformed(ActionEvent e)
    {
        try
        {
        	if (uri==null) {
        		throw new UnsupportedOperationException("URI could not be found");
        	}
        	
        	if (uriMustBeUpdated)
        	{
        		// The temp file is removed when the JVM exits.
        		File tempUri = File.createTempFile("Raldemex_Util_OpenHelpAction", ".tmp.html");
                tempUri.deleteOnExit();
                PrintWriter writer = new PrintWriter(new FileWriter(tempUri));
                writer.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
                writer.println("<html>");
                writer.println("<head>");
                writer.println("<title>Opening Raldemex documentation...</title>");
                // A zero-second refresh sends the browser to the full URI, query string included.
                writer.println("<meta http-equiv='REFRESH' content='0;url="+uri.toURL().toExternalForm()+"'/>");
                writer.println("</html>");
                writer.close();
                // Later calls reuse this temp file's URI.
                uri = tempUri.toURI();
                logger.info("OpenHelpAction URI contains query string, so will use redirection from temporary htm file: "+uri);
                uriMustBeUpdated=false;
        	}
        	
        	// Special hack for Java5
        	if (useJava5Hack)
        	{
        		logger.info("URI string is: "+uri.toString());
        		// Open the URI with the platform's default browser via rundll32
        		Runtime.getRuntime().exec(new String[]{"rundll32.exe","url.dll,FileProtocolHandler",uri.toASCIIString()});
        	} else {
        		// Otherwise call Desktop.getDesktop.browse
        		uri = new URI(uri.toString().replaceFirst("file:/+", ""));
        		logger.info("URI string is: "+uri.toString());

        		// The uri field is now stored without its "file:" prefix and leading slashes. For
        		// example, "file:/C:/doc/index.html" becomes "C:/doc/index.html", and later calls
        		// have nothing left to strip. Reflection keeps java.awt.Desktop out of the
        		// compile-time dependencies.
        		Class<?> desktopClass = Class.forName("java.awt.Desktop");
        		Method getDesktopMethod = desktopClass.getMethod("getDesktop");
        		Object desktopObject = getDesktopMethod.invoke(null);
        		Method browseMethod = desktopClass.getMethod("browse", new Class<?>[] { URI.class });

        		browseMethod.invoke(desktopObject, new Object[] { uri }); 
        	}
        }
        catch (Exception ex)
        {
            // Any failure here, including a null uri, ends in an error dialog. Nothing is
            // propagated to the caller.
            logger.error("OpenHelpAction: failed to open help: ", ex);
            new MessageDialog(resources).showMessageDialog(
            		parentWindow, MessageDialog.Icons.ERROR, 
                    "swing.OpenHelpAction.launchError",ex);            
        }
    }

    
}
