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
 *  ProgressDialog contains a button to show/hide a TextArea for printing details
 *  of the task progress, such as errors.
 *  It has a progress bar, which is indeterminate when the task's final
 *  progress value is not positive.
 *  It has a close button that is enabled only when the task finished with
 *  an error and details are displayed.
 */
class TaskProgressDialog extends JDialog implements ProgressMonitor.ProgressListener {

	private static final long serialVersionUID = -8890463737958970945L;
	private static final Logger logger = Logger.getLogger(TaskProgressDialog.class);
    protected static final Resources resources = Resources.getCommonResources();
    
    /**
     * May be null; every use is guarded and falls back to hiding details.
     */
    protected final AbstractProgressTask.ProgressDialogPreferences preferences;
    
    /*
     * Constants
     */
    static final String DETAILS_BUTTON_SHOW_TEXT = resources.getString("swing.TaskProgressDialog.detailsButton.text.show");
    /**
     * The details button's label doubles as its state: the toggle compares against this text, so
     * the show and hide strings must differ.
     */
    static final String DETAILS_BUTTON_HIDE_TEXT = resources.getString("swing.TaskProgressDialog.detailsButton.text.hide");
    /**
     * Shared by the task label and the details area so both request the same width.
     */
    static final int TEXT_FIELD_COLUMNS = 50;
    
    /*
     * State
     */
    AbstractProgressTask task;
    
    /*
     * GUI components/sections.
     */
    JProgressBar progressBar;
    MultilineLabel subTaskLabel;
    JButton showDetailsButton;
    JButton closeButton;
    JTextArea detailsText;
    JScrollPane detailsTextScrollPane;
    JLabel logo;
    static final ImageIcon spinningIcon = resources.getCommonIcon(Images.RALDEMEX_ICON_SPINING_75x75);
    static final ImageIcon nonSpinningIcon = resources.getCommonIcon(Images.RALDEMEX_ICON_75x75);
    
    /**
     * Construct a ProgressDialog with Frame to own this ProgressDialog.
     * 
     * @param owner the Frame owner
     */
    public TaskProgressDialog(Frame owner, AbstractProgressTask.ProgressDialogPreferences preferences) {
        super(owner);
        this.preferences = preferences;
        init();
    }
    
    /**
     * Construct a ProgressDialog with Dialog to own this ProgressDialog.
     * 
     * @param owner the Dialog owner
     */
    public TaskProgressDialog(Dialog owner, AbstractProgressTask.ProgressDialogPreferences preferences) {
        super(owner);
        this.preferences = preferences;
        init();
    }
    
    /**
     * Common constructor code
     */
    private void init() {
    	
    	// Closing from the title bar goes through tryClose, which hides the dialog only once the
    	// task is finished.
    	setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    	
    	addWindowListener(new WindowAdapter() {
    	    @Override
    	    public void windowClosing(WindowEvent we) {
    	        logger.debug("ProgressDialog.windowClosing()");
    	        
    	        tryClose();
    	        
    	        logger.debug("ProgressDialog.windowClosing(): done");
    	    }
    	});
    	
    	setTitle("<Progress Dialog Title Not Set>");
        
        // Modal, so showing the dialog blocks the caller until tryClose hides it.
        setModal(true);
        // Stays fixed-size until initialize() enables resizing for tasks that display details.
        setResizable(false);        
        
        /*
         * GUI Components
         */
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        /*
         * A logo, a task label, and a progress bar
         */
        logo = new JLabel(nonSpinningIcon);
        logo.setBackground(Color.WHITE);
        logo.setBorder( BorderFactory.createCompoundBorder(
                BorderFactory.createLoweredBevelBorder(),
                BorderFactory.createMatteBorder(10, 0, 0, 0, Color.WHITE)
        ));
        subTaskLabel = new MultilineLabel("");
        subTaskLabel.setColumns( TEXT_FIELD_COLUMNS );
        subTaskLabel.setRows( 1 );
        progressBar = new JProgressBar(0, 100);
        
        showDetailsButton = new JButton("");
        showDetailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The current label, not a separate flag, decides whether this click shows or
                // hides the details.
                if (showDetailsButton.getText().equals(DETAILS_BUTTON_HIDE_TEXT)) {
                    // Hide details
                    showDetailsButton.setText(DETAILS_BUTTON_SHOW_TEXT);
                    detailsTextScrollPane.setVisible(false);
                    // Re-packing makes the dialog shrink or grow with the details pane.
                    pack();
                } else {
                    // Show details
                    showDetailsButton.setText(DETAILS_BUTTON_HIDE_TEXT);
                    detailsTextScrollPane.setVisible(true);
                    pack();
                }
            }
        });
        
        detailsText = new JTextArea("", 6, TEXT_FIELD_COLUMNS);
        detailsText.setEditable(false);
        detailsText.setLineWrap(true);
        detailsText.setWrapStyleWord(true);

        closeButton = new JButton(resources.getString("swing.TaskProgressDialog.closeButton.text"));
        JPanel buttonPanel = ButtonBarFactory.buildCenteredBar(closeButton, showDetailsButton);
        
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TaskProgressDialog.this.tryClose();
            }
        });
                
        // Use standard dialog border.
        panel.setBorder(Borders.DIALOG_BORDER);

        /*
         * Now add all components to panel using constraints. 
         */
        int BORDER_X = LayoutStyle.getCurrent().getUnrelatedComponentsPadX().getPixelSize( this );
        int BORDER_Y = LayoutStyle.getCurrent().getUnrelatedComponentsPadY().getPixelSize( this );
        
        // The logo spans the label and progress-bar rows.
        panel.add( logo, new GridBagConstraints( 0, 0, 1, 2, 0, 0, 
                GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(0, 0, BORDER_Y, BORDER_X), 0, 0 ));
        panel.add( subTaskLabel, new GridBagConstraints( 1, 0, 2, 1, 1, 0.5, 
                GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, 
                new Insets(0, 0, BORDER_Y, 0), 0, 0 ));
        panel.add( progressBar, new GridBagConstraints( 1, 1, 1, 1, 1, 1, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(0, 0, BORDER_Y, 0), 0, 0 ));
        // A weighty of 1E12 against 0.5 and 1 for the other rows gives the details pane virtually
        // all extra height when the dialog is resized.
        panel.add( detailsTextScrollPane = new JScrollPane( detailsText,
    			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
    			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED ), 
                new GridBagConstraints( 0, 2, 2, 1, 1, 1E12, 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
               new Insets(0, 0, BORDER_Y, 0), 0, 0 ));                
        // A weighty of 0 keeps the button bar at its preferred height.
        panel.add( buttonPanel, new GridBagConstraints( 0, 3, 2, 1, 1, 0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(0, 0, 0, 0), 0, 0 ));                                            
        setContentPane( panel );
        
        /* 
         * Re-pack the dialog after the components have been added.
         */
        pack();
    	
    }
    
    /*
     * ProgressMonitor.ProgressListener implementation
     */
    public void progressChanged(String currentTask, int percentComplete,
    		boolean isComplete) {
    	// Avoids building the message string when debug logging is off.
    	if (logger.debugEnabled()) {
        	logger.debug("ProgressDialog.progressChanged(" + currentTask + ", " + percentComplete + ", " + isComplete + ")");    		
    	}
    	// The bar range is 0 to 100; the bar's model clamps values outside it, so 150 shows as
    	// full.
    	progressBar.setValue(percentComplete);
    	// A null or empty task name leaves the previous label text in place.
    	if(currentTask != null && currentTask.length() > 0) {
    		subTaskLabel.setText(currentTask);
    	}
    }
        
    /**
     * Prepares the dialog to show the progress of the given task.
     * The ProgressDialog:<ul>
     * <li> starts the dialog's spinning icon animation
     * <li> clears the task label
     * <li> resets the progress bar, making it indeterminate if the task has no positive final progress value
     * <li> clears the details text
     * <li> either shows or hides the details text according to the preferences.
     * <li> shows or hides the show/hide details and close buttons based on whether the task requested to display details.
     * <li> disables the close button.
     * </ul>
     * 
     * @param task the task to show progress for
     */
    public void initialize(AbstractProgressTask task) {
        logger.info("ProgressDialog.initialize()");
        
    	this.task = task;        
    	double finalProgressValue;
    	try {
    		finalProgressValue = task.getFinalProgressValue();
    	} catch (Throwable t) {
    		// A failing task is treated as having no final value, which makes the bar
    		// indeterminate below.
    		finalProgressValue = -1.0;
    		logger.error("ProgressDialog.initialize: got exception calling getFinalProgressValue: ", t);
    	}
    	
    	subTaskLabel.setText("");
    	detailsText.setText("");
        progressBar.setValue(0);
        // A final value of 0 or below, including the -1 fallback, gives an indeterminate bar.
        progressBar.setIndeterminate(finalProgressValue <= 0);
        
        // Without details, no close button is shown, and notifyHasFinished always goes on to
        // tryClose.
        if (task.displayDetails()) {
            showDetailsButton.setVisible(true);
            closeButton.setVisible(true);
            
            // Details start hidden when no preferences were supplied.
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
        // Enabled again only by notifyHasFinished when the task ended in error.
        closeButton.setEnabled(false);
        
        setIconAnimationEnabled(true);
        setResizable(task.displayDetails());
        pack();

        if (task.isFinished()) {
        	return;
        }
    }
        
    /**
     * Called when the task has finished, so the logo stops spinning and the
     * dialog either closes or waits for the user to hit the Close button.
     * 
     * @param error true if the task finished with an error, in which case the
     * user must press the Close button when it is visible.
     */
    public void notifyHasFinished(boolean error) {
        logger.debug("ProgressDialog.notifyHasFinished(error=" + error + ")");
        
    	// Only an error with a visible close button keeps the dialog open; otherwise tryClose
    	// hides it, provided the task already reports finished.
    	if (closeButton.isVisible() && error) {
    		closeButton.setEnabled(true);
    		closeButton.requestFocusInWindow();
    	} else {
    		tryClose();
    	}
    	
        setIconAnimationEnabled(false);
    }
    
    /**
     * Turns on/off whether icon is spinning
     */
    public void setIconAnimationEnabled(boolean enabled) {
        if (enabled)
            logo.setIcon(spinningIcon);
        else
            logo.setIcon(nonSpinningIcon);
    }
    
    /**
     * Appends the given text and a newline to the end of the
     * progress dialog's details text.
     * @param text
     */
    public void appendDetailsText(String text) {    
    	// Empty text adds no blank line; null text is not accepted.
    	if (text.length() == 0) {
    		return;
    	}
    	// Every entry ends with a newline, so entries never run together.
    	detailsText.append(text + '\n');
    			
    	// scroll to the bottom so latest output is shown
    	detailsTextScrollPane.getVerticalScrollBar().setValue(detailsTextScrollPane.getVerticalScrollBar().getMaximum());

    }

	/**
     * The dialog attempts to close. It only hides if the current task is
     * finished; otherwise it requests cancellation of the task, and beeps
     * if the cancel request is refused.
     */
        protected void tryClose() {
            // initialize() must have set the task first. A refused or pending cancel leaves the
            // dialog open until a later close attempt finds the task finished.
            logger.debug("ProgressDialog.tryClose()");
            
            // Close if task is finished already.
            if (task.isFinished()) {
                // Hiding the modal dialog releases the caller blocked in setVisible(true).
                setVisible(false);
                setIconAnimationEnabled(false);
                if (preferences != null) {
                	// The next initialize() opens the details in the same state the user left
                	// them.
                	preferences.setMruShowProgressDialogDetails(detailsTextScrollPane.isVisible());
                }
            } else {
                // Cancel if task is not finished already.
                if (!task.requestCancel()) {
                    // Cancel not done - cannot close.
                    Toolkit.getDefaultToolkit().beep();
                }
            }            
        }
}
