package com.syrifen.liblibrary.helper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * Starts an activity or sets a result, built in one chain from an activity or a fragment:
 * UiHelper.from(this).putExtra("type", 1).requestCode(2).start(Next.class). With a request code the
 * start is for a result, delivered to the fragment when the chain began at one.
 */
public class UiHelper {

    private final Activity activity;
    private final Fragment fragment;
    private final Intent intent = new Intent();
    private int requestCode = -1;
    private boolean finishCurrent;

    private UiHelper(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static UiHelper from(Activity activity) {
        return new UiHelper(activity, null);
    }

    public static UiHelper from(Fragment fragment) {
        return new UiHelper(fragment.getActivity(), fragment);
    }

    public static UiHelper with(Activity activity) {
        return from(activity);
    }

    public static UiHelper with(Fragment fragment) {
        return from(fragment);
    }

    public UiHelper putExtra(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public UiHelper put(String key, String value) {
        return putExtra(key, value);
    }

    public UiHelper putExtra(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public UiHelper putExtra(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public UiHelper putExtra(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    public UiHelper putExtras(Bundle extras) {
        intent.putExtras(extras);
        return this;
    }

    public UiHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public UiHelper setRequestCode(int requestCode) {
        return requestCode(requestCode);
    }

    /**
     * The activity the chain began at finishes once the next one is started.
     */
    public UiHelper finishCurrent() {
        finishCurrent = true;
        return this;
    }

    /**
     * Returns to an instance of the target already in the task, closing the activities above it.
     */
    public UiHelper clearTop() {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return this;
    }

    public void start(Class<? extends Activity> target) {
        intent.setClass(activity, target);
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        if (finishCurrent) {
            activity.finish();
        }
    }

    public void startActivity(Class<? extends Activity> target) {
        start(target);
    }

    /**
     * RESULT_OK with the extras put so far.
     */
    public UiHelper setResult() {
        activity.setResult(Activity.RESULT_OK, intent);
        return this;
    }

    public UiHelper result() {
        return setResult();
    }

    public UiHelper setResultOk() {
        return setResult();
    }

    public void finish() {
        activity.finish();
    }
}
