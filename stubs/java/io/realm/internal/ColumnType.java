// Stand-in for the Realm 0.8x SDK, which no registry serves: the type of a table column.
package io.realm.internal;

public enum ColumnType {
	STRING, INTEGER, BOOLEAN
}
