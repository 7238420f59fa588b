package com.norbevia.logview;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/** Java class implementing the dialog that allows the user to
 * select elements from a list.
 *
 */
public class LVVectorMemberChooserDialog extends JDialog
{
  /** value returned if user presses ok */
  public static int OK = 1;
  /** value returned if user presses cancel */
  public static int CANCEL = 2;

  /** this is the value returned when the user presses OK or Cancel */
  int returnValue = 0;
  /** This references the list of strings that represents all that the user
   * can choose from */
  private java.util.List members;
  /** table model for the table where members are selected but not on the right side */
  private VectorSelectionTableModel fromModel;
  /** table model for the table on the right side, the side that contains the selections */
  private VectorSelectionTableModel toModel;
  /** reference to the owning frame */
  Frame owner;
  /** code to fire property events */
  PropertyChangeSupport propSupport = new PropertyChangeSupport(this);

  /** constructor
   * @param owner the owner frame
   * @param baseOn the list of elements to choose from */
  public LVVectorMemberChooserDialog(Frame owner, java.util.List baseOn)
  {
    this(owner, baseOn, new Vector());
  }

  /** constructor, this one allows you to select members that have already been selected.
   * @param owner the owner frame
   * @param baseOn the list of elements to choose from
   * @param alreadyChosen selections that have already been selected */
  public LVVectorMemberChooserDialog(Frame owner, java.util.List baseOn,
                                     java.util.List alreadyChosen)
  {
    // Not modal: show() returns at once. Callers learn the outcome from the "ok" or "cancel"
    // property events, or from getReturnValue afterwards.
    super(owner, false);
    this.owner = owner;
    members = baseOn;
    // The model keeps the given list itself, not a copy.
    fromModel = new VectorSelectionTableModel(members, "Fields");
    // The right-hand model works directly on alreadyChosen. Add and Remove change the caller's
    // list in place, and getSelections returns that same list.
    toModel = new VectorSelectionTableModel(alreadyChosen, "Fields");
    buildGUI();
  }

  /** Constructs usable GUI and lays out components. */
  private void buildGUI()
  {
    JPanel mainPanel = new JPanel();
    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout layout = new GridBagLayout();
    mainPanel.setLayout(layout);

    JTable fromTable = new JTable(fromModel);
    TableColumn tc = fromTable.getTableHeader().getColumnModel().getColumn(0);
    // Column 0 holds only the checkbox, so it is pinned at 22 pixels.
    tc.setMinWidth(22);
    tc.setMaxWidth(22);
    tc.setResizable(false);

    JScrollPane fromScroller = new JScrollPane(fromTable)
    {
      // A fixed preferred size keeps both tables the same size whatever their contents.
      public Dimension getPreferredSize()
      {
        return new Dimension(225, 200);
      }
    };
    c.gridx = 0; c.gridy = 0; c.fill = GridBagConstraints.BOTH;
    layout.setConstraints(fromScroller, c);
    mainPanel.add(fromScroller);

    c.gridx = 1; c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(0, 10, 0, 10); c.anchor = GridBagConstraints.CENTER;
    JButton addButton = new JButton(new AbstractAction("Add")
    {
      public void actionPerformed(ActionEvent e)
      {
        moveSelected();
      }
    });

    layout.setConstraints(addButton, c);
    mainPanel.add(addButton);

    // User can select items and add them to the list... Now we need an appropriate component to
    // display all of the selected items...
    JTable toTable = new JTable(toModel);
    tc = toTable.getTableHeader().getColumnModel().getColumn(0);
    tc.setMinWidth(22);
    tc.setMaxWidth(22);
    tc.setResizable(false);
    JScrollPane toScroller = new JScrollPane(toTable)
    {
      public Dimension getPreferredSize()
      {
        return new Dimension(225, 200);
      }
    };
    c.gridx = 2; c.insets = new Insets(0, 0, 0, 0); c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTH;
    layout.setConstraints(toScroller, c);
    mainPanel.add(toScroller);

    JButton removeButton = new JButton(new AbstractAction("Remove")
    {
      public void actionPerformed(ActionEvent e)
      {
        removeSelected();
      }
    });
    c.gridy = 1; c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(6, 0, 0, 0);
    layout.setConstraints(removeButton, c);
    mainPanel.add(removeButton);

    // Button panel...
    Box okCancelBox = new Box(BoxLayout.X_AXIS);
    okCancelBox.add(new JButton(new AbstractAction("OK")
    {
      public void actionPerformed(ActionEvent e)
      {
        // OK is refused while the right-hand list is empty; the dialog stays open.
        if(getSelections().size() == 0)
          JOptionPane.showMessageDialog(LVVectorMemberChooserDialog.this,
                  "You must select at least one field", "Error", JOptionPane.ERROR_MESSAGE);
        else
        {
          returnValue = OK;
          LVVectorMemberChooserDialog.this.hide();
          // The old and new values differ only so that PropertyChangeSupport actually delivers the
          // event. It skips events whose values are equal, and listeners should rely only on the
          // property name.
          propSupport.firePropertyChange("ok", 1, 2);
        }
      }
    }));
    okCancelBox.add(Box.createHorizontalStrut(6));
    okCancelBox.add(new JButton(new AbstractAction("Cancel")
    {
      public void actionPerformed(ActionEvent e)
      {
        returnValue = CANCEL;
        LVVectorMemberChooserDialog.this.hide();
        propSupport.firePropertyChange("cancel", 1, 2);
        // Cancel brings the owner frame back to the front.
        owner.show();
      }
    }));

    c.insets = new Insets(10, 0, 0, 0);
    c.gridy = 2;
    c.anchor = GridBagConstraints.EAST;
    layout.setConstraints(okCancelBox, c);
    mainPanel.add(okCancelBox);

    // Put everything away
    layout = new GridBagLayout();
    c = new GridBagConstraints();
    getContentPane().setLayout(layout);
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(10, 10, 10, 10);
    layout.setConstraints(mainPanel, c);
    getContentPane().add(mainPanel);

    pack();
    setLocationRelativeTo(owner);
    setResizable(false);
  }

  /** This takes the entries that have been selected in the left-hand element list and
   * adds them to the right set of entries to be selected. */
  public void moveSelected()
  {
    // Checked rows are copied, not moved. The left checks stay set and nothing is deduplicated, so
    // pressing Add twice appends the same entries twice.
    Vector toAdd = fromModel.getSelected();
    for (int i = 0; i < toAdd.size(); i++)
      toModel.addEntry(toAdd.get(i));
  }

  /** This will remove the currently selected entries from the list of selected elements. */
  public void removeSelected()
  {
    // Removes the checked rows of the right-hand table.
    toModel.removeSelected();
  }

  /** This gets all of the selections that the users have made from the list that has been passed
   * into this dialog.
   * @returns java.util.List the List object holding the selections */
  public java.util.List getSelections()
  {
    return toModel.getEntries();
  }

  /** Pass-through that registers a listener for a named property.
   * @param propertyName name of the property we're interested in
   * @param listener the listener that will receive notice */
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    // Listeners go to propSupport, which is the only source of the "ok" and "cancel" events.
    propSupport.addPropertyChangeListener(propertyName, listener);
  }

  /** This removes the a given listener from the list of listeners.
   * @param listener the listener to remove
   * @see PropertyChangeSupport.removePropertyChangeListener */
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    propSupport.removePropertyChangeListener(listener);
  }

  /** testing method */
  public static void main(String[] args)
  {
    JFrame frame = new JFrame();
    frame.setSize(100, 100);
    frame.show();

    Vector v = new Vector(); v.add("Alex"); v.add("Sample"); v.add("hello!"); v.add("Blah!");
    LVVectorMemberChooserDialog dialog = new LVVectorMemberChooserDialog(frame, v);
    dialog.setModal(true);
    dialog.show();
    System.out.println(dialog.getSelections());
    System.exit(0);
  }

  /** lets you know what the return value is. This is either OK or CANCEL */
  public int getReturnValue()
  {
    return returnValue;
  }

  /** This is the class that holds the selection tables both on the left side and the right side */
  private static class VectorSelectionTableModel extends AbstractTableModel
  {
    /**
     * Column 0 is the Boolean checkbox and column 1 the entry text.
     */
    int COL_SELECTIONS = 0;
    int COL_ENTRIES = 1;
    java.util.List entries;
    Vector selections;
    String entriesColumnName = null;

    /** constructor
     * @param baseOn values that user can pick
     * @param entriesName name of the name of the column containing the selections. */
    private VectorSelectionTableModel(java.util.List baseOn, String entriesName)
    {
      entries = baseOn;
      entriesColumnName = entriesName;
      // selections runs parallel to entries, one Boolean per entry. Every add and remove below
      // changes both lists at the same index to keep them aligned.
      selections = new Vector(baseOn.size());
      for (int i = 0; i < entries.size(); i++)
        selections.add(new Boolean(false));
    }

    // Begin implementation of TableModel interface //////////////////////////////////////////
    public int getColumnCount()
    {
      return 2;
    }

    /** returns the number of rows */
    public int getRowCount()
    {
      return entries.size();
    }

    /** returns the element at a given row and column */
    public Object getValueAt(int row, int col)
    {
      if(col == COL_SELECTIONS)
        return selections.get(row);
      else if(col == COL_ENTRIES)
        return entries.get(row);
      // Any column other than 0 or 1 yields null.
      return null;
    }

    /** sets the element at a given row value and column value */
    public void setValueAt(Object toSet, int row, int col)
    {
      // Only the checkbox column is writable, matching isCellEditable.
      if(col == COL_SELECTIONS)
        selections.set(row, toSet);
    }

    /** Returns the class that is used for a given column. */
    public Class getColumnClass(int col)
    {
      if(col == COL_SELECTIONS)
        return Boolean.class;
      else
        return String.class;
    }

    /** Returns true if a cell is editable, else returns false */
    public boolean isCellEditable(int row, int col)
    {
      if(col == COL_SELECTIONS)
        return true;
      else
        return false;
    }

    /** Used to get the header name for a given column. */
    public String getColumnName(int col)
    {
      if(col == COL_SELECTIONS)
        return "*";
      else if(col == COL_ENTRIES)
        return (entriesColumnName == null ? "Entries" : entriesColumnName);
      return "";
    }
    // End implementation of TableModel interface ////////////////////////////////////////////

    /** Add a member to the list and change the model to match... */
    public void addEntry(Object entry)
    {
      entries.add(entry);
      selections.add(new Boolean(false));
      // The new row is always the last one.
      fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
    }

    /** Remove an entry from the list of entries and model */
    public void removeEntry(int index)
    {
      entries.remove(index);
      selections.remove(index);
      fireTableRowsDeleted(index, index);
    }

    /** Returns the entries that are currently checked */
    public Vector getSelected()
    {
      Vector toReturn = new Vector();
      for (int i = 0; i < selections.size(); i++)
        if(((Boolean)selections.get(i)).booleanValue())
          toReturn.add(entries.get(i));
      return toReturn;
    }

    /** Removes all selected entries. */
    public void removeSelected()
    {
      // After a removal the next row shifts into slot i, so i is stepped back to check it. For
      // example, with rows 1 and 2 of 4 checked, removing row 1 moves row 2 to index 1, and it is
      // checked again and removed.
      for (int i = 0; i < selections.size(); i++)
        if(((Boolean)selections.get(i)).booleanValue())
        {
          entries.remove(i);
          selections.remove(i);
          i--;
        }
      // A single change event is fired after all removals, because the per-row indices shift
      // during the loop.
      fireTableDataChanged();
    }

    /** Returns a reference to our internal list of entries. */
    public java.util.List getEntries()
    {
      return entries;
    }
  }

}
