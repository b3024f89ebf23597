/*
 * Drives dialogs, labels, tool tips, the splash and progress tasks through the SwingTestSupport
 * helpers, which run work on the event thread, wait for windows and click buttons. The look and
 * feel is set once per class, and every window is disposed after each test, so no dialog carries
 * over between tests. Long waits poll in 50 ms steps up to 100 times.
 */
package com.raldemex.swing;

import static com.raldemex.swing.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.raldemex.awt.AWTUtilities;
import com.raldemex.swing.dialogs.AboutDialog;
import com.raldemex.swing.dialogs.MultilineMessageDialog;
import com.raldemex.util.ProgressMonitor;
import com.raldemex.util.Resources;

public class SwingJobsTest
{
	JFrame owner;

	@BeforeClass
	public static void lookAndFeel()
	{
		// The first test asserts that the look and feel name contains Plastic.
		SwingUtils.setRaldemexLookAndFeel();
	}

	/**
	 * Creates and shows the owner frame on the event thread and keeps it in the field.
	 */
	JFrame owner() throws Exception
	{
		owner = onEdt(() -> {
			JFrame f = new JFrame("owner");
			f.setVisible(true);
			return f;
		});
		return owner;
	}

	@After
	public void closeWindows() throws Exception
	{
		onEdt(() -> {
			// Disposes every window, including ones left open by a failing test.
			for (java.awt.Window w : java.awt.Window.getWindows()) w.dispose();
			return null;
		});
	}

	@Test
	public void aboutDialogShowsTheProductCopiesAndCloses() throws Exception
	{
		assertTrue(UIManager.getLookAndFeel().getName().contains("Plastic"));
		JFrame frame = owner();
		// Shown from a later event-thread task so the test thread stays free to find and operate
		// the dialog.
		SwingUtilities.invokeLater(() -> new AboutDialog(frame, "b42", "Prod", "Prod 1.0").showDialog());
		AboutDialog about = waitForWindow(AboutDialog.class);
		assertEquals("About", about.getTitle());
		click(about, "Copy");
		// The Copy button puts the product text on the system clipboard.
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied, copied.startsWith("Prod\nProd 1.0\nBuild id: b42 (library ") && copied.contains("Copyright"));
		click(about, UIManager.getString("OptionPane.okButtonText"));
		waitUntilClosed(about);

		// This time the version is null, and the dialog is closed with Escape.
		SwingUtilities.invokeLater(() -> new AboutDialog(frame, "b42", "Prod", null).showDialog());
		AboutDialog again = waitForWindow(AboutDialog.class);
		pressKey(again, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		waitUntilClosed(again);
	}

	@Test
	public void longToolTipsWrapOntoSeveralLines() throws Exception
	{
		// The demo main opens a frame with a button named "long".
		MultilineToolTipUI.main(new String[0]);
		JFrame frame = waitForWindow(JFrame.class);
		JButton button = find(frame, JButton.class, "long");
		Dimension size = onEdt(() -> {
			JToolTip tip = button.createToolTip();
			tip.setTipText(button.getToolTipText());
			assertTrue(tip.getUI() instanceof MultilineToolTipUI);
			return tip.getPreferredSize();
		});
		int lineHeight = button.getFontMetrics(UIManager.getFont("ToolTip.font")).getHeight();
		// The tip must be more than three lines tall yet narrower than the usable screen.
		assertTrue(size.toString(), size.height > 3 * lineHeight);
		assertTrue(size.toString(), size.width < GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width);
	}

	@Test
	public void aLineMeasuredToFitStaysOnOneLine() throws Exception
	{
		JFrame frame = owner();
		MultilineLabel label = onEdt(() -> {
			MultilineLabel l = new MultilineLabel("Hello there my name's Alex.");
			l.setFont(UIManager.getFont("ToolTip.font"));
			// Sized with zero margins, this text must fit on one line.
			SwingUtils.sizeTextAreaForScreen(l, frame, false, 0, 0, 0, 0);
			return l;
		});
		int row = label.getFontMetrics(label.getFont()).getHeight();
		assertEquals(row + label.getInsets().top + label.getInsets().bottom, label.getPreferredSize().height);
	}

	@Test
	public void splashFollowsItsProgressMonitor() throws Exception
	{
		// The bar values asserted below follow from this monitor: 25 after two started tasks,
		// still 25 after resetTask and a new task, and 100 after finish.
		ProgressMonitor monitor = new ProgressMonitor(4, true);
		Splash splash = onEdt(() -> new Splash(new javax.swing.JPanel(), null, monitor));
		onEdt(() -> {
			splash.setVisible(true);
			return null;
		});
		JProgressBar bar = find(splash.getContentPane(), JProgressBar.class, null);
		onEdt(() -> {
			// Sets 30 directly before the monitor reports.
			splash.setProgress(30, "thirty");
			return null;
		});
		assertEquals(30, bar.getValue());
		monitor.startTask("first", 1);
		monitor.startTask("second", 1);
		// An empty event-thread task waits until the monitor's queued updates have run.
		onEdt(() -> null);
		assertEquals(25, bar.getValue());
		assertEquals("second", find(splash.getContentPane(), JLabel.class, null).getText());
		monitor.resetTask();
		monitor.startTask("third", 1);
		onEdt(() -> null);
		assertEquals(25, bar.getValue());
		monitor.finish("done");
		onEdt(() -> null);
		assertEquals(100, bar.getValue());
		assertEquals("done", find(splash.getContentPane(), JLabel.class, null).getText());
	}

	/** A task whose work the test controls. */
	static class Task extends AbstractProgressTask
	{
		/**
		 * performTask blocks on this latch until the test counts it down.
		 */
		final CountDownLatch release = new CountDownLatch(1);
		/**
		 * Null for a task that is cancelled; otherwise thrown once the latch is released.
		 */
		final Exception failure;

		Task(JFrame parent, Exception failure)
		{
			// The details flag lives only in this object.
			super(parent, new ProgressDialogPreferences() {
				boolean show = true;
				public void setMruShowProgressDialogDetails(boolean s) { show = s; }
				public boolean getMruShowProgressDialogDetails() { return show; }
			}, "unit", true, true, 0);
			this.failure = failure;
		}

		protected double getFinalProgressValue() { return 2; }

		protected void performTask() throws Exception
		{
			startSubTask(1, "step one");
			release.await();
			if (failure != null) throw failure;
		}

		/**
		 * Every resource string is "Task " plus the key, so the dialog title is "Task title".
		 */
		protected String getResourceString(String key, Object... args) { return "Task " + key; }
	}

	/**
	 * Runs execute on the event thread and returns at once; the caller polls the returned
	 * reference for what execute threw.
	 */
	static AtomicReference<Throwable> execute(Task task) throws Exception
	{
		AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				task.execute();
			} catch (Throwable t) {
				thrown.set(t);
			}
			done.countDown();
		});
		return thrown;
	}

	@Test
	public void progressTasksReportCancelAndFail() throws Exception
	{
		JFrame frame = owner();
		Task cancelled = new Task(frame, null);
		AtomicReference<Throwable> thrown = execute(cancelled);
		TaskProgressDialog dialog = waitForWindow(TaskProgressDialog.class);
		assertEquals("Task title", dialog.getTitle());
		click(dialog, "Hide Details <<");
		assertNotNull(find(dialog, JButton.class, "Show Details >>"));
		// Waits up to 5 s for "step one" to appear in the dialog.
		for (int i = 0; i < 100 && find(dialog, JProgressBar.class, null).getValue() == 0 && !"step one".equals(findText(dialog)); i++) Thread.sleep(50);
		assertEquals("step one", findText(dialog));
		onEdt(() -> {
			// Closing the window must end execute with an InterruptedException.
			dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		for (int i = 0; i < 100 && thrown.get() == null; i++) Thread.sleep(50);
		assertTrue(String.valueOf(thrown.get()), thrown.get() instanceof InterruptedException);

		Task failing = new Task(frame, new IllegalStateException("broken on purpose"));
		thrown = execute(failing);
		waitForWindow(TaskProgressDialog.class);
		failing.release.countDown();
		// The failure appears in an Error dialog; after OK, the progress dialog stays open with a
		// Close button.
		JDialog error = waitForTitled("Error", null);
		assertTrue(findText(error).contains("broken on purpose"));
		click(error, "OK");
		TaskProgressDialog failed = waitForWindow(TaskProgressDialog.class);
		click(failed, "Close");
		for (int i = 0; i < 100 && thrown.get() == null; i++) Thread.sleep(50);
		// execute wraps the failure in an InvocationTargetException whose cause is the original
		// exception.
		assertTrue(String.valueOf(thrown.get()), thrown.get() instanceof InvocationTargetException);
		assertEquals("broken on purpose", thrown.get().getCause().getMessage());
	}

	static String findText(java.awt.Container c)
	{
		// Returns the text of the MultilineLabel that find returns, or null when there is none.
		JTextArea area = find(c, MultilineLabel.class, null);
		return area != null ? area.getText() : null;
	}

	@Test
	public void multilineMessageDialogShowsTheBannerAboveTheText() throws Exception
	{
		JFrame frame = owner();
		// Passes a resource key prefix, build id, product name and version.
		MultilineMessageDialog dialog = onEdt(() -> new MultilineMessageDialog(frame, "swing.AboutDialog", "b7", "Prod", "1.0"));
		onEdt(() -> {
			dialog.addMsg("first line\n");
			dialog.addMsg("second line");
			return null;
		});
		ProductBannerPanel banner = find(dialog.getContentPane(), ProductBannerPanel.class, null);
		javax.swing.JScrollPane text = find(dialog.getContentPane(), javax.swing.JScrollPane.class, null);
		assertEquals("About", dialog.getTitle());
		// The banner must sit above the message text.
		assertTrue(banner.getY() < text.getY());
		assertTrue(find(banner, JTextArea.class, null).getText().startsWith("1.0\nBuild: b7"));
		assertEquals("first line\nsecond line", ((JTextArea) text.getViewport().getView()).getText());
	}

	@Test
	public void swingUtilsRestoreBoundsRenderThemedListsAndReportErrors() throws Exception
	{
		// Shown only after the bounds checks: under X the answer to a frame's first show can come late and undo bounds set after it.
		JFrame frame = onEdt(() -> new JFrame("owner"));
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		onEdt(() -> {
			frame.setBounds(10, 10, 300, 200);
			Rectangle saved = SwingUtils.saveWindowStateToRect(frame);
			// Restoring the saved rectangle keeps the 300x200 size.
			SwingUtils.restoreWindowStateFromRect(frame, saved, null, new Dimension(100, 100));
			assertEquals(new Dimension(300, 200), frame.getSize());
			JDialog wide = new JDialog(frame);
			// With a rectangle twice the screen width, the result is expected to be the given
			// 120x90 size.
			SwingUtils.restoreWindowStateFromRect(wide, new Rectangle(screen.width * 2, 100), null, new Dimension(120, 90));
			assertEquals(new Dimension(120, 90), wide.getSize());
			AWTUtilities.centerWindow(wide);
			// A tolerance of 1 pixel allows for rounding when centering.
			assertEquals(screen.x + (screen.width - 120) / 2, wide.getX(), 1);
			frame.setVisible(true);
			return null;
		});

		ExtendedListCellRenderer renderer = SwingUtils.createThemedExtendedListCellRenderer();
		java.awt.Component cell = renderer.getListCellRendererComponent(new JList<String>(), "item", 0, true, false);
		// A selected cell's background must differ from a plain list's.
		assertNotEquals(new JList<String>().getBackground(), cell.getBackground());

		AbstractResourceAction action = new AbstractResourceAction("swing.SelectInitializationFilesDialog.actions.browse",
				Resources.getCommonResources(), frame) {
			protected void doActionPerformed(ActionEvent e) {
				throw new IllegalStateException("action failed");
			}
		};
		assertEquals("Browse...", action.getValue(javax.swing.Action.NAME));
		assertEquals((int) 'B', action.getValue(javax.swing.Action.MNEMONIC_KEY));
		assertEquals("Choose files to add to the list", action.getValue(javax.swing.Action.SHORT_DESCRIPTION));
		assertNull(action.getValue(javax.swing.Action.SMALL_ICON));
		// An exception thrown by the action must show an Internal Error dialog with its message.
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(frame, 0, null)));
		JDialog internal = waitForTitled("Internal Error", null);
		assertTrue(findText(internal).contains("action failed"));
		click(internal, "OK");

		// After this, an uncaught exception on another thread must be reported in a dialog that
		// names the thread.
		SwingUtils.installUncaughtExceptionLogger(frame);
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("thread failed");
		}, "worker-7");
		thread.start();
		JDialog report = waitForTitled("Internal Error", null);
		assertTrue(findText(report), findText(report).contains("thread failed") && findText(report).contains("worker-7"));
		click(report, UIManager.getString("OptionPane.cancelButtonText"));
		waitUntilClosed(report);
	}
}
