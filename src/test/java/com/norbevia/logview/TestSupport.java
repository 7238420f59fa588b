/*
 * Helpers shared by the GUI tests. They write tab-separated records to files, open the main window
 * and drive Swing as a user would, running component work through invokeAndWait on the event
 * thread. A window that blocks its caller is handled by answer(). It starts a daemon thread that
 * polls for the window, then queues the response on the event thread, so a test calls it before
 * the click that opens the window. Components are found by walking the container tree for a type,
 * and buttons by their text or tooltip.
 */
package com.norbevia.logview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helpers: IPF records and files, and driving the Swing windows the way a user would.
 */
final class TestSupport
{
    private TestSupport()
    {
    }

    /**
     * One IPF record line; the columns not given get fixed values.
     */
    static String record(String time, String level, String logger, String status, String message, String logData)
    {
        // Nineteen tab-separated columns. Time, level, logger, status, message and log data fill
        // columns 3, 12, 13, 17, 18 and 19, and the rest are fixed.
        return "10.0.0.1:8080\t1234\t" + time + "\t-5\tS1\tR1\tSR1\t1\tT1\tC1\t101\t" + level + "\t" + logger
            + "\tRead\tReport\t/reports/q1\t" + status + "\t" + message + "\t" + logData;
    }

    /**
     * Five Audit records: three Success, two Failure, a minute apart from 08:30.
     */
    static File fiveRecords(File file) throws IOException
    {
        // Messages start with OK, E1001 or E1002, and log data starts with a function name; the
        // summary tests count these first words.
        return write(file,
            record("2004-03-15 08:30:00.000", "3", "Audit.Session", "Success", "OK login", "fn_login ann"),
            record("2004-03-15 08:31:00.000", "2", "Audit.Report", "Failure", "E1001 report missing", "fn_read q1"),
            record("2004-03-15 08:32:00.000", "3", "Audit.Report", "Success", "OK read", "fn_read q2"),
            record("2004-03-15 08:33:00.000", "3", "Audit.Report", "Failure", "E1002 denied", "fn_read q3"),
            record("2004-03-15 08:34:00.000", "1", "Audit.Report", "Success", "E1002 retried", "fn_retry q3"));
    }

    static File write(File file, String... lines) throws IOException
    {
        // Each line ends with a newline, the last one too. getBytes uses the platform default
        // charset.
        Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes());
        return file;
    }

    static LVLogUI openWindow() throws Exception
    {
        return onEdt(() -> {
            LVLogUI window = new LVLogUI();
            window.setVisible(true);
            return window;
        });
    }

    /**
     * File > Load Norbevia Log File(s) on the file; the new tab.
     */
    static LVLogPanel load(LVLogUI ui, File file) throws Exception
    {
        // Armed before the click so the helper is already waiting when the file chooser shows.
        chooseFiles(file);
        // First item of the first menu, chosen by position rather than text.
        onEdt(() -> ui.getJMenuBar().getMenu(0).getItem(0).doClick());
        // The new tab is current by the time the click's call returns.
        return onEdt(() -> ui.getCurrentLogPanel());
    }

    /**
     * Double-clicks a filter's row in the tab's filter panel, which checks or unchecks it.
     */
    static void toggle(LVLogPanel panel, int index) throws Exception
    {
        onEdt(() -> {
            JList list = panel.filterPanel.filterList;
            Rectangle cell = list.getCellBounds(index, index);
            // A two-click MOUSE_CLICKED 40 pixels in and 2 down inside the row's cell, dispatched
            // straight to the list.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 40, cell.y + 2, 2, false));
        });
    }

    /**
     * Right-clicks the component, then clicks the item of that name in the popup menu it shows.
     */
    static void popupItem(Component component, int x, String item) throws Exception
    {
        onEdt(() -> {
            // A right-button press with popupTrigger set to true, 5 pixels down at the given x.
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, true, MouseEvent.BUTTON3));
            // Looks in every window for a showing item with that text, and clicks every item that
            // matches.
            for (Window window : Window.getWindows())
            {
                for (JMenuItem menuItem : all(window, JMenuItem.class))
                {
                    if (menuItem.isShowing() && item.equals(menuItem.getText()))
                    {
                        menuItem.doClick();
                    }
                }
            }
        });
    }

    /**
     * Chooses Between in the time dialog, with these bounds, and presses OK.
     */
    static void between(Window time, String from, String to)
    {
        button(time, "Between").doClick();
        List<JTextField> fields = all(time, JTextField.class);
        // Fields 1 and 2 take the bounds; field 0 is left as it is.
        fields.get(1).setText(from);
        fields.get(2).setText(to);
        button(time, "OK").doClick();
    }

    static void closeAll() throws Exception
    {
        onEdt(() -> {
            for (Window window : Window.getWindows())
            {
                window.dispose();
            }
        });
    }

    static void onEdt(Runnable task) throws Exception
    {
        // invokeAndWait throws if called from the event thread itself, so these helpers run only
        // from the test thread.
        SwingUtilities.invokeAndWait(task);
    }

    static <T> T onEdt(Callable<T> task) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result.set(task.call());
            }
            catch (Exception e)
            {
                // Wrapped because the Runnable cannot throw checked exceptions; invokeAndWait then
                // rethrows it as InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        // The reference is set before invokeAndWait returns, so the value is visible here.
        return result.get();
    }

    /**
     * Waits up to ten seconds for a showing window that matches.
     */
    static Window showing(Predicate<Window> match)
    {
        // Polls every 50 ms. An interrupt ends the wait early and, like a timeout, fails with
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            for (Window window : Window.getWindows())
            {
                if (window.isShowing() && match.test(window))
                {
                    return window;
                }
            }
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        throw new AssertionError("no such window showed");
    }

    /**
     * Answers a (modal) window once it shows, on the event thread, from a thread of its own.
     */
    static void answer(Predicate<Window> match, Consumer<Window> answer)
    {
        // A window that never shows fails only this thread, and the test fails later in its own
        // wait. The thread is a daemon, so it never keeps the JVM alive.
        Thread thread = new Thread(() -> {
            Window window = showing(match);
            // invokeLater, so the answer runs in the event loop that keeps serving events while a
            // dialog blocks.
            SwingUtilities.invokeLater(() -> answer.accept(window));
        });
        thread.setDaemon(true);
        thread.start();
    }

    static Predicate<Window> titled(String title)
    {
        // Matches only a Dialog or Frame whose title equals the text exactly.
        return w -> (w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
            || (w instanceof Frame && title.equals(((Frame) w).getTitle()));
    }

    /**
     * Answers the next file chooser with these files.
     */
    static void chooseFiles(File... files)
    {
        // Matches the first window holding a JFileChooser. Both selections are set, so the chooser
        // offers all the files and the first as its single file. approveSelection then confirms as
        // if OK were pressed.
        answer(w -> !all(w, JFileChooser.class).isEmpty(), w -> {
            JFileChooser chooser = all(w, JFileChooser.class).get(0);
            chooser.setSelectedFiles(files);
            chooser.setSelectedFile(files[0]);
            chooser.approveSelection();
        });
    }

    /**
     * Answers the next message box with OK and hands back its message.
     */
    static AtomicReference<Object> answerMessage()
    {
        AtomicReference<Object> message = new AtomicReference<Object>();
        answer(w -> !all(w, JOptionPane.class).isEmpty(), w -> {
            // The message is read before OK closes the box.
            message.set(all(w, JOptionPane.class).get(0).getMessage());
            button(w, "OK").doClick();
        });
        return message;
    }

    static Object awaitValue(AtomicReference<Object> value)
    {
        long end = System.currentTimeMillis() + 10000;
        // Yields until a value arrives or ten seconds pass. On timeout it returns null, and the
        // caller's assertion fails on that.
        while (value.get() == null && System.currentTimeMillis() < end)
        {
            Thread.yield();
        }
        return value.get();
    }

    static <T extends Component> List<T> all(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        // Depth-first in component order, so get(0) is the first match in that order. A matching
        // child that is itself a container is searched as well.
        for (Component child : root.getComponents())
        {
            if (type.isInstance(child))
            {
                found.add(type.cast(child));
            }
            if (child instanceof Container)
            {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    static AbstractButton button(Container root, String text)
    {
        for (AbstractButton button : all(root, AbstractButton.class))
        {
            // Matches text or tooltip and returns the first match in tree order. When there is
            // none it throws instead of returning null.
            if (text.equals(button.getText()) || text.equals(button.getToolTipText()))
            {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
