/*
 * Stand-in for the maker's logging library (com.norbevia.logging), which no registry serves: the
 * status values a log record can carry, one String per element.
 */
package com.norbevia.logging;

import java.util.StringTokenizer;

public class LogCogStatus extends StringTokenizer
{
    public LogCogStatus()
    {
        super("Success,Failure,Warning", ",");
    }
}
