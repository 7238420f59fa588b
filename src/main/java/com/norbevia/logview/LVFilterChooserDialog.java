/*
 * Shows a modal dialog that lists the given filters, lets the user highlight any number of them
 * and append time filters built by LVTimeLoadDialog, then records which button closed it. The
 * caller constructs it, shows it, and afterwards reads returnValue and, when that equals OK_VALUE,
 * getChosenFilters. The highlighted rows of the JList are the only selection state. The passed
 * array is only copied into the list model, so appended time filters are never added to
 * allFilters.
 */
package com.norbevia.logview;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *  This dialog allows the user to choose a set of filters to apply
 *  when reading the file in.
 */
public class LVFilterChooserDialog extends JDialog
{
  public static int OK_VALUE = 1;
  public static int CANCEL_VALUE = 2;

  private LVFilter[] allFilters;
  LVFilter[] chosenFilters;
  /**
   * Stays 0 until one of the buttons is pressed. Closing the window by other means therefore
   * leaves a value different from both OK_VALUE and CANCEL_VALUE.
   */
  public int returnValue = 0;

  Frame owner;

  private JButton button_ok = new JButton(new AbstractAction("OK")
  { public void actionPerformed(ActionEvent e)
    { returnValue = LVFilterChooserDialog.OK_VALUE;
      hide();
      // Copies the highlighted rows, which can include time filters appended to the model. An
      // empty selection gives a zero-length array, not null.
      Object[] arg = filterList.getSelectedValues();
      chosenFilters = new LVFilter[arg.length];
      for (int i = 0; i < arg.length; i++)
      {
        chosenFilters[i] = (LVFilter) arg[i];
      }
    }
  });

  /**
   * Leaves chosenFilters untouched, so it stays null unless OK was pressed earlier on this dialog.
   */
  private JButton button_cancel = new JButton(new AbstractAction("Cancel")
  { public void actionPerformed(ActionEvent e)
    { returnValue = LVFilterChooserDialog.CANCEL_VALUE;
      hide();
    }
  });

  JList filterList;

  /**
   * The dialog is modal. filters must be non-null, because constructGUI reads its length.
   */
  public LVFilterChooserDialog(Frame owner, LVFilter[] filters)
  { super(owner, "Load with filters...", true);
    this.owner = owner;
    allFilters = filters;
    constructGUI();
  }

  private void constructGUI()
  {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    // =============================================
    //  Create the main panel
    // =============================================
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(layout);

    JLabel label = new JLabel("Load file with filters...");
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(label, c);
    mainPanel.add(label);

    // =============================================
    //  The list of filters portion
    // =============================================
    DefaultListModel model = new DefaultListModel();
    for (int i = 0; i < allFilters.length; i++)
    {
      model.addElement(allFilters[i]);
    }

    // A DefaultListModel is used so that the Add Time Filter action can cast the model and append
    // to it.
    filterList = new JList(model);
    filterList.addMouseMotionListener(new FilterToolTipListener());

    // c is reused from the label row, so gridx stays 0. The 1.0 weights give the scroll pane any
    // extra space when the dialog grows.
    c.gridy = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.insets =new Insets(10,10,10,10);
    c.anchor = GridBagConstraints.CENTER;
    JScrollPane pane = new JScrollPane(filterList);
    pane.setMinimumSize(new Dimension(150,190));
    pane.setPreferredSize(new Dimension(150,190));
    pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    layout.setConstraints(pane, c);
    mainPanel.add(pane);

    // ================================================
    //  Add Time Filter portion
    // ================================================
    JButton addTimeFilter = new JButton(new AbstractAction("Add Time Filter")
    { public void actionPerformed(ActionEvent e)
      { LVTimeLoadDialog dialog = new LVTimeLoadDialog(owner);
        // showDialog returning null means no filter was produced, and nothing is appended.
        LVFilter timeFilter = dialog.showDialog();
        if (timeFilter != null)
        { ((DefaultListModel)(filterList.getModel())).addElement(timeFilter);
        }
      }
    });

    c.gridy = 2;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(0,0,10,0);
    layout.setConstraints(addTimeFilter, c);
    mainPanel.add(addTimeFilter);

    // =============================================
    //  The button panel portion
    // =============================================
    Box okCancelBox = new Box(BoxLayout.X_AXIS);

    okCancelBox.add(button_ok);
    okCancelBox.add(Box.createHorizontalStrut(6));
    okCancelBox.add(button_cancel);

    c.gridy = 3;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets =new Insets(0,0,0,0);
    c.anchor = GridBagConstraints.EAST;
    layout.setConstraints(okCancelBox, c);
    mainPanel.add(okCancelBox);

    GridBagLayout contentPaneLayout = new GridBagLayout();
    getContentPane().setLayout(contentPaneLayout);

    // Fresh constraints keep the main panel from inheriting the EAST anchor and insets left over
    // from the button row.
    c = new GridBagConstraints();
    c.insets = new Insets(10,10,10,10);
    contentPaneLayout.setConstraints(mainPanel, c);
    getContentPane().add(mainPanel);

    pack();

    // Runs after pack, so the final size is known when the dialog is centred on owner.
    setLocationRelativeTo(owner);
  }

  public static void main(String[] args)
  {
  }

  /**
   * Null until OK is pressed.
   */
  public LVFilter[] getChosenFilters()
  { return chosenFilters;
  }

  private class FilterToolTipListener extends MouseMotionAdapter
  { Object lastShown;

    private FilterToolTipListener()
    { super();
      lastShown = null;
    }
    /**
     * Rebuilds the tooltip only when the pointer reaches a different filter object.
     * locationToIndex returns -1 for an empty list, and in that case the tooltip is cleared.
     * Reading from the model means appended time filters get tooltips too.
     */
    public void mouseMoved(MouseEvent evt)
    { int index = filterList.locationToIndex(evt.getPoint());
      if (index != -1)
      { LVFilter filter = (LVFilter)(filterList.getModel().getElementAt(index));
        if (lastShown == filter) return;
        filterList.setToolTipText(LVFilterPanel.generateToolTipMessage(filter));
        lastShown = filter;
      }
      else
      { filterList.setToolTipText(null);
      }
    }
  }
}
