/*
 * Builds its content in code, not from XML: a vertical, centred column of a ProgressBar above a
 * TextView, whose text setLoadingText changes.
 */
package com.login.loding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text under it.
 */
public class LoadingView extends LinearLayout {
    private final TextView textView;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The spinner is added before the text, so it sits above it.
        addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }
}
