package com.norbevia.logview.layout;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Writes an event back as the IPF record it was read from.
 */
public class LVIPFLayout
{
    /**
     * The raw record, continuation lines included, ended by the row delimiter.
     */
    public String format(LoggingEvent event)
    {
        return event.getRenderedMessage() + LVAuditDecoder.IPF_ROW_DELIMITER;
    }
}
