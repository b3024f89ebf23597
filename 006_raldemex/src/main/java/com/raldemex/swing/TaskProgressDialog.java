/*
 * Runs a modal progress window for an AbstractProgressTask: a spinning logo, a one-row label for
 * the current subtask, a 0–100 progress bar, an optional scrolling details area, and a centred
 * Close/Details button bar. The widgets are built once by init in the constructor.
 * initialize(task) must run before each showing: it resets the texts and the bar, picks
 * indeterminate mode, restores the remembered details visibility and disables Close. While the
 * task runs, progressChanged and appendDetailsText update the view. notifyHasFinished either
 * leaves the dialog open with Close enabled or hands off to tryClose, which the window-close
 * handler and the Close button share.
 */
package com.raldemex.swing;

import com.raldemex.util.Images;
import com.raldemex.util.Logger;
import com.raldemex.util.ProgressMonitor;
import com.raldemex.util.Resources;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.util.LayoutStyle;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Implement the Progress Listener "Interface".
 */
class TaskProgressDialog extends JDialog implements ProgressMonitor.ProgressListener {
    private static final long serialVersionUID = -8890463737958970945L;

    private static final Logger logger = Logger.getLogger(TaskProgressDialog.class);


    protected final static Resources resources = Resources.getCommonResources();

    /**
     * May be null; every read and write is guarded, so without preferences the details area starts
     * hidden and its visibility is not remembered.
     */
    protected final AbstractProgressTask.ProgressDialogPreferences preferences;

    /**
     * The details button's current text is its toggle state: the button listener compares it with
     * DETAILS_BUTTON_HIDE_TEXT to decide whether details are shown, so the two strings must
     * differ.
     */
    final static String DETAILS_BUTTON_SHOW_TEXT = resources.getString("swing.TaskProgressDialog.detailsButton.text.show");

    final static String DETAILS_BUTTON_HIDE_TEXT = resources.getString("swing.TaskProgressDialog.detailsButton.text.hide");

    final static int TEXT_FIELD_COLUMNS = 50;

    /**
     * Set only by initialize; tryClose queries it, so initialize must run before the dialog can be
     * closed.
     */
    AbstractProgressTask task;

    JProgressBar progressBar;

    MultilineLabel subTaskLabel;

    JButton showDetailsButton;
    JButton closeButton;

    JTextArea detailsText;
    JScrollPane detailsTextScrollPane;

    JLabel logo;

    /**
     * Shown while the task runs; setIconAnimationEnabled swaps between this and nonSpinningIcon.
     */
    final static ImageIcon spinningIcon = resources.getCommonIcon(Images.RALDEMEX_ICON_SPINING_75x75);

    final static ImageIcon nonSpinningIcon = resources.getCommonIcon(Images.RALDEMEX_ICON_75x75);

    public TaskProgressDialog(Frame owner, AbstractProgressTask.ProgressDialogPreferences preferences) {
        super(owner);
        this.preferences = preferences;
        init();
    }

    public TaskProgressDialog(Dialog owner, AbstractProgressTask.ProgressDialogPreferences preferences) {
        super(owner);
        this.preferences = preferences;
        init();
    }

    private void init() {
        // Closing the window does nothing by itself; the listener routes it through tryClose,
        // which cancels an unfinished task instead of hiding the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                logger.debug("ProgressDialog.windowClosing()");
                tryClose();
                logger.debug("ProgressDialog.windowClosing(): done");
            }
        });
        setTitle("<Progress Dialog Title Not Set>");
        setModal(true);
        setResizable(false);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        logo = new JLabel(nonSpinningIcon);
        logo.setBackground(Color.WHITE);
        logo.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createLoweredBevelBorder(), BorderFactory.createMatteBorder(10, 0, 0, 0,
                Color.WHITE)));

        subTaskLabel = new MultilineLabel("");
        subTaskLabel.setColumns(TEXT_FIELD_COLUMNS);
        subTaskLabel.setRows(1);
        // Range 0..100 matches progressChanged, which passes percentComplete straight in; the
        // bar's model clamps values outside that range.
        progressBar = new JProgressBar(0, 100);

        showDetailsButton = new JButton("");
        showDetailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each branch calls pack() after changing visibility so the dialog grows or
                // shrinks to include or drop the details area.
                if (showDetailsButton.getText().equals(DETAILS_BUTTON_HIDE_TEXT)) {
                    showDetailsButton.setText(DETAILS_BUTTON_SHOW_TEXT);
                    detailsTextScrollPane.setVisible(false);
                    TaskProgressDialog.this.pack();
                } else {
                    showDetailsButton.setText(DETAILS_BUTTON_HIDE_TEXT);
                    detailsTextScrollPane.setVisible(true);
                    TaskProgressDialog.this.pack();
                }
            }
        });
        // Six rows, read-only, wrapping at word boundaries, so long lines seldom need the
        // horizontal scrollbar.
        detailsText = new JTextArea("", 6, TEXT_FIELD_COLUMNS);
        detailsText.setEditable(false);
        detailsText.setLineWrap(true);
        detailsText.setWrapStyleWord(true);

        closeButton = new JButton(resources.getString("swing.TaskProgressDialog.closeButton.text"));
        JPanel buttonPanel = ButtonBarFactory.buildCenteredBar(closeButton, showDetailsButton);

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tryClose();
            }
        });

        // Layout it all
        panel.setBorder(Borders.DIALOG_BORDER);
        // Unrelated-component padding converted to pixels for this dialog, used as the right and
        // bottom insets between grid cells.
        int BORDER_X = LayoutStyle.getCurrent().getUnrelatedComponentsPadX().getPixelSize(this); 
        int BORDER_Y = LayoutStyle.getCurrent().getUnrelatedComponentsPadY().getPixelSize(this);
        // Grid: logo in column 0 spanning rows 0–1, label in row 0, bar in row 1, details in row 2
        // spanning columns 0–1, buttons in row 3.
        panel.add(logo, new GridBagConstraints(0, 0, 1, 2, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, BORDER_Y, BORDER_X), 0, 0));
        panel.add(subTaskLabel, new GridBagConstraints(1, 0, 2, 1, 1, 0.5, GridBagConstraints.SOUTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, BORDER_Y, 0), 0, 0));
        panel.add(progressBar, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, BORDER_Y, 0), 0, 0));

        detailsTextScrollPane = new JScrollPane(detailsText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The huge weighty (1e12 against 0.5 and 1 for the label and bar) gives nearly all extra
        // height to the details area when a resizable dialog is enlarged.
        panel.add(detailsTextScrollPane, new GridBagConstraints(0, 2, 2, 1, 1, 1e12,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, BORDER_Y, 0),
                0, 0));
        panel.add(buttonPanel, new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        setContentPane(panel);
        pack();
    }

    /**
     * isComplete is only logged. A null or empty currentTask keeps the previous label text, so
     * callers can update the bar alone.
     */
    public void progressChanged(String currentTask, int percentComplete, boolean isComplete) {
        if (logger.debugEnabled())
            logger.debug("ProgressDialog.progressChanged(" + currentTask + ", " + percentComplete
                    + ", " + isComplete + ")");
        progressBar.setValue(percentComplete);
        if (currentTask != null && currentTask.length() > 0) {
            subTaskLabel.setText(currentTask);
        }
    }

    /**
     * Call this to initialise the progress dialog. This must be called before the dialog is shown.
     * If the dialog is to be used again, it must be reinitialized.<p>
     * 
     * The progress bar is indeterminate unless the task reports a positive final progress value.
     */
    public void initialize(AbstractProgressTask task) {
        logger.info("ProgressDialog.initialize()");
        this.task = task;
        double finalProgressValue;
        // A failure here is logged and treated as -1, which makes the bar indeterminate instead of
        // aborting initialization.
        try {
            finalProgressValue = task.getFinalProgressValue();
        } catch (Throwable t) {
            finalProgressValue = -1;
            logger.error("ProgressDialog.initialize: got exception calling getFinalProgressValue: ", t);
        }

        subTaskLabel.setText("");
        detailsText.setText("");
        progressBar.setValue(0);
        // For example, a final value of 0 or -1 gives an indeterminate bar, while 250 gives a
        // determinate one.
        progressBar.setIndeterminate(finalProgressValue <= 0);

        // Without details, both buttons and the details area are hidden, and the window's own
        // close control is the only way to call tryClose.
        if (task.displayDetails()) {
            showDetailsButton.setVisible(true);
            closeButton.setVisible(true);

            // Restore the last used details visibility, if available.
            boolean initialShowDetails = false;
            
            if (preferences != null) {
                initialShowDetails = preferences.getMruShowProgressDialogDetails();
            }
            if (initialShowDetails) {
                showDetailsButton.setText(DETAILS_BUTTON_HIDE_TEXT);
                detailsTextScrollPane.setVisible(true);
            } else {
                showDetailsButton.setText(DETAILS_BUTTON_SHOW_TEXT);
                detailsTextScrollPane.setVisible(false);
            }
        } else {
            showDetailsButton.setVisible(false);
            closeButton.setVisible(false);
            detailsTextScrollPane.setVisible(false);
        }
        // Close stays disabled until notifyHasFinished enables it after an error; the window close
        // control still reaches tryClose meanwhile.
        closeButton.setEnabled(false);
        setIconAnimationEnabled(true);
        // The dialog is resizable only when details can be shown.
        setResizable(task.displayDetails());
        pack();

        if (task.isFinished()) {
            return;
        }
    }

    /**
     * After an error with the Close button visible, the dialog stays open so the details can be
     * read, and Close is enabled and focused. Otherwise tryClose runs and hides the dialog if the
     * task reports finished. In both cases the logo stops spinning.
     */
    public void notifyHasFinished(boolean error) {
        logger.debug("ProgressDialog.notifyHasFinished(error=" + error + ")");

        // Only wait if it was an error
        if (closeButton.isVisible() && error) {
            closeButton.setEnabled(true);
            closeButton.requestFocusInWindow();
        } else {
            tryClose();
        }

        setIconAnimationEnabled(false);
    }

    public void setIconAnimationEnabled(boolean enabled) {
        if (enabled) {
            logo.setIcon(spinningIcon);
        } else {
            logo.setIcon(nonSpinningIcon);
        }
    }

    /**
     * Empty strings are skipped. Each call adds one line, then the view is scrolled to the bottom
     * by setting the scrollbar to its maximum.
     */
    public void appendDetailsText(String text) {
        if (text.length() == 0)
            return;
        detailsText.append(text + "\n");
        detailsTextScrollPane.getVerticalScrollBar().setValue(
                detailsTextScrollPane.getVerticalScrollBar().getMaximum());
    }

    /**
     * A finished task hides the dialog and saves whether details were visible, for the next
     * initialize. An unfinished one is asked to cancel, and a refusal is signalled with a system
     * beep.
     */
    protected void tryClose() {
        logger.debug("ProgressDialog.tryClose()");
        if (task.isFinished()) {
            this.setVisible(false);
            setIconAnimationEnabled(false);
            if (preferences != null) {
                preferences.setMruShowProgressDialogDetails(detailsTextScrollPane.isVisible());
            }
        } else {
            if (!task.requestCancel()) {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
}
