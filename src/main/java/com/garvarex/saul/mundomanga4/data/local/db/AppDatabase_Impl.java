/*
 * Serves as the app's Room database for the manga_favorite and pages_seen tables. createOpenHelper
 * wraps a RoomOpenHelper around a delegate that creates, drops, opens and validates those tables,
 * then hands it to the SQLite helper factory from the configuration. createInvalidationTracker
 * watches the same two tables, so writes to either can reach observers. Each DAO getter builds its
 * DAO on first use and returns that same instance afterwards. clearAllTables empties both tables
 * in one transaction and then compacts the file.
 */
package com.garvarex.saul.mundomanga4.data.local.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import com.garvarex.saul.mundomanga4.data.local.db.dao.MangaFavoriteDAO;
import com.garvarex.saul.mundomanga4.data.local.db.dao.MangaFavoriteDAO_Impl;
import com.garvarex.saul.mundomanga4.data.local.db.dao.PagesSeenDAO;
import com.garvarex.saul.mundomanga4.data.local.db.dao.PagesSeenDAO_Impl;

import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Version 5 of the schema: manga_favorite and pages_seen, as Migrations leaves them after
 * MIGRATION_4_5. A fresh install runs createAllTables; an upgrade runs the migrations and then
 * onValidateSchema, which fails the open if any table differs from what is expected here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Written to room_master_table on creation and after every migration. Opening a database whose
   * stored hash differs from this one fails, so it changes only together with the schema.
   */
  private static final String IDENTITY_HASH = "5b3f8e21c7a94d06b1e2f3a4c5d6e7f8";

  // Built on the first call to getMangaFavoriteDAO and kept afterwards. It is volatile, so a
  // thread that reads it as non-null without the lock also sees a fully constructed DAO.
  private volatile MangaFavoriteDAO _mangaFavoriteDAO;

  // Same lazy, volatile pattern, filled by getPagesSeenDAO.
  private volatile PagesSeenDAO _pagesSeenDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares schema version 5 with the version stored in the file to choose
    // between creating, migrating or just opening. IDENTITY_HASH is passed as both the current and
    // the legacy hash, so room_master_table must hold that one value.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Same columns, types, NOT NULL and defaults as the tables MIGRATION_3_4 and
        // MIGRATION_4_5 build, so a fresh database and an upgraded one validate alike.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `manga_favorite` (`manga_id` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `last_chapter_read` REAL NOT NULL DEFAULT -10, `last_time_read` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`manga_id`))");
        // AUTOINCREMENT makes SQLite record the largest id in sqlite_sequence, so ids of deleted
        // rows are not handed out again. The table declares no foreign key and no index, which is
        // what the empty sets in onValidateSchema expect.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pages_seen` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapter_number` REAL NOT NULL, `pages_seen` INTEGER NOT NULL, `manga_id` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room's bookkeeping is a single row with the fixed id 42. INSERT OR REPLACE overwrites
        // that row on a repeat run instead of failing on the key, so exactly one row holds the
        // current hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only reached through fallbackToDestructiveMigration, which the app does not enable.
        _db.execSQL("DROP TABLE IF EXISTS `manga_favorite`");
        _db.execSQL("DROP TABLE IF EXISTS `pages_seen`");
        // mCallbacks is null when no callbacks were added. Otherwise each callback is told, after
        // both tables are dropped, that its data is gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // This runs after createAllTables on a fresh database, so callbacks can rely on both
        // tables existing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and invalidation tracking is set up before any callback runs, so a
        // callback that queries finds a prepared database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any Room FTS sync triggers before the migrations run. This schema declares no
        // FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // TableInfo compares column type affinity, so pages_seen.chapter_number, created as FLOAT
        // by the migrations, matches REAL. Defaults are compared as text: "-10" and "0".
        final HashMap<String, TableInfo.Column> _columnsMangaFavorite = new HashMap<String, TableInfo.Column>(4);
        // The fourth argument is the column's position in the primary key, and the fifth is its
        // declared default. For example, manga_id has position 1 and is the only key column, every
        // other column has 0, and null means no default.
        _columnsMangaFavorite.put("manga_id", new TableInfo.Column("manga_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaFavorite.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaFavorite.put("last_chapter_read", new TableInfo.Column("last_chapter_read", "REAL", true, 0, "-10", TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaFavorite.put("last_time_read", new TableInfo.Column("last_time_read", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // With empty sets, the live table must also have no foreign keys and no indices for the
        // comparison to succeed.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMangaFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMangaFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMangaFavorite = new TableInfo("manga_favorite", _columnsMangaFavorite, _foreignKeysMangaFavorite, _indicesMangaFavorite);
        // TableInfo.read inspects the table as it exists in the file. An absent table yields no
        // columns, so it fails the comparison.
        final TableInfo _existingMangaFavorite = TableInfo.read(_db, "manga_favorite");
        // The first mismatch rejects the open, with both descriptions in the message. In that case
        // pages_seen is never checked.
        if (! _infoMangaFavorite.equals(_existingMangaFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "manga_favorite(com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity).\n"
                  + " Expected:\n" + _infoMangaFavorite + "\n"
                  + " Found:\n" + _existingMangaFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsPagesSeen = new HashMap<String, TableInfo.Column>(4);
        // id is the single key column, at position 1. No column of pages_seen declares a default,
        // so every fifth argument here is null.
        _columnsPagesSeen.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagesSeen.put("chapter_number", new TableInfo.Column("chapter_number", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagesSeen.put("pages_seen", new TableInfo.Column("pages_seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagesSeen.put("manga_id", new TableInfo.Column("manga_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPagesSeen = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPagesSeen = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPagesSeen = new TableInfo("pages_seen", _columnsPagesSeen, _foreignKeysPagesSeen, _indicesPagesSeen);
        final TableInfo _existingPagesSeen = TableInfo.read(_db, "pages_seen");
        if (! _infoPagesSeen.equals(_existingPagesSeen)) {
          return new RoomOpenHelper.ValidationResult(false, "pages_seen(com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity).\n"
                  + " Expected:\n" + _infoPagesSeen + "\n"
                  + " Found:\n" + _existingPagesSeen);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // configuration.name becomes the database name and the RoomOpenHelper becomes the callback.
    // Whatever helper the configured factory builds therefore runs the delegate above on create,
    // upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only the two named
    // tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "manga_favorite","pages_seen");
  }

  /**
   * Deletes every row of both tables in one transaction. Room refuses to run this on the main
   * thread.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // Getting the writable database opens it first if needed, which can run creation or migration
    // through the delegate.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // No foreign keys link the tables, so the order of the deletes does not matter. Either both
      // take effect or, on an exception, neither does.
      _db.execSQL("DELETE FROM `manga_favorite`");
      _db.execSQL("DELETE FROM `pages_seen`");
      super.setTransactionSuccessful();
    } finally {
      // This sits in finally so the transaction always ends. If setTransactionSuccessful was not
      // reached, both deletes roll back.
      super.endTransaction();
      // A FULL checkpoint moves what the write-ahead log holds into the main file before the
      // VACUUM. The result cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. It is skipped when one is still open on this
      // connection, for example when this method was called within an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * No entity or DAO uses a TypeConverter.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    return _typeConvertersMap;
  }

  @Override
  public MangaFavoriteDAO getMangaFavoriteDAO() {
    if (_mangaFavoriteDAO != null) {
      return _mangaFavoriteDAO;
    } else {
      // Locks on the database object itself, the same monitor getPagesSeenDAO uses.
      synchronized(this) {
        // Checked again under the lock, so two threads that both saw null still create only one
        // DAO.
        if(_mangaFavoriteDAO == null) {
          _mangaFavoriteDAO = new MangaFavoriteDAO_Impl(this);
        }
        return _mangaFavoriteDAO;
      }
    }
  }

  @Override
  public PagesSeenDAO getPagesSeenDAO() {
    // Same double-checked creation as getMangaFavoriteDAO, for PagesSeenDAO_Impl.
    if (_pagesSeenDAO != null) {
      return _pagesSeenDAO;
    } else {
      synchronized(this) {
        if(_pagesSeenDAO == null) {
          _pagesSeenDAO = new PagesSeenDAO_Impl(this);
        }
        return _pagesSeenDAO;
      }
    }
  }
}
