/*
 * Drives the File menu end to end on a real LVLogUI window. setUp writes a small audit log into a
 * temporary folder and opens a window. Each test clicks menu items by index on the event dispatch
 * thread and then reads the current log panel's table. File choices and dialog answers are queued
 * through TestSupport helpers before the click that opens those dialogs, and tearDown calls
 * closeAll so no window carries over into the next test.
 */
package com.norbevia.logview;

import static com.norbevia.logview.TestSupport.*;
import static org.junit.Assert.*;

import com.norbevia.logview.icons.LVChainsawIcons;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File menu's actions, from the program's own window: load, load with filters, save as, exit.
 */
public class FileMenuTest
{
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards, so the log and the saved
     * files of one test never meet another's.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LVLogUI ui;
    private File log;

    @Before
    public void setUp() throws Exception
    {
        // Five records and three stray lines. The header comes before any record, while "perf
        // continuation" and "second line" belong to the record above them. Only the Audit records
        // survive loading.
        log = write(folder.newFile("audit one.log"),
            "header line before any record",
            record("2004-03-15 08:30:00.100", "3", "Audit.Session", "Success", "OK login", "user ann"),
            record("2004-03-15 08:31:00.200", "2", "Perf.Timing", "Success", "perf", "x"),
            "perf continuation",
            record("2004-03-15 08:32:00.300", "2", "server.Audit.Report", "Failure", "E1001 report missing", "first line"),
            "second line",
            record("2004-03-15 08:33:00.400", "3", "Trace.Debug", "Success", "trace", "y"),
            record("2004-03-15 08:34:00.500", "1", "Audit.Admin", "Warning", "W2002 slow", "fn_update arg"));
        ui = openWindow();
    }

    @After
    public void tearDown() throws Exception
    {
        closeAll();
    }

    /**
     * Item indices follow the File menu as used here: 1 loads with filters, 3 saves as and 5
     * exits. doClick runs the item's action synchronously on the event thread.
     */
    private void menu(int item) throws Exception
    {
        onEdt(() -> ui.getJMenuBar().getMenu(0).getItem(item).doClick());
    }

    private JTable table() throws Exception
    {
        return onEdt(() -> ui.getCurrentLogPanel().table);
    }

    @Test
    public void mainOpensTheWindowWithItsFileMenu() throws Exception
    {
        LVLogUI.main(new String[0]);
        // main builds a window of its own, so the test picks the showing LVLogUI that is not the
        // one from setUp, and disposes it at the end.
        LVLogUI started = (LVLogUI) showing(w -> w instanceof LVLogUI && w != ui);
        onEdt(() -> {
            assertSame(LVChainsawIcons.ICON_LOGVIEWER.getImage(), started.getIconImage());
            assertTrue(started.getJMenuBar().getMenu(0) instanceof LVFileMenu);
            assertEquals(6, started.getJMenuBar().getMenu(0).getItemCount());
            started.dispose();
        });
    }

    @Test
    public void loadShowsOneRowPerAuditRecordUnderItsColumns() throws Exception
    {
        load(ui, log);

        JTable table = table();
        // Three rows, because Perf.Timing and Trace.Debug are dropped with their continuation
        // lines, leaving Audit.Session, server.Audit.Report and Audit.Admin.
        assertEquals(3, table.getRowCount());
        assertEquals(20, table.getColumnCount());
        assertEquals("10.0.0.1:8080", table.getValueAt(0, LVConstants.COL_IPADDRESS_PORT));
        assertEquals("2004-03-15 08:30:00.100", table.getValueAt(0, LVConstants.COL_TIME));
        assertEquals("3", table.getValueAt(0, LVConstants.COL_LEVEL));
        assertEquals("Audit.Session", table.getValueAt(0, LVConstants.COL_LOGGER_NAME));
        assertEquals("T1", table.getValueAt(0, LVConstants.COL_THREAD_ID));
        assertEquals("Success", table.getValueAt(0, LVConstants.COL_STATUS));
        assertEquals("OK login", table.getValueAt(0, LVConstants.COL_MESSAGE));
        assertEquals("first line\nsecond line", table.getValueAt(1, LVConstants.COL_LOG_DATA));
        // Audit.Admin is the fifth record in the file but gets id 3, so ids follow the kept rows
        // rather than the position in the file.
        assertEquals("3", table.getValueAt(2, LVChainsawColumns.COL_ID));
        JTabbedPane tabs = (JTabbedPane) ui.getContentPane().getComponent(0);
        assertTrue(tabs.getTitleAt(0).startsWith("audit one.log"));
        // An unfiltered load leaves the tab without an icon; the filtered load below sets one.
        assertNull(tabs.getIconAt(0));
    }

    @Test
    public void saveAsWritesTheShownRowsToAFileThatLoadsBack() throws Exception
    {
        load(ui, log);
        // Hides Audit.Admin, the only row whose status is Warning, so Save as should write just
        // the two rows still shown.
        onEdt(() -> ui.getCurrentLogPanel().applyFilter(
            new LVFilterRule(LVConstants.NAME_STATUS, LVFilterRule.OPERATOR_NOT_EQUALS, "Warning")));
        File saved = new File(folder.getRoot(), "saved.log");
        chooseFiles(saved);
        menu(3);

        load(ui, saved);
        JTable table = table();
        // Loading the saved file gives back both rows, continuation line included, so what Save as
        // writes can be read again by the loader.
        assertEquals(2, table.getRowCount());
        assertEquals("OK login", table.getValueAt(0, LVConstants.COL_MESSAGE));
        assertEquals("2004-03-15 08:32:00.300", table.getValueAt(1, LVConstants.COL_TIME));
        assertEquals("first line\nsecond line", table.getValueAt(1, LVConstants.COL_LOG_DATA));

        // The parent folder does not exist, so the write fails; answerMessage is armed before the
        // click to capture the error dialog's text.
        File unwritable = new File(folder.getRoot(), "missing folder/saved.log");
        AtomicReference<Object> message = answerMessage();
        chooseFiles(unwritable);
        menu(3);
        assertTrue(String.valueOf(awaitValue(message)).startsWith("Could not save events: " + unwritable.getPath()));
    }

    @Test
    public void loadWithATimeFilterKeepsOnlyTheRecordsInside() throws Exception
    {
        // Handlers are registered before the menu click because that click opens the dialogs they
        // answer. The time handler is nested because Add Time Filter opens its dialog from inside
        // the chooser.
        answer(titled("Load with filters..."), chooser -> {
            answer(titled("Load by Time..."), time -> between(time, "2004-03-15 08:31:00", "2004-03-15 08:33:00"));
            button(chooser, "Add Time Filter").doClick();
            all(chooser, JList.class).get(0).setSelectedIndex(0);
            button(chooser, "OK").doClick();
        });
        chooseFiles(log);
        menu(1);

        JTable table = table();
        // Of the kept records only server.Audit.Report, at 08:32, lies between 08:31 and 08:33, so
        // one row remains.
        assertEquals(1, table.getRowCount());
        assertEquals("E1001 report missing", table.getValueAt(0, LVConstants.COL_MESSAGE));
        JTabbedPane tabs = (JTabbedPane) ui.getContentPane().getComponent(0);
        assertSame(LVChainsawIcons.ICON_FILTERED, tabs.getIconAt(0));
    }

    @Test
    public void altXExits() throws Exception
    {
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.ALT_MASK),
            onEdt(() -> ui.getJMenuBar().getMenu(0).getItem(5).getAccelerator()));
        final int[] status = { -1 };
        // Installed only around the Exit click, so System.exit can be observed without ending the
        // test run.
        System.setSecurityManager(new SecurityManager()
        {
            // Empty, so every other permission check passes and the program keeps running under
            // this manager.
            public void checkPermission(Permission permission)
            {
            }

            // Records the exit code, then throws so the JVM does not stop; the exception reaches
            // the catch below.
            public void checkExit(int code)
            {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try
        {
            menu(5);
        }
        catch (Exception expected)
        {
            // the stand-in for the exit itself
        }
        finally
        {
            // Removed in finally, so a failing click cannot leave this manager in place for later
            // tests.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        // The window is no longer displayable, so it was disposed before exit was called; the
        // throwing checkExit would skip anything after it.
        assertFalse(ui.isDisplayable());
    }
}
