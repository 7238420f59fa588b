/*
 * Shared constants for the log viewer: table column positions, display labels, uppercase event
 * property keys, directory and file names, IPF level values, dialog text and two class-path
 * resources. The only work done when the class loads is filling the two Vectors in the static
 * initializer, the two resource lookups and building one File; everything else is a literal.
 */
package com.norbevia.logview;

import java.io.File;
import java.net.URL;
import java.util.Vector;

/**
 * LVConstants is a collection of constants used by various classes in the application
 *
 */
public class LVConstants
{
    // column indices
    public final static int COL_IPADDRESS_PORT = 0;
    /**
     * The COL_ indices run from 0 to 18 with no gaps, 19 in all; IP address and port share index 0
     * through COL_IPADDRESS_PORT.
     */
    public final static int COL_PROC_ID = 1;
    public final static int COL_TIME = 2;
    public final static int COL_TZ_OFFSET = 3;
    public final static int COL_SESSION_ID = 4;
    public final static int COL_REQUEST_ID = 5;
    public final static int COL_SUBREQUEST_ID = 6;
    public final static int COL_STEP_ID = 7;
    public final static int COL_THREAD_ID = 8;
    public final static int COL_COMP_ID = 9;
    public final static int COL_BUILD_NUM = 10;
    public final static int COL_LEVEL = 11;
    public final static int COL_LOGGER_NAME = 12;
    public final static int COL_OPERATION = 13;
    public final static int COL_OBJECT_TYPE = 14;
    public final static int COL_OBJECT_PATH = 15;
    public final static int COL_STATUS = 16;
    public final static int COL_MESSAGE = 17;
    public final static int COL_LOG_DATA = 18;
    
    // displayed names
    public final static String NAME_IPADDRESS = "IP Address";
    /**
     * Address and port have two separate labels even though the column indices give them only one
     * position.
     */
    public final static String NAME_PORT = "Port";
    public final static String NAME_TIME = "Time";
    public final static String NAME_TZ_OFFSET = "Time Zone Offset";
    public final static String NAME_SESSION_ID = "Session ID";
    public final static String NAME_REQUEST_ID = "Request ID";
    public final static String NAME_SUBREQUEST_ID = "SubRequest ID";
    public final static String NAME_STEP_ID = "Step ID";
    public final static String NAME_COMP_ID = "Component ID";
    public final static String NAME_BUILD_NUM = "Build Number";
    public final static String NAME_LEVEL = "Level";
    public final static String NAME_LOGGER = "Logger";
    public final static String NAME_OPERATION = "Operation";
    public final static String NAME_OBJECT_TYPE = "Object Type";
    public final static String NAME_OBJECT_PATH = "Object Path";
    public final static String NAME_STATUS = "Status";
    public final static String NAME_MESSAGE = "Message";
    public final static String NAME_LOG_DATA = "Log Data";
    /**
     * NAME_HOST_ID and NAME_ID have no COL_ index of their own among the column constants above.
     */
    public final static String NAME_HOST_ID  = "Host ID";
    public final static String NAME_PROC_ID = "Process ID";
    public final static String NAME_THREAD = "Thread";
    public final static String NAME_ID = "ID";

    // event property keys
    public final static String PROPERTY_TIME = "TIME";
    /**
     * Property keys are uppercase with no spaces, unlike the display names. LEVEL, LOGGER and
     * THREAD have no PROPERTY_ constant; they appear only as literals in the static block.
     */
    public final static String PROPERTY_TZ_OFFSET = "TZOFFSET";
    public final static String PROPERTY_SESSION_ID = "SESSIONID";
    public final static String PROPERTY_REQUEST_ID = "REQUESTID";
    public final static String PROPERTY_SUBREQUEST_ID = "SUBREQUESTID";
    public final static String PROPERTY_STEP_ID = "STEPID";
    public final static String PROPERTY_COMP_ID = "COMPONENTID";
    public final static String PROPERTY_BUILD_NUM = "BUILDNUMBER";
    public final static String PROPERTY_OPERATION = "OPERATION";
    public final static String PROPERTY_OBJECT_TYPE = "OBJECTTYPE";
    public final static String PROPERTY_OBJECT_PATH = "OBJECTPATH";
    public final static String PROPERTY_STATUS = "STATUS";
    public final static String PROPERTY_LOG_DATA = "LOGDATA";
    public final static String PROPERTY_HOST_ID = "HOSTID";
    public final static String PROPERTY_PROC_ID = "PROCESSID";
    public final static String PROPERTY_MESSAGE = "MESSAGE";

    /**
     * Filled by the static initializer below with the 16 PROPERTY_ keys plus three literal keys,
     * 19 entries in all. The final modifier fixes only the reference, so the Vector's contents can
     * still be changed through add or remove.
     */
    public final static Vector SEARCHABLE_FIELDS;

    public final static String CHECK_FILE = "check";

    // allowed time difference when saving
    public final static int SAVE_TIME_ALLOWANCE = 2000;
    
    // generic attributes - mainly for directories
    public final static String TEMP_DIR_NAME = "temp";
    /**
     * Directory names are bare relative names with no path separator.
     */
    public final static String FILTER_DIR_NAME = "filters";    
    public final static String IPF_VIEW_DIR_NAME = "ipfview";
    
    public final static String SAVE_HTML_IDENTIFIER = "SAVEXML";

    public final static String IPF_FILE_PREFIX = "ipfviewer";

    // numeric IPF levels
    public final static String IPFLEVEL1 = "1";
    /**
     * The numeric levels are held as strings, so they match other values through equals, not by
     * numeric comparison.
     */
    public final static String IPFLEVEL2 = "2";
    public final static String IPFLEVEL3 = "3";
    public final static String IPFLEVEL4 = "4";
    public final static String IPFLEVEL5 = "5";
    
    // IPFLevels etc. Norbevia terminology
    public final static String IPFLEVEL_MINIMAL = "Minimal";
    public final static String IPFLEVEL_BASIC = "Basic";
    public final static String IPFLEVEL_REQUEST = "Request";
    public final static String IPFLEVEL_TRACE = "Trace";    
    
    // IPFLevels - Norbevia terminology
    public final static Vector IPFLEVELS;
    
    /**
     * Runs once when the class is initialised. Static initialisation follows textual order, so
     * both Vectors are filled before FEATURES_URL and the later fields are set.
     */
    static
    {
        SEARCHABLE_FIELDS = new Vector();

        // Insertion order is the Vector's iteration order; the first sixteen keys follow the order
        // of the PROPERTY_ block.
        SEARCHABLE_FIELDS.add(PROPERTY_TIME);
        SEARCHABLE_FIELDS.add(PROPERTY_TZ_OFFSET);
        SEARCHABLE_FIELDS.add(PROPERTY_SESSION_ID);
        SEARCHABLE_FIELDS.add(PROPERTY_REQUEST_ID);
        SEARCHABLE_FIELDS.add(PROPERTY_SUBREQUEST_ID);
        SEARCHABLE_FIELDS.add(PROPERTY_STEP_ID);
        SEARCHABLE_FIELDS.add(PROPERTY_COMP_ID);
        SEARCHABLE_FIELDS.add(PROPERTY_BUILD_NUM);
        SEARCHABLE_FIELDS.add(PROPERTY_OPERATION);
        SEARCHABLE_FIELDS.add(PROPERTY_OBJECT_TYPE);
        SEARCHABLE_FIELDS.add(PROPERTY_OBJECT_PATH);
        SEARCHABLE_FIELDS.add(PROPERTY_STATUS);
        SEARCHABLE_FIELDS.add(PROPERTY_LOG_DATA);
        SEARCHABLE_FIELDS.add(PROPERTY_HOST_ID);
        SEARCHABLE_FIELDS.add(PROPERTY_PROC_ID);
        SEARCHABLE_FIELDS.add(PROPERTY_MESSAGE);
        // These three keys are written as literals because there is no PROPERTY_ constant for
        // them.
        SEARCHABLE_FIELDS.add("LEVEL");
        SEARCHABLE_FIELDS.add("LOGGER");
        SEARCHABLE_FIELDS.add("THREAD");        
        
        // IPFLEVELS holds nine entries: the numeric levels at indices 0 to 4 and the named levels
        // at 5 to 8, so a lookup by index can return either kind.
        IPFLEVELS = new Vector();
        IPFLEVELS.add(IPFLEVEL1);
        IPFLEVELS.add(IPFLEVEL2);
        IPFLEVELS.add(IPFLEVEL3);
        IPFLEVELS.add(IPFLEVEL4);
        IPFLEVELS.add(IPFLEVEL5);    
        IPFLEVELS.add(IPFLEVEL_MINIMAL);
        IPFLEVELS.add(IPFLEVEL_BASIC);
        IPFLEVELS.add(IPFLEVEL_REQUEST);
        IPFLEVELS.add(IPFLEVEL_TRACE);
    }

    /**
     * ClassLoader.getResource returns null when the resource is not on the class path, so
     * FEATURES_URL can be null. The lookup happens only once, at class initialisation.
     */
    public final static URL FEATURES_URL = LVConstants.class.getClassLoader().getResource("com/norbevia/logview/docs/FeaturesList.html");
    /**
     * A relative File is resolved against the JVM's working directory when it is used, not against
     * the class location; the leading ".." refers to the parent of that directory.
     */
    public final static File IPFSTARTUP_FILE = new File("../configuration/ipfstartup.xsd");
 
    public static final String OK = "OK";
    public static final String CANCEL = "Cancel";    
    
    public static final String ERROR = "Error";
    public static final String WARNING = "Warning";    
    
    public static final String SORT_DIALOG_TITLE = "Sort";
    public static final String SORT_DIALOG_SORT_BY = "Sort by";
    public static final String SORT_DIALOG_THEN_BY = "Then by";
    public static final String SORT_DIALOG_ASCENDING = "Ascending";
    public static final String SORT_DIALOG_DESCENDING = "Descending";

    /**
     * The two sort errors cover two rules: no field may be chosen twice, and at least one field
     * must be chosen.
     */
    public static final String SORT_DIALOG_ERROR_SAME = "Invalid sort criteria, cannot have two fields the same";
    public static final String SORT_DIALOG_ERROR_NONE_SELECTED = "Invalid sort criteria, all fields cannot be empty";

    public static final String FILTER_MENU_NAME = "Generate Filter From Current View";
    
    // URL to the LogView tutorial
    public final static URL TUTORIAL_URL = LVConstants.class.getClassLoader().getResource("org/apache/log4j/chainsaw/help/tutorial.html");

    // content type for detail panels
    public final static String DETAIL_CONTENT_TYPE = "text/html";
}
