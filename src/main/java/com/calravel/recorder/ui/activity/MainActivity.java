/*
 * Main screen with three fragment pages in a pager that changes only through three tab views, plus
 * shake handling and a way to bring itself to the front. initView wires the recorder helper, the
 * floating-window service, the permission views and the shake detector, and it may show the rating
 * dialog. initData then selects the home tab and fills the pager. A shake, when enabled, posts
 * 1003 on RxBus during service recording or otherwise opens the small window. An RxBus value of
 * 1004 brings MainActivity forward. The back key sends the user to the home screen without
 * finishing.
 */
package com.calravel.recorder.ui.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper2;
import com.calravel.recorder.helper.DialogSaveProcessHelper;
import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.helper.ShakeDetector;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.dialog.HaoPingDialog;
import com.calravel.recorder.ui.fragment.MainEditFragment;
import com.calravel.recorder.ui.fragment.MainFragment2;
import com.calravel.recorder.ui.fragment.WorkFragment;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.calravel.recorder.ui.window.ScWindowShowManager;
import com.calravel.recorder.utils.ForegroundCallbacks;
import com.syrifen.liblibrary.adapter.FmtBaseAdapter;
import com.syrifen.liblibrary.adapter.model.FmtModel;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.http.rx.RxBusCallback;
import com.syrifen.liblibrary.http.rx.RxBusInit;
import com.syrifen.liblibrary.ui.AppManager;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.widget.LibViewPager;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.windowpermission.PermissionManager;
import com.lib.pay.um.MobclickHelper;
import com.login.VipManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序主界面
 */
@BindLoading(DialogSaveProcessHelper.class)
@BindActivityInit(ActivityInitHelper2.class)
@BindLayout(R.layout.activity_main)
public class MainActivity extends BaseActivity implements ShakeDetector.Listener {

    private View flHome;
    private View flVideo;
    private View flEdit;
    private LibViewPager vpMain;
    private ShakeDetector shakeDetector;


    @Override
    public void hearShake() {
        // Shakes are ignored unless the shake option in SpHelper is on. While the service is
        // recording, a shake posts 1003 instead of opening the small window.
        if (SpHelper.isVideoShake()) {
            if (RecorderHelper.getInstance().isServiceRecording()) {
                RxBus.getInstance().post(1003);
            } else {
                ScWindowManager.getInstance().showSmallWindow();
            }
        }
    }

    @Override
    protected void initClick() {
        setOnClickListener(flHome);
        setOnClickListener(flVideo);
        setOnClickListener(flEdit);
        // Subscribes to Integer events for this activity. Only 1004 is handled, and any other
        // value is ignored.
        new RxBusInit<Integer>(Integer.class, this, new RxBusCallback<Integer>() {
            @Override
            public void rxBusNext(Integer integer) {
                if (integer == 1004) {
                    // When MainActivity is already on top, it is brought forward only if the app
                    // is in the background. Otherwise it is started through UiHelper and, if the
                    // app is in the background, also brought forward.
                    if (TextUtils.equals(AppManager.getInstance().currentActivity().getClass().getName(), MainActivity.class.getName())) {
                        if (ForegroundCallbacks.getInstance().isInBackground()) {
                            Intent intent = new Intent(MainActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
                            // MainActivity with NEW_TASK set. A cancelled intent is only logged.
                            PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        UiHelper.from(MainActivity.this)
                                .start(MainActivity.class);
                        if (ForegroundCallbacks.getInstance().isInBackground()) {
                            Intent intent = new Intent(MainActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 数据初始化
     */
    @Override
    protected void initData() {
        MobclickHelper.onEvent(this, UmHelper.mainToMain);
        // callOnClick reaches onClick only if initClick has already set the listener on flHome. It
        // marks the home tab and moves to page 0 before the adapter is set.
        flHome.callOnClick();
        List<FmtModel> list = new ArrayList<>();
        // Page indices are fixed by this order: 0 is recording, 1 is works and 2 is editing.
        // onClick switches pages by these indices.
        FmtModel mainModel = new FmtModel(new MainFragment2(), "录屏");
        list.add(mainModel);
        FmtModel workModel = new FmtModel(new WorkFragment(), "作品");
        list.add(workModel);
        list.add(new FmtModel(new MainEditFragment(), "剪辑"));

        FmtBaseAdapter adapter = new FmtBaseAdapter(getSupportFragmentManager(), list);
        vpMain.setAdapter(adapter);
        VipManager.refreshVipPrice(this);
    }

    @Override
    protected void initView() {
        flHome = findViewById(R.id.flHome);
        flVideo = findViewById(R.id.flVideo);
        flEdit = findViewById(R.id.flEdit);
        vpMain = (LibViewPager) findViewById(R.id.vpMain);
        // Pages change only through the tab buttons because swiping is disabled. A limit of 4
        // keeps all three fragments alive.
        vpMain.setScroll(false);
        vpMain.setOffscreenPageLimit(4);
        // Without the permission that PermissionManager checks, the stored VideoNeedXf flag is
        // turned off each time this screen is built.
        if (!PermissionManager.hasPermission(this)) {
            SpHelper.setVideoNeedXf(false);
        }
        RecorderHelper.getInstance().init(this);
        ScWindowShowManager.getInstance().bindWindowService(this);
        // Both managers get the same view from getPermision, after RecorderHelper has been
        // initialized with this activity.
        RecorderHelper.getInstance().setPermissionView(getPermision());
        ScWindowManager.getInstance().setPermissionView(getPermision());
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The detector reports to hearShake on this activity. It is registered on every initView
        // and unregistered in onDestroy.
        shakeDetector = new ShakeDetector(MainActivity.this);
        shakeDetector.register(sensorManager);


        //好评弹窗
        if (SpHelper.isFirstMain()) {
            SpHelper.setFirstMain(false);
        } else {
            if (!SpHelper.isNeedDaochu() && SpHelper.isHaopingShow()) {
                SpHelper.setHaopingShow(false);
                new HaoPingDialog(this).show();
            }
        }
        // Runs after the check, so the check above always sees the value left from before this
        // visit.
        SpHelper.clearNeedDaochu();
    }

    @Override
    protected void onDestroy() {
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeDetector);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity stays alive. The home intent puts the launcher in
        // front, and the toast tells the user.
        Intent home = new Intent();
        home.setAction(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
        ToastUtils.showShort("已切换到后台运行");
    }

    @Override
    public void onClick(View v) {
        // Each case selects one tab, clears the other two and jumps to its page with smooth
        // scrolling off. Other ids have no effect.
        switch (v.getId()) {
            case R.id.flHome:
                flHome.setSelected(true);
                flVideo.setSelected(false);
                flEdit.setSelected(false);
                vpMain.setCurrentItem(0, false);
                break;
            case R.id.flVideo:
                flHome.setSelected(false);
                flVideo.setSelected(true);
                flEdit.setSelected(false);
                vpMain.setCurrentItem(1, false);
                break;
            case R.id.flEdit:
                flHome.setSelected(false);
                flVideo.setSelected(false);
                flEdit.setSelected(true);
                vpMain.setCurrentItem(2, false);
                break;
        }
    }
}
