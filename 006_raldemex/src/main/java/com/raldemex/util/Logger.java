package com.raldemex.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple logger. The level comes from the system property RALDEMEX_LOG_LEVEL (a {@link LogLevel}
 * name, INFO by default); output goes to the file named by the system property RALDEMEX_LOG_FILE
 * when set, else to stderr. Both are read again each time logging is enabled through
 * {@link #setLoggingEnabled(boolean)}.
 */
public class Logger implements ILogger
{
	private static volatile boolean enabled = true;
	private static volatile LogLevel level;
	private static volatile PrintStream out;
	static
	{
		configure();
	}

	private final String name;
	/** The threshold set on this logger, or null to follow the configured level. */
	private volatile LogLevel threshold;

	protected Logger(String name)
	{
		this.name = name;
	}

	public static Logger getLogger(Class<?> c)
	{
		return getLogger(c.getName());
	}

	public static Logger getLogger(String name)
	{
		return new Logger(name);
	}

	/**
	 * Turns all logging off, or on again, re-reading RALDEMEX_LOG_LEVEL and RALDEMEX_LOG_FILE.
	 */
	public static synchronized void setLoggingEnabled(boolean on)
	{
		if (on) configure();
		enabled = on;
	}

	private static synchronized void configure()
	{
		level = parseLevel(System.getProperty("RALDEMEX_LOG_LEVEL"), LogLevel.INFO);
		String file = System.getProperty("RALDEMEX_LOG_FILE", "");
		PrintStream old = out, next = System.err;
		if (file.length() > 0) {
			try {
				next = new PrintStream(new FileOutputStream(file, true), true, "UTF-8");
			} catch (IOException e) {
				System.err.println("Cannot open log file \"" + file + "\": " + ExceptionUtil.getMessageFromException(e));
			}
		}
		// Switched in one step, so a message logged meanwhile goes to the old or the new output.
		out = next;
		if (old != null && old != System.err) {
			synchronized (old) {
				old.close();
			}
		}
	}

	private static LogLevel parseLevel(String s, LogLevel def)
	{
		if (s == null) return def;
		s = s.trim().toUpperCase();
		if (s.equals("FORCE")) return LogLevel.CRIT;
		try {
			return LogLevel.valueOf(s);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	public void setThreshold(String level)
	{
		threshold = parseLevel(level, null);
	}

	private boolean enabled(LogLevel l)
	{
		LogLevel t = threshold != null ? threshold : level;
		return enabled && t != LogLevel.OFF && l.ordinal() <= t.ordinal();
	}

	private void log(LogLevel l, String message, Throwable throwable)
	{
		if (!enabled(l)) return;
		for (;;) {
			PrintStream s = out;
			synchronized (s) {
				if (s != out) continue;
				s.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + l + " ["
						+ Thread.currentThread().getName() + "] " + name + " - " + message);
				if (throwable != null) throwable.printStackTrace(s);
				return;
			}
		}
	}

	public boolean debugEnabled() { return enabled(LogLevel.DEBUG); }
	public boolean infoEnabled() { return enabled(LogLevel.INFO); }
	public boolean warnEnabled() { return enabled(LogLevel.WARN); }
	public boolean errorEnabled() { return enabled(LogLevel.ERROR); }
	public boolean fatalEnabled() { return enabled(LogLevel.FATAL); }
	public boolean critEnabled() { return enabled(LogLevel.CRIT); }
	public boolean forceEnabled() { return enabled(LogLevel.CRIT); }

	public void debug(String message) { log(LogLevel.DEBUG, message, null); }
	public void debug(String message, Throwable throwable) { log(LogLevel.DEBUG, message, throwable); }
	public void info(String message) { log(LogLevel.INFO, message, null); }
	public void info(String message, Throwable throwable) { log(LogLevel.INFO, message, throwable); }
	public void warn(String message) { log(LogLevel.WARN, message, null); }
	public void warn(String message, Throwable throwable) { log(LogLevel.WARN, message, throwable); }
	public void error(String message) { log(LogLevel.ERROR, message, null); }
	public void error(String message, Throwable throwable) { log(LogLevel.ERROR, message, throwable); }
	public void fatal(String message) { log(LogLevel.FATAL, message, null); }
	public void fatal(String message, Throwable throwable) { log(LogLevel.FATAL, message, throwable); }
	public void crit(String message) { log(LogLevel.CRIT, message, null); }
	public void crit(String message, Throwable throwable) { log(LogLevel.CRIT, message, throwable); }
	public void force(String message) { log(LogLevel.CRIT, message, null); }
	public void force(String message, Throwable throwable) { log(LogLevel.CRIT, message, throwable); }
}
