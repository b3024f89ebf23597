package com.raldemex.net.beans;

import com.raldemex.net.beans.interfaces.GenericComponentManagementOperationsInterface;
import com.raldemex.net.interfaces.GenericComponentManagement;
import com.raldemex.net.interfaces.GenericComponentManagementException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client representation of the generic component management functionality
 * defined by the Raldemex GenericComponentManagement interface. This class is also a stand-alone 
 * program that acts as a command line client for this interface.
 */
public class GenericComponentManagementBean extends AbstractGenericComponentManagementBean 
                                        implements GenericComponentManagementOperationsInterface
{
    /**
     * The program name
     */
    protected static final String PROGNAME = "GenericComponentManagementBean";
    
    /**
     * The product name
     */
    protected static final String PRODUCTNAME = "Raldemex";
    
    // The parameters passed to the stand-alone program
    
    /**
     * Should the GenericComponentManagementBean perform a deep-ping?  Indicate if
     * a "-d" or a "--deepping" was passed on the command line.
     */
    protected static boolean doDeepPing = false;

    /**
     * Should the GenericComponentManagementBean force a process shutdown?  Indicate if
     * a "-s" or a "--shutdown" was passed on the command line.
     */
    protected static boolean doShutdown = false;

    /**
     * If we are going to shutdown the component, this is the reason
     */
    protected static String shutdownReason = null;

    /**
     * Should the GenericComponentManagementBean set the log level?  Indicate if
     * a "-l" or a "--setloglevel" was passed on the command line.
     */
    protected static boolean doSetLogLevel = false;

    /**
     * The log level to set (if any)
     */
    protected static GenericComponentManagement.GenericComponentLogLevel logLevel = GenericComponentManagement.GenericComponentLogLevel.LOGLEVEL_UNKNOWN; 

    /**
     * Should the GenericComponentManagementBean send an request message?  Indicate if
     * a "-r" or a "--dorequest" was passed on the command line.
     */
    protected static boolean doDoRequest = false;

    /**
     * The request string (if any)
     */
    protected static String requestString = null;

    /**
     * Should the GenericComponentManagementBean send an getinfo message?  Indicate if
     * a "-I" or a "--getinfo" was passed on the command line.
     */
    protected static boolean doGetInfo = false;

    /**
     * The categories to request (if any)
     */
    protected static List<String> categories = new ArrayList<String>();

    /**
     * If needed, wait forever for the component to come on-line
     */
    protected static boolean waitForUp = false;

    /**
     * If waiting for the component, wait this many seconds (0 is forever)
     */
    protected static int waitForSeconds = 0;

    // Which values to query from the component
    protected static boolean doGetName = false;
    protected static boolean doGetType = false;
    protected static boolean doGetPhysicalId = false;
    protected static boolean doGetLogicalId = false;
    protected static boolean doGetLogLevel = false;
    protected static boolean doGetComponentVersion = false;
    protected static boolean doGetProductVersion = false;
    protected static boolean doGetBuildNumber = false;
    protected static boolean doGetBuildPlatform = false;
    protected static boolean doGetPID = false;
    protected static boolean doGetHostname = false;
    protected static boolean doGetUsername = false;
    protected static boolean doGetCurrentDirectory = false;
    protected static boolean doGetPort = false;
    protected static boolean doGetConnections = false;

    /* Set once the user has asked for at least one action.  We default to doing nothing until the user tells us otherwise */
    protected static boolean optionsOK = false;

    /**
     * These hold the pending -xs and -xr requests. main acts on one only when its id is non-zero
     * and its reason non-null, so 0 and null mean no request.
     */
    protected static long disconnectRxId = 0;
    protected static long disconnectSxId = 0;
    protected static String disconnectRxReason = null;
    protected static String disconnectSxReason = null;
   
    /**
     * Creates a non-functional GenericComponentManagementBean
     */
    public GenericComponentManagementBean() {
    }
    
    /**
     * Creates an instance of the GenericComponentManagementBean object for the
     * GenericComponent. This propagates GenericComponentExceptions thrown by
     * the base class constructor.
     * 
     * @param socket_hostname The hostname for the socket connection
     * @param socket_port The port number for the socket connection
     * @param processName The name of this process (a local process identifier)
     */
    public GenericComponentManagementBean(
            String socket_hostname,
            int socket_port,
            String processName
        ) 
        throws GenericComponentManagementException
    {
        // Propagates the failure when the connection cannot be made; main relies on this to decide
        // whether to retry.
        super(socket_hostname, socket_port, processName);
    }
    
    /**
     * This is the delegate method called in the common shutdown hook.
     * <p>
     * There are no resources to cleanup at the process level.
     */
    @Override
    protected void shutdownHookDelegate() {
        // Nothing is held at process level, so the shutdown hook only logs.
        logger.debug(PROGNAME+".shutdownHookDelegate()"+" - No cleanup required.");        
    }

    
    // Delegate operation implementations
    
    /**
     * This tests that there is an active shim for the GenericComponentManagement functions 
     * and is an alias for the isBeanConnected method of the base class. 
     * 
     * @return true if there is an active shim, false otherwise
     */
    public boolean isGenericComponentManagementAvailable() {
        // The two names are interchangeable; this only forwards to isBeanConnected.
        return this.isBeanConnected();        
    }        
    
    /**
     * This is a convenience method for simple tests to see if the component is up
     * and responding over the management interface.
     * 
     * @return true if the deep ping succeeded
     */
    public boolean deepPing() throws GenericComponentManagementException {
        logger.debug(PROGNAME+".deepPing()");
        // Each operation obtains the interface from getManagement() at call time and lets
        // GenericComponentManagementException reach the caller. main catches it separately for
        // every action.
        GenericComponentManagement management = getManagement();
        return management.deepPing();
    }
    
    /**
     * This is the method to call to query for the remote process ID of the component.
     * 
     * @return The process ID of the component.
     */
    public long getPID() throws GenericComponentManagementException {
        logger.debug(PROGNAME+".getPID()");
        GenericComponentManagement management = getManagement();
        return management.getPID();
    }
    
    /**
     * This is a the method to call to initiate the a shutdown the component.
     */
    public void shutdown(
            String why
        ) throws GenericComponentManagementException {
        logger.debug(PROGNAME+".shutdown()");
        GenericComponentManagement management = getManagement();
        management.shutdown(why);
    }
    
    /**
     * This is a the method to call to initiate the a disconnection of a receiver network transport connection by physical ID.
     * 
     * @param id The ID of the receiver to disconnect
     * @param why A human readable reason to be logged at some level by the component
     *
     * @return True if a matching receiver was found, false if no matching receiver was found
     */
    public boolean disconnectReceiverByPhysicalId(
            long id,
            String why
        ) throws GenericComponentManagementException {
        GenericComponentManagement management = getManagement();
        return management.disconnectReceiverByPhysicalId(id, why);
    }
    
    /**
     * This is a the method to call to initiate the a disconnection of a sender network transport connection by physical ID.
     * 
     * @param id The ID of the sender to disconnect
     * @param why A human readable reason to be logged at some level by the component
     *
     * @return True if a matching sender was found, false if no matching sender was found
     */
    public boolean disconnectSenderByPhysicalId(
            long id,
            String why
        ) throws GenericComponentManagementException {
        GenericComponentManagement management = getManagement();
        return management.disconnectSenderByPhysicalId(id, why);
    }
    
    /**
     * This allows a client to query the component for its name.
     * 
     * @return The name of the component
     */
    public String getName()
    throws GenericComponentManagementException {
        logger.debug(PROGNAME+".getName()");
        GenericComponentManagement management = getManagement();
        return management.getName();
    }
    
    /**
     * This allows a client to query the component for its type.
     * 
     * @return The type of the component
     */
    public String getType()
    throws GenericComponentManagementException {
        logger.debug(PROGNAME+".getType()");
        GenericComponentManagement management = getManagement();
        return management.getType();
    }
    
    /**
     * This allows a client to query the component for its node or physical ID
     * which is a unique ID for the component
     * 
     * @return The component's physical ID number
     */
    public long getPhysicalId()
    throws GenericComponentManagementException {
        logger.debug(PROGNAME+".getPhysicalId()");
        GenericComponentManagement management = getManagement();
        return management.getPhysicalId();
    }
    
    /**
     * This allows a client to query the component for its multi-node of virtual ID
     * which might be unique or not, depending on the configuration / distribution
     * 
     * @return The component's logical ID number
     */
    public long getLogicalId()
    throws GenericComponentManagementException {
        logger.debug(PROGNAME+".getLogicalId()");
        GenericComponentManagement management = getManagement();
        return management.getLogicalId();
    }
    
    /**
     * This allows a client to query the component for its current logging level
     * 
     * @return The current logging level
     */
    public GenericComponentManagement.GenericComponentLogLevel getLogLevel()
        throws GenericComponentManagementException 
    {
        logger.debug(PROGNAME+".getLogLevel()");
        GenericComponentManagement management = getManagement();
        return management.getLogLevel();
    }
    
    /**
     * This allows a client to ask the component to set its current logging level
     * 
     * @param logLevel The logLevel value to use
     */
    public void setLogLevel(
            GenericComponentManagement.GenericComponentLogLevel logLevel
        ) throws GenericComponentManagementException  {
        logger.debug(PROGNAME+".setLogLevel()");
        GenericComponentManagement management = getManagement();
        management.setLogLevel(logLevel);
    }
    
    /**
     * This allows a client to query the component for its release/version string
     * 
     * @return The component version number
     */
    public String getComponentVersion() 
        throws GenericComponentManagementException
    {
        logger.debug(PROGNAME+".getComponentVersion()");
        GenericComponentManagement management = getManagement();
        return management.getComponentVersion();
    }
    
    /**
     * This allows a client to query the component for its release/version string
     * 
     * @return The component version number
     */
    public String getProductVersion() 
        throws GenericComponentManagementException
    {
        logger.debug(PROGNAME+".getProductVersion()");
        GenericComponentManagement management = getManagement();
        return management.getProductVersion();
    }
    
    /**
     * This is the method to call to query for the remote build number of the component.
     * 
     * @return The build number of the component
     */
    public String getBuildNumber()
        throws GenericComponentManagementException
    {
        logger.debug(PROGNAME+".getBuildNumber()");
        GenericComponentManagement management = getManagement();
        return management.getBuildNumber();
    }
    
    /**
     * This is the method to call to query for the remote build platform of the component.
     * 
     * @return The component platform
     */
    public String getBuildPlatform()
        throws GenericComponentManagementException
    {
        logger.debug(PROGNAME+".getBuildPlatform()");
        GenericComponentManagement management = getManagement();
        return management.getBuildPlatform();
    }
    
    /**
     * This is the method to call to query for the hostname of the component.
     * 
     * @return The hostname of the component.
     */
    public String getHostname()
        throws GenericComponentManagementException
    {
        logger.debug(PROGNAME+".getHostname()");
        GenericComponentManagement management = getManagement();
        return management.getHostname();
    }
    
    /**
     * This is the method to call to query the username of the component.
     * 
     * @return The process owner.
     */
    public String getUsername()
        throws GenericComponentManagementException
    {
        logger.debug(PROGNAME+".getUsername()");
        GenericComponentManagement management = getManagement();
        return management.getUsername();
    }
    
    /**
     * This is a method to query the working directory of the component.
     * 
     * @return The working directory of the process.
     */
    public String getCurrentDirectory()
        throws GenericComponentManagementException
    {
        logger.debug(PROGNAME+".getCurrentDirectory()");
        GenericComponentManagement management = getManagement();
        return management.getCurrentDirectory();
    }
    
    /**
     * This is the method to call to query the remote port of the component (as seen from the remote component).
     * 
     * @return The remote port that was used to establish the connection.
     */
    public int getRemotePort()
        throws GenericComponentManagementException
    {
        logger.debug(PROGNAME+".getRemotePort()");
        GenericComponentManagement management = getManagement();
        return management.getRemotePort();
    }
    
    /**
     * This is the method to call to send an arbitrary string message to the component. This
     * allows various components to be sent custom control strings without the client needing
     * to care too much about the target. This method will return any string returned by the
     * component, or will throw a GenericComponentManagementException if there was a problem
     * actually sending something and receiving a response.
     * 
     * @param request The request to send to the component
     * 
     * @return The response to the request from the component
     */
    public String doRequest(
            String request
        ) 
        throws GenericComponentManagementException
    {
        logger.debug(PROGNAME+".doRequest()");
        GenericComponentManagement management = getManagement();
        return management.doRequest(request);
    }
    
    
    /**
     * This is the method to call to query the component for information it can provide.
     * 
     * @param category The category of information to request
     
     * @return The GenericComponentInfo object for the requested category.
     */
    public GenericComponentManagement.GenericComponentInfo getInfo(
            String category
        )
        throws GenericComponentManagementException
    {
        logger.debug(PROGNAME+".getInfo()");
        GenericComponentManagement management = getManagement();
        return management.getInfo(category);
    }
    
    /**
     * This is the method to call to get a list of all of the GenericComponentSenders
     * and GenericComponentReceivers that are currently in use by this component.
     * 
     * @return A GenericComponentConnectionSet which contains list of objects that 
     *      represent the senders and receivers for this component.
     */
    public GenericComponentManagement.GenericComponentConnectionSet getConnections()
        throws GenericComponentManagementException
    {
        logger.debug(PROGNAME+".getConnections()");
        GenericComponentManagement management = getManagement();
        return management.getConnections();
    }
    

    /**
     * This handles converting a string into a log level.
     * 
     * @param stringLevel The string representation of a log level.
     * 
     * @return The log level, or LOGLEVEL_UNKNOWN if the string is not a known level name.
     */
    private static GenericComponentManagement.GenericComponentLogLevel stringToLogLevel(
            String stringLevel
        )
    {
        // Relies on GenericComponentLogLevelNames being in the same order as the enum constants,
        // so index i of the names is ordinal i. Matching uses String.equals, so it is exact and
        // case-sensitive, and a null argument yields LOGLEVEL_UNKNOWN.
        for (int i = 0; i < GenericComponentManagement.GenericComponentLogLevelNames.length; i++) {
            if (GenericComponentManagement.GenericComponentLogLevelNames[i].equals(stringLevel)) {
                return GenericComponentManagement.GenericComponentLogLevel.values()[i];
            }
        }
        
        return GenericComponentManagement.GenericComponentLogLevel.LOGLEVEL_UNKNOWN;
    }
    
    /**
     * This handles converting a log level into a string.
     * 
     * @param level The log level.
     * 
     * @return The string representation of a log level.
     */
    private static String logLevelToString(
            GenericComponentManagement.GenericComponentLogLevel level
        )
    {
        // Indexes the names array by ordinal, so the array needs an entry for every constant,
        // including LOGLEVEL_UNKNOWN. A shorter array throws ArrayIndexOutOfBoundsException, and a
        // null level throws NullPointerException.
        return GenericComponentManagement.GenericComponentLogLevelNames[level.ordinal()];
    }
    
    
    /**
     * Parse the command line parameters.
     *      
     * @param args the command line arguments
     */
    private static void parseCommandLine (String args[]) {
        int i = 0;

        // If there are no parameters, print usage and die with a status of 0
        if (args.length == 0) {
            printUsage();
            System.err.println("No command line arguments were provided.");
            System.exit(0);
        }
        
        while (i < args.length) {
            // Every value-taking branch consumes its value with args[i++], so the loop never reads
            // an option's value as an option.
            String arg = args[i++];
            
            // Version
            // If we're just being asked for version or help routines, we don't even
            // validate the rest of the command line.
            if (arg.equals("-V") || arg.equals("--version")) { 
                // Exits with status 0 as soon as the flag is seen. Earlier options have been
                // parsed but are never acted on, and later ones are not checked.
                System.out.println("Raldemex GenericComponentManagementBean version releases/4.3.3_HF@169323"); 
                System.exit(0); 
            }

            // Verbose
            if (arg.equals("-v") || arg.equals("--verbose")) { 
                s_verbose = true; 
            }
            
            // Help
            else if (arg.equals("-h") || arg.equals("--help")) { 
                // Like -V, help exits at once with status 0 wherever it appears on the line.
                printUsage(); 
                System.exit(0);
            }
            
            // Hostname
            else if ((arg.equals("-n") || arg.equals("--hostname") || arg.equals("--host")) && i < args.length) {  
                s_host = args[i++]; 
            }
            
            // Port
            else if ((arg.equals("-p") || arg.equals("--port")) && i < args.length) {   
                // A non-numeric value throws NumberFormatException out of parseCommandLine. main
                // calls it outside its try, so the program ends with a stack trace. The accepted
                // range is 1 to 65534 inclusive, matching the message.
                s_port = Integer.parseInt(args[i++]);  
                if (s_port < 1 || s_port > 65534) {
                    // Status -1 reaches a POSIX shell as 255.
                    System.err.println("Must specify port number such that 0 < port < 65535");
                    System.exit(-1);
                }
            }
            
            // Port
            else if ((arg.equals("-p") || arg.equals("--port")) && i < args.length) {  
                s_port = Integer.parseInt(args[i++]);  
                if (s_port < 1 || s_port > 65534) {
                    System.err.println("Must specify port number such that 0 < port < 65535");
                    System.exit(-1);
                }
            }
            
            // Wait
            else if (arg.equals("-w") || arg.equals("--wait")) { 
                // -w counts as an action by itself. When it is combined with -W, the timed wait
                // applies in either order, because main checks waitForSeconds first.
                waitForUp = true;
                optionsOK = true;
            }
             
            // Wait for N seconds
            else if ((arg.equals("-W") || arg.equals("--waitFor")) && i < args.length) { 
                // Zero and negative counts are rejected because waitForSeconds 0 means waiting
                // forever, which -w selects. -W also sets waitForUp, and the positive count makes
                // main take the timed branch.
                waitForSeconds = Integer.parseInt(args[i++]);
                if (waitForSeconds < 1) {
                    System.err.println("Number of seconds to wait must be an integer > 0");
                    System.exit(-1);
                }
                waitForUp = true;
                optionsOK = true;
            }
                                                                  
            // GetName
            else if (arg.equals("-N") || arg.equals("--getname")) { 
                doGetName = true;
                optionsOK = true;
            }
            
            // GetType
            else if (arg.equals("-T") || arg.equals("--gettype")) { 
                doGetType = true;
                optionsOK = true;
            }
            
            // GetPhysicalId
            else if (arg.equals("-Y") || arg.equals("--getphysical")) { 
                doGetPhysicalId = true;
                optionsOK = true;
            }
            
            // GetLogicalId
            else if (arg.equals("-L") || arg.equals("--getlogical")) { 
                doGetLogicalId = true;
                optionsOK = true;
            }
            
            // GetLogLevel
            else if (arg.equals("-O") || arg.equals("--getloglevel")) { 
                doGetLogLevel = true;
                optionsOK = true;
            }
            
            // GetVersion
            else if (arg.equals("-C") || arg.equals("--getversion")) { 
                doGetComponentVersion = true;
                optionsOK = true;
            }
            
            // GetProduct
            else if (arg.equals("-R") || arg.equals("--getproduct")) { 
                doGetProductVersion = true;
                optionsOK = true;
            }
            
            // GetBuild
            else if (arg.equals("-B") || arg.equals("--getbuild")) { 
                doGetBuildNumber = true;
                optionsOK = true;
            }
            
            // GetPlatform
            else if (arg.equals("-F") || arg.equals("--getplatform")) { 
                doGetBuildPlatform = true;
                optionsOK = true;
            }
            
            // GetPID
            else if (arg.equals("-P") || arg.equals("--getpid")) { 
                doGetPID = true;
                optionsOK = true;
            }
            
            // GetHostname
            else if (arg.equals("-H") || arg.equals("--gethostname")) { 
                doGetHostname = true;
                optionsOK = true;
            }
            
            // GetUsername
            else if (arg.equals("-U") || arg.equals("--getusername")) { 
                doGetUsername = true;
                optionsOK = true;
            }
            
            // GetDirectory
            else if (arg.equals("-D") || arg.equals("--getdirectory")) { 
                doGetCurrentDirectory = true;
                optionsOK = true;
            }
            
            // GetPort
            else if (arg.equals("-E") || arg.equals("--getport")) { 
                doGetPort = true;
                optionsOK = true;
            }
            
            // GetConnections
            else if (arg.equals("-c") || arg.equals("--getconnections")) { 
                doGetConnections = true;
                optionsOK = true;
            }
            
            // DisconnectSender
            else if ((arg.equals("-xs") || arg.equals("--disconnectsender")) && i + 1 < args.length) { 
                String idstr = args[i++];
                disconnectSxReason = args[i++];
                // -xs takes two values, the id and then the reason. Long.valueOf throws
                // NumberFormatException for a non-numeric id. An id of 0 leaves the disconnect
                // unrequested, since main only acts on a non-zero id. A later -xs replaces an
                // earlier one, so at most one sender is disconnected per run.
                disconnectSxId = Long.valueOf(idstr);
                optionsOK = true;
            }

            // DisconnectReceiver
            else if ((arg.equals("-xr") || arg.equals("--disconnectreceiver")) && i + 1 < args.length) { 
                String idstr = args[i++];
                disconnectRxReason = args[i++];
                // The same rules apply as for -xs: id then reason, id 0 is skipped by main, and a
                // later -xr replaces an earlier one.
                disconnectRxId = Long.valueOf(idstr);
                optionsOK = true;
            }

            // GetAll
            else if (arg.equals("-a") || arg.equals("--getall")) { 
                // -a turns on every single-value getter and the connection listing. It leaves deep
                // ping, info, set log level, request, disconnect and shutdown off; those still
                // need their own options.
                doGetPID = true;
                doGetName = true;
                doGetType = true;
                doGetPhysicalId = true;
                doGetLogicalId = true;
                doGetLogLevel = true;
                doGetComponentVersion = true;
                doGetProductVersion = true;
                doGetBuildNumber = true;
                doGetBuildPlatform = true;
                doGetHostname = true;
                doGetUsername = true;
                doGetCurrentDirectory = true;
                doGetPort = true;
                doGetConnections = true;                
                optionsOK = true;
            }
            
            // GetInfo
            else if ((arg.equals("-I") || arg.equals("--getinfo")) && i < args.length) { 
                // Each -I appends its category, so several categories are requested in
                // command-line order.
                doGetInfo = true; 
                optionsOK = true;
                String category = args[i++];
                if (category.length() == 0) {
                    // An empty category discards every category collected so far, including those
                    // from earlier -I options. Categories given after it are added again, so "-I a
                    // -I '' -I b" leaves only b.
                    categories.clear();
                }
                else {
                    categories.add(category);
                }
            } 
           
            // DeepPing   
            else if (arg.equals("-d") || arg.equals("--deepping")) { 
                doDeepPing = true;
                optionsOK = true;
            }
            
            // SetLogLevel   
            else if ((arg.equals("-l") || arg.equals("--setloglevel")) && i < args.length)  { 
                doSetLogLevel = true; 
                optionsOK = true;
                // The name is converted here. A name that matches nothing becomes LOGLEVEL_UNKNOWN
                // and is not rejected, so -l still goes ahead and sends that value.
                logLevel = stringToLogLevel(args[i++]);
            }

            // DoRequest  
            else if ((arg.equals("-r") || arg.equals("--dorequest")) && i < args.length) { 
                doDoRequest = true; 
                optionsOK = true;
                // A later -r replaces an earlier request string, so only one request is ever sent.
                requestString = args[i++]; 
            }

            // Shutdown - Note that we must check against actually having the parameter, otherwise a
            // "--shutdown" at the end of the command line would read past the arguments.
            else if ((arg.equals("-s") || arg.equals("--shutdown")) && i < args.length) { 
                doShutdown = true; 
                optionsOK = true;
                // A later -s replaces an earlier reason, and doShutdown is a single flag, so only
                // one shutdown request is sent.
                shutdownReason = args[i++]; 
            }

            // Not a recognized keyword
            else {
                System.err.println("Unrecognized argument: "+arg);
                printUsage();
                System.exit(-1);
            }
        } //while
        
        // Only action options set optionsOK, so -v, -n and -p alone end here with usage and status
        // -1. -w and -W count as actions, so "-w" by itself is accepted: it waits for a connection
        // and then disconnects.
        if (optionsOK == false) {
            printUsage();
            System.exit(-1);
        }
        
        // Runs after the loop, so the final host and port are used. For example, "-n myhost -p
        // 15903" appends " h:myhost p:15903". The name is appended to, not replaced, and all
        // parsed state is static. Parsing a second time in the same JVM would append again and
        // keep earlier flags and categories.
        s_processName += " h:"+s_host+" p:"+s_port;
    } // parseCommandLine()
    
    
    
    /**
     * This prints the usage information if the argument list was bogus
     */
    private static void printUsage () {
        System.err.println("");
        System.err.println("Raldemex GenericComponentManagementBean version releases/4.3.3_HF@169323");
        System.err.println("Copyright(c) 2002-2011 Example Vendor Ltd (EVL). All rights reserved. \nUse, reproduction, transfer, publication or disclosure is prohibited except as \nspecifically provided for in your License Agreement with EVL.");
        System.err.println();
        System.err.println("Usage: java com.raldemex.net.beans." + PROGNAME + " [ options ]");
        System.err.println("");
        System.err.println("Where options include:");
        System.err.println(" -V | --version             Print program version info");
        System.err.println(" -h | --help                Display this message");
        System.err.println(" -v | --verbose             Be more verbose");
        System.err.println(" -n | --hostname <host>     Connect to a component on <host>");
        System.err.println(" -p | --port <port>         Component is listening on <port>");
        System.err.println(" -w | --wait                Wait forever for component to start");
        System.err.println(" -W | --waitFor <num>       Wait <num> seconds for component to start");
        System.err.println(" -N | --getname             Get the name of the component");
        System.err.println(" -T | --gettype             Get the type of the component");
        System.err.println(" -Y | --getphysical         Get the physical ID of the component");
        System.err.println(" -L | --getlogical          Get the logical ID of the component");
        System.err.println(" -O | --getloglevel         Get the log level of the component");
        System.err.println(" -C | --getversion          Get the version of the component");
        System.err.println(" -R | --getproduct          Get the product version of the component");
        System.err.println(" -B | --getbuild            Get the build number of the component");
        System.err.println(" -F | --getplatform         Get the build platform of the component");
        System.err.println(" -P | --getpid              Get the process ID of the component");
        System.err.println(" -H | --gethostname         Get the hostname of the component");
        System.err.println(" -U | --getusername         Get the username of the component");
        System.err.println(" -D | --getdirectory        Get the working directory of the component");
        System.err.println(" -E | --getport             Get the port of the component");
        System.err.println(" -a | --getall              Get all of the above values");
        System.err.println(" -I | --getinfo <category>  Get component-specific info for <category>");
        System.err.println("                            Use empty string to get all available categories");
        System.err.println("                            Multiple -I options may be specified");
        System.err.println(" -c | --getconnections      Get connections");
        System.err.println(" -d | --deepping            Deep-ping the component");
        System.err.println(" -l | --setloglevel <level> Set logging verbosity to <level>. Available levels");
        System.err.println("                            are DEBUG, INFO, WARN, ERROR, FATAL, CRIT and OFF");
        System.err.println(" -r | --dorequest <req>     Send component-specific request <req>");
        System.err.println(" -s | --shutdown <why>      Shutdown the component with reason <why>");
        System.err.println(" -xs| --disconnectsender<id> <reason> Disconnect sender with physical id <id>");
        System.err.println(" -xr| --disconnectreceiver <id> <reason> Disconnect receiver with physical id <id>");
        System.err.println("");
    }
    
    
    /**
     * This provides a very simple command line interface allowing the user
     * to test GenericComponent's remote management functionality.
     * 
     * @param args Command line arguments.
     */
    public static void main (String[] args) {
        // Stays null until a connect succeeds. The final disconnect block uses this to decide
        // whether there is anything to close.
        GenericComponentManagementBean managementBean = null;
        boolean connected = false;
        
        parseCommandLine (args);

        try {
            
            if(s_verbose) {
                if (waitForSeconds > 0) {
                    System.out.println("Waiting "+waitForSeconds+"s for remote component to start...");
                }
                else if (waitForUp) {
                    System.out.println("Waiting for remote component to start...");
                }
                else {
                    System.out.println("Connecting to remote component...");    
                }
            }
            
            // We are going to be waiting for up to N seconds for something to be
            // listening.
            long waitUntil = System.currentTimeMillis()+(1000L*waitForSeconds);
            
            // Each attempt builds a new bean. The constructor throwing is the only signal that the
            // component cannot be reached yet.
            while(connected == false) {
                try {
                    // Construct the client bean itself; the verbose commandline flag
                    // controls how much it logs.
                    managementBean = new GenericComponentManagementBean(
                        s_host,
                        s_port,
                        s_processName);
                    managementBean.setVerbose(s_verbose);
                    connected = true;
                }
                catch(GenericComponentManagementException ex) {
                    // When a wait was requested, a failed connect is retried instead of rethrown.
                    // With -W the loop sleeps one second per failure and clears waitForUp once the
                    // deadline has passed. The next failure then falls into the else branch and is
                    // rethrown. For example, -W 3 gives attempts at about 0, 1, 2 and 3 seconds.
                    // The fourth failure is rethrown because the check after the third sleep
                    // cleared waitForUp.
                    if(waitForUp) {
                        if(waitForSeconds > 0) {
                            // This sleep is not wrapped, so an interrupt leaves main through the
                            // outer Throwable handler, unlike the 50 ms sleep below.
                            Thread.sleep(1000);
                            if (System.currentTimeMillis() >= waitUntil) {
                                waitForUp = false;
                            }
                        }
                        else {
                            // With -w and no limit, a failed connect is retried every 50 ms and
                            // interrupts are swallowed. Only a successful connect, or an exception
                            // other than GenericComponentManagementException, ends this loop.
                            try {Thread.sleep(50);} catch(InterruptedException ex2) {};
                        }
                    }
                    else {
                        // Without a wait option the first failed connect goes straight to the
                        // outer catch. managementBean stays null, so the disconnect below is
                        // skipped.
                        throw ex;
                    }
                }
            }
            // The loop only ends after managementBean has been assigned a newly constructed
            // object, so this check does not fire through the loop.
            if (managementBean == null) throw new RuntimeException("Management bean was unexpectedly unassigned");

            if (s_verbose) System.out.println("Connected to remote component");
                        
            // We can now execute any commands passed on the command line            
            if(doDeepPing) {
                if (s_verbose) System.out.println("Performing deep ping...");
                try {
                    boolean result = managementBean.deepPing();
                    if (result)
                        System.out.println("Deep ping:         SUCCEEDED");
                    else
                        System.out.println("Deep ping:         FAILED");
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Deep ping: "+ex.getMessage());
                }
            }
            
            if(doSetLogLevel) {
                // logLevel comes from stringToLogLevel, so this message can show the name of
                // LOGLEVEL_UNKNOWN.
                if (s_verbose) System.out.println("Setting log level to "+logLevelToString(logLevel)+"...");
                try {
                    managementBean.setLogLevel(logLevel);
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Set log level: "+ex.getMessage());
                }
            }
            
            if(doGetName) {
                if (s_verbose) System.out.println("Getting component name...");
                try {
                    System.out.println("Component name:    " + managementBean.getName());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get component name: "+ex.getMessage());
                }
            }

            if(doGetType) {
                if (s_verbose) System.out.println("Getting component type...");
                try {
                    System.out.println("Component type:    " + managementBean.getType());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get component type: "+ex.getMessage());
                }
            }
            
            if(doGetPhysicalId) {
                if (s_verbose) System.out.println("Getting physical ID...");
                try {
                    System.out.println("Physical ID:       " + managementBean.getPhysicalId());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get physical ID: "+ex.getMessage());
                }
            }
            
            if(doGetLogicalId) {
                if (s_verbose) System.out.println("Getting logical ID...");
                try {
                    System.out.println("Logical ID:        " + managementBean.getLogicalId());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get logical ID: "+ex.getMessage());
                }
            }
            
            if(doGetLogLevel) {
                if (s_verbose) System.out.println("Getting log level...");
                try {
                    // Converts the enum returned by the component back to its name through the
                    // same names array.
                    System.out.println("Log level:         " + logLevelToString(managementBean.getLogLevel()));
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get log level: "+ex.getMessage());
                }
            }
                        
            if(doGetComponentVersion) {
                if (s_verbose) System.out.println("Getting component version...");
                try {
                    System.out.println("Component version: " + managementBean.getComponentVersion());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get component version: "+ex.getMessage());
                }
            }
            
            if(doGetProductVersion) {
                if (s_verbose) System.out.println("Getting product version...");
                try {
                    System.out.println("Product version:   " + managementBean.getProductVersion());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get product version: "+ex.getMessage());
                }
            }
            
            if(doGetBuildNumber) {
                if (s_verbose) System.out.println("Getting build number...");
                try {
                    System.out.println("Build number:      " + managementBean.getBuildNumber());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get build number: "+ex.getMessage());
                }
            }
            
            if(doGetBuildPlatform) {
                if (s_verbose) System.out.println("Getting build platform...");
                try {
                    System.out.println("Build platform:    " + managementBean.getBuildPlatform());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get build platform: "+ex.getMessage());
                }
            }
            
            if(doGetPID) {
                if (s_verbose) System.out.println("Getting process ID...");
                try {
                    System.out.println("Process ID:        " + managementBean.getPID());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get process ID: "+ex.getMessage());
                }
            }
            
            if(doGetHostname) {
                if (s_verbose) System.out.println("Getting hostname...");
                try {
                    System.out.println("Hostname:          " + managementBean.getHostname());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get hostname: "+ex.getMessage());
                }
            }
            
            if(doGetUsername) {
                if (s_verbose) System.out.println("Getting username...");
                try {
                    System.out.println("Username:          " + managementBean.getUsername());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get username: "+ex.getMessage());
                }
            }
            
            if(doGetCurrentDirectory) {
                if (s_verbose) System.out.println("Getting working directory...");
                try {
                    System.out.println("Working directory: " + managementBean.getCurrentDirectory());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get working directory: "+ex.getMessage());
                }
            }
            
            if(doGetPort) {
                if (s_verbose) System.out.println("Getting remote port...");
                try {
                    System.out.println("Remote port:       " + managementBean.getRemotePort());
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get remote port: "+ex.getMessage());
                }
            }
            
            if(doGetConnections) {
                if (s_verbose) System.out.println("Getting connections...");
                try {
                    GenericComponentManagement.GenericComponentConnectionSet set = managementBean.getConnections();
                    System.out.println("Connections:");                    
                    
                    List<GenericComponentManagement.GenericComponentSender> senders = set.getSenders();
                    for(GenericComponentManagement.GenericComponentSender sender : senders) {
                        System.out.println("Sender: " + sender.getName());
                        System.out.println("    from " + sender.getRemoteHost() + ":" + sender.getRemotePort());
                        System.out.println("    with ids " + sender.getPhysicalId() + "/" + sender.getLogicalId());
                        System.out.println();
                        System.out.println();
                    }
                    
                    List<GenericComponentManagement.GenericComponentReceiver> receivers = set.getReceivers();
                    for(GenericComponentManagement.GenericComponentReceiver receiver : receivers) {
                        System.out.println("Receiver: " + receiver.getName());
                        System.out.println("    from " + receiver.getRemoteHost() + ":" + receiver.getRemotePort());
                        System.out.println("    with ids " + receiver.getPhysicalId() + "/" + receiver.getLogicalId());
                        List<String> channels = receiver.getChannels();
                        // An empty channel list is printed as "(all)".
                        if (channels.isEmpty()) {
                            System.out.println("    listening on (all)");
                        } else {
                            StringBuffer s = new StringBuffer();
                            // Each channel is quoted and the channels are joined with ", ". For
                            // example, channels a and b print as "a", "b".
                            for (int i = 0; i < channels.size(); ++i) { 
                                if (i != 0) s.append(", ");
                                s.append('"'); s.append(channels.get(i)); s.append('"');
                            }
                            System.out.println("    listening on " + s);                            
                        }
                        System.out.println("    " + (receiver.isSlow()?"Slow":"Not slow") + 
                                ". " + (receiver.disconnectIfSlow() ? "Will disconnect if slow" : "Will block if slow"));                        
                    }
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get connections: "+ex.getMessage());
                }
            }

            if (doGetInfo) {                           
                if (s_verbose) {
                    System.out.print("Requesting info for ");
                    // This only builds the verbose message. A size of 0 occurs when an empty -I
                    // was the last one to change the list.
                    switch(categories.size()) {
                        case 0:
                            System.out.print("all categories");
                            break;
                        case 1:
                            System.out.print("category "+categories.get(0));
                            break;
                        default:
                            System.out.print("categories "+categories.get(0));
                            for (int i = 1; i < categories.size(); ++i) {
                                System.out.print( "," + categories.get(i));
                            }
                            break;                       
                    }
                    System.out.println("...");
                }
                try {
                    String[] catstrs = new String[ (int)categories.size()];
                    // With no category left, as after -I "", the list of categories is shown.
                    if (categories.isEmpty()) System.out.println(managementBean.getInfo(null));
                    for (int i = 0; i < categories.size(); ++i) {
                        // One try covers the whole loop, so an exception for one category skips
                        // every later category. Each category is a separate getInfo call, printed
                        // in the order the categories were given.
                        System.out.println( managementBean.getInfo(categories.get(i)));
                    }
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Get info: "+ex.getMessage());
                }

            }
                      
            // Disconnect the specified physical IDs (must be specified on the command line)   
            if(disconnectRxId != 0 && disconnectRxReason != null) {
                if (s_verbose) System.err.println("Disconnecting receiver "+disconnectRxId);
                try {
                    managementBean.disconnectReceiverByPhysicalId(disconnectRxId, disconnectRxReason);
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("disconnect receiver: "+ ex.getMessage());
                }
            }

            // Disconnect the specified physical IDs (must be specified on the command line)   
            if(disconnectSxId != 0 && disconnectSxReason != null) {
                if (s_verbose) System.err.println("Disconnecting sender "+disconnectSxId);
                try {
                    managementBean.disconnectSenderByPhysicalId(disconnectSxId, disconnectSxReason);
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("disconnect sender: "+ ex.getMessage());
                }
            }

            // Send the request string (must be specified on the command line)     
            if(doDoRequest) {
                if (s_verbose) System.out.println("Sending request \""+requestString+"\"...");
                try {
                    if (s_verbose) {
                        // doRequest is called exactly once in either branch. Without -v only the
                        // bare response text is printed, with no label.
                        System.out.println("Response:          " + managementBean.doRequest(requestString));
                    }
                    else {
                        System.out.println(managementBean.doRequest(requestString));
                    }
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Send request: "+ex.getMessage());
                }
            }
            
            // Request a shutdown (must be specified on the command line)
            if(doShutdown) {
                if (s_verbose) System.out.println("Requesting shutdown with reason \""+shutdownReason+"\"...");
                try {
                    managementBean.shutdown(shutdownReason);
                }
                catch(GenericComponentManagementException ex) {
                    System.err.println("Shutdown: "+ex.getMessage());
                }
            }
                        
        } // try    
        catch (GenericComponentManagementException ex) {
            System.err.println("Caught exception from remote component:");
            System.err.println(ex.toString());
            // The root cause is printed as well, because the outer exception alone may hide the
            // underlying failure.
            if(ex.hasNestedException()) {
                System.err.println("Caused by:");
                System.err.println(ex.getRootCause().toString());
            }            
        }
        catch (Throwable t) {
            System.err.println("Caught unexpected exception:");
            System.err.println(t.toString());
            t.printStackTrace(System.err);            
        }
        
        // Disconnect from the remote process
        try {
            // Disconnect is attempted whenever a bean was created, including after errors and
            // after a shutdown request.
            if(managementBean != null) {
                managementBean.disconnect();
            }
        }
        catch (GenericComponentManagementException ex) {            
            System.err.println("Caught exception while disconnecting from remote component:");
            System.err.println(ex.toString());
            if(ex.hasNestedException()) {
                System.err.println("Caused by:");
                System.err.println(ex.getRootCause().toString());
            }
        }
        catch (Throwable t) {
            System.err.println("Caught unexpected exception while disconnecting:");
            System.err.println(t.toString());
            t.printStackTrace(System.err);
        }            


    } // main   
    
}
