// Stand-in for the Realm 0.8x SDK, which no registry serves: selects objects of one class by field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

	private final Realm realm;
	private final List<E> matches;

	@SuppressWarnings("unchecked")
	RealmQuery(Realm realm, List<RealmObject> objects) {
		this.realm = realm;
		this.matches = new ArrayList<E>((List<E>) (List<?>) objects);
	}

	public RealmQuery<E> equalTo(String fieldName, String value) {
		for (Iterator<E> it = matches.iterator(); it.hasNext(); ) {
			Object fieldValue = fieldValue(it.next(), fieldName);
			if (value == null ? fieldValue != null : !value.equals(fieldValue)) {
				it.remove();
			}
		}
		return this;
	}

	public RealmResults<E> findAll() {
		return new RealmResults<E>(realm, matches);
	}

	/** null when nothing matches. */
	public E findFirst() {
		return matches.isEmpty() ? null : matches.get(0);
	}

	/** The value of a model field, found by name in the class or its superclasses. */
	static Object fieldValue(Object object, String fieldName) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + object.getClass().getName());
	}
}
