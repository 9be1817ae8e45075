// Stand-in for the Realm 0.8x SDK, which no registry serves: the stored schema does not fit the code.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

	public RealmMigrationNeededException(String path, String msg) {
		super(path + ": " + msg);
	}
}
