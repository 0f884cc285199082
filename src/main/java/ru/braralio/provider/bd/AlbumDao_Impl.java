/*
 * Stores and loads AlbumEntyty rows in the AlbumEntyty table of the Room database passed in. The
 * constructor builds three statement adapters, each pairing a SQL string with a bind method that
 * copies entity fields to numbered placeholders. insert, delete and update each run one adapter.
 * getAll and getById run queries through pooled RoomSQLiteQuery objects and rebuild each cursor
 * row as an AlbumEntyty by looking up columns by name. Every method works on the database directly
 * on the calling thread.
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

public final class AlbumDao_Impl implements AlbumDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter __insertionAdapterOfAlbumEntyty;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAlbumEntyty;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAlbumEntyty;

  public AlbumDao_Impl(RoomDatabase db) {
    this.db = db;
    // Built once here and reused for every insert call.
    this.__insertionAdapterOfAlbumEntyty = new EntityInsertionAdapter<AlbumEntyty>(db) {
      @Override
      public String createQuery() {
        // OR IGNORE, as the DAO declares: an insert with an id that already exists is skipped and
        // the stored row kept. The schema declares coverUri and src NOT NULL, so a row binding
        // null there is skipped the same way.
        return "INSERT OR IGNORE INTO `AlbumEntyty`(`id`,`title`,`author`,`coverUri`,`src`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlbumEntyty value) {
        // Placeholders 1 to 5 follow the column list in createQuery. Each string field is checked
        // so that a null becomes SQL NULL instead of being passed to bindString.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAuthor());
        }
        if (value.getCoverUri() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverUri());
        }
        if (value.getSrc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSrc());
        }
      }
    };
    // Deletion matches on id alone, so the other fields of the passed entity don't affect which
    // row goes; an id with no stored row deletes nothing.
    this.__deletionAdapterOfAlbumEntyty = new EntityDeletionOrUpdateAdapter<AlbumEntyty>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AlbumEntyty` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlbumEntyty value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAlbumEntyty = new EntityDeletionOrUpdateAdapter<AlbumEntyty>(db) {
      @Override
      public String createQuery() {
        // Every column of the row whose id equals the entity's id is rewritten. With OR ABORT, a
        // constraint failure fails the statement with an exception instead of being skipped; one
        // example is a null coverUri or src against the NOT NULL schema.
        return "UPDATE OR ABORT `AlbumEntyty` SET `id` = ?,`title` = ?,`author` = ?,`coverUri` = ?,`src` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlbumEntyty value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAuthor());
        }
        if (value.getCoverUri() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverUri());
        }
        if (value.getSrc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSrc());
        }
        // Position 6 is the WHERE id and carries the same value as position 1, so an update never
        // changes a row's id. An entity whose id matches no row updates nothing.
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public void insert(final AlbumEntyty album) {
    // Each write opens its own transaction. If the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back before the exception leaves the method;
    // delete and update follow the same pattern.
    db.beginTransaction();
    try {
      __insertionAdapterOfAlbumEntyty.insert(album);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(final AlbumEntyty album) {
    db.beginTransaction();
    try {
      __deletionAdapterOfAlbumEntyty.handle(album);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(final AlbumEntyty album) {
    db.beginTransaction();
    try {
      __updateAdapterOfAlbumEntyty.handle(album);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<AlbumEntyty> getAll() {
    // SQLite compares table names without regard to case, so albumentyty reaches the AlbumEntyty
    // table.
    final String _sql = "SELECT * FROM albumentyty";
    // Taken from a shared pool with zero bound arguments. The finally block hands it back with
    // release after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column positions are resolved once by name, before the loop. A missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfCoverUri = _cursor.getColumnIndexOrThrow("coverUri");
      final int _cursorIndexOfSrc = _cursor.getColumnIndexOrThrow("src");
      // Presized to the row count. An empty table yields an empty list, not null.
      final List<AlbumEntyty> _result = new ArrayList<AlbumEntyty>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlbumEntyty _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        // getString gives null for a NULL cell, so title and author may come back null, while the
        // schema keeps coverUri and src non-null.
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpCoverUri;
        _tmpCoverUri = _cursor.getString(_cursorIndexOfCoverUri);
        final String _tmpSrc;
        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
        _item = new AlbumEntyty(_tmpId,_tmpTitle,_tmpAuthor,_tmpCoverUri,_tmpSrc);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AlbumEntyty getById(long id) {
    // At most one row can match because id is the table's primary key.
    final String _sql = "SELECT * FROM ALBUMENTYTY WHERE id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfCoverUri = _cursor.getColumnIndexOrThrow("coverUri");
      final int _cursorIndexOfSrc = _cursor.getColumnIndexOrThrow("src");
      final AlbumEntyty _result;
      // Only the first row is read. When nothing matches, the method returns null, so callers must
      // check for it.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpCoverUri;
        _tmpCoverUri = _cursor.getString(_cursorIndexOfCoverUri);
        final String _tmpSrc;
        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
        _result = new AlbumEntyty(_tmpId,_tmpTitle,_tmpAuthor,_tmpCoverUri,_tmpSrc);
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
