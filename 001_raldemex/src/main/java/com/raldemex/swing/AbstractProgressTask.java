package com.raldemex.swing;

import com.raldemex.util.Logger;
import com.raldemex.util.ProgressMonitor;
import com.raldemex.util.Resources;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * An abstract implementation of a progress-style task to be shown to the user.
 * 
 * <p>A progress-style task is defined as "a task of finite length that must
 * be executed in a separate thread to the Swing thread, during which the GUI
 * must not be usable" (e.g. file import, building an installation file). While
 * executing, a dialog showing the progress is shown to the user.
 * 
 * <p>This class encapsulates most of the functionality for performing a task in a
 * separate thread.  The subclass must only provide the actual code that performs the
 * action and the necessary resources.
 * 
 * <p>The subclass is required to define resources using a key of "task.<resourceKey>.x"
 * in the underlying {@link Resources} bundle, where resourceKey is the value passed
 * to the {@link #AbstractProgressTask(Window, ProgressDialogPreferences, String)}
 * constructor), and "x" is one of:
 * 
 * <ul>
 *   <li><code>title</code> - The window title.
 * </ul>
 * 
 * <p>The subclass meanwhile must implement the {@link #performTask()} method,
 * which performs the complete task.
 * The method may execute for an arbitrary length of time, but should poll
 * {@link Thread#interrupt() Thread.interrupted()} periodically, and cease
 * execution if Thread.interrupted() returns <code>true</code>.
 * 
 * This method should call {@link #startSubTask(double)} to indicate the start of each
 * stage of the task.
 */
public abstract class AbstractProgressTask
{
    /**
     * Common Logger
     */
    private static final Logger logger = Logger.getLogger(AbstractProgressTask.class);

    /**
     * Resources for "common" text, which will be the same across many different tasks.
     */
    private static final Resources COMMON_RESOURCES = Resources.getCommonResources();
    
    /**
     * The number of miliseconds since the task started after which time the progress task
     * becomes cancellable anyway.
     */
    static final long TASK_TIMEOUT = 60 * 1000;

    /**
     * Constructor.
     *
     * @param parent The parent window
     * @param preferences Where preferences should be obtained/stored
     * @param resourceKey The top-level resources key for the task (see {@link AbstractProgressTask})
     */
    public AbstractProgressTask(Window parent, ProgressDialogPreferences preferences, String resourceKey)
    {
        // Defaults: cancellable, no details button, and millisToPopup 0. With 0, execute does not
        // wait before deciding whether to show the dialog.
        this(parent, preferences, resourceKey, true, false, 0);
    }

    /**
     * Constructor.
     *
     * @param parent The parent window
     * @param preferences Where preferences should be obtained/stored
     * @param resourceKey The top-level resources key for the task (see {@link AbstractProgressTask})
     * @param canCancel Whether the user can cancel the search (can be enabled/disabled during
     *        a search using {@link #setCanCancel(boolean)}).
     * @param displayDetails Whether the "Show details" button is made available to the user.
     * @param millisToPopup the length of time after which the progress dialog will appear
     */
    public AbstractProgressTask(Window parent, 
        ProgressDialogPreferences preferences, 
        String resourceKey,
        boolean canCancel,     
        boolean displayDetails,
        int millisToPopup)
    {
        // The parent is required because it owns the progress dialog.
        if (parent == null)
        {
            throw new NullPointerException("AbstractProgressTask parent == null");
        }
        // Key "import" becomes "task.import". The prefixed form is stored and also names the
        // worker thread.
        resourceKey = "task." + resourceKey;
        
        this.resourceKey = resourceKey;
        this.displayDetails = displayDetails;
        this.millisToPopup = millisToPopup; 

        // A Frame parent gets a Frame-owned dialog; any other parent is cast to Dialog.
        if (parent instanceof Frame)
        {
            taskProgressDialog = new TaskProgressDialog((Frame)parent, preferences);
        }
        else
        {
            taskProgressDialog = new TaskProgressDialog((Dialog)parent, preferences);
        }

        // This calls the abstract getResourceString from the constructor. A subclass
        // implementation runs before that subclass's own field initialisers, so it must not depend
        // on them.
        taskProgressDialog.setTitle(getResourceString("title"));
        setCanCancel(canCancel);

        // The thread is created here but only started by execute, which happens once.
        this.executionThread = new Thread(resourceKey)
        {
            public void run()
            {
                try
                {
                    logger.debug("AbstractTask.executionThread: calling performTask()");
                    AbstractProgressTask.this.performTask();
                    logger.debug("AbstractTask.executionThread: performTask() done");
                }
                catch (Exception e)
                {
                    logger.debug("AbstractTask.doTask() exception: ", e);
                    // Ordinary exceptions, including InterruptedException on cancel, are stored
                    // for execute to report. finished is still set below.
                    AbstractProgressTask.this.exception = e;
                }
                catch(Throwable e)
                {
                    logger.fatal("AbstractTask.doTask() serious exception: ", e);
                    // An Error is wrapped and finished is set first, so the GUI is still told.
                    // Then it is rethrown so the thread ends abnormally.
                    AbstractProgressTask.this.exception = new RuntimeException(e);
                    AbstractProgressTask.this.setHasFinished();
                    throw new RuntimeException(e);
                }
                AbstractProgressTask.this.setHasFinished();
            }

        };
    }

    /**
     * Complete the task (e.g., display complete dialog...).
     */
    private void setHasFinished()
    {
        logger.debug("AbstractTask.setHasFinished()");
        // finished is volatile and set before the GUI callback. This lets execute see completion
        // as soon as the worker returns.
        finished = true;

        // Monitor and dialog updates are posted to the Swing thread because this method runs on
        // the worker.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                logger.debug("AbstractTask.setHasFinished(): notifying GUI");

                // An InterruptedException means the user cancelled, which is not reported as a
                // failure.
                boolean error = AbstractProgressTask.this.exception != null
                                    && !(AbstractProgressTask.this.exception instanceof InterruptedException);

                if (error)
                {
                    // The message is added only when non-null. appendDetailsText would ignore an
                    // empty one anyway.
                    if (exception.getMessage() != null)
                    {
                        AbstractProgressTask.this
                                .appendDetailsText(AbstractProgressTask.this.exception.getMessage());
                    }
                    progressMonitor.finish(getFailedSubTaskText(), true);
                    taskProgressDialog.setIconAnimationEnabled(false);

                    // The error dialog appears only when details are enabled. Otherwise the
                    // failure shows only as the failed sub-task text.
                    if (AbstractProgressTask.this.displayDetails)
                    {
                        showErrorDialog(taskProgressDialog, AbstractProgressTask.this.exception);
                    }
                }
                else
                {
                    progressMonitor.finish(getFinishedSubTaskText(), false);
                }

                AbstractProgressTask.this.taskProgressDialog.notifyHasFinished(error);
            }
        });
    }

    /**
     * Whether detailed progress text should be displayed (eg a scrolling pane of text).
     *
     * @return true iff the details are to be displayed
     */
    protected final boolean displayDetails()
    {
        return this.displayDetails;
    }

    /**
     * Get the final progress value that will be shown in the progress dialog when this task 
     * finishes. This value is used to draw the progress bar (if enabled). 
     * 
     * <p>The value should typically be the same as the sum of all the
     * progress values passed to {@link #startSubTask}. The tick label will use
     * these values to display subsequent progress. Returning a value of 0 disables the
     * progress bar, and will not display any labels for the increments.
     *
     * @return the final progress value.
     */
    protected abstract double getFinalProgressValue();

    /**
     * The text displayed in the label under the progress bar once the task
     * has completed erroneously (e.g. "Failed").
     * 
     * <p>The default will return a string from {@link #COMMON_RESOURCES}.
     * 
     * @return the resource, <code>null</code> not to display such text. 
     */
    protected String getFailedSubTaskText()
    {
        return COMMON_RESOURCES.getString("swing.AbstractProgressTask.taskFailedSubTaskText");
    }
    
    /**
     * The text displayed in the label under the progress bar once the task
     * has completed successfully (e.g. "Finished").
     * 
     * <p>The default will return a string from {@link #COMMON_RESOURCES}.
     * 
     * @return the resource, <code>null</code> not to display such text.
     */
    protected String getFinishedSubTaskText()
    {
        return COMMON_RESOURCES.getString("swing.AbstractProgressTask.taskFinishedSubTaskText");
    }
    
    /**
     * Override if you want a custom error dialog.
     *
     * @param parent the parent to show the dialog over
     * @param e the exception caught
     */
    protected void showErrorDialog(Component parent, Exception e)
    {
        if (parent == null)
        {
            parent = taskProgressDialog;
        }
        
        MessageDialog messageDialog=new MessageDialog(COMMON_RESOURCES);
        messageDialog.showMessageDialog(parent, MessageDialog.Icons.ERROR, "swing.AbstractProgressTask.errorDialog", e);
    }

    /**
     * The main execution method containing all the  task for the action.
     *
     * @throws Exception if the action fails
     * @throws InterruptedException if the action is interrupted during execution
     */
    protected abstract void performTask()
            throws InterruptedException, Exception;

    /**
     * Indicates a new stage of processing in the task.
     * 
     * <p>The subtask name is used to determine the text displayed to the user.
     * 
     * <p>This method must be called by the subclass at least once, and multiple
     * times as the task progresses.
     * 
     * The y progress arguments cannot exceed the sum of the value returned by {@link #getFinalProgressValue}.
     * In other words, if the task is divided into two stages, the first stage using 40 units, the second stage using
     * 60 units, then {@link #getFinalProgressValue} must return 100.
     * 
     * If the final progress value is 0 then the absolute y value will be used. This should really
     * only be done if the size of the task is not really quantifiable.
     * @param progressIncrement how much progress this stage makes up
     */
    protected final void startSubTask(double progressIncrement)
    {
        startSubTask(progressIncrement, "");
    }

    /**
     * Indicates a new stage of processing in the task, with an additional description.
     * 
     * <p>The subtask name is used to determine the text displayed to the user.
     * 
     * <p>This method must be called by the subclass at least once, and multiple
     * times as the task progresses.
     * 
     * The y progress arguments cannot exceed the sum of the value returned by {@link #getFinalProgressValue}.
     * In other words, if the task is divided into two stages, the first stage using 40 units, the second stage using
     * 60 units, then {@link #getFinalProgressValue} must return 100.
     * 
     * If the final progress value is 0 then the absolute y value will be used. This should really
     * only be done if the size of the task is not really quantifiable.
     * @param progressIncrement how much progress this stage makes up
     * @param currentSubtask a short description of the subtask being performed (note this should be a very
     *              short and user-friendly string)
     */
    protected final void startSubTask(final double progressIncrement, final String currentSubtask)
    {    
        // Calls from the worker are reposted to the Swing thread and return at once, so the worker
        // never waits on the GUI. invokeLater keeps posted calls in order.
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    startSubTask(progressIncrement, currentSubtask);
                }
            });
            return;
        }
        
        // Calls still queued after execute has returned are dropped because the dialog has already
        // been disposed.
        if (executeHasReturned) 
        {
            // coverage-off-start
            return;
            // coverage-off-end
        }
            
        if(currentSubtask!=null && currentSubtask.length()>0 )
        {
            logger.info("AbstractTask.startSubTask: "+currentSubtask);
        }
 
        // A detail line is added only when the description differs from the current task.
        // Repeating a stage name therefore adds no duplicate line.
        if(currentSubtask!=null && currentSubtask.length() > 0 && !currentSubtask.equals(this.progressMonitor.getCurrentTask()) )
        {
            appendDetailsText(currentSubtask);
        }
   
        // A null description is passed as "", so the monitor never receives null.
        progressMonitor.startTask(currentSubtask==null?"":currentSubtask, progressIncrement);
    }

    /**
     * Reset the current subtask - indicates that the previous subtask wasn't completed,
     * and tells the progress monitor to reset it.
     */
    protected final void resetSubTask()
    {
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    resetSubTask();
                }
            });
            return;
        }
        progressMonitor.resetTask();
    }

    /**
     * Allows the task to append additional text to the details (if displayed).
     *
     * @param text the text (line) to display to the user
     */
    protected void appendDetailsText(final String text)
    {
        // Empty text is ignored before any thread hop.
        if(text==null || text.length()==0)
        {
            return;
        }
        
        // This is checked both on the caller's thread and again when the reposted call runs on the
        // Swing thread.
        if (executeHasReturned) 
        {
            // coverage-off-start
            return;
            // coverage-off-end
        }
        
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    appendDetailsText(text);
                }
            });
           return;
        }
        else
        {
            taskProgressDialog.appendDetailsText(text);
        }
    }

    /**
     * Sets whether the task can now be cancelled.  This can be changed during execution.
     * The task can also be cancelled once {@link #getTaskTimeout()} miliseconds have passed since {@link #execute} was called.
     * @param canCancel Whether it can be cancelled
     */
    synchronized protected void setCanCancel(boolean canCancel)
    {
        this.canCancel = canCancel;
    }

    /**
     * Get whether the task can now be cancelled.
     *
     * @return whether task can be cancelled.
     */
    synchronized protected boolean getCanCancel()
    {
        // Cancellable if the flag is set or the timeout has passed. With the default 60000 ms,
        // setCanCancel(false) still allows cancel 61 s after start.
        return this.canCancel || System.currentTimeMillis() - this.startTime > getTaskTimeout();
    }

    /**
     * Called when the user presses the cancel button. If the task cannot be cancelled, it returns false.
     * Otherwise it interrupts the execution thread.
     *
     * <p>
     * Note that the task isn't guaranteed to stop - it may continue in a background thread.
     * </p>
     * @return whether the task was cancelled
     */
    synchronized public boolean requestCancel()
    {
        // Shares this object's lock with setCanCancel. interrupt only asks; performTask must poll
        // Thread.interrupted() to stop.
        if (!getCanCancel())
        {
            logger.info("AbstractTask.requestCancel(): Ignoring cancellation request as cancellation is disabled");
            return false;
        }
        else
        {
            logger.info("AbstractTask.requestCancel(): Interrupting the execution thread");
            this.executionThread.interrupt();
            return true;
        }
    }

    /**
     * Return whether the task has finished.
     *
     * @return true iff the task has finished.
     */
    public boolean isFinished()
    {
        return this.finished;
    }

    /**
     * Executes the task.<br>
     * This may only be called once and must be called from the Swing thread (so <code>SwingUtilities.isEventDispatchThread()</code> must
     * be <code>true</code>). This method blocks until the execution has completed - this may be by success, an error or by the user
     * cancelling.
     *
     * @throws InterruptedException if the task was cancelled by the user, or if another task is already running.
     * @throws InvocationTargetException if an Exception was caught during execution.
     */
    public final void execute()
            throws InterruptedException, InvocationTargetException
    {
        logger.debug("AbstractTask.execute()");
        // finished is set only by the worker, so a second call after completion fails here.
        if (this.finished)
        {
            throw new RuntimeException("Cannot execute a task more than once");
        }

        if(!SwingUtilities.isEventDispatchThread())
        {
            throw new RuntimeException("Tasks can only be executed from the GUI/Swing thread");
        }
        
        // Check there isn't another task in progress
        synchronized (taskInProgressLock)
        {
            // The lock and slot are static, so only one task runs across all instances. A refused
            // start surfaces as InterruptedException, the same as a cancel.
            if(taskInProgress != null)
            {
                // coverage-off-start

                String message = "Aborting attempted execution of " + this
                    + " because another task is already running: " + taskInProgress;

                logger.warn("AbstractTask.execute(): " + message);
                throw new InterruptedException(message);
                
                // coverage-off-end

            }
            taskInProgress = this;
        }

        try
        {
            double finalProgressValue = getFinalProgressValue();
            
            // A final value of zero or less gives an open-ended monitor with Double.MAX_VALUE and
            // false. The absolute increments are then used and no progress bar is drawn.
            if (finalProgressValue <= 0)
            {
                progressMonitor = new ProgressMonitor(Double.MAX_VALUE, false);
            }
            else
            {
                progressMonitor = new ProgressMonitor(getFinalProgressValue(), true);
            }
                
            // The dialog listens before the thread starts, so no progress event is missed.
            progressMonitor.addProgressListener(taskProgressDialog);

            // Set before the thread starts, so the cancel timeout counts from launch.
            startTime = System.currentTimeMillis();
            logger.debug("AbstractTask.execute(): initializing progress dialog");

            taskProgressDialog.initialize(this);

            logger.debug("AbstractTask.execute(): starting thread");
            executionThread.start();

            try
            {
                // Wait a while for it to complete. If the task is short enough then don't
                // display the dialog at all.
                if(millisToPopup>0)
                {
                    // This blocks the Swing thread for up to millisToPopup ms. A task finishing
                    // within that time never shows the dialog. Worker calls posted to the Swing
                    // thread in the meantime wait in the queue.
                    executionThread.join(millisToPopup);
                }
            }
            catch(InterruptedException e)
            {
                // coverage-off-start
                // The UI thread will generally not be interrupted
            }
            // coverage-off-end
            
            if (!isFinished())
            {
                logger.debug("AbstractTask.execute(): displaying progress dialog");
                
                // Still not finished, so display the dialog (since the thread itself
                // is abstracted from this behaviour).
                taskProgressDialog.pack();
                taskProgressDialog.setLocationRelativeTo(taskProgressDialog.getOwner());
                taskProgressDialog.setVisible(true);
            }
            logger.debug("AbstractTask.execute(): checking execution thread has quit");
            // Interrupts the worker if it is still running, then waits with no limit. A
            // performTask that ignores interrupts keeps the Swing thread blocked here.
            this.executionThread.interrupt(); // incase they didn't listen to the interrupt signal...
            this.executionThread.join();
            logger.debug("AbstractTask.execute(): done");

            // A cancel is rethrown as itself. Any other failure, including a wrapped Error,
            // becomes an InvocationTargetException.
            if (this.exception instanceof InterruptedException)
            {
                logger.info("AbstractProgressTask.execute(): User cancelled the task");
                throw (InterruptedException)this.exception;
            }
            else if (this.exception != null)
            {
                throw new InvocationTargetException(this.exception);
            }
        }
        finally
        {
            // Set before dispose so that queued startSubTask and appendDetailsText calls become
            // no-ops.
            executeHasReturned = true;
            
            taskProgressDialog.dispose();
            synchronized (taskInProgressLock)
            {
                // The slot is released on every path, so a failed task does not block later ones.
                taskInProgress = null;
            }
        }
    }

    /**
     * Gets a string value from the resources bundle using the specified key and the
     * optional arguments.
     * 
     * <p>This key must be prefixed with <code>"task.[key]."</code>,
     * e.g. <code>"task.xyz.title"</code>.
     *
     * @param resourceKey The part of the resource key after the "task.<key>." part (e.g. "title").
     * @param args the optional arguments
     * @return a required String
     */
    abstract protected String getResourceString(String resourceKey, Object... args);

    /*======================================================
     * Internals
     *======================================================*/

    /**
     * The time at which the task starts to execute.
     */
    private long startTime;

    /**
     * Whether the task can now be cancelled.
     */
    private boolean canCancel = true;

    /**
     * The thread on which this task executes.
     */
    protected Thread executionThread;

    /**
     * The dialog used to show to the user their progress through the task.
     */
    private final TaskProgressDialog taskProgressDialog;

    /**
     * The exception (if any) that occurred while executing the task.
     */
    private Exception exception = null;

    /**
     * Whether the task has finished executing.
     */
    private volatile boolean finished = false;

    /**
     * The object that is used to track progress through the task.
     * Also provides start/stop listeners for the GUI.
     */
    private ProgressMonitor progressMonitor;

    /**
     * The resource key
     */
    final protected String resourceKey;
    
    /**
     * Whether to display the details panel. This is currently set in the constructor but
     * maybe should be set in execute()?
     */
    final protected boolean displayDetails;

    /**
     * The amount of time to pause before popping up a dialog (for short tasks).
     *
     * This cannot be changed after the task starts.
     */
    final protected int millisToPopup;

    /**
     * Locks the <code>taskInProgress</code> attribute.
     */
    private static final Object taskInProgressLock = new Object();
    
    /**
     * Used to prevent multiple tasks from running at the same time.
     */
    private static AbstractProgressTask taskInProgress = null;
    
    /**
     * Whether {@link #execute()} has returned.
     */
    private volatile boolean executeHasReturned = false;
    
    /**
     * Returns the timeout after which the progress task becomes cancellable regardless of the canCancel state.
     * @return the timeout in miliseconds
     */
    protected long getTaskTimeout()
    {
        return TASK_TIMEOUT;
    }

    /**
     * Accesses the progress dialog preferences.
     */
    public interface ProgressDialogPreferences
    {
        /**
         * Set whether details checkbox has been selected.
         *
         * @param show whether to show the details.
         */
        void setMruShowProgressDialogDetails(boolean show);

        /**
         * Get whether details checkbox has been selected.
         *
         * @return whether to show the details.
         */
        boolean getMruShowProgressDialogDetails();
    }

    /**
     * Gets the parent window associated with the task, i.e. the progress dialog.
     * @return the parent window associated with the AbstractProgressTask.
     */
    protected Component getParentWindow()
    {
        // Returns the progress dialog, not the parent passed to the constructor.
        return taskProgressDialog;
    }
}
