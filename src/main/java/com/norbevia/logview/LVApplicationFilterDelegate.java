package com.norbevia.logview;

import javax.swing.DefaultListModel;

/**
 * The user's filters, one list for the whole window. Every tab's filter panel shows it as its list
 * model and hears its added, changed and removed events.
 */
public class LVApplicationFilterDelegate extends DefaultListModel
{
    public void addFilter(LVFilter filter)
    {
        addElement(filter);
    }

    /**
     * Puts the replacement in the old filter's place; nothing happens when the old one is gone.
     */
    public void replaceFilter(LVFilter old, LVFilter replacement)
    {
        int index = indexOf(old);
        if (index != -1)
        {
            set(index, replacement);
        }
    }

    public void removeFilter(Object filter)
    {
        removeElement(filter);
    }

    public LVFilter[] getFilters()
    {
        LVFilter[] filters = new LVFilter[size()];
        copyInto(filters);
        return filters;
    }

    public int indexOfFilter(LVFilter filter)
    {
        return indexOf(filter);
    }

    public LVFilter getFilterAt(int index)
    {
        return (LVFilter) getElementAt(index);
    }
}
