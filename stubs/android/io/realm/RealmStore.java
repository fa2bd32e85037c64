// Stand-in for Realm (only what this app calls), not Realm.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The in-memory data of one configuration name: for each model class a table of objects in
 * insertion order, keyed by primary key (or by a fresh key for classes without one). A commit
 * publishes new tables; published tables and the objects in them are never changed afterwards,
 * so readers on any thread see a consistent state. One write transaction at a time.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final long schemaVersion;
    volatile Map<Class<?>, Map<Object, RealmObject>> committed = Collections.emptyMap();
    volatile long version;

    private RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    static synchronized RealmStore open(RealmConfiguration config) {
        RealmStore store = STORES.get(config.name);
        if (store != null && store.schemaVersion != config.schemaVersion) {
            if (!config.deleteRealmIfMigrationNeeded) {
                throw new RealmException("Migration is required: '" + config.name + "' holds schema version "
                        + store.schemaVersion + ", the configuration asks for " + config.schemaVersion);
            }
            // The new store starts empty; a writer still holding the old one commits into it alone.
            store = null;
        }
        if (store == null) {
            store = new RealmStore(config.schemaVersion);
            STORES.put(config.name, store);
        }
        return store;
    }

    // --- Reflection over the model classes ---

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            return list;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'");
    }

    /** The @PrimaryKey field, or null. */
    static Field primaryKey(Class<?> clazz) {
        Field found = null;
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                if (found != null) {
                    throw new IllegalStateException(clazz.getSimpleName() + " has more than one @PrimaryKey field");
                }
                found = f;
            }
        }
        return found;
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read field '" + f.getName() + "'", e);
        }
    }

    static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot write field '" + f.getName() + "'", e);
        }
    }

    static <E extends RealmObject> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + clazz.getName() + " (public no-argument constructor needed)", e);
        }
    }

    /** A new object of the same class holding the same field values. */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copy(E source) {
        E target = newInstance((Class<E>) source.getClass());
        for (Field f : fields(source.getClass())) {
            set(f, target, get(f, source));
        }
        return target;
    }

    /**
     * Converts a value for a field of the given type (numbers to the field's width), or throws
     * IllegalArgumentException when it cannot be stored there.
     */
    static Object convert(Field f, Object value) {
        Class<?> type = box(f.getType());
        if (value == null) {
            if (f.getType().isPrimitive()) {
                throw new IllegalArgumentException("Field '" + f.getName() + "' is not nullable");
            }
            return null;
        }
        if (type.isInstance(value)) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class) return n.intValue();
            if (type == Long.class) return n.longValue();
            if (type == Short.class) return n.shortValue();
            if (type == Byte.class) return n.byteValue();
            if (type == Double.class) return n.doubleValue();
            if (type == Float.class) return n.floatValue();
        }
        throw new IllegalArgumentException("Field '" + f.getName() + "' of type " + f.getType().getSimpleName()
                + " cannot hold a " + value.getClass().getSimpleName());
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    static Map<Object, RealmObject> newTable() {
        return new LinkedHashMap<>();
    }
}
