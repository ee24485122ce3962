/*
 * Drives the app's launch under Robolectric from the launcher activity to the main screen and
 * records what each screen shows along the way. start() builds the launch intent's activity, then
 * advances the main looper in short rounds. In each round, a newly showing dialog is captured and
 * its right button clicked, or an activity the current one started is captured and then built in
 * its place. After the loop, one late dialog is captured and dismissed. Then the three main tabs
 * are clicked and captured, or the screen the run ended on is captured as stuck. show() numbers
 * each capture through the shot counter, prints the visible texts that texts() gathers and writes
 * a PNG of the view tree into dir.
 */
package com.calravel.recorder.ui.activity;

import static com.calravel.recorder.AppTestSupport.activityClass;
import static com.calravel.recorder.AppTestSupport.bindServices;
import static com.calravel.recorder.AppTestSupport.server;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravel.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (not a test: surefire's normal run skips it). Starts the manifest's launcher activity under
 * Robolectric, follows the screens it opens (privacy dialog, splash ad, main screen and its three tabs),
 * prints the texts each shows and saves a screenshot of each to target/start/. Reaches the server stand-in
 * through the proxy 127.0.0.1:${start.port} (default 8765). Run by ./start.sh (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    /**
     * Output folder for the PNGs; start() creates it before the first capture.
     */
    private final File dir = new File("target/start");
    /**
     * Running capture count; show() pre-increments it, so files are numbered from 01 in capture
     * order and the third capture becomes "03-….png".
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // The port comes from the start.port system property, or 8765 when it is unset.
        server(Integer.getInteger("start.port", 8765));
        dir.mkdirs();
        bindServices();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // activityClass resolves the intent to an activity class, and setup() runs that activity
        // up to resumed.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        Dialog shown = null;
        // A screen that opens nothing is given up after 300 rounds, about 15 s of looper time at
        // 50 ms per round.
        for (int round = 0; round < 300 && !(activity instanceof MainActivity); round++) {
            // The real-time sleep gives other threads time to post work that the looper advance
            // below then runs.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning the last dialog even after it closes, so shown keeps
            // one dialog from being captured twice.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                show(activity.getClass().getSimpleName() + "-" + dialog.getClass().getSimpleName(),
                        dialog.getWindow().getDecorView());
                // the privacy dialog: accept
                View accept = dialog.findViewById(com.lib.pay.R.id.dlg_right_btn);
                // Only a dialog with this button is clicked; any other is captured and left as it
                // is.
                if (accept != null) {
                    accept.performClick();
                }
                // A dialog is handled alone in its round; started activities are checked in a
                // later round.
                continue;
            }
            // getNextStartedActivity consumes the intent, and an implicit intent with no component
            // is ignored.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
                // The count restarts for each new screen; the loop's round++ then takes it to 1,
                // so each screen gets 299 more rounds.
                round = 0;
            }
        }
        // Half a second more of looper time lets the final screen show a dialog of its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shown && dialog.isShowing()) {
            show(activity.getClass().getSimpleName() + "-" + dialog.getClass().getSimpleName(),
                    dialog.getWindow().getDecorView());
            // Dismissed so it does not cover the tab captures below.
            dialog.dismiss();
        }
        if (activity instanceof MainActivity) {
            // Paired by index with ids and used in the capture names, e.g. "MainActivity-works".
            String[] tabs = {"record", "works", "edit"};
            int[] ids = {R.id.flHome, R.id.flVideo, R.id.flEdit};
            for (int i = 0; i < ids.length; i++) {
                activity.findViewById(ids[i]).performClick();
                // Gives the page switch 200 ms of looper time before the screen is drawn.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                show("MainActivity-" + tabs[i], activity.getWindow().getDecorView());
            }
        } else {
            // The capture name ends in " (stuck)", which show() turns into "_(stuck)" in the file
            // name.
            show(activity.getClass().getSimpleName() + " (stuck)", activity.getWindow().getDecorView());
        }
    }

    /** Prints the texts the screen shows and saves its picture. */
    private void show(String name, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        // Spaces become underscores, so capture 5 named "SplashActivity (stuck)" is written as
        // "05-SplashActivity_(stuck).png".
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '_')));
        // The line is printed even when the size check below writes no picture.
        System.out.println("== " + name + " -> " + file + "\n  " + texts);
        // A view that has not been laid out has zero size, and createBitmap rejects a zero
        // dimension.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Collects, depth-first in tree order, the texts of views the user can see, each followed by "
     * | ".
     */
    private static void texts(View view, StringBuilder out) {
        // A hidden view or a view wholly off screen is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            // Newlines are flattened so that each capture prints on one line, and a text longer
            // than 60 characters is cut to its first 60 plus "...".
            out.append(text.length() > 60 ? text.substring(0, 60) + "..." : text).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
