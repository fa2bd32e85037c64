// Stand-in for Realm (only what this app calls), not Realm.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.realm.exceptions.RealmException;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One open view of an in-memory store (see RealmConfiguration), usable on the thread that opened
 * it until close(). Reads see the last committed state; writes happen inside a transaction,
 * which sees its own changes and publishes them all at once on commit, or none on cancel.
 */
public class Realm {

    private static final String TAG = "Realm";

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async-transaction");
        t.setDaemon(true);
        return t;
    });

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private final Thread thread;
    private boolean closed;

    // Open transaction: the tables it has touched (copies of the committed ones) and the objects
    // it may change (created, inserted or read inside it).
    private Map<Class<?>, Map<Object, RealmObject>> working;
    private Set<RealmObject> owned;
    private long localChanges;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
        this.thread = Thread.currentThread();
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration config;
        synchronized (Realm.class) {
            config = defaultConfiguration;
        }
        if (config == null) {
            throw new IllegalStateException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return getInstance(config);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (Realm.class) {
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before opening a Realm.");
            }
        }
        return new Realm(configuration, RealmStore.open(configuration));
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closing inside an open transaction cancels it. */
    public void close() {
        checkThread();
        if (closed) return;
        if (isInTransaction()) cancelTransaction();
        closed = true;
    }

    // --- Transactions ---

    public boolean isInTransaction() {
        return working != null;
    }

    /** Waits while another thread's transaction on the same store is open. */
    public void beginTransaction() {
        checkUsable();
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        if (!configuration.allowWritesOnUiThread && Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new RealmException("Running transactions on the UI thread has been disabled. "
                    + "It can be enabled by setting 'RealmConfiguration.Builder.allowWritesOnUiThread(true)'.");
        }
        store.writeLock.lock();
        working = new HashMap<>();
        owned = Collections.newSetFromMap(new IdentityHashMap<>());
        localChanges++;
    }

    public void commitTransaction() {
        checkUsable();
        checkInTransaction();
        try {
            // A primary key changed through a setter after the object was stored would leave it
            // filed under its old key.
            for (Map.Entry<Class<?>, Map<Object, RealmObject>> table : working.entrySet()) {
                Field pk = RealmStore.primaryKey(table.getKey());
                if (pk == null) continue;
                for (Map.Entry<Object, RealmObject> row : table.getValue().entrySet()) {
                    Object now = RealmStore.get(pk, row.getValue());
                    if (owned.contains(row.getValue()) && !Objects.equals(now, row.getKey())) {
                        throw new RealmException("Primary key field '" + pk.getName() + "' cannot be changed after object was created ("
                                + row.getKey() + " -> " + now + ")");
                    }
                }
            }
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        Map<Class<?>, Map<Object, RealmObject>> next = new HashMap<>(store.committed);
        next.putAll(working);
        store.committed = Collections.unmodifiableMap(next);
        store.version++;
        endTransaction();
    }

    public void cancelTransaction() {
        checkUsable();
        checkInTransaction();
        endTransaction();
    }

    private void endTransaction() {
        working = null;
        owned = null;
        localChanges++;
        store.writeLock.unlock();
    }

    /**
     * Runs the transaction and commits it; if it throws, everything it did is cancelled and the
     * exception goes on to the caller.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        if (isInTransaction()) commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    /**
     * Runs the transaction on a background thread, in its own Realm on the same configuration, one
     * async transaction after another. The callbacks run on this thread's Looper afterwards; a
     * failure with no onError is logged.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        checkUsable();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        if ((onSuccess != null || onError != null) && looper == null) {
            throw new IllegalStateException("Callbacks of an async transaction need a thread with a Looper");
        }
        Handler handler = looper != null ? new Handler(looper) : null;
        RealmConfiguration config = configuration;
        ASYNC.execute(() -> {
            Throwable failure = null;
            Realm bgRealm = null;
            try {
                bgRealm = Realm.getInstance(config);
                bgRealm.executeTransaction(transaction);
            } catch (Throwable t) {
                failure = t;
            } finally {
                if (bgRealm != null) bgRealm.close();
            }
            final Throwable error = failure;
            Runnable report = () -> {
                if (error == null) {
                    if (onSuccess != null) onSuccess.onSuccess();
                } else if (onError != null) {
                    onError.onError(error);
                } else {
                    Log.e(TAG, "Async transaction failed", error);
                }
            };
            if (handler != null) handler.post(report);
            else report.run();
        });
    }

    // --- Writes (inside a transaction) ---

    /** Stores a new object under the given primary key; a key already stored is refused. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWritable();
        Field pk = RealmStore.primaryKey(clazz);
        if (pk == null) {
            throw new RealmException("'" + clazz.getSimpleName() + "' has no primary key defined");
        }
        Object key = RealmStore.convert(pk, primaryKeyValue);
        Map<Object, RealmObject> table = table(clazz);
        if (table.containsKey(key)) {
            throw new RealmException("Primary key value already exists: " + key + " ('" + clazz.getSimpleName() + "')");
        }
        E object = RealmStore.newInstance(clazz);
        RealmStore.set(pk, object, key);
        table.put(key, object);
        owned.add(object);
        localChanges++;
        return object;
    }

    /**
     * Stores a copy of each object, replacing an object stored under the same primary key (or
     * adding it when its class has none). The objects given stay outside the store.
     */
    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkWritable();
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        for (RealmObject object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
            }
            RealmObject copy = RealmStore.copy(object);
            Field pk = RealmStore.primaryKey(copy.getClass());
            Object key = pk != null ? RealmStore.get(pk, copy) : new Object();
            table(copy.getClass()).put(key, copy);
            owned.add(copy);
        }
        localChanges++;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkWritable();
        working.put(clazz, RealmStore.newTable());
        localChanges++;
    }

    public void deleteAll() {
        checkWritable();
        for (Class<?> clazz : store.committed.keySet()) {
            working.put(clazz, RealmStore.newTable());
        }
        for (Map.Entry<Class<?>, Map<Object, RealmObject>> table : working.entrySet()) {
            table.setValue(RealmStore.newTable());
        }
        localChanges++;
    }

    // --- Reads ---

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkUsable();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * The rows of a class as this Realm sees them. Inside a transaction that is the transaction's
     * own copy of the table.
     */
    Map<Object, RealmObject> table(Class<?> clazz) {
        if (working == null) {
            Map<Object, RealmObject> table = store.committed.get(clazz);
            return table != null ? table : Collections.emptyMap();
        }
        Map<Object, RealmObject> table = working.get(clazz);
        if (table == null) {
            table = RealmStore.newTable();
            Map<Object, RealmObject> committed = store.committed.get(clazz);
            if (committed != null) table.putAll(committed);
            working.put(clazz, table);
        }
        return table;
    }

    /**
     * Inside a transaction, a stored object that is read is first replaced by a copy, so changes
     * made through its setters belong to the transaction and vanish if it is cancelled.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E own(Map<Object, RealmObject> table, Object key, E object) {
        if (working == null || owned.contains(object)) return object;
        E copy = RealmStore.copy(object);
        table.put(key, copy);
        owned.add(copy);
        return copy;
    }

    /** With localChanges(): changes whenever what this Realm reads may have changed. */
    long storeVersion() {
        return store.version;
    }

    long localChanges() {
        return localChanges;
    }

    void checkUsable() {
        checkThread();
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    private void checkInTransaction() {
        if (working == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void checkWritable() {
        checkUsable();
        checkInTransaction();
    }
}
