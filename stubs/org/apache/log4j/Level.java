/*
 * Stand-in for log4j 1.3's org.apache.log4j.Level, with only the levels the log viewer maps its
 * IPF levels to.
 */
package org.apache.log4j;

public class Level
{
    public static final Level ERROR = new Level("ERROR");
    public static final Level WARN = new Level("WARN");
    public static final Level INFO = new Level("INFO");
    public static final Level DEBUG = new Level("DEBUG");
    public static final Level TRACE = new Level("TRACE");

    private final String name;

    private Level(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
