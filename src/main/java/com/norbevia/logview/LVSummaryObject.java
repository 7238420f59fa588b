package com.norbevia.logview;

import java.util.Date;

import org.apache.log4j.spi.LoggingEvent;

/**
 * A class that contains information for summaries about column status
 */
public class LVSummaryObject
{

    private LoggingEvent lastEvent;
    private String value;
    private int occurences = 0;
    private boolean isErrorSummary = false;
    /**
     * Stays null for objects built with the two-argument constructor unless addOccurence(e, text)
     * later sets it.
     */
    private String errorMsg = null;

	/**
	 * Constructor that creates a LVSummaryObject with the provided value and a logging event.
	 */
    public LVSummaryObject(String value, LoggingEvent e)
    {
        this.value = value;
        lastEvent = e;
        // Starts at 1 because the constructor records the first event.
        occurences++;
    }

	/**
	 * Constructor that creates a LVSummaryObject with the provided value, error message and a logging event.
	 */
    public LVSummaryObject(String value, String errorMsg, LoggingEvent e)
    {
        this(value, e);

        this.errorMsg = errorMsg;
        isErrorSummary = true;
    }

	/**
	 * This method adds the occurence of an event.
	 */	
    public void addOccurence(LoggingEvent e)
    {
        // Uses >=, so an event with an equal timestamp replaces the stored one. Older events are
        // still counted but do not become the last occurrence.
        if (e.getTimeStamp() >= lastEvent.getTimeStamp())
        {
            lastEvent = e;
        }
        occurences++;
    }

	/**
	 * This method adds the occurence of an error event.
	 */
    public void addOccurence(LoggingEvent e, String newErrorText)
    {
        if (e.getTimeStamp() >= lastEvent.getTimeStamp())
        {
            lastEvent = e;
            // The text changes only together with lastEvent, so it always belongs to the latest
            // event.
            errorMsg = newErrorText;
        }
        occurences++;
    }

	/**
	 * Returns the object's value as a string.
	 */
    public String getValue()
    {
        return value;
    }

	/**
	 * Returns the time of the last occurence.
	 */
    public Date getLastOccurenceTime()
    {
        // A new Date is built from the millisecond timestamp on every call.
        return new Date(lastEvent.getTimeStamp());
    }

	/**
	 * returns true if this object is an error summary.
	 */
    public boolean isErrorSummary() {
    	return this.isErrorSummary;
    }

	/**
	 * Returns just an error message representing the error events that have happened.
	 */
    public String getErrorMessage() {
    	return this.errorMsg;
    }

	/**
	 * Returns the message property of the last occurence.
	 */    
    public String getLastOccurenceMessage()
    {
    	return lastEvent.getProperty("MESSAGE");
    }
    
	/**
	 * Returns the log data property of the last occurence.
	 */
    public String getLastOccurenceLogData() {
    	return lastEvent.getProperty("LOGDATA");
    }
    
	/**
	 * Returns the number of occurences of this object in the table.
	 */
    public int getOccurenceCount() {
        return occurences;
    }

	/**
	 * Returns a string representation of this summary object.
	 */
    public String toString()
    {
        return value + " occurences = " + occurences + "\n";
    }
}
