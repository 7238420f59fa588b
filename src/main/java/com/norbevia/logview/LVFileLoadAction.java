package com.norbevia.logview;

import com.norbevia.logview.layout.LVAuditDecoder;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Lets the user choose one or more IPF files, decodes them with the given decoder and opens them
 * in a new tab.
 */
class LVFileLoadAction extends AbstractAction
{
    private LVLogUI parent;
    private LVAuditDecoder decoder;

    /**
     * remoteURL is false at every caller: the files are chosen on this machine.
     */
    public LVFileLoadAction(LVLogUI parent, LVAuditDecoder decoder, String name, boolean remoteURL)
    {
        super(name);
        this.parent = parent;
        this.decoder = decoder;
    }

    public void actionPerformed(ActionEvent e)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle((String) getValue(NAME));
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        File[] files = chooser.getSelectedFiles();
        URL[] urls = new URL[files.length];
        StringBuffer title = new StringBuffer();
        StringBuffer toolTip = new StringBuffer();
        Vector events;
        try
        {
            for (int i = 0; i < files.length; i++)
            {
                // decode opens url.getFile() as a path, so the URL keeps the path unescaped
                urls[i] = new URL("file", "", files[i].getAbsolutePath());
                title.append(i == 0 ? "" : ", ").append(files[i].getName());
                toolTip.append(i == 0 ? "" : ", ").append(files[i].getAbsolutePath());
            }
            events = decode(decoder, urls);
        }
        catch (IOException ioe)
        {
            JOptionPane.showMessageDialog(parent, ioe.getMessage(), LVConstants.ERROR, JOptionPane.ERROR_MESSAGE);
            return;
        }

        LVExtraTabInformer informer = LVExtraTabInformer.getInstance();
        String ident = title.toString();
        for (int i = 2; informer.isLogPanelInUse(ident); i++)
        {
            ident = title + " (" + i + ")";
        }
        informer.addValues(ident, ident, toolTip.toString(), decoder.hasFilters());
        informer.registerDecoderAndURLS(ident, decoder, urls);
        parent.addLogPanel(ident, events);
    }

    /**
     * The events of all the files, in file order.
     */
    static Vector decode(LVAuditDecoder decoder, URL[] urls) throws IOException
    {
        Vector events = new Vector();
        for (int i = 0; i < urls.length; i++)
        {
            events.addAll(decoder.decode(urls[i]));
        }
        return events;
    }
}
