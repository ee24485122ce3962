/*
 * Maps RecordBean objects to rows of the record table and back, using the readable and writable
 * database handles supplied by the Sql base class. Both read methods query every column in the
 * columns array and copy each value into a new bean. The write methods build ContentValues from
 * the bean's fields and never put the id. update and delete pick their row by the bean's id, and
 * insertAll wraps many inserts in one transaction.
 */
package com.calravel.recorder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calravel.recorder.bean.RecordBean;
import com.syrifen.liblibrary.db.sql.Sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordDbHelper extends Sql<RecordBean> {
    /**
     * Each name must match a column of the record table, because both read methods look columns up
     * by name with getColumnIndex.
     */
    static final String tableName = "record";
    static final String idColumn = "id";
    static final String titleColumn = "title";
    static final String pathColumn = "path";
    static final String typeColumn = "type";
    static final String recordTimeColumn = "record_time";
    static final String updateTimeColumn = "update_time";
    static final String durationColumn = "duration";
    static final String isOverColumn = "isover";
    static final String widthColumn = "width";
    static final String heightColumn = "height";
    /**
     * The bits column is written from and read into the bean field bitras.
     */
    static final String bitsColumn = "bits";

    RecordDbHelper(SQLiteOpenHelper openHelper) {
        super(openHelper);
    }

    /**
     * Projection shared by both read methods; it includes id so that beans read here can be passed
     * straight back to update and delete.
     */
    private static final String[] columns = new String[]{
            idColumn,titleColumn,pathColumn,typeColumn,recordTimeColumn,updateTimeColumn,
            durationColumn,isOverColumn,widthColumn,heightColumn,bitsColumn
    };

    @Override
    public List<RecordBean> queryAll() {
        ArrayList<RecordBean> recordBeans = new ArrayList<RecordBean>();
        // No selection or ordering is given, so every row comes back in whatever order SQLite
        // returns it.
        Cursor cursor = getReadDatabase().query(tableName, columns, null, null, null, null,null);
        while (cursor.moveToNext()) {
            RecordBean bean = new RecordBean();
            bean.id = cursor.getLong(cursor.getColumnIndex(idColumn));
            bean.title = cursor.getString(cursor.getColumnIndex(titleColumn));
            bean.path = cursor.getString(cursor.getColumnIndex(pathColumn));
            bean.type = cursor.getString(cursor.getColumnIndex(typeColumn));
            bean.isOver = cursor.getInt(cursor.getColumnIndex(isOverColumn));
            bean.recordTime = cursor.getString(cursor.getColumnIndex(recordTimeColumn));
            bean.updateTime = cursor.getString(cursor.getColumnIndex(updateTimeColumn));
            bean.duration = cursor.getString(cursor.getColumnIndex(durationColumn));
            bean.width = cursor.getInt(cursor.getColumnIndex(widthColumn));
            bean.height = cursor.getInt(cursor.getColumnIndex(heightColumn));
            bean.bitras = cursor.getLong(cursor.getColumnIndex(bitsColumn));

            recordBeans.add(bean);
        }
        cursor.close();
        // The list is reversed before it is returned: rows read in the order A, B, C reach the
        // caller as C, B, A.
        Collections.reverse(recordBeans);
        return recordBeans;
    }

    @Override
    public long insert(RecordBean data) {
        SQLiteDatabase database = getWriteDatabase();

        ContentValues values = new ContentValues();
        values.put(titleColumn,data.title);
        values.put(pathColumn,data.path);
        values.put(typeColumn,data.type);
        values.put(recordTimeColumn,data.recordTime);
        values.put(updateTimeColumn,data.updateTime);
        values.put(durationColumn,data.duration);
        values.put(isOverColumn,data.isOver);
        values.put(widthColumn,data.width);
        values.put(heightColumn,data.height);
        values.put(bitsColumn,data.bitras);

        // Returns the new row id, or -1 when SQLiteDatabase.insert could not add the row; the id
        // field of data is not set here.
        return database.insert(tableName, null, values);
    }

    @Override
    public void insertAll(List<RecordBean> dataList) {
        SQLiteDatabase database = getWriteDatabase();

        // Every insert runs inside one transaction. If any insert throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back all rows of the batch. An empty list commits
        // nothing.
        database.beginTransaction();
        try {
            for (RecordBean record : dataList) {
                insert(record);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public RecordBean queryById(long id) {
        // The id is bound as a selection argument instead of being joined into the SQL text.
        Cursor cursor = getReadDatabase().query(tableName, columns, idColumn+"=?", new String[]{String.valueOf(id)}, null, null,null);
        ArrayList<RecordBean> recordBeans = new ArrayList<RecordBean>();
        while (cursor.moveToNext()) {
            RecordBean bean = new RecordBean();
            bean.id = cursor.getLong(cursor.getColumnIndex(idColumn));
            bean.title = cursor.getString(cursor.getColumnIndex(titleColumn));
            bean.path = cursor.getString(cursor.getColumnIndex(pathColumn));
            bean.type = cursor.getString(cursor.getColumnIndex(typeColumn));
            bean.isOver = cursor.getInt(cursor.getColumnIndex(isOverColumn));
            bean.recordTime = cursor.getString(cursor.getColumnIndex(recordTimeColumn));
            bean.updateTime = cursor.getString(cursor.getColumnIndex(updateTimeColumn));
            bean.duration = cursor.getString(cursor.getColumnIndex(durationColumn));
            bean.width = cursor.getInt(cursor.getColumnIndex(widthColumn));
            bean.height = cursor.getInt(cursor.getColumnIndex(heightColumn));
            bean.bitras = cursor.getLong(cursor.getColumnIndex(bitsColumn));

            recordBeans.add(bean);
        }
        cursor.close();
        // Returns null when no row has this id; if several rows matched, only the first one read
        // is returned.
        return recordBeans.isEmpty() ? null : recordBeans.get(0);
    }

    @Override
    public void update(RecordBean data) {
        SQLiteDatabase database = getWriteDatabase();

        ContentValues values = new ContentValues();
        values.put(titleColumn,data.title);
        values.put(pathColumn,data.path);
        values.put(typeColumn,data.type);
        values.put(isOverColumn,data.isOver);
        values.put(recordTimeColumn,data.recordTime);
        values.put(updateTimeColumn,data.updateTime);
        values.put(durationColumn,data.duration);
        values.put(widthColumn,data.width);
        values.put(heightColumn,data.height);
        values.put(bitsColumn,data.bitras);

        // Matches on data.id; when no row has that id nothing changes, and the count of affected
        // rows is ignored.
        database.update(tableName, values, idColumn+"=?", new String[]{String.valueOf(data.id)});
    }

    @Override
    public void delete(RecordBean data) {
        SQLiteDatabase database = getReadDatabase();

        // Only the bean's id chooses the row; its other fields play no part.
        database.delete(tableName, idColumn+"=?", new String[]{String.valueOf(data.id)});
    }
}
