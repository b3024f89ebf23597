package com.raldemex.swing;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header that makes the last column take up any change of the table's width, so that
 * resizing the table keeps the other columns as they are.
 */
public class LastColumnResizeTableHeader extends JTableHeader
{
	private static final long serialVersionUID = 1L;

	public LastColumnResizeTableHeader(TableColumnModel columnModel)
	{
		super(columnModel);
	}

	/**
	 * JTable.doLayout gives the width change to this column: the one the user drags by its edge,
	 * else, unless a column is being moved, the last one.
	 */
	@Override
	public TableColumn getResizingColumn()
	{
		TableColumn column = super.getResizingColumn();
		if (column == null && getDraggedColumn() == null && columnModel.getColumnCount() > 0)
			column = columnModel.getColumn(columnModel.getColumnCount() - 1);
		return column;
	}
}
