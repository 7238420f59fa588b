/*
 * Drives the filter panel of a loaded tab as a user would. Each test opens one window with one tab
 * over the five-record file. It clicks buttons, dialogs and list rows on the event thread, then
 * checks the table's row count or the filter list. Filters live in the window's filter delegate
 * and every tab's panel lists them, but each tab checks its own. So a filter checked in one tab
 * leaves another tab's rows alone. Dialogs that block are answered from helper threads that are
 * set up before the click that opens them.
 */
package com.norbevia.logview;

import static com.norbevia.logview.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The filter panel beside each tab's table, the dialogs it opens, and paste in a rule's value.
 */
public class LVFilterPanelTest
{
    /**
     * A fresh folder for each test holds the log files, and JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LVLogUI ui;
    private LVLogPanel panel;

    @Before
    public void setUp() throws Exception
    {
        // Every test starts from one visible window and one tab over five records, and most
        // assertions read that tab.
        ui = openWindow();
        panel = load(ui, fiveRecords(folder.newFile("five.log")));
    }

    @After
    public void tearDown() throws Exception
    {
        // Disposes every window, including dialogs a test left open, so the next test's window
        // search cannot find a stale one.
        closeAll();
    }

    /**
     * Builds a filter with an empty description and a single rule.
     */
    private static LVFilter filter(String name, String field, String operator, String value)
    {
        Vector rules = new Vector();
        rules.add(new LVFilterRule(field, operator, value));
        return new LVFilter(name, "", rules);
    }

    private int rows(LVLogPanel panel) throws Exception
    {
        // Read on the event thread, where filter changes are applied to the table.
        return onEdt(() -> panel.table.getRowCount());
    }

    private static Window shown(Class type)
    {
        // isInstance also matches subclasses of the given dialog class, and the wait lasts at most
        // ten seconds.
        return showing(w -> type.isInstance(w));
    }

    @Test
    public void aFilterMadeInTheWizardFiltersAnyTabWhenChecked() throws Exception
    {
        // A second tab over its own copy of the file. A filter made from this tab's panel must
        // appear in the first tab's list, yet stay unchecked there.
        LVLogPanel other = load(ui, fiveRecords(folder.newFile("other.log")));
        onEdt(() -> button(other.filterPanel, "New").doClick());
        Window wizard = shown(LVFilterWizardDialog.class);
        onEdt(() -> {
            // Takes the first text field in the wizard's component order as the name.
            all(wizard, JTextField.class).get(0).setText("failures");
            button(wizard, "Edit").doClick();
        });
        Window chooser = shown(LVVectorMemberChooserDialog.class);
        onEdt(() -> {
            JTable fields = all(chooser, JTable.class).get(0);
            // Ticks only the row whose second column reads Status and clears every other tick, so
            // Status is the single field picked before Add.
            for (int row = 0; row < fields.getRowCount(); row++)
            {
                fields.setValueAt(Boolean.valueOf("Status".equals(fields.getValueAt(row, 1))), row, 0);
            }
            button(chooser, "Add").doClick();
            button(chooser, "OK").doClick();
        });
        Window rules = shown(LVRuleCreationDialog.class);
        onEdt(() -> {
            // Picks Failure as the rule's value; false means the list is not scrolled to it.
            all(rules, JList.class).get(0).setSelectedValue("Failure", false);
            button(rules, "OK").doClick();
            button(wizard, "OK").doClick();
        });

        // The filter made from the other tab is listed first in this tab's panel, so the list is
        // shared.
        assertEquals("failures", onEdt(() -> panel.filterPanel.filterList.getModel().getElementAt(0).toString()));
        // Checking it keeps the two Failure records, 08:31 and 08:33. The other tab still shows
        // five, and unchecking brings back all five.
        toggle(panel, 0);
        assertEquals(2, rows(panel));
        assertEquals("Failure", onEdt(() -> panel.table.getValueAt(1, LVConstants.COL_STATUS)));
        assertEquals(5, rows(other));
        toggle(panel, 0);
        assertEquals(5, rows(panel));
    }

    @Test
    public void andKeepsRowsThatPassEveryCheckedFilterOrThoseThatPassAny() throws Exception
    {
        onEdt(() -> {
            // failures keeps 08:31 and 08:33. E1002 keeps the two messages starting with E1002, at
            // 08:33 and 08:34.
            ui.getFilterDelegate().addFilter(filter("failures", "Status", LVFilterRule.OPERATOR_EQUALS, "Failure"));
            ui.getFilterDelegate().addFilter(filter("E1002", "Message", LVFilterRule.OPERATOR_STARTS_WITH, "E1002"));
        });
        toggle(panel, 0);
        toggle(panel, 1);
        // Both checked in the default mode, only 08:33 passes both filters.
        assertEquals(1, rows(panel));
        onEdt(() -> button(panel.filterPanel, "OR").doClick());
        // OR keeps the union of 08:31, 08:33 and 08:34, which is three rows.
        assertEquals(3, rows(panel));
    }

    @Test
    public void editReplacesAFilterAndDeleteRemovesIt() throws Exception
    {
        onEdt(() -> ui.getFilterDelegate().addFilter(filter("failures", "Status", LVFilterRule.OPERATOR_EQUALS, "Failure")));
        toggle(panel, 0);
        onEdt(() -> {
            // Edit and Delete act on the selected list row, so the selection is made first.
            panel.filterPanel.filterList.setSelectedIndex(0);
            button(panel.filterPanel, "Edit").doClick();
        });
        Window wizard = shown(LVFilterWizardDialog.class);
        onEdt(() -> {
            all(wizard, JTextField.class).get(0).setText("renamed");
            button(wizard, "OK").doClick();
        });
        // The edited filter keeps index 0 under its new name and is no longer checked, so all five
        // rows show again.
        assertEquals("renamed", onEdt(() -> ui.getFilterDelegate().getFilterAt(0).getName()));
        assertEquals(5, rows(panel));

        // Checked again so that Delete removes an active filter; the tab then goes back to five
        // rows.
        toggle(panel, 0);
        onEdt(() -> {
            panel.filterPanel.filterList.setSelectedIndex(0);
            button(panel.filterPanel, "Delete").doClick();
        });
        assertEquals(0, onEdt(() -> ui.getFilterDelegate().getSize()).intValue());
        assertEquals(5, rows(panel));
    }

    @Test
    public void theTooltipShowsNameDescriptionAndRulesAsTyped()
    {
        Vector rules = new Vector();
        // A rule can hold several values, which the tooltip joins with ||.
        rules.add(new LVFilterRule("Status", LVFilterRule.OPERATOR_EQUALS, new Vector(java.util.Arrays.asList("Success", "Failure"))));
        rules.add(new LVFilterRule("Message", LVFilterRule.OPERATOR_STRING_COMPARE, "a<b"));
        // The tooltip is HTML. & and < in the name and rule values are escaped, and the
        // description's newline becomes <br>. The string-compare operator reads as contains.
        assertEquals("<html><body><b>Name:</b> x &amp; y<br><b>Description:</b> one<br>two<br><b>Rules:</b><br> "
            + "Status == Success || Failure<br>Message contains a&lt;b</body></html>",
            LVFilterPanel.generateToolTipMessage(new LVFilter("x & y", "one\ntwo", rules)));
    }

    @Test
    public void theCloseButtonHidesThePanelAndShowFiltersBringsItBack() throws Exception
    {
        // The close control is found by its tooltip, since button() matches either text or
        // tooltip.
        onEdt(() -> button(panel.filterPanel, "Closes the Filter panel").doClick());
        assertFalse(onEdt(() -> panel.filterPanel.isVisible()));
        // Show Filters sits on the tab itself, because the panel that held the close control is
        // now hidden.
        onEdt(() -> button(panel, "Show Filters").doClick());
        assertTrue(onEdt(() -> panel.filterPanel.isVisible()));
    }

    @Test
    public void pasteInARuleValueTakesWhatTheTableCopied() throws Exception
    {
        onEdt(() -> {
            // Selects row 1's message cell, E1001 report missing, and runs the table's own copy
            // action so the cell text reaches the clipboard.
            panel.table.changeSelection(1, LVConstants.COL_MESSAGE, false, false);
            panel.table.getActionMap().get("copy").actionPerformed(new ActionEvent(panel.table, ActionEvent.ACTION_PERFORMED, "copy"));
        });
        Vector fields = new Vector();
        fields.add(LVConstants.NAME_MESSAGE);
        // The rule dialog is given Message as its only field, and its first text field takes the
        // value.
        LVRuleCreationDialog dialog = onEdt(() -> new LVRuleCreationDialog(ui, fields));
        onEdt(() -> dialog.show());
        JTextField value = onEdt(() -> all(dialog, JTextField.class).get(0));
        // Right-clicks five pixels into the field and picks Paste from its popup.
        popupItem(value, 5, "Paste");
        assertEquals("E1001 report missing", onEdt(() -> value.getText()));
    }

    @Test
    public void theDialogsRefuseBadEntriesWithTheirMessages() throws Exception
    {
        onEdt(() -> button(panel.filterPanel, "New").doClick());
        Window wizard = shown(LVFilterWizardDialog.class);
        // Armed before OK so the helper thread is already waiting when the message box shows.
        AtomicReference<Object> message = answerMessage();
        onEdt(() -> button(wizard, "OK").doClick());
        assertEquals("Name cannot be empty", awaitValue(message));

        Vector fields = new Vector();
        // A Time rule with nothing typed fails the time-format check, and only the start of the
        // message is compared.
        fields.add(LVConstants.NAME_TIME);
        LVRuleCreationDialog rules = onEdt(() -> new LVRuleCreationDialog(ui, fields));
        onEdt(() -> rules.show());
        message = answerMessage();
        onEdt(() -> button(rules, "OK").doClick());
        assertTrue(awaitValue(message).toString().startsWith("Time must be entered in the form"));

        AtomicReference<Object> interval = answerMessage();
        // The start 08:33 lies after the end 08:31, so the dialog refuses the interval. Cancel
        // then closes it, and showDialog returns null.
        answer(titled("Load by Time..."), time -> {
            between(time, "2004-03-15 08:33:00", "2004-03-15 08:31:00");
            button(time, "Cancel").doClick();
        });
        assertNull(onEdt(() -> new LVTimeLoadDialog(ui).showDialog()));
        assertEquals("Invalid interval.", interval.get());
    }
}
