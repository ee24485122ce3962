/*
 * Holds the open helper for subclasses, which implement the query and write methods on the
 * readable or writable database. selectAll is the only asynchronous path, running queryAll through
 * ThreadPoolUtils and handing the list to the callback through HanderUtils.post.
 */
package com.syrifen.liblibrary.db.sql;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.HanderUtils;

import java.util.List;

/**
 * A table of T on one SQLiteOpenHelper. Subclasses write the queries; {@link #selectAll} runs
 * queryAll on a worker thread and answers on the main thread.
 */
public abstract class Sql<T> {

    private final SQLiteOpenHelper helper;

    public Sql(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    protected SQLiteDatabase getReadDatabase() {
        return helper.getReadableDatabase();
    }

    protected SQLiteDatabase getWriteDatabase() {
        return helper.getWritableDatabase();
    }

    public abstract List<T> queryAll();

    public abstract T queryById(long id);

    public abstract long insert(T t);

    public abstract void insertAll(List<T> list);

    public abstract void update(T t);

    public abstract void delete(T t);

    public void selectAll(final SelectAllCallback<T> callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // queryAll runs off the main thread here, so implementations must not touch views.
                final List<T> list = queryAll();
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list reaches the callback exactly as queryAll returned it, null
                        // included.
                        callback.onSelectAll(list);
                    }
                });
            }
        });
    }

    public interface SelectAllCallback<T> {
        void onSelectAll(List<T> list);
    }
}
