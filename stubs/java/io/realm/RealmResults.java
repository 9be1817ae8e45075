// Stand-in for the Realm 0.8x SDK, which no registry serves: the objects a query matched.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

	private final Realm realm;
	private final List<E> objects;

	RealmResults(Realm realm, List<E> objects) {
		this.realm = realm;
		this.objects = objects;
	}

	@Override
	public E get(int location) {
		return objects.get(location);
	}

	@Override
	public int size() {
		return objects.size();
	}

	/** Deletes the matched objects from the realm (call it inside a transaction). */
	@Override
	public void clear() {
		realm.checkIfValid();
		realm.remove(objects);
		objects.clear();
	}

	/** Sorts these results in place, ascending by the field; null values first. */
	public void sort(final String fieldName) {
		Collections.sort(objects, new Comparator<E>() {
			@SuppressWarnings({"unchecked", "rawtypes"})
			@Override
			public int compare(E a, E b) {
				Comparable x = (Comparable) RealmQuery.fieldValue(a, fieldName);
				Comparable y = (Comparable) RealmQuery.fieldValue(b, fieldName);
				if (x == null || y == null) {
					return x == null ? (y == null ? 0 : -1) : 1;
				}
				return x.compareTo(y);
			}
		});
	}
}
