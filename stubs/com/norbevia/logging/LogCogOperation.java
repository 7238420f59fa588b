/*
 * Stand-in for the maker's logging library (com.norbevia.logging), which no registry serves: the
 * operations a log record can name, one String per element.
 */
package com.norbevia.logging;

import java.util.StringTokenizer;

public class LogCogOperation extends StringTokenizer
{
    public LogCogOperation()
    {
        super("Create,Delete,Login,Logout,Read,Update", ",");
    }
}
