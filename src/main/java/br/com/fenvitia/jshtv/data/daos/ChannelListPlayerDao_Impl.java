/*
 * Keeps the player's channel list in the SQLite table item_channel_list_player through Room, and
 * reads it back as ItemChannelListPlayerModel objects. The constructor prepares one insert adapter
 * and three reusable statements on the shared database; those statements are only compiled and run
 * later, when a method uses them. Every write returns an RxJava Completable that does nothing
 * until subscribed, then runs one statement or batch inside its own transaction. Every read except
 * isFavorite returns a Single that binds its arguments at once and maps the cursor rows through
 * the same column-by-column setter sequence, with booleans stored as integers via Converters.
 * isFavorite is the only call that queries on the caller's thread and returns a plain value.
 */
package br.com.fenvitia.jshtv.data.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.fenvitia.jshtv.data.Converters;
import br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the channel list table. All writes and reads go through the single database handle
 * passed to the constructor, and each reusable statement is shared by every call of its method.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelListPlayerDao_Impl extends ChannelListPlayerDao {
  // Database every statement and query runs against. Transactions are begun and ended on it per
  // write, so callers never manage transactions themselves.
  private final RoomDatabase __db;

  // Writes whole rows, binding the fifteen model values in the column order listed in its INSERT
  // text.
  private final EntityInsertionAdapter<ItemChannelListPlayerModel> __insertionAdapterOfItemChannelListPlayerModel;

  // Reusable compiled statement. Each use pairs acquire with release so one statement object
  // serves repeated calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable statement for setting one stream's current programme text, keyed by streamId.
  private final SharedSQLiteStatement __preparedStmtOfUpdateEpg;

  // Reusable statement for flipping the favorite flag, keyed by streamUrl rather than streamId.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFavorite;

  // Only stores the database and wraps each SQL text in an adapter or shared statement; no SQL
  // runs until a DAO method is invoked and subscribed.
  public ChannelListPlayerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemChannelListPlayerModel = new EntityInsertionAdapter<ItemChannelListPlayerModel>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes a row that clashes on a unique or primary key overwrite the stored row
        // instead of failing. nullif(?, 0) turns a dbId of 0 into NULL, so a model with dbId 0 is
        // stored with NULL there (if dbId is an integer primary key SQLite then assigns a fresh
        // value), while a model with dbId 7 replaces row 7. The fifteen column names must stay in
        // the same order as the bind indexes below.
        return "INSERT OR REPLACE INTO `item_channel_list_player` (`actualProgramme`,`categoryName`,`categoryPosition`,`channelNum`,`daysTimeshift`,`dbId`,`epgId`,`focusLeft`,`hasFocus`,`iconUrl`,`isFavorite`,`isPlayingNow`,`streamId`,`streamUrl`,`title`) VALUES (?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ItemChannelListPlayerModel value) {
        if (value.getActualProgramme() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getActualProgramme());
        }
        if (value.getCategoryName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryName());
        }
        stmt.bindLong(3, value.getCategoryPosition());
        stmt.bindLong(4, value.getChannelNum());
        stmt.bindLong(5, value.getDaysTimeshift());
        // Bound unchanged even when 0; the SQL, not Java, maps 0 to NULL.
        stmt.bindLong(6, value.getDbId());
        if (value.getEpgId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEpgId());
        }
        stmt.bindLong(8, value.getFocusLeft());
        final int _tmp;
        // Converters.booleanToInt must keep mapping true to 1, because getFavorites and isFavorite
        // filter with isFavorite = 1 in SQL. The reads decode with Converters.fromBoolean, so both
        // conversions have to agree.
        _tmp = Converters.booleanToInt(value.isHasFocus());
        stmt.bindLong(9, _tmp);
        if (value.getIconUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIconUrl());
        }
        final int _tmp_1;
        _tmp_1 = Converters.booleanToInt(value.isFavorite());
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2;
        _tmp_2 = Converters.booleanToInt(value.isPlayingNow());
        stmt.bindLong(12, _tmp_2);
        stmt.bindLong(13, value.getStreamId());
        if (value.getStreamUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStreamUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTitle());
        }
      }
    };
    // No WHERE clause, so running it empties the whole table.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM item_channel_list_player";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEpg = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row whose streamId matches gets the new text; with no match nothing changes and no
        // error is raised.
        final String _query = "UPDATE item_channel_list_player SET actualProgramme = ? WHERE streamId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A streamUrl shared by several rows updates all of them at once.
        final String _query = "UPDATE item_channel_list_player SET isFavorite = ? WHERE streamUrl = ?";
        return _query;
      }
    };
  }

  // The whole list is written in one transaction: if any row fails, endTransaction runs without
  // the success mark and none of the rows stay. An empty list commits an empty transaction.
  // Nothing happens until the Completable is subscribed, and each subscription inserts again.
  @Override
  public Completable insert(final List<ItemChannelListPlayerModel> items) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The transaction must be open before the adapter writes so that all rows commit or roll
        // back together.
        __db.beginTransaction();
        try {
          __insertionAdapterOfItemChannelListPlayerModel.insert(items);
          // Marked successful only after every row was bound and executed; an exception skips this
          // line, so the finally block rolls back.
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Clears the table inside a transaction when subscribed.
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is taken from the shared holder; the outer finally returns it even if
        // execution or the transaction throws, so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          // The transaction sits inside the acquire/release pair, so it is always ended before the
          // statement is handed back.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return null;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  // Sets actualProgramme for the given streamId when subscribed. For example, updateEpg(42,
  // "News") stores "News" on every row with streamId 42, and a null epg stores NULL there.
  @Override
  public Completable updateEpg(final int streamId, final String epg) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Arguments are bound inside call, after acquire, because the statement object is shared
        // and still carries the values of the previous use.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpg.acquire();
        int _argIndex = 1;
        // Placeholder 1 is the new programme text, placeholder 2 the streamId, matching the order
        // of the ? marks in the UPDATE.
        if (epg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, epg);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, streamId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return null;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateEpg.release(_stmt);
        }
      }
    });
  }

  // Sets isFavorite on rows matching streamUrl when subscribed. A null streamUrl is bound as NULL,
  // and streamUrl = NULL is never true in SQL, so that call updates no row.
  @Override
  public Completable updateFavorite(final String streamUrl, final boolean favorite) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavorite.acquire();
        int _argIndex = 1;
        final int _tmp;
        // The flag is stored as an int so that it compares equal to the 1 used by the favorite
        // queries.
        _tmp = Converters.booleanToInt(favorite);
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (streamUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, streamUrl);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return null;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateFavorite.release(_stmt);
        }
      }
    });
  }

  // Returns every row ordered by channelNum. The query statement is taken from Room's pool now,
  // but the SELECT runs only when the Single is subscribed. The callable never returns null, so
  // the Single emits a list, which is empty when the table is empty.
  @Override
  public Single<List<ItemChannelListPlayerModel>> getAll() {
    final String _sql = "SELECT * FROM item_channel_list_player ORDER BY channelNum ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<ItemChannelListPlayerModel>>() {
      @Override
      public List<ItemChannelListPlayerModel> call() throws Exception {
        // Runs the query without a cancellation signal. The cursor is owned here and closed in the
        // finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop, so the mapping does not
          // depend on the column order SELECT * returns. The lookup throws if any of the fifteen
          // columns is missing from the table.
          final int _cursorIndexOfActualProgramme = CursorUtil.getColumnIndexOrThrow(_cursor, "actualProgramme");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final int _cursorIndexOfCategoryPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryPosition");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
          final int _cursorIndexOfDaysTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "daysTimeshift");
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgId");
          final int _cursorIndexOfFocusLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "focusLeft");
          final int _cursorIndexOfHasFocus = CursorUtil.getColumnIndexOrThrow(_cursor, "hasFocus");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfIsPlayingNow = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayingNow");
          final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          // Sized from the row count so the list does not grow while filling.
          final List<ItemChannelListPlayerModel> _result = new ArrayList<ItemChannelListPlayerModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ItemChannelListPlayerModel _item;
            _item = new ItemChannelListPlayerModel();
            final String _tmpActualProgramme;
            // Text columns are checked with isNull and set to null, so a NULL in the table reaches
            // the model as null instead of as a string. The int columns that follow are read with
            // getInt without such a check.
            if (_cursor.isNull(_cursorIndexOfActualProgramme)) {
              _tmpActualProgramme = null;
            } else {
              _tmpActualProgramme = _cursor.getString(_cursorIndexOfActualProgramme);
            }
            _item.setActualProgramme(_tmpActualProgramme);
            final String _tmpCategoryName;
            if (_cursor.isNull(_cursorIndexOfCategoryName)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
            }
            _item.setCategoryName(_tmpCategoryName);
            final int _tmpCategoryPosition;
            _tmpCategoryPosition = _cursor.getInt(_cursorIndexOfCategoryPosition);
            _item.setCategoryPosition(_tmpCategoryPosition);
            final int _tmpChannelNum;
            _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
            _item.setChannelNum(_tmpChannelNum);
            final int _tmpDaysTimeshift;
            _tmpDaysTimeshift = _cursor.getInt(_cursorIndexOfDaysTimeshift);
            _item.setDaysTimeshift(_tmpDaysTimeshift);
            final int _tmpDbId;
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            _item.setDbId(_tmpDbId);
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            _item.setEpgId(_tmpEpgId);
            final int _tmpFocusLeft;
            _tmpFocusLeft = _cursor.getInt(_cursorIndexOfFocusLeft);
            _item.setFocusLeft(_tmpFocusLeft);
            final boolean _tmpHasFocus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasFocus);
            // Stored integers are decoded back to booleans with the counterpart of the converter
            // used by the insert.
            _tmpHasFocus = Converters.fromBoolean(_tmp);
            _item.setHasFocus(_tmpHasFocus);
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            _item.setIconUrl(_tmpIconUrl);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = Converters.fromBoolean(_tmp_1);
            _item.setFavorite(_tmpIsFavorite);
            final boolean _tmpIsPlayingNow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlayingNow);
            _tmpIsPlayingNow = Converters.fromBoolean(_tmp_2);
            _item.setPlayingNow(_tmpIsPlayingNow);
            final int _tmpStreamId;
            _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
            _item.setStreamId(_tmpStreamId);
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            _item.setStreamUrl(_tmpStreamUrl);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if mapping a row throws; the pooled statement is not
          // released here, so it stays valid for a later subscription.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query statement goes back to Room's pool only when this callable is
        // garbage-collected. That way every subscription of the same Single can still run the
        // bound query.
        _statement.release();
      }
    });
  }

  // Returns rows whose categoryName is in the given list, ordered by channelNum. For example
  // ["Sports", "News"] builds IN (?,?) with "Sports" bound at 1 and "News" at 2. A null list
  // becomes IN (NULL), which matches nothing. An empty list gives IN (), which SQLite also treats
  // as matching nothing.
  @Override
  public Single<List<ItemChannelListPlayerModel>> getAllOfCategories(final List<String> categories) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM item_channel_list_player WHERE categoryName IN (");
    // A null list still gets one placeholder so the SQL stays valid; the matching bind below fills
    // it with NULL.
    final int _inputSize = categories == null ? 1 : categories.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY channelNum ASC");
    final String _sql = _stringBuilder.toString();
    // One argument per placeholder; the statement must be acquired with exactly this count before
    // binding.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (categories == null) {
      _statement.bindNull(_argIndex);
    } else {
      // Binds in the list's iteration order, starting at index 1. A null element is bound as NULL
      // and matches no row; duplicate names only repeat a placeholder and do not duplicate
      // results.
      for (String _item : categories) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex ++;
      }
    }
    // All arguments are already bound, so the Single only captures the statement and runs it on
    // subscription.
    return RxRoom.createSingle(new Callable<List<ItemChannelListPlayerModel>>() {
      @Override
      public List<ItemChannelListPlayerModel> call() throws Exception {
        // Same execution and row mapping as getAll, applied to the filtered result.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfActualProgramme = CursorUtil.getColumnIndexOrThrow(_cursor, "actualProgramme");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final int _cursorIndexOfCategoryPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryPosition");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
          final int _cursorIndexOfDaysTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "daysTimeshift");
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgId");
          final int _cursorIndexOfFocusLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "focusLeft");
          final int _cursorIndexOfHasFocus = CursorUtil.getColumnIndexOrThrow(_cursor, "hasFocus");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfIsPlayingNow = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayingNow");
          final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final List<ItemChannelListPlayerModel> _result = new ArrayList<ItemChannelListPlayerModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Each row becomes a new model filled through its setters in the same order as getAll.
            final ItemChannelListPlayerModel _item_1;
            _item_1 = new ItemChannelListPlayerModel();
            final String _tmpActualProgramme;
            if (_cursor.isNull(_cursorIndexOfActualProgramme)) {
              _tmpActualProgramme = null;
            } else {
              _tmpActualProgramme = _cursor.getString(_cursorIndexOfActualProgramme);
            }
            _item_1.setActualProgramme(_tmpActualProgramme);
            final String _tmpCategoryName;
            if (_cursor.isNull(_cursorIndexOfCategoryName)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
            }
            _item_1.setCategoryName(_tmpCategoryName);
            final int _tmpCategoryPosition;
            _tmpCategoryPosition = _cursor.getInt(_cursorIndexOfCategoryPosition);
            _item_1.setCategoryPosition(_tmpCategoryPosition);
            final int _tmpChannelNum;
            _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
            _item_1.setChannelNum(_tmpChannelNum);
            final int _tmpDaysTimeshift;
            _tmpDaysTimeshift = _cursor.getInt(_cursorIndexOfDaysTimeshift);
            _item_1.setDaysTimeshift(_tmpDaysTimeshift);
            final int _tmpDbId;
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            _item_1.setDbId(_tmpDbId);
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            _item_1.setEpgId(_tmpEpgId);
            final int _tmpFocusLeft;
            _tmpFocusLeft = _cursor.getInt(_cursorIndexOfFocusLeft);
            _item_1.setFocusLeft(_tmpFocusLeft);
            final boolean _tmpHasFocus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasFocus);
            _tmpHasFocus = Converters.fromBoolean(_tmp);
            _item_1.setHasFocus(_tmpHasFocus);
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            _item_1.setIconUrl(_tmpIconUrl);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = Converters.fromBoolean(_tmp_1);
            _item_1.setFavorite(_tmpIsFavorite);
            final boolean _tmpIsPlayingNow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlayingNow);
            _tmpIsPlayingNow = Converters.fromBoolean(_tmp_2);
            _item_1.setPlayingNow(_tmpIsPlayingNow);
            final int _tmpStreamId;
            _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
            _item_1.setStreamId(_tmpStreamId);
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            _item_1.setStreamUrl(_tmpStreamUrl);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item_1.setTitle(_tmpTitle);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement is released by finalize below.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the rows of one category ordered by channelNum. The comparison uses =, so a null
  // categoryName is bound as NULL and yields an empty list instead of the rows whose category is
  // NULL.
  @Override
  public Single<List<ItemChannelListPlayerModel>> getByCategory(final String categoryName) {
    final String _sql = "SELECT * FROM item_channel_list_player WHERE categoryName = ? ORDER BY channelNum ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (categoryName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryName);
    }
    return RxRoom.createSingle(new Callable<List<ItemChannelListPlayerModel>>() {
      @Override
      public List<ItemChannelListPlayerModel> call() throws Exception {
        // Runs the bound query on subscription; the rows are mapped field by field as in getAll.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfActualProgramme = CursorUtil.getColumnIndexOrThrow(_cursor, "actualProgramme");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final int _cursorIndexOfCategoryPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryPosition");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
          final int _cursorIndexOfDaysTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "daysTimeshift");
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgId");
          final int _cursorIndexOfFocusLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "focusLeft");
          final int _cursorIndexOfHasFocus = CursorUtil.getColumnIndexOrThrow(_cursor, "hasFocus");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfIsPlayingNow = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayingNow");
          final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final List<ItemChannelListPlayerModel> _result = new ArrayList<ItemChannelListPlayerModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ItemChannelListPlayerModel _item;
            _item = new ItemChannelListPlayerModel();
            final String _tmpActualProgramme;
            if (_cursor.isNull(_cursorIndexOfActualProgramme)) {
              _tmpActualProgramme = null;
            } else {
              _tmpActualProgramme = _cursor.getString(_cursorIndexOfActualProgramme);
            }
            _item.setActualProgramme(_tmpActualProgramme);
            final String _tmpCategoryName;
            if (_cursor.isNull(_cursorIndexOfCategoryName)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
            }
            _item.setCategoryName(_tmpCategoryName);
            final int _tmpCategoryPosition;
            _tmpCategoryPosition = _cursor.getInt(_cursorIndexOfCategoryPosition);
            _item.setCategoryPosition(_tmpCategoryPosition);
            final int _tmpChannelNum;
            _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
            _item.setChannelNum(_tmpChannelNum);
            final int _tmpDaysTimeshift;
            _tmpDaysTimeshift = _cursor.getInt(_cursorIndexOfDaysTimeshift);
            _item.setDaysTimeshift(_tmpDaysTimeshift);
            final int _tmpDbId;
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            _item.setDbId(_tmpDbId);
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            _item.setEpgId(_tmpEpgId);
            final int _tmpFocusLeft;
            _tmpFocusLeft = _cursor.getInt(_cursorIndexOfFocusLeft);
            _item.setFocusLeft(_tmpFocusLeft);
            final boolean _tmpHasFocus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasFocus);
            _tmpHasFocus = Converters.fromBoolean(_tmp);
            _item.setHasFocus(_tmpHasFocus);
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            _item.setIconUrl(_tmpIconUrl);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = Converters.fromBoolean(_tmp_1);
            _item.setFavorite(_tmpIsFavorite);
            final boolean _tmpIsPlayingNow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlayingNow);
            _tmpIsPlayingNow = Converters.fromBoolean(_tmp_2);
            _item.setPlayingNow(_tmpIsPlayingNow);
            final int _tmpStreamId;
            _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
            _item.setStreamId(_tmpStreamId);
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            _item.setStreamUrl(_tmpStreamUrl);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            _result.add(_item);
          }
          // Returns the filled list, which is empty when no channel has that category.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns one name per distinct categoryName, ordered by the lowest channelNum in that category.
  // For example, Sports on channels 5 and 9 and News on channels 2 and 12 give [News, Sports],
  // since 2 < 5. Rows with a NULL category form one group and come back as a null element.
  @Override
  public Single<List<String>> getCategories() {
    // ORDER BY MIN(channelNum) sorts whole groups by their first channel, so the category order
    // follows the channel numbering.
    final String _sql = "SELECT categoryName FROM item_channel_list_player GROUP BY categoryName ORDER BY MIN(channelNum) ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // Only one column is selected, so it is read by position 0 without a name lookup.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns only rows stored with isFavorite = 1, ordered by channelNum. It relies on the insert
  // and updateFavorite converting true to 1.
  @Override
  public Single<List<ItemChannelListPlayerModel>> getFavorites() {
    final String _sql = "SELECT * FROM item_channel_list_player WHERE isFavorite = 1 ORDER BY channelNum ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<ItemChannelListPlayerModel>>() {
      @Override
      public List<ItemChannelListPlayerModel> call() throws Exception {
        // Same query execution and row mapping as getAll, applied to the favorites filter.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfActualProgramme = CursorUtil.getColumnIndexOrThrow(_cursor, "actualProgramme");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final int _cursorIndexOfCategoryPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryPosition");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
          final int _cursorIndexOfDaysTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "daysTimeshift");
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgId");
          final int _cursorIndexOfFocusLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "focusLeft");
          final int _cursorIndexOfHasFocus = CursorUtil.getColumnIndexOrThrow(_cursor, "hasFocus");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfIsPlayingNow = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayingNow");
          final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final List<ItemChannelListPlayerModel> _result = new ArrayList<ItemChannelListPlayerModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ItemChannelListPlayerModel _item;
            _item = new ItemChannelListPlayerModel();
            final String _tmpActualProgramme;
            if (_cursor.isNull(_cursorIndexOfActualProgramme)) {
              _tmpActualProgramme = null;
            } else {
              _tmpActualProgramme = _cursor.getString(_cursorIndexOfActualProgramme);
            }
            _item.setActualProgramme(_tmpActualProgramme);
            final String _tmpCategoryName;
            if (_cursor.isNull(_cursorIndexOfCategoryName)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
            }
            _item.setCategoryName(_tmpCategoryName);
            final int _tmpCategoryPosition;
            _tmpCategoryPosition = _cursor.getInt(_cursorIndexOfCategoryPosition);
            _item.setCategoryPosition(_tmpCategoryPosition);
            final int _tmpChannelNum;
            _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
            _item.setChannelNum(_tmpChannelNum);
            final int _tmpDaysTimeshift;
            _tmpDaysTimeshift = _cursor.getInt(_cursorIndexOfDaysTimeshift);
            _item.setDaysTimeshift(_tmpDaysTimeshift);
            final int _tmpDbId;
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            _item.setDbId(_tmpDbId);
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            _item.setEpgId(_tmpEpgId);
            final int _tmpFocusLeft;
            _tmpFocusLeft = _cursor.getInt(_cursorIndexOfFocusLeft);
            _item.setFocusLeft(_tmpFocusLeft);
            final boolean _tmpHasFocus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasFocus);
            _tmpHasFocus = Converters.fromBoolean(_tmp);
            _item.setHasFocus(_tmpHasFocus);
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            _item.setIconUrl(_tmpIconUrl);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = Converters.fromBoolean(_tmp_1);
            _item.setFavorite(_tmpIsFavorite);
            final boolean _tmpIsPlayingNow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlayingNow);
            _tmpIsPlayingNow = Converters.fromBoolean(_tmp_2);
            _item.setPlayingNow(_tmpIsPlayingNow);
            final int _tmpStreamId;
            _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
            _item.setStreamId(_tmpStreamId);
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            _item.setStreamUrl(_tmpStreamUrl);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs at once on the calling thread and returns the number of rows with this streamUrl that are
  // marked favorite. 0 means not a favorite; the value can be above 1 when several rows share the
  // same streamUrl. A null streamUrl always gives 0, since = NULL matches nothing.
  @Override
  public int isFavorite(final String streamUrl) {
    final String _sql = "SELECT COUNT(*) FROM item_channel_list_player WHERE streamUrl = ? AND isFavorite = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (streamUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, streamUrl);
    }
    // Room's guard is checked before the query starts, so a call from a context Room rejects fails
    // before reading anything.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns exactly one row; the fallback to 0 covers a cursor that has none.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after use because no Single keeps this statement for later subscriptions.
      _statement.release();
    }
  }

  // Case-insensitive substring search over title and actualProgramme (SQLite LIKE ignores ASCII
  // case by default), ordered by channelNum. For example, "news" matches a title "World News" or a
  // programme "Evening news". % and _ in the query are not escaped, so they act as wildcards. A
  // null query makes both patterns NULL, which matches nothing.
  @Override
  public Single<List<ItemChannelListPlayerModel>> search(final String query) {
    final String _sql = "SELECT * FROM item_channel_list_player WHERE title LIKE '%' || ? || '%' OR actualProgramme LIKE '%' || ? || '%' ORDER BY channelNum ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The same text is bound twice because the SQL has two separate ? marks, one per searched
    // column.
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    return RxRoom.createSingle(new Callable<List<ItemChannelListPlayerModel>>() {
      @Override
      public List<ItemChannelListPlayerModel> call() throws Exception {
        // Runs the search on subscription; matching rows are mapped exactly as in getAll.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfActualProgramme = CursorUtil.getColumnIndexOrThrow(_cursor, "actualProgramme");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final int _cursorIndexOfCategoryPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryPosition");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
          final int _cursorIndexOfDaysTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "daysTimeshift");
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgId");
          final int _cursorIndexOfFocusLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "focusLeft");
          final int _cursorIndexOfHasFocus = CursorUtil.getColumnIndexOrThrow(_cursor, "hasFocus");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfIsPlayingNow = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayingNow");
          final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final List<ItemChannelListPlayerModel> _result = new ArrayList<ItemChannelListPlayerModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ItemChannelListPlayerModel _item;
            _item = new ItemChannelListPlayerModel();
            final String _tmpActualProgramme;
            if (_cursor.isNull(_cursorIndexOfActualProgramme)) {
              _tmpActualProgramme = null;
            } else {
              _tmpActualProgramme = _cursor.getString(_cursorIndexOfActualProgramme);
            }
            _item.setActualProgramme(_tmpActualProgramme);
            final String _tmpCategoryName;
            if (_cursor.isNull(_cursorIndexOfCategoryName)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
            }
            _item.setCategoryName(_tmpCategoryName);
            final int _tmpCategoryPosition;
            _tmpCategoryPosition = _cursor.getInt(_cursorIndexOfCategoryPosition);
            _item.setCategoryPosition(_tmpCategoryPosition);
            final int _tmpChannelNum;
            _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
            _item.setChannelNum(_tmpChannelNum);
            final int _tmpDaysTimeshift;
            _tmpDaysTimeshift = _cursor.getInt(_cursorIndexOfDaysTimeshift);
            _item.setDaysTimeshift(_tmpDaysTimeshift);
            final int _tmpDbId;
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            _item.setDbId(_tmpDbId);
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            _item.setEpgId(_tmpEpgId);
            final int _tmpFocusLeft;
            _tmpFocusLeft = _cursor.getInt(_cursorIndexOfFocusLeft);
            _item.setFocusLeft(_tmpFocusLeft);
            final boolean _tmpHasFocus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasFocus);
            _tmpHasFocus = Converters.fromBoolean(_tmp);
            _item.setHasFocus(_tmpHasFocus);
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            _item.setIconUrl(_tmpIconUrl);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = Converters.fromBoolean(_tmp_1);
            _item.setFavorite(_tmpIsFavorite);
            final boolean _tmpIsPlayingNow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlayingNow);
            _tmpIsPlayingNow = Converters.fromBoolean(_tmp_2);
            _item.setPlayingNow(_tmpIsPlayingNow);
            final int _tmpStreamId;
            _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
            _item.setStreamId(_tmpStreamId);
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            _item.setStreamUrl(_tmpStreamUrl);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the search statement to Room's pool once the callable is collected.
        _statement.release();
      }
    });
  }

  // Reports that this DAO needs no type converters supplied by Room; Converters is called directly
  // through its static methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
