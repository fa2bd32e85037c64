// Stand-in for Realm (only what this app calls), not Realm.
package io.realm.exceptions;

/**
 * Thrown for a write the store refuses (a primary key already stored, a class without primary
 * key, a write on the UI thread when the configuration does not allow it, a schema version that
 * needs a migration).
 */
public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
