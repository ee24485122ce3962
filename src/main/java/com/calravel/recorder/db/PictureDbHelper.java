/*
 * Maps PictureBean objects to rows of the picture table through the read and write database
 * handles of the Sql base class. All reads go through one query helper that turns each cursor row
 * into a bean. Writes build their ContentValues with toValues, and updates and deletes find the
 * row by the bean's id.
 */
package com.calravel.recorder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calravel.recorder.bean.PictureBean;
import com.syrifen.liblibrary.db.sql.Sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps PictureBean to the "picture" table, the same way RecordDbHelper maps recordings.
 */
public class PictureDbHelper extends Sql<PictureBean> {
    /**
     * Package-private so that DbHelper.onCreate builds the table with these same names.
     */
    static final String tableName = "picture";
    static final String idColumn = "id";
    static final String titleColumn = "title";
    static final String pathColumn = "path";
    static final String updateTimeColumn = "update_time";

    /**
     * The projection order does not matter, because values are read by name through
     * getColumnIndex.
     */
    private static final String[] columns = new String[]{
            idColumn, titleColumn, pathColumn, updateTimeColumn
    };

    PictureDbHelper(SQLiteOpenHelper openHelper) {
        super(openHelper);
    }

    /**
     * selection and args follow SQLiteDatabase.query: passing null for both returns every row,
     * with no ORDER BY applied.
     */
    private List<PictureBean> query(String selection, String[] args) {
        ArrayList<PictureBean> beans = new ArrayList<PictureBean>();
        Cursor cursor = getReadDatabase().query(tableName, columns, selection, args, null, null, null);
        while (cursor.moveToNext()) {
            PictureBean bean = new PictureBean();
            // getColumnIndex returns -1 for a column missing from the projection; every name read
            // here is in columns, so each lookup finds its column.
            bean.id = cursor.getLong(cursor.getColumnIndex(idColumn));
            bean.title = cursor.getString(cursor.getColumnIndex(titleColumn));
            bean.path = cursor.getString(cursor.getColumnIndex(pathColumn));
            bean.updateTime = cursor.getString(cursor.getColumnIndex(updateTimeColumn));
            beans.add(bean);
        }
        cursor.close();
        return beans;
    }

    @Override
    public List<PictureBean> queryAll() {
        // Newest first, as in RecordDbHelper.
        List<PictureBean> beans = query(null, null);
        Collections.reverse(beans);
        return beans;
    }

    /**
     * The id is left out, so inserts get an AUTOINCREMENT id and updates never change the key.
     */
    private ContentValues toValues(PictureBean data) {
        ContentValues values = new ContentValues();
        values.put(titleColumn, data.title);
        values.put(pathColumn, data.path);
        values.put(updateTimeColumn, data.updateTime);
        return values;
    }

    @Override
    public long insert(PictureBean data) {
        // Returns the new row id, or -1 when SQLite reports an error; the bean's own id field is
        // not set here.
        return getWriteDatabase().insert(tableName, null, toValues(data));
    }

    @Override
    public void insertAll(List<PictureBean> dataList) {
        SQLiteDatabase database = getWriteDatabase();
        // The inserts are wrapped in one transaction. If an insert throws, endTransaction runs
        // without setTransactionSuccessful, and the rows already written are rolled back.
        database.beginTransaction();
        try {
            for (PictureBean picture : dataList) {
                insert(picture);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public PictureBean queryById(long id) {
        // The id is bound as an argument rather than concatenated into the SQL. The method returns
        // null when no row matches, for example after a delete.
        List<PictureBean> beans = query(idColumn + "=?", new String[]{String.valueOf(id)});
        return beans.isEmpty() ? null : beans.get(0);
    }

    @Override
    public void update(PictureBean data) {
        // When no row has data.id, such as 0 for an unsaved bean, nothing is written and no error
        // is raised.
        getWriteDatabase().update(tableName, toValues(data), idColumn + "=?", new String[]{String.valueOf(data.id)});
    }

    @Override
    public void delete(PictureBean data) {
        getWriteDatabase().delete(tableName, idColumn + "=?", new String[]{String.valueOf(data.id)});
    }
}
