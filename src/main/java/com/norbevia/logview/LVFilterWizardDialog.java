package com.norbevia.logview;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 *  LVFilterWizardDialog brings up a user interface which allows users
 *  to create a filter rule using the LVVectorMemberChooserDialog.
 *  The dialog is hidden when the user selects Ok or Cancel, and
 *  listeners registered for "ok" or "cancel" are notified.
 */

public class LVFilterWizardDialog extends JFrame {
	// allows filters to be created based on others
	boolean rulesHaveBeenSet = false;
	Vector fields;
	LVRuleCreationDialog createRules;

	private JTextField nameField;
	private JTextArea descriptionArea;
	private JTextArea ruleArea;

	LVFilter generated = null;
	Vector rules = new Vector();
	private Frame owner;

	int returnValue = 0;
	int errorCode = 0;
	static int ERROR_LOGGERS = 1;
	static int ERROR_NAME = 2;

	public static int OK = 1;
	public static int CANCEL = 2;

	PropertyChangeSupport propSupport = new PropertyChangeSupport(this);

	/**
	 *  Wraps up the LVRuleCreationDialog with the FilterWizard class 
	 */
	PropertyChangeListener vectorMemberChooserOKListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			LVVectorMemberChooserDialog dialog = (LVVectorMemberChooserDialog) event.getSource();
			fields = new Vector(dialog.getSelections());

			createRules = new LVRuleCreationDialog(LVFilterWizardDialog.this, fields);
			createRules.addPropertyChangeListener("ok", ruleCreationDialogOKListener);
			createRules.show();
		}
	};

	/**
	 *  Executes when a rules dialog has been created successfully.
	 *  it fixes rules and the entry fields, also the rule display. 
	 */
	PropertyChangeListener ruleCreationDialogOKListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			// setRules also sets rulesHaveBeenSet, so the next Edit opens the rule dialog on these
			// rules instead of the column chooser.
			setRules(createRules.generateRules());

			// Replaces the chooser's selection with one field per rule, in rule order; two rules
			// on one field give that field twice.
			recoverFields();

			postRules(rules);

			// resize the dialog to fit.
			pack();
		}
	};

	PropertyChangeListener ruleCreationDialogCancelListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			pack();
		}
	};

	/**
	 *  Constructor for people creating Filters from scratch
	 */

	public LVFilterWizardDialog(Frame owner) {
		super("Filter Wizard");
		this.owner = owner;
		buildGUI();
	}

	/**
	 *  Constructor for people modifying filters
	 */

	public LVFilterWizardDialog(Frame owner, LVFilter baseOn) {

		this(owner);

		// hack to allow ruleCreationDialog to inherit rules.

		rulesHaveBeenSet = true;
		// setRules must come before recoverFields, which reads the rules vector.
		setRules (baseOn.getRules());
		recoverFields();

		reflectFilter(baseOn);
	}

	private void buildGUI() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		Insets none = new Insets(0, 0, 0, 0);
		JPanel mainPanel = new JPanel();

		mainPanel.setLayout(layout);

		// Name field
		JLabel name = new JLabel("Name:");
		// The same constraints object is reused for every component, so each setting carries over
		// until it is reassigned.
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(name, c);
		mainPanel.add(name);

		nameField = new JTextField(20);
		c.gridy = 1;
		c.insets = new Insets(6, 0, 10, 0);
		layout.setConstraints(nameField, c);
		mainPanel.add(nameField);

		// Description field
		JLabel description = new JLabel("Description:");
		c.gridy = 2;
		c.insets = none;
		layout.setConstraints(description, c);
		mainPanel.add(description);

		descriptionArea = new JTextArea(3, 30);
		JScrollPane scroller = new JScrollPane(descriptionArea);
		c.gridy = 3;
		c.insets = new Insets(6, 0, 10, 0);
		layout.setConstraints(scroller, c);
		mainPanel.add(scroller);

		// Rule field (fixed)
		JLabel rule = new JLabel("Rule:");
		c.gridy = 4;
		c.insets = none;
		layout.setConstraints(rule, c);
		mainPanel.add(rule);

		JPanel rulePanel = new JPanel();
		GridBagLayout tempLayout = new GridBagLayout();
		rulePanel.setLayout(tempLayout);

		ruleArea = new JTextArea(3, 30);
		ruleArea.setLineWrap(true);
		ruleArea.setEditable(false);
		scroller = new JScrollPane(ruleArea);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// A fixed preferred size with line wrap and no horizontal bar makes long rule text wrap
		// rather than widen the dialog.
		scroller.setPreferredSize(new Dimension(400, 100));
		c.gridy = 0;
		c.insets = new Insets(6, 0, 6, 0);
		tempLayout.setConstraints(scroller, c);
		rulePanel.add(scroller);

		// Edit Button Setup
		JButton ruleEditButton = new JButton(new AbstractAction("Edit") {
			public void actionPerformed(ActionEvent e) {

				// if the rules have already been set
				// we open up dialog to edit what we have
				// (rule mode).
				if (rulesHaveBeenSet) {
					createRules = new LVRuleCreationDialog(LVFilterWizardDialog.this, fields, rules);
					createRules.addPropertyChangeListener("ok", ruleCreationDialogOKListener);
					createRules.addPropertyChangeListener("cancel", ruleCreationDialogCancelListener);
					createRules.show();
				} else {
					// if not, we are going to create new rules
					// (chooser mode to make sure the fields are ok).

					Vector sortedColumns = new Vector(LVChainsawColumns.getColumnsNames());
					// The last name is dropped before sorting, so it is the last entry of
					// getColumnsNames() that is excluded, not the last one alphabetically.
					sortedColumns.remove(sortedColumns.size() - 1);

					Collections.sort(sortedColumns);

					LVVectorMemberChooserDialog dialog =
						new LVVectorMemberChooserDialog(LVFilterWizardDialog.this, sortedColumns);
					dialog.addPropertyChangeListener("ok", vectorMemberChooserOKListener);
					dialog.show();
				}
			}
		});

		c.gridy = 1;
		// NONE and EAST also apply to the rule panel and the button box below, which do not reset
		// them.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = none;
		tempLayout.setConstraints(ruleEditButton, c);
		rulePanel.add(ruleEditButton);

		c.gridy = 5;
		layout.setConstraints(rulePanel, c);
		mainPanel.add(rulePanel);

		// OK and CANCEL buttons
		Box buttonBox = new Box(BoxLayout.X_AXIS);

		buttonBox.add(new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				if (validateEntries()) {
					returnValue = OK;
					generated = constructFilter();
					hide();
					// Old and new values differ so PropertyChangeSupport always fires; equal
					// non-null values would be suppressed. It fires after generated is set, so
					// "ok" listeners can read getGeneratedFilter().
					LVFilterWizardDialog.this.propSupport.firePropertyChange("ok", 1, 2);
				} else {
					String msg = "";
					if (errorCode == ERROR_LOGGERS) {
						msg = "You cannot ignore and focus on the same loggers";
					} else if (errorCode == ERROR_NAME) {
						msg = "Name cannot be empty";
					}

					JOptionPane.showMessageDialog(LVFilterWizardDialog.this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}));

		buttonBox.add(Box.createHorizontalStrut(6));

		buttonBox.add(new JButton(new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				// cancel
				returnValue = CANCEL;
				hide();
				// Distinct values again, so every "cancel" listener is notified.
				LVFilterWizardDialog.this.propSupport.firePropertyChange("cancel", 1, 2);
			}
		}));

		c.gridy = 6;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(buttonBox, c);
		mainPanel.add(buttonBox);

		// The content pane gets fresh constraints so the reused fill and anchor values do not
		// carry over to it.
		layout = new GridBagLayout();
		c = new GridBagConstraints();
		getContentPane().setLayout(layout);

		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(mainPanel, c);
		getContentPane().add(mainPanel);

		// Packing first gives getWidth() and getHeight() real values for the centring below.
		pack();

		// Pop-up at center of the monitor window
		int x = owner.getLocation().x + owner.getWidth() / 2 - getWidth() / 2;
		if (x < 0)
			x = owner.getLocation().x + owner.getWidth() / 2;

		int y = owner.getLocation().y;
		// When the dialog is taller than the owner, its top stays aligned with the owner's top.
		if (owner.getHeight() > getHeight())
			y = owner.getLocation().y + owner.getHeight() / 2 - getHeight() / 2;
		if (y < 0)
			y = owner.getLocation().y + owner.getHeight() / 2;
		setLocation(x, y);

		setResizable(false);
	}

	/**
	 * takes filter as object and populates text fields to match
	 */

	public void reflectFilter(LVFilter baseOn) {
		nameField.setText(baseOn.getName());

		descriptionArea.setText(baseOn.getDescription());

		postRules(baseOn.getRules());
	}

	/**
	 * builds a vector that contains the fields the rules have been applied to
	 */

	private void recoverFields() {
		fields = new Vector();

		for(int i = 0; i < rules.size(); i++) {
			fields.add(((LVFilterRule) (rules.get(i))).getField());
		}
	}

	/**
	 * returnValue is a set of constants used to determine what the user wanted.
	 * right now that is LVFilterWizardDialog.OK or LVFilterWizardDialog.CANCEL
	 */

	public int getReturnValue() {
		return returnValue;
	}

	/**
	 * returns the filter generated when OK was chosen
	 */

	public LVFilter getGeneratedFilter() {
		return generated;
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propSupport.removePropertyChangeListener(listener);
	}

	final LVFilter constructFilter() {
		String name = nameField.getText();
		String description = descriptionArea.getText();

		return new LVFilter(name, description, getRules());

	}

	/**
	 * takes a list of rules and paints with it.
	 */

	private void postRules(Vector rules) {
		StringBuffer gather = new StringBuffer();

		if (rules.size() > 0)
			gather.append("(");

		// Two rules A and B give "(A) && (B)". An empty vector leaves the area empty.
		for(int i = 0; i < rules.size(); i++) {
			gather.append(rules.get(i).toString());

			if (i < rules.size() - 1) {
				gather.append(") && (");
			} else {
				gather.append(")");

			}
		}

		ruleArea.setText(gather.toString());
	}

	/**
	 * returns a list of rules
	 */

	public Vector getRules() {
		// Returns the live vector itself, which constructFilter hands to the new LVFilter.
		return rules;
	}

	/**
	 * sets a list of rules.
	 */

	public void setRules(Vector rules) {
		rulesHaveBeenSet = true;
		// Keeps the caller's vector by reference; later changes to it show up here.
		this.rules = rules;
	}

	/**
	 *  OK has been chosen, are the values valid
	 */

	final boolean validateEntries() {
		// Only the name is checked; a name of spaces has length above zero and passes.
		if (nameField.getText() == null || nameField.getText().length() == 0) {
			errorCode = ERROR_NAME;
			return false;
		}
		// Cleared on success so a stale code cannot pick the wrong message later.
		errorCode = 0;
		return true;
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setVisible(true);

		LVFilterWizardDialog dialog = new LVFilterWizardDialog(frame);
		// show() returns at once on a frame, so the demo exits when OK or Cancel is pressed
		PropertyChangeListener exit = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				System.exit(0);
			}
		};
		dialog.addPropertyChangeListener("ok", exit);
		dialog.addPropertyChangeListener("cancel", exit);
		dialog.show();
	}

}
