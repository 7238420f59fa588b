/*
 * Provides shared Swing icons for the log viewer, each loaded once from a GIF on the classpath
 * when the class is first initialized. Most icons come as a pair: a public URL resolved through
 * the class loader, and an icon built from that URL, so callers can use either form.
 */
package com.norbevia.logview.icons;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class LVChainsawIcons
{
    /**
     * Resource prefix for ClassLoader.getResource, which takes names relative to the classpath
     * root with no leading slash.
     */
    private static final String BASE_ICON_PATH = "com/norbevia/logview/icons/";
	public final static URL URL_SORT = LVChainsawIcons.class
	.getClassLoader().getResource(BASE_ICON_PATH + "sort_16.gif");
    /**
     * Static fields initialize in textual order, so URL_SORT is already set when this icon is
     * built.
     */
    public final static Icon ICON_SORT = new ImageIcon(URL_SORT);
    
    /**
     * Exposed only as an ImageIcon, with no URL field, so callers can reach its Image directly.
     * The upper-case extension must match the resource name exactly, since lookups inside jar
     * files are case-sensitive.
     */
    public final static ImageIcon ICON_LOGVIEWER = 
    	new ImageIcon(LVChainsawIcons.class
    	.getClassLoader().getResource(BASE_ICON_PATH + "logviewer_splash.GIF"));
    
    public final static URL URL_FILTERED = 
    	LVChainsawIcons.class
        .getClassLoader().getResource(BASE_ICON_PATH + "filtered.gif");
    public final static Icon ICON_FILTERED = new ImageIcon(URL_FILTERED);
    
    public final static URL URL_REFRESH = 
    	LVChainsawIcons.class
        .getClassLoader().getResource(BASE_ICON_PATH + "action_refresh_20.gif");
    public final static Icon ICON_REFRESH = new ImageIcon(URL_REFRESH);
    
    public final static URL URL_ERROR = 
    	LVChainsawIcons.class
        .getClassLoader().getResource(BASE_ICON_PATH + "msg_error_16.gif");
    public final static Icon ICON_ERROR = new ImageIcon(URL_ERROR);
    
    public final static URL URL_MESSAGE = 
    	LVChainsawIcons.class
        .getClassLoader().getResource(BASE_ICON_PATH + "msg_information_16.gif");
    public final static Icon ICON_MESSAGE = new ImageIcon(URL_MESSAGE);
    
    public final static URL URL_FUNCTION = 
    	LVChainsawIcons.class
        .getClassLoader().getResource(BASE_ICON_PATH + "expr_function.gif");
    public final static Icon ICON_FUNCTION = new ImageIcon(URL_FUNCTION);
    
    public final static URL URL_NEW = 
    	LVChainsawIcons.class
        .getClassLoader().getResource(BASE_ICON_PATH + "new_filter.gif");
    public final static Icon ICON_NEW = new ImageIcon(URL_NEW);
    
    public final static URL URL_EDIT = 
    	LVChainsawIcons.class
        .getClassLoader().getResource(BASE_ICON_PATH + "tool_edit.gif");
    public final static Icon ICON_EDIT = new ImageIcon(URL_EDIT);
    
    public final static URL URL_DELETE = 
    	LVChainsawIcons.class
        .getClassLoader().getResource(BASE_ICON_PATH + "action_delete.gif");
    public final static Icon ICON_DELETE = new ImageIcon(URL_DELETE);
}
