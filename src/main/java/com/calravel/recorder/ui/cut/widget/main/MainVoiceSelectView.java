/*
 * A text view standing for a music or recording span that can be long-pressed and dragged
 * horizontally within its parent. Running longPressRunnable enters long-touch mode: the background
 * switches to its _tm variant, the listener is told and the device vibrates. Leaving the mode
 * restores the remembered background and cancels any pending runnable. dragBy moves both edges by
 * one clamped shift and reports the new bounds, while notifyPositionChanged reports the current
 * bounds on demand.
 */
package com.calravel.recorder.ui.cut.widget.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.adapter.effect.RvItemHelperCallback;
import com.syrifen.liblibrary.utils.LogUtils;

@SuppressLint("AppCompatCustomView")
public class MainVoiceSelectView extends TextView {

    private OnMoveListener moveListener ;

    private boolean loneTouch = false ;

    /**
     * The last base background set, restored when long-touch ends; it is 0 until one is set.
     */
    private int backgroundRes ;


    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            setLoneTouch(true);
        }
    } ;



    public MainVoiceSelectView(@NonNull Context context) {
        this(context, null);
    }

    public MainVoiceSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainVoiceSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    public boolean isLoneTouch() {
        return loneTouch;
    }



    public void notifyPositionChanged(){
        if(moveListener != null){
            moveListener.onPositionChange(this, getLeft(), getRight());
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Only base backgrounds are remembered, so switching to a _tm variant does not overwrite
        // the one to restore.
        if (resid == R.drawable.bg_show_record || resid == R.drawable.bg_show_music) {
            backgroundRes = resid ;
        }
        super.setBackgroundResource(resid);
    }

    public void setLoneTouch(boolean loneTouch) {
        if(loneTouch){

            if(backgroundRes == R.drawable.bg_show_record){
                setBackgroundResource(R.drawable.bg_show_record_tm);
            }else {
                setBackgroundResource(R.drawable.bg_show_music_tm);
            }

            moveListener.onLoneTouch(this);

            if(getContext() instanceof Activity){
                RvItemHelperCallback.vibrate((Activity)getContext());
            }

        }else {
            setBackgroundResource(backgroundRes);
            removeCallbacks(longPressRunnable);

        }
        this.loneTouch = loneTouch;
    }

    public void setOnMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void dragBy(float dx, float downX){
        int xx = (int) dx ;
        int down = (int) downX ;



        // The parent's width bounds the drag; both edges are in parent coordinates.
        int parentWidth = ((View)getParent()).getWidth() ;

        // The applied shift is xx minus down, clamped to keep the left edge at 0 or more and the
        // right edge within the parent; for example left 10, down 50, dx 20 gives a shift of -30,
        // clamped to -10.
        if (getLeft() + xx - down < 0 ){
            xx = down - getLeft() ;
        }

        if(getRight() + xx - down > parentWidth) {
            xx = parentWidth + down  - getRight();
        }

        LogUtils.debug("setBGLeftRight ==> " + dx + "--" + xx + "   " + downX + "--" + down) ;


        // The same shift goes on both edges, so the width never changes.
        setLeft(getLeft() + xx - down);
        setRight(getRight() + xx - down);

        if(moveListener != null)
            moveListener.onPositionDrag(this, getLeft(), getRight());
    }

    public interface OnMoveListener{
        void onLoneTouch(MainVoiceSelectView voidType) ;

        void onPositionChange(MainVoiceSelectView voidType, int left, int right) ;

        void onPositionDrag(MainVoiceSelectView voidType, int left, int right) ;
    }
}
