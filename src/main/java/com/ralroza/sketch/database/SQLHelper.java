/*
 * Stores sketches in one SQLite table through a single shared helper and reports changes to
 * registered observers. Each load, insert, update and delete starts its own background thread and
 * runs its query or one-statement transaction there. The write methods commit and notify only when
 * no exception occurs, while a load notifies even after a failed query. Notifying posts one
 * callback per observer to a main-looper Handler, so observers run on the main thread after the
 * worker has finished.
 */
package com.ralroza.sketch.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class inherits from SQLiteOpenHelper class and it can perform as DatabaseObservable interface.
 * All sketch operations will have effect on the local database.
 *
 * @see SQLiteOpenHelper
 * @see DatabaseObservable
 * @see DatabaseObserver
 * @see Sketch
 */
public class SQLHelper extends SQLiteOpenHelper implements DatabaseObservable {

    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade.
     */
    private static final String DB_NAME = "sketches.db";
    private static final int DB_VER = 1;

    /**
     * Created lazily by getInstance and built from the application context, so no Activity is held
     * by it.
     */
    @SuppressLint("StaticFieldLeak")
    private static SQLHelper sSQLHelper;

    /**
     * Copy-on-write so worker threads can iterate it while other threads register or unregister,
     * without a ConcurrentModificationException.
     */
    private final List<DatabaseObserver> mObservers = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper; every observer callback is posted through it.
     */
    private final Handler mHandler;

    /**
     * Fields for database
     */
    public static class SketchColumns implements BaseColumns {
        public static final String TABLE_NAME = "sketches";
        public static final String DATE_MODIFIED = "date_modified";
        public static final String BITMAP = "bitmap";
        public static final String TITLE = "title";
        public static final String PATHS = "paths";
    }

    /**
     * Creates new instance or get an existing instance
     *
     * @param context the application context
     * @return SQLHelper instance
     */
    public static SQLHelper getInstance(Context context) {
        // The first call creates the instance; later calls return it and ignore their context
        // argument.
        if (sSQLHelper == null) {
            sSQLHelper = new SQLHelper(context.getApplicationContext());
        }
        return sSQLHelper;
    }

    private SQLHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
        mHandler = new Handler(context.getMainLooper());

    }

    /**
     * AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, so a stored id never later
     * names a different sketch.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create table if not exists
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SketchColumns.TABLE_NAME + "(" +
                SketchColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                SketchColumns.TITLE + " TEXT, " +
                SketchColumns.BITMAP + " BLOB, " +
                SketchColumns.PATHS + " BLOB, " +
                SketchColumns.DATE_MODIFIED + " BIGINTEGER" +
                ")");
    }

    /**
     * With DB_VER at 1 no upgrade runs; a schema change has to raise DB_VER and migrate the table
     * here, or existing databases keep the old layout.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    /**
     * Get sketches in database
     *
     * @param selection the sql conditions
     */
    public synchronized void loadSketches(String selection) {
        // run in background
        new Thread(() -> {
            List<Sketch> sketches = new ArrayList<>();
            // A null or empty selection reads every row; all columns are fetched with no ORDER BY,
            // so row order is not defined by this query.
            try (Cursor c = getReadableDatabase().query(
                    SketchColumns.TABLE_NAME, null, selection,
                    null, null, null, null
            )) {
                int colId = c.getColumnIndexOrThrow(SketchColumns._ID);
                int colTitle = c.getColumnIndexOrThrow(SketchColumns.TITLE);
                int colBitmap = c.getColumnIndexOrThrow(SketchColumns.BITMAP);
                int colPaths = c.getColumnIndexOrThrow(SketchColumns.PATHS);
                int colDate = c.getColumnIndexOrThrow(SketchColumns.DATE_MODIFIED);

                // Each row becomes one Sketch carrying its stored id, title, both blobs and
                // timestamp.
                while (c.moveToNext()) {
                    Sketch data = new Sketch();
                    data.setId(c.getLong(colId));
                    data.setTitle(c.getString(colTitle));
                    data.setBitmapBlob(c.getBlob(colBitmap));
                    data.setPathsBlob(c.getBlob(colPaths));
                    data.setDateModified(c.getLong(colDate));
                    sketches.add(data);
                }
            } catch (Exception e) {
                // Errors are only logged; rows read before the failure are still reported below.
                e.printStackTrace();
            }
            // isList is true only when selection is null or empty, that is when every row was
            // requested.
            notifySketchesLoaded(sketches, TextUtils.isEmpty(selection));
        }).start();
    }

    /**
     * Delete a list of sketches in database.
     *
     * @param list sketches to delete
     */
    public synchronized void deleteSketchList(List<Sketch> list) {
        // The work runs after this synchronized method has returned, so the lock does not
        // serialize the database writes themselves.
        new Thread(() -> {
            SQLiteDatabase db = getWritableDatabase();
            // The database is shared by every thread, so each one holds its own reference and its
            // close() below releases only that one.
            db.acquireReference();
            db.beginTransaction();

            // Ids are bound as arguments, one placeholder per sketch, instead of being
            // concatenated into the clause.
            int listSize = list.size();
            String[] args = new String[listSize];
            for (int i = 0; i < listSize; i++) {
                args[i] = String.valueOf(list.get(i).getId());
            }

            try {
                // Builds listSize placeholders: for 3 sketches, new char[2] of NUL chars becomes
                // "?,?," and the tail adds "?)", giving _id IN (?,?,?). An empty list makes the
                // array size -1 and throws here; that is caught, so nothing is deleted or
                // announced.
                String where = SketchColumns._ID + " IN ("
                        + new String(new char[listSize - 1]).replace("\0", "?,") + "?)";
                db.delete(SketchColumns.TABLE_NAME, where, args);
                db.setTransactionSuccessful();
                // Observers receive the list as passed, including sketches whose ids matched no
                // row.
                notifySketchesDeleted(list);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran; otherwise the
                // delete is rolled back.
                db.endTransaction();
                db.close();
            }
        }).start();
    }

    /**
     * Delete a sketch in database.
     *
     * @param sketch the selected sketch to delete
     */
    public synchronized void deleteSketch(Sketch sketch) {
        new Thread(() -> {
            SQLiteDatabase db = getWritableDatabase();
            db.acquireReference();
            db.beginTransaction();

            try {
                // The id is a long, so the concatenated clause holds only digits and possibly a
                // minus sign.
                String where = SketchColumns._ID + " = " + sketch.getId();
                db.delete(SketchColumns.TABLE_NAME, where, null);
                db.setTransactionSuccessful();
                // Observers get a one-element list wrapping the same Sketch object the caller
                // passed in.
                notifySketchesDeleted(Collections.singletonList(sketch));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }).start();
    }

    /**
     * Add or update to database
     *
     * @param sketch the selected sketch to add or update
     */
    public synchronized void insertOrUpdateSketch(Sketch sketch) {
        // A sketch not yet stored carries ID_NONE (-1); any other id is treated as an existing
        // row.
        if (sketch.getId() == Sketch.ID_NONE) {
            insertSketch(sketch);
        } else {
            updateSketch(sketch);
        }
    }

    /**
     * Add a sketch to database
     *
     * @param sketch the selected sketch to add
     */
    public synchronized void insertSketch(Sketch sketch) {
        // The Sketch is read and changed on the worker thread, so callers should leave it alone
        // until onAddSketches arrives.
        new Thread(() -> {
            SQLiteDatabase db = getWritableDatabase();
            db.acquireReference();
            db.beginTransaction();

            try {
                ContentValues cv = new ContentValues();
                cv.put(SketchColumns.TITLE, sketch.getTitle());
                cv.put(SketchColumns.BITMAP, sketch.getBitmapBlob());
                cv.put(SketchColumns.PATHS, sketch.getPathsBlob());
                // The timestamp is written into the Sketch itself so object and row hold the same
                // value; it stays changed even if the insert fails.
                sketch.setDateModified(Calendar.getInstance().getTimeInMillis());
                cv.put(SketchColumns.DATE_MODIFIED, sketch.getDateModified());
                long id = db.insertOrThrow(SketchColumns.TABLE_NAME, null, cv);
                // A failed insert throws, so it is neither committed nor announced, and the sketch
                // keeps ID_NONE.
                sketch.setId(id);
                db.setTransactionSuccessful();
                notifySketchesAdded(Collections.singletonList(sketch));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }).start();

    }

    /**
     * Update a sketch that exists in database
     *
     * @param sketch the selected sketch to update
     */
    public synchronized void updateSketch(Sketch sketch) {
        new Thread(() -> {
            SQLiteDatabase db = getWritableDatabase();
            db.acquireReference();
            db.beginTransaction();

            try {
                ContentValues cv = new ContentValues();
                cv.put(SketchColumns.TITLE, sketch.getTitle());
                cv.put(SketchColumns.BITMAP, sketch.getBitmapBlob());
                cv.put(SketchColumns.PATHS, sketch.getPathsBlob());
                sketch.setDateModified(Calendar.getInstance().getTimeInMillis());
                cv.put(SketchColumns.DATE_MODIFIED, sketch.getDateModified());
                String where = SketchColumns._ID + " = " + sketch.getId();
                // update returns the affected-row count, which is ignored: an id with no row
                // updates nothing, yet the transaction commits and observers hear of an update.
                db.update(SketchColumns.TABLE_NAME, cv, where, null);
                db.setTransactionSuccessful();
                notifySketchesUpdated(Collections.singletonList(sketch));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }).start();
    }

    @Override
    public void registerObserver(DatabaseObserver observer) {
        // Adding an already registered observer has no effect, so it is called once per event.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    @Override
    public void unregisterObserver(DatabaseObserver observer) {
        // Callbacks already posted to the Handler still reach an observer removed here.
        mObservers.remove(observer);
    }

    @Override
    public void notifySketchesLoaded(List<Sketch> sketches, boolean isList) {
        // Each post shares the same list instance, built on the worker thread and handed over
        // without copying.
        for (DatabaseObserver observer : mObservers) {
            mHandler.post(() -> observer.onSketchesLoaded(sketches, isList));
        }
    }

    @Override
    public void notifySketchesAdded(List<Sketch> sketches) {
        for (DatabaseObserver observer : mObservers) {
            mHandler.post(() -> observer.onAddSketches(sketches));
        }
    }

    @Override
    public void notifySketchesUpdated(List<Sketch> sketches) {
        for (DatabaseObserver observer : mObservers) {
            mHandler.post(() -> observer.onUpdateSketches(sketches));
        }
    }

    @Override
    public void notifySketchesDeleted(List<Sketch> sketches) {
        for (DatabaseObserver observer : mObservers) {
            mHandler.post(() -> observer.onDeleteSketches(sketches));
        }
    }

}
