/*
 * Lets a user build one filter rule per log column, each column getting a row with its name, an
 * operator drop-down chosen by the column's type, and a value entry that is either a text box or a
 * multi-select list of known values. The dialog is created non-modal, so callers learn the outcome
 * from the "ok" and "cancel" property-change events and then read getReturnValue and
 * generateRules. Rows live in the enterers array, which buildGUI recreates on every build. "Edit
 * Columns" opens a column chooser whose OK event replaces fields and rebuilds the rows, carrying
 * over rules whose column names still appear.
 */
package com.norbevia.logview;

import com.norbevia.logging.LogCogObject;
import com.norbevia.logging.LogCogOperation;
import com.norbevia.logging.LogCogStatus;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import org.apache.log4j.chainsaw.PopupListener;

public class LVRuleCreationDialog extends JDialog
{
	Frame owner;
	/**
	 * Stays 0 until OK or Cancel sets it to OK (1) or CANCEL (2), so 0 means neither button has
	 * closed the dialog yet.
	 */
	int returnValue = 0;

	/**
	 * One entry per current column, in the same order as fields; buildGUI replaces the whole
	 * array.
	 */
	private RuleEnterer[] enterers;

	PropertyChangeSupport propSupport = new PropertyChangeSupport(this);

	/**
	 * Column names shown as rows; the chooser listener replaces it before each rebuild, so it
	 * matches the rows on screen.
	 */
	private Vector fields;

	public LVRuleCreationDialog(Frame owner, Vector fields)
		{
		super(owner, false);
		this.owner=owner;
		this.fields=fields;
		buildGUI(fields);
		}

	/**
	 * Rules are matched to rows by position, so rules.get(i) must belong to fields.get(i); a size
	 * mismatch throws IllegalArgumentException after the rows are already built.
	 */
	public LVRuleCreationDialog(Frame owner, Vector fields, Vector rules)
		{
		this(owner,fields);
		if (fields.size() != rules.size()) throw new IllegalArgumentException();
		reflectRules(rules);
		}


	/**
	 * Lays the rows out on mainPanel, then wraps mainPanel in a second layout on the content pane
	 * for a 10-pixel margin. The shared constraints advance gridy before each row, so n rows land
	 * at gridy 1..n, Edit Columns at n+1 and the OK/Cancel box at n+2 in column 2.
	 */
	private void buildGUI(Vector fields)
		{
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(layout);

		c.gridy=0;
		c.insets = new Insets(10, 0, 0, 0);
		c.fill=GridBagConstraints.HORIZONTAL;
		enterers = new RuleEnterer[fields.size()];
		for (int i=0 ; i < fields.size() ; i++)
			{
			c.gridy++;
			int fieldType = getFieldType((String)fields.get(i));
			// The type decides both the operator list drawSelfOn offers and which checks validate
			// applies.
			RuleEnterer toAdd = new RuleEnterer((String)fields.get(i), fieldType);
			enterers[i]=toAdd;
			toAdd.drawSelfOn(mainPanel, layout, c);
			}

		JButton editColumnsButton = new JButton(new AbstractAction("Edit Columns")
		{
		public void actionPerformed(ActionEvent e)
			{
			changeColumns();
			}
		});
		c.gridy++;
		c.gridx=0;
		c.insets = new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(editColumnsButton, c);
		mainPanel.add(editColumnsButton);

		Box okCancelBox = new Box(BoxLayout.X_AXIS);
		okCancelBox.add(new JButton(new AbstractAction("OK")
			{
			public void actionPerformed(ActionEvent e)
				{
				// Rows are checked in order and only the first error is shown; the dialog stays
				// open until every row passes.
				String error = validateEntries();
				if (error != null)
					{
					JOptionPane.showMessageDialog(LVRuleCreationDialog.this, error, "Error", JOptionPane.ERROR_MESSAGE);
					}
				else
					{
					returnValue=OK;
					// The old and new values 1 and 2 differ, so PropertyChangeSupport always
					// delivers the event; listeners see the dialog already hidden and returnValue
					// already set.
					LVRuleCreationDialog.this.hide();
					propSupport.firePropertyChange("ok",1,2);
					owner.show();
					}
				}
			}));
		okCancelBox.add(Box.createHorizontalStrut(6));
		okCancelBox.add(new JButton(new AbstractAction("Cancel")
			{
			public void actionPerformed(ActionEvent e)
				{
				returnValue=CANCEL;
				LVRuleCreationDialog.this.hide();
				propSupport.firePropertyChange("cancel", 1, 2);
				owner.show();
				}
			}));
		c.gridy++;
		c.gridx=2;
		c.insets = new Insets(0,0,0,0);
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.EAST;
		layout.setConstraints(okCancelBox, c);
		mainPanel.add(okCancelBox);

		// Fresh layout and constraints for the content pane, so settings left over from the row
		// layout do not carry into the outer wrapper.
		layout=new GridBagLayout();
		c=new GridBagConstraints();

		getContentPane().setLayout(layout);
		c.fill=GridBagConstraints.BOTH;
		c.insets=new Insets(10,10,10,10);
		layout.setConstraints(mainPanel, c);
		getContentPane().add(mainPanel);
		// pack sizes the dialog to its rows before it is centred on the owner; a rebuild repacks,
		// so the size follows the new column count.
		pack();
		setLocationRelativeTo(owner);
		setResizable(false);
		}


	/**
	 * Relies on the constructor's size check: enterer i takes rule i.
	 */
	private void reflectRules(Vector rules)
		{
		for (int i=0 ; i < rules.size() ; i++)
			enterers[i].reflectRule((LVFilterRule)rules.get(i));
		}

	final void changeColumns()
		{
		// A copy, so removing and sorting leave the list LVChainsawColumns returned untouched; the
		// last name is dropped before the rest are sorted.
		Vector columns = new Vector(LVChainsawColumns.getColumnsNames());
		columns.remove(columns.size()-1);
		Collections.sort(columns);
		// Passing a clone means the chooser cannot change this dialog's fields; only its OK event,
		// through the listener, replaces them.
		LVVectorMemberChooserDialog columnChooser = new LVVectorMemberChooserDialog(owner,columns, (Vector)fields.clone());
		columnChooser.show();
		columnChooser.addPropertyChangeListener("ok", vectorMemberChooserOKListener);
		}

	/**
	 * redraws the gui with the specificed chosen column names, maintaining the previous states for those columns that
	 * have been chosen again
	 * @param chosenColumns the column names to draw
	 */
	private void reinitializeWith(Vector chosenColumns)
		{
		getContentPane().removeAll();
		// generateRules must run before buildGUI, because buildGUI replaces the enterers array and
		// the old rows' entries would be lost.
		Vector oldRules = generateRules();
		buildGUI(chosenColumns);
		// Each new row takes the first old rule with the same column name, and that rule is
		// removed so it is used once. Example: old rows Level and Time, new choice Time and
		// Status: Time keeps its old operator and values, Status starts fresh, and the Level rule
		// is dropped.
		for (int i=0 ; i < enterers.length ; i++)
			for (int j=0 ; j < oldRules.size() ; j++)
				{
				String entererField = enterers[i].fieldName;
				String ruleField = ((LVFilterRule)oldRules.get(j)).getField();
				if (entererField.equals(ruleField)) {enterers[i].reflectRule((LVFilterRule)(oldRules.get(j))); oldRules.remove(j);break;}
				}
		oldRules=null; //GC
		}

	/**
	 * Returns null if no error, otherwise returns an error message
	 */
	public String validateEntries()
		{
		for (int i=0 ; i < enterers.length ; i++)
			{
			String error = enterers[i].validate();
			if (error != null) return error;
			}
		return null;
		}


	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
		{
		this.propSupport.addPropertyChangeListener(propertyName, listener);
		}

	public void removePropertyChangeListener(PropertyChangeListener listener)
		{
		propSupport.removePropertyChangeListener(listener);
		}

	/**
	 * One rule per row in row order, from the current operator and value entries; nothing is
	 * validated here.
	 */
	public Vector generateRules()
		{
		Vector toReturn = new Vector();
		for (int i=0 ; i < enterers.length ; i++)
			{
			toReturn.add(enterers[i].generateRule());
			}
		return toReturn;
		}

	/**
	 * Matching is exact and case-sensitive; any name not listed, such as "Log Data", is a
	 * STRING_FIELD.
	 */
	public int getFieldType(String fieldName)
		{
		if (fieldName.equals("Level") ||
		    fieldName.equals("Time") ||
		    fieldName.equals("Build Number")
			)
			{
			return INT_FIELD;
			}
		else if (fieldName.equals("Process ID") ||
				fieldName.equals("Time Zone Offset") ||
				fieldName.equals("Operation") ||
				fieldName.equals("Object Type") ||
				fieldName.equals("Status") ||
				fieldName.equals("Component ID"))
			{
			return EQUALS_ONLY_FIELD;
			}
		else
			{
			return STRING_FIELD;
			}
		}



	/**
	 * Shows the dialog modally over an empty frame for five sample columns; show blocks until OK
	 * or Cancel hides it, then the process exits.
	 */
	public static void main(String args[])
		{
		JFrame frame = new JFrame();
		frame.setSize(100,100);
		Vector v = new Vector();
		v.add("Component ID");
		v.add("Level");
		v.add("Log Data");
		v.add("Object Path");
		v.add("Time");
		LVRuleCreationDialog dialog = new LVRuleCreationDialog(frame, v);
		dialog.setModal(true);
		dialog.show();
		System.exit(0);
		}

	/**
	 * One on-screen row (label, operator combo and value entry) for a single column.
	 */
	private class RuleEnterer
		{
		JLabel fieldLabel;
		JComboBox operatorCombo;
		RuleEntererValueField valueField;
		int fieldType; //STRING_FIELD, INT_FIELD or EQUALS_ONLY_FIELD
		String fieldName;

		private RuleEnterer(String fieldName, int fieldType)
			{
			this.fieldName=fieldName;	//dropdown sticks in fieldName
			this.fieldType=fieldType;
			valueField = new RuleEntererValueField(fieldName);
			}

		/**
		 * Must run after drawSelfOn has created operatorCombo. It updates fieldName and fieldType
		 * but not the label, and generateRule takes the column name from the label text.
		 */
		private void reflectRule(LVFilterRule rule)
			{
			fieldName=rule.getField();
			fieldType=getFieldType(fieldName);
			operatorCombo.setSelectedItem(rule.getOperator());
			valueField.setValues(rule.getValues());
			}

		private void drawSelfOn(JPanel panel, GridBagLayout layout, GridBagConstraints c)
			{
			if (fieldType == STRING_FIELD)
				operatorCombo = new JComboBox(LVFilterRule.STRING_OPERATORS);
			else if (fieldType == EQUALS_ONLY_FIELD)
				operatorCombo = new JComboBox(LVFilterRule.EQUALITY_OPERATORS);
			else
				{
				operatorCombo = new JComboBox(LVFilterRule.INT_OPERATORS);
				// Time gets a text box from the value field's catch-all branch, and this pattern
				// text itself is rejected by Timestamp.valueOf, so validate fails until the user
				// types a real timestamp.
				if (fieldName.equals("Time"))
					valueField.setValue("yyyy-mm-dd hh:mm:ss.mmm");
				}
			fieldLabel = new JLabel(fieldName);

			//draw them
			c.gridx=0;
			c.insets=new Insets(0,0,0,0);
			c.anchor=GridBagConstraints.NORTHWEST;
			layout.setConstraints(fieldLabel, c);
			panel.add(fieldLabel);

			c.gridx=1;
			c.anchor=GridBagConstraints.NORTHWEST;
			c.insets = new Insets(0,10,0,10);
			layout.setConstraints(operatorCombo,c);
			panel.add(operatorCombo);

			c.gridx=2;
			c.insets=new Insets(0,0,0,0);
			c.anchor=GridBagConstraints.NORTHWEST;
			layout.setConstraints(valueField.getComponent(),c);
			panel.add(valueField.getComponent());
			}

		private LVFilterRule generateRule()
			{
			LVFilterRule toReturn;
			// A list counts as multiple whenever anything is selected, so even a one-item
			// selection uses the Vector constructor; a text box does only when it contains "||".
			if (valueField.isMultipleValued())
				{
				toReturn = new LVFilterRule(fieldLabel.getText(), (String)(operatorCombo.getSelectedItem()), valueField.getMultipleValues());
				}
			else
				{
				toReturn = new LVFilterRule(fieldLabel.getText(), (String)(operatorCombo.getSelectedItem()), valueField.getValue());
				}
			return toReturn;
			}

		/**
		 * Returns null if no error in entries
		 */
		private String validate()
			{
			// Level is also an INT_FIELD; its list yields "" when nothing is selected, so an
			// unselected Level row fails the empty check.
			if (fieldType == INT_FIELD)
				{
				//if it's time, accept only what Timestamp.valueOf deems worthy; build number must contain integers
				if (valueField.getValue() == null || valueField.getValue().length()==0) //empty fields not allowed
					return fieldName+" field cannot be empty";
				else if (fieldName.equals("Time"))
					{
					try { Timestamp.valueOf(valueField.getValue()); }
					catch (IllegalArgumentException e) { return "Time must be entered in the form yyyy-mm-dd hh:mm:ss.mmm and cannot be joined with ||."; }
					}
				else if (fieldName.equals("Build Number"))
					{
					// Values are split on bars, so "12 || 15" gives 12 and 15 and passes, while
					// "12 || x" fails on x.
					try { Vector values=valueField.getMultipleValues();
						  for (int i=0 ; i < values.size() ; i++)
							  Integer.parseInt((String)(values.get(i)));
					}
					catch (NumberFormatException e) { return "Build Number must contain integers."; }
					}
				}
			else  //string field
				{
				// Covers both STRING_FIELD and EQUALS_ONLY_FIELD rows; only the four listed
				// operators require a non-empty value, and a list with nothing selected reads as
				// "".
				String selectedOperator = (String)(operatorCombo.getSelectedItem());
				if ((selectedOperator.equals(LVFilterRule.OPERATOR_STARTS_WITH) ||
					 selectedOperator.equals(LVFilterRule.OPERATOR_STRING_COMPARE) ||
					 selectedOperator.equals(LVFilterRule.OPERATOR_NOT_STARTS_WITH) ||
					 selectedOperator.equals(LVFilterRule.OPERATOR_NOT_STRING_COMPARE))
					 &&
					(valueField.getValue().length()==0))
					return "Operators "+LVFilterRule.OPERATOR_STRING_COMPARE+", "+LVFilterRule.OPERATOR_NOT_STRING_COMPARE+
						", "+LVFilterRule.OPERATOR_STARTS_WITH+" and "+LVFilterRule.OPERATOR_NOT_STARTS_WITH+
						" cannot have empty values.";
				}
			//everything ok
			return null;
			}

		}

	public int getReturnValue()
		{
		return returnValue;
		}

	//class to abstract out details of whether it's a drop down or text field.  For each instance, field is either
	//a text field or a list, depending on what we have.
	//We handle all interaction with these fields through this class, so no elaborate instanceOf mechanism
	//need be replicated throughout the RuleEnterer class
	class RuleEntererValueField
		{
		private JComponent field; //either a text field or a list
		private JComponent representation; //what to draw on screen.  Either the text field or a scrollpane containing the list

		private RuleEntererValueField(String fieldName)
			{
			// Each enumerator branch reads every element of a fresh instance into the list's data.
			if (fieldName.equals("Status"))
				{
				//possible values are in LogCogStatus only
				Vector data = new Vector();
				LogCogStatus status = new LogCogStatus();
				while (status.hasMoreElements())
					data.add(status.nextElement());
				field = new JList(data);
				}
			else if (fieldName.equals("Object Type"))
				{
				//possible values are in LogCogObject only
				Vector data = new Vector();
				LogCogObject object = new LogCogObject();
				while (object.hasMoreElements())
					data.add(object.nextElement());
				field = new JList(data);
				}
			else if (fieldName.equals("Operation"))
				{
				//possible values are in LogCogOperation only
				Vector data = new Vector();
				LogCogOperation operation = new LogCogOperation();
				while (operation.hasMoreElements())
					data.add(operation.nextElement());
				field = new JList(data);
				}
			else if (fieldName.equals("Component ID"))
				{
				//possible values are in COMPONENTS
				if (LVLogUI.COMPONENTS.size() <=0 ) //if LVLogUI didn't see fit to provide components info
					field = new JTextField(20);
				else
					field=new JList(LVLogUI.COMPONENTS);
				}
			else if (fieldName.equals("Level"))
				{
				//values are the Internal PF levels.  See LVConstants
				field = new JList(LVConstants.IPFLEVELS);
				}
			else  //open ended, string or time field
				{
				field = new JTextField(20);
				}

			// Lists allow multiple selections and sit in a fixed 90x50 scroll pane with a
			// permanent vertical bar; text boxes are drawn directly and get a popup whose Paste
			// replaces the whole text with LVClipBoard's contents.
			if (!(field instanceof JTextField))
				{
				((JList)field).setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				representation = new JScrollPane(field);
				((JScrollPane)representation).setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
				((JScrollPane)representation).setPreferredSize(new Dimension(90,50));
				}
			else
				{
				representation = field;  //must do both
				JPopupMenu p = new JPopupMenu();
				p.add(new AbstractAction("Paste")
				{
				public void actionPerformed(ActionEvent a)
					{
					setValue(LVClipBoard.getInstance().paste());
					}
				});
				field.addMouseListener(new PopupListener(p));
				}
			}

		private JComponent getComponent()
			{
			return representation;
			}

		/**
		 * For a list this returns only the first selected value, or "" with no selection; the cast
		 * assumes list items are Strings.
		 */
		private String getValue()
			{
			if (field instanceof JTextField)
				return ((JTextField)field).getText();
			else
				return ((JList)field).getSelectedIndex() == -1 ? "" : (String)(((JList)field).getSelectedValue());
			}

		/**
		 * For a list, false means the list does not scroll to the selected item.
		 */
		final void setValue(String value)
			{
			if (field instanceof JTextField)
				((JTextField)field).setText(value);
			else
				((JList)field).setSelectedValue(value,false);
			}

		private void setValues(Vector values)
			{
			if (field instanceof JTextField)
				{
				// Joined with " || ", which parseOutValues splits again, e.g. [a, b, c] becomes "a
				// || b || c".
				StringBuffer gather = new StringBuffer();
				for (int i=0 ; i < values.size()-1 ; i++)
					gather.append(values.get(i)).append(" || ");
				gather.append(values.get(values.size()-1));
				((JTextField)field).setText(gather.toString());
				}
			else
				{
				// Selects every model item found in values; values the list does not hold are
				// ignored.
				Vector indices = new Vector();
				JList list = (JList) field;
				ListModel model = list.getModel();
				for (int i=0 ; i < model.getSize() ; i++)
					{
					if (values.contains(model.getElementAt(i)))
						indices.add(new Integer(i));
					}
				int[] indicesArray = new int[indices.size()];
				for (int i=0 ; i < indicesArray.length ; i++)
					indicesArray[i]=((Integer)indices.get(i)).intValue();
				list.setSelectedIndices(indicesArray);
				}
			}

		private boolean isMultipleValued()
			{
			if (field instanceof JTextField)
				return (((JTextField)field).getText().indexOf("||") != -1);
			else
				return !((JList)field).isSelectionEmpty() && ((JList)field).getSelectedIndices().length > 0;
			}

		/**
		 * List selections come back in ascending index order; text is split by parseOutValues.
		 */
		private Vector getMultipleValues()
			{
			Vector toReturn = new Vector();
			if (field instanceof JTextField)
				toReturn = parseOutValues(((JTextField)field).getText());
			else
				{
				Object[] selected = ((JList)field).getSelectedValues();
				for (int i=0 ; i < selected.length ; i++)
					toReturn.add(selected[i]);
				}
			return toReturn;
			}

		private Vector parseOutValues(String parse)
			{
			// Every "|" is a dropped delimiter, so "a || b" and "a|b" both give [a, b]; a gap
			// holding only spaces, as in "a || || b", yields an empty string after trimming.
			StringTokenizer tokenizer = new StringTokenizer(parse, "|", false);
			Vector toReturn = new Vector();
			while (tokenizer.hasMoreTokens())
				{
				String token = tokenizer.nextToken();
				token = token.trim();
				toReturn.add(token);
				}
			return toReturn;
			}

		}

	/**
	 * Row type codes held in RuleEnterer.fieldType.
	 */
	static int STRING_FIELD=1;
	static int INT_FIELD=2;
	static int EQUALS_ONLY_FIELD=3;
	/**
	 * Codes stored in returnValue by the OK and Cancel buttons.
	 */
	static int OK=1;
	static int CANCEL=2;

	/**
	 * changeColumns registers this on each chooser; the chooser's selections are copied into a new
	 * fields vector and the rows are rebuilt from it.
	 */
	private PropertyChangeListener vectorMemberChooserOKListener = new PropertyChangeListener()
		{
		public void propertyChange(PropertyChangeEvent evt)
			{
			LVVectorMemberChooserDialog dialog = (LVVectorMemberChooserDialog)evt.getSource();
			fields = new Vector(dialog.getSelections());
			reinitializeWith(fields);
			}
		};

	}
