/*
 * Feeds text lines straight to LVAuditDecoder.run and checks the LoggingEvents it returns. The
 * tests cover which records it keeps and counts as dropped, how continuation lines join a record,
 * how the level decides which fields a record has, and how filters and additional properties treat
 * a field that is absent. Record lines are built with TestSupport.record.
 */
package com.norbevia.logview;

import static com.norbevia.logview.TestSupport.record;
import static org.junit.Assert.*;

import com.norbevia.logview.layout.LVAuditDecoder;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * The decoder's branches: which records it keeps and how it splits them into fields.
 */
public class LVAuditDecoderTest
{
    /**
     * Joins the lines with newlines, so the decoder reads them the way it reads a file.
     */
    private static Vector decode(LVAuditDecoder decoder, String... lines) throws Exception
    {
        return decoder.run(new BufferedReader(new StringReader(String.join("\n", lines))));
    }

    @Test
    public void keepsAuditRecordsWithTheirContinuationLinesAndDropsPerfAndTrace() throws Exception
    {
        // A null filter array means no filtering, so only the decoder's own rules drop records.
        LVAuditDecoder decoder = new LVAuditDecoder(null);
        Vector events = decode(decoder,
            "not a record",
            record("2004-03-15 08:30:00.100", "3", "Audit.Session", "Success", "one", "a"),
            record("2004-03-15 08:31:00.000", "3", "Perf.Timing", "Success", "perf", "p"),
            "perf continuation",
            record("2004-03-15 08:32:00.000", "2", "server.Audit.Report", "Failure", "two", "b"),
            "b continued",
            record("2004-03-15 08:33:00.000", "3", "Trace.Debug", "Success", "trace", "t"),
            "trace continuation");

        // Perf.Timing and Trace.Debug are dropped and counted. The stray first line comes before
        // any record and is not counted as dropped.
        assertEquals(2, events.size());
        assertEquals(2, decoder.getDroppedRecordCount());
        LoggingEvent second = (LoggingEvent) events.get(1);
        // A continuation line is appended to LOGDATA after a newline. The rendered message keeps
        // the whole raw record, which is what LVIPFLayout writes back.
        assertEquals("b\nb continued", second.getProperty("LOGDATA"));
        assertEquals(record("2004-03-15 08:32:00.000", "2", "server.Audit.Report", "Failure", "two", "b")
            + "\nb continued", second.getRenderedMessage());
        assertEquals("server.Audit.Report", second.getLoggerName());
        assertEquals("10.0.0.1:8080", second.getProperty("HOSTID"));
    }

    @Test
    public void fromLevelFourTheRestAfterTheOperationIsLogData() throws Exception
    {
        Vector events = decode(new LVAuditDecoder(null),
            record("2004-03-15 08:30:00.000", "4", "Audit.Admin", "Warning", "W2002 slow", "data"),
            record("2004-03-15 08:31:00.000", "3", "Audit.Admin", "Warning", "W2002 slow", "data"));

        LoggingEvent four = (LoggingEvent) events.get(0);
        // At level 4 the remaining fields stay joined by tabs in LOGDATA, so STATUS is empty. At
        // level 3 the same line yields STATUS Warning and LOGDATA data.
        assertEquals("Report\t/reports/q1\tWarning\tW2002 slow\tdata", four.getProperty("LOGDATA"));
        assertEquals("", four.getProperty("STATUS"));
        // "4" maps to log4j DEBUG and back to "4" through LVTranslator.
        assertEquals("4", LVTranslator.convertLog4jLevelToIPF(four.getLevel()));
        LoggingEvent three = (LoggingEvent) events.get(1);
        assertEquals("Warning", three.getProperty("STATUS"));
        assertEquals("data", three.getProperty("LOGDATA"));
    }

    @Test
    public void filtersSeeAFieldTheRecordLacksAsEmpty() throws Exception
    {
        Vector rules = new Vector();
        rules.add(new LVFilterRule(LVConstants.NAME_STATUS, LVFilterRule.OPERATOR_NOT_EQUALS, "Warning"));
        // The rule keeps events whose status is not Warning. The level 4 record has no status,
        // which reads as empty, so it passes; the level 3 record has Warning and is dropped.
        Vector events = decode(new LVAuditDecoder(new LVFilter[] { new LVFilter("f", "", rules) }),
            record("2004-03-15 08:30:00.000", "4", "Audit.Admin", "Warning", "lacks a status", "data"),
            record("2004-03-15 08:31:00.000", "3", "Audit.Admin", "Warning", "has one", "data"));

        assertEquals(1, events.size());
        // The one event kept is the level 4 record, and its message field is empty as well.
        assertEquals("", ((LoggingEvent) events.get(0)).getProperty("MESSAGE"));
    }

    @Test
    public void additionalPropertiesStampEachEventAndAnAbsentOneIsEmpty() throws Exception
    {
        LVAuditDecoder decoder = new LVAuditDecoder(null);
        Map props = new HashMap();
        props.put("application", "ipf");
        // The map's entry is set as a property on the decoded event.
        decoder.setAdditionalProperties(props);
        LoggingEvent event = (LoggingEvent) decode(decoder,
            record("2004-03-15 08:30:00.000", "3", "Audit.Admin", "Success", "OK", "data")).get(0);

        assertEquals("ipf", event.getProperty("application"));
        // A key absent from the map reads as an empty string rather than null.
        assertEquals("", event.getProperty("hostname"));
    }
}
