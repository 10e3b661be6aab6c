/*
 * Stores and looks up a per-file page index in the `pdfvisited` table through Room, exposing both
 * operations as suspending calls that take a Kotlin Continuation. The constructor builds one
 * insertion adapter that insert reuses for every write. getVisited builds its query statement
 * before launching, then reads and releases it inside the callable. The database instance passed
 * in is shared by both paths.
 */
package com.dradenor.pagepilot.data.pdfvisited;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PdfVisitedDao_Impl implements PdfVisitedDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<PdfVisited> __insertionAdapterOfPdfVisited;

  public PdfVisitedDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // The adapter binds the filename to the first placeholder (SQL NULL when absent) and the page
    // index to the second, matching the column order in the INSERT. Under SQLite's OR REPLACE, a
    // row that conflicts on a unique or primary key is deleted and the new one written.
    this.__insertionAdapterOfPdfVisited = new EntityInsertionAdapter<PdfVisited>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `pdfvisited` (`file_uri`,`page_index`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfVisited value) {
        if (value.getFilename() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFilename());
        }
        stmt.bindLong(2, value.getPageindex());
      }
    };
  }

  @Override
  public Object insert(final PdfVisited pdfVisited, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached, so an exception from the adapter rolls the insert back.
        db.beginTransaction();
        try {
          __insertionAdapterOfPdfVisited.insert(pdfVisited);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getVisited(final String filename, final Continuation<? super PdfVisited> continuation) {
    final String _sql = "SELECT * FROM pdfvisited WHERE file_uri = ?";
    // The pooled statement is sized for one argument and must be released after use, which the
    // finally block at the end of the callable does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filename == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filename);
    }
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<PdfVisited>() {
      @Override
      public PdfVisited call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
          final int _cursorIndexOfPageindex = CursorUtil.getColumnIndexOrThrow(_cursor, "page_index");
          final PdfVisited _result;
          // Only the first row is read. With no matching row the result is null. For example, an
          // unknown file_uri yields null rather than an exception.
          if(_cursor.moveToFirst()) {
            final String _tmpFilename;
            if (_cursor.isNull(_cursorIndexOfFilename)) {
              _tmpFilename = null;
            } else {
              _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            }
            final int _tmpPageindex;
            _tmpPageindex = _cursor.getInt(_cursorIndexOfPageindex);
            _result = new PdfVisited(_tmpFilename,_tmpPageindex);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // The entity needs no type converters, so an empty list is returned.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
