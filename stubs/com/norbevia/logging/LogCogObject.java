/*
 * Stand-in for the maker's logging library (com.norbevia.logging), which no registry serves: the
 * object types a log record can name, one String per element.
 */
package com.norbevia.logging;

import java.util.StringTokenizer;

public class LogCogObject extends StringTokenizer
{
    public LogCogObject()
    {
        super("Document,Folder,Report,Server,Session,User", ",");
    }
}
