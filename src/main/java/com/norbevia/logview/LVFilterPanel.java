/*
 * Shows the application's filters, held by an LVApplicationFilterDelegate that also serves as the
 * list model, with a check box on each row. The panel is itself a Rule that the owning LVLogPanel
 * receives through applyFilter. Checked state lives in selectionMap, keyed by filter and rebuilt
 * from the delegate when its list changes. Toggling a check, switching AND/OR, or losing a checked
 * filter hands this panel to parent.applyFilter again. The New and Edit buttons open
 * LVFilterWizardDialog and write its result back through the delegate; Delete removes the
 * highlighted rows.
 */
package com.norbevia.logview;

import com.norbevia.logview.icons.LVChainsawIcons;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.chainsaw.SmallButton;
import org.apache.log4j.chainsaw.icons.LineIconFactory;
import org.apache.log4j.rule.Rule;
import org.apache.log4j.spi.LoggingEvent;

/**
 *  The panel which lists the filters currently available
 *  and lets the user apply them to the currently active
 *  LVLogPanel.
 */
public class LVFilterPanel extends JPanel implements Rule
{
  /**
   * Possible values of state. evaluate tests for AND_STATE and treats anything else as OR.
   */
  public static int AND_STATE = 1;
  public static int OR_STATE = 2;

  // The delegate to add\remove filters to\from
  // and to act as a model for the list
  LVApplicationFilterDelegate delegate;

  // The map which determines if a filter is selected
  private HashMap selectionMap;

  // UI components
  private JButton closeButton = new SmallButton();
  private Action closeAction = createCloseAction();
  private JToolBar toolBar = new JToolBar();
  JList filterList;
  LVLogPanel parent;

  /**
   * The filter being edited. The Edit action sets it before opening the wizard, and
   * filterWizardOKListenerEdit reads it as the entry to replace.
   */
  LVFilter current = null;

  private FilterListCellRenderer renderer = new FilterListCellRenderer(this);

  /**
   * AND is the default, matching andStateButton being pre-selected in buildGUI.
   */
  private int state = AND_STATE;
  private final JRadioButton andStateButton = new JRadioButton("AND");
  private final JRadioButton orStateButton = new JRadioButton("OR");

  /**
   * Runs when a wizard opened by New reports "ok". The generated filter starts unchecked once
   * adjustSelectionMap sees it.
   */
  PropertyChangeListener filterWizardOKListenerNew = new PropertyChangeListener()
  { public void propertyChange(PropertyChangeEvent event)
    { LVFilterWizardDialog wizard = (LVFilterWizardDialog)event.getSource();
      LVFilter toAdd = wizard.getGeneratedFilter();
      delegate.addFilter(toAdd);
    }
  };

  PropertyChangeListener filterWizardOKListenerEdit = new PropertyChangeListener()
  { public void propertyChange(PropertyChangeEvent event)
    { LVFilterWizardDialog wizard = (LVFilterWizardDialog)event.getSource();
      LVFilter edited = wizard.getGeneratedFilter();
      // Swaps out the filter recorded in current. If current was checked, the list listener's
      // check for vanished checked filters re-applies filtering.
      delegate.replaceFilter(current, edited);
    }
  };

  /**
   * selectionMap is filled before buildGUI because the renderer unboxes an entry for every row it
   * paints. A filter without an entry cannot be drawn.
   */
  public LVFilterPanel(LVApplicationFilterDelegate delegate, LVLogPanel parent)
  { super();
    this.delegate = delegate;
    this.parent = parent;
    selectionMap = new HashMap();
    adjustSelectionMap();
    buildGUI();
  }

  private void buildGUI()
  { GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    setLayout(layout);

    // Build the tool bar
    constructToolBar();

    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.BOTH;
    layout.setConstraints(toolBar, c);
    add(toolBar);

    // Create a filter list with the delegate as its model
    c.gridy = 1;
    c.weighty = 1.0;
    filterList = new JList();
    // With the delegate as the model, list indices match delegate.getFilterAt, which the mouse
    // listeners rely on.
    filterList.setModel(delegate);
    filterList.setCellRenderer(renderer);
    filterList.addMouseListener(new FilterListSelector(this));
    filterList.addMouseMotionListener(new FilterToolTipListener(this));
    
    JScrollPane scroller = new JScrollPane(filterList);
    scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    layout.setConstraints(scroller, c);
    add(scroller);

    // Create the AND and OR radio buttons
    ButtonGroup stateGroup = new ButtonGroup();
    andStateButton.setSelected(true);

    stateGroup.add(andStateButton);
    stateGroup.add(orStateButton);

    Box stateButtonsBox = new Box(BoxLayout.Y_AXIS);
    stateButtonsBox.add(andStateButton);
    stateButtonsBox.add(orStateButton);

    // Each click re-applies the panel, even on the already selected button, so the new combination
    // takes effect at once.
    ActionListener stateListener = new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { if (e.getSource() == andStateButton)
        { state = AND_STATE;
          notifyLogPanel();
        }
        else if (e.getSource() == orStateButton)
        { state = OR_STATE;
          notifyLogPanel();
        }
      }
    };

    andStateButton.addActionListener(stateListener);
    orStateButton.addActionListener(stateListener);

    // Create the buttons
    Box buttonsBox = new Box(BoxLayout.X_AXIS);

    JButton editButton = new SmallButton(createEditAction());
    JButton deleteButton = new SmallButton(createDeleteAction());
    JButton newButton = new SmallButton(createNewAction());

    // Text is cleared so only the icons show; the tooltips carry the labels.
    editButton.setText("");
    deleteButton.setText("");
    newButton.setText("");
    editButton.setToolTipText("Edit");
    deleteButton.setToolTipText("Delete");
    newButton.setToolTipText("New");

    buttonsBox.add(newButton);
    buttonsBox.add(Box.createHorizontalStrut(6));
    buttonsBox.add(editButton);
    buttonsBox.add(Box.createHorizontalStrut(6));
    buttonsBox.add(deleteButton);

    // Add the buttons and the AND OR radio buttons
    // into their own box
    Box stateAndButtonsBox = new Box(BoxLayout.X_AXIS);
    stateAndButtonsBox.add(stateButtonsBox);
    stateAndButtonsBox.add(Box.createHorizontalStrut(6));
    stateAndButtonsBox.add(buttonsBox);

    c.gridy = 2;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(stateAndButtonsBox, c);
    add(stateAndButtonsBox);

    // Listen for changes to the filter list
    delegate.addListDataListener(new ListDataListener()
    { public void contentsChanged(ListDataEvent arg0)
      { Vector selected = getSelectedFilters();
        // selected was captured before this rebuild, because adjustSelectionMap drops entries for
        // filters the delegate no longer holds. If any previously checked filter is gone, the log
        // panel is re-filtered once. Changes that leave every checked filter in place do not
        // re-filter.
        adjustSelectionMap();

        for (int i = 0; i < selected.size(); i++)
        { if (delegate.indexOfFilter((LVFilter)selected.get(i)) == -1)
          { notifyLogPanel();
            break;
          }
        }
      }

      // A newly added filter gets an unchecked entry and cannot affect results until it is
      // checked.
      public void intervalAdded(ListDataEvent arg0)
      { adjustSelectionMap();
      }

      // Same rule as contentsChanged: re-filter only if a removed filter was checked.
      public void intervalRemoved(ListDataEvent arg0)
      { Vector selected = getSelectedFilters();
        adjustSelectionMap();

        for (int i = 0; i < selected.size(); i++)
        { if (delegate.indexOfFilter((LVFilter)selected.get(i)) == -1)
          { notifyLogPanel();
            break;
          }
        }
      }
    });
  }

  /**
   * The label's weightx of 1.0 takes the spare width, which pushes the close button to the right
   * edge. Clearing the text leaves the button icon-only.
   */
  private void constructToolBar()
  { toolBar.setFloatable(false);
    closeButton.setAction(closeAction);
    closeButton.setText(null);

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    toolBar.setLayout(layout);

    JLabel filtersLabel = new JLabel("Filters");
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(filtersLabel, c);
    toolBar.add(filtersLabel);

    c.gridx = 1;
    c.anchor = GridBagConstraints.EAST;
    layout.setConstraints(closeButton, c);
    toolBar.add(closeButton);
  }

  private Action createCloseAction()
  { Action action = new AbstractAction()
    { public void actionPerformed(ActionEvent e)
      { parent.setFilterPanelVisible(false);
      }
    };

    action.putValue(Action.NAME, "Close");
    action.putValue(Action.SHORT_DESCRIPTION, "Closes the Filter panel");

    action.putValue(Action.SMALL_ICON, LineIconFactory.createCloseIcon());

    return action;
  }

  /**
   * filter must already have an entry in selectionMap. The repaint redraws the check boxes before
   * the log panel re-applies the filter. For example, an entry of false becomes true.
   */
  private void toggleSelection(Object filter)
  { if (((Boolean)(selectionMap.get(filter))).booleanValue())
    { selectionMap.put(filter, new Boolean(false));
    }
    else
    { selectionMap.put(filter, new Boolean(true));
    }
    filterList.repaint();
    notifyLogPanel();
  }

  // ===========================
  //  Button Actions
  // ===========================
  private Action createEditAction()
  { Action action =
      new AbstractAction("Edit", LVChainsawIcons.ICON_EDIT)
      { public void actionPerformed(ActionEvent e)
        { if (!filterList.isSelectionEmpty())
          { current = (LVFilter)(filterList.getSelectedValue());
            // getSelectedValue returns the highlighted row with the lowest index, so only that one
            // filter is edited when several rows are highlighted.
            LVFilterWizardDialog wizard = new LVFilterWizardDialog(parent.getLogUI(), current);
            // A new wizard is created on each edit, while the listener is the shared field that
            // reads current.
            wizard.addPropertyChangeListener("ok", filterWizardOKListenerEdit);
            wizard.show();
          }
        }
      };

    return action;
  }

  private Action createDeleteAction()
  { Action toReturn = new AbstractAction("Delete", LVChainsawIcons.ICON_DELETE)
    { public void actionPerformed(ActionEvent event)
      { Object[] filters = filterList.getSelectedValues();

        // Deletes the highlighted rows, not the checked ones. The list listener re-filters if any
        // deleted filter was checked.
        for (int i = 0; i < filters.length; i++)
        { delegate.removeFilter(filters[i]);
        }

        // Drops selectionMap entries for the filters just removed.
        adjustSelectionMap();
      }
    };

    return toReturn;
  }

  private Action createNewAction()
  { Action action =
      new AbstractAction("New", LVChainsawIcons.ICON_NEW)
      { public void actionPerformed(ActionEvent e)
        { LVFilterWizardDialog wizard = new LVFilterWizardDialog(parent.getLogUI());

          wizard.addPropertyChangeListener("ok", filterWizardOKListenerNew);

          wizard.show();
        }
      };

    return action;
  }

  /**
   * Builds an HTML tooltip holding the name, the description and each rule's toString. Each part
   * is passed through LVTranslator.toHTML. Rules are separated by <br> with none after the last
   * one, so a filter with no rules shows only the "Rules:" heading. The method is static, so
   * LVFilterChooserDialog uses it too.
   */
  public static String generateToolTipMessage(LVFilter filter)
  { StringBuffer gather = new StringBuffer();

    gather.append("<html><body>");
    gather.append("<b>Name:</b> ").append(LVTranslator.toHTML(filter.getName())).append("<br>");
    gather.append("<b>Description:</b> ").append(LVTranslator.toHTML(filter.getDescription())).append("<br>");
    gather.append("<b>Rules:</b><br> ");

    for (int i = 0; i < filter.getRules().size(); i++)
    { gather.append(LVTranslator.toHTML(filter.getRules().get(i).toString()));
      if (i < filter.getRules().size() - 1) gather.append("<br>");
    }
    gather.append("</body></html>");
    return gather.toString();
  }

  /**
   * Returns the filters whose entry is true, in HashMap iteration order. evaluate's early exits
   * depend on this order, but its result does not.
   */
  private Vector getSelectedFilters()
  { Vector toReturn = new Vector();

    Set keys = selectionMap.keySet();
    Iterator it = keys.iterator();
    while (it.hasNext())
    { Object filter = it.next();
      if (((Boolean)(selectionMap.get(filter))).booleanValue()) toReturn.add(filter);
    }

    return toReturn;
  }

  /**
   * Rebuilds the map from the delegate's current filters, keeping each known filter's state and
   * giving new ones false. Filters the delegate no longer holds are dropped. For example, {A:true,
   * B:false} with the delegate now holding A and C becomes {A:true, C:false}.
   */
  public void adjustSelectionMap()
  { HashMap newSelectionMap = new HashMap();

    LVFilter[] filters = delegate.getFilters();

    for (int i = 0; i < filters.length; i++)
    { Boolean value = (Boolean)selectionMap.get(filters[i]);
      if (value == null)
      { newSelectionMap.put(filters[i], new Boolean(false));
      }
      else
      { newSelectionMap.put(filters[i], value);
      }
    }

    selectionMap = newSelectionMap;
  }

  /**
   * Unchecks every filter without repainting the list or notifying the log panel.
   */
  public void clearSelections()
  { HashMap newSelectionMap = new HashMap();
    LVFilter[] filters = delegate.getFilters();

    for (int i = 0; i < filters.length; i++)
    { newSelectionMap.put(filters[i], new Boolean(false));
    }
    selectionMap = newSelectionMap;
  }

  /**
   * setSelected does not fire the radio button's action listener, so the log panel is not
   * re-filtered here.
   */
  public void switchToAND()
  { state = AND_STATE;
    andStateButton.setSelected(true);
  }

  /**
   * AND accepts only if every checked filter accepts. OR accepts if any checked filter does. With
   * nothing checked, both modes accept every event. For example, with A accepting and B rejecting,
   * AND returns false and OR returns true. The local current hides the field of the same name.
   */
  public boolean evaluate(LoggingEvent e)
  { LVFilter current;

    Iterator it = getSelectedFilters().iterator();

    if (state == AND_STATE)
    { while (it.hasNext())
      { current = (LVFilter)it.next();
        if (!current.evaluate(e)) return false;
      }

      return true;
    }
    else // state == OR_STATE
    { if (!it.hasNext()) return true;

      while (it.hasNext())
      { current = (LVFilter)it.next();
        if (current.evaluate(e)) return true;
      }

      return false;
    }
  }

  private void notifyLogPanel()
  { parent.applyFilter(this);
  }

  /**
   * Draws each row as a check box beside the default label. One JCheckBox is reused for every row,
   * so its state is set again from selectionMap on each call.
   */
  private static class FilterListCellRenderer extends DefaultListCellRenderer
  {
    private JCheckBox check;
    private final LVFilterPanel panel;

    private FilterListCellRenderer(LVFilterPanel panel)
    { super();
      this.panel = panel;
      check = new JCheckBox();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    { JLabel toReturn = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      check.setSelected(false);
      // value must have a selectionMap entry, since the entry is unboxed directly.
      check.setSelected(((Boolean)(panel.selectionMap.get(value))).booleanValue());
      JPanel panelOut = new JPanel();
      panelOut.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      panelOut.setOpaque(false);
      check.setOpaque(false);
      panelOut.add(check);
      panelOut.add(toReturn);
      return panelOut;
    }

    /**
     * Returns the size the check box was last given by layout while a cell was drawn. It is 0 by 0
     * before any row is painted. FilterListSelector uses it as the clickable area.
     */
    public Dimension getCheckDimensions()
    { return check.getSize();
    }
  }

  private static class FilterListSelector extends MouseAdapter
  {
    private final LVFilterPanel panel;

    private FilterListSelector(LVFilterPanel panel)
    { super();
      this.panel = panel;
    }

    /**
     * The hit area is the check box's size placed at the top-left of the cell. For example, with
     * cell bounds (0,36,150,18) and a 21x18 check, a click at (10,40) toggles. A click at (60,40)
     * toggles only on a double click. locationToIndex maps clicks below the last row to the
     * nearest row.
     */
    public void mouseClicked(MouseEvent event)
    { int index = panel.filterList.locationToIndex(event.getPoint());
      if (index != -1)
      { Object selected = panel.delegate.getFilterAt(index);
        Rectangle cellRec = panel.filterList.getCellBounds(index, index);
        Dimension d = panel.renderer.getCheckDimensions();
        Rectangle checkRec = new Rectangle(cellRec.x, cellRec.y, d.width, d.height);
        if (checkRec.contains(event.getPoint()) || (selected != null && event.getClickCount() == 2))
        { panel.toggleSelection(panel.delegate.getFilterAt(index));
        }
      }
    }
  }

  private static class FilterToolTipListener extends MouseMotionAdapter
  { Object lastShown;
    private final LVFilterPanel panel;

    private FilterToolTipListener(LVFilterPanel panel)
    { this.panel = panel;
      lastShown = null;
    }

    /**
     * Same behaviour as the chooser dialog's tooltip listener, but filters are read through the
     * delegate. A -1 index, as in an empty list, clears the tooltip.
     */
    public void mouseMoved(MouseEvent evt)
    { int index = panel.filterList.locationToIndex(evt.getPoint());
      if (index != -1)
      { LVFilter filter = panel.delegate.getFilterAt(index);
        if (lastShown == filter) return;
        panel.filterList.setToolTipText(generateToolTipMessage(filter));
        lastShown = filter;
      }
      else
      { panel.filterList.setToolTipText(null);
      }
    }
  }
}
