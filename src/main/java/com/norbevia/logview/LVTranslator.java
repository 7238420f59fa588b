package com.norbevia.logview;

import org.apache.log4j.Level;

/**
 * Translates IPF levels to log4j levels and back, and user text to HTML.
 */
public class LVTranslator
{
    // the log4j level of IPF levels 1 to 5
    private final static Level[] LEVELS = { Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG, Level.TRACE };

    /**
     * Escapes the text so that an HTML tooltip shows it as it was typed, line breaks included.
     */
    public static String toHTML(String text)
    {
        StringBuffer gather = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': gather.append("&amp;"); break;
                case '<': gather.append("&lt;"); break;
                case '>': gather.append("&gt;"); break;
                case '\n': gather.append("<br>"); break;
                default: gather.append(c);
            }
        }
        return gather.toString();
    }

    /**
     * An IPF level, 1 to 5 or one of the names standing for 1 to 4, as a log4j level; null for any
     * other text.
     */
    public static Level convertIPFLevelToLog4j(String ipfLevel)
    {
        // IPFLEVELS holds the five numbers, then the names of levels 1 to 4
        int index = LVConstants.IPFLEVELS.indexOf(ipfLevel);
        if (index == -1)
        {
            return null;
        }
        return LEVELS[index < LEVELS.length ? index : index - LEVELS.length];
    }

    /**
     * The IPF level number of a log4j level, empty for a level that no IPF level maps to.
     */
    public static String convertLog4jLevelToIPF(Level level)
    {
        for (int i = 0; i < LEVELS.length; i++)
        {
            if (LEVELS[i] == level)
            {
                return (String) LVConstants.IPFLEVELS.get(i);
            }
        }
        return "";
    }
}
