/*
 * Builds the File menu, with items for two kinds of loading, saving and exiting. Both load actions
 * build a fresh LVAuditDecoder and LVFileLoadAction on each click and pass the same ActionEvent to
 * it. The filtered variant first shows a filter chooser and loads only on OK. Saving is delegated
 * to one LVFileSaveAction, and exiting to logUI.exit().
 */
package com.norbevia.logview;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import com.norbevia.logview.layout.LVAuditDecoder;

import org.apache.log4j.chainsaw.icons.ChainsawIcons;

/**
 * This is the file menu for the log viewer
 *
 *
 */
public class LVFileMenu extends JMenu
{
    /**
     * Kept as fields so the package-level getters below can hand out the same Action objects;
     * filterLoad has no getter.
     */
    private Action exitAction;
    private Action loadIPFAction;
    private Action filterLoad;
    private Action saveAction;

    public LVFileMenu(final LVLogUI logUI)
    {
        super("File");
        // With this mnemonic, Alt+F opens the menu.
        setMnemonic(KeyEvent.VK_F);
        
        // what happens when the load action is called - setup the action
        loadIPFAction =
            new AbstractAction("Load Norbevia Log File(s)")
            {
                public void actionPerformed(ActionEvent e)
                {
                    // load without filters
                    Action load = new LVFileLoadAction(logUI, new LVAuditDecoder(logUI, null), "Load Norbevia Log File(s)...", false);
                    load.actionPerformed(e);                        
                }
            };

        // Ctrl+O triggers the plain load, and L is its mnemonic inside the menu.
        loadIPFAction.putValue(Action.ACCELERATOR_KEY,
                              KeyStroke.getKeyStroke(KeyEvent.VK_O,
                                                     ActionEvent.CTRL_MASK));
        loadIPFAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
        loadIPFAction.putValue(Action.SHORT_DESCRIPTION,
                              "Loads an IPF generated log file");
        loadIPFAction.putValue(AbstractAction.SMALL_ICON,
                              new ImageIcon(ChainsawIcons.FILE_OPEN));
        
        // what happens when the load with filters action is called - setup the action
        filterLoad =
            new AbstractAction("Load File(s) with Filters...")
            {
                public void actionPerformed(ActionEvent e)
                {
                    // pop up a dialog to choose the filters for this log viewer
                    LVFilter[] filters = logUI.getFilterDelegate().getFilters();
                    LVFilterChooserDialog dialog = new LVFilterChooserDialog(logUI, filters);
                    dialog.show();
                    
                    // The result is read right after show() returns; any value other than OK_VALUE
                    // skips loading.
                    if (dialog.returnValue == LVFilterChooserDialog.OK_VALUE)
                    {
                        // load using a filter
                        Action load = new LVFileLoadAction(logUI, new LVAuditDecoder(logUI, dialog.getChosenFilters()), "Load Norbevia Log File with Filters...", false);
                        load.actionPerformed(e);                        
                    }
                    
                }
            };

        // Unlike the plain load, this action gets only an icon, with no accelerator, mnemonic or
        // tool tip.
        filterLoad.putValue(AbstractAction.SMALL_ICON,
                              new ImageIcon(ChainsawIcons.FILE_OPEN));
        

        // One save action serves the whole menu, so its lazily created file chooser is reused
        // across saves.
        saveAction = new LVFileSaveAction(logUI);
        JMenuItem loadIPFFile = new JMenuItem(loadIPFAction);
        JMenuItem loadIPFFileFilters = new JMenuItem(filterLoad);
        JMenuItem saveFile = new JMenuItem(saveAction);
        
        // what happens when the exit action is called - setup the action
        exitAction =
            new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    logUI.exit();
                }
            };

        // Alt+X triggers exit from anywhere the menu bar's accelerators apply.
        exitAction.putValue(Action.ACCELERATOR_KEY,
                              KeyStroke.getKeyStroke(KeyEvent.VK_X,
                                                     ActionEvent.ALT_MASK));
        exitAction.putValue(Action.SHORT_DESCRIPTION,
                              "Exits the Application");
        exitAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_X));
        exitAction.putValue(Action.NAME, "Exit");

        JMenuItem menuItemExit = new JMenuItem(exitAction);

        // setup the menu and all the items
        this.add(loadIPFFile);
        this.add(loadIPFFileFilters);
        this.addSeparator();
        this.add(saveFile);
        this.addSeparator();
        this.add(menuItemExit);
    }


    Action getIPFFileOpenAction()
    {
        return loadIPFAction;
    }

    Action getFileSaveAction()
    {
        return saveAction;
    }

    Action getExitAction()
    {
        return exitAction;
    }
    
   
}
