/*
 * Keeps per-tab information keyed by a string identifier. Title, tool tip and filter flag share
 * one map, while the decoder and the URLs each have a map of their own. addValues and
 * registerDecoderAndURLS fill these independently, and remove clears an identifier from all three.
 */
package com.norbevia.logview;

import com.norbevia.logview.layout.LVAuditDecoder;

import java.net.URL;
import java.util.HashMap;

public class LVExtraTabInformer
{
    public static String TAB_TITLE = "TAB_TITLE";
    public static String TOOL_TIP = "TOOL_TIP";
    
    /**
     * Created eagerly when the class loads. The constructor is public, so other instances with
     * separate maps can still be made.
     */
    public static LVExtraTabInformer INSTANCE = new LVExtraTabInformer();
    public static LVExtraTabInformer getInstance()
    {
        return LVExtraTabInformer.INSTANCE;
    }
    
    
    private HashMap identInfoMap;
    private HashMap identDecoderMap;
    private HashMap identURLMap;
    
    public LVExtraTabInformer()
    {
        // create the hashmap to store the titles and tooltips
        identInfoMap = new HashMap();
        identDecoderMap = new HashMap();
        identURLMap = new HashMap();
    }
    
    
    /**
     * Calling this again with the same identifier replaces the earlier title, tool tip and flag.
     */
    public void addValues(String identifier, String tabTitle, String toolTip, boolean isFiltered)
    {
        identInfoMap.put(identifier, new TabTitleAndToolTipPair(tabTitle, toolTip, isFiltered));
    }
    
    public void registerDecoderAndURLS(String ident, LVAuditDecoder decoder, URL[] urls)
    {
        identDecoderMap.put(ident, decoder);
        identURLMap.put(ident, urls);        
    }
    
    public void remove(String identifier)
    {
        identInfoMap.remove(identifier);
        identDecoderMap.remove(identifier);
        identURLMap.remove(identifier);    
    }
    
    /**
     * True only after addValues and before remove; registering a decoder and URLs alone does not
     * count.
     */
    public boolean isLogPanelInUse(String identifier)
    {
        return (identInfoMap.get(identifier) != null);
    }
    
    public String getToolTip(String identifier)
    {
        TabTitleAndToolTipPair info = (TabTitleAndToolTipPair) identInfoMap.get(identifier);
        return info == null ? null : info.toolTip;
    }
    
    public String getTabTitle(String identifier)
    {
        TabTitleAndToolTipPair info = (TabTitleAndToolTipPair) identInfoMap.get(identifier);
        // Falls back to the identifier itself when there is no entry. For example, an unknown "x"
        // gives the title "x", while getToolTip gives null and isFiltered gives false.
        return info == null ? identifier : info.tabTitle;
    }
    
    public boolean isFiltered(String identifier)
    {
        TabTitleAndToolTipPair info = (TabTitleAndToolTipPair) identInfoMap.get(identifier);
        return info == null ? false : info.isFiltered;
    }
    
    public LVAuditDecoder getDecoder(String ident)
    {
        // Returns null when no decoder was registered for this identifier.
        return (LVAuditDecoder)identDecoderMap.get(ident);
    }
    
    public URL[] getURLS(String ident)
    {
        return (URL[])identURLMap.get(ident);
    }
    
    
    /**
     * The outer class reads these private fields directly, so the class needs no getters.
     */
    private class TabTitleAndToolTipPair
    {
        private String tabTitle;
        private String toolTip;
        private boolean isFiltered;
        
        private TabTitleAndToolTipPair(String tabTitle, String toolTip, boolean filtered)
        {
            this.tabTitle = tabTitle;
            this.toolTip = toolTip;
            this.isFiltered = filtered;
        }
    }
}
