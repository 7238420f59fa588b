/*
 * Stand-in for Chainsaw v2's org.apache.log4j.chainsaw.JSortTable: a click on a column header
 * sorts the model by that column, a second click on the same header reverses the order.
 */
package org.apache.log4j.chainsaw;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class JSortTable extends JTable
{
    private int sortedColumn = -1;
    private boolean ascending;

    public JSortTable(SortTableModel model)
    {
        super(model);
        getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                int column = getTableHeader().columnAtPoint(e.getPoint());
                if (column != -1)
                {
                    column = convertColumnIndexToModel(column);
                    ascending = (column == sortedColumn) ? !ascending : true;
                    sortedColumn = column;
                    ((SortTableModel) getModel()).sortColumn(column, ascending);
                }
            }
        });
    }
}
