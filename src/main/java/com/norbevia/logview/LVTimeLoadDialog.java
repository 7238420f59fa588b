package com.norbevia.logview;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A dialog for loading data by time.
 * This dialog presents a UI for entering times to chose by. It runs the checks for validity
 * of dates; if they fail it reports the problem.
 * After being run you can get the LVFilter by calling buildFilter.
 * A convenience method that does all this for you, showDialog, is available.
 *
 */
public class LVTimeLoadDialog extends JDialog
{

  /** owning frame */
  private Frame owner;
  /** value returned from dialog, either LVTimeLoadDialog.OK_VALUE
   * or LVTimeLoadDialog.CANCEL_VALUE. */
  public int returnValue = 0;
  /** error code, either LVTimeLoadDialog.ERROR_INVALID_FORMAT or
   * LVTimeLoadDialog.ERROR_BAD_INTERVAL. */
  public int errorCode = 0;

  /** return code for OK */
  public static int OK_VALUE = 1;
  /** return code for cancel */
  public static int CANCEL_VALUE = 2;

  /** error code for invalid date format */
  public static int ERROR_INVALID_FORMAT = 1;
  /** error code for invalid interval */
  public static int ERROR_BAD_INTERVAL = 2;

  /** field for 'Before' criterion */
  private JTextField beforeField;
  /** field for 'Between' lower bound criterion */
  private JTextField betweenField1;
  /** field for 'Between' upper bound criterion */
  private JTextField betweenField2;
  /** field for 'After' criterion */
  private JTextField afterField;

  /** OK button */
  private JButton button_ok;
  /** Cancel button */
  private JButton button_cancel;

  /** radio button for 'Before' criterion */
  private final JRadioButton beforeButton = new JRadioButton("Before");
  /** radio button for 'Between' criterion */
  private final JRadioButton betweenButton = new JRadioButton("Between");
  /** radio button for 'After' criterion */
  private final JRadioButton afterButton = new JRadioButton("After");

  /** formatting string for the dates */
  private String dateFormatString = "yyyy-mm-dd hh:mm:ss.mmm";

  /** constructor.
   * Passes the value to the parent constructor and calls constructGUI().
   * @param owner owning frame.
   */
  public LVTimeLoadDialog(Frame owner)
  {
    // The dialog is modal, so show() in showDialog blocks until OK or Cancel calls hide(); only
    // then is returnValue read.
    super(owner, "Load by Time...", true);
    this.owner = owner;
    constructGUI();
  }

  /** called by the constructor to construct the UI. */
  public void constructGUI()
  {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(layout);

    // Construct all of the text fields, and buttons
    Insets labelInsets = new Insets(0, 0, 0, 40);
    Insets none = new Insets(0, 0, 0, 0);
    // Each field starts with the format pattern as its text. It does not parse as a Timestamp, so
    // pressing OK without editing the field fails with ERROR_INVALID_FORMAT.
    beforeField = new JTextField(dateFormatString);
    betweenField1 = new JTextField(dateFormatString);
    // Only the 'Before' field starts enabled, matching beforeButton being selected at start.
    betweenField1.setEnabled(false);
    betweenField2 = new JTextField(dateFormatString);
    betweenField2.setEnabled(false);
    afterField = new JTextField(dateFormatString);
    afterField.setEnabled(false);

    button_ok = new JButton(new AbstractAction("OK")
    {
      public void actionPerformed(ActionEvent e)
      {
        if(validateDates())
        {
          returnValue = OK_VALUE;
          LVTimeLoadDialog.this.hide();
        }
        else
        {
          // validateDates always sets errorCode before returning false, so one of the two messages
          // is always chosen.
          String msg = null;
          if(errorCode == ERROR_BAD_INTERVAL)
            msg = "Invalid interval.";
          else if(errorCode == ERROR_INVALID_FORMAT)
            msg = "Invalid date format.";
          JOptionPane.showMessageDialog(LVTimeLoadDialog.this, msg, "Error",
                  JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    button_cancel = new JButton(new AbstractAction("Cancel")
    {
      public void actionPerformed(ActionEvent e)
      {
        returnValue = CANCEL_VALUE;
        LVTimeLoadDialog.this.hide();
      }
    });

    // Listeners to enable and disable the text fields based on which button is selected
    beforeButton.setSelected(true);
    // A ChangeListener fires on deselection as well as selection, so each field stays enabled only
    // while its own button is selected.
    beforeButton.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        beforeField.setEnabled(beforeButton.isSelected());
      }
    });
    betweenButton.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        betweenField1.setEnabled(betweenButton.isSelected());
        betweenField2.setEnabled(betweenButton.isSelected());
      }
    });
    afterButton.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        afterField.setEnabled(afterButton.isSelected());
      }
    });

    // make sure only one is selected at a time
    ButtonGroup radioGroup = new ButtonGroup();
    radioGroup.add(beforeButton);
    radioGroup.add(betweenButton);
    radioGroup.add(afterButton);

    // Add the fields...
    c.gridx = 0;c.gridy = 0;c.anchor = GridBagConstraints.WEST;c.insets = labelInsets;
    layout.setConstraints(beforeButton, c);
    mainPanel.add(beforeButton);
    c.gridx = 1;c.insets = none;c.anchor = GridBagConstraints.EAST;
    layout.setConstraints(beforeField, c);
    mainPanel.add(beforeField);

    c.gridx = 0;c.gridy = 1;c.anchor = GridBagConstraints.WEST;c.insets = labelInsets;
    layout.setConstraints(betweenButton, c);
    mainPanel.add(betweenButton);
    c.gridx = 1;c.insets = none;c.anchor = GridBagConstraints.EAST;
    layout.setConstraints(betweenField1, c);
    mainPanel.add(betweenField1);

    c.gridx = 2;c.insets = new Insets(0, 6, 0, 6);
    JLabel to = new JLabel("to");
    layout.setConstraints(to, c);
    mainPanel.add(to);

    c.gridx = 3;c.insets = none;
    layout.setConstraints(betweenField2, c);
    mainPanel.add(betweenField2);

    // Row 2 is empty. GridBagLayout gives empty rows no height, so no gap appears.
    c.gridx = 0;c.gridy = 3;c.anchor = GridBagConstraints.WEST;c.insets = labelInsets;
    layout.setConstraints(afterButton, c);
    mainPanel.add(afterButton);
    c.gridx = 1;c.insets = none;c.anchor = GridBagConstraints.EAST;
    layout.setConstraints(afterField, c);
    mainPanel.add(afterField);

    // OK / Cancel buttons
    Box okCancelBox = new Box(BoxLayout.X_AXIS);
    okCancelBox.add(button_ok);
    okCancelBox.add(Box.createHorizontalStrut(6));
    okCancelBox.add(button_cancel);
    c.gridy = 4;
    // The OK/Cancel box sits in column 3, right-aligned under the upper 'Between' field.
    c.gridx = 3;
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = 1;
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

  /** Testing interface */
  public static void main(String[] args)
  {
    final JFrame frame = new JFrame("test");
    JButton butt = new JButton(new AbstractAction("press me")
    {
      public void actionPerformed(ActionEvent e)
      {
        LVTimeLoadDialog dialog = new LVTimeLoadDialog(frame);
        dialog.showDialog();
      }
    });

    butt.setSize(100, 20);
    frame.getContentPane().add(butt);
    frame.setSize(300, 300);
    frame.show();
  }

  /**
   * Build a LVFilter that matches the criteria that the user has entered...
   * @return the LVFilter for the criteria
   */
  public LVFilter buildFilter()
  {
    // Every rule compares against the "TIME" key.
    String sysTimeKey = LVConstants.PROPERTY_TIME;

    Vector rules = new Vector();

    // The raw field text goes into the rule, not the parsed Date. Only the OK button runs
    // validateDates, so a direct call can pass unvalidated text. Both single bounds are inclusive:
    // <= for Before and >= for After.
    if (beforeButton.isSelected())
      rules.add(
        new LVFilterRule(sysTimeKey, LVFilterRule.OPERATOR_LESSER_THAN_EQUAL, beforeField.getText()));
    else if (betweenButton.isSelected())
    {
      rules.add(
        new LVFilterRule(sysTimeKey, LVFilterRule.OPERATOR_GREATER_THAN_EQUAL, betweenField1.getText()));
      rules.add(
        new LVFilterRule(sysTimeKey, LVFilterRule.OPERATOR_LESSER_THAN_EQUAL, betweenField2.getText()));
    }
    else
      rules.add(new LVFilterRule(sysTimeKey, LVFilterRule.OPERATOR_GREATER_THAN_EQUAL, afterField.getText()));

    LVFilter toReturn = new LVFilter("Time Filter", "generatedTimeFilter", rules);

    return toReturn;
  }

  /**
   * Make sure the dates are okay.
   * @return true for okay, false for not okay
   */
  public boolean validateDates()
  {
    // Only the field or fields of the selected criterion are checked. errorCode is written only on
    // failure, so it keeps an earlier value after a success.
    if(beforeButton.isSelected())
    {
      if(turnIntoDate(beforeField.getText()) == null)
      {
        errorCode = ERROR_INVALID_FORMAT;
        return false;
      }
      return true;
    }
    else if (betweenButton.isSelected())
    {
      Date d1 = turnIntoDate(betweenField1.getText());
      Date d2 = turnIntoDate(betweenField2.getText());

      if(d1 == null || d2 == null)
      {
        errorCode = ERROR_INVALID_FORMAT;
        return false;
      }
      else if(d1.before(d2))
        return true;
      errorCode = ERROR_BAD_INTERVAL;
      return false;
    }
    else
    {
      if(turnIntoDate(afterField.getText()) != null)
        return true;
      errorCode = ERROR_INVALID_FORMAT;
      return false;
    }
  }

  /**
   * Parses a date string in the Timestamp format yyyy-mm-dd hh:mm:ss[.fffffffff].
   * @param date the date string to parse
   * @return the date object, or null if the string is not a valid date
   */
  private Date turnIntoDate(String date)
  {
    Date toReturn = null;
    try
    {
      // This accepts "2004-03-15 08:30:00" and also "2004-03-15 08:30:00.5"; the fractional part
      // is optional. Number parse failures throw NumberFormatException, a subclass of
      // IllegalArgumentException, so they are caught too.
      toReturn = Timestamp.valueOf(date);
    }
    catch(IllegalArgumentException e)
    {}
    return toReturn;
  }

  /**
   * Show the dialog box and return a filter for what to retrieve.
   * @return the filter for what to retrieve, null if canceled.
   */
  public LVFilter showDialog()
  {
    // Blocks until the dialog is hidden. Closing it from the title bar leaves returnValue
    // unchanged, so a first showing closed that way returns null.
    super.show();
    LVFilter toReturn = null;
    if(returnValue == OK_VALUE)
      toReturn = buildFilter();
    return toReturn;
  }
}
