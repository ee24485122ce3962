/*
 * A bottom action panel that inflates three rows of buttons (music, recording and text) plus a
 * back button, and forwards each tap to a MainBottomSelectCallback. setBottomType records the mode
 * and shows only the matching row. The back button reports that recorded mode. setTxtSelect
 * enables or disables the text edit and delete buttons, and taps are ignored until a callback is
 * set.
 */
package com.calravel.recorder.ui.cut.widget.main;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;

public class MainBottomSelectView extends LinearLayout implements View.OnClickListener{

    private MainBottomSelectCallback callback ;
    private View musicLayout ;

    private View recordLayout ;

    private View txtLayout ;

    /**
     * Kept as fields so setTxtSelect can toggle them after inflation.
     */
    private View txtEditView ;
    private View txtDeleteView ;

    public MainBottomSelectView(Context context) {
        this(context, null);
    }


    public MainBottomSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBottomSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Null until setBottomType is first called, so a back tap before that reports null.
     */
    private BottomType bottomType ;

    private void initView(Context context) {
        // The layout is inflated into this view and attached, so the lookups below search the
        // inflated rows.
        LayoutInflater.from(context).inflate(R.layout.view_funs_bottom_select, this, true);

        musicLayout = findViewById(R.id.llMusic) ;
        View musicEdit = findViewById(R.id.flMusicEdit);
        View musicDelete = findViewById(R.id.flMusicDelete);
        musicEdit.setOnClickListener(this);
        musicDelete.setOnClickListener(this);

        View musicAdd = findViewById(R.id.flMusicAdd);
        musicAdd.setOnClickListener(this);

        findViewById(R.id.flBottomBack).setOnClickListener(this);


        recordLayout = findViewById(R.id.llRecod) ;
        View recodAdd = findViewById(R.id.flRecodAdd);
        View recodEdit = findViewById(R.id.flRecodEdit);
        View recodDelete = findViewById(R.id.flRecodDelete);
        recodAdd.setOnClickListener(this);
        recodEdit.setOnClickListener(this);
        recodDelete.setOnClickListener(this);


        txtLayout = findViewById(R.id.llTxt) ;
        View txtAdd = findViewById(R.id.flTxtAdd);
        txtAdd.setOnClickListener(this);

        txtEditView  = findViewById(R.id.flTxtEdit);
        txtEditView.setOnClickListener(this);
        txtDeleteView = findViewById(R.id.flTxtDelete);
        txtDeleteView.setOnClickListener(this);



        // 防穿透处理
        setOnClickListener(new OnClickListener() {
            // The empty listener makes the panel clickable, so taps on its blank areas are
            // consumed here instead of reaching views beneath it.
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Without a callback, every tap, back included, is dropped.
        if(callback == null)
            return ;

        // Dispatches on the clicked view's id; ids not listed fall through with no action.
        switch (v.getId()){
            case R.id.flMusicEdit:
                callback.musicEdit();
                break;
            case R.id.flMusicAdd:
                callback.musicAdd();
                break;
            case R.id.flMusicDelete:
                callback.musicDelete();
                break;
            case R.id.flRecodAdd:
                callback.recodAdd();
                break;
            case R.id.flRecodEdit:
                callback.recodEdit();
                break;
            case R.id.flRecodDelete:
                callback.recodDelete();
                break;
            case R.id.flTxtAdd:
                callback.txtAdd();
                break;
            case R.id.flTxtEdit:
                callback.txtEdit();
                break;
            case R.id.flTxtDelete:
                callback.txtDelete();
                break;
            case R.id.flBottomBack:
                callback.bottomBack(bottomType);
                break;
        }
    }

    public void setBaseInfo(BaseInfo baseInfo){
        if(baseInfo instanceof MusicInfo){
            // 音乐
        }else if(baseInfo instanceof RecordAudioInfo){
            // 录音
        }
    }

    public void setMainBottomSelectCallback(MainBottomSelectCallback callback){
        this.callback = callback ;
    }

    /**
     * The text edit and delete buttons toggle together; the add button is unaffected.
     */
    public void setTxtSelect(boolean select){
        txtEditView.setEnabled(select);
        txtDeleteView.setEnabled(select);
    }


    /**
     * One row is visible for MUSIC, RECOD or TXT, and none for DEFULT or null.
     */
    public void setBottomType(BottomType bottomType){
        this.bottomType = bottomType ;
        musicLayout.setVisibility(bottomType == BottomType.MUSIC ? VISIBLE : GONE);
        recordLayout.setVisibility(bottomType == BottomType.RECOD ? VISIBLE : GONE);
        txtLayout.setVisibility(bottomType == BottomType.TXT ? VISIBLE : GONE);
    }


}
