/*
 * Reads stored categories in full, by type or by id, and atualizarDados replaces all categories of
 * one type in a single transaction.
 */
package p001a.p002b.iptvplayerbase.Data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Category;

@Dao
public abstract class CategoryDaoAccess {

    @Query("SELECT * FROM Category")
    public abstract Single<List<Category>> obterTodos();

    @Query("SELECT * FROM Category WHERE categoryType = :type")
    public abstract Single<List<Category>> obterCategoriasPorTipo(String type);

    /**
     * When no category matches, Room's Single fails with EmptyResultSetException instead of
     * emitting null.
     */
    @Query("SELECT * FROM Category WHERE categoryId = :categoryId LIMIT 1")
    public abstract Single<Category> obterPorId(String categoryId);

    @Query("DELETE FROM Category WHERE categoryType = :type")
    abstract void apagarPorTipo(String type);

    @Insert
    abstract void inserir(List<Category> categories);

    /**
     * The stored categories of the type are replaced by the given ones.
     */
    public Completable atualizarDados(final String type, final List<Category> categories) {
        return Completable.fromAction(() -> substituir(type, categories));
    }

    /**
     * Room wraps the delete and the insert in one transaction. If the insert throws, for example
     * on a key conflict under the default abort strategy, the deleted rows come back and no type
     * is left empty.
     */
    @Transaction
    void substituir(String type, List<Category> categories) {
        apagarPorTipo(type);
        inserir(categories);
    }
}
