package com.norbevia.logview;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.chainsaw.JSortTable;
import org.apache.log4j.chainsaw.SortTableModel;

/**
 * Class that represents a summary of log events for a particular column. So if you wanted to see a
 * summary (a count) of Notice, Warn, Error, etc., you could generate an LVSummaryDialog of the 
 * status column to see each of these summaries, and how many events with each status you have.
 */
public class LVSummaryDialog extends JDialog 
{
    private String column;
    private ArrayList summary;
    LVLogPanel owner;
    private JTable table;
    private JButton okButton;
    private int dialogType = 0;
	public static final int DIALOG_TYPE_NORMAL = 0;
	public static final int DIALOG_TYPE_ERROR = 1;
	public static final int DIALOG_TYPE_MESSAGE = 2;
	public static final int DIALOG_TYPE_FUNCTION = 3;
    
    /**
     * Constructor method that creates a LVSummaryDialog with the provided column name and summary information.
     */
    public LVSummaryDialog(LVLogPanel owner, String column, ArrayList summary, int dialogType)
    {
        // The dialog is parented to the panel's log UI window rather than to the panel itself.
        super(owner.getLogUI());

		// Set the title of the dialog.
		// Also, we may provide special treatment for error summaries.
        String title = column + " Summary";
        if (dialogType == DIALOG_TYPE_ERROR) {
        	title = "Error Summary";
        } else if (dialogType == DIALOG_TYPE_MESSAGE) {
        	title = "Message Summary";
        }
        super.setTitle(title);

        this.owner = owner;
        this.column = column;
        this.summary = summary;
        this.dialogType = dialogType;
        
        //By default sort the dialog on descending order.
        Collections.sort(summary, new SummaryDialogColumnComparator(SummaryTableModel.COL_COUNT, false));       
        constructGUI();
    }
    
    
    //Builds the components of the dialog.
    public void constructGUI()
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(layout);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		// The model reads dialog.summary directly. Re-sorting the list and firing a change
		// reorders the rows, with no separate view index.
		table = new JSortTable(new SummaryTableModel(this)); 
		
		JScrollPane scroller = new JScrollPane(table);
		layout.setConstraints(scroller, c);
		mainPanel.add(scroller);
        
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 0, 0, 0);
		c.anchor = GridBagConstraints.EAST;
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		
		//action listener that hides the window.
		okButton = new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				hide();
			}
		});
		
		buttonBox.add(Box.createHorizontalStrut(6));

		//This button instantly creates a filter based on the selections, and displays only those 
		//rows in this column matching the selection(s)
		JButton refineButton = new JButton(new AbstractAction("Generate Filter") {
			public void actionPerformed(ActionEvent e) {
				LVFilter generated = generateLVFilter();
				// With no rows selected, no filter is added but the dialog still closes.
				if (generated != null) {
					owner.getLogUI().getFilterDelegate().addFilter(generated);
				}
				hide();
			}
		});
		refineButton.setToolTipText("<html>Refines the display to only the indications matching <br>the values for the rows you have selected</html>");

		//Cannot create filters for text based messages.
		if (dialogType == DIALOG_TYPE_MESSAGE) {
			// Message summaries are shown without a filter option.
			refineButton.setEnabled(false);
		}
		
		//Add the buttons to the scene.
		buttonBox.add(refineButton);
		buttonBox.add(okButton);
		getRootPane().setDefaultButton(okButton);
		
		layout.setConstraints(buttonBox, c);
        mainPanel.add(buttonBox);

		
	
		GridBagLayout contentPaneLayout = new GridBagLayout();
		getContentPane().setLayout(contentPaneLayout);
		c = new GridBagConstraints();
		
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		contentPaneLayout.setConstraints(mainPanel, c);
		getContentPane().add(mainPanel);

		pack();

		setLocationRelativeTo(owner);
    }


	final LVFilter generateLVFilter() {
		LVFilter toReturn = null;
		// Returns null when nothing is selected.
		if (table.getSelectedRowCount() != 0) {
			int[] rows = table.getSelectedRows();
			
			Vector values = new Vector();
			for (int i = 0; i < rows.length; i++) {
				// Table row numbers index summary directly. This holds because sorting reorders
				// the list itself.
				LVSummaryObject obj = (LVSummaryObject)summary.get(rows[i]);
				values.add(obj.getValue());
			}
			
			Vector rules = new Vector();

			// The fields being matched depend on the summary type. Errors match Message, messages
			// match both Message and Log Data, and functions match Log Data, all by string
			// compare. Every other type matches the summarised column by equality.
			if (dialogType == DIALOG_TYPE_ERROR) {
				//create a filter based on the error messages
				LVFilterRule rule = new LVFilterRule("Message", LVFilterRule.OPERATOR_STRING_COMPARE, values);
				rules.add(rule);
			} else if (dialogType == DIALOG_TYPE_MESSAGE) {
				LVFilterRule rule = new LVFilterRule("Message", LVFilterRule.OPERATOR_STRING_COMPARE, values);
				LVFilterRule rule2 = new LVFilterRule("Log Data", LVFilterRule.OPERATOR_STRING_COMPARE, values);
				rules.add(rule);
				rules.add(rule2);
			} else if (dialogType == DIALOG_TYPE_FUNCTION) {
				LVFilterRule rule = new LVFilterRule("Log Data", LVFilterRule.OPERATOR_STRING_COMPARE, values);
				rules.add(rule);
			} else {
				LVFilterRule rule = new LVFilterRule(column, LVFilterRule.OPERATOR_EQUALS, values);
				rules.add(rule);
			}
			
			// The name comes from the column, e.g. "Status" gives "generated-Status".
			toReturn = new LVFilter("generated-" + column, "generated by summary dialog", rules);
		}
		return toReturn;
	}
	
    
    private static class SummaryTableModel extends AbstractTableModel implements SortTableModel
    {
		//The four columns in this table.
		static final int COL_VALUE = 0;
		static final int COL_COUNT = 1;
		static final int COL_LAST_OCCURENCE = 2;
		static final int COL_MESSAGE = 3;
		
		private final LVSummaryDialog dialog;

        private SummaryTableModel(LVSummaryDialog dialog)
        {
            this.dialog = dialog;
        }

        public int getColumnCount()
        {
            return 4;
        }

        /**
         * Returns the number of rows in the dialog.
         */
        public int getRowCount()
        {
            return dialog.summary.size();    
        }

		/**
		 * Returns the value at the specified row and column of the table.
		 */
        public Object getValueAt(int row, int col)
        {
        	//get the object.
            LVSummaryObject sum = (LVSummaryObject)dialog.summary.get(row);
            switch (col)
            {
                case COL_VALUE:
                    return sum.getValue();
                case COL_COUNT:
                    return new Integer(sum.getOccurenceCount());
                case COL_LAST_OCCURENCE:
                    return sum.getLastOccurenceTime();
                // Error and message summaries show the stored error text. Otherwise the "Status"
                // column shows the last event's MESSAGE property, and any other column shows its
                // LOGDATA.
                case COL_MESSAGE:
                	//Ignore the column here, cause we really want error messages.
                	if (dialog.dialogType == DIALOG_TYPE_ERROR || dialog.dialogType == DIALOG_TYPE_MESSAGE) {
                		return (sum.getErrorMessage());
                	} else 
                	if (dialog.column.equals("Status")) {
                		return sum.getLastOccurenceMessage();
                	} else {
                		return sum.getLastOccurenceLogData();
                	}
                		
            }
            return null;
        }

		/**
		 * Returns the name of the column (or "heading")
		 */
        public String getColumnName(int col)
        {
            switch (col)
            {
                case COL_VALUE:
                	if (dialog.dialogType == DIALOG_TYPE_ERROR)  {
                		return "Error Code";
                	} else
                	if (dialog.dialogType == DIALOG_TYPE_MESSAGE) { 
                		return "Message Code";
                	}
                    return "Value";
                case COL_COUNT:
                    return "Count";
                case COL_LAST_OCCURENCE:
                    return "Last Occurence";
                case COL_MESSAGE:
                	//Column header depends on what type of summary this is.
                	if (dialog.column.equals("Status")) {
                		return "Message";
                	} else if (dialog.dialogType == DIALOG_TYPE_ERROR || dialog.dialogType == DIALOG_TYPE_MESSAGE) { 
                		return "Message Text";
                	} else {
                		return "Log Data";
                	}
            }
            return null;
        }

		/**
		 * Sorts by the given column.
		 */
        public void sort(int col)
        {
            sortColumn(col, true);
        }

		/**
		 * Sorts by column.  Ascending variable determines the order of the columns.
		 */
        public void sortColumn(int col, boolean ascending)
        {
            // The comparator receives the negated flag, so sortColumn(c, true) yields the
            // comparator's negated order. Collections.sort is stable, so ties keep their previous
            // order.
            Collections.sort(dialog.summary, dialog.new SummaryDialogColumnComparator(col, !ascending));
            fireTableDataChanged();
        }

		/**
		 * Sorts defaults to using the count column and ascending order.
		 */
        public void sort()
        {
            // Passing false gives the comparator true, so counts are left un-negated and the
            // lowest come first.
            sortColumn(COL_COUNT, false);
        }

		/**
		 * Returns true if the column is sortable.
		 */
        public boolean isSortable(int col)
        {
            return true;
        }

		/**
		 * Returns true if sorting is enabled.
		 */
        public boolean isSortEnabled()
        {
            return true;
        }
    }
	
	/**
	 * Private inner class which allows the rows of this table to be sorted a certain way.
	 */
    private class SummaryDialogColumnComparator implements Comparator
    {
        int colIndex;
        boolean ascending;

        private SummaryDialogColumnComparator(int colIndex, boolean ascending)
        {
            this.colIndex = colIndex;
            this.ascending = ascending;
        }

		/**
		 * Compares the objects obj1 and obj2, representing rows in this table.
		 * 
		 * If ascending, returns a number representing if OBJ1 is 'greater than'
		 * obj2.  Otherwise, the inverse number is returned.
		 */
        public int compare(Object arg0, Object arg1)
        {
        	//Convert both objects to summary objects.
            LVSummaryObject obj1 = (LVSummaryObject)arg0;
            LVSummaryObject obj2 = (LVSummaryObject)arg1;
            int toReturn = 0;
            // An unknown column index leaves 0, so every row compares equal and the stable sort
            // keeps the order unchanged.
            switch (colIndex)
            {
                    //Compare the Value column of each summary object.
                case SummaryTableModel.COL_VALUE:
                    toReturn = obj1.getValue().compareTo(obj2.getValue());
                	break;
                	//Compare the Count column of each summary object. 
                case SummaryTableModel.COL_COUNT:
                    // Counts are at least 1, so this difference cannot overflow.
                    toReturn = obj1.getOccurenceCount() - obj2.getOccurenceCount();
                    break;
                    //Compare the Last Occurence column of each summary object.
                case SummaryTableModel.COL_LAST_OCCURENCE:
                	//The compareTo method here is in the Date class.
                    toReturn = obj1.getLastOccurenceTime().compareTo(obj2.getLastOccurenceTime());
                    break;
                case SummaryTableModel.COL_MESSAGE:
                	if (dialogType == DIALOG_TYPE_ERROR || dialogType == DIALOG_TYPE_MESSAGE) {
                		toReturn = obj1.getErrorMessage().compareTo(obj2.getErrorMessage());
                	} else if (column.equals("Status")) {
                		toReturn = obj1.getLastOccurenceMessage().compareTo(obj2.getLastOccurenceMessage());
                	} else {
                		toReturn = obj1.getLastOccurenceLogData().compareTo(obj2.getLastOccurenceLogData());
                	}
            }

			//Helps with handling how ascending numbers are compared.
            if (!ascending)
            {
                toReturn = -toReturn;
            }  
            
			//Return the comparison result.
            return toReturn;
        }
    } 
}
