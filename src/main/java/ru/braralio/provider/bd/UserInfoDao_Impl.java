/*
 * Stores and reads UserInfoEntity rows through Room; each row holds an integer id, a byte array
 * kept as a BLOB, and an integer column named i. Insert, delete and update each run one prebuilt
 * adapter inside a transaction on the shared database, so a thrown error rolls the write back.
 * getAll and getById read rows through pooled queries and rebuild entities with the three-argument
 * constructor, closing the cursor and releasing the query in finally.
 */
package ru.braralio.provider.bd;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserInfoDao_Impl implements UserInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUserInfoEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserInfoEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserInfoEntity;

  public UserInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserInfoEntity = new EntityInsertionAdapter<UserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // A duplicate id is skipped, as the DAO declares; the stored row stays.
        return "INSERT OR IGNORE INTO `UserInfoEntity`(`id`,`bytes`,`i`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfoEntity value) {
        stmt.bindLong(1, value.getId());
        // A null byte array is stored as SQL NULL, and getBlob later returns null for it, so null
        // survives the round trip.
        if (value.getBytes() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.getBytes());
        }
        // getI is bound as a long into column i, and both queries read it back with getInt as the
        // third constructor argument.
        stmt.bindLong(3, value.getI());
      }
    };
    this.__deletionAdapterOfUserInfoEntity = new EntityDeletionOrUpdateAdapter<UserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserInfoEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfoEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfUserInfoEntity = new EntityDeletionOrUpdateAdapter<UserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is bound at positions 1 and 4, so an update rewrites bytes and i of the row with
        // that id and never changes its key.
        return "UPDATE OR ABORT `UserInfoEntity` SET `id` = ?,`bytes` = ?,`i` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfoEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getBytes() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.getBytes());
        }
        stmt.bindLong(3, value.getI());
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public void insert(final UserInfoEntity userInfoEntity) {
    __db.beginTransaction();
    try {
      // Because OR IGNORE raises no error on a duplicate, the transaction commits even when
      // nothing was written and the existing row keeps its bytes.
      __insertionAdapterOfUserInfoEntity.insert(userInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final UserInfoEntity userInfoEntity) {
    __db.beginTransaction();
    try {
      // Only the id decides which row goes. With no match, nothing is removed and no error is
      // raised.
      __deletionAdapterOfUserInfoEntity.handle(userInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final UserInfoEntity userInfoEntity) {
    __db.beginTransaction();
    try {
      __updateAdapterOfUserInfoEntity.handle(userInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UserInfoEntity> getAll() {
    final String _sql = "SELECT * FROM UserInfoEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
      final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("i");
      // An empty table returns an empty list, not null.
      final List<UserInfoEntity> _result = new ArrayList<UserInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserInfoEntity _item;
        final int _tmpId;
        // The id is read as an int here and in getById, so stored ids must lie within int range to
        // come back unchanged.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final byte[] _tmpBytes;
        _tmpBytes = _cursor.getBlob(_cursorIndexOfBytes);
        final int _tmpFlag;
        _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
        _item = new UserInfoEntity(_tmpId,_tmpBytes,_tmpFlag);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserInfoEntity getById(final int id) {
    final String _sql = "SELECT * FROM UserInfoEntity where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id widens to long for binding; if no row has it, the result below is null.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
      final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("i");
      final UserInfoEntity _result;
      // Only the first row is used, and if no row matches the method returns null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final byte[] _tmpBytes;
        _tmpBytes = _cursor.getBlob(_cursorIndexOfBytes);
        final int _tmpFlag;
        _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
        _result = new UserInfoEntity(_tmpId,_tmpBytes,_tmpFlag);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // This runs on every path, so the cursor is closed and the pooled query returned even if
      // reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
