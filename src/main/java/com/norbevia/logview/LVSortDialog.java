package com.norbevia.logview;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * A dialog used to allow the user to specify sort criteria to the log viewer
 * 
 */
public class LVSortDialog extends JDialog {
	
	/**
	 * Value returned if the user selects the OKbutton
	 */
	public static int OK_VALUE = 1;

	/**
	 * Value returned if the user selects the Cancelbutton
	 */
	public static int CANCEL_VALUE = 2;
	
	/**
	 * Number of sort criteria rows. The constructor keeps it at 1 or more, so the per-row arrays
	 * and columnNames[0] always exist.
	 */
	private int size;
	
	int errorCode = 0;
	
	/*
	 * The button which closes the dialog if the selections are valid, otherwise shows an error
	 */
	private JButton button_ok = new JButton(new AbstractAction("OK") {
		// errorCode is set by validateSelections just before it returns false, so it always
		// matches the current failure.
		public void actionPerformed(ActionEvent e) {
			if (validateSelections()) {
				// The dialog is modal, so the caller reads returnValue after show() returns.
				returnValue = OK_VALUE;
				hide();
			} else {
				String msg = "";
				if (errorCode == 1) {
					msg = "Invalid sort criteria, cannot have two fields the same";
				} else if (errorCode == 2) {
					msg = "Invalid sort criteria, all fields cannot be empty";
				}

				// display error
				JOptionPane.showMessageDialog(LVSortDialog.this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

	/*
	 * The button which closes the dialog if the user selects no
	 */
	private JButton button_cancel = new JButton(new AbstractAction("Cancel") {
		public void actionPerformed(ActionEvent e) {
			returnValue = CANCEL_VALUE;
			hide();
		}
	});
	
	private ButtonGroup[] order; //The group of radio buttons used to decide order
	private JRadioButton[] ascending, descending; //The radio buttons used to decide order
	private Box[] orderBox; //the box panels which contain the above radio buttons
	private JComboBox[] columnNames;

	//The value which this dialog returns
	public int returnValue = 0;
	
	private Frame owner; //the parent
	/**
	 * The constructor to create the dialog box and set it up for modal display. It also 
	 * positions it relative to the owner.
	 * 
	 * @param owner The parent frame which called this one up
	 * @param size The number of sort criteria to offer
	 */
	public LVSortDialog(Frame owner, int size) {
		// Modal, so show() blocks the caller until one of the buttons calls hide().
		super(owner, "Sort", true);

		this.owner = owner;
		// A zero or negative size falls back to a single criterion. Without this,
		// validateSelections would index an empty array.
		if (size > 0) {
			this.size = size;
		} else {
			this.size = 1;
		}
		
		constructGUI();
	}

	private void constructGUI() {

		// Enter triggers OK, so the same validation runs as for a click.
		getRootPane().setDefaultButton(button_ok);
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(layout);

		Insets indent = new Insets(6, 10, 0, 0);
		Insets none = new Insets(0, 0, 0, 0);
		Insets radioInsets = new Insets(0, 10, 0, 0);

		//Treat the column names as strings
		Vector columns = new Vector(LVChainsawColumns.getColumnsNames());
		// Index 0 is a blank entry meaning "no criterion". Every real column is shifted by one,
		// e.g. selected index 3 is the third name from getColumnsNames.
		columns.add(0, "");
		
		//Allocate memory for all of the components.
		order = new ButtonGroup[size];
		ascending = new JRadioButton[size];
		descending = new JRadioButton[size];
		orderBox = new Box[size];
		columnNames = new JComboBox[size];

		int yindex = 0;
		for (int i = 0; i < size; i++) {//render all of the components.
			order[i] = new ButtonGroup();

			orderBox[i] = new Box(BoxLayout.Y_AXIS);

			ascending[i] = new JRadioButton("Ascending", true);
			order[i].add(ascending[i]);
			orderBox[i].add(ascending[i]);

			descending[i] = new JRadioButton("Descending", false);
			order[i].add(descending[i]);
			orderBox[i].add(descending[i]);
			
			// Every combo box is built from the same list, so an index means the same column in
			// every row.
			columnNames[i] = new JComboBox(columns);

			JLabel label;
			if (i == 0) {
				label = new JLabel("Sort by");
			} else {
				label = new JLabel("Then by");
			}

			c.gridx = 0;
			// Each criterion takes two grid rows: the label and separator, then the combo box and
			// order buttons. With size 3 the OK and Cancel row lands at row 6.
			c.gridy = yindex++;
				c.anchor = GridBagConstraints.NORTHWEST;
				c.insets = none;
				layout.setConstraints(label, c);
				mainPanel.add(label);

				
				//Draw the separator line inbetween the names of each criteria.
				JSeparator sep = new JSeparator();
				c.gridx = 1;
				layout.setConstraints(sep, c);
				mainPanel.add(sep);

				c.gridx = 0;
				c.gridy = yindex++;
				c.insets = indent;
				layout.setConstraints(columnNames[i], c);
				mainPanel.add(columnNames[i]);

				c.gridx = 1;
				c.insets = radioInsets;
				layout.setConstraints(orderBox[i], c);
				mainPanel.add(orderBox[i]);
			
		}

		Box okCancelBox = new Box(BoxLayout.X_AXIS);
		okCancelBox.add(button_ok);
		okCancelBox.add(Box.createHorizontalStrut(6));
		okCancelBox.add(button_cancel);
		
		c.gridx = 0;
		c.gridy = yindex++;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.SOUTHEAST;
		c.insets = new Insets(10, 0, 0, 0); 
		layout.setConstraints(okCancelBox, c);
		mainPanel.add(okCancelBox);
		
		GridBagLayout contentPaneLayout = new GridBagLayout();
		getContentPane().setLayout(contentPaneLayout);
		c = new GridBagConstraints();

		c.insets = new Insets(10, 10, 10, 10); 
		contentPaneLayout.setConstraints(mainPanel, c);
		getContentPane().add(mainPanel);

		pack();

		setLocationRelativeTo(owner);
	}

	/*
	 * Helper method to ensure that we have the individual combo boxes with valid values; with no values
	 * being redundant. This ensures that we do not have two level of sorting on the same value, which
	 * isn't really helpful.
	 */
	final boolean validateSelections() {
		boolean allEmpty = true;
		
		// Row 0 is checked here because the loop below only tests rows from 1 up. When size is 1
		// the loops never run, so this is the only emptiness check.
		if (columnNames[0].getSelectedIndex() != 0) {
			allEmpty = false;
		}
		
		// The duplicate check returns first, so errorCode 1 wins over errorCode 2. Blank
		// selections may repeat freely.
		for (int i = 0; i < size - 1; i++) {
			for (int j = i + 1; j < size; j++) {
				//Address rule one:  valid sort criteria does not allow multiple of the same value
				if ((columnNames[i].getSelectedIndex() != 0)
						&& (columnNames[i].getSelectedIndex() == columnNames[j].getSelectedIndex())) {
					errorCode = 1;
					return false;
				}
				
				//Address rule two:  we must have at least one non-empty criteria.
				if ((columnNames[j].getSelectedIndex() != 0) 
						&& allEmpty) {
					allEmpty = false;
				}
			}
		}
		
		if (allEmpty) {
			errorCode = 2;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Used to check which values to use when sorting
	 * 
	 * @return an array containing the selections of each sort criteria drop down box
	 */
	public int[] getCriteria() {
		// Values are combo indices, where 0 means the row was left blank.
		int[] criteria = new int[size];
		for (int i = 0; i < size; i++) {
			criteria[i] = columnNames[i].getSelectedIndex();
		}
		return criteria;
	}

	/** Used to check if sorting should be in ascending or descending order.
	 * 
	 * @return an array where each element represents the ascending/descending 
	 * 			selection for each drop down box.
	 */
	public boolean[] getAscending() {
		boolean[] toReturn = new boolean[size];
		for (int i = 0; i < size; i++) {
			// Element i matches element i of getCriteria. A row always has exactly one button
			// selected, ascending by default.
			toReturn[i] = ascending[i].isSelected();
		}
		return toReturn;
	}
	
	public static void main(String[] args) {
		final JFrame frame = new JFrame("test");
		JButton butt = new JButton(new AbstractAction("press me") {
			public void actionPerformed(ActionEvent e) {
				LVSortDialog dialog = new LVSortDialog(frame, 3);
				dialog.show();
				System.out.println(dialog.returnValue);
			}
		});

		butt.setSize(100, 20);
		frame.getContentPane().add(butt);
		frame.setSize(300, 300);
		frame.show();
	}

}
