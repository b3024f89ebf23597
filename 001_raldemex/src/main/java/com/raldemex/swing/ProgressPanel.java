package com.raldemex.swing;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A panel which can be used as a progress bar, or to display progress through a modal task.
 * <p>
 * Properties include:
 * <ul>
 * <li><code>displayTask</code> - whether to display the current task;
 * <li><code>currentTask</code> - displays what a task is currently doing
 * (the label shows "Progress" until it is set);
 * <li><code>displayPercent</code> - whether to display the percentage complete;
 * <li><code>indeterminate</code> - Whether indeterminate progress is being
 * displayed (you can still update the current progress and task).
 * <li><code>currentProgress</code> - the current progress through the task,
 * between 0 and <code>max</code>. Note that the actual displayed
 * progress may be rounded to an integer percentage, and therefore not strictly
 * proportional to the values entered in the <code>currentProgress</code> and
 * <code>max</code> properties.
 * <li><code>max</code> - The maximum value that <code>currentProgress</code> will
 * reach.
 * </ul>
 * 
 */
public class ProgressPanel extends JPanel
{
    /**
     * Properties are boxed and stay null until set, even though the bar shows its own defaults.
     * The setters unbox them for Swing, so passing null throws NullPointerException.
     */
    private Integer currentProgress;
    /**
     * Property events from the setters go through this support only, not through JComponent's own.
     */
    private transient PropertyChangeSupport propertyChangeListeners = new PropertyChangeSupport(this);
    private String currentTask;
    private Boolean displayTask;
    private Boolean indeterminate;
    private Boolean displayPercent;
    private Integer max;
    
    /**
     * Creates a progress panel with the default settings.
     */
    public ProgressPanel()
    {
        try
        {
            // Layout failures are printed and not rethrown, so the panel may be left partly built.
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Constructs a determinate task progress bar, with a maximum progress value.
     * 
     */
    public ProgressPanel(int max, String initialTask)
    {
        // The default layout is built first, then max, then the task label.
        this();
        setMax(new Integer(max));
        setCurrentTask(initialTask);
    }

    /**
     * The components of this panel.
     */
    protected GridBagLayout gridBagLayout1 = new GridBagLayout();
    protected JLabel currentTaskLabel = new JLabel();
    protected JProgressBar progressBar = new JProgressBar();

    /**
     * Lays out the components of this panel.
     * 
     */
    void jbInit() throws Exception
    {
        // The label reads "Progress" until setCurrentTask is called.
        currentTaskLabel.setText("Progress");
        this.setLayout(gridBagLayout1);
        // The size is fixed at 450 by 70, whatever the task text's length.
        this.setMinimumSize(new Dimension(450, 70));
        this.setPreferredSize(new Dimension(450, 70));
        this.add(currentTaskLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.add(progressBar, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    // Standard JavaBeans support which allows external components to register
    // an interest in when any of the properties change
    public synchronized void removePropertyChangeListener(PropertyChangeListener l)
    {
        // Listeners are registered with both supports, so they hear JComponent's own events and
        // this panel's property events. Removal mirrors this.
        super.removePropertyChangeListener(l);
        propertyChangeListeners.removePropertyChangeListener(l);
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener l)
    {
        super.addPropertyChangeListener(l);
        propertyChangeListeners.addPropertyChangeListener(l);
    }

    /**
     * Sets the current progress bar value - must be between 0 and
     * <code>max</code>.
     * 
     * @param newCurrentProgress
     *            Must be between 0 and <code>max</code>.
     */
    public void setCurrentProgress(
            Integer newCurrentProgress)
    {
        Integer oldCurrentProgress = currentProgress;
        currentProgress = newCurrentProgress;
        // The bar's model clamps values outside 0 to max, but the property keeps the raw value.
        progressBar.setValue(currentProgress);
        // No event is fired when the old and new values are equal and non-null.
        propertyChangeListeners.firePropertyChange("currentProgress", oldCurrentProgress, newCurrentProgress);
    }

    /**
     * Returns the value of the 'currentProgress' property.
     * 
     */
    public Integer getCurrentProgress()
    {
        return currentProgress;
    }

    /**
     * Sets the description of the current task being performed. Can be used to call
     * it "reading input" or "optimising"...
     * 
     */
    public void setCurrentTask(String newCurrentTask)
    {
        String oldCurrentTask = currentTask;
        currentTask = newCurrentTask;
        currentTaskLabel.setText(currentTask);
        propertyChangeListeners.firePropertyChange("currentTask", oldCurrentTask, newCurrentTask);
    }

    /**
     * Returns a user-readable description of the current task.
     * 
     * @see #currentTask.
     */
    public String getCurrentTask()
    {
        return currentTask;
    }

    /**
     * Controls whether a user-readable description of the current task should be
     * displayed along with the bar.
     * 
     */
    public void setDisplayTask(Boolean newDisplayTask)
    {
        Boolean oldDisplayTask = displayTask;
        displayTask = newDisplayTask;
        // GridBagLayout skips invisible components. The panel keeps its fixed preferred size.
        currentTaskLabel.setVisible(displayTask);
        propertyChangeListeners.firePropertyChange("displayTask", oldDisplayTask, newDisplayTask);
    }

    /**
     * Returns the value of the 'displayTask' property.
     * 
     */
    public Boolean getDisplayTask()
    {
        return displayTask;
    }

    /**
     * Controls whether the progress bar displays an indeterminate indicator
     * "spinning" rather than a completion level.
     *  
     */
    public void setIndeterminate(Boolean newIndeterminate)
    {
        Boolean oldIndeterminate = indeterminate;
        indeterminate = newIndeterminate;
        progressBar.setIndeterminate(indeterminate);
        propertyChangeListeners.firePropertyChange("indeterminate", oldIndeterminate, newIndeterminate);
    }

    /**
     * Gets whether the progress bar displays an indeterminate indicator
     * "spinning" rather than a completion level.
     * @see #indeterminate.
     */
    public Boolean getIndeterminate()
    {
        return indeterminate;
    }

    /**
     * Controls whether the overall task completion level (from zero to 100%) percentage should be shown.
     * 
     */
    public void setDisplayPercent(Boolean newDisplayPercent)
    {
        Boolean oldDisplayPercent = displayPercent;
        displayPercent = newDisplayPercent;
        // With no string set, the bar paints a rounded percentage. For example, max 3 and progress
        // 1 shows "33%".
        progressBar.setStringPainted(displayPercent);
        propertyChangeListeners.firePropertyChange("displayPercent", oldDisplayPercent, newDisplayPercent);
    }

    /**
     * Gets <code>true</code> if the overall task completion level (from zero to 100%) percentage should be shown.
     * 
     * @see #displayPercent.
     */
    public Boolean getDisplayPercent()
    {
        return displayPercent;
    }

    /**
     * Sets the maximum value of the 'currentProgress' property.
     * @param newMax
     */
    public void setMax(Integer newMax)
    {
        Integer oldMax = max;
        max = newMax;
        // If the current value is above the new maximum, the model lowers the displayed value. The
        // currentProgress property is left unchanged.
        progressBar.setMaximum(max);
        propertyChangeListeners.firePropertyChange("max", oldMax, newMax);
    }

    /**
     * Returns the maximum value of the progress bar.
     * @see #max.
     */
    public Integer getMax()
    {
        return max;
    }
}
