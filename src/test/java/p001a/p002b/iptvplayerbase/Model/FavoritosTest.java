package p001a.p002b.iptvplayerbase.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p001a.p002b.iptvplayerbase.Data.BaseDatabase;
import p001a.p002b.iptvplayerbase.Data.FavoritosDaoAccess;

/**
 * A favourite adds, finds and removes itself in the store (identified by stream id and type).
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

    private BaseDatabase database;
    private FavoritosDaoAccess dao;

    @Before
    public void openStore() {
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), BaseDatabase.class).build();
        dao = database.favoritosDaoAccess();
    }

    @After
    public void closeStore() {
        database.close();
    }

    private int stored() throws InterruptedException {
        return dao.getAll().subscribeOn(Schedulers.io()).blockingGet().size();
    }

    /**
     * Adding and removing return before the store changes; this waits for the count.
     */
    private void awaitStored(int count) throws InterruptedException {
        for (int i = 0; i < 100 && stored() != count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, stored());
    }

    private boolean already(Favoritos favoritos) {
        return favoritos.alreadyFavorited().subscribeOn(Schedulers.io()).blockingGet();
    }

    @Test
    public void addsFindsAndRemovesItself() throws InterruptedException {
        Favoritos channel = new Favoritos(dao, "Canal Aurora HD", null, "live", 101);
        assertFalse(already(channel));

        channel.adicionarFavoritos();
        awaitStored(1);
        assertTrue(already(channel));
        // The same id under another type is another favourite.
        assertFalse(already(new Favoritos(dao, "Canal Aurora HD", null, "movie", 101)));

        // A fresh instance (no favoritosId) removes the stored entry.
        new Favoritos(dao, null, null, "live", 101).removerFavoritos();
        awaitStored(0);
        assertFalse(already(channel));
    }
}
