/*
 * Provides the Room database behind five tables and hands out four DAOs, all built on this object.
 * createOpenHelper builds the callback that creates the schema on a fresh file, checks each
 * table's shape after a migration, and sets up the invalidation tracker when a connection opens.
 * Each DAO getter creates its DAO the first time it is called and returns that same instance
 * afterwards. clearAllTables empties all five tables but keeps their structure, then compacts the
 * file.
 */
package ru.braralio.provider.bd;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * These fields are volatile so that a thread taking a getter's unlocked fast path sees a fully
   * built DAO, not a half-initialised one.
   */
  private volatile AudioTrackDao _audioTrackDao;

  private volatile AlbumDao _albumDao;

  private volatile UserInfoDao _userInfoDao;

  private volatile AppSettingDao _appSettingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is given schema version 6. The first hash string passed after the delegate is
    // the same value createAllTables writes into room_master_table, and the open helper checks the
    // stored value against it on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run on a file where some tables already exist without failing.
        // Each table is keyed on its integer id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AudioTrackEntity` (`id` INTEGER NOT NULL, `title` TEXT, `artist` TEXT, `src` TEXT NOT NULL, `storage` TEXT NOT NULL, `contentUrl` TEXT NOT NULL, `albumId` INTEGER NOT NULL, `coverUrl` TEXT NOT NULL, `duration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AlbumEntyty` (`id` INTEGER NOT NULL, `title` TEXT, `author` TEXT, `coverUri` TEXT NOT NULL, `src` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CookieEntity` (`id` INTEGER NOT NULL, `url` TEXT NOT NULL, `list` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserInfoEntity` (`id` INTEGER NOT NULL, `bytes` BLOB NOT NULL, `i` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppSettingEntity` (`id` INTEGER NOT NULL, `onHeadphones` INTEGER NOT NULL, `onService` INTEGER NOT NULL, `onEconomyMode` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table keeps a single row under id 42 that records the schema identity.
        // INSERT OR REPLACE overwrites that row rather than adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"103c829dd4f8526696a642a9a4ae5a18\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped. room_master_table stays, and createAllTables
        // overwrites its row when it runs.
        _db.execSQL("DROP TABLE IF EXISTS `AudioTrackEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AlbumEntyty`");
        _db.execSQL("DROP TABLE IF EXISTS `CookieEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `UserInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AppSettingEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. Otherwise the callbacks run in
        // list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker is set up before any registered
        // callback runs, so a callback that uses this database finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each table check builds the expected shape: column name, SQL type, whether the column is
        // NOT NULL, and its primary-key position (1 for id, 0 for the rest), with no foreign keys
        // or indices. TableInfo.read loads the shape actually in the file, and any difference
        // throws with both shapes in the message.
        final HashMap<String, TableInfo.Column> _columnsAudioTrackEntity = new HashMap<String, TableInfo.Column>(9);
        _columnsAudioTrackEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAudioTrackEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsAudioTrackEntity.put("artist", new TableInfo.Column("artist", "TEXT", false, 0));
        _columnsAudioTrackEntity.put("src", new TableInfo.Column("src", "TEXT", true, 0));
        _columnsAudioTrackEntity.put("storage", new TableInfo.Column("storage", "TEXT", true, 0));
        _columnsAudioTrackEntity.put("contentUrl", new TableInfo.Column("contentUrl", "TEXT", true, 0));
        _columnsAudioTrackEntity.put("albumId", new TableInfo.Column("albumId", "INTEGER", true, 0));
        _columnsAudioTrackEntity.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", true, 0));
        _columnsAudioTrackEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioTrackEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAudioTrackEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAudioTrackEntity = new TableInfo("AudioTrackEntity", _columnsAudioTrackEntity, _foreignKeysAudioTrackEntity, _indicesAudioTrackEntity);
        final TableInfo _existingAudioTrackEntity = TableInfo.read(_db, "AudioTrackEntity");
        // The checks run table by table and stop at the first mismatch, so later tables are not
        // examined once one fails.
        if (! _infoAudioTrackEntity.equals(_existingAudioTrackEntity)) {
          throw new IllegalStateException("Migration didn't properly handle AudioTrackEntity(ru.braralio.provider.bd.AudioTrackEntity).\n"
                  + " Expected:\n" + _infoAudioTrackEntity + "\n"
                  + " Found:\n" + _existingAudioTrackEntity);
        }
        // As an example, a migration that left AlbumEntyty.coverUri nullable reads back as
        // not-null false here, the equals check fails, and opening the database throws
        // IllegalStateException.
        final HashMap<String, TableInfo.Column> _columnsAlbumEntyty = new HashMap<String, TableInfo.Column>(5);
        _columnsAlbumEntyty.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAlbumEntyty.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsAlbumEntyty.put("author", new TableInfo.Column("author", "TEXT", false, 0));
        _columnsAlbumEntyty.put("coverUri", new TableInfo.Column("coverUri", "TEXT", true, 0));
        _columnsAlbumEntyty.put("src", new TableInfo.Column("src", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbumEntyty = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlbumEntyty = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlbumEntyty = new TableInfo("AlbumEntyty", _columnsAlbumEntyty, _foreignKeysAlbumEntyty, _indicesAlbumEntyty);
        final TableInfo _existingAlbumEntyty = TableInfo.read(_db, "AlbumEntyty");
        if (! _infoAlbumEntyty.equals(_existingAlbumEntyty)) {
          throw new IllegalStateException("Migration didn't properly handle AlbumEntyty(ru.braralio.provider.bd.AlbumEntyty).\n"
                  + " Expected:\n" + _infoAlbumEntyty + "\n"
                  + " Found:\n" + _existingAlbumEntyty);
        }
        final HashMap<String, TableInfo.Column> _columnsCookieEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsCookieEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCookieEntity.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsCookieEntity.put("list", new TableInfo.Column("list", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCookieEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCookieEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCookieEntity = new TableInfo("CookieEntity", _columnsCookieEntity, _foreignKeysCookieEntity, _indicesCookieEntity);
        final TableInfo _existingCookieEntity = TableInfo.read(_db, "CookieEntity");
        if (! _infoCookieEntity.equals(_existingCookieEntity)) {
          throw new IllegalStateException("Migration didn't properly handle CookieEntity(ru.braralio.provider.bd.CookieEntity).\n"
                  + " Expected:\n" + _infoCookieEntity + "\n"
                  + " Found:\n" + _existingCookieEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsUserInfoEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsUserInfoEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUserInfoEntity.put("bytes", new TableInfo.Column("bytes", "BLOB", true, 0));
        _columnsUserInfoEntity.put("i", new TableInfo.Column("i", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfoEntity = new TableInfo("UserInfoEntity", _columnsUserInfoEntity, _foreignKeysUserInfoEntity, _indicesUserInfoEntity);
        final TableInfo _existingUserInfoEntity = TableInfo.read(_db, "UserInfoEntity");
        if (! _infoUserInfoEntity.equals(_existingUserInfoEntity)) {
          throw new IllegalStateException("Migration didn't properly handle UserInfoEntity(ru.braralio.provider.bd.UserInfoEntity).\n"
                  + " Expected:\n" + _infoUserInfoEntity + "\n"
                  + " Found:\n" + _existingUserInfoEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsAppSettingEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsAppSettingEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAppSettingEntity.put("onHeadphones", new TableInfo.Column("onHeadphones", "INTEGER", true, 0));
        _columnsAppSettingEntity.put("onService", new TableInfo.Column("onService", "INTEGER", true, 0));
        _columnsAppSettingEntity.put("onEconomyMode", new TableInfo.Column("onEconomyMode", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppSettingEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppSettingEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppSettingEntity = new TableInfo("AppSettingEntity", _columnsAppSettingEntity, _foreignKeysAppSettingEntity, _indicesAppSettingEntity);
        final TableInfo _existingAppSettingEntity = TableInfo.read(_db, "AppSettingEntity");
        if (! _infoAppSettingEntity.equals(_existingAppSettingEntity)) {
          throw new IllegalStateException("Migration didn't properly handle AppSettingEntity(ru.braralio.provider.bd.AppSettingEntity).\n"
                  + " Expected:\n" + _infoAppSettingEntity + "\n"
                  + " Found:\n" + _existingAppSettingEntity);
        }
      }
    }, "103c829dd4f8526696a642a9a4ae5a18", "05c760fcd702b80d164e79b730beed69");
    // The helper takes the file name from the configuration and the callback above. The factory
    // held in the configuration decides which SQLite helper implementation backs it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are notified of changes only to the tables named here, so a table added to the
    // schema must also be listed.
    return new InvalidationTracker(this, "AudioTrackEntity","AlbumEntyty","CookieEntity","UserInfoEntity","AppSettingEntity");
  }

  @Override
  public void clearAllTables() {
    // Guards against calls from the main thread before any of the blocking work below starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so a failure partway leaves every table as it was.
      // The tables themselves, and room_master_table, remain.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AudioTrackEntity`");
      _db.execSQL("DELETE FROM `AlbumEntyty`");
      _db.execSQL("DELETE FROM `CookieEntity`");
      _db.execSQL("DELETE FROM `UserInfoEntity`");
      _db.execSQL("DELETE FROM `AppSettingEntity`");
      super.setTransactionSuccessful();
    } finally {
      // This cleanup sits in finally, so the checkpoint and the VACUUM are attempted even when a
      // delete threw.
      super.endTransaction();
      // A FULL checkpoint moves write-ahead-log content back into the main file, so the VACUUM
      // that follows can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If clearAllTables was called within an outer
      // transaction, endTransaction leaves that one open, and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AudioTrackDao audioTrackDao() {
    // After the first call, the unlocked read serves every later call. The locked re-check below
    // makes two threads that race on the first call still share a single AudioTrackDao_Impl.
    if (_audioTrackDao != null) {
      return _audioTrackDao;
    } else {
      synchronized(this) {
        if(_audioTrackDao == null) {
          _audioTrackDao = new AudioTrackDao_Impl(this);
        }
        return _audioTrackDao;
      }
    }
  }

  @Override
  public AlbumDao albumDao() {
    if (_albumDao != null) {
      return _albumDao;
    } else {
      // All four getters lock on this database object, so a first call to one getter can briefly
      // block first calls to the others.
      synchronized(this) {
        if(_albumDao == null) {
          _albumDao = new AlbumDao_Impl(this);
        }
        return _albumDao;
      }
    }
  }

  @Override
  public UserInfoDao userDao() {
    // userDao returns the UserInfoDao, created once on first use and reused afterwards like the
    // others.
    if (_userInfoDao != null) {
      return _userInfoDao;
    } else {
      synchronized(this) {
        if(_userInfoDao == null) {
          _userInfoDao = new UserInfoDao_Impl(this);
        }
        return _userInfoDao;
      }
    }
  }

  @Override
  public AppSettingDao appSettingDao() {
    if (_appSettingDao != null) {
      return _appSettingDao;
    } else {
      synchronized(this) {
        if(_appSettingDao == null) {
          _appSettingDao = new AppSettingDao_Impl(this);
        }
        return _appSettingDao;
      }
    }
  }
}
