/*
 * Lets the user pick one variable from a StringSubstitutionManager in a modal, resizable
 * two-column table of names and values. showDialog clears the result, installs a fresh
 * VariableTableModel, sizes the name column, then blocks until the dialog is hidden. It returns
 * "${name}" or an empty string. OK, a double-click and Enter all lead to okButtonPressed, which
 * accepts only a selected row whose value is a String. updateEnabled applies the same test to the
 * OK button on every selection change. Values whose lookup threw IllegalArgumentException are kept
 * and shown as the exception's message, but cannot be chosen.
 */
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
import java.awt.event.KeyEvent;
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
 * Lets the user pick a variable from the given set. The caller should construct it as necessary,
 * and then call showDialog to display it, passing a StringSubstitutionManager object.
 * 
 */
public class AddVariableDialog extends JDialog implements SwingFactory.OKCancelListener {
    private static final long serialVersionUID = 0L;

    protected final static Resources resources = Resources.getCommonResources();

    private final static String RESOURCE_KEY = "swing.AddVariableDialog";

    protected JTable table;
    protected VariableTableModel tableModel;
    protected JButton okButton;

    // Set programatically if the dialog was used.
    private String result;

    /**
     * Create a new modal Add Variable dialog.
     * 
     * @param parentWindow Parent
     */
    public AddVariableDialog(Dialog parentWindow) {
        super(parentWindow, true);
        init();
    }

    /**
     * Create a new modal Add Variable dialog.
     * 
     * @param parentWindow Parent
     */
    public AddVariableDialog(Frame parentWindow) {
        super(parentWindow, true);
        init();
    }

    protected void init() {
        setTitle(resources.getString(RESOURCE_KEY + ".title"));
        setResizable(true);

        JPanel contents = new JPanel(new BorderLayout(0, LayoutStyle.getCurrent().getDialogMarginY()
                .getPixelSize(this)));
        contents.setBorder(Borders.DIALOG_BORDER);

        table = new JTable() {
            public boolean getScrollableTracksViewportHeight() {
                // Enable the table to fill the viewport when its content
                // is smaller than the viewport.
                Component parent = getParent();
                if (parent instanceof JViewport)
                    return ((parent.getHeight() > getPreferredSize().height));
                else
                    return false;
            }
        };
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setTableHeader(new LastColumnResizeTableHeader(table.getColumnModel()));
        table.setShowGrid(false);
        table.setRowSelectionAllowed(true);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                // this code will not change the focused row appearance when
                // focused and selected
                hasFocus = hasFocus && !isSelected;

                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
            }
        });

        okButton = new JButton();
        JButton cancelButton = new JButton();
        // Passing this as the listener wires the panel's buttons to okButtonPressed and
        // cancelButtonPressed.
        JPanel okCancelPanel = SwingFactory.getInstance().createOKCancelPanel(this, okButton,
                cancelButton);

        contents.add(new JScrollPane(table), BorderLayout.CENTER);
        contents.add(okCancelPanel, BorderLayout.SOUTH);

        getRootPane().setDefaultButton(okButton);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateEnabled();
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click only attempts acceptance; okButtonPressed ignores it when no row
                // is selected or the value is unknown.
                if (e.getClickCount() > 1)
                    okButtonPressed(null /* ignored */);
            }
        });
        // The table binds Enter itself because JTable's own Enter binding (moving to the next row)
        // would otherwise take the key before the default OK button.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "okButtonPressed");
        table.getActionMap().put("okButtonPressed", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                okButtonPressed(null /* ignored */);
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contents, BorderLayout.CENTER);
        // Preferred size is 350 by 150 dialog units, converted to pixels for this dialog.
        contents.setPreferredSize(SwingUtils.createDluDimension(this, 350, 150));
        SwingUtils.setInitiallyFocusedComponent(table, this);
    }

    /**
     * Reads tableModel, so it gives a meaningful answer only after showDialog has installed the
     * model.
     */
    private void updateEnabled() {
        okButton.setEnabled(table.getSelectedRow() > -1
                && tableModel.isVariableValueKnown(table.getSelectedRow()));
    }

    /**
     * 
     * @param stringSubstitutionManager the source of the variables to choose from
     * @return The variable selected by the user as "${name}", or an empty string if none (or cancelled).
     */
    public String showDialog(StringSubstitutionManager stringSubstitutionManager) {
        result = "";
        table.setModel(tableModel = new VariableTableModel(stringSubstitutionManager));
        updateEnabled();
        // If the widest variable name measures 80 pixels, column 0 gets a minimum width of 80 plus
        // the pixel size of 11 horizontal dialog units.
        int minValueColumnWidth = 0;
        FontMetrics metrics = table.getFontMetrics(table.getFont());
        for (String s : stringSubstitutionManager.getVariables()) {
            minValueColumnWidth = Math.max(minValueColumnWidth, SwingUtilities
                    .computeStringWidth(metrics, s));
        }
        minValueColumnWidth += Sizes.DLUX11.getPixelSize(table);

        table.getColumnModel().getColumn(0).setMinWidth(minValueColumnWidth);

        pack();
        setLocationRelativeTo(getParent());
        // Blocks until okButtonPressed, cancelButtonPressed or the window close control hides the
        // dialog, then returns whatever result holds.
        super.setVisible(true);
        return result;
    }


    // Methods from OKCancelListener
    public void okButtonPressed(ActionEvent e) {
        int selected = table.getSelectedRow();
        if (selected < 0 || !tableModel.isVariableValueKnown(selected))
            return;

        // For a selected row named HOME this produces "${HOME}".
        result = "${" + tableModel.getValueAt(selected, 0) + "}";
        setVisible(false);
    }

    public void cancelButtonPressed(ActionEvent e) {
        setVisible(false);
    }

    /**
     * Takes a snapshot of the manager's variables at construction, in two parallel lists where the
     * same index refers to the same variable.
     */
    protected static class VariableTableModel extends AbstractTableModel {
        final List<String> variables = new ArrayList<String>();
        final List<Object> values = new ArrayList<Object>();

        public VariableTableModel(StringSubstitutionManager mgr) {
            for (String s : mgr.getVariables()) {
                variables.add(s);
                try {
                    values.add(mgr.getVariableValue(s));
                } catch (IllegalArgumentException iae) {
                    // The exception is stored in place of the value, so the row still appears with
                    // its message and isVariableValueKnown reports it as unknown.
                    values.add(iae);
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
            if (columnIndex == 0) 
                result = variables.get(rowIndex);
            else if (columnIndex == 1)
                result = values.get(rowIndex);
            // Only the value column can hold an exception, and it is shown as its localized
            // message.
            if (result instanceof Exception)
                result = ((Exception)result).getLocalizedMessage();
            return result;
        }
        
        public boolean isVariableValueKnown(int rowIndex) {
            // Only String values count as known; null or any other object makes the row
            // unselectable for OK.
            return values.get(rowIndex) instanceof String;
        }

        public String getColumnName(int column) {
            // Header text comes from resources keyed by column index, such as ".columnName.0" for
            // the name column.
            return resources.getString(RESOURCE_KEY + ".columnName." + column);
        }
    }
}
