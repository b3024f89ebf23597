package com.raldemex.util;

/** An enum of log levels, from OFF to DEBUG. 
 */
public enum LogLevel {
	/**
	 * Ordinals follow this order: OFF lowest, DEBUG highest.
	 */
	OFF,CRIT,FATAL,ERROR,WARN,INFO,DEBUG;
}
