// Stand-in for the Realm 0.8x SDK, which no registry serves: objects kept in memory per realm file while an
// instance on it is open and written to that file (JSON, one array per model class) at every commit, so they
// survive a restart; once the last instance on a file is closed, the next one reads the file again.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

	private static final Gson GSON = new Gson();
	/** One store per realm file, shared by every instance open on it in this process. */
	private static final Map<String, Store> STORES = new HashMap<String, Store>();
	private static volatile RealmConfiguration defaultConfiguration;

	private final Store store;
	private boolean closed;
	private boolean inTransaction;

	private Realm(Store store) {
		this.store = store;
	}

	public static void setDefaultConfiguration(RealmConfiguration configuration) {
		defaultConfiguration = configuration;
	}

	public static Realm getDefaultInstance() {
		return getInstance(defaultConfiguration);
	}

	public static Realm getInstance(RealmConfiguration configuration) {
		Store store;
		synchronized (STORES) {
			store = STORES.get(configuration.file.getPath());
			if (store == null) {
				store = new Store(configuration);
				STORES.put(configuration.file.getPath(), store);
			}
			store.open++;
		}
		Realm realm = new Realm(store);
		store.load(realm);
		return realm;
	}

	public String getPath() {
		return store.configuration.file.getPath();
	}

	public void checkIfValid() {
		if (closed) {
			throw new IllegalStateException("This Realm instance has already been closed: " + getPath());
		}
	}

	/** Only one transaction at a time runs on a realm file; other threads wait here. */
	public void beginTransaction() {
		checkIfValid();
		store.lock.lock();
		inTransaction = true;
	}

	/** Writes every object of the realm to its file. */
	public void commitTransaction() {
		checkIfValid();
		try {
			store.write();
		} finally {
			inTransaction = false;
			store.lock.unlock();
		}
	}

	/** A transaction left open is ended without writing. The last instance on a file drops its objects. */
	public void close() {
		if (inTransaction) {
			inTransaction = false;
			store.lock.unlock();
		}
		if (!closed) {
			synchronized (STORES) {
				if (--store.open == 0) {
					STORES.remove(getPath());
				}
			}
		}
		closed = true;
	}

	public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
		checkIfValid();
		return new RealmQuery<E>(this, store.objects(clazz, this));
	}

	public <E extends RealmObject> E createObject(Class<E> clazz) {
		checkIfValid();
		E object;
		try {
			object = clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
		}
		object.realm = this;
		store.objects(clazz, this).add(object);
		return object;
	}

	/** Adds a copy of each object; the given objects stay outside the realm. */
	@SuppressWarnings("unchecked")
	public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
		checkIfValid();
		List<E> copies = new ArrayList<E>();
		for (E object : objects) {
			Class<E> clazz = (Class<E>) object.getClass();
			E copy = GSON.fromJson(GSON.toJsonTree(object, clazz), clazz);
			copy.realm = this;
			store.objects(clazz, this).add(copy);
			copies.add(copy);
		}
		return copies;
	}

	/** Deletes the objects from the realm. */
	void remove(List<? extends RealmObject> objects) {
		for (RealmObject object : objects) {
			store.objects(object.getClass(), this).remove(object);
			object.realm = null;
		}
	}

	private static class Store {

		final RealmConfiguration configuration;
		final ReentrantLock lock = new ReentrantLock();
		/** Objects read from the file whose class has not been asked for yet, by class name. */
		private final Map<String, JsonArray> unread = new HashMap<String, JsonArray>();
		private final Map<Class<?>, List<RealmObject>> objects = new HashMap<Class<?>, List<RealmObject>>();
		private boolean loaded;
		/** Instances open on the file; guarded by STORES. */
		int open;

		Store(RealmConfiguration configuration) {
			this.configuration = configuration;
		}

		/** Reads the file once per store. A file stored with another schema version is emptied or migrated. */
		synchronized void load(Realm realm) {
			if (loaded) {
				return;
			}
			loaded = true;
			File file = configuration.file;
			if (!file.exists()) {
				return;
			}
			JsonObject root;
			try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				root = JsonParser.parseReader(reader).getAsJsonObject();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + file, e);
			}
			for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("classes").entrySet()) {
				unread.put(entry.getKey(), entry.getValue().getAsJsonArray());
			}
			long version = root.get("version").getAsLong();
			if (version != configuration.schemaVersion) {
				if (configuration.deleteRealmIfMigrationNeeded) {
					unread.clear();
				} else if (configuration.migration != null) {
					configuration.migration.execute(realm, version);
				} else {
					throw new RealmMigrationNeededException(file.getPath(),
							"Schema version " + version + " is stored, " + configuration.schemaVersion + " is expected");
				}
			}
		}

		synchronized List<RealmObject> objects(Class<?> clazz, Realm realm) {
			List<RealmObject> list = objects.get(clazz);
			if (list == null) {
				list = new ArrayList<RealmObject>();
				JsonArray stored = unread.remove(clazz.getName());
				if (stored != null) {
					for (JsonElement element : stored) {
						RealmObject object = (RealmObject) GSON.fromJson(element, clazz);
						object.realm = realm;
						list.add(object);
					}
				}
				objects.put(clazz, list);
			}
			return list;
		}

		synchronized void write() {
			JsonObject classes = new JsonObject();
			for (Map.Entry<String, JsonArray> entry : unread.entrySet()) {
				classes.add(entry.getKey(), entry.getValue());
			}
			for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
				JsonArray array = new JsonArray();
				for (RealmObject object : entry.getValue()) {
					array.add(GSON.toJsonTree(object, entry.getKey()));
				}
				classes.add(entry.getKey().getName(), array);
			}
			JsonObject root = new JsonObject();
			root.addProperty("version", configuration.schemaVersion);
			root.add("classes", classes);
			// Written beside the file and then renamed, so a failed write leaves the old file whole.
			File file = configuration.file;
			File temp = new File(file.getPath() + ".tmp");
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8")) {
				GSON.toJson(root, writer);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot write " + file, e);
			}
			if (!temp.renameTo(file)) {
				throw new IllegalStateException("Cannot write " + file);
			}
		}
	}
}
