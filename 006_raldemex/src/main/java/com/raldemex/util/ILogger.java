package com.raldemex.util;

/**
 * General purpose logging interface. 
 * 
 * As well as debug, info, warning, error, fatal & force 
 * methods, the presence of crit and forceEnabled
 * methods are needed.  These are needed for performance hooks (via 
 * way of the wrappers) and to output messages at the desired thresholds but which 
 * don't necessarily display at the ERROR/WARNING/INFO levels.
 *  
 * Setting the thresholds will operate as follows:
 * 
 * <ul>
 * <li> setting critical will set only thresholds for crit and forced to print
 * <li> setting fatal will set only thresholds for fatal, crit and forced to print
 * <li> setting error will set only thresholds for error, fatal, crit and forced to print
 * <li> setting warn will set only thresholds for warn, error, fatal, crit and forced to print
 * <li> setting info will set only thresholds for info, warn, error, fatal, crit and forced to print
 * <li> setting debug will set only thresholds for debug, info, warn, error, fatal, crit and forced to print
 * <li> setting forced will set only thresholds for crit and forced to print
 * </ul>
 * 
 * Note that calling the method with any of the above to set the priority on the logging 
 * has no effect on the internal state of the underlying Logger. However, it would be possible 
 * for the wrappers to do some magic to set the logging level appropriately for that Logger
 * so that extra tracing only occurs when you actually want it to
 */
public interface ILogger
{
	
	/**
	 * Sets the priority threshold for logging. If only logging a certain type of event, such as
	 * error or warning events, then set the level here.
	 * @param level The logger level to log from
	 */
	public void setThreshold(String level);
	
	/**
	 * True if the debug threshold is set.
	 * @return True if output will occur.
	 */
	public boolean debugEnabled();
	
	/**
	 * True if the info threshold is set.
	 * @return True if output will occur.
	 */
	public boolean infoEnabled();
	
	/**
	 * True if the warning threshold is set.
	 * @return True if output will occur.
	 */
	public boolean warnEnabled();
	
	/**
	 * True if the error threshold is set.
	 * @return True if output will occur.
	 */
	public boolean errorEnabled();
	
	/**
	 * True if the fatal threshold is set.
	 * @return True if output will occur.
	 */
	public boolean fatalEnabled();
	
	/**
	 * True if the critical threshold is set - since critical sits 
	 * alone a level needs to be set for it as a wrapper
	 * @return True if output will occur.
	 */
	public boolean critEnabled();
	
	/**
	 * True if the force threshold is set - since forced sits 
	 * alone a level needs to be set for it as a wrapper 
	 * @return True if output will occur.
	 */
	public boolean forceEnabled();
	
	/**
	 * Whenever a debug threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 */
	public void debug(String message);
	
	/**
	 * Whenever a debug threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 * @param throwable The exception thrown that is the reason for this logging event.
	 */
	public void debug(String message, Throwable throwable);
	
	/**
	 * Whenever a info threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 */
	public void info(String message);
	
	/**
	 * Whenever a info threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 * @param throwable The exception thrown that is the reason for this logging event.
	 */
	public void info(String message, Throwable throwable);
	
	/**
	 * Whenever a warning threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 */
	public void warn(String message);
	
	/**
	 * Whenever a warning threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 * @param throwable The exception thrown that is the reason for this logging event.
	 */
	public void warn(String message, Throwable throwable);
	
	/**
	 * Whenever a error threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 */
	public void error(String message);
	
	/**
	 * Whenever a error threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 * @param throwable The exception thrown that is the reason for this logging event.
	 */
	public void error(String message, Throwable throwable);
	
	/**
	 * Whenever a fatal threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 */
	public void fatal(String message);
	
	/**
	 * Whenever a fatal threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 * @param throwable The exception thrown that is the reason for this logging event.
	 */
	public void fatal(String message, Throwable throwable);
	
	/**
	 * Whenever a critical threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 */
	public void crit(String message);
	
	/**
	 * Whenever a critical threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 * @param throwable The exception thrown that is the reason for this logging event.
	 */
	public void crit(String message, Throwable throwable);
	
	/**
	 * Whenever a forced threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 */
	public void force(String message);
	
	/**
	 * Whenever a forced threshold has been set then the logging will occur.
	 * @param message The message to record in the log.
	 * @param throwable The exception thrown that is the reason for this logging event.
	 */
	public void force(String message, Throwable throwable);
}
