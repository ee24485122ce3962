/*
 * Edits the selected timeline caption (`current`, inherited from the base class). Most setters
 * change the NvsTimelineCaption object, mirror the change into its CaptionInfo record, then call
 * notifyPlayCallback so the preview refreshes at the playhead. Text editing goes through a
 * TxtInputDialog2 that reports back to this class, so initInputDialog must run before
 * showInputDialog or showEditDialog. Touch callbacks move editState between dragging, ready and
 * pending, and that state decides whether lifting a finger opens the text dialog. Three listener
 * interfaces report selection state, caption removal and text addition to the owner.
 */
package com.calravel.recorder.ui.cut.fragment.txt;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;

import com.calravel.recorder.ui.cut.dialog.TxtInputDialog2;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.ColorUtil;
import com.nv.sdk.utils.assets.NvAsset;
import com.nv.sdk.utils.assets.NvAssetManager;

import java.util.List;

/**
 * Implements TxtInputCallback so the dialog built in initInputDialog sends typed text back to
 * onTextInput and onTextAdd.
 */
public class BuidTxtIml extends BuiltTxt implements TxtInputDialog2.TxtInputCallback {

    protected OnTxtImlCallback imlCallback;
    protected TxtInputDialog2 inputDialog;

    /**
     * Touch-gesture state, one of the three constants below; it starts at 0 until onTouchResult or
     * onDataChanged assigns it.
     */
    private int editState;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_PENDING = 3;

    private OnTxtRemoveCallback removeCallback;
    private OnTxtAddCallback addCallback;

    /**
     * Snapshot of the caption record cloned in onIndexChanged when the state is 2;
     * restoreSavedStyle reads it, and it stays null until such a change happens.
     */
    protected CaptionInfo savedCaptionInfo;
    /**
     * Last mode passed to translateCaption3, and -1 when there has been none since the last index
     * change; applyStyleToOthers moves the other captions only when this is above 0.
     */
    protected int translationStep = -1;
    /**
     * Set by recordBoundsIndex only when the caption reports at least four bounding vertices;
     * reset to -1 on each index change.
     */
    protected int boundsIndex = -1;

    @Override
    void onDataChanged() {
        // A drag in progress keeps STATE_DRAGGING, so a data change during the drag cannot make
        // onTouchEnd open the editor.
        if (editState != STATE_DRAGGING) {
            editState = STATE_READY;
        }
    }

    /**
     * onStateUpdated(true) is sent while a caption is selected or edited, and false when none is
     * selected or the view is switched away.
     */
    public interface OnTxtImlCallback {
        void onChanged();

        void onStateUpdated(boolean hasTxt);
    }

    /**
     * Receives the mode2 value at the time reapplyCaption finished.
     */
    public interface OnTxtRemoveCallback {
        void onRemoved(int lastState);
    }

    public interface OnTxtAddCallback {
        void onAdded();
    }


    public void setFontPath(String ttfPath) {
        NvsObject object = current;
        if (object == null) {
            return;
        }

        // Every accessor casts current to NvsTimelineCaption, so the selected object must be a
        // caption.
        CaptionInfo info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        if (info != null) {
            current.setFontByFilePath(ttfPath);
            info.setCaptionFont(ttfPath);
            // An empty path clears the VIP font flag; any non-empty path sets it, so hasCustomFont
            // and this flag agree.
            if (TextUtils.isEmpty(ttfPath)) {
                info.setVipTtf(false);
            } else {
                info.setVipTtf(true);
            }
            onObjectChanged(current);
            notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
        }
    }

    public void setCaptionColor(String color) {
        NvsObject object = current;
        if (object == null) {
            return;
        }

        CaptionInfo info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        if (info == null) {
            return;
        }

        // The check is an exact, case-sensitive string match, so "#EB6100" in upper case does not
        // set the flag.
        boolean vipColor = isHighlightColor(color);
        info.setVipCaptionColor(vipColor);
        info.setCaptionColor(color);

        // Only the record gets the new color here; refreshCaption is what applies it to the
        // caption object.
        TimelineUtil2.refreshCaption(current);
        notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
    }

    private boolean isHighlightColor(String color) {
        return TextUtils.equals("#eb6100", color) || TextUtils.equals("#2da2b4", color);
    }

    /**
     * The alpha is stored in the record unchanged; getCaptionAlpha falls back to 100 when there is
     * no record.
     */
    public void setCaptionAlpha(int alpha) {
        NvsObject object = current;
        if (object == null) {
            return;
        }
        CaptionInfo info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        if (info != null) {
            info.setCaptionColorAlpha(alpha);
            TimelineUtil2.refreshCaption(current);
            notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
        }
    }

    public void setOutlineEnabled(boolean enabled, String outlineColor) {
        NvsObject object = current;
        if (object == null) {
            return;
        }

        CaptionInfo info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        // Disabling only turns off drawing and the record flag; the stored outline color and width
        // stay for a later re-enable.
        if (!enabled) {
            current.setDrawOutline(false);
            if (info != null) {
                info.setHasOutline(false);
            }
        } else {
            current.setDrawOutline(true);
            NvsColor nvsColor = ColorUtil.parseNvsColor(outlineColor);
            current.setOutlineColor(nvsColor);
            // Enabling always resets the width to 8 and the record alpha to 100, overriding any
            // earlier setOutlineWidth or setOutlineAlpha.
            current.setOutlineWidth(8);
            if (info != null) {
                info.setVipOutlineColor(isHighlightColor(outlineColor));
                info.setHasOutline(true);
                info.setOutlineColor(outlineColor);
                info.setOutlineWidth(8);
                info.setOutlineColorAlpha(100);
            }
        }

        notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
    }

    public void setOutlineAlpha(int alpha) {
        NvsObject object = current;
        if (object == null) {
            return;
        }

        // The SDK color channel is a float from 0 to 1, so the percentage is divided by 100: 50
        // becomes 0.5f.
        NvsColor color = ((NvsTimelineCaption) object).getOutlineColor();
        color.a = alpha / 100f;
        // The edited color is written back to the caption, and the record keeps the integer
        // percentage.
        current.setOutlineColor(color);

        CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
        if (info != null) {
            info.setOutlineColorAlpha(alpha);
        }

        notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
    }

    public void setOutlineWidth(int progress) {
        NvsObject object = current;
        if (object == null) {
            return;
        }

        // 设置描边宽度
        float width = progress;
        ((NvsTimelineCaption) object).setOutlineWidth(width);
        // The slider progress is used directly as the width, so progress 12 gives width 12.0 on
        // both the caption and the record.
        CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
        if (info != null) {
            info.setOutlineWidth(width);
        }

        notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
    }

    public void setShadowEnabled(boolean enabled) {
        NvsObject object = current;
        if (object != null) {
            ((NvsTimelineCaption) object).setDrawShadow(enabled);
            if (enabled) {
                // Enabling applies a fixed offset (7, -7) and black at 0.5 alpha; disabling only
                // stops drawing and leaves the old offset and color on the caption.
                PointF pointF = new PointF(7, -7);
                NvsColor nvsColor = new NvsColor(0, 0, 0, 0.5f);
                current.setShadowOffset(pointF);
                current.setShadowColor(nvsColor);
            }

            CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
            if (info != null) {
                info.setShadow(enabled);
                // Besides the boolean, the record marks the shadow attribute with
                // ATTRIBUTE_USED_FLAG; bold and italic below do the same.
                info.setUsedShadowFlag(CaptionInfo.ATTRIBUTE_USED_FLAG);
            }
        }
        // Unlike the setters above, this refresh runs even when no caption is selected.
        notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
    }

    public void setBold2(boolean enabled) {

        NvsObject object = current;
        if (object != null) {
            ((NvsTimelineCaption) object).setBold(enabled);

            CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
            if (info != null) {
                info.setBold(enabled);
                info.setUsedIsBoldFlag(CaptionInfo.ATTRIBUTE_USED_FLAG);
            }
        }
        // As with shadow, the refresh is sent whether or not a caption exists.
        notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
    }

    public void setItalic2(boolean enabled) {
        NvsObject object = current;
        if (object != null) {
            ((NvsTimelineCaption) object).setItalic(enabled);

            CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
            if (info != null) {
                info.setItalic(enabled);
                info.setUsedIsItalicFlag(CaptionInfo.ATTRIBUTE_USED_FLAG);
            }
        }
        // Italic follows the same pattern as setBold2: caption object, then record plus used flag,
        // then refresh.
        notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
    }

    public void translateCaption3(int mode) {
        NvsObject object = current;
        if (object == null) {
            return;
        }

        CaptionInfo info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        if (info == null) {
            return;
        }

        // recordBoundsIndex stores mode in boundsIndex when the caption has four or more bounding
        // vertices; its return value is what translateCaption receives.
        PointF origin = recordBoundsIndex(current, mode);

        // Remembered so a later applyStyleToOthers also moves the other captions when mode is
        // above 0.
        translationStep = mode;
        current.translateCaption(origin);

        onObjectChanged(current);
        // The record takes the translation the SDK reports after the move.
        info.setTranslation(current.getCaptionTranslation());
        notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
    }

    private PointF getBoundsOrigin(NvsTimelineCaption caption) {
        // Returns (0, 0) when the caption has at least four bounding vertices and null otherwise.
        int halfWidth = timeline.getVideoRes().imageWidth / 2;
        int halfHeight = timeline.getVideoRes().imageHeight / 2;
        List<PointF> vertices = caption.getBoundingRectangleVertices();
        if (vertices != null && vertices.size() >= 4) {
            return new PointF(0, 0);
        }
        return null;
    }

    private PointF recordBoundsIndex(NvsTimelineCaption caption, int index) {
        List<PointF> vertices = caption.getBoundingRectangleVertices();
        if (vertices != null && vertices.size() >= 4) {
            boundsIndex = index;
        }
        return null;
    }

    public void replaceCaptionStyle(String packageId, boolean vipCaption) {
        NvsObject object = current;
        if (object == null) {
            return;
        }
        CaptionInfo info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        if (info != null) {
            info.setVipCaption(vipCaption);
            info.setCaptionStyleUuid(packageId);
            // A new style package starts from neutral transforms: scale 1, rotation 0, no
            // translation, and size -1.
            info.setScaleFactorY(1f);
            info.setScaleFactorX(1f);
            info.setRotation(0);
            info.setTranslation(null);
            info.setCaptionSize(-1);

            // The caption is removed and rebuilt from its record, and current is replaced by the
            // new object, so any other reference to the old caption no longer points at the
            // timeline.
            timeline.removeCaption(current);
            current = TimelineUtil2.addCaption(timeline, info);
            onObjectChanged(current);
            // Seeks to the rebuilt caption's in point rather than the current playhead.
            notifyPlayCallback(current.getInPoint(), timeline.getDuration(), true, 2);
        }
    }

    public void applyCaptionStyle(String packageId) {
        // A plain style apply is a replace with the VIP flag cleared.
        replaceCaptionStyle(packageId, false);
    }

    public void applyStyleToOthers() {
        NvsObject object = current;
        if (object == null) {
            return;
        }
        CaptionInfo info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        if (info == null) {
            return;
        }

        // Walks every timeline caption with getFirstCaption/getNextCaption and skips the selected
        // one by identity.
        NvsTimelineCaption next = timeline.getFirstCaption();
        while (next != null) {
            if (next != current) {
                CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(next);
                if (captionInfo != null) {
                    // Position is copied only when translateCaption3 ran with a mode above 0 since
                    // the last index change.
                    if (translationStep > 0) {
                        next.translateCaption(getBoundsOrigin(next));
                        captionInfo.setTranslation(next.getCaptionTranslation());
                    }
                    // Copies style, color, outline, font, bold, italic, shadow and size; text,
                    // scale, rotation and the VIP flags of the other captions stay as they were.
                    captionInfo.setCaptionStyleUuid(info.getCaptionStyleUuid());
                    captionInfo.setCaptionColor(info.getCaptionColor());
                    captionInfo.setCaptionColorAlpha(info.getCaptionColorAlpha());
                    captionInfo.setHasOutline(info.isHasOutline());
                    captionInfo.setOutlineColor(info.getOutlineColor());
                    captionInfo.setOutlineColorAlpha(info.getOutlineColorAlpha());
                    captionInfo.setOutlineWidth(info.getOutlineWidth());

                    captionInfo.setCaptionFont(info.getCaptionFont());
                    captionInfo.setBold(info.isBold());
                    captionInfo.setItalic(info.isItalic());
                    captionInfo.setShadow(info.isShadow());

                    captionInfo.setCaptionSize(info.getCaptionSize());
                }
            }
            next = timeline.getNextCaption(next);
        }
        // The loop writes only to each record; refreshTimeline is what applies the records to the
        // captions.
        TimelineUtil2.refreshTimeline(timeline);
        notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
    }

    public void restoreSavedStyle() {
        NvsObject object = current;
        if (object == null) {
            return;
        }
        CaptionInfo info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        if (info != null) {
            // Uses the snapshot taken in onIndexChanged(2) and then re-applies the record to the
            // caption.
            info.cloneToOther(savedCaptionInfo);
            TimelineUtil2.refreshCaption(current);
            onObjectChanged(current);
            notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, 2);
        }
    }

    public String getStyleUuid() {
        CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
        // Returns "" when nothing is selected or the caption has no record.
        return info == null ? "" : info.getCaptionStyleUuid();
    }

    public boolean isVipStyle() {
        CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
        if (info == null) {
            return false;
        }
        if (!TextUtils.isEmpty(info.getCaptionStyleUuid())) {
            // VIP only when the stored style uuid maps to an asset whose isVipOnly is 1; an
            // unknown uuid counts as not VIP.
            NvAsset asset = NvAssetManager.getInstance().findAsset(info.getCaptionStyleUuid(), 3);
            if (asset != null && asset.isVipOnly == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCustomFont() {
        CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
        if (info == null) {
            return false;
        }

        return !TextUtils.isEmpty(info.getCaptionFont());
    }

    public boolean isHighlightColorSet() {
        CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
        if (info == null) {
            return false;
        }

        // Checks both the fill and the outline color against the same two strings that
        // isHighlightColor uses.
        return TextUtils.equals(info.getCaptionColor(), "#eb6100")
                || TextUtils.equals(info.getCaptionColor(), "#2da2b4")
                || TextUtils.equals(info.getOutlineColor(), "#eb6100")
                || TextUtils.equals(info.getOutlineColor(), "#2da2b4");
    }

    public boolean isBold() {
        NvsObject object = current;
        if (object == null) {
            return false;
        }
        // Bold, shadow and italic are read from the caption object, not from its record.
        return ((NvsTimelineCaption) object).getBold();
    }

    public boolean isShadow() {
        NvsObject object = current;
        if (object == null) {
            return false;
        }

        return ((NvsTimelineCaption) object).getDrawShadow();
    }

    public boolean isItalic() {
        NvsObject object = current;
        if (object == null) {
            return false;
        }

        return ((NvsTimelineCaption) object).getItalic();
    }

    public String getCaptionStylePackageId2() {
        NvsObject object = current;
        if (object == null) {
            return "";
        }
        return ((NvsTimelineCaption) object).getCaptionStylePackageId();
    }

    public String getFontFilePath() {
        NvsObject object = current;
        if (object == null) {
            return "";
        }
        // Returns "" when the caption has no record, even though the path itself comes from the
        // caption object.
        CaptionInfo info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        if (info == null) {
            return "";
        }

        return current.getFontFilePath();
    }

    public int getCaptionAlpha() {
        NvsObject object = current;
        if (object == null) {
            // 100 is the default when nothing is selected or there is no record, matching the
            // outline alpha that setOutlineEnabled sets.
            return 100;
        }

        CaptionInfo info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        if (info != null) {
            return info.getCaptionColorAlpha();
        }
        return 100;
    }

    public String getCaptionColor() {
        NvsObject object = current;
        if (object == null) {
            return "";
        }

        CaptionInfo info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        if (info != null) {
            return info.getCaptionColor();
        }
        return "";
    }

    public CaptionInfo getCaptionInfo() {
        NvsObject object = current;
        if (object == null) {
            return null;
        }

        // Returns null when nothing is selected, as well as when the caption has no record.
        return TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
    }

    public void onEmptyHook(boolean code) {
    }

    public void setImlCallback(OnTxtImlCallback imlCallback) {
        this.imlCallback = imlCallback;
    }

    public void setRemoveCallback(OnTxtRemoveCallback removeCallback) {
        this.removeCallback = removeCallback;
    }

    public void setAddCallback(OnTxtAddCallback addCallback) {
        this.addCallback = addCallback;
    }

    public void notifyImlChanged() {
        if (imlCallback != null) {
            imlCallback.onChanged();
        }
    }

    @Override
    protected void onSelectChanged(boolean initMachine) {
        if (imlCallback == null) {
            return;
        }
        // During state-machine initialisation only false is reported and no playback refresh is
        // sent.
        if (!initMachine) {
            if (current != null) {
                imlCallback.onStateUpdated(true);
            } else {
                imlCallback.onStateUpdated(false);
            }
            notifyPlayCallback(getTimelinePosition(), getTimelineDuration(), true, getSpanLimit());
        } else {
            imlCallback.onStateUpdated(false);
        }
    }

    @Override
    public void reapplyCaption() {
        super.reapplyCaption();
        // Runs after the base class has reapplied the caption, so the listener sees the resulting
        // mode2.
        if (removeCallback != null) {
            removeCallback.onRemoved(mode2);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // After a refresh the listener hears only about a selection; an empty selection sends
        // nothing.
        if (current != null && imlCallback != null) {
            imlCallback.onStateUpdated(true);
        }
    }

    public void showEditDialog() {
        showInputDialog(false);
    }

    public void showInputDialog(boolean forceAdd) {
        if (current == null) {
            return;
        }
        // Assumes initInputDialog has already run; forceAdd tells the dialog whether this is an
        // add or an edit of the current text.
        inputDialog.setAdd(forceAdd);
        inputDialog.showTxt(current.getText());
    }

    @Override
    public void handleTap(PointF touch) {
        super.handleTap(touch);
        // After the base class handles the tap, a selected caption is reported to the listener.
        if (current != null && imlCallback != null) {
            imlCallback.onStateUpdated(true);
        }
    }

    public void refreshStyle(boolean keepBold, boolean keepSize, boolean lifecycle) {
        NvsObject object = current;
        if (object == null) {
            return;
        }

        CaptionInfo saved = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object);
        if (saved == null) {
            return;
        }

        // copyStyle works between the selected caption's record and defaultStyle; nothing happens
        // without a selection and a record.
        copyStyle(saved, defaultStyle);
    }

    @Override
    public void onTextInput(String txt, boolean addNewCaption) {
        NvsObject object = current;
        if (object == null) {
            return;
        }

        // Text is set for a forced add, in mode2 3, or for an existing caption; when the caption
        // is the pending newCaption in any other mode, editing stops without setting text.
        if (addNewCaption) {
            ((NvsTimelineCaption) object).setText(txt);
        } else if (mode2 == 3) {
            ((NvsTimelineCaption) object).setText(txt);
        } else if (current == newCaption) {
            onStopEdit();
        } else {
            ((NvsTimelineCaption) object).setText(txt);
        }

        // current is read again after the branches, and the record takes whatever text the caption
        // object now holds.
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) current);
        if (captionInfo != null) {
            captionInfo.setText(current.getText());
        }
        TimelineUtil2.refreshCaption((NvsTimelineCaption) current);
        onObjectChanged(current);

        if (current != null && imlCallback != null) {
            imlCallback.onStateUpdated(true);
        }
        // Duration 0 is sent here, unlike the other refreshes, which pass the timeline duration.
        notifyPlayCallback(getTimelinePosition(), 0, true, 2);
    }

    @Override
    public void onTextAdd(String txt) {
        // Only non-empty text counts as an addition.
        if (addCallback != null && !TextUtils.isEmpty(txt)) {
            addCallback.onAdded();
        }
    }

    @Override
    protected int getViewMode() {
        // View mode 0 is what setVisibility passes to drawRect when clearing it.
        return 0;
    }

    public void initInputDialog(Context context) {
        // Registers this object as the dialog's callback, so the dialog must exist before any show
        // call.
        inputDialog = new TxtInputDialog2(context);
        inputDialog.setTxtInputCallback(this);
    }

    @Override
    protected void onTouchResult(PointF mp, boolean success) {
        // A successful touch hit makes a tap ready to open the editor; a miss marks the gesture as
        // a drag.
        if (success) {
            editState = STATE_READY;
        } else {
            editState = STATE_DRAGGING;
        }
    }

    @Override
    public void onTouchEnd(PointF mp) {
        NvsObject object = current;
        if (object == null) {
            return;
        }

        // In mode2 1 a tap runs READY → PENDING → editor → READY; after a drag the state is
        // DRAGGING, no editor opens, and it still resets to READY. The dialog opens only when an
        // imlCallback is set.
        if (mode2 == 1) {
            if (editState == STATE_READY) {
                editState = STATE_PENDING;
            }

            if (editState == STATE_PENDING) {
                if (imlCallback != null) {
                    showEditDialog();
                }
            }
            editState = STATE_READY;
        } else if (mode2 == 2 || mode2 == 3) {
            showEditDialog();
        }
    }

    @Override
    public void setVisibility(boolean show, boolean isSwitchMode) {
        // The overlay stays VISIBLE even when hiding; hiding clears the drawn rectangle by passing
        // null.
        drawRect.setVisibility(View.VISIBLE);
        if (!show) {
            drawRect.setDrawRect(null, getViewMode());
        }

        // The listener hears of deselection only when hiding during a mode switch.
        if (isSwitchMode && !show) {
            if (imlCallback != null) {
                imlCallback.onStateUpdated(false);
            }
        }

        // The mute control is hidden on every call.
        drawRect.setMuteVisible(false);
    }

    @Override
    public void onIndexChanged(int state) {
        super.onIndexChanged(state);
        // Translation tracking is reset on every index change, so applyStyleToOthers does not
        // carry over a move from an earlier session.
        translationStep = -1;
        boundsIndex = -1;
        if (state == 2) {
            NvsObject object = current;
            if (object != null) {
                // In state 2 the selected caption's record is cloned so restoreSavedStyle can roll
                // back later changes.
                savedCaptionInfo = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) object).clone();
            }
        }
        if (inputDialog != null) {
            // The dialog's first-show flag is true only when the new state is 3.
            inputDialog.setFirstShowInNewUi(state == 3);
        }
    }

    private long[] getInOutPoints() {
        // Both values are -1 when nothing is selected; otherwise they are the caption's in and out
        // points.
        long[] pair = new long[2];
        NvsObject object = current;
        if (object == null) {
            pair[0] = -1;
            pair[1] = -1;
        } else {
            pair[0] = ((NvsTimelineCaption) object).getInPoint();
            pair[1] = current.getOutPoint();
        }
        return pair;
    }

    public long getClampedPlayTime() {
        if (current == null) {
            return -1;
        }

        long time = TimelineUtil2.getCurrentPosition(timeline);
        // A playhead outside the caption jumps to 40000 units past its in point: with in
        // 1,000,000, out 3,000,000 and a playhead at 5,000,000, it seeks to 1,040,000 and returns
        // that value. Without a selection the method returns -1.
        if (time > current.getOutPoint() || time < current.getInPoint()) {
            long newTime = current.getInPoint() + 40000L;
            notifyPlayCallback(newTime, current.getOutPoint(), true, 2);
            time = newTime;
        }
        onObjectChanged(current);
        return time;
    }
}
