/*
 * Invisible activity that asks the system for screen capture, passes the result to RecorderHelper
 * and then finishes.
 */
package com.calravel.recorder.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.ui.window.ScWindowManager;

public class RecordPermissionActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including a refusal, goes to RecorderHelper with the request code it was
        // started with. The activity closes right after.
        RecorderHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null){
            actionBar.hide();
        }
        // A transparent background and zero dim keep the screen behind visible while the system
        // prompt shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setDimAmount(0);
        Intent intent = getIntent();
        // Defaults to 100 when there is no intent or no "request" extra. This code comes back in
        // onActivityResult.
        int requestCode = 100;
        if (intent != null) {
            requestCode = intent.getIntExtra("request", 100);
        }
        // Screen capture through MediaProjectionManager exists from API 21. Floating windows are
        // hidden before the prompt, and older devices get a toast and the activity finishes.
        if (Build.VERSION.SDK_INT >= 21) {
            ScWindowManager.getInstance().hideAllWindows();
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), requestCode);
        } else {
            Toast.makeText(this, "暂不支持该手机，敬请期待！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
