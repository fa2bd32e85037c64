// Stand-in for Realm (only what this app calls), not Realm.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects a query found, read-only. The query runs again on the next access after anything
 * it reads from has changed (a commit on the store, or a write in this Realm's transaction), so
 * the list follows the stored data.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> rows;
    private long seenVersion;
    private long seenLocal;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    private List<E> rows() {
        realm.checkUsable();
        if (rows == null || seenVersion != realm.storeVersion() || seenLocal != realm.localChanges()) {
            seenVersion = realm.storeVersion();
            seenLocal = realm.localChanges();
            rows = query.run(false);
        }
        return rows;
    }
}
