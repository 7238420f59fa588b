/*
 * Stand-in for Chainsaw v2's org.apache.log4j.chainsaw.SortTableModel: a table model that
 * JSortTable can sort by a column.
 */
package org.apache.log4j.chainsaw;

import javax.swing.table.TableModel;

public interface SortTableModel extends TableModel
{
    void sortColumn(int col, boolean ascending);
}
