/*
 * Tests one tab's own actions over the five-record file: Sort, the column, error, message and
 * function summaries, the filters a summary generates, Refresh and Close Tab. A summary is read
 * through its first JTable, with the value in column 0 and its count in column 1. A generated
 * filter is either checked in the tab's filter panel or applied straight to the tab. In the second
 * case the tab's own filter panel is applied again afterwards. Dialogs that block are answered
 * from helper threads set up before the click that opens them.
 */
package com.norbevia.logview;

import static com.norbevia.logview.TestSupport.*;
import static org.junit.Assert.*;

import com.norbevia.logview.layout.LVAuditDecoder;

import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A tab's own actions: sort, the summaries and the filters they generate, refresh and close.
 */
public class LVLogPanelTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LVLogUI ui;
    private File log;
    private LVLogPanel panel;

    @Before
    public void setUp() throws Exception
    {
        ui = openWindow();
        // The file is kept so that Refresh can append records to it.
        log = fiveRecords(folder.newFile("five.log"));
        panel = load(ui, log);
    }

    @After
    public void tearDown() throws Exception
    {
        closeAll();
    }

    private Object cell(int row, int column) throws Exception
    {
        // Returns the table's cell value, for example a time as a string with milliseconds.
        return onEdt(() -> panel.table.getValueAt(row, column));
    }

    /**
     * Opens a summary with the tab's button of that name and returns it.
     */
    private LVSummaryDialog summary(String buttonName) throws Exception
    {
        onEdt(() -> button(panel, buttonName).doClick());
        // Found by class, because each summary sets its own title.
        return (LVSummaryDialog) showing(w -> w instanceof LVSummaryDialog);
    }

    /**
     * Each summary row's value with its count.
     */
    private static Map<Object, Object> counts(LVSummaryDialog dialog) throws Exception
    {
        return onEdt(() -> {
            JTable table = all(dialog, JTable.class).get(0);
            Map<Object, Object> counts = new HashMap<Object, Object>();
            for (int row = 0; row < table.getRowCount(); row++)
            {
                // Keyed by value, so if two rows shared a value only the later count would remain.
                counts.put(table.getValueAt(row, 0), table.getValueAt(row, 1));
            }
            return counts;
        });
    }

    /**
     * Selects the summary row of the value and generates its filter, which it returns.
     */
    private LVFilter generate(LVSummaryDialog dialog, String value) throws Exception
    {
        return onEdt(() -> {
            JTable table = all(dialog, JTable.class).get(0);
            for (int row = 0; row < table.getRowCount(); row++)
            {
                if (value.equals(table.getValueAt(row, 0)))
                {
                    // Every row holding the value is selected. If none does, generateLVFilter sees
                    // no selection.
                    table.setRowSelectionInterval(row, row);
                }
            }
            // Built directly first, so a filter is returned even when the button is disabled.
            LVFilter generated = dialog.generateLVFilter();
            if (button(dialog, "Generate Filter").isEnabled())
            {
                button(dialog, "Generate Filter").doClick();
                // When enabled, the button appends the same filter to the shared list. The two
                // filters are compared through their rules' string form.
                assertEquals(generated.getRules().toString(),
                    ui.getFilterDelegate().getFilterAt(ui.getFilterDelegate().getSize() - 1).getRules().toString());
            }
            return generated;
        });
    }

    /**
     * How many rows the filter leaves; the tab goes back to its filter panel afterwards.
     */
    private int rowsPassing(LVFilter filter) throws Exception
    {
        return onEdt(() -> {
            // applyFilter takes a single filter or the filter panel. Re-applying the panel
            // restores the tab's checked filters, so the next check starts clean.
            panel.applyFilter(filter);
            int rows = panel.table.getRowCount();
            panel.applyFilter(panel.filterPanel);
            return rows;
        });
    }

    @Test
    public void sortOrdersTheRowsByEachCriterionInItsOwnDirection() throws Exception
    {
        // Status is the first key and time the second. Radio button 3 makes one key descend, as
        // the expected order below shows.
        answer(titled("Sort"), sort -> {
            List<JComboBox> fields = all(sort, JComboBox.class);
            fields.get(0).setSelectedItem(LVConstants.NAME_STATUS);
            fields.get(1).setSelectedItem(LVConstants.NAME_TIME);
            all(sort, JRadioButton.class).get(3).doClick();
            button(sort, "OK").doClick();
        });
        onEdt(() -> button(panel, "Sort").doClick());

        // Failure rows come before Success rows, and each group runs newest first: 08:33, 08:31,
        // then 08:34, 08:32, 08:30. So status ascends and time descends.
        String[] times = { "08:33", "08:31", "08:34", "08:32", "08:30" };
        for (int row = 0; row < times.length; row++)
        {
            assertEquals("2004-03-15 " + times[row] + ":00.000", cell(row, LVConstants.COL_TIME));
        }
    }

    @Test
    public void sortRefusesAFieldTwiceAndNoFieldWithTheirMessages() throws Exception
    {
        AtomicReference<Object> same = new AtomicReference<Object>();
        AtomicReference<Object> none = new AtomicReference<Object>();
        // Both message answers are armed inside the Sort answer, once the dialog is open. So each
        // reference holds the one answerMessage returns.
        answer(titled("Sort"), sort -> {
            List<JComboBox> fields = all(sort, JComboBox.class);
            fields.get(0).setSelectedItem(LVConstants.NAME_STATUS);
            // The same field in slots 0 and 2 is refused. With index 0 in both there is no field,
            // and that refusal has its own message.
            fields.get(2).setSelectedItem(LVConstants.NAME_STATUS);
            same.set(answerMessage());
            button(sort, "OK").doClick();
            fields.get(0).setSelectedIndex(0);
            fields.get(2).setSelectedIndex(0);
            none.set(answerMessage());
            button(sort, "OK").doClick();
            button(sort, "Cancel").doClick();
        });
        onEdt(() -> button(panel, "Sort").doClick());

        assertEquals(LVConstants.SORT_DIALOG_ERROR_SAME, awaitValue((AtomicReference<Object>) same.get()));
        assertEquals(LVConstants.SORT_DIALOG_ERROR_NONE_SELECTED, awaitValue((AtomicReference<Object>) none.get()));
        // Row 0 still holds the first record, so Cancel left the load order as it was.
        assertEquals("2004-03-15 08:30:00.000", cell(0, LVConstants.COL_TIME));
    }

    @Test
    public void aColumnSummaryCountsEachValueAndItsFilterKeepsThoseRows() throws Exception
    {
        JTableHeader header = panel.table.getTableHeader();
        // Right-clicks five pixels inside the Status header to open its popup.
        popupItem(header, onEdt(() -> header.getHeaderRect(LVConstants.COL_STATUS).x + 5), "Column Summary");
        LVSummaryDialog dialog = (LVSummaryDialog) showing(w -> w instanceof LVSummaryDialog);
        assertEquals("Status Summary", dialog.getTitle());
        // Three Success and two Failure records.
        assertEquals(Map.of("Success", 3, "Failure", 2), counts(dialog));
        // Column 2 holds each value's latest time: 08:34 for Success in row 0 and 08:33 for
        // Failure in row 1.
        assertEquals(new Date(Timestamp.valueOf("2004-03-15 08:34:00").getTime()),
            onEdt(() -> all(dialog, JTable.class).get(0).getValueAt(0, 2)));
        assertEquals(new Date(Timestamp.valueOf("2004-03-15 08:33:00").getTime()),
            onEdt(() -> all(dialog, JTable.class).get(0).getValueAt(1, 2)));

        // The generated filter lands at index 0 of the tab's list, and checking it keeps the two
        // Failure rows.
        generate(dialog, "Failure");
        toggle(panel, 0);
        assertEquals(2, (int) onEdt(() -> panel.table.getRowCount()));
        assertEquals("Failure", cell(1, LVConstants.COL_STATUS));
    }

    @Test
    public void errorMessageAndFunctionSummariesGroupByFirstWordAndGenerateTheirFilters() throws Exception
    {
        LVSummaryDialog errors = summary("Error Summary");
        // Only the Failure records count here, so E1002 counts once even though two messages start
        // with it.
        assertEquals(Map.of("E1001", 1, "E1002", 1), counts(errors));
        assertEquals("E1002 denied", onEdt(() -> {
            JTable table = all(errors, JTable.class).get(0);
            // Row order is not assumed, so the row is picked by its value first.
            return table.getValueAt("E1002".equals(table.getValueAt(0, 0)) ? 0 : 1, 3);
        }));
        LVFilter errorFilter = generate(errors, "E1002");
        assertEquals("[Message contains E1002]", errorFilter.getRules().toString());
        // The filter checks Message only, without the status. So it keeps 08:33 and also the
        // Success record E1002 retried at 08:34.
        assertEquals(2, rowsPassing(errorFilter));
        onEdt(() -> errors.dispose());

        LVSummaryDialog messages = summary("Message Summary");
        // Groups all five records by the message's first word: OK twice, E1001 once and E1002
        // twice.
        assertEquals(Map.of("OK", 2, "E1001", 1, "E1002", 2), counts(messages));
        assertEquals("[Message contains OK, Log Data contains OK]", generate(messages, "OK").getRules().toString());
        onEdt(() -> messages.dispose());

        LVSummaryDialog functions = summary("Function Summary");
        // Groups by the first word of the log data. fn_read covers 08:31, 08:32 and 08:33, which
        // are the three rows its filter keeps.
        assertEquals(Map.of("fn_login", 1, "fn_read", 3, "fn_retry", 1), counts(functions));
        LVFilter functionFilter = generate(functions, "fn_read");
        assertEquals("[Log Data contains fn_read]", functionFilter.getRules().toString());
        assertEquals(3, rowsPassing(functionFilter));
    }

    @Test
    public void refreshReloadsTheFilesThroughTheTabsOwnFilters() throws Exception
    {
        Vector rules = new Vector();
        rules.add(new LVFilterRule(LVConstants.NAME_STATUS, LVFilterRule.OPERATOR_EQUALS, "Failure"));
        LVFilter[] failures = { new LVFilter("failures", "", rules) };
        chooseFiles(log);
        // The decoder carries the failures filter, so the new tab loads only the two Failure
        // records.
        onEdt(() -> new LVFileLoadAction(ui, new LVAuditDecoder(ui, failures), "Load", false).actionPerformed(null));
        LVLogPanel filtered = onEdt(() -> ui.getCurrentLogPanel());
        assertEquals(2, (int) onEdt(() -> filtered.table.getRowCount()));

        // The writer opens in append mode and adds one Failure at 08:35 and one Success at 08:36.
        try (FileWriter out = new FileWriter(log, true))
        {
            out.write(record("2004-03-15 08:35:00.000", "3", "Audit.Report", "Failure", "E1003 new", "fn_x") + "\n");
            out.write(record("2004-03-15 08:36:00.000", "3", "Audit.Report", "Success", "OK new", "fn_x") + "\n");
        }
        // Refresh rereads the file through the same decoder filter. Only E1003 is added, giving
        // three rows with it last.
        onEdt(() -> button(filtered, "Refresh").doClick());
        assertEquals(3, (int) onEdt(() -> filtered.table.getRowCount()));
        assertEquals("E1003 new", onEdt(() -> filtered.table.getValueAt(2, LVConstants.COL_MESSAGE)));
    }

    @Test
    public void closingATabRemovesItAndItsEntry() throws Exception
    {
        // The identifier is read before closing. Afterwards the informer knows neither the tab nor
        // its decoder.
        String ident = panel.getIdentifier();
        onEdt(() -> button(panel, "Close Tab").doClick());
        assertNull(onEdt(() -> ui.getCurrentLogPanel()));
        assertFalse(LVExtraTabInformer.getInstance().isLogPanelInUse(ident));
        assertNull(LVExtraTabInformer.getInstance().getDecoder(ident));
    }
}
