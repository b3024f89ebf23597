/*
 * Guards against a second running copy of the GUI by taking an exclusive lock on the given file
 * through a read-write channel. If the lock is already held by this JVM or another process, or any
 * error occurs, the channel is closed and true is returned. On success the lock and channel stay
 * open, and a shutdown hook releases the lock, closes the channel and deletes the file when the
 * JVM exits; the method then returns false.
 */
package com.raldemex.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Application utility methods for instance handling.
 * 		
 */
public class InstanceUtils {
	private static final Logger logger = Logger.getLogger(InstanceUtils.class);

	/**
	 * Uses a lock file to detect if instance of GUI is already running. 
	 * 
	 * @param lockFile file to be used for locking
	 * @return true if some other instance is already running, false otherwise
	 */
	public static boolean isAlreadyRunning(final File lockFile) {
		FileChannel lockChannel = null;
		FileLock lock = null;
		logger.debug("InstanceUtils.isAlreadyRunning()");

		try {
			logger.info("InstanceUtils.isAlreadyRunning(): checking lock file \"" + lockFile.getAbsolutePath() + "\"");
			// Opening in "rw" mode creates the file if it is absent, so a first run needs no
			// existing lock file.
			lockChannel = new RandomAccessFile(lockFile, "rw").getChannel();

			try {
				// tryLock does not block: it returns null when another process holds the lock, and
				// throws OverlappingFileLockException when this JVM already holds one, for example
				// from an earlier successful call.
				lock = lockChannel.tryLock();
			} catch(final OverlappingFileLockException e) {
				logger.error("InstanceUtils.isAlreadyRunning(): lock file \"" + lockFile.getAbsolutePath() + "\" indicates that GUI is already running. If GUI is not in fact running, please delete this file.");

				// already locked
				try { lockChannel.close(); } catch(final Exception e2) { /* ignore */ }

				return true;
			}

			if(lock == null) {
				// already locked
				logger.error("InstanceUtils.isAlreadyRunning(): could not acquire lock on file \"" + lockFile.getAbsolutePath() + "\". If GUI is not running, please delete this file.");

				try { lockChannel.close(); } catch(final Exception e2) { /* ignore */ }

				return true;
			}

			// Final copies let the anonymous hook thread capture the lock and channel.
			final FileChannel lockChannelF = lockChannel;
			final FileLock lockF = lock;

			// The lock is held for the whole process lifetime and is freed only here, before the
			// file is deleted.
			final Thread shutdownHookThread = new Thread() {
				@Override
				public void run() {
					logger.info("InstanceUtils.isAlreadyRunning(): entering shutdown hook");
					try { lockF.release(); } catch(Exception e) { /* ignore */ }
					try { lockChannelF.close(); } catch(Exception e) { /* ignore */ }
					logger.info("InstanceUtils.isAlreadyRunning() shutdown hook: deleting lock file");
					try { lockFile.delete(); } catch(Exception e) { /* ignore */ }
					logger.info("InstanceUtils.isAlreadyRunning(): leaving shutdown hook");
				}
			};
			shutdownHookThread.setName("isAlreadyRunning() Shutdown Hook");

			Runtime.getRuntime().addShutdownHook(shutdownHookThread);
			
			logger.info("InstanceUtils.isAlreadyRunning(): not already running");
			
			return false;

		} catch(final Exception e) {
			logger.error("InstanceUtils.isAlreadyRunning(): error locking file \"" + lockFile.getAbsolutePath() + "\". If GUI is not running, please delete this file.", e);
			
			// Any failure, such as an unwritable path, is reported as already running.
			try { if(lock != null) lock.release(); } catch(final Exception e2) { /* ignore */ }
			try { if(lockChannel != null) lockChannel.close(); } catch(final Exception e2) { /* ignore */ }

			return true;
		}
	}
}
