/*
 * Saves the events shown in the current tab's log panel to a file chosen by the user.
 * actionPerformed asks for a file and confirms before overwriting one that exists. It then formats
 * each filtered event with LVIPFLayout and writes the strings in list order. The JFileChooser is
 * created on first use and then kept, so later saves start from its last state.
 */
package com.norbevia.logview;

import com.norbevia.logview.layout.LVIPFLayout;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.chainsaw.icons.ChainsawIcons;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Handles the 'Save as...' option from the File menu
 *
 *
 * 
 */
class LVFileSaveAction extends AbstractAction
{
    private LVLogUI parent;
    /**
     * Created lazily in actionPerformed and kept between calls.
     */
    private JFileChooser chooser = null;

    public LVFileSaveAction(LVLogUI parent)
    {
        super("Save as...");
        // Ctrl+S triggers the save.
        putValue(Action.ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
        putValue(Action.SHORT_DESCRIPTION, "Saves displayed events for the current tab");
        putValue(AbstractAction.SMALL_ICON, new ImageIcon(ChainsawIcons.FILE_SAVE_AS));
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (chooser == null)
        {
            chooser = new JFileChooser();
        }
        
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setDialogTitle("Save Events to IPF formatted file...");     

        // saveFile becomes true only after an approved choice of a new file or a confirmed
        // overwrite.
        boolean saveFile = false;
        File selectedFile = null;

        // Turning down the overwrite prompt shows the chooser again; cancelling the chooser ends
        // the loop with saveFile false.
        while (!saveFile && (chooser.showSaveDialog(this.parent) == JFileChooser.APPROVE_OPTION))
        {
            selectedFile = chooser.getSelectedFile();

            if (selectedFile.exists())
            {
                int result =
                        JOptionPane.showConfirmDialog(this.parent,
                                "File " + selectedFile.getPath() + " already exists, overwrite?",
                                "File Already Exists",
                                JOptionPane.YES_NO_OPTION);
            
                
                // Choosing No, or closing the confirm dialog, leaves saveFile false, so the loop
                // shows the chooser again.
                if (result == JOptionPane.YES_OPTION)
                {
                    saveFile = true;
                }
            }
            else
            {
                saveFile = true;
            }
        }

        
        if (saveFile)
        {
            // create a new IPFViewer layout to format the message and write it to file    
            LVIPFLayout layout = new LVIPFLayout();
            LoggingEvent event = null;
            PrintWriter out = null;
            
            // When saveFile is true, selectedFile was set inside the loop, so this check passes.
            if (selectedFile != null)
            {                
                try
                {
                    // Only the events that pass the panel's current filters are saved. An empty or
                    // null list returns before the file is opened, so a confirmed overwrite leaves
                    // the existing file unchanged.
                    List v = parent.getCurrentLogPanel().getFilteredEvents();
                    
                    if (v == null || v.size() == 0)
                    {
                        // nothing to save
                        return;
                    }
                    
                    Iterator iter = v.iterator();            
                    
                    // FileWriter truncates an existing file when it opens it and writes in the
                    // platform default charset.
                    out = new PrintWriter(new BufferedWriter(new FileWriter(selectedFile)));
                    
                    while(iter.hasNext())
                    {
                        event = (LoggingEvent)iter.next();
                        
                        // write out a message
                        out.write(layout.format(event));             
                    }
                    
                }
                catch (IOException ioe)
                {
                    // PrintWriter does not throw on write, so only failures while opening the file
                    // reach this catch. They are printed and reported to the user.
                    ioe.printStackTrace();
                    JOptionPane.showMessageDialog(this.parent,
                            "Could not save events: " + ioe.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
                finally
                {                
                    // out is still null after the early return or a failed open, so this check
                    // avoids closing a writer that was never created.
                    if (out != null)
                    {
                        out.flush();
                        out.close();
                    }
                }
            }
        }
    }
}
