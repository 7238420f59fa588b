/*
 * Shows one load's events in a table and keeps two lists of them: allEvents in the last sort
 * order, and filteredEvents, the subset that the current rule passes, which the table model reads.
 * Every change goes through applyFilter, which rebuilds filteredEvents and notifies the table.
 * setEvents numbers a fresh load and applies the rule, sort reorders allEvents and applies it, and
 * refresh reloads through setEvents. The filter panel, built on the window's shared filter list,
 * is also the first rule. Summaries group only the events currently shown.
 */
package com.norbevia.logview;

import com.norbevia.logview.icons.LVChainsawIcons;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.chainsaw.PopupListener;
import org.apache.log4j.chainsaw.SmallButton;
import org.apache.log4j.chainsaw.icons.LineIconFactory;
import org.apache.log4j.rule.Rule;
import org.apache.log4j.spi.LoggingEvent;

/**
 * One tab: the events of one load in a table, its filter panel, and the sort, summary, refresh and
 * close actions.
 */
public class LVLogPanel extends JPanel
{
    /**
     * The status value that Error Summary keeps; other events, including those with no status, are
     * left out.
     */
    private final static String STATUS_FAILURE = "Failure";

    private LVLogUI logUI;
    private String identifier;
    /**
     * Every event of the load, in the order last sorted.
     */
    private Vector allEvents;
    /**
     * The events that the rule passes, in the same order; the table shows these.
     */
    private Vector filteredEvents = new Vector();
    private Rule rule;
    private EventTableModel model = new EventTableModel();
    JTable table = new JTable(model);
    LVFilterPanel filterPanel;
    // the model column of the header last pressed, for its popup menu
    private int headerColumn;

    public LVLogPanel(LVLogUI logUI, String identifier, Vector events)
    {
        super(new BorderLayout());
        this.logUI = logUI;
        this.identifier = identifier;
        // The filter panel has to exist before setEvents, because setEvents applies rule and rule
        // starts as this panel.
        filterPanel = new LVFilterPanel(logUI.getFilterDelegate(), this);
        rule = filterPanel;
        setEvents(events);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new SmallButton(new AbstractAction("Sort", LVChainsawIcons.ICON_SORT)
        { public void actionPerformed(ActionEvent e)
          { showSortDialog();
          }
        }));
        toolBar.add(new SmallButton(new AbstractAction("Error Summary", LVChainsawIcons.ICON_ERROR)
        { public void actionPerformed(ActionEvent e)
          { showSummary("Error", summarize(LVConstants.COL_MESSAGE, true, true, STATUS_FAILURE),
              LVSummaryDialog.DIALOG_TYPE_ERROR);
          }
        }));
        toolBar.add(new SmallButton(new AbstractAction("Message Summary", LVChainsawIcons.ICON_MESSAGE)
        { public void actionPerformed(ActionEvent e)
          { showSummary("Message", summarize(LVConstants.COL_MESSAGE, true, true, null),
              LVSummaryDialog.DIALOG_TYPE_MESSAGE);
          }
        }));
        toolBar.add(new SmallButton(new AbstractAction("Function Summary", LVChainsawIcons.ICON_FUNCTION)
        { public void actionPerformed(ActionEvent e)
          { showSummary("Function", summarize(LVConstants.COL_LOG_DATA, true, false, null),
              LVSummaryDialog.DIALOG_TYPE_FUNCTION);
          }
        }));
        toolBar.add(new SmallButton(new AbstractAction("Refresh", LVChainsawIcons.ICON_REFRESH)
        { public void actionPerformed(ActionEvent e)
          { refresh();
          }
        }));
        toolBar.add(new SmallButton(new AbstractAction("Show Filters")
        { public void actionPerformed(ActionEvent e)
          { setFilterPanelVisible(true);
          }
        }));
        toolBar.addSeparator();
        toolBar.add(new SmallButton(new AbstractAction("Close Tab", LineIconFactory.createCloseIcon())
        { public void actionPerformed(ActionEvent e)
          { LVLogPanel.this.logUI.removeLogPanel(LVLogPanel.this);
          }
        }));

        // the table's own Ctrl+C copies the selected cells, ready to paste into a rule's value
        table.setCellSelectionEnabled(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // These indices are model columns; they match the view columns here only because no column
        // has been moved yet.
        table.getColumnModel().getColumn(LVConstants.COL_TIME).setPreferredWidth(170);
        table.getColumnModel().getColumn(LVConstants.COL_MESSAGE).setPreferredWidth(300);
        table.getColumnModel().getColumn(LVConstants.COL_LOG_DATA).setPreferredWidth(300);

        JPopupMenu headerMenu = new JPopupMenu();
        headerMenu.add(new AbstractAction("Column Summary")
        { public void actionPerformed(ActionEvent e)
          { showSummary((String) LVChainsawColumns.getColumnsNames().get(headerColumn),
              summarize(headerColumn, false, false, null), LVSummaryDialog.DIALOG_TYPE_NORMAL);
          }
        });
        table.getTableHeader().addMouseListener(new MouseAdapter()
        { public void mousePressed(MouseEvent e)
          { headerColumn = table.convertColumnIndexToModel(table.getTableHeader().columnAtPoint(e.getPoint()));
          }
        });
        // The press listener above records the column on every press, and that recorded column is
        // what the menu's Column Summary reads.
        table.getTableHeader().addMouseListener(new PopupListener(headerMenu));

        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(filterPanel, BorderLayout.EAST);
    }

    public LVLogUI getLogUI()
    {
        return logUI;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * Shows the events that the rule passes.
     */
    public void applyFilter(Rule rule)
    {
        this.rule = rule;
        // A new vector is built rather than cleared, so a list returned earlier by
        // getFilteredEvents keeps its old contents.
        filteredEvents = new Vector();
        for (int i = 0; i < allEvents.size(); i++)
        {
            LoggingEvent event = (LoggingEvent) allEvents.get(i);
            if (rule.evaluate(event))
            {
                filteredEvents.add(event);
            }
        }
        // The table reads filteredEvents directly, so it has to be told after the field is
        // replaced.
        model.fireTableDataChanged();
    }

    /**
     * The events shown, in the order shown.
     */
    public List getFilteredEvents()
    {
        return filteredEvents;
    }

    public void setFilterPanelVisible(boolean visible)
    {
        filterPanel.setVisible(visible);
        revalidate();
    }

    /**
     * Numbers the events in load order as their ID and shows them through the current rule.
     */
    private void setEvents(Vector events)
    {
        allEvents = events;
        for (int i = 0; i < events.size(); i++)
        {
            ((LoggingEvent) events.get(i)).setProperty(LVConstants.NAME_ID, String.valueOf(i + 1));
        }
        applyFilter(rule);
    }

    /**
     * Reloads the tab's files with its own decoder, so its load filters still apply.
     */
    void refresh()
    {
        LVExtraTabInformer informer = LVExtraTabInformer.getInstance();
        try
        {
            // The decoder and URLs are those that LVFileLoadAction registered for this identifier.
            // If decoding throws, setEvents is not reached and the tab keeps its current events.
            setEvents(LVFileLoadAction.decode(informer.getDecoder(identifier), informer.getURLS(identifier)));
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(logUI, e.getMessage(), LVConstants.ERROR, JOptionPane.ERROR_MESSAGE);
        }
    }

    private void showSortDialog()
    {
        LVSortDialog dialog = new LVSortDialog(logUI, 3);
        dialog.show();
        if (dialog.returnValue == LVSortDialog.OK_VALUE)
        {
            sort(dialog.getCriteria(), dialog.getAscending());
        }
    }

    /**
     * Sorts by the criteria of LVSortDialog: combo indices, 0 for none, each column one past its
     * index.
     */
    void sort(final int[] criteria, final boolean[] ascending)
    {
        Collections.sort(allEvents, new Comparator()
        { public int compare(Object a, Object b)
          { for (int i = 0; i < criteria.length; i++)
            { if (criteria[i] != 0)
              { int result = LVChainsawColumns.compare((LoggingEvent) a, (LoggingEvent) b, criteria[i] - 1);
                // Criteria are tried in order until one gives a difference. For example, {3, 0, 1}
                // sorts by column 2, Time, then by column 0, Host ID, skipping the 0. A descending
                // criterion negates the result.
                if (result != 0) return ascending[i] ? result : -result;
              }
            }
            // Collections.sort is stable, so events equal under every criterion keep their
            // previous order.
            return 0;
          }
        });
        // The rule is reapplied so that filteredEvents takes the new order.
        applyFilter(rule);
    }

    /**
     * Groups the events shown by their value under the column, or by its first word. With a
     * status, only events of that status count; with text, each group keeps the full value.
     */
    ArrayList summarize(int column, boolean firstWord, boolean withText, String status)
    {
        ArrayList summary = new ArrayList();
        HashMap groups = new HashMap();
        for (int i = 0; i < filteredEvents.size(); i++)
        {
            LoggingEvent event = (LoggingEvent) filteredEvents.get(i);
            // getProperty may return null for an event with no status; equals then fails and the
            // event is skipped.
            if (status != null && !status.equals(event.getProperty(LVConstants.PROPERTY_STATUS)))
            {
                continue;
            }
            String text = LVChainsawColumns.getValue(event, column);
            String value = text;
            if (firstWord)
            {
                StringTokenizer words = new StringTokenizer(text);
                // A value that is empty or only whitespace has no first word, so its event joins
                // no group.
                if (!words.hasMoreTokens())
                {
                    continue;
                }
                value = words.nextToken();
            }

            // Groups are found through the map but listed in the order their first event appears
            // in the table.
            LVSummaryObject group = (LVSummaryObject) groups.get(value);
            if (group == null)
            {
                // With text, the full value is passed along with each occurrence as well as the
                // first-word key. So Error Summary on the messages "Timeout on read" and "Timeout
                // after retry" gives one Timeout group that is handed both messages.
                group = withText ? new LVSummaryObject(value, text, event) : new LVSummaryObject(value, event);
                groups.put(value, group);
                summary.add(group);
            }
            else if (withText)
            {
                group.addOccurence(event, text);
            }
            else
            {
                group.addOccurence(event);
            }
        }
        return summary;
    }

    private void showSummary(String column, ArrayList summary, int type)
    {
        new LVSummaryDialog(this, column, summary, type).show();
    }

    private class EventTableModel extends AbstractTableModel
    {
        public int getRowCount()
        {
            // Row indices are positions in filteredEvents, so a selected row refers to an event
            // only until the next applyFilter.
            return filteredEvents.size();
        }

        public int getColumnCount()
        {
            return LVChainsawColumns.getColumnsNames().size();
        }

        public String getColumnName(int col)
        {
            return (String) LVChainsawColumns.getColumnsNames().get(col);
        }

        public Object getValueAt(int row, int col)
        {
            return LVChainsawColumns.getValue((LoggingEvent) filteredEvents.get(row), col);
        }
    }
}
