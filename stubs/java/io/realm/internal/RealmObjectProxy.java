// Stand-in for the Realm 0.8x SDK, which no registry serves: marks a generated model proxy.
package io.realm.internal;

public interface RealmObjectProxy {
}
