package com.norbevia.logview;

import com.norbevia.logview.icons.LVChainsawIcons;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

/**
 * The log viewer's main window and the program's start: the File menu and a tab per load.
 */
public class LVLogUI extends JFrame
{
    /**
     * Component IDs that the rule dialog offers as a list; while it is empty the dialog asks for
     * text instead.
     */
    public static Vector COMPONENTS = new Vector();

    private LVApplicationFilterDelegate filterDelegate = new LVApplicationFilterDelegate();
    private JTabbedPane tabbedPane = new JTabbedPane();

    public LVLogUI()
    {
        super("Norbevia Log Viewer");
        setIconImage(LVChainsawIcons.ICON_LOGVIEWER.getImage());

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(new LVFileMenu(this));
        setJMenuBar(menuBar);
        getContentPane().add(tabbedPane);

        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                exit();
            }
        });
        setSize(1000, 700);
        setLocationRelativeTo(null);
    }

    public static void main(String[] args)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                new LVLogUI().setVisible(true);
            }
        });
    }

    public LVApplicationFilterDelegate getFilterDelegate()
    {
        return filterDelegate;
    }

    /**
     * The tab shown, or null when no file is open.
     */
    public LVLogPanel getCurrentLogPanel()
    {
        return (LVLogPanel) tabbedPane.getSelectedComponent();
    }

    /**
     * Opens a tab for the events, with the title, tooltip and filtered state that
     * LVExtraTabInformer holds for the identifier.
     */
    void addLogPanel(String ident, Vector events)
    {
        LVExtraTabInformer informer = LVExtraTabInformer.getInstance();
        LVLogPanel panel = new LVLogPanel(this, ident, events);
        tabbedPane.addTab(informer.getTabTitle(ident),
            informer.isFiltered(ident) ? LVChainsawIcons.ICON_FILTERED : null, panel, informer.getToolTip(ident));
        tabbedPane.setSelectedComponent(panel);
    }

    void removeLogPanel(LVLogPanel panel)
    {
        tabbedPane.remove(panel);
        LVExtraTabInformer.getInstance().remove(panel.getIdentifier());
    }

    public void exit()
    {
        dispose();
        System.exit(0);
    }
}
