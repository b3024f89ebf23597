package com.raldemex.swing;

import com.raldemex.util.Logger;
import com.raldemex.util.Resources;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * An action that obtains its state (e.g. name and accelerator) from a
 * resources bundle.
 */
public abstract class AbstractResourceAction extends AbstractAction
{
    private static final Logger logger = Logger.getLogger(AbstractResourceAction.class);

    /**
     * The action key (used to prefix all of the resources).
     */
    protected final String actionKey;

    /**
     * The resources.
     */
    protected final Resources resources;

    /**
     * The parent window.
     */
    protected final Window parentWindow;

    /**
     * The icon.
     */
    private ImageIcon icon;

    /**
     * Creates a new action.
     *
     * @param actionKey The action key
     * @param resources The resources
     * @param parentWindow The parent window
     */
    protected AbstractResourceAction(String actionKey, Resources resources, Window parentWindow)
    {
        this.actionKey = actionKey;
        this.resources = resources;
        this.parentWindow = parentWindow;

        String name = getResourceString("name");
        
        // The displayed name has its mnemonic marker removed. The mnemonic itself is read from the
        // same raw name below.
        putValue(Action.NAME, SwingUtils.stripMnemonicIndicator(name));

        // A missing tooltip resource gives null, so no tooltip is shown.
        putValue(Action.SHORT_DESCRIPTION, resources.getStringWithDefault(actionKey+".tooltip",null));

        this.icon = resources.getIcon(actionKey+".icon");
        // Compared by reference: only an icon other than the shared blank placeholder is
        // installed.
        if(this.icon != Resources.getBlank16x16Icon())
        {
            putValue(Action.SMALL_ICON, this.icon);
        }

        putValue(Action.MNEMONIC_KEY, new Integer(SwingUtils.getMnemonic(name)));

        // A missing accelerator gives null, and KeyStroke.getKeyStroke(null) returns null, so no
        // accelerator is set.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(resources.getStringWithDefault(actionKey+".accelerator", null)));
    }

    /**
     * Flushes the resources held by the icon image.
     */
    public void cleanup()
    {
        if(icon!=null)
        {
            icon.getImage().flush();
        }
    }

    /**
     * Calls a wrapped doActionPerformed to catch/log exceptions.
     * We don't want exceptions thrown here to get to the Java event system
     * as they can result in loss of data/functionality for the user.
     *
     * @param e The action event
     * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent e)
    {
        assert SwingUtilities.isEventDispatchThread() : "Attempting to call action " + this.getClass() + " from a " +
            "thread other than the Swing thread (" + Thread.currentThread().getName() + ")";
        
        // Guards against re-entry. A click that arrives while doActionPerformed is still running,
        // for example while a modal dialog pumps events, is ignored.
        if(actionPerformedExecuting)
        {
            return;
        }
        actionPerformedExecuting = true;
        
        try
        {
            // might have set enabled to false after a user has clicked the button
            if(!isEnabled())
            {
                // so do nothing
                return;
            }
            
            // Exceptions are caught below so they never reach the event dispatch code.
            doActionPerformed(e);
        }
        catch(Exception ex)
        {
            logger.error(this.getClass().getSimpleName()+".actionPerformed(): Unhandled exception: ",ex);
            // With a parent the failure is shown to the user; without one it is rethrown as
            // unchecked.
            if (parentWindow != null)
            {
                MessageDialog messageDialog=new MessageDialog(Resources.getCommonResources());
                // this is an unexpected error, report it to the user
                messageDialog.showMessageDialog(parentWindow, MessageDialog.Icons.ERROR, 
                    "swing.AbstractResourceAction.internalErrorDialog", ex);
            }
            else
            {
                // coverage-off-start
                // This should never happen
                throw new RuntimeException(ex);
                // coverage-off-end
            }
        }
        finally
        {
            // Cleared on every path so the action can run again.
            actionPerformedExecuting=false;
        }
    }

    /**
     * Do the action being performed by this object.
     *
     * @param e The action event
     * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
     */
    abstract protected void doActionPerformed(ActionEvent e);

    /**
     * Anti-reentrancy. Do not call this action if we're already executing it!
     */
    private volatile boolean actionPerformedExecuting=false;

    /**
     * Gets a resource using actionKey+"."+keySuffix as the key, and applies the args.
     *
     * @param keySuffix The part of the resource key after the actionKey part (e.g.
     *     "tooltip").
     * @param args the optional arguments
     * @return The resource
     */
    public String getResourceString(String keySuffix, Object...args)
    {
        // Resource keys take the form actionKey + "." + suffix, for example "open.name".
        return resources.getString(actionKey+"."+keySuffix, args);
    }
}
