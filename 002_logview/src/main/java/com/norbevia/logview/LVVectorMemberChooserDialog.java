package com.norbevia.logview;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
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

/**
 * Modeless dialog with two checkbox tables. Add copies checked source entries to the chosen list,
 * and Remove drops checked chosen entries. Because show returns at once, callers learn the outcome
 * through the "ok" and "cancel" property events and getSelections.
 */
public class LVVectorMemberChooserDialog extends JDialog {
    public static int OK = 1;
    public static int CANCEL = 2;
    private int returnValue = 0;
    private List members;
    private VectorSelectionTableModel fromModel;
    private VectorSelectionTableModel toModel;
    private Frame owner;

    private PropertyChangeSupport propSupport = new PropertyChangeSupport(this);

    public LVVectorMemberChooserDialog(Frame owner, List baseOn) {
        this(owner, baseOn, new Vector());
    }

    public LVVectorMemberChooserDialog(Frame owner, List baseOn, List alreadyChosen) {
        // false makes the dialog modeless.
        super(owner,false);
        this.owner = owner;
        this.members = baseOn;
        fromModel = new VectorSelectionTableModel(members,"Fields");
        // Neither list is copied. Add and Remove change the caller's alreadyChosen list directly,
        // and the source model holds baseOn itself.
        toModel = new VectorSelectionTableModel(alreadyChosen,"Fields");
        buildGUI();
    }

    private void buildGUI() {
        JPanel mainPanel = new JPanel();
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        mainPanel.setLayout(layout);

        JTable fromTable = new JTable(fromModel);
        TableColumn tc = fromTable.getTableHeader().getColumnModel().getColumn(0);
        // Fixes the checkbox column at 22 pixels, so only the entries column takes the remaining
        // width.
        tc.setMinWidth(22);
        tc.setMaxWidth(22);
        tc.setResizable(false);
        JScrollPane fromScroller = new JScrollPane(fromTable) {
                public Dimension getPreferredSize() {
                    return new Dimension(225,200);
                }
            };
        c.gridx=0;
        c.gridy=0;
        c.fill = GridBagConstraints.BOTH;
        layout.setConstraints(fromScroller,c);
        mainPanel.add(fromScroller);

        // add a button which facilitates moving of values
        c.gridx=1;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0,10,0,10);
        c.anchor = GridBagConstraints.CENTER;
        JButton addButton = new JButton(new AbstractAction("Add") {
                public void actionPerformed(ActionEvent e) {
                    moveSelected();
                }
            });
        layout.setConstraints(addButton, c);
        mainPanel.add(addButton);

        JTable toTable = new JTable(toModel);
        tc = toTable.getTableHeader().getColumnModel().getColumn(0);
        tc.setMinWidth(22);
        tc.setMaxWidth(22);
        tc.setResizable(false);
        JScrollPane toScroller = new JScrollPane(toTable) {
                public Dimension getPreferredSize() {
                    return new Dimension(225,200);
                }
            };
        c.gridx = 2;
        c.insets = new Insets(0,0,0,0);
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        layout.setConstraints(toScroller,c);
        mainPanel.add(toScroller);

        JButton removeButton = new JButton(new AbstractAction("Remove") {
                public void actionPerformed(ActionEvent e) {
                    removeSelectedFromFrom();
                }
            });
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(6,0,0,0);
        layout.setConstraints(removeButton,c);
        mainPanel.add(removeButton);

        Box okCancelBox = new Box(BoxLayout.X_AXIS);
        okCancelBox.add(new JButton(new AbstractAction("OK"){
                public void actionPerformed(ActionEvent e) {
                    // OK is refused until at least one entry has been chosen.
                    if(getSelections().size() == 0) {
                        JOptionPane.showMessageDialog(LVVectorMemberChooserDialog.this,
                                                      "You must select at least one field",
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                    } else {
                        // returnValue is set before the event fires, so listeners calling
                        // getReturnValue see OK.
                        returnValue = OK;
                        hide();
                        // The old and new values differ because PropertyChangeSupport fires
                        // nothing when they are equal. The numbers carry no meaning.
                        propSupport.firePropertyChange("ok",1,2);
                    }
                }
            }));
        okCancelBox.add(Box.createHorizontalStrut(6));
        okCancelBox.add(new JButton(new AbstractAction("Cancel"){
                public void actionPerformed(ActionEvent e) {
                    returnValue = CANCEL;
                    hide();
                    propSupport.firePropertyChange("cancel",1,2);
                    owner.show();
                }
            }));
        c.insets = new Insets(10,0,0,0);
        c.gridy=2;
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(okCancelBox,c);
        mainPanel.add(okCancelBox);

        layout = new GridBagLayout();
        c = new GridBagConstraints();
        getContentPane().setLayout(layout);
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10,10,10,10);
        layout.setConstraints(mainPanel,c);
        getContentPane().add(mainPanel);

        pack();
        setLocationRelativeTo(owner);
        // Applied after pack. The scrollers report a fixed 225x200 preferred size, so the layout
        // does not depend on how many entries there are.
        setResizable(false);
    }

    /**
     * The source is left unchanged and its checks stay set. An entry already in the chosen list is
     * added again.
     */
    public void moveSelected() {
        Vector toAdd = fromModel.getSelected();
        for(int i = 0; i < toAdd.size(); ++i) {
            toModel.addEntry(toAdd.get(i));
        }
    }

    /**
     * Affects only the chosen table. Checked rows in the source table are not touched.
     */
    public void removeSelectedFromFrom() {
        toModel.removeSelected();
    }

    /**
     * Returns the model's live list, which is also the list passed as alreadyChosen.
     */
    public List getSelections() {
        return toModel.getEntries();
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propSupport.addPropertyChangeListener(propertyName,listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propSupport.removePropertyChangeListener(listener);
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setSize(100,100);
        frame.show();

        Vector v = new Vector();
        v.add("Jane");v.add("Doe");v.add("hello!");v.add("Blah!");
        LVVectorMemberChooserDialog dialog = new LVVectorMemberChooserDialog(frame,v);
        dialog.show();
        System.out.println(dialog.getSelections());
        System.exit(0);
    }

    public int getReturnValue() { return returnValue; }

    /**
     * Holds two parallel lists: selections[i] is the check state of entries[i]. Every mutation
     * below updates both so their sizes stay equal.
     */
    private class VectorSelectionTableModel extends AbstractTableModel {
        int COL_SELECTIONS = 0;
        int COL_ENTRIES = 1;
        List entries;
        Vector selections;
        String entriesColumnName = null;

        private VectorSelectionTableModel(List baseOn, String entriesName) {
            this.entries = baseOn;
            entriesColumnName = entriesName;
            // Every entry starts unchecked.
            selections = new Vector(baseOn.size());
            for(int i = 0; i < entries.size(); ++i) {
                selections.add(new Boolean(false));
            }
        }

        public int getColumnCount() { return 2; }
        public int getRowCount() { return entries.size(); }

        public Object getValueAt(int row, int col) {
            if(col == COL_SELECTIONS) {
                return selections.get(row);
            } else if(col == COL_ENTRIES) {
                return entries.get(row);
            } else {
                return null;
            }
        }
        /**
         * Only the check column is stored; edits to any other column are dropped.
         */
        public void setValueAt(Object toSet, int row, int col) {
            if(col == COL_SELECTIONS) {
                selections.set(row,toSet);
            }
        }
        /**
         * Reporting Boolean for column 0 makes JTable render and edit it as a checkbox.
         */
        public Class getColumnClass(int col) {
            if(col == COL_SELECTIONS) {
                return Boolean.class;
            } else {
                return String.class;
            }
        }
        public boolean isCellEditable(int row, int col) {
            if(col == COL_SELECTIONS) {
                return true;
            } else {
                return false;
            }
        }

        public String getColumnName(int col) {
            if(col == COL_SELECTIONS) return "*";

            if(col == COL_ENTRIES) {
                return (entriesColumnName == null) ? "Entries" : entriesColumnName;
            }

            return "";
        }

        public void addEntry(Object entry) {
            entries.add(entry);
            selections.add(new Boolean(false));
            // Only the new last row is announced, because addEntry always appends.
            fireTableRowsInserted(entries.size() - 1,entries.size() - 1);
        }

        public void removeEntry(int index) {
            entries.remove(index);
            selections.remove(index);
            fireTableRowsDeleted(index,index);
        }

        public Vector getSelected() {
            Vector toReturn = new Vector();
            for(int i = 0; i < selections.size(); ++i) {
                if(((Boolean)selections.get(i)).booleanValue()) {
                    toReturn.add(entries.get(i));
                }
            }
            return toReturn;
        }

        public void removeSelected() {
            // After a removal the next entry shifts into index i, so i steps back to revisit it.
            // For example, with rows 2 and 3 checked, removing row 2 moves the old row 3 to row 2.
            // Without the step back it would be skipped.
            for(int i = 0; i < selections.size(); ++i) {
                if(((Boolean)selections.get(i)).booleanValue()) {
                    entries.remove(i);
                    selections.remove(i);
                    --i;
                }
            }
            // One notification covers the whole batch, since row indices changed during the loop.
            fireTableDataChanged();
        }

        public List getEntries() {
            return entries;
        }
    }
}
