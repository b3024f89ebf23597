package com.raldemex.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.lang.reflect.Method;

/**
 * A Serialization Bean is a Bean that can persist some other object. It can also detect and handle
 * PropertyChangeEvents fired by the object it holds, provided two conditions are met. One, that the
 * object they are bound to is non-null. Two, the object has an 
 * <code>addPropertyChangeListener</code> and a <code>removePropertyChangeListener</code> method. 
 * In this case, SerializationBean will register itself as a listener on the object it is bound to.
 */
public class SerializationBean
implements Serializable, PropertyChangeListener {
    protected static transient Logger logger = Logger.getLogger(SerializationBean.class);
    private PropertyChangeSupport propertyChangeListeners = new PropertyChangeSupport(this);
    
    public static final String PROPERTY_MODEL="model";
    /** The object to be serialized.  Must support serialization: either it is a serializable object itself or serializable objects maintain a 
	 * root serializable object.  If used in automatic mode, the model object must fire property change events.*/
    private Serializable model;
    
    public static final String PROPERTY_AUTOMATIC="automatic";
    /** Default value for automatic. False. */
    protected static Boolean DEFAULT_AUTOMATIC = Boolean.FALSE;
    /** If automatic, this SerializationBean will serialize any changes to the target object automatically.  
	 * Otherwise a call to <code>save()</code> is required to serialize.
	 * If in automatic mode, this SerializationBean will attempt to register itself as a listener for 
	 * PropertyChangeEvents from the target object. */
    private Boolean automatic;
    
    /**
     * The input stream from which the model will be loaded.
     * WARNING: Note that object address does NOT match across re-initialisations!
     */
    public static final String PROPERTY_INPUT_STREAM="inputStream";
    /**
     * The streams are transient and are not kept when the bean itself is serialized. The file and
     * backup file are kept.
     */
    private transient InputStream inputStream;
    
    public static final String PROPERTY_OUTPUT_STREAM="outputStream";
    /** The output stream to which the model will be saved.  
	 * WARNING: Note that object address does NOT match across re-initialisations!
	 */
    private transient OutputStream outputStream;
    
    public static final String PROPERTY_FILE="file";
    /** The file from which the model will be loaded and to which it will be saved. */
    private File file;

    public static final String PROPERTY_BACKUP_FILE="backupFile";
    /** The file to which the model will be backed up.  On a successful <code>save()</code> the previous save file, if it exists,
     * is moved to the backup file; the backup is not overwritten if for some reason <code>save()</code> fails.  */
    private File backupFile;

    public static final String PROPERTY_DIRTY="dirty";
    /** Default value for dirty. False. */
    protected static Boolean DEFAULT_DIRTY = Boolean.FALSE;
    /** The dirty state indicates whether or not the state of the model has been altered since last restoring from the serialized form. 
	 * i.e. if it is dirty then the serialized form is out-of-date.*/
    private Boolean dirty;

    /** The last known PropertyChangeEvent to have been fired by the target object */
    protected transient PropertyChangeEvent lastKnownChange;
  
    
    /** Create a SerializationBean with an unset model. */
    public SerializationBean(){
    	// The casts pick the file-based constructor. With a null file, setBackupFile() logs a
    	// warning during construction.
    	this((Serializable)null, (File)null);
    }
    
    /** Create a SerializationBean associated with a model object and file. 
	 * The file is created if it does not exist.  If the file cannot be read and written 
	 * a warning is logged.
	 * */
    public SerializationBean(Serializable model, File file) {
    	this(model, file, null, null);
    }

	/** Create a SerializationBean associated with a model object, file, automatic/manual setting and backup file. 
	 * The file is created if it does not exist.  If the file cannot be read and written 
	 * a warning is logged.
	 * */
	public SerializationBean(Serializable model, 
            					File file, 
						    	Boolean automatic,
						    	File backupFile) {
		initialise(model, file, automatic, backupFile);
	}
    
    /** Create a SerializationBean with the given streams and serializable model. 
     * Self will attempt to register itself as listener of the model's property change events. 
	 */
    public SerializationBean(Serializable model, InputStream inputStream, OutputStream outputStream) {
        // A null automatic value becomes DEFAULT_AUTOMATIC, which is manual mode.
        this(model, inputStream, outputStream, null);
    }
    
    /** Create a SerializationBean with the given streams and serializable model, with
     * automatic/manual setting.
	 */
    public SerializationBean(Serializable model, 
    						InputStream inputStream, 
							OutputStream outputStream, 
							Boolean automatic) {
    	initialise(model, inputStream, outputStream, automatic);
    }
    
    /** Intern called by the constructors, <code>setFile()</code>, <code>save()</code> and <code>loadCommon()</code>.
     * Clears the input and output streams, creates the file if it does not exist and checks that it can be
     * read and written; if so, the file property is set, otherwise it is left unset. */
	private synchronized void setIOStreamsFromFile(File newFile) {
		logger.debug("SerializationBean.setIOStreamsFromFile(File)");
		// in the event of exception we want the IO streams null and file unset
		setFile(null, false); // null file but don't set streams
		try {
			if (newFile != null) {
				// create the file if it doesn't exist
				try {
					// The return value is ignored, because a file that already exists is
					// acceptable.
					newFile.createNewFile(); // returns true if created, or false if already existed
				} catch (IOException ioe) {
					String msg = "SerializationBean.setIOStreamsFromFile(File) - Specified file could not be created. Detail: " + ioe.getMessage();
					logger.warn(msg);
					throw new Exception(msg);
				} 
				
				try {
					// test whether the file exists and is readable
					// but don't open an input stream:
					// if we do this, then it directly conflicts with saving (can't delete old file)
					// clients who want to get the streams must access them directly
					if (!newFile.canRead()) {
						String msg = "SerializationBean.setIOStreamsFromFile(File) - Specified file is not readable.";
						logger.warn(msg);
						throw new Exception(msg);
					} else {
						logger.debug("SerializationBean.setIOStreamsFromFile(File) - file is readable, but not opening input stream as this makes it impossible to take backups.");
					}
					
					// test whether the file is writable
					if (!newFile.canWrite()) {
						String msg = "SerializationBean.setIOStreamsFromFile(File) - Specified file is not writable.";
						logger.warn(msg);
						throw new Exception(msg);
					} else {
						logger.debug("SerializationBean.setIOStreamsFromFile(File) - file is writable, but not opening output stream as this would delete the content.");
					}
				} catch (FileNotFoundException fnfe) {
					String msg = "SerializationBean.setIOStreamsFromFile(File) - Specified file could not be found.";
					logger.warn(msg);
					throw new Exception(msg);
				}
				
				// we have a valid file, so set it
				logger.debug("SerializationBean.setIOStreamsFromFile() - setting file property...");
				// The file is set without opening any streams. Streams are opened only by load()
				// and save().
				setFile(newFile, false);
				
			}
		} catch (Exception e) {
			// ensure we leave a good state
			setFile(null);
		}
	}
    
    /* Intern called by the file constructors to create the state of the widget.
     * The file is created if it does not exist.  If the file cannot be read and written 
     * a warning is logged and the file is left unset.
	 */
    private synchronized void initialise(Serializable newModel,
						    			File newFile,
						    	        Boolean newAutomatic,
						    	        File newBackupFile
	) {
		logger.debug("SerializationBean.initialise(Serializable, File, Boolean)");
		// A null dirty value becomes DEFAULT_DIRTY, so a new bean starts clean.
		setDirty(null); // init to false
		setModel(newModel);
		// This must run before setBackupFile(). A null backup file is derived from the file that
		// was validated here.
		setIOStreamsFromFile(newFile);
		setAutomatic(newAutomatic);
		// If the file was null or failed validation and no backup was given, this logs a warning
		// and leaves the backup unset.
		setBackupFile(newBackupFile);
    }
    
    
    /** Intern called by the stream constructors to create the state of the widget. */
    private synchronized void initialise(Serializable newModel,
							InputStream newInputStream, 
							OutputStream newOutputStream,
							Boolean newAutomatic) {
		logger.debug("SerializationBean.initialise(Serializable, InputStream, OutputStream, Boolean)");
		setDirty(null); // init to false
		setFile(null);
		setModel(newModel);
		// The streams are assigned directly, so no property change event fires for them.
		inputStream = newInputStream;
		outputStream = newOutputStream;
		setAutomatic(newAutomatic);
    }
    
    /** Hook for wrapping {@link OutputStream}s. The default implementation simply
     * creates an {@link ObjectOutputStream} directly on the {@link OutputStream}.
     * However, it is possible to over-write this method to return a standard object
     * output stream created on a wrapping output stream instead, allowing the data
     * to be compressed or encrypted.
     * 
     * @param outputStream The output stream to wrap
     * @return an ObjectOutputStream
     */
    ObjectOutputStream getObjectOutputStream(OutputStream outputStream) throws IOException {
    	// This method is package-private, so only subclasses in this package can override it.
    	logger.debug("SerializationBean.getObjectOutputStream()");
    	return new ObjectOutputStream(outputStream);
    }
    /** Hook for wrapping {@link InputStream}s. The default implementation simply
     * creates a {@link CustomObjectInputStream} directly on the {@link InputStream}.
     * However, it is possible to over-write this method to return an object
     * input stream created on a wrapping input stream instead, allowing the data
     * to be decompressed or decrypted.
     * 
     * @param inputStream The input stream to wrap
     * @return an ObjectInputStream
     * @throws IOException
     */
    ObjectInputStream getObjectInputStream(InputStream inputStream) throws IOException {
    	// This method is package-private, so only subclasses in this package can override it.
    	logger.debug("SerializationBean.getObjectInputStream()");
    	return new CustomObjectInputStream(inputStream);
    }
    
    
    /** Save the current model to serial form.  
	 * Remove any listeners from the model before saving then re-add them.
	 * 
	 * This method is synchronised. */
    public synchronized boolean save() {
    	logger.debug("SerializationBean.save()");
    	boolean success = false;
    	File tempFile = null;
    	
    	// check preconditions
    	if (model == null) {
			String msg = "SerializationBean.save() - model is null.";
			logger.warn(msg);
			// save() also returns false when the model is not dirty, so a false result does not
			// always mean a write failed.
			return success;
    	} else if (!dirty){
			String msg = "SerializationBean.save() - persistent state is uptodate - save not required.";
			logger.info(msg);
			return success;
		} else if (file == null && outputStream == null){
			String msg = "SerializationBean.save() - file is null, and outputStream is null.";
			logger.warn(msg);
			return success;
    	} else if ((file != null) && (outputStream == null)) {
    		// check whether the file is writable
    		if (!file.canWrite()) {
    			String msg = "SerializationBean.save() - file is not writable.";
    			logger.warn(msg);
    			return success;
    		} else {
        		
        		// create a temporary output stream; fall back to overwriting the existing file
        		try {
					logger.debug("SerializationBean.save() - creating output stream for temporary file...");
					try {
						// The temporary file goes in the same directory as the save file, so the
						// rename below stays within one directory. With a null suffix the name
						// ends in ".tmp".
						tempFile = File.createTempFile("serial", null, file.getAbsoluteFile().getParentFile());
						outputStream = new FileOutputStream(tempFile);
					} catch (IOException e) {
						logger.warn("SerializationBean.save() - unable to create temporary file, will save directly to main file");
						// This fallback truncates the save file before writing. If writing then
						// fails, the previous content is lost, because the temporary-file
						// protection does not apply here.
						outputStream = new FileOutputStream(file); // will truncate file and open for writing
					}
				} catch (FileNotFoundException fnfe) {
					String msg = "SerializationBean.save() - Specified file could not be found when creating output stream.";
					logger.warn(msg);
					return success;
				}
    		}
    	}
    	
    	// save
		ObjectOutputStream oos = null;
		try {
			// disable listening to any changes in the model
			logger.debug("SerializationBean.save() - detach listeners from model before serializing...");
			// Listening is switched off before writing because this bean is itself Serializable.
			// If the model writes out its Serializable listeners, the bean would otherwise be
			// written into the model's stream. Listening is switched back on after the write,
			// or in the finally block if the write fails.
			setListenToModel(false);
			
			// create the output stream and write the object out to stream
			oos = getObjectOutputStream(outputStream); // could throw IOException
			// Flushing straight away pushes the object stream header to the underlying stream
			// before the model is written.
			oos.flush();
			logger.debug("SerializationBean.save() - writing the serialized object stream...");
			oos.writeObject(model); // could throw IOException
			
			logger.debug("SerializationBean.save() - flushing the stream...");
			oos.flush();
			logger.debug("SerializationBean.save() - closing the stream...");
			// Closing the object stream also closes the underlying output stream, including one
			// supplied by the user. Clearing oos stops the finally block from closing it a second
			// time.
			oos.close();
			// Cleared so the finally block does not flush or close an already closed stream.
			oos = null;
			setDirty(Boolean.FALSE);

			// enable change listeners
			logger.debug("SerializationBean.save() - re-attach listeners to model after serializing...");
			setListenToModel(true);
			
			// If using files then the model is now persisted, so delete any old backup file and then rename the old save file as the backup
			if (backupFile != null && file != null && tempFile != null) {				
			// WARNING: race conditions on deleting/creating files!
				if (backupFile.exists() && file.exists()) { // delete old backup file if necessary
					logger.debug("SerializationBean.save() - deleting old backup file...");						
					if (!backupFile.delete()) {
						logger.warn("SerializationBean.save() - failed to delete old backup file");							
					}
				}
				// backup old save file
				if (file.exists()) {
					logger.debug("SerializationBean.save() - backing up existing save file...");
					if (!file.renameTo(backupFile)) {
						logger.warn("SerializationBean.save() - failed to back up old save file");							
					}
				}
			}
			
			/* Move temporary file to save file - note this won't happen if an exception was thrown
			 * during saving, leaving old save file intact, this is the purpose of using a temporary
			 * save file rather than writing directly to the save file - to make the save atomic wrt exceptions */
			if (tempFile != null) {
				// delete old save file
				if (file.exists()) {
					logger.debug("SerializationStream.save() - Deleting old save file...");
					if (!file.delete()) {
						logger.warn("SerializationBean.save() - failed to delete old save file");
					}
				}
				logger.debug("SerializationStream.save() - Moving temporary file to save file...");
				if (!tempFile.renameTo(file)) {
					// This is caught as an IOException below, so save() returns false. By this
					// point the previous save file has already been moved or deleted, and the new
					// data remains in the temporary file.
					throw new IOException("SerializationBean.save() - failed to move temporary file to save file");
				}
			}
			
			// remove the output stream to a file, to allow it to be deleted
			if (file!=null) {
				logger.debug("SerializationBean.save() - resetting output stream from file...");
				
				// ensure that we keep the same input stream
				InputStream oldInputStream = getInputStream();
				
				// revalidate the file, which clears the streams
				setIOStreamsFromFile(file);
				
				// restore any user-provided input stream
				logger.debug("SerializationBean.save() - restoring original input stream...");
				setInputStream(oldInputStream, false);
			} else {
				logger.debug("SerializationBean.save() - removing \"used\" output stream.");
				// The user's output stream is closed by now and is dropped. A later save needs a
				// new stream or a file.
				setOutputStream(null, false);
			}
			logger.debug("SerializationBean.save() - complete.");
			success = true;
		} catch (InvalidClassException ice) {
			String msg = "SerializationBean.save() - Failed to save (InvalidClassException). Detail: " + ice.getMessage();
			logger.warn(msg);
			logger.debug("SerializationBean.save() - Detail:",ice);
		} catch (NotSerializableException nse) {
			String msg = "SerializationBean.save() - Failed to save (NotSerializableException). Detail: " + nse.getMessage();
			logger.warn(msg);
			logger.debug("SerializationBean.save() - Detail:",nse);
		} catch (IOException ioe) {
			String msg = "SerializationBean.save() - Failed to save (IOException). Detail: " + ioe.getMessage();
			logger.warn(msg);
			logger.debug("SerializationBean.save() - Detail:",ioe);
		} finally {
			// Ensure the stream objects are in a clean state if possible.
			if (oos != null) {
				logger.debug("SerializationBean.save() - Cleaning up.");
				try { 
					oos.flush();
				} catch (IOException ioe) {
					String msg = "SerializationBean.save() - Failed to flush() during cleanup (IOException). Detail: " + ioe.getMessage();
					logger.warn(msg);
					logger.debug("", ioe);
				}
				try {
					oos.close();
				} catch (IOException ioe) {
					String msg = "SerializationBean.save() - Failed to close() during cleanup (IOException). Detail: " + ioe.getMessage();
					logger.warn(msg);
					logger.debug("", ioe);
				} finally {
					oos = null;
				}
			}
			// A failed write leaves the model dirty and the listener detached. Once the model is
			// written, the temporary file holds the only new copy and is kept.
			if (!success && dirty) setListenToModel(true);
			if (!success && file != null && outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ioe) {
					logger.debug("", ioe);
				}
				setOutputStream(null, false);
				if (tempFile != null && dirty) tempFile.delete();
			}
		}
    	return success;
    }

    /** Load the current model from serial form.  This method is synchronised. */
    public synchronized boolean load() {
    	logger.debug("SerializationBean.load()");
    	
    	// if using a file (rather than their own streams), we must open the file for an input stream
    	if (inputStream == null && file != null) {
    		try {
    			inputStream = new FileInputStream(file);
    		} catch (IOException e) {
    			logger.debug("SerializationStream.load() - unable to open input stream for file",e);
			} 
    	}
	    	
    	// load the input stream
    	return loadCommon();
    }
    
    /** Load the current model from backup serial form.  This method is synchronised. */
    public synchronized boolean loadBackup() {
    	logger.debug("SerializationBean.loadBackup()");
    	
    	// if using a file (rather than their own streams), we must open the backup file for an input stream
    	if (inputStream == null && backupFile != null) {
    		try {
    			inputStream = new FileInputStream(backupFile);
    		} catch (IOException e) {
    			logger.debug("SerializationStream.loadBackup() - unable to open input stream for backup file");
			} 
    	}
	    	
    	// load the input stream
    	return loadCommon();
    }
    
    /** Intern implementation of load functionality.
     * 
     * @return true if successful - model's property changed to the deserialised object
     */
    protected synchronized boolean loadCommon() {
    	boolean success = false;
    	// check preconditions
    	if (inputStream == null) {
			String msg = "SerializationBean.loadCommon() - inputStream is null.";
			logger.warn(msg);
    	} else {
	    	
	    	// load
			ObjectInputStream ois = null;
			try {
				ois = getObjectInputStream(inputStream); // could throw IOException
				logger.debug("SerializationBean.loadCommon() - reading the serialized object stream...");
				Serializable newModel = (Serializable)ois.readObject(); // could throw IOException, ClassNotFoundException
				logger.debug("SerializationBean.loadCommon() - closing the stream...");
				ois.close();
				ois = null; // clients should not do anything with this stream after loading
				
				// set the model with automatic mode switched off, so that setting it does not trigger a save
				Boolean auto = getAutomatic();
				setAutomatic(Boolean.FALSE);
				logger.debug("SerializationBean.loadCommon() - setting model property to be the loaded object...");
				setModel(newModel);
				setAutomatic(auto);
				// The model now matches its serialized form, so it starts out clean.
				setDirty(Boolean.FALSE);
				
				// remove the input stream to a file, to allow it to be deleted
				if (file!=null) {
					logger.debug("SerializationBean.loadCommon() - resetting input stream from file...");
					
					// ensure that we keep the same output stream
					OutputStream oldOutputStream = getOutputStream();
					
					// revalidate the file, which clears the streams
					setIOStreamsFromFile(file);
					
					// restore any user-provided output stream
					logger.debug("SerializationBean.loadCommon() - restoring original output stream...");
					// The output stream is put back because setIOStreamsFromFile() clears both
					// streams.
					setOutputStream(oldOutputStream, false);
				} else {
					logger.debug("SerializationBean.loadCommon() - removing \"used\" input stream.");
					setInputStream(null, false);
				}
				
				// no exceptions - we've got this far, so loading is complete
				logger.debug("SerializationBean.loadCommon() - complete.");
				success = true;
			} catch (ClassNotFoundException cnfe) {
				String msg = "SerializationBean.loadCommon() - Failed to load (ClassNotFoundException). Detail: " + cnfe.getMessage();
				logger.warn(msg);
			} catch (InvalidClassException ice) {
				String msg = "SerializationBean.loadCommon() - Failed to load (InvalidClassException). Detail: " + ice.getMessage();
				logger.warn(msg);
			} catch (StreamCorruptedException sce) {
				String msg = "SerializationBean.loadCommon() - Failed to load (StreamCorruptedException). Detail: " + sce.getMessage();
				logger.warn(msg);
			} catch (OptionalDataException ode) {
				String msg = "SerializationBean.loadCommon() - Failed to load (InvalidClassException). Detail: " + ode.getMessage();
				logger.warn(msg);
			} catch (IOException ioe) {
				String msg = "SerializationBean.loadCommon() - Failed to load (IOException). Detail: " + ioe.getMessage();
				logger.warn(msg);
				logger.debug("SerializationBean.loadCommon() - Stack:",ioe);
			} finally {
				// Ensure the stream object is in a clean state if possible.
				if (ois != null) {
					logger.warn("SerializationBean.loadCommon() - Cleaning up.");
					try {
						ois.close();
					} catch (IOException ioe) {
						String msg = "SerializationBean.loadCommon() - Failed to close() during cleanup (IOException). Detail: " + ioe.getMessage();
						logger.warn(msg);
						logger.debug("", ioe);
					} finally {
						ois = null;
					}
				}
				// The input stream is always closed and cleared, on success or failure, even if
				// the user supplied it. Each stream can be loaded once; a later load() with a file
				// reopens the file.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						String msg = "SerializationBean.loadCommon() - Failed to close() during cleanup (IOException). Detail: " + e.getMessage();
						logger.warn(msg);
						logger.debug("", e);
					} finally {
						inputStream = null;
					}
				}
	    	}
    	}
    	return success;
    }
    
    /** Unregister the given listener, if it is in the list. */
    public synchronized void removePropertyChangeListener (PropertyChangeListener l) {
    	// These listeners watch this bean's own properties, which are separate from the model
    	// events this bean listens to.
    	propertyChangeListeners.removePropertyChangeListener(l);
    }
    
    /** Add the specified listener for notification if any of the SerializationBean Properties change. */
    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
    	propertyChangeListeners.addPropertyChangeListener(l);
    }
    
    /** This will set the state of the bean to dirty. If the bean is in automatic mode
     * then the model will be serialised as soon as it is found to have changed.
     * Note that this depends upon:
     * <ul>
     * <li>An <code>addPropertyChangeListener</code> and a <code>removePropertyChangeListener</code> 
     * method existing for the serializable model object.
     * <li>The serializable model object firing PropertyChangeEvents 
     * </ul> */
	public synchronized void propertyChange(PropertyChangeEvent evt) {
		if (logger.debugEnabled()) logger.debug("SerializationBean.propertyChange( name=" + evt.getPropertyName() + ", newValue="+evt.getNewValue()+")");
		// check for repeated change - ignore if true
		if (isRepeatedChangeEvent(lastKnownChange, evt)) {
			logger.debug("SerializationBean.propertyChange() - detected repeated change - ignoring.");
		} else {
			lastKnownChange = evt;
			setDirty(Boolean.TRUE);
			// serialize the model if in automatic mode
			if (automatic) {
				logger.debug("SerializationBean.propertyChange() - in automatic mode, calling save()...");
				// save() is synchronized on this same bean, so this re-entrant call runs while
				// this method still holds the lock.
				boolean success = save();
				logger.debug("SerializationBean.propertyChange() - automatic save completed successfully: " + success );
			} else {
				logger.debug("SerializationBean.propertyChange() - NOT in automatic mode.");
			}
		}
	}
	
	/** Check to see whether two change events are either the same event object, 
	 * or a repeated change event from a different model object (e.g. due to re-named propagating events).
	 * 
	 * @param oldChange
	 * @param newChange
	 * @return boolean
	 */
	protected boolean isRepeatedChangeEvent(PropertyChangeEvent oldChange, PropertyChangeEvent newChange) {
		// When either event is null, the result is always false.
		if (oldChange != null && newChange != null) {
			logger.debug("SerializationBean.isRepeatedChangeEvent() - neither event is null");
			
			// check for same object
			if (oldChange == newChange) return true;
			
			logger.debug("SerializationBean.isRepeatedChangeEvent() - not the same object");
			
			// check equality
			if (oldChange.equals(newChange)) return true;
			
			logger.debug("SerializationBean.isRepeatedChangeEvent() - objects not equal()");
			
			// propagated events get their name changed each time.
			// if source, propagationId, old value and new value are the same and the name is the same
			// with or without a prefix, treat it as a repeat.
			// [but WARNING: if there are changes in model A, they will be propagated and hence all have same values!!
			//  these may have same name, or diff e.g. name:field name:ChildField:field]
			if ((oldChange.getSource() == null && newChange.getSource() == null || 
						oldChange.getSource() != null && oldChange.getSource().equals(newChange.getSource())) && 
					(oldChange.getPropagationId() == null && newChange.getPropagationId() == null || 
						oldChange.getPropagationId() != null && oldChange.getPropagationId().equals(newChange.getPropagationId())) && 
					(oldChange.getOldValue() == null && newChange.getOldValue() == null || 
							oldChange.getOldValue() != null && oldChange.getOldValue().equals(newChange.getOldValue())) && 
					(oldChange.getNewValue() == null && newChange.getNewValue() == null || 
							oldChange.getNewValue() != null && oldChange.getNewValue().equals(newChange.getNewValue())) && 
					(oldChange.getPropertyName() == null && newChange.getPropertyName() == null || 
							oldChange.getPropertyName() != null && oldChange.getPropertyName().equals(newChange.getPropertyName())
							|| oldChange.getPropertyName() != null && newChange.getPropertyName() != null && 
								newChange.getPropertyName().endsWith(":"+oldChange.getPropertyName()) // or new name ends with ":" plus old name e.g. prefix:status and status
							|| oldChange.getPropertyName() != null && newChange.getPropertyName() != null && // or both names end with the same last ":field" part
							   oldChange.getPropertyName().lastIndexOf(':') >=0 && 
							   newChange.getPropertyName().endsWith(oldChange.getPropertyName().substring(oldChange.getPropertyName().lastIndexOf(':')))) && // and at least one of the values is non-null
					! (oldChange.getOldValue() == null && newChange.getOldValue() == null && 
							oldChange.getNewValue() == null && newChange.getNewValue() == null)) {
					logger.debug ("SerializationBean.isRepeatedChangeEvent() - detected repeated event with name changed by a propagating adapter.");
					return true;
			}
			logger.debug ("SerializationBean.isRepeatedChangeEvent() - cannot be sure they are the same - returning false");
		} // end if neither change is null
		return false;
	}
	
	/** De/Register as a PropertyChangeListener to/from the current model object.
	 * Logs a message if the model does not have appropriate registration methods enabled.
	 */
	private void setListenToModel(boolean listen) {
		logger.debug("SerializationBean.setListenToModel(" + listen + ")");
		// There is nothing to register with when there is no model.
		if (model == null) return;
		Class<? extends Serializable> modelClass = model.getClass();
		String methodName = null;
		if (listen) methodName = "addPropertyChangeListener";
		else methodName =  "removePropertyChangeListener";
		
		try {
			// getMethod() finds only public methods whose single parameter type is exactly
			// PropertyChangeListener.
			Method method = modelClass.getMethod(methodName, PropertyChangeListener.class);
			method.invoke(model, this);
		} catch (NoSuchMethodException nsme) {
			String msg = "SerializationBean.setListenToModel() - The current model does not fire PropertyChangeEvents, so cannot de/register as a listener.";
			logger.debug(msg);
		} catch (Exception e) {
			String msg = "SerializationBean.setListenToModel() - Method invokation failure while de/registering as a listener for PropertyChangeEvents on the current model.";
			logger.error(msg, e);
		}
	}

	/* Bean Properties */

	/**See field*/
	public synchronized void setModel(Serializable newModel) {
		logger.debug("SerializationBean.setModel( newModel= " + newModel + " )");
		Serializable oldModel = model; 
		// Detaching from the old model first stops its later events from marking this bean dirty.
		setListenToModel(false); // remove listener from the current model
		model = newModel;
		setListenToModel(true); // subscribe to the new model
		// PropertyChangeSupport fires no event when the old and new values are equal and non-null.
		// Setting the same model again therefore only re-registers the listener.
		propertyChangeListeners.firePropertyChange(PROPERTY_MODEL, oldModel, newModel);
	}
    public synchronized Serializable getModel() {
        return model;
    }

	/**See field*/
	public synchronized void setAutomatic (Boolean newAutomatic) {
		logger.debug("SerializationBean.setAutomatic(" + newAutomatic + ")");
		// A null automatic value becomes DEFAULT_AUTOMATIC, so automatic is never null after this
		// call.
		if (newAutomatic == null) newAutomatic = DEFAULT_AUTOMATIC;
		Boolean oldAutomatic = automatic;
		automatic = newAutomatic;
		propertyChangeListeners.firePropertyChange(PROPERTY_AUTOMATIC, oldAutomatic, newAutomatic);
    }
	/**See field*/
	public synchronized Boolean getAutomatic() { return automatic; }
	/**See field*/
	public synchronized Boolean isAutomatic() { return automatic; }

	/**See field */
	public synchronized void setInputStream(InputStream newInputStream) {
		logger.debug("SerializationBean.setInputStream()");
		setInputStream(newInputStream, true);
	}
	/**See field */
	public synchronized void setInputStream(InputStream newInputStream, boolean resetFile) {
		logger.debug("SerializationBean.setInputStream(InputStream, boolean)");
		// A null file clears both streams. Setting an input stream this way therefore also drops
		// any output stream.
		if (resetFile) setFile(null, false);
		inputStream = newInputStream;
	} 
	/**See field*/
	public synchronized InputStream getInputStream() { return inputStream; }
	/**See field */
	public synchronized void setOutputStream(OutputStream newOutputStream) {
		logger.debug("SerializationBean.setOutputStream(OutputStream)");
		// As with the input stream, this also clears any input stream, because a null file clears
		// both.
		setOutputStream(newOutputStream, true);
	}
	/** See field */
	private synchronized void setOutputStream(OutputStream newOutputStream, boolean resetFile) {
		logger.debug("SerializationBean.setOutputStream(OutputStream, boolean)");
		if (resetFile) setFile(null, false);
		outputStream = newOutputStream;
	}
	/** See field */
	public synchronized OutputStream getOutputStream() { return outputStream; }
	
    
    /** Set the File to be the backing store for this serialized bean.  This clears the
     * current InputStream and OutputStream and creates the file if it does not exist.
     * If the file cannot be read and written then a warning is logged.
     * 
     * See field.
     * */
	public synchronized void setFile(File newFile) {
		logger.debug("SerializationBean.setFile()");
		setFile(newFile, true);
    }
	/** See field */
	public synchronized void setFile(File newFile, boolean resetStreams) {
		logger.debug("SerializationBean.setFile(File=" + newFile + ", resetStreams=" + resetStreams + ")");
		// if the file is null we must reset the streams regardless of reset streams
		// (can't have a temp file and the file property null!)
		if (newFile == null) {
			setInputStream(null, false);
			setOutputStream(null, false);
		} else if (resetStreams) {
			// we're resetting streams from this file; this sets the file only if it is valid
			setIOStreamsFromFile(newFile);
			return;
		} 
		// else we're not taking streams from file - used when file is only a backing store - keep streams and notify
			
		File oldFile = file;
    	file = newFile;
    	
    	propertyChangeListeners.firePropertyChange(PROPERTY_FILE, oldFile, newFile);
    }
	/** See field*/
	public synchronized File getFile() { return file; }
	
    /** Set the File to be the backup store for this serialized bean.  
     * If the given backup file is null, the file with a ".bak" suffix is used.
     * See field.
     * */
	public synchronized void setBackupFile(File newBackupFile) {
		logger.debug("SerializationBean.setBackupFile(backupFile=" + newBackupFile + ")");
		if (newBackupFile == null) {
			if (file == null) {
				logger.warn("SerializationBean.setBackupFile() - unable to set new backup file: both file and newBackupFile are null");
				// The backup file keeps its previous value.
				return;
			}
			// For example, a file "data/model.ser" gives the backup "data/model.ser.bak".
			newBackupFile = new File(file.getPath() + ".bak");
		}
		File oldBackupFile = backupFile;
		backupFile = newBackupFile;
		propertyChangeListeners.firePropertyChange(PROPERTY_BACKUP_FILE, oldBackupFile, newBackupFile);
    }
	/** See field*/
	public synchronized File getBackupFile() { return backupFile; }
	
	/** See field */
	public synchronized void setDirty(Boolean newDirty) {
		logger.debug("SerializationBean.setDirty(" + newDirty + ")");
		// A null dirty value becomes DEFAULT_DIRTY, which is false.
		if (newDirty == null) newDirty = DEFAULT_DIRTY;
		Boolean oldDirty = dirty;
		dirty = newDirty;
		propertyChangeListeners.firePropertyChange(PROPERTY_DIRTY, oldDirty, newDirty);
    }
	/** See field */
	public synchronized Boolean getDirty() { return dirty; }
	/** See field */
	public synchronized Boolean isDirty() { return dirty; }

}
