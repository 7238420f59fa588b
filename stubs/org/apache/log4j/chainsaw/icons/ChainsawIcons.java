/*
 * Stand-in for Chainsaw v2's org.apache.log4j.chainsaw.icons.ChainsawIcons: the URLs of the two
 * menu images the log viewer uses (blank placeholders beside this file).
 */
package org.apache.log4j.chainsaw.icons;

import java.net.URL;

public class ChainsawIcons
{
    public static final URL FILE_OPEN =
        ChainsawIcons.class.getClassLoader().getResource("org/apache/log4j/chainsaw/icons/fileopen.gif");
    public static final URL FILE_SAVE_AS =
        ChainsawIcons.class.getClassLoader().getResource("org/apache/log4j/chainsaw/icons/filesaveas.gif");
}
