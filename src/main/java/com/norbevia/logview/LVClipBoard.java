package com.norbevia.logview;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Reads text from the system clipboard.
 */
public class LVClipBoard
{
    private static LVClipBoard INSTANCE = new LVClipBoard();

    public static LVClipBoard getInstance()
    {
        return INSTANCE;
    }

    /**
     * The clipboard's text, or an empty string when it holds none.
     */
    public String paste()
    {
        try
        {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        }
        catch (UnsupportedFlavorException e)
        {
            return "";
        }
        catch (IOException e)
        {
            return "";
        }
    }
}
