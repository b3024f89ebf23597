/*
 * Centers a window on its surrogate parent's top-level window, on its owner, or on the screen, in
 * that order of preference. The logger is shared and used only for debug traces. Both overloads
 * are static and synchronized, so only one centering call runs at a time across the class.
 */
package com.raldemex.awt;

import com.raldemex.util.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

public class AWTUtilities
{

	private static Logger logger = Logger.getLogger(AWTUtilities.class);

	/**
	 * Private so the class cannot be instantiated; all functionality is static.
	 */
	private AWTUtilities()
	{
		super();
	}

	/**
	 * Passing null skips the surrogate lookup, so the owner window, or else the screen, is the
	 * reference area.
	 */
	public static synchronized void centerWindow(Window window)
	{
		centerWindow(window, null);
	}

	/**
	 * Reference bounds come from the first source that yields a size: the surrogate's enclosing
	 * Window, then the owner, then the screen.
	 */
	public static synchronized void centerWindow(Window window, Component surrugateParent)
	{
		Window owningWindow = null;
		Dimension thisSize = window.getSize();
		Dimension containerSize = null;
		int containerX = 0;
		int containerY = 0;

		// A non-Container component has no children, so the search starts from its parent instead.
		if (surrugateParent != null)
		{
			logger.debug("AWTUtilities.centerWindow() - surrugateParent component passed in: " + surrugateParent);
			Container container = null;
			if (surrugateParent instanceof Container)
			{
				container = (Container) surrugateParent;
			}
			else
			{
				container = surrugateParent.getParent();
			}

			// get base Window object
			while (container != null && !(container instanceof Window))
			{
				container = container.getParent();
			}

			if (container != null)
			{
				logger.debug("AWTUtilities.centerWindow() - base window of surrugateParent component passed in: " + container);
				containerSize = container.getSize();
				containerX = container.getX();
				containerY = container.getY();
			}
		}
		if (containerSize == null)
		{
			if ((owningWindow = window.getOwner()) != null)
			{
				logger.debug("AWTUtilities.centerWindow() - container is owningWindow: " + owningWindow);
				containerSize = owningWindow.getSize();
				containerX = owningWindow.getX();
				containerY = owningWindow.getY();
			}
			else
			{
				// The screen case leaves containerX and containerY at 0.
				logger.debug("AWTUtilities.centerWindow() - using screen as container.");
				containerSize = Toolkit.getDefaultToolkit().getScreenSize();
			}
		}

		logger.debug("AWTUtilities.centerWindow() - thisSize: w=" + thisSize.width + ", h=" + thisSize.height);
		logger.debug("AWTUtilities.centerWindow() - containerSize: w=" + containerSize.width + ", h=" + containerSize.height);
		logger.debug("AWTUtilities.centerWindow() - container position: x=" + containerX + ", y=" + containerY);

		// if this is larger than the container, treat it as container-sized for centering
		if (thisSize.height > containerSize.height)
		{
			thisSize.height = containerSize.height;
		}
		if (thisSize.width > containerSize.width)
		{
			thisSize.width = containerSize.width;
		}

		// center it in the container
		window.setLocation((containerSize.width - thisSize.width) / 2 + containerX, (containerSize.height - thisSize.height) / 2 + containerY);

		logger.debug("AWTUtilities.centerWindow() - this new position: x=" + window.getX() + ", y=" + window.getY());
	}

}
