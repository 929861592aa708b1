/*
 * Implements PagesSeenDAO over a RoomDatabase by turning MangaChapterEntity objects into
 * pages_seen rows and back. The constructor prepares one insert adapter and one update adapter,
 * and insert and update each apply a whole list inside a single transaction, so one failing row
 * rolls back the batch. The two reads differ only in their WHERE and ORDER BY clauses. They
 * rebuild entities through the no-argument constructor and setters, assigning mangaId straight to
 * the field.
 */
package com.garvarex.saul.mundomanga4.data.local.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PagesSeenDAO_Impl implements PagesSeenDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MangaChapterEntity> __insertionAdapterOfMangaChapterEntity;

  private final EntityDeletionOrUpdateAdapter<MangaChapterEntity> __updateAdapterOfMangaChapterEntity;

  public PagesSeenDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMangaChapterEntity = new EntityInsertionAdapter<MangaChapterEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity left at id 0 lets SQLite assign
        // the key when id is the integer primary key. A nonzero id is inserted exactly as given.
        return "INSERT OR ABORT INTO `pages_seen` (`id`,`chapter_number`,`pages_seen`,`manga_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MangaChapterEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getChapterNumber());
        stmt.bindLong(3, value.getPagesSeen());
        // mangaId is read from the field rather than through a getter, and null is bound as SQL
        // NULL.
        if (value.mangaId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mangaId);
        }
      }
    };
    this.__updateAdapterOfMangaChapterEntity = new EntityDeletionOrUpdateAdapter<MangaChapterEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `pages_seen` SET `id` = ?,`chapter_number` = ?,`pages_seen` = ?,`manga_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MangaChapterEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getChapterNumber());
        stmt.bindLong(3, value.getPagesSeen());
        if (value.mangaId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mangaId);
        }
        // The WHERE clause matches on the entity's id, so an entity whose id is 0 or missing from
        // the table updates nothing.
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public Single<Unit> insert(ArrayList<MangaChapterEntity> pagesSeenArray) {
    return Single.fromCallable(new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Every entity of the list is inserted inside one transaction. A conflict aborts the
          // statement, endTransaction then rolls back any rows already inserted, and the Single
          // fails.
          __insertionAdapterOfMangaChapterEntity.insert(pagesSeenArray);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Unit> update(ArrayList<MangaChapterEntity> pagesSeenArray) {
    return Single.fromCallable(new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the UPDATE once per entity and its changed-row total is discarded,
          // so a list whose ids match nothing still emits Unit.
          __updateAdapterOfMangaChapterEntity.handleMultiple(pagesSeenArray);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<MangaChapterEntity>> getPagesSeen(String id) {
    final String _sql = "SELECT * FROM pages_seen WHERE manga_id = ?";
    // The pooled statement is bound now with id, which here is compared to manga_id, not to the
    // row id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The query runs on subscription, and a manga with no rows yields an empty list rather than an
    // error.
    return RxRoom.createSingle(new Callable<List<MangaChapterEntity>>() {
      @Override
      public List<MangaChapterEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChapterNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_number");
          final int _cursorIndexOfPagesSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "pages_seen");
          final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
          final List<MangaChapterEntity> _result = new ArrayList<MangaChapterEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MangaChapterEntity _item;
            _item = new MangaChapterEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final double _tmpChapterNumber;
            _tmpChapterNumber = _cursor.getDouble(_cursorIndexOfChapterNumber);
            _item.setChapterNumber(_tmpChapterNumber);
            final int _tmpPagesSeen;
            _tmpPagesSeen = _cursor.getInt(_cursorIndexOfPagesSeen);
            _item.setPagesSeen(_tmpPagesSeen);
            final String _tmpMangaId;
            _tmpMangaId = _cursor.getString(_cursorIndexOfMangaId);
            // mangaId is set on the field directly, matching how the adapters read it.
            _item.mangaId = _tmpMangaId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when this callable is garbage collected, so a resubscribed
      // Single can still use it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<MangaChapterEntity>> getAllPagesSeen() {
    // Ordering by manga_id keeps each manga's rows together, and rows with a NULL manga_id sort
    // first. The query does not fix the order of rows within one manga.
    final String _sql = "SELECT * FROM pages_seen ORDER BY manga_id";
    // With no arguments, nothing is bound, and the same statement serves every subscription
    // unchanged.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<MangaChapterEntity>>() {
      @Override
      public List<MangaChapterEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChapterNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_number");
          final int _cursorIndexOfPagesSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "pages_seen");
          final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
          final List<MangaChapterEntity> _result = new ArrayList<MangaChapterEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MangaChapterEntity _item;
            _item = new MangaChapterEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final double _tmpChapterNumber;
            _tmpChapterNumber = _cursor.getDouble(_cursorIndexOfChapterNumber);
            _item.setChapterNumber(_tmpChapterNumber);
            final int _tmpPagesSeen;
            _tmpPagesSeen = _cursor.getInt(_cursorIndexOfPagesSeen);
            _item.setPagesSeen(_tmpPagesSeen);
            final String _tmpMangaId;
            _tmpMangaId = _cursor.getString(_cursorIndexOfMangaId);
            _item.mangaId = _tmpMangaId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement once this callable is collected, after its last possible
      // subscription.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
