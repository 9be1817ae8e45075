// Stand-in for the Realm 0.8x SDK, which no registry serves: upgrades a realm stored with an older schema version.
package io.realm;

public interface RealmMigration {

	/** Called with the stored version; returns the version the data now has. */
	long execute(Realm realm, long version);
}
