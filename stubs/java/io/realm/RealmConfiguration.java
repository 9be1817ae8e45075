// Stand-in for the Realm 0.8x SDK, which no registry serves: which file a realm lives in and how its schema version is handled.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

	final File file;
	final long schemaVersion;
	final boolean deleteRealmIfMigrationNeeded;
	final RealmMigration migration;

	private RealmConfiguration(Builder builder) {
		file = new File(builder.folder, builder.name);
		schemaVersion = builder.schemaVersion;
		deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
		migration = builder.migration;
	}

	public static class Builder {

		private final File folder;
		private String name = "default.realm";
		private long schemaVersion;
		private boolean deleteRealmIfMigrationNeeded;
		private RealmMigration migration;

		/** The realm file is kept in the app's files folder. */
		public Builder(Context context) {
			folder = context.getFilesDir();
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		/** A file stored with another schema version is then emptied instead of migrated. */
		public Builder deleteRealmIfMigrationNeeded() {
			deleteRealmIfMigrationNeeded = true;
			return this;
		}

		public Builder schemaVersion(long schemaVersion) {
			this.schemaVersion = schemaVersion;
			return this;
		}

		public Builder migration(RealmMigration migration) {
			this.migration = migration;
			return this;
		}

		public RealmConfiguration build() {
			return new RealmConfiguration(this);
		}
	}
}
