/*
 * Lazily creates one SQLiteOpenHelper for the app and hands out its two table mappers. Both
 * mappers are built in the constructor on this helper, so they share one database. onCreate builds
 * both tables the first time the database file is opened, using the mappers' own column-name
 * constants, so the schema and the mapping code use the same names. Record saves go through
 * saveRecord, which picks insert or update from the bean id.
 */
package com.calravel.recorder.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calravel.recorder.bean.PictureBean;
import com.calravel.recorder.bean.RecordBean;
import com.syrifen.liblibrary.db.sql.Sql;
import com.syrifen.liblibrary.utils.LibUtils;

/**
 * The app's database with the "record" and "picture" tables. LibUtils must already hold a context
 * before the first call.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising DB_VERSION on an installed database runs onUpgrade instead of onCreate.
     */
    private static final String DB_NAME = "record.db";
    private static final int DB_VERSION = 1;

    /**
     * volatile so the double-checked getInstance never hands another thread a partly built helper.
     */
    private static volatile DbHelper instance;
    private final RecordDbHelper recordSql;
    private final PictureDbHelper pictureSql;

    private DbHelper() {
        // LibUtils.getContext() must be non-null here. SQLiteOpenHelper does not open the file
        // yet; it opens it on the first read or write.
        super(LibUtils.getContext(), DB_NAME, null, DB_VERSION);
        recordSql = new RecordDbHelper(this);
        pictureSql = new PictureDbHelper(this);
    }

    public static DbHelper getInstance() {
        // The first check skips the lock once the helper exists. The second check, made under the
        // lock, stops two threads that both saw null from building two helpers.
        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    instance = new DbHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT ids start at 1 and are never reused after a delete, so a stored row
        // always has an id above 0, which saveRecord relies on.
        db.execSQL("CREATE TABLE " + RecordDbHelper.tableName + " ("
                + RecordDbHelper.idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RecordDbHelper.titleColumn + " TEXT, "
                + RecordDbHelper.pathColumn + " TEXT, "
                + RecordDbHelper.typeColumn + " TEXT, "
                + RecordDbHelper.recordTimeColumn + " TEXT, "
                + RecordDbHelper.updateTimeColumn + " TEXT, "
                + RecordDbHelper.durationColumn + " TEXT, "
                + RecordDbHelper.isOverColumn + " INTEGER, "
                + RecordDbHelper.widthColumn + " INTEGER, "
                + RecordDbHelper.heightColumn + " INTEGER, "
                + RecordDbHelper.bitsColumn + " INTEGER)");
        db.execSQL("CREATE TABLE " + PictureDbHelper.tableName + " ("
                + PictureDbHelper.idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PictureDbHelper.titleColumn + " TEXT, "
                + PictureDbHelper.pathColumn + " TEXT, "
                + PictureDbHelper.updateTimeColumn + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * recordSql() and getRecordDao() return the same mapper, as do the two picture accessors
     * below.
     */
    public static Sql<RecordBean> recordSql() {
        return getInstance().recordSql;
    }

    public static Sql<RecordBean> getRecordDao() {
        return getInstance().recordSql;
    }

    public static Sql<PictureBean> pictureSql() {
        return getInstance().pictureSql;
    }

    public static Sql<PictureBean> getPictureDao() {
        return getInstance().pictureSql;
    }

    public void selectAllRecords(Sql.SelectAllCallback<RecordBean> callback) {
        recordSql.selectAll(callback);
    }

    /**
     * Inserts the row and writes the new id back into the bean, so a later update finds it.
     */
    public void insert(RecordBean bean) {
        // A failed insert that yields -1 leaves the id below 1, so the next saveRecord tries an
        // insert again.
        bean.id = recordSql.insert(bean);
    }

    public void update(RecordBean bean) {
        recordSql.update(bean);
    }

    public void delete(RecordBean bean) {
        recordSql.delete(bean);
    }

    /**
     * Insert on the first save, update of the same row on later saves of the same bean.
     */
    public void saveRecord(RecordBean bean) {
        // Example: a new bean has id 0 (the long default), so the first save inserts it and
        // stores, say, id 5. The second save sees 5 > 0 and updates that row.
        if (bean.id > 0) {
            update(bean);
        } else {
            insert(bean);
        }
    }
}
