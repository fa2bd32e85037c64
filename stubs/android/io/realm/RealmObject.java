// Stand-in for Realm (only what this app calls), not Realm.
package io.realm;

/**
 * Base class of the stored models. A model needs a public no-argument constructor; its
 * non-static, non-transient fields are what gets stored and queried (by field name).
 */
public abstract class RealmObject {
}
