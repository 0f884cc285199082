/*
 * Persists AppSettingEntity rows in SQLite through Room. The constructor builds one adapter each
 * for insert, delete and update, and each write method runs its adapter once inside a transaction
 * on the shared database, so a thrown error leaves the table unchanged. getById reads one row back
 * by hand. The three booleans are written as 1 or 0 and turned back into booleans with a nonzero
 * test when the cursor is read.
 */
package ru.braralio.provider.bd;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppSettingDao_Impl implements AppSettingDao {
  // Shared by every adapter and by getById; the three write methods open and close their
  // transactions on this instance.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppSettingEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppSettingEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppSettingEntity;

  public AppSettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Created once here and kept for every later insert, so its SQL text stays fixed for the life
    // of this object.
    this.__insertionAdapterOfAppSettingEntity = new EntityInsertionAdapter<AppSettingEntity>(__db) {
      @Override
      public String createQuery() {
        // Inserting an id that already exists is skipped, as the DAO declares; the stored row stays.
        return "INSERT OR IGNORE INTO `AppSettingEntity`(`id`,`onHeadphones`,`onService`,`onEconomyMode`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppSettingEntity value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // Booleans are stored as 1 or 0, and getById maps any nonzero value back to true, so true
        // goes in as 1 and comes out as true.
        _tmp = value.getOnHeadphones() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getOnService() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getOnEconomyMode() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
      }
    };
    this.__deletionAdapterOfAppSettingEntity = new EntityDeletionOrUpdateAdapter<AppSettingEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AppSettingEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppSettingEntity value) {
        // The delete matches on id alone; the entity's other fields are not bound and have no
        // effect.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAppSettingEntity = new EntityDeletionOrUpdateAdapter<AppSettingEntity>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 and 5 both take getId, so the SET keeps the row's id as it is. An id with no
        // row changes nothing and adds nothing, and a constraint failure aborts the statement with
        // an exception.
        return "UPDATE OR ABORT `AppSettingEntity` SET `id` = ?,`onHeadphones` = ?,`onService` = ?,`onEconomyMode` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppSettingEntity value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.getOnHeadphones() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getOnService() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getOnEconomyMode() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public void insert(final AppSettingEntity appSettingEntity) {
    // If the adapter throws, setTransactionSuccessful is never reached, and endTransaction in
    // finally rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppSettingEntity.insert(appSettingEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AppSettingEntity appSettingEntity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAppSettingEntity.handle(appSettingEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AppSettingEntity appSettingEntity) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAppSettingEntity.handle(appSettingEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AppSettingEntity getById(final long id) {
    final String _sql = "SELECT * FROM AppSettingEntity WHERE id= ?";
    // The query object comes from Room's pool with room for one argument; release in finally
    // returns it after the cursor is closed, even when reading throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow fails at once if the result lacks a column, rather than reading from
      // a wrong index.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOnHeadphones = _cursor.getColumnIndexOrThrow("onHeadphones");
      final int _cursorIndexOfOnService = _cursor.getColumnIndexOrThrow("onService");
      final int _cursorIndexOfOnEconomyMode = _cursor.getColumnIndexOrThrow("onEconomyMode");
      final AppSettingEntity _result;
      // Only the first row is read; when no row has this id the method returns null, so callers
      // must check for it.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmpOnHeadphones;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfOnHeadphones);
        _tmpOnHeadphones = _tmp != 0;
        final boolean _tmpOnService;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOnService);
        _tmpOnService = _tmp_1 != 0;
        final boolean _tmpOnEconomyMode;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfOnEconomyMode);
        _tmpOnEconomyMode = _tmp_2 != 0;
        _result = new AppSettingEntity(_tmpId,_tmpOnHeadphones,_tmpOnService,_tmpOnEconomyMode);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
