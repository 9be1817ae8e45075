// Stand-in for the Realm 0.8x SDK, which no registry serves: the superclass of stored models.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

	/** The realm holding this object; null for a plain object or one deleted from its realm. Not stored. */
	protected transient Realm realm;
	/** Used only by generated proxies; this stand-in keeps the values in the model's own fields. */
	protected transient Row row;

	/** True while the object belongs to a realm, i.e. it was created, copied or loaded there and not deleted. */
	public boolean isValid() {
		return realm != null;
	}
}
