package com.raldemex.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** Finds and drives Swing windows from a test thread. */
public class SwingTestSupport
{
	public static <T> T onEdt(Callable<T> call) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) throw failure.get();
		return result.get();
	}

	/** Waits up to 10 s for a showing window of the class. */
	public static <T extends Window> T waitForWindow(Class<T> type) throws Exception
	{
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no showing " + type.getSimpleName());
	}

	/** Waits up to 10 s for a showing dialog with the title (holding a component of the class, if given). */
	public static JDialog waitForTitled(String title, Class<? extends Component> holding) throws Exception
	{
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())
						&& (holding == null || find((JDialog) w, holding, null) != null))
					return (JDialog) w;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	public static void waitUntilClosed(Window w) throws InterruptedException
	{
		for (int i = 0; i < 200 && w.isShowing(); i++) Thread.sleep(50);
		if (w.isShowing()) throw new AssertionError("still showing: " + w);
	}

	/** @return the first component of the class under c whose text (for buttons) or class matches. */
	public static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static void click(Container c, String buttonText) throws Exception
	{
		AbstractButton b = find(c, AbstractButton.class, buttonText);
		if (b == null) throw new AssertionError("no button " + buttonText);
		// Clicked from a later event, so a modal dialog the click opens does not block the test;
		// the empty call after it returns once the click has run, or its dialog is showing.
		SwingUtilities.invokeLater(b::doClick);
		onEdt(() -> null);
	}

	/** Presses the key through the window-wide key binding that a component under c holds. */
	public static void pressKey(Container c, KeyStroke key) throws Exception
	{
		onEdt(() -> {
			if (!pressKeyIn(c, key)) throw new AssertionError("no binding for " + key);
			return null;
		});
	}

	private static boolean pressKeyIn(Container c, KeyStroke key)
	{
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			Object name = jc.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(key);
			if (name != null && jc.getActionMap().get(name) != null) {
				jc.getActionMap().get(name).actionPerformed(new ActionEvent(jc, ActionEvent.ACTION_PERFORMED, null));
				return true;
			}
		}
		for (Component child : c.getComponents()) {
			if (child instanceof Container && pressKeyIn((Container) child, key)) return true;
		}
		return false;
	}
}
