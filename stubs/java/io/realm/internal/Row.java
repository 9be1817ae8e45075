// Stand-in for the Realm 0.8x SDK, which no registry serves: one row of a table, cells by column index.
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Cells live in this row's own map, not in the table; unset ones read "", 0 or false.
 */
public class Row {

	private final Table table;
	private final long index;
	private final Map<Long, Object> cells = new HashMap<Long, Object>();

	public Row(Table table, long index) {
		this.table = table;
		this.index = index;
	}

	public String getString(long column) {
		Object v = cells.get(column);
		return v == null ? "" : (String) v;
	}

	public void setString(long column, String value) {
		cells.put(column, value);
	}

	public long getLong(long column) {
		Object v = cells.get(column);
		return v == null ? 0 : (Long) v;
	}

	public void setLong(long column, long value) {
		cells.put(column, value);
	}

	public boolean getBoolean(long column) {
		return Boolean.TRUE.equals(cells.get(column));
	}

	public void setBoolean(long column, boolean value) {
		cells.put(column, value);
	}

	public Table getTable() {
		return table;
	}

	public long getIndex() {
		return index;
	}
}
