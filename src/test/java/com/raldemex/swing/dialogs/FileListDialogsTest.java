/*
 * Drives the initialization-files dialog, its variable picker and the help action through real
 * windows, against fixtures built once for the whole class. Setup points the home and work
 * locations into a temporary folder, fills a folder with four empty files and a list file, defines
 * a good and a broken variable, and shows an owner frame. Each blocking showDialog call is started
 * from a later event, so the test thread stays free to find and click the windows while the result
 * lands in an AtomicReference that holds "pending" until the call returns. After each test every
 * window but the owner frame is disposed, so a failing test cannot leave a dialog showing for the
 * next one.
 */
package com.raldemex.swing.dialogs;

import static com.raldemex.swing.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.raldemex.swing.MultilineLabel;
import com.raldemex.swing.OpenHelpAction;
import com.raldemex.swing.SwingUtils;
import com.raldemex.util.Constants;
import com.raldemex.util.StringSubstitutionManager;

public class FileListDialogsTest
{
	/**
	 * A class rule, not a per-test rule: the static folder, files and properties below must
	 * outlive every test in the class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File dir;
	static StringSubstitutionManager ssm;
	static JFrame frame;

	@BeforeClass
	public static void files() throws Exception
	{
		SwingUtils.setRaldemexLookAndFeel();
		// Both locations are set before any dialog or manager is built, so those read these values
		// and not the user's own.
		System.setProperty("com.raldemex.HOME", tmp.newFolder("home").getPath());
		System.setProperty("com.raldemex.WORK", tmp.newFolder("work").getPath());
		dir = tmp.newFolder("files");
		for (String name : new String[] {"a.mon", "b.evt", "c.sdf", "d.jar"}) new File(dir, name).createNewFile();
		// The list holds a hash comment line, a quoted name with a trailing line comment, a blank
		// line, and a block comment ahead of an unquoted name; only a.mon and b.evt should
		// survive.
		Files.write(new File(dir, "list.txt").toPath(), "# a list\n\"a.mon\" // first\n\n/* skip */ b.evt\n".getBytes());
		Map<String, String> vars = new LinkedHashMap<String, String>();
		vars.put("FILES", dir.getPath());
		// BROKEN refers to a variable that is never defined, so expanding it gives the "Unknown
		// variable" error the tests look for.
		vars.put("BROKEN", "${NOPE}/x");
		ssm = new StringSubstitutionManager(vars);
		// The owner frame is built and shown on the event thread and shared by every dialog in the
		// class.
		frame = onEdt(() -> {
			JFrame f = new JFrame("owner");
			f.setVisible(true);
			return f;
		});
	}

	@After
	public void closeDialogs() throws Exception
	{
		onEdt(() -> {
			// Disposing everything except the frame also closes error dialogs and file choosers
			// that a failed assertion left open.
			for (Window w : Window.getWindows()) if (w != frame) w.dispose();
			return null;
		});
	}

	/**
	 * showDialog blocks until the dialog closes, so it runs from a later event and this returns at
	 * once; the "pending" sentinel tells "not returned yet" apart from a real null result such as
	 * a cancel.
	 */
	static AtomicReference<Object> show(SelectInitializationFilesDialog d, List<String> files)
	{
		AtomicReference<Object> result = new AtomicReference<Object>("pending");
		SwingUtilities.invokeLater(() -> result.set(d.showDialog(files)));
		return result;
	}

	static Object await(AtomicReference<Object> result) throws InterruptedException
	{
		// Polls for up to 200 × 50 ms = 10 s; on timeout it returns "pending", which then fails
		// the caller's assertEquals.
		for (int i = 0; i < 200 && "pending".equals(result.get()); i++) Thread.sleep(50);
		return result.get();
	}

	@Test
	public void fileListDialogChecksExpandsAndReturnsTheFiles() throws Exception
	{
		SelectInitializationFilesDialog d = onEdt(() -> new SelectInitializationFilesDialog(frame, ssm, false));
		AtomicReference<Object> result = show(d, Arrays.asList("${FILES}/a.mon", "${FILES}/list.txt", "${FILES}/d.jar"));
		waitForWindow(SelectInitializationFilesDialog.class);
		click(d, "OK");
		String prefix = "${FILES}" + File.separator;
		// Entries typed by the user come back as written, while names read from list.txt come back
		// as "${FILES}" plus the platform separator plus the name, so the variable stays
		// unexpanded.
		assertEquals(Arrays.asList("${FILES}/a.mon", prefix + "a.mon", prefix + "b.evt", "${FILES}/d.jar"), await(result));

		// Each entry hits a different rejection: a .sdf extension, a file that does not exist, an
		// undefined variable, and an undefined variable inside a list name.
		result = show(d, Arrays.asList("${FILES}/c.sdf", "${FILES}/missing.mon", "${BROKEN}", "${BROKEN}.txt"));
		waitForWindow(SelectInitializationFilesDialog.class);
		click(d, "OK");
		JDialog errors = waitForTitled("Invalid Files", null);
		String text = find(errors, MultilineLabel.class, null).getText();
		assertTrue(text, text.contains("(.sdf)") && text.contains("does not exist") && text.contains("Unknown variable \"NOPE\""));
		click(errors, "OK");
		// Closing the error dialog must leave the files dialog open for correction.
		assertTrue(d.isShowing());
		onEdt(() -> {
			JTextArea files = find(d, JTextArea.class, null);
			// With the text set to "x" and the caret at 0, the chosen variable is inserted before
			// the x, giving "${FILES}x".
			files.setText("x");
			files.setCaretPosition(0);
			return null;
		});
		click(d, "Add Variable...");
		AddVariableDialog variables = waitForWindow(AddVariableDialog.class);
		onEdt(() -> {
			// Row 0 is FILES, the first variable put into the map.
			find(variables, JTable.class, null).setRowSelectionInterval(0, 0);
			return null;
		});
		click(variables, "OK");
		waitUntilClosed(variables);
		assertEquals("${FILES}x", find(d, JTextArea.class, null).getText());

		click(d, "Browse...");
		// Requiring a JFileChooser inside matches only the chooser's dialog, not some other dialog
		// that carries the same title.
		JFileChooser chooser = find(waitForTitled("Select Initialization Files", JFileChooser.class), JFileChooser.class, null);
		onEdt(() -> {
			chooser.setSelectedFiles(new File[] {new File(dir, "d.jar"), new File(dir, "list.txt")});
			chooser.approveSelection();
			return null;
		});
		// Waits up to 100 × 50 ms = 5 s for the chooser's result to replace "${FILES}x", the only
		// text here that begins with "$".
		for (int i = 0; i < 100 && find(d, JTextArea.class, null).getText().startsWith("$"); i++) Thread.sleep(50);
		// The chosen list file is expanded in place, so its two entries follow d.jar, one per
		// line.
		assertEquals(prefix + "d.jar\n" + prefix + "a.mon\n" + prefix + "b.evt", find(d, JTextArea.class, null).getText());
		// The cancel label comes from the look and feel, so the test looks it up rather than
		// hard-coding it.
		click(d, UIManager.getString("OptionPane.cancelButtonText"));
		assertNull(await(result));
	}

	@Test
	public void fileListsSkipCommentsAndRejectMissingLists() throws Exception
	{
		// A backslash in a file list is a plain character: it does not escape the closing quote.
		Files.write(new File(dir, "win.txt").toPath(), "\"/opt/dir\\\" // a folder\n# gone\nz.mon".getBytes());
		// The quoted path keeps its backslash and stays absolute, the "# gone" line is dropped,
		// and the relative z.mon is placed under ${FILES}.
		assertEquals(Arrays.asList(new File("/opt/dir\\"), new File("${FILES}" + File.separator + "z.mon")),
				SelectInitializationFilesDialog.processFileList(new File(dir, "win.txt"), ssm));
		try {
			SelectInitializationFilesDialog.processFileList(new File(dir, "none.txt"), ssm);
			fail();
		} catch (java.io.FileNotFoundException e) {
			// The exception message must name the missing list.
			assertTrue(e.getMessage().contains("none.txt"));
		}
	}

	@Test
	public void addVariableDialogReturnsTheChosenVariable() throws Exception
	{
		AddVariableDialog d = onEdt(() -> new AddVariableDialog(frame));
		AtomicReference<Object> result = new AtomicReference<Object>("pending");
		SwingUtilities.invokeLater(() -> result.set(d.showDialog(ssm)));
		waitForWindow(AddVariableDialog.class);
		JTable table = find(d, JTable.class, null);
		// Column 1 shows each variable's expanded value, or the expansion error in place of the
		// value.
		assertEquals(dir.getPath(), table.getValueAt(0, 1));
		assertEquals("Unknown variable \"NOPE\"", table.getValueAt(1, 1));
		onEdt(() -> {
			table.setRowSelectionInterval(1, 1);
			return null;
		});
		// OK with the broken variable selected must not close the dialog.
		click(d, "OK");
		assertTrue(d.isShowing());
		onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			// A MOUSE_CLICKED event with a click count of 2 stands for a double click, which picks
			// the selected row and closes the dialog.
			table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			return null;
		});
		assertEquals("${FILES}", await(result));

		// The same dialog object is shown again, so the sentinel is reset before the second call.
		result.set("pending");
		SwingUtilities.invokeLater(() -> result.set(d.showDialog(ssm)));
		waitForWindow(AddVariableDialog.class);
		click(d, UIManager.getString("OptionPane.cancelButtonText"));
		// Cancelling this dialog gives an empty string, whereas cancelling the files dialog gives
		// null.
		assertEquals("", await(result));
	}

	@Test
	public void helpActionIsDisabledOffWindows() throws Exception
	{
		OpenHelpAction help = onEdt(() -> new OpenHelpAction(frame));
		assertEquals("Help Contents", help.getValue(Action.NAME));
		assertNotNull(help.getValue(Action.SMALL_ICON));
		// Enabled state must match the Windows flag exactly, so the action is on only on Windows.
		assertEquals(Constants.OS_IS_WINDOWS, help.isEnabled());
	}
}
