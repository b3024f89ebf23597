/*
 * Implements a modal dialog where the user edits a newline-separated list of initialisation file
 * names, either typed or added by browsing, dropping files or inserting variables. A caller
 * invokes showDialog, which fills the text area and blocks until OK or Cancel hides the dialog.
 * okButtonPressed expands file lists in place, checks each entry's existence and extension, and
 * stores the names in the result field only when there are no warnings. The static processFileList
 * is shared by browsing, dropping and OK validation. The nested drop listener filters dropped
 * files and passes them back to the dialog on the event thread through its abstract callbacks.
 */
package com.raldemex.swing.dialogs;

import com.raldemex.swing.AbstractResourceAction;
import com.raldemex.swing.MessageDialog;
import com.raldemex.swing.SimpleFileFilter;
import com.raldemex.swing.SwingFactory;
import com.raldemex.swing.SwingUtils;
import com.raldemex.util.RaldemexFileExtension;
import com.raldemex.util.CommentStripper;
import com.raldemex.util.Constants;
import com.raldemex.util.I18N;
import com.raldemex.util.Logger;
import com.raldemex.util.ProductLocationManager;
import com.raldemex.util.Resources;
import com.raldemex.util.StringSubstitutionManager;
import com.raldemex.util.StringUtil;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.util.LayoutStyle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A modal dialog for entering the names of initialisation files.
 * 
 */
public class SelectInitializationFilesDialog extends JDialog implements SwingFactory.OKCancelListener {
	private static final long serialVersionUID = 0L;
	/**
	 * Static so that the nested static drop listener can log through it.
	 */
	private static final Logger logger = Logger.getLogger(SelectInitializationFilesDialog.class);
	/** Maximum file list size in bytes (default 50KB) */
	private static final int MAX_FILE_LIST_BYTES = Integer.getInteger(SelectInitializationFilesDialog.class.getName()+".MAX_FILE_LIST_BYTES", 50*1024);

	/**
	 * Static because the static processFileList also builds its messages from these resources.
	 */
	protected static final Resources resources = Resources.getCommonResources();
	private static final String RESOURCE_KEY = "swing.SelectInitializationFilesDialog";
	/**
	 * Used to expand variables in typed names and to turn leading path values back into variables;
	 * the drop listener requires it to be non-null.
	 */
	protected final StringSubstitutionManager stringSubstitutionManager;
	protected AddVariableDialog addVariableDialog;
	
	/**
	 * Holds one file name per line; this text is the only place the entered names are kept until
	 * OK stores them in result.
	 */
	protected JTextArea filesText;
	protected JTextField commentField;
	protected JButton okButton;
	protected JButton browseButton;
	protected MessageDialog messageDialog;
	private File baseDir;

	public SelectInitializationFilesDialog(Dialog parentWindow, StringSubstitutionManager stringSubstitutionManager, boolean displayCommentStringField) {
		super(parentWindow, true);
		this.stringSubstitutionManager = stringSubstitutionManager;
		init(displayCommentStringField);
	}

	public SelectInitializationFilesDialog(Frame parentWindow, StringSubstitutionManager stringSubstitutionManager, boolean displayCommentStringField) {
		super(parentWindow, true);
		this.stringSubstitutionManager = stringSubstitutionManager;
		
		init(displayCommentStringField);
	}

	/**
	 * Builds the layout and wires the actions, so both constructors call it after the substitution
	 * manager is set. The grid has the text area on row 2, the optional comment label and field on
	 * row 3, and the button bar on row 4.
	 */
	protected void init(boolean displayCommentStringField) {
		messageDialog = new MessageDialog(resources);
		setTitle(resources.getString(RESOURCE_KEY+".title"));
		setResizable(true);
		JPanel contents = new JPanel(new GridBagLayout());
		contents.setBorder(Borders.DIALOG_BORDER);

		filesText = new JTextArea();
		SwingUtils.restoreStandardFocusTraversalKeys(filesText);
		commentField = new JTextField();

		ButtonBarBuilder builder = new ButtonBarBuilder();

		builder.addGridded(browseButton = new JButton(new BrowseAction()));
		builder.addRelatedGap();
		builder.addGridded(new JButton(new AddVariableAction()));
		builder.addGlue();
		// OK and Cancel call back into okButtonPressed and cancelButtonPressed through the
		// OKCancelListener interface this dialog implements.
		builder.addGridded(okButton = SwingUtils.initializeOKButton(new JButton(), this));
		builder.addRelatedGap();
		builder.addGridded(SwingUtils.initializeCancelButton(new JButton(), this));

		// Pressing Enter in the comment field clicks OK, so it runs the same validation as the
		// button.
		commentField.addActionListener(SwingUtils.getClickButtonOnEnterListener(okButton));

		LayoutStyle LAYOUT = LayoutStyle.getCurrent();
		int UNRELATED_Y = LAYOUT.getUnrelatedComponentsPadY().getPixelSize(this);
		
		// The text area is the only component with a vertical weight of 1, so it takes up any
		// extra height when the dialog is resized.
		contents.add(new JScrollPane(filesText), new GridBagConstraints(0,2, 2,1, 1,1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,UNRELATED_Y,0), 0,0));
		
		if (displayCommentStringField) {
			contents.add(new JLabel(resources.getString(RESOURCE_KEY+".commentField.label")), new GridBagConstraints(0,3,1,1,
					0,0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0,0,UNRELATED_Y,LAYOUT.getLabelComponentPadX().getPixelSize(this)), 0,0));
			contents.add(commentField, new GridBagConstraints( 1,3,1,1,
					1,0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,UNRELATED_Y,0),0,0));
		}
		
		contents.add(builder.getPanel(), new GridBagConstraints(0,4,2,1,0,0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		if (displayCommentStringField) {
			// The extra 25 dialog units of height make room for the comment row, which is only
			// added when displayCommentStringField is true.
			contents.setPreferredSize(SwingUtils.createDluDimension(this, 400, 125));
		} else {
			contents.setPreferredSize(SwingUtils.createDluDimension(this, 400, 100));
		}

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contents, BorderLayout.CENTER);

		SwingUtils.setInitiallyFocusedComponent(filesText, this);
		
		pack();
		// Created once and reused by AddVariableAction; cleanup disposes it along with this
		// dialog.
		addVariableDialog = new AddVariableDialog(this);
		
		// The constructor registers the listener as a drop target on filesText, so no reference
		// needs to be kept. Dropped files are appended to the existing text rather than replacing
		// it.
		new InitializationFileDropTargetListener(filesText, stringSubstitutionManager) {
			@Override
			public void addFiles(List<File> files) {
				// Starting from the current text and adding a newline only when the builder is
				// non-empty avoids a leading blank line when the area is empty.
				StringBuilder builder = new StringBuilder(filesText.getText());
				for (File f : files) {
					if (builder.length() > 0) builder.append('\n');
					builder.append(f.getPath());
				}
				filesText.setText(builder.toString());
			}
			
			@Override
			public void handleException(IOException e) {
				messageDialog.showMessageDialog(SelectInitializationFilesDialog.this, MessageDialog.Icons.ERROR, RESOURCE_KEY+".DropTargetListener.errorDialog", e);
		}};

		// When the licence location is known, the first browse starts in the monitors location.
		// createChooser only reads this directory when it first builds the chooser.
		if (ProductLocationManager.getInstance().get(ProductLocationManager.ProductPath.EVENT_MANAGER_LICENCE)!=null) {
			baseDir = ProductLocationManager.getInstance().get(ProductLocationManager.ProductPath.MONITORS);
			this.setMruSelectInitializationFilesBrowseDir(baseDir.getAbsolutePath());
		}
		
	}

	/**
	 * Parses the specified file list (one file name per line, optionally quoted,
	 * with comments and blank lines ignored).
	 * <p>
	 * For convenience none of the files are checked for existence and filenames 
	 * are returned only with absolute substitutions applied (ie leading value 
	 * replaced with variable).
	 * 
	 * @param listFile a file containing a list of file names
	 * @throws IOException if there are errors reading the file
	 */
	public static List<File> processFileList(File listFile, StringSubstitutionManager stringSubstitutionManager) throws IOException {
		// Fails before reading anything, so callers see a FileNotFoundException with a localised
		// message rather than a reader error.
		if (!listFile.exists())		
			throw new FileNotFoundException(
					resources.getString(RESOURCE_KEY+".processFileList.exceptions.fileNotFound", listFile));
		
		// Rejects oversized lists before reading them. The size is reported in whole KB by integer
		// division, so 60000 bytes shows as 58.
		if (listFile.length() > MAX_FILE_LIST_BYTES) {
			throw new IOException(
					resources.getString(RESOURCE_KEY+".processFileList.exceptions.fileTooLarge", listFile, listFile.length()/1024));
		}
		
		List<File> result = new ArrayList<File>();
		BufferedReader reader = new BufferedReader(I18N.createReader(listFile, false));
		try {
			// CommentStripper returns lines with comments removed, so a line holding only a
			// comment comes back blank and is skipped below.
			CommentStripper commentlessReader = new CommentStripper(reader, true);
			String line;
			while ((line = commentlessReader.readLine())!=null) {
				line = line.trim();
				if (line.length()==0) continue; // ignore blank lines (or lines with just comments)
				
				// Quotes are removed only when the trimmed line both starts and ends with one; a
				// line with a single leading quote is kept as written.
				if (line.startsWith("\"") && line.endsWith("\"")) {
					line = line.substring(1, line.length()-1); // strip off the quotes
				}
				// The absolute check uses the expanded name, so an entry that starts with a
				// variable for an absolute path is kept as written. Otherwise the unexpanded entry
				// is joined to the list's directory: a list in /proj containing lib/util yields
				// /proj/lib/util.
				if (!new File(stringSubstitutionManager.expandVariables(line)).isAbsolute()) {
					line = new File(listFile.getParent(), line).getPath(); // pass as relative to the list
				} 
				// Expanding a variable that can't be resolved throws IllegalArgumentException; it
				// is not caught here and reaches the caller, which reports it.
				result.add(stringSubstitutionManager.replaceLeadingValueWithVariable(new File(line)));
			}
			return result;
		} finally {
			// Closing in finally releases the file even when a line fails to expand part way
			// through the list.
			reader.close();
		}
	}


	/**
	 * Opens a multi-select file chooser and replaces the text area's contents with the chosen
	 * files, expanding any file lists among them.
	 */
	protected class BrowseAction extends AbstractResourceAction {
		private static final long serialVersionUID = 0L;
	    public BrowseAction() { super(RESOURCE_KEY+".actions.browse", Resources.getCommonResources(), SelectInitializationFilesDialog.this.getOwner()); }
		@Override
		protected void doActionPerformed(ActionEvent e) {
			// Builds the chooser on the first call only; later calls reuse it, so it keeps its
			// directory and filter between browses.
			createChooser();
			// Pre-selects the entries already in the text area, with variables expanded through
			// getFiles.
			chooser.setSelectedFiles(getFiles().toArray(new File[0]));
			if (chooser.showDialog(SelectInitializationFilesDialog.this, null)==JFileChooser.APPROVE_OPTION) {
				try {
					StringBuilder builder = new StringBuilder();
					List<File> files = new ArrayList<File>();
					// Entries from a list keep the list's order and appear where the list was
					// selected among the other files.
					for (File f : chooser.getSelectedFiles()) {
						// if it is a file list then process to get file names, otherwise just add to list
						if (f.getName().toLowerCase().endsWith("."+Constants.FILE_EXTENSION_SOURCE_FILE_LIST.toLowerCase())) {
							files.addAll(processFileList(f, stringSubstitutionManager));
						} else {
							files.add(f);
						}
					}
					for (File f : files) {
						if (builder.length()>0) builder.append('\n');
						// StringBuilder.append(File) uses the path from File.toString. Entries
						// taken from lists already have substitutions applied, and applying it
						// again here leaves them as they are when the path no longer starts with a
						// substituted value.
						builder.append(stringSubstitutionManager.replaceLeadingValueWithVariable(f));
					}
					filesText.setText(builder.toString());
				} catch (IOException | IllegalArgumentException listError) {
					messageDialog.showMessageDialog(SelectInitializationFilesDialog.this, MessageDialog.Icons.ERROR, RESOURCE_KEY+".processFileList.errorDialog", listError);
					browseButton.requestFocusInWindow();
					return;
				}
				// Remembers the folder the user browsed to, but only after a successful selection.
				if ( chooser.getCurrentDirectory() != null) {
					setMruSelectInitializationFilesBrowseDir(chooser.getCurrentDirectory().getAbsolutePath());
				}
				okButton.requestFocusInWindow();
			}
		}
		JFileChooser chooser = null;
		protected void createChooser() {
			if (chooser!=null) return; // already created
			chooser = new JFileChooser(getMruSelectInitializationFilesBrowseDir());
			chooser.setApproveButtonText(getResourceString("chooser.selectButton.text"));
			chooser.setDialogTitle(getResourceString("chooser.title"));
			chooser.setMultiSelectionEnabled(true);
			// With the accept-all filter turned off, only the source, event, file-list and package
			// filters added below can be chosen.
			chooser.setAcceptAllFileFilterUsed(false);

			SimpleFileFilter defaultFileFilter;
			chooser.addChoosableFileFilter( defaultFileFilter = new SimpleFileFilter(
					resources.getString("fileDescription.sourceFilesAndFileLists", Constants.FILE_EXTENSION_MONITORSCRIPT, Constants.FILE_EXTENSION_JMON, Constants.FILE_EXTENSION_EVENTS, Constants.FILE_EXTENSION_SOURCE_FILE_LIST, Constants.FILE_EXTENSION_CDP), 
					new String[] {Constants.FILE_EXTENSION_MONITORSCRIPT, Constants.FILE_EXTENSION_JMON, Constants.FILE_EXTENSION_EVENTS, Constants.FILE_EXTENSION_SOURCE_FILE_LIST, Constants.FILE_EXTENSION_CDP}));
			chooser.addChoosableFileFilter( new SimpleFileFilter(resources.getString("fileDescription.mon", Constants.FILE_EXTENSION_MONITORSCRIPT), new String[] {Constants.FILE_EXTENSION_MONITORSCRIPT}));
			chooser.addChoosableFileFilter( new SimpleFileFilter(resources.getString("fileDescription.jmon", Constants.FILE_EXTENSION_JMON), new String[] {Constants.FILE_EXTENSION_JMON}));
			chooser.addChoosableFileFilter( new SimpleFileFilter(resources.getString("fileDescription.evt", Constants.FILE_EXTENSION_EVENTS), new String[] {Constants.FILE_EXTENSION_EVENTS}));
			chooser.addChoosableFileFilter( new SimpleFileFilter(resources.getString("fileDescription.sourceFileList", Constants.FILE_EXTENSION_SOURCE_FILE_LIST), new String[] {Constants.FILE_EXTENSION_SOURCE_FILE_LIST}));
			chooser.addChoosableFileFilter( new SimpleFileFilter(resources.getString("fileDescription.cdp", Constants.FILE_EXTENSION_CDP), new String[]{ Constants.FILE_EXTENSION_CDP }));

			// Selects the combined filter so that all supported types, including file lists, show
			// up by default.
			chooser.setFileFilter(defaultFileFilter);
		}			
	}

	/**
	 * Asks AddVariableDialog for a variable reference and inserts it at the caret in the file
	 * list.
	 */
	protected class AddVariableAction extends AbstractResourceAction {
		private static final long serialVersionUID = 0L;
	    public AddVariableAction() { super(RESOURCE_KEY+".actions.addVariable", Resources.getCommonResources(), SelectInitializationFilesDialog.this.getOwner()); }
		@Override
		protected void doActionPerformed(ActionEvent e) {
			String result = SelectInitializationFilesDialog.this.addVariableDialog.showDialog(stringSubstitutionManager);
			// A null or empty result, such as from cancelling the variable dialog, leaves the text
			// untouched.
			if (result != null  &&  result.length() > 0) {
				SelectInitializationFilesDialog.this.filesText.insert(result, filesText.getCaretPosition());
				SelectInitializationFilesDialog.this.filesText.requestFocusInWindow();
			}
		}
	}

	/**
	 * Calls showDialog with a null commentString
	 */
	public List<String> showDialog(List<String> initializationFilenames) {
		return showDialog(initializationFilenames, null);
	}
	
	/**
	 * Shows the dialog, initialized with the specified filenames.
	 * Returns the filenames entered by the user, with the contents of any
	 * file lists expanded in place, or <code>null</code> if the dialog was cancelled.
	 * 
	 * @param initializationFilenames may be <code>null</code>
	 * @param commentString may be <code>null</code>
	 * @return a list, or <code>null</code>
	 */
	public List<String> showDialog(List<String> initializationFilenames, String commentString) {
		// Clears the previous result so that a cancel, which never sets it, makes this call return
		// null.
		result = null;
		StringBuilder builder = new StringBuilder();
		if (initializationFilenames != null) {
			for (String filename : initializationFilenames) {
				if (builder.length() > 0)
					builder.append('\n');
				builder.append(filename);
			}
		}
		filesText.setText(builder.toString());
		if (commentString == null)
			commentString = "";
		commentField.setText(commentString);
		// Packed again because the text set above can change the preferred size; the dialog is
		// then centred on its parent.
		pack();
		setLocationRelativeTo(getParent());
		// Selects all the pre-filled text so that typing replaces it.
		filesText.selectAll();
		// Blocks until okButtonPressed or cancelButtonPressed hides this modal dialog; only then
		// is result read.
		setVisible(true);
		return result;
	}

	/**
	 * Returns the comment string entered by the user.
	 */
	public String getCommentString() {
		return commentField.getText();
	}
	
	/**
	 * Returns the files entered by the user (ignoring any whitespace-only lines).
	 */
	protected List<String> getFileNames() {
		List<String> result = new ArrayList<String>();
		java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.StringReader(filesText.getText()));
		try {
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0) continue;
					if (line.indexOf('"')>=0) {
						result.addAll(StringUtil.tokenize(line)); 
					} else {
						result.add(line);
					}
				}
			} finally {
				reader.close();
			}
		} catch (java.io.IOException ioe) {
			// Shouldn't happen
		}
		return result;
	}
	
	/**
	 * Returns the {@link File}s which the filenames entered by the user correspond to.
	 * <p>
	 * Logs a message for any filenames which include a variable that can't be resolved, 
	 * but does not return any error information to the user.
	 */
	protected List<File> getFiles() {
		List<File> result = new ArrayList<File>();
		for (String f : getFileNames()) {
			try {
				result.add(new File(stringSubstitutionManager.expandVariables(f)));
			} catch (IllegalArgumentException e) {
				logger.info("SelectInitializationFilesDialog.getFiles(): can't resolve substitutions: "+e.getMessage());
				result.add(new File(f));
			}
		}
		return result;
	}

	/**
	 * Validates every entry and collects all problems before deciding, so the user sees every
	 * warning in one error dialog. The dialog closes only when there are none.
	 */
	public void okButtonPressed(ActionEvent actionEvent) {
		List<String> warningsList = new ArrayList<String>();
		
		List<String> filenames = getFileNames();
		
		// Expand out any file lists
		List<String> result = new ArrayList<String>();
		for (String s : filenames) {
			if (s.toLowerCase().endsWith("."+Constants.FILE_EXTENSION_SOURCE_FILE_LIST.toLowerCase())) {
				try {
					// The list's own name is expanded before it is read. Entries come back with
					// leading values replaced by variables and are expanded again in the loop
					// below.
					s = stringSubstitutionManager.expandVariables(s);
					for (File f : processFileList(new File(s), stringSubstitutionManager)) {
						result.add(f.getPath());
					}
				} catch (java.io.IOException | IllegalArgumentException e) {
					// An unreadable or oversized list, or an unresolved variable in its name or
					// entries, adds one warning and none of its entries.
					// The remaining names are still checked, so every problem is reported at once.
					warningsList.add(e.getLocalizedMessage());
				}
			} else {
				result.add(s);
			}
		}
		
		// Now check what we've been given one-by-one
		for (String f : result) {
			try {
				// Every entry, including those taken from lists, is expanded here. A failure to
				// resolve a variable adds that exception's message as a warning.
				File file = new File(stringSubstitutionManager.expandVariables(f));
				// A directory is given the same "does not exist" warning as a missing path.
				if (file.exists() && !file.isDirectory()) {
					switch (RaldemexFileExtension.getExtensionOf(file)) {
					case MONITORSCRIPT:
					case JMON:
					case CORRELATOR_DEPLOYMENT_PACKAGE:
					case EVENT_FILE:
						// These are okay; anything else adds a warning
						break;
					// Scenario files get their own warning instead of the general unsupported-type
					// message.
					case SCENARIO:
						warningsList.add(resources.getString(RESOURCE_KEY+".warnings.sdfNotSupported", file.getAbsolutePath()));
						break;
					default:
						warningsList.add(resources.getString(RESOURCE_KEY+".warnings.fileTypeNotSupported", file.getAbsolutePath()));
					}
				} else {
					warningsList.add(resources.getString(RESOURCE_KEY+".warnings.fileDoesNotExist", file.getAbsolutePath()));
				}
			} catch (IllegalArgumentException e) {
				warningsList.add(e.getLocalizedMessage());
			}
		}
		
		// Warnings are joined one per line, each prefixed with "- "; two warnings A and B give "-
		// A" and "- B" on separate lines.
		if (warningsList.size()>0) {
			String PREFIX="- ";
			String warnings = PREFIX+warningsList.get(0);
			for (int i=1; i<warningsList.size(); i++) warnings += "\n"+PREFIX+warningsList.get(i);
			messageDialog.showMessageDialog(this, MessageDialog.Icons.ERROR, RESOURCE_KEY+".errorsDialog", warnings);
			filesText.requestFocusInWindow();
		} else {
			// Stores the expanded name list, not the raw text, so file lists have already been
			// replaced by their entries when showDialog returns it.
			this.result = result;
			this.setVisible(false);
		}
	}

	public void cancelButtonPressed(ActionEvent e) {
		// Leaves result at the null set by showDialog, which the caller reads as cancelled.
		this.setVisible(false);
	}

	/**
	 * Starting folder for the chooser; it is null unless init or a successful browse sets it.
	 */
	protected String mruSelectInitializationFilesBrowseDir = null;

	public String getMruSelectInitializationFilesBrowseDir() {
		return this.mruSelectInitializationFilesBrowseDir;
	}
		
	public void setMruSelectInitializationFilesBrowseDir(String mruSelectInitializationFilesBrowseDir) {
		this.mruSelectInitializationFilesBrowseDir = mruSelectInitializationFilesBrowseDir;
	}

	/**
	 * Disposes the child variable dialog before this one so that both windows are released.
	 */
	public void cleanup() {
		addVariableDialog.dispose();
		dispose();
	}
	
	/**
	 * Non-null only after OK passes validation; showDialog resets it to null on each call.
	 */
	private List<String> result;
	
	/**
	 * Abstract drop handler that turns dropped files into supported initialisation files and hands
	 * them to addFiles, or hands list-reading errors to handleException. Both callbacks run later
	 * on the event thread.
	 */
	public static abstract class InitializationFileDropTargetListener implements DropTargetListener {
		final StringSubstitutionManager stringSubstitutionManager;
		
		public InitializationFileDropTargetListener(Component c, final StringSubstitutionManager stringSubstitutionManager) {
			// Creating the DropTarget attaches this listener to the component, and that link is
			// what keeps the listener alive.
			new DropTarget(c, DnDConstants.ACTION_COPY|DnDConstants.ACTION_MOVE, this);
			this.stringSubstitutionManager = stringSubstitutionManager;
			assert stringSubstitutionManager!=null;
		}

		/**
		 * Accepts the drag only when it offers a file list whose first entry is an existing
		 * regular file; any error while reading the transfer data counts as a rejection. Other
		 * entries are checked only when the drop happens.
		 */
		@SuppressWarnings("unchecked")
		public void dragEnter(DropTargetDragEvent dtde) {
			if (logger.debugEnabled()) {
				logger.debug("InitializationFileDropTargetListener.dragEnter(): started drag: action="+dtde.getDropAction()+", flavors="+dtde.getCurrentDataFlavorsAsList()
						+", source="+dtde.getSource());
			}
			boolean accept = false;
			if (dtde.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				try {
					Object transferData = dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					if (((List<File>)transferData).size() > 0  &&  ((List<File>)transferData).get(0).isFile()) {
						logger.debug("InitializationFileDropTargetListener.dragEnter(): accepting drag");
						accept = true;
					}
				} catch (Exception e) {
					// ignore; just don't accept
					accept = false;
				}
			}  
			if (accept) {
				// Accepted as a copy whatever action the drag source asked for, so dropped files
				// are never moved.
				dtde.acceptDrag(DnDConstants.ACTION_COPY);
			} else {
				logger.info("InitializationFileDropTargetListener.dragEnter(): rejecting drag");
				dtde.rejectDrag();
			}
		}
		public void dragExit(DropTargetEvent dte) {}
		public void dragOver(DropTargetDragEvent dtde) {}
		public void dropActionChanged(DropTargetDragEvent dtde) {}

		@SuppressWarnings("unchecked")
		public void drop(DropTargetDropEvent dtde) {
			try {
				if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					List<?> objectList = (List<?>)dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);

					try {
						List<File> fileList = new ArrayList<File>();
						for (Object o : objectList) {
							File f = (File)o;
							
							// Variables in the dropped path are expanded first so that the
							// directory check and the list detection test the real path.
							f = stringSubstitutionManager.expandVariables(f); // expand any variables in the dropped path
							if (f.isDirectory()) {
								logger.warn("InitializationFileDropTargetListener.drop(): ignoring directory: "+f); 
							} else if (f.getName().toLowerCase().endsWith("."+Constants.FILE_EXTENSION_SOURCE_FILE_LIST.toLowerCase())) {
								// An IOException from a list stops the whole drop: nothing is
								// added and handleException is called instead.
								fileList.addAll(processFileList(f, stringSubstitutionManager));
							} else {
								fileList.add(stringSubstitutionManager.replaceLeadingValueWithVariable(f));
							}
						}
						
						// Unlike OK validation, unsupported types, including scenario files, are
						// removed quietly with only a log entry.
						for (Iterator<File> iterator = fileList.iterator(); iterator.hasNext();) {
							File file = iterator.next();
							switch (RaldemexFileExtension.getExtensionOf(file)) {
							case MONITORSCRIPT:
							case JMON: 
							case CORRELATOR_DEPLOYMENT_PACKAGE:
							case EVENT_FILE:
								break;
								
							default:
								logger.warn("SelectInitializationFilesDialog.InitializationFileDropTargetListener.drop(): ignoring file with unsupported extension: \""+file.getPath()+"\"");
								iterator.remove();
							}
						}
						// An empty result, for example when only directories were dropped, makes
						// no call to addFiles.
						if (fileList.size() > 0) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									addFiles(fileList);
								}});
						}
					} catch (final IOException e) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								handleException(e);
							}});
					}
					// The drop is reported as complete even when reading a list failed, because
					// that error is handled through handleException rather than by rejecting the
					// drop.
					dtde.getDropTargetContext().dropComplete(true);
				} else {
					// Thrown so that the catch below rejects the drop and beeps, the same as when
					// the transfer data can't be read.
					throw new UnsupportedFlavorException(DataFlavor.javaFileListFlavor);
				}
			} catch (IOException e) {
				logger.warn("InitializationFileDropTargetListener.drop(): got IOException: "+e);
				logger.debug("InitializationFileDropTargetListener.drop(): got IOException: ", e);
				// Reached only when the transfer data could not be read or the file-list flavor is
				// unsupported, so the user gets a rejected drop and a beep.
				dtde.rejectDrop();
				Toolkit.getDefaultToolkit().beep();				
			} catch (UnsupportedFlavorException e) {
				logger.warn("InitializationFileDropTargetListener.drop(): got IOException: "+e);
				logger.debug("InitializationFileDropTargetListener.drop(): got IOException: ", e);
				dtde.rejectDrop();
				Toolkit.getDefaultToolkit().beep();				
			}
		}
		/**
		 * Called to add the files dropped in. Should add to any existing file list.
		 */
		public abstract void addFiles(List<File> files);

		/**
		 * Called on the event thread with the exception raised while reading a dropped file list.
		 */
		public abstract void handleException(final IOException e);
	}

}
