/*
 * Checks how LVFilterRule.evaluate judges one fixed log4j event. The event has status Failure,
 * message E1001 report, the level converted from IPF 3, build number 9 and time 08:30:00.500. Each
 * case builds a rule from one or more values and reads the boolean result. The cases cover several
 * values, naming a field by column or key, inclusive time bounds, levels given by number or name,
 * and integer comparison.
 */
package com.norbevia.logview;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * How one condition matches an event.
 */
public class LVFilterRuleTest
{
    private static LoggingEvent event(String status, String message)
    {
        LoggingEvent event = new LoggingEvent();
        event.setTimeStamp(Timestamp.valueOf("2004-03-15 08:30:00.500").getTime());
        event.setLevel(LVTranslator.convertIPFLevelToLog4j("3"));
        // Status, message and build number are event properties under upper-case keys, which a
        // rule can reach by column name or by key.
        event.setProperty("STATUS", status);
        event.setProperty("MESSAGE", message);
        event.setProperty("BUILDNUMBER", "9");
        return event;
    }

    private static boolean passes(String field, String operator, String... values)
    {
        // Every case tests the same event, so only the rule varies.
        return new LVFilterRule(field, operator, new Vector(Arrays.asList(values))).evaluate(event("Failure", "E1001 report"));
    }

    @Test
    public void positiveOperatorsPassWhenAnyValueMatchesNegatedOnesWhenNoneDoes()
    {
        // With several values, a positive operator passes when any value matches, such as Failure
        // among Success and Failure. Its negated form passes only when none match.
        assertTrue(passes("Status", LVFilterRule.OPERATOR_EQUALS, "Success", "Failure"));
        assertFalse(passes("Status", LVFilterRule.OPERATOR_EQUALS, "Success", "Warning"));
        assertFalse(passes("Status", LVFilterRule.OPERATOR_NOT_EQUALS, "Success", "Failure"));
        assertTrue(passes("Status", LVFilterRule.OPERATOR_NOT_EQUALS, "Success", "Warning"));
        assertTrue(passes("Message", LVFilterRule.OPERATOR_STRING_COMPARE, "W2002", "report"));
        assertFalse(passes("Message", LVFilterRule.OPERATOR_NOT_STRING_COMPARE, "W2002", "report"));
        assertTrue(passes("Message", LVFilterRule.OPERATOR_STARTS_WITH, "E1001"));
        assertFalse(passes("Message", LVFilterRule.OPERATOR_STARTS_WITH, "report"));
        assertTrue(passes("Message", LVFilterRule.OPERATOR_NOT_STARTS_WITH, "report"));
    }

    @Test
    public void aFieldIsAColumnNameOrItsPropertyKey()
    {
        assertTrue(passes("STATUS", LVFilterRule.OPERATOR_EQUALS, "Failure"));
        assertTrue(passes("Status", LVFilterRule.OPERATOR_EQUALS, "Failure"));
        // The event has no property behind this column, so even equals fails.
        assertFalse(passes("Object Path", LVFilterRule.OPERATOR_EQUALS, "Failure"));
    }

    @Test
    public void timeComparesTheTimeStampInclusively()
    {
        // An equal time passes both <= and >=, so both bounds are inclusive; .5 and .500 are the
        // same instant.
        assertTrue(passes("TIME", LVFilterRule.OPERATOR_LESSER_THAN_EQUAL, "2004-03-15 08:30:00.5"));
        assertTrue(passes("TIME", LVFilterRule.OPERATOR_GREATER_THAN_EQUAL, "2004-03-15 08:30:00.5"));
        // 08:30:01 is later than the event's 08:30:00.5, so >= fails.
        assertFalse(passes("Time", LVFilterRule.OPERATOR_GREATER_THAN_EQUAL, "2004-03-15 08:30:01"));
        assertTrue(passes("Time", LVFilterRule.OPERATOR_EQUALS, "2004-03-15 08:30:00.500"));
    }

    @Test
    public void levelComparesIpfNumbersAndANameStandsForItsNumber()
    {
        // Request passes equals against level 3, and Basic passes >=. The number 4 fails >=, so
        // numbers compare as levels.
        assertTrue(passes("Level", LVFilterRule.OPERATOR_EQUALS, "Request"));
        assertTrue(passes("Level", LVFilterRule.OPERATOR_GREATER_THAN_EQUAL, "Basic"));
        assertFalse(passes("Level", LVFilterRule.OPERATOR_GREATER_THAN_EQUAL, "4"));
    }

    @Test
    public void buildNumberComparesAsIntegers()
    {
        // 9 <= 10 passes and 9 >= 10 fails, the reverse of a string comparison, where "9" sorts
        // after "10".
        assertTrue(passes("Build Number", LVFilterRule.OPERATOR_LESSER_THAN_EQUAL, "10"));
        assertFalse(passes("Build Number", LVFilterRule.OPERATOR_GREATER_THAN_EQUAL, "10"));
    }
}
