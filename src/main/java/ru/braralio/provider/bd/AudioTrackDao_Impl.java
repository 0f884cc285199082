/*
 * Stores and reads AudioTrackEntity rows in SQLite through Room. The constructor builds one
 * insert, one delete and one update adapter, and each public write method runs one adapter call
 * inside a transaction on the shared database, rolling back if it throws. All four read methods
 * follow one pattern: acquire a pooled query, bind the argument, look up every column index by
 * name, copy each row into a new entity through its nine-argument constructor, then close the
 * cursor and release the query in finally. Nullable text fields are written as SQL NULL and come
 * back as null.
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
public final class AudioTrackDao_Impl implements AudioTrackDao {
  // The single database used by all three adapters and all four queries.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAudioTrackEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAudioTrackEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAudioTrackEntity;

  public AudioTrackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioTrackEntity = new EntityInsertionAdapter<AudioTrackEntity>(__db) {
      @Override
      public String createQuery() {
        // A duplicate id is skipped, as the DAO declares; the stored row stays. The placeholder order
        // must match the bind indexes below: position 1 is id and position 9 is duration.
        return "INSERT OR IGNORE INTO `AudioTrackEntity`(`id`,`title`,`artist`,`src`,`storage`,`contentUrl`,`albumId`,`coverUrl`,`duration`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioTrackEntity value) {
        stmt.bindLong(1, value.getId());
        // Text columns accept null: a null getter value binds SQL NULL instead of calling
        // bindString, which keeps the placeholder count intact.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getArtist() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getArtist());
        }
        if (value.getSrc() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSrc());
        }
        if (value.getStorage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStorage());
        }
        if (value.getContentUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getContentUrl());
        }
        // albumId is bound with no null check, and getByAlbumId later filters on this column.
        stmt.bindLong(7, value.getAlbumId());
        if (value.getCoverUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCoverUrl());
        }
        // duration is bound as a long but read back with getInt, so values must stay within int
        // range to come back unchanged.
        stmt.bindLong(9, value.getDuration());
      }
    };
    this.__deletionAdapterOfAudioTrackEntity = new EntityDeletionOrUpdateAdapter<AudioTrackEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the rest of the passed entity has no effect on which row is
        // removed.
        return "DELETE FROM `AudioTrackEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioTrackEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAudioTrackEntity = new EntityDeletionOrUpdateAdapter<AudioTrackEntity>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: nine for SET in the same column order as the insert, and the tenth for
        // the WHERE id.
        return "UPDATE OR ABORT `AudioTrackEntity` SET `id` = ?,`title` = ?,`artist` = ?,`src` = ?,`storage` = ?,`contentUrl` = ?,`albumId` = ?,`coverUrl` = ?,`duration` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioTrackEntity value) {
        // These are the same bindings as the insert adapter for positions 1 to 9, so any change to
        // the column list has to be made in both adapters.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getArtist() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getArtist());
        }
        if (value.getSrc() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSrc());
        }
        if (value.getStorage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStorage());
        }
        if (value.getContentUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getContentUrl());
        }
        stmt.bindLong(7, value.getAlbumId());
        if (value.getCoverUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCoverUrl());
        }
        stmt.bindLong(9, value.getDuration());
        // Binding the same id at 1 and 10 keeps each row's key fixed, so an update cannot move a
        // track to another id. If no row has that id, nothing is written.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public void insert(final AudioTrackEntity audioTrackEntity) {
    __db.beginTransaction();
    try {
      // OR IGNORE raises no error on a duplicate, so the transaction commits even when no row was
      // added; only a thrown error rolls back.
      __insertionAdapterOfAudioTrackEntity.insert(audioTrackEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AudioTrackEntity audioTrackEntity) {
    __db.beginTransaction();
    try {
      // handle runs the DELETE once for this entity. The DAO method returns nothing, so a missing
      // id gives the caller no signal.
      __deletionAdapterOfAudioTrackEntity.handle(audioTrackEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AudioTrackEntity audioTrackEntity) {
    __db.beginTransaction();
    try {
      // Under UPDATE OR ABORT, a constraint violation throws out of handle and skips
      // setTransactionSuccessful, so endTransaction rolls back.
      __updateAdapterOfAudioTrackEntity.handle(audioTrackEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AudioTrackEntity> getAll() {
    // SQLite table names ignore case, so this lowercase name and the uppercase ones below all
    // refer to AudioTrackEntity.
    final String _sql = "SELECT * FROM audiotrackentity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once per query, outside the row loop, so a missing column
      // throws before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfSrc = _cursor.getColumnIndexOrThrow("src");
      final int _cursorIndexOfStorage = _cursor.getColumnIndexOrThrow("storage");
      final int _cursorIndexOfContentUrl = _cursor.getColumnIndexOrThrow("contentUrl");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("coverUrl");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      // The list is sized from the row count, so an empty table yields an empty list, never null.
      final List<AudioTrackEntity> _result = new ArrayList<AudioTrackEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AudioTrackEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        // A NULL text column comes back from getString as null, mirroring the null binding in the
        // adapters.
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        final String _tmpSrc;
        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
        final String _tmpStorage;
        _tmpStorage = _cursor.getString(_cursorIndexOfStorage);
        final String _tmpContentUrl;
        _tmpContentUrl = _cursor.getString(_cursorIndexOfContentUrl);
        final long _tmpAlbumId;
        _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        // The arguments follow the constructor order: id, title, artist, src, storage, contentUrl,
        // albumId, coverUrl, duration.
        _item = new AudioTrackEntity(_tmpId,_tmpTitle,_tmpArtist,_tmpSrc,_tmpStorage,_tmpContentUrl,_tmpAlbumId,_tmpCoverUrl,_tmpDuration);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query frees both even if a column read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AudioTrackEntity getById(final long id) {
    final String _sql = "SELECT * FROM AUDIOTRACKENTITY WHERE id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfSrc = _cursor.getColumnIndexOrThrow("src");
      final int _cursorIndexOfStorage = _cursor.getColumnIndexOrThrow("storage");
      final int _cursorIndexOfContentUrl = _cursor.getColumnIndexOrThrow("contentUrl");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("coverUrl");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final AudioTrackEntity _result;
      // moveToFirst is false when no track has this id, and the method then returns null instead
      // of throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        final String _tmpSrc;
        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
        final String _tmpStorage;
        _tmpStorage = _cursor.getString(_cursorIndexOfStorage);
        final String _tmpContentUrl;
        _tmpContentUrl = _cursor.getString(_cursorIndexOfContentUrl);
        final long _tmpAlbumId;
        _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        // This is the same row mapping as getAll, applied to a single row.
        _result = new AudioTrackEntity(_tmpId,_tmpTitle,_tmpArtist,_tmpSrc,_tmpStorage,_tmpContentUrl,_tmpAlbumId,_tmpCoverUrl,_tmpDuration);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AudioTrackEntity> getByAlbumId(final long albumId) {
    // Returns every track whose albumId equals the argument, in whatever order SQLite yields them
    // because there is no ORDER BY. No match gives an empty list.
    final String _sql = "SELECT * FROM AUDIOTRACKENTITY WHERE albumId= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, albumId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfSrc = _cursor.getColumnIndexOrThrow("src");
      final int _cursorIndexOfStorage = _cursor.getColumnIndexOrThrow("storage");
      final int _cursorIndexOfContentUrl = _cursor.getColumnIndexOrThrow("contentUrl");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("coverUrl");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final List<AudioTrackEntity> _result = new ArrayList<AudioTrackEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once,
      // including the first.
      while(_cursor.moveToNext()) {
        final AudioTrackEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        final String _tmpSrc;
        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
        final String _tmpStorage;
        _tmpStorage = _cursor.getString(_cursorIndexOfStorage);
        final String _tmpContentUrl;
        _tmpContentUrl = _cursor.getString(_cursorIndexOfContentUrl);
        final long _tmpAlbumId;
        _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item = new AudioTrackEntity(_tmpId,_tmpTitle,_tmpArtist,_tmpSrc,_tmpStorage,_tmpContentUrl,_tmpAlbumId,_tmpCoverUrl,_tmpDuration);
        _result.add(_item);
      }
      // A list is always returned, possibly empty, so callers need not check for null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AudioTrackEntity getByTitle(final String title) {
    final String _sql = "SELECT * FROM AUDIOTRACKENTITY WHERE title= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null title binds SQL NULL. Because title = NULL is never true in SQL, a null argument
    // always ends in a null result.
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfSrc = _cursor.getColumnIndexOrThrow("src");
      final int _cursorIndexOfStorage = _cursor.getColumnIndexOrThrow("storage");
      final int _cursorIndexOfContentUrl = _cursor.getColumnIndexOrThrow("contentUrl");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("coverUrl");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final AudioTrackEntity _result;
      // If several tracks share the title, only the first row the query yields is returned, and
      // which row that is stays unfixed because there is no ORDER BY.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        final String _tmpSrc;
        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
        final String _tmpStorage;
        _tmpStorage = _cursor.getString(_cursorIndexOfStorage);
        final String _tmpContentUrl;
        _tmpContentUrl = _cursor.getString(_cursorIndexOfContentUrl);
        final long _tmpAlbumId;
        _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _result = new AudioTrackEntity(_tmpId,_tmpTitle,_tmpArtist,_tmpSrc,_tmpStorage,_tmpContentUrl,_tmpAlbumId,_tmpCoverUrl,_tmpDuration);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // These run on every path, so the cursor and the pooled query are released even when mapping
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
