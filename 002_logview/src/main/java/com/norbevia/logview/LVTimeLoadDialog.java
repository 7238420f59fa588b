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

/**
 * Modal dialog that asks for one time bound or interval and turns it into a filter on the TIME
 * field. showDialog blocks until OK or Cancel hides it.
 */
public class LVTimeLoadDialog extends JDialog {
    private Frame owner;
    /**
     * Stays 0 when the window is closed by its own controls, so showDialog then returns null.
     */
    public int returnValue = 0;
    /**
     * Set only when validateDates fails; the OK handler reads it to pick the message.
     */
    public int errorCode = 0;
    public static int OK_VALUE = 1;
    public static int CANCEL_VALUE = 2;
    public static int ERROR_INVALID_FORMAT = 1;
    public static int ERROR_BAD_INTERVAL = 2;
    private JTextField beforeField;
    private JTextField betweenField1;
    private JTextField betweenField2;
    private JTextField afterField;
    private JButton button_ok;
    private JButton button_cancel;
    private final JRadioButton beforeButton = new JRadioButton("Before");
    private final JRadioButton betweenButton = new JRadioButton("Between");
    private final JRadioButton afterButton = new JRadioButton("After");
    /**
     * Shown as the initial field text. Timestamp.valueOf rejects it as it stands, so pressing OK
     * without editing reports an invalid date format.
     */
    private String dateFormateString = "yyyy-mm-dd hh:mm:ss.mmm";

    public LVTimeLoadDialog(Frame owner) {
        super(owner, "Load by Time...", true);
        this.owner = owner;
        constructGUI();
    }

    public void constructGUI() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(layout);
        Insets labelInsets = new Insets(0,0,0,40);
        Insets none = new Insets(0,0,0,0);

        // Only the Before field starts enabled, matching the default radio selection made below.
        beforeField = new JTextField(dateFormateString);
        betweenField1 = new JTextField(dateFormateString);
        betweenField1.setEnabled(false);
        betweenField2 = new JTextField(dateFormateString);
        betweenField2.setEnabled(false);

        afterField = new JTextField(dateFormateString);
        afterField.setEnabled(false);

        button_ok = new JButton(new AbstractAction("OK") {
                public void actionPerformed(ActionEvent e) {
                    // On failure the dialog stays open and returnValue is left unchanged.
                    if(validateDates()) {
                        returnValue = OK_VALUE;
                        hide();
                    } else {
                        String msg = null;
                        if(errorCode == ERROR_BAD_INTERVAL) {
                            msg = "Invalid interval.";
                        } else if(errorCode == ERROR_INVALID_FORMAT){
                            msg = "Invalid date format.";
                        }
                        JOptionPane.showMessageDialog(LVTimeLoadDialog.this,msg,"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        button_cancel = new JButton(new AbstractAction("Cancel") {
                public void actionPerformed(ActionEvent e) {
                    returnValue = CANCEL_VALUE;
                    hide();
                }
            });

        beforeButton.setSelected(true);
        // The ButtonGroup also fires these listeners on deselection, so a field is disabled as
        // soon as another option is chosen and only the selected option's fields are editable.
        beforeButton.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    beforeField.setEnabled(beforeButton.isSelected());
                }
            });
        betweenButton.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    betweenField1.setEnabled(betweenButton.isSelected());
                    betweenField2.setEnabled(betweenButton.isSelected());
                }
            });
        afterButton.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    afterField.setEnabled(afterButton.isSelected());
                }
            });

        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(beforeButton);
        radioGroup.add(betweenButton);
        radioGroup.add(afterButton);

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = labelInsets;
        layout.setConstraints(beforeButton,c);
        mainPanel.add(beforeButton);
        c.gridx = 1;
        c.insets = none;
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(beforeField,c);
        mainPanel.add(beforeField);
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = labelInsets;
        layout.setConstraints(betweenButton,c);
        mainPanel.add(betweenButton);
        c.gridx = 1;
        c.insets = none;
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(betweenField1,c);
        mainPanel.add(betweenField1);
        c.gridx = 2;
        c.insets = new Insets(0,6,0,6);
        JLabel to = new JLabel("to");
        layout.setConstraints(to,c);
        mainPanel.add(to);
        c.gridx = 3;
        c.insets = none;
        layout.setConstraints(betweenField2,c);
        mainPanel.add(betweenField2);
        c.gridx = 0;
        // Row 2 is left empty. GridBagLayout gives empty rows no height, so this adds no gap.
        c.gridy = 3;
        c.anchor = GridBagConstraints.WEST;
        c.insets = labelInsets;
        layout.setConstraints(afterButton,c);
        mainPanel.add(afterButton);
        c.gridx = 1;
        c.insets = none;
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(afterField,c);
        mainPanel.add(afterField);

        Box okCancelBox = new Box(BoxLayout.X_AXIS);
        okCancelBox.add(button_ok);
        okCancelBox.add(Box.createHorizontalStrut(6));
        okCancelBox.add(button_cancel);
        c.gridy = 4;
        // Column 3 puts the buttons under the second Between field, at the right edge.
        c.gridx = 3;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        c.insets = new Insets(10,0,0,0);
        layout.setConstraints(okCancelBox,c);
        mainPanel.add(okCancelBox);

        GridBagLayout contentPaneLayout = new GridBagLayout();
        getContentPane().setLayout(contentPaneLayout);
        c = new GridBagConstraints();
        c.insets = new Insets(10,10,10,10);
        contentPaneLayout.setConstraints(mainPanel,c);
        getContentPane().add(mainPanel);
        // pack must run after every component is added, and centering must run after pack so it
        // uses the final size.
        pack();
        setLocationRelativeTo(owner);
    }

    public static void main(String[] args) {
        final JFrame frame = new JFrame("test");
        JButton butt = new JButton(new AbstractAction("press me"){
                public void actionPerformed(ActionEvent e) {
                    LVTimeLoadDialog dialog = new LVTimeLoadDialog(frame);
                    dialog.showDialog();
                }
            });
        butt.setSize(100,20);
        frame.getContentPane().add(butt);
        frame.setSize(300,300);
        frame.show();
    }

    /**
     * Uses the raw field text, not the parsed dates, so call it only after validateDates has
     * passed. Bounds are inclusive: Between A and B yields TIME >= A and TIME <= B.
     */
    public LVFilter buildFilter() {
        StringBuffer name = new StringBuffer("TIME");
        Vector rules = new Vector();
        if(beforeButton.isSelected()) {
            rules.add(new LVFilterRule("TIME",LVFilterRule.OPERATOR_LESSER_THAN_EQUAL,beforeField.getText()));
        } else if(betweenButton.isSelected()) {
            rules.add(new LVFilterRule("TIME",LVFilterRule.OPERATOR_GREATER_THAN_EQUAL,betweenField1.getText()));
            rules.add(new LVFilterRule("TIME",LVFilterRule.OPERATOR_LESSER_THAN_EQUAL,betweenField2.getText()));
        } else {
            rules.add(new LVFilterRule("TIME",LVFilterRule.OPERATOR_GREATER_THAN_EQUAL,afterField.getText()));
        }

        LVFilter toReturn = new LVFilter("Time Filter","generatedTimeFilter",rules);
        return toReturn;
    }

    /**
     * Checks only the fields of the selected option and sets errorCode on failure.
     */
    public boolean validateDates() {
        if(beforeButton.isSelected()) {
            Date d = turnIntoDate(beforeField.getText());
            if(d == null) {
                errorCode = ERROR_INVALID_FORMAT;
                return false;
            } else {
                return true;
            }
        } else if(betweenButton.isSelected()) {
            Date d1 = turnIntoDate(betweenField1.getText());
            Date d2 = turnIntoDate(betweenField2.getText());
            if(d1 == null || d2 == null) {
                errorCode = ERROR_INVALID_FORMAT;
                return false;
            }
            // The check is strict: two equal timestamps, or a reversed pair, are reported as a bad
            // interval.
            if(d1.before(d2)) {
                return true;
            }
            errorCode = ERROR_BAD_INTERVAL;
            return false;
        } else {
            Date d = turnIntoDate(afterField.getText());
            if(d != null) {
                return true;
            }
            errorCode = ERROR_INVALID_FORMAT;
            return false;
        }
    }

    /**
     * Returns null instead of throwing for any text Timestamp.valueOf cannot parse. The accepted
     * form is yyyy-[m]m-[d]d hh:mm:ss with an optional fraction.
     */
    private Date turnIntoDate(String date) {
        Date toReturn = null;
        try {
            // NumberFormatException is a subclass of IllegalArgumentException, so non-numeric
            // parts are caught here too.
            toReturn = Timestamp.valueOf(date);
        }catch(IllegalArgumentException e) {}

        return toReturn;
    }

    public LVFilter showDialog() {
        // The dialog is modal, so this returns only after one of the handlers hides it.
        super.show();
        LVFilter toReturn = null;
        if(returnValue == OK_VALUE) {
            toReturn = buildFilter();
        }
        return toReturn;
    }
}
