package com.calravel.recorder.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.PictureBean;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.ui.activity.MainActivity;
import com.calravel.recorder.ui.service.RecordBackService;
import com.calravel.recorder.ui.service.WindowService;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rows of the record and picture tables, as the works pages of the main screen list them. */
@RunWith(RobolectricTestRunner.class)
public class WorksListTest {

    /** The system creates a bound service and hands its binder to the caller; here the test does. */
    public static void bindable(Application app, Class<? extends Service> type) {
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(null));
    }

    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        bindable(app, RecordBackService.class);
        bindable(app, WindowService.class);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The lists are read on a worker thread and handed over on the main thread. */
    static List<String> titles(MainActivity main, int listId) throws InterruptedException {
        RvBaseAdapter<?> adapter = (RvBaseAdapter<?>) ((RecyclerView) main.findViewById(listId)).getAdapter();
        for (int i = 0; i < 100 && adapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> titles = new ArrayList<>();
        for (Object item : adapter.getData()) {
            titles.add(item instanceof RecordBean ? ((RecordBean) item).title : ((PictureBean) item).title);
        }
        return titles;
    }

    @Test
    public void recordingsAndScreenshotsAreListedNewestFirst() throws InterruptedException {
        MainActivity main = startMain();
        for (String title : new String[]{"first", "second"}) {
            RecordBean record = new RecordBean();
            record.title = title;
            record.path = "/sdcard/RecordZz/record/" + title;
            record.updateTime = "0";
            DbHelper.getInstance().insert(record);
            PictureBean picture = new PictureBean();
            picture.title = title + ".png";
            picture.path = "/sdcard/RecordZz/picture/" + title + ".png";
            picture.updateTime = "0";
            DbHelper.getPictureDao().insert(picture);
        }
        // 1002 and 1007 are what the recording service posts once a file is saved.
        com.syrifen.liblibrary.http.rx.RxBus.getInstance().post(1002);
        com.syrifen.liblibrary.http.rx.RxBus.getInstance().post(1007);

        assertEquals("[second, first]", titles(main, R.id.rvVideo).toString());
        assertEquals("[second.png, first.png]", titles(main, R.id.rvPicture).toString());
    }
}
