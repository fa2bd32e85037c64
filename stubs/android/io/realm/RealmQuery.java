// Stand-in for Realm (only what this app calls), not Realm.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Conditions on the fields (by field name) of one model class, all of which must hold. A
 * condition on the primary key looks the object up directly instead of scanning the table.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        realm.checkUsable();
        Field field = RealmStore.field(clazz, fieldName);
        fields.add(field);
        values.add(RealmStore.convert(field, value));
        return this;
    }

    /** All matching objects in insertion order, kept up to date (see RealmResults). */
    public RealmResults<E> findAll() {
        realm.checkUsable();
        return new RealmResults<>(realm, this);
    }

    /** The first matching object, or null. */
    public E findFirst() {
        realm.checkUsable();
        List<E> found = run(true);
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> run(boolean firstOnly) {
        Map<Object, RealmObject> table = realm.table(clazz);
        Field pk = RealmStore.primaryKey(clazz);
        int pkCondition = pk != null ? fields.indexOf(pk) : -1;
        if (pkCondition >= 0) {
            Object key = values.get(pkCondition);
            RealmObject object = table.get(key);
            if (object == null || !matches(object)) return Collections.emptyList();
            return Collections.singletonList(realm.own(table, key, (E) object));
        }
        List<Object> keys = new ArrayList<>();
        for (Map.Entry<Object, RealmObject> row : table.entrySet()) {
            if (matches(row.getValue())) {
                keys.add(row.getKey());
                if (firstOnly) break;
            }
        }
        List<E> result = new ArrayList<>(keys.size());
        for (Object key : keys) {
            result.add(realm.own(table, key, (E) table.get(key)));
        }
        return result;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Objects.equals(RealmStore.get(fields.get(i), object), values.get(i))) return false;
        }
        return true;
    }
}
