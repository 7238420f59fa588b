package com.norbevia.logview;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.spi.LoggingEvent;

/**
 * The columns of the events table: their names, their property keys and each event's value under
 * them. Positions 0 to 18 are the COL_ indices; ID, the event's place in its load, is last.
 */
public class LVChainsawColumns extends LVConstants
{
    public final static int COL_ID = 19;

    private final static List COLUMN_NAMES = Collections.unmodifiableList(Arrays.asList(new String[] {
        NAME_HOST_ID, NAME_PROC_ID, NAME_TIME, NAME_TZ_OFFSET, NAME_SESSION_ID, NAME_REQUEST_ID,
        NAME_SUBREQUEST_ID, NAME_STEP_ID, NAME_THREAD, NAME_COMP_ID, NAME_BUILD_NUM, NAME_LEVEL,
        NAME_LOGGER, NAME_OPERATION, NAME_OBJECT_TYPE, NAME_OBJECT_PATH, NAME_STATUS, NAME_MESSAGE,
        NAME_LOG_DATA, NAME_ID }));

    // the property key of each column, in column order; the ID is kept under its name
    private final static String[] KEYS = {
        PROPERTY_HOST_ID, PROPERTY_PROC_ID, PROPERTY_TIME, PROPERTY_TZ_OFFSET, PROPERTY_SESSION_ID,
        PROPERTY_REQUEST_ID, PROPERTY_SUBREQUEST_ID, PROPERTY_STEP_ID, "THREAD", PROPERTY_COMP_ID,
        PROPERTY_BUILD_NUM, "LEVEL", "LOGGER", PROPERTY_OPERATION, PROPERTY_OBJECT_TYPE,
        PROPERTY_OBJECT_PATH, PROPERTY_STATUS, PROPERTY_MESSAGE, PROPERTY_LOG_DATA, NAME_ID };

    public static List getColumnsNames()
    {
        return COLUMN_NAMES;
    }

    /**
     * The column of a field given as a column name or as its property key, or -1.
     */
    public static int indexOf(String field)
    {
        int index = COLUMN_NAMES.indexOf(field);
        return index != -1 ? index : Arrays.asList(KEYS).indexOf(field);
    }

    /**
     * The event's value under a column as the table shows it; a missing value is empty.
     */
    public static String getValue(LoggingEvent event, int column)
    {
        String value;
        switch (column)
        {
            case COL_TIME:
                value = String.format("%tF %<tT.%<tL", event.getTimeStamp());
                break;
            case COL_THREAD_ID:
                value = event.getThreadName();
                break;
            case COL_LEVEL:
                value = LVTranslator.convertLog4jLevelToIPF(event.getLevel());
                break;
            case COL_LOGGER_NAME:
                value = event.getLoggerName();
                break;
            default:
                value = event.getProperty(KEYS[column]);
        }
        return value == null ? "" : value;
    }

    /**
     * Orders two events by a column: Time by time stamp, the rest as compareValues does.
     */
    public static int compare(LoggingEvent a, LoggingEvent b, int column)
    {
        if (column == COL_TIME)
        {
            return Long.compare(a.getTimeStamp(), b.getTimeStamp());
        }
        return compareValues(column, getValue(a, column), getValue(b, column));
    }

    /**
     * Compares two values of a column: Level, Build Number and ID as numbers where both are
     * numbers, everything else as text.
     */
    static int compareValues(int column, String a, String b)
    {
        if (column == COL_LEVEL || column == COL_BUILD_NUM || column == COL_ID)
        {
            try
            {
                return Long.compare(Long.parseLong(a), Long.parseLong(b));
            }
            catch (NumberFormatException e)
            {
                // not both numbers: text order
            }
        }
        return a.compareTo(b);
    }
}
