package com.raldemex.swing;

import com.raldemex.util.Logger;
import com.raldemex.util.ProgressMonitor;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JWindow;
import javax.swing.border.Border;

/**
 * Splash window showing an "about" panel above a progress panel.
 * Progress and visibility updates are run directly when called on the EDT,
 * otherwise they are queued onto the EDT.
 */
public class Splash extends JWindow {

    /**
     * Shared by all instances, so log lines identify the method in the message text rather than by
     * logger.
     */
    private static final Logger logger = Logger.getLogger(Splash.class);
	protected ProgressPanel m_progressPanel = new ProgressPanel( 100, "");
    protected JPanel m_aboutPanel;
    protected Border m_oldAboutBorder;
    protected JPanel m_splashPanel = new JPanel();


	/**
	 * Create an "about" splash window, and that is positioned in the center
	 * of the main screen.
	 */
	public Splash( String build, String device, String version  ) {
		this( new AboutPanel(build, device, version) );
	}

	/**
	 * 
	 * Create an "about" splash window
	 */
	public Splash (JPanel panel) {
		this(panel, null);
	}

    /**
     * Set only by the constructor that takes a monitor; otherwise it stays null and dispose()
     * skips the finish call.
     */
    protected ProgressMonitor progressMonitor = null;

    /**
     * create a progress dialog that connects to a progress monitor
     */
    public Splash(JPanel panel, Window parent, ProgressMonitor pm)
    {
        this(panel, parent);
        progressMonitor = pm;
        // The monitor may report from any thread; setProgress moves the update onto the EDT. The
        // isComplete flag is ignored here, and pm must not be null.
        pm.addProgressListener(new ProgressMonitor.ProgressListener() {
                public void progressChanged(String currentTask, 
                                            int percentComplete, 
                                            boolean isComplete) {
                    setProgress(percentComplete, currentTask);
                }
            });
    }
    
    /**
     * Create an "about" splash window, parented to the given
     * parent, and positioned in the center of the main screen.
     */
    public Splash(JPanel panel, Window parent) {
        super(parent);
        m_aboutPanel = panel;
        // Saved so the panel's original border can be put back each time the window is hidden.
        m_oldAboutBorder = m_aboutPanel.getBorder();
        // A layout failure is only printed; the window is still built and centred using whatever
        // size it has.
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension winSize = getSize();
        // Clamping to the screen keeps the offsets below from going negative, so an oversized
        // window is pinned to the top-left corner.
        if (winSize.height > screenSize.height)
            winSize.height = screenSize.height;
        if (winSize.width > screenSize.width)
            winSize.width = screenSize.width;
        // For a 1920x1080 screen and a 600x400 window this gives (660, 340).
        setLocation((screenSize.width - winSize.width) / 2, (screenSize.height - winSize.height) / 2);
    }

    void jbInit() throws Exception {
        m_splashPanel.setBorder( BorderFactory.createEtchedBorder() );
        m_splashPanel.setLayout( new GridBagLayout() );
        
        // Weights of 1.0 give the about panel all extra space; the separator and progress rows
        // stay at preferred height.
        m_splashPanel.add( m_aboutPanel,
                           new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                                  , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new 
                                                  Insets(0, 0, 0, 0), 0, 0));
        
        m_splashPanel.add( new JSeparator(),
                           new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                                  , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new 
                                                  Insets(0, 0, 0, 0), 0, 0));
        
        // Stretches only horizontally and is anchored top-right within its row.
        m_splashPanel.add(m_progressPanel, 
                          new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                 ,GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL
                                                 , new Insets(0, 0, 0, 0), 0, 0)); 
        
        getContentPane().add( m_splashPanel );
        // Must follow the adds, because the constructor centres the window using the packed size.
        pack();
    }

    public void setProgress( int currentProgress, String currentTask ) {
        logger.debug("Splash.setProgress() - currentProgress=" 
                      + currentProgress + ", currentTask=" + currentTask);
        
        // Values over 100 are only logged and are still passed on unchanged.
        if (currentProgress > 100)
        {
            logger.warn("Splash.setProgress set to greater than 100% - \"" 
                        + currentTask + "\" = " + currentProgress);
        }
        // The values are captured now, so later calls cannot alter an update already queued.
        SwingProgressUpdater spu = new SwingProgressUpdater(currentProgress, currentTask);
        
        /*
         * Invoke later unless we are on the EDT
         */
        if (EventQueue.isDispatchThread())
        {
            // On the EDT the update applies at once, before any still-queued updates from other
            // threads, which may then overwrite it with older values.
            spu.run();
        }
        else
        {
        	// Queued updates run in the order they were posted.
        	EventQueue.invokeLater(spu);
        }
        
    }

    class SwingProgressUpdater implements Runnable {

        private int m_currentProgress;
        private String m_currentTask;
        public SwingProgressUpdater( int currentProgress, String currentTask) {
            m_currentProgress = currentProgress;
            m_currentTask = currentTask;
        }
        
        public void run() {
            m_progressPanel.setCurrentTask(m_currentTask);
            m_progressPanel.setCurrentProgress(new Integer(m_currentProgress));
        }
    }

	@Override
	public void setVisible( boolean visibleFlag ) {
	    logger.debug("Splash.setVisible() - visibleFlag=" + visibleFlag);
	    
        // Off the EDT this returns before the window actually changes, so isVisible() may still
        // report the old state.
        SwingVisibilityUpdater sv = new SwingVisibilityUpdater(visibleFlag);
        
		/*
		 * Invoke later unless we are on the EDT
		 */
		if (EventQueue.isDispatchThread())
		{
			sv.run();
		}
		else
		{
			EventQueue.invokeLater(sv);
		}
		
	}
	
	/**
	 * The only path to JWindow.setVisible; it is always reached through the EDT dispatch in
	 * setVisible.
	 */
	protected void setVisibleInternal(boolean visibleFlag)
	{
		super.setVisible(visibleFlag);

		if (!visibleFlag) {
		    m_aboutPanel.setBorder( m_oldAboutBorder );
		} 
	  }
	
	/*
	 * Override dispose() to ensure that when the window is disposed,
	 * we call the progressMonitor finish() to notify ProgressMonitor
	 * listeners that we're finished.
	 */
	@Override
	public void dispose()
	{
        // Listeners are told the work is done before the window's resources are released.
        if (progressMonitor != null)
            progressMonitor.finish(null);
        super.dispose();
	}

	class SwingVisibilityUpdater implements Runnable
	{
	    private boolean m_newVisibility;
	    public SwingVisibilityUpdater(boolean newVisibility)
	    {
	        m_newVisibility = newVisibility;
	    }
	    
		public void run()
		{
		    Splash.this.setVisibleInternal(m_newVisibility);
		}
	}

}
