/*
 * Gives Room the open helper, invalidation tracker, table clearing and DAO for PagePilotDatabase.
 * Room calls createOpenHelper when the database is built. On a new file the delegate creates
 * pdfvisited and records the identity hash; on each open the stored hash is compared, and onOpen
 * then keeps the connection and starts change tracking. onValidateSchema checks the table's real
 * shape when RoomOpenHelper asks for it. The DAO is created on first request and then shared.
 */
package com.dradenor.pagepilot.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dradenor.pagepilot.data.pdfvisited.PdfVisitedDao;
import com.dradenor.pagepilot.data.pdfvisited.PdfVisitedDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the shape Room's processor generates, since the processor does not run here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PagePilotDatabase_Impl extends PagePilotDatabase {
  // Stored in room_master_table at creation and given to RoomOpenHelper as both current and legacy
  // hash; a stored hash that differs makes later opens fail, so it has to change with the schema.
  private static final String IDENTITY_HASH = "7c1f0a3e9b2d4c5e8f6a1b2c3d4e5f60";

  private volatile PdfVisitedDao _pdfVisitedDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // file_uri is the primary key, so the table holds at most one row per document;
        // onValidateSchema expects exactly these two columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pdfvisited` (`file_uri` TEXT NOT NULL, `page_index` INTEGER NOT NULL, PRIMARY KEY(`file_uri`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `pdfvisited`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Keeps the open connection in RoomDatabase and sets up the invalidation tracker on it, so
        // observers of pdfvisited learn of writes.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsPdfvisited = new HashMap<String, TableInfo.Column>(2);
        // Primary-key position 1 makes file_uri the key's only column, and 0 leaves page_index out
        // of it; both are NOT NULL.
        _columnsPdfvisited.put("file_uri", new TableInfo.Column("file_uri", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfvisited.put("page_index", new TableInfo.Column("page_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoPdfvisited = new TableInfo("pdfvisited", _columnsPdfvisited, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingPdfvisited = TableInfo.read(db, "pdfvisited");
        // Any difference in columns, key, foreign keys or indices gives a failed result carrying
        // both descriptions, which RoomOpenHelper raises as an error instead of using the table.
        if (!_infoPdfvisited.equals(_existingPdfvisited)) {
          return new RoomOpenHelper.ValidationResult(false, "pdfvisited(com.dradenor.pagepilot.data.pdfvisited.PdfVisited).\n Expected:\n" + _infoPdfvisited + "\n Found:\n" + _existingPdfvisited);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Only pdfvisited is watched; the empty maps mean no shadow tables and no views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "pdfvisited");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pdfvisited`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL checkpoint and VACUUM return freed pages to the file;
      // VACUUM is skipped while an outer transaction is still open, because SQLite refuses it
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO declares the type converters it needs, and Room checks them against those given to
    // the builder.
    _typeConvertersMap.put(PdfVisitedDao.class, PdfVisitedDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  @NonNull
  public PdfVisitedDao getPdfVisitedDao() {
    // Double-checked locking on the volatile field: the first caller builds the DAO inside the
    // lock, and later callers return it without locking.
    if (_pdfVisitedDao != null) {
      return _pdfVisitedDao;
    } else {
      synchronized(this) {
        if(_pdfVisitedDao == null) {
          _pdfVisitedDao = new PdfVisitedDao_Impl(this);
        }
        return _pdfVisitedDao;
      }
    }
  }
}
