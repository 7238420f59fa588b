/*
 * Stand-in for log4j 1.3's org.apache.log4j.rule.Rule (log4j-extras' takes a Map as well).
 */
package org.apache.log4j.rule;

import org.apache.log4j.spi.LoggingEvent;

public interface Rule
{
    boolean evaluate(LoggingEvent e);
}
