// Stand-in for the Realm 0.8x SDK, which no registry serves: a table's columns (names and types).
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class Table {

	private final String name;
	private final List<String> columnNames = new ArrayList<String>();
	private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();

	public Table(String name) {
		this.name = name;
	}

	/** Adds a column at the end and returns its index. */
	public long addColumn(ColumnType type, String columnName) {
		columnNames.add(columnName);
		columnTypes.add(type);
		return columnNames.size() - 1;
	}

	/** Only "" (no primary key) is ever set: the models have none, so there is nothing to keep. */
	public void setPrimaryKey(String columnName) {
	}

	public long getColumnCount() {
		return columnNames.size();
	}

	public String getColumnName(long columnIndex) {
		return columnNames.get((int) columnIndex);
	}

	public ColumnType getColumnType(long columnIndex) {
		return columnTypes.get((int) columnIndex);
	}

	/** -1 when the table has no column of that name. */
	public long getColumnIndex(String columnName) {
		return columnNames.indexOf(columnName);
	}

	public String getName() {
		return name;
	}
}
