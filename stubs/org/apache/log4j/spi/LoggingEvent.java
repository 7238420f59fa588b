/*
 * Stand-in for log4j 1.3's org.apache.log4j.spi.LoggingEvent, which no registry serves (log4j
 * 1.2's has no setters and no no-argument constructor). Only the members the log viewer calls.
 */
package org.apache.log4j.spi;

import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.spi.location.LocationInfo;

public class LoggingEvent
{
    private long timeStamp;
    private Level level;
    private String loggerName;
    private String threadName;
    private String renderedMessage;
    private LocationInfo locationInfo;
    private Hashtable properties;

    public LoggingEvent()
    {
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public Level getLevel()
    {
        return level;
    }

    public void setLevel(Level level)
    {
        this.level = level;
    }

    public String getLoggerName()
    {
        return loggerName;
    }

    public void setLoggerName(String loggerName)
    {
        this.loggerName = loggerName;
    }

    public String getThreadName()
    {
        return threadName;
    }

    public void setThreadName(String threadName)
    {
        this.threadName = threadName;
    }

    public String getRenderedMessage()
    {
        return renderedMessage;
    }

    public void setRenderedMessage(String renderedMessage)
    {
        this.renderedMessage = renderedMessage;
    }

    public LocationInfo getLocationInformation()
    {
        return locationInfo;
    }

    public void setLocationInformation(LocationInfo locationInfo)
    {
        this.locationInfo = locationInfo;
    }

    public String getProperty(String key)
    {
        return properties == null ? null : (String) properties.get(key);
    }

    /**
     * Makes the property map when the event has none yet.
     */
    public void setProperty(String key, String value)
    {
        if (properties == null)
        {
            properties = new Hashtable();
        }
        properties.put(key, value);
    }

    /**
     * The event's own map, not a copy, or null when no property was set.
     */
    public Map getProperties()
    {
        return properties;
    }

    public void setProperties(Hashtable properties)
    {
        this.properties = properties;
    }
}
