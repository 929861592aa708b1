/*
 * Implements MangaFavoriteDAO over a RoomDatabase by binding MangaFavoriteEntity fields to SQL
 * parameters and turning cursor rows back into entities. The constructor builds one insert adapter
 * and one update adapter that the write methods share, and each write runs inside its own
 * transaction, so a failing statement rolls back. Two reads bind their arguments when the method
 * is called but query only when the returned Single is subscribed; getFavoriteMangaWithId instead
 * queries at once on the caller's thread. The favorite flag is stored as 0 or 1, and any nonzero
 * value reads back as true.
 */
package com.garvarex.saul.mundomanga4.data.local.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MangaFavoriteDAO_Impl implements MangaFavoriteDAO {
  private final RoomDatabase __db;

  // Shared by insert and insertAll; it holds the prepared INSERT statement and binds one entity
  // per execution.
  private final EntityInsertionAdapter<MangaFavoriteEntity> __insertionAdapterOfMangaFavoriteEntity;

  // Used by update; its statement finds the row to change by the entity's own manga_id.
  private final EntityDeletionOrUpdateAdapter<MangaFavoriteEntity> __updateAdapterOfMangaFavoriteEntity;

  public MangaFavoriteDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMangaFavoriteEntity = new EntityInsertionAdapter<MangaFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `manga_favorite` (`manga_id`,`favorite`,`last_chapter_read`,`last_time_read`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MangaFavoriteEntity value) {
        // A null manga id is bound as SQL NULL rather than passed to bindString.
        if (value.getMangaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMangaId());
        }
        // SQLite has no boolean type, so the flag is written as 1 or 0. For example, an entity
        // with favorite true, last chapter 12.5 and time 1000 binds 1, 12.5 and 1000 to parameters
        // 2 to 4.
        final int _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindDouble(3, value.getLastChapterRead());
        stmt.bindLong(4, value.getLastTimeRead());
      }
    };
    this.__updateAdapterOfMangaFavoriteEntity = new EntityDeletionOrUpdateAdapter<MangaFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `manga_favorite` SET `manga_id` = ?,`favorite` = ?,`last_chapter_read` = ?,`last_time_read` = ? WHERE `manga_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MangaFavoriteEntity value) {
        if (value.getMangaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMangaId());
        }
        final int _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindDouble(3, value.getLastChapterRead());
        stmt.bindLong(4, value.getLastTimeRead());
        // Parameter 5 fills the WHERE clause with the same manga id as parameter 1, so the update
        // rewrites the row that already has this id and cannot move it to a new id. If no row
        // matches, nothing changes and no error is raised.
        if (value.getMangaId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMangaId());
        }
      }
    };
  }

  @Override
  public Completable insert(MangaFavoriteEntity mangaFavorite) {
    // fromCallable defers the work, so nothing is written until the Completable is subscribed, and
    // each subscription runs the insert again.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfMangaFavoriteEntity.insert(mangaFavorite);
          // This is reached only if the insert did not throw. Otherwise endTransaction rolls the
          // insert back and the exception becomes the Completable's error.
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Unit> insertAll(List<MangaFavoriteEntity> mangaFavorites) {
    return Single.fromCallable(new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All rows go through one transaction, so a conflict on any row aborts the whole list.
          // An empty list inserts nothing and still emits Unit.
          __insertionAdapterOfMangaFavoriteEntity.insert(mangaFavorites);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable update(MangaFavoriteEntity mangaFavorite) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the UPDATE for this one entity, and the count of changed rows it returns
          // is discarded.
          __updateAdapterOfMangaFavoriteEntity.handle(mangaFavorite);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<MangaFavoriteEntity> getMangaPreferencesWithId(String mangaId) {
    final String _sql = "SELECT * FROM manga_favorite WHERE manga_id = ?";
    // The statement is taken from a shared pool and bound now, so the later query uses the mangaId
    // given to this call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mangaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mangaId);
    }
    // createSingle calls the callable on subscription, and every subscription re-runs the query
    // with the same bound statement.
    return RxRoom.createSingle(new Callable<MangaFavoriteEntity>() {
      @Override
      public MangaFavoriteEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails the query with an exception if the result lacks one of
          // these columns.
          final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfLastChapterRead = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_read");
          final int _cursorIndexOfLastTimeRead = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time_read");
          final MangaFavoriteEntity _result;
          // Only the first row is read; any further rows returned for the same id are ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpMangaId;
            _tmpMangaId = _cursor.getString(_cursorIndexOfMangaId);
            final boolean _tmpFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp != 0;
            final double _tmpLastChapterRead;
            _tmpLastChapterRead = _cursor.getDouble(_cursorIndexOfLastChapterRead);
            final long _tmpLastTimeRead;
            _tmpLastTimeRead = _cursor.getLong(_cursorIndexOfLastTimeRead);
            _result = new MangaFavoriteEntity(_tmpMangaId,_tmpFavorite,_tmpLastChapterRead,_tmpLastTimeRead);
          } else {
            _result = null;
          }
          // When no row matches, the Single fails with EmptyResultSetException instead of emitting
          // null, so callers must handle that error for a manga that has no row yet.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement goes back only when this callable is garbage collected, because the
      // Single may be subscribed more than once.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public MangaFavoriteEntity getFavoriteMangaWithId(String mangaId, boolean isFavorite) {
    final String _sql = "SELECT * FROM manga_favorite WHERE manga_id = ? AND favorite = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (mangaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mangaId);
    }
    _argIndex = 2;
    final int _tmp = isFavorite ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Fails fast if the current thread is inside a suspending transaction, where this blocking
    // query is not allowed.
    __db.assertNotSuspendingTransaction();
    // Unlike the other reads, this query runs immediately and blocks the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfLastChapterRead = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_read");
      final int _cursorIndexOfLastTimeRead = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time_read");
      final MangaFavoriteEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpMangaId;
        _tmpMangaId = _cursor.getString(_cursorIndexOfMangaId);
        final boolean _tmpFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp_1 != 0;
        final double _tmpLastChapterRead;
        _tmpLastChapterRead = _cursor.getDouble(_cursorIndexOfLastChapterRead);
        final long _tmpLastTimeRead;
        _tmpLastTimeRead = _cursor.getLong(_cursorIndexOfLastTimeRead);
        _result = new MangaFavoriteEntity(_tmpMangaId,_tmpFavorite,_tmpLastChapterRead,_tmpLastTimeRead);
      } else {
        // With no row matching both the id and the flag, the method returns null rather than
        // throwing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released right after its single use, since no deferred callable holds it.
      _statement.release();
    }
  }

  @Override
  public Single<List<MangaFavoriteEntity>> getAllFavoriteDataMangas(boolean isFavorite) {
    final String _sql = "SELECT * FROM manga_favorite WHERE favorite = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isFavorite ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return RxRoom.createSingle(new Callable<List<MangaFavoriteEntity>>() {
      @Override
      public List<MangaFavoriteEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfLastChapterRead = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_read");
          final int _cursorIndexOfLastTimeRead = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time_read");
          // getCount sizes the list up front, and an empty result gives an empty list rather than
          // an error.
          final List<MangaFavoriteEntity> _result = new ArrayList<MangaFavoriteEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once.
          while(_cursor.moveToNext()) {
            final MangaFavoriteEntity _item;
            final String _tmpMangaId;
            _tmpMangaId = _cursor.getString(_cursorIndexOfMangaId);
            final boolean _tmpFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp_1 != 0;
            final double _tmpLastChapterRead;
            _tmpLastChapterRead = _cursor.getDouble(_cursorIndexOfLastChapterRead);
            final long _tmpLastTimeRead;
            _tmpLastTimeRead = _cursor.getLong(_cursorIndexOfLastTimeRead);
            _item = new MangaFavoriteEntity(_tmpMangaId,_tmpFavorite,_tmpLastChapterRead,_tmpLastTimeRead);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement only once this callable is collected, so repeated
        // subscriptions can keep reusing it.
        _statement.release();
      }
    });
  }
}
