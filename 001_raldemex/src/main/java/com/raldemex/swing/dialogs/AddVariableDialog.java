package com.raldemex.swing.dialogs;

import com.raldemex.swing.LastColumnResizeTableHeader;
import com.raldemex.swing.SwingFactory;
import com.raldemex.swing.SwingUtils;
import com.raldemex.util.Resources;
import com.raldemex.util.StringSubstitutionManager;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.Sizes;
import com.jgoodies.forms.util.LayoutStyle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A dialog window that allows the user to select a variable name. This class expects
 * resources whose keys start with swing.AddVariableDialog.
 */
public class AddVariableDialog extends JDialog implements SwingFactory.OKCancelListener {

	private static final long serialVersionUID = 0;

	protected static final Resources resources = Resources.getCommonResources();

	/** Base of resources keys used by this class. */
	private static final String RESOURCE_KEY = "swing.AddVariableDialog";

	protected JTable table;

	protected VariableTableModel tableModel;

	protected JButton okButton;

	private String result;

	public AddVariableDialog(Dialog parentWindow) {
		super(parentWindow, true);
		init();
	}

	public AddVariableDialog(Frame parentWindow) {
		super(parentWindow, true);
		init();
	}

	/**
	 * Initialize the UI components of this dialog.
	 */
	protected void init() {
		setTitle(resources.getString(RESOURCE_KEY + ".title"));
		setResizable(true);

		JPanel contents = new JPanel(new BorderLayout(0,
				LayoutStyle.getCurrent().getDialogMarginY().getPixelSize(this)));
		contents.setBorder(Borders.DIALOG_BORDER);

		table = new JTable() {
			@Override
			public boolean getScrollableTracksViewportHeight() {
				// Stretch the table to fill the viewport when the viewport is taller than the table
				Component parent = getParent();
				// The table fills the viewport only when the viewport is taller than the rows.
				// Otherwise it returns false and keeps its own height so that vertical scrolling
				// works.
				if (parent instanceof JViewport) { return parent.getHeight() > getPreferredSize().height; }
				return false;
			}
		};

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setTableHeader(new LastColumnResizeTableHeader(table.getColumnModel()));
		table.setShowGrid(false);
		table.setRowSelectionAllowed(true);
		table.setIntercellSpacing(new Dimension(0, 0));
		
		// Disable the cell highlight
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				// Selected cells get hasFocus=false so they are drawn without the focus border; a
				// focused unselected cell still shows it.
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus
						&& !isSelected, row, column);
			}
		});		

		okButton = new JButton();
		// This dialog is the OK/Cancel listener, so the buttons call okButtonPressed and
		// cancelButtonPressed.
		JPanel okCancelPanel = SwingFactory.getInstance().createOKCancelPanel(this, okButton,
				new JButton());

		contents.add(new JScrollPane(table), BorderLayout.CENTER);
		contents.add(okCancelPanel, BorderLayout.SOUTH);

		getRootPane().setDefaultButton(okButton);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateEnabled();
			}
		});

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1) {
					okButtonPressed(null);
				}
			}
		});

		// Press return to choose
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"),
				"okButtonPressed");
		table.getActionMap().put("okButtonPressed", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				okButtonPressed(null);
			}
		});

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contents, BorderLayout.CENTER);
		// The preferred size is 350x150 dialog units, so it scales with the font.
		contents.setPreferredSize(SwingUtils.createDluDimension(this, 350, 150));

		SwingUtils.setInitiallyFocusedComponent(table, this);

	}

	private void updateEnabled() {
		okButton.setEnabled(table.getSelectedRow() > -1 && tableModel.isVariableValueKnown(table.getSelectedRow()));
	}

	/**
	 * Show this dialog by making it visible.
	 * 
	 * This method will not return until this dialog is closed.
	 * @param stringSubstitutionManager The StringSubstitutionManager.
	 * @return The variable specification or an empty string if no variable was selected.
	 * @throws NullPointerException If the stringSubstitutionManager is null
	 */
	public String showDialog(StringSubstitutionManager stringSubstitutionManager) {
		// The result is reset first, so Cancel or the close box make this call return an empty
		// string.
		result = "";
		// The assignment runs before setModel is called, so selection events raised while the
		// model is swapped already see the new tableModel.
		table.setModel(tableModel = new VariableTableModel(stringSubstitutionManager));
		updateEnabled();
		int minValueColumnWidth = 0;
		FontMetrics metrics = table.getFontMetrics(table.getFont());
		// The minimum width of column 0, which holds the variable names, is the widest name plus
		// DLUX11 of padding. For example, a widest name of 80 px gives 80 + DLUX11 in pixels.
		for (String s : stringSubstitutionManager.getVariables()) {
			minValueColumnWidth = Math.max(minValueColumnWidth,
					SwingUtilities.computeStringWidth(metrics, s));
		}
		minValueColumnWidth += Sizes.DLUX11.getPixelSize(table);
		table.getColumnModel().getColumn(0).setMinWidth(minValueColumnWidth);
		pack();
		setLocationRelativeTo(getParent());
		// The dialog is modal, so this blocks until okButtonPressed or cancelButtonPressed hides
		// it; result is read afterwards.
		super.setVisible(true);
		return result;
	}

	/**
	 * This method handles the OK button press, which will close the dialog.
	 * @param actionEvent the actionEvent, which may be null
	 */
	public void okButtonPressed(ActionEvent actionEvent) {
		int selected = table.getSelectedRow();
		// Double-click and Enter reach this method directly, so it re-checks that a row is
		// selected and that its value resolved.
		if (selected < 0 || !tableModel.isVariableValueKnown(selected)) return;
		// For example, a variable named HOME yields "${HOME}".
		result = "${" + tableModel.getValueAt(selected, 0) + "}";
		// The dialog is hidden, not disposed, so it can be shown again with another manager.
		setVisible(false);
	}

	/**
	 * This method handles the Cancel button press, which will close the dialog.
	 * @param e the actionEvent, which may be null
	 */
	public void cancelButtonPressed(ActionEvent e) {
		setVisible(false);
	}

	static protected class VariableTableModel extends AbstractTableModel {

		/**
		 * variables and values are parallel lists, and row i uses index i in both.
		 */
		final List<String> variables = new ArrayList<String>();

		final List<Object> values = new ArrayList<Object>();

		public VariableTableModel(StringSubstitutionManager mgr) {
			for (String s : mgr.getVariables()) {
				variables.add(s);
				try {
					// When a value cannot be resolved, its exception is stored in its place, so
					// the row still appears. It shows the exception's message and cannot be
					// chosen.
					values.add(mgr.getVariableValue(s));
				} catch (IllegalArgumentException e) {
					values.add(e);
				}
			}
		}

		public int getColumnCount() {
			return 2;
		}

		public int getRowCount() {
			return variables.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Object result = null;
			if (columnIndex == 0) result = variables.get(rowIndex);
			else if (columnIndex == 1) result = values.get(rowIndex);
			if (result instanceof Exception) result = ((Exception) result).getLocalizedMessage();
			return result;
		}

		public boolean isVariableValueKnown(int rowIndex) {
			// Only String values can be chosen; a stored exception or a null value cannot.
			return values.get(rowIndex) instanceof String;
		}

		@Override
		public String getColumnName(int column) {
			// The column headers come from keys swing.AddVariableDialog.columnName.0 and .1.
			return resources.getString(RESOURCE_KEY + ".columnName." + column);
		}
	}

}
