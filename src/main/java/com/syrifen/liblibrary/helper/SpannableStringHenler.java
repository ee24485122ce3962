/*
 * Builds styled, clickable text. appendClickableText appends text to a builder, colors that range,
 * and optionally makes it clickable. enableLinkMovement must be applied to the TextView for the
 * clicks to fire.
 */
package com.syrifen.liblibrary.helper;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class SpannableStringHenler {
    public static void appendClickableText(SpannableStringBuilder ssb, String text, int color, final SpannableStringClickListener listener) {
        // start and end bracket just the appended text: a builder holding "Read " plus "terms"
        // gives 5 to 10.
        int start = ssb.length();
        ssb.append(text);
        int end = ssb.length();
        if (listener != null) {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onClick2();
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // EXCLUSIVE_EXCLUSIVE keeps text appended later at either edge from taking the color or
        // the click.
        ssb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void enableLinkMovement(TextView tv) {
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface SpannableStringClickListener {
        void onClick2();
    }
}
