/*
 * Keeps every caption setting in plain fields that describe() turns into compile text; none of
 * them changes any rendered picture.
 */
package com.meicam.sdk;

import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the editing engine (not the real library): a caption on a timeline. Its layout is
 * kept in canonical coordinates (origin at the picture centre, y up): the text box, measured at the
 * font size, is scaled and rotated about its centre and moved by the translation.
 */
public class NvsTimelineCaption extends NvsObject {

    private String text;
    private long inPoint;
    private long outPoint;
    private final String stylePackageId;
    private float zValue;
    private boolean bold;
    private boolean italic;
    private boolean drawShadow;
    private NvsColor shadowColor = new NvsColor(0, 0, 0, 1);
    private PointF shadowOffset = new PointF();
    private boolean drawOutline;
    private NvsColor outlineColor = new NvsColor(0, 0, 0, 1);
    private float outlineWidth;
    private NvsColor textColor = new NvsColor(1, 1, 1, 1);
    private String fontFilePath = "";
    private float fontSize = 72;
    private int textAlignment = 1;
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotationZ;
    private PointF translation = new PointF();

    NvsTimelineCaption(String text, long inPoint, long outPoint, String stylePackageId) {
        this.text = text;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        this.stylePackageId = stylePackageId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    /** Kept before the out point. */
    public long changeInPoint(long newInPoint) {
        inPoint = Math.max(0, Math.min(newInPoint, outPoint - 1));
        return inPoint;
    }

    /** Kept after the in point. */
    public long changeOutPoint(long newOutPoint) {
        outPoint = Math.max(newOutPoint, inPoint + 1);
        return outPoint;
    }

    public String getCaptionStylePackageId() {
        return stylePackageId;
    }

    /** 0: an ordinary caption, not one belonging to a theme. */
    public int getCategory() {
        // Fixed value: this stub never makes theme captions, so both the category and the role in
        // theme are always 0.
        return 0;
    }

    public int getRoleInTheme() {
        return 0;
    }

    public float getZValue() {
        return zValue;
    }

    public void setZValue(float zValue) {
        this.zValue = zValue;
    }

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean getDrawShadow() {
        return drawShadow;
    }

    public void setDrawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
    }

    public void setShadowColor(NvsColor color) {
        shadowColor = color;
    }

    public void setShadowOffset(PointF offset) {
        shadowOffset = new PointF(offset.x, offset.y);
    }

    public void setDrawOutline(boolean drawOutline) {
        this.drawOutline = drawOutline;
    }

    /** The caption's own colour object. */
    public NvsColor getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(NvsColor color) {
        outlineColor = color;
    }

    public void setOutlineWidth(float width) {
        outlineWidth = width;
    }

    public void setTextColor(NvsColor color) {
        textColor = color;
    }

    public String getFontFilePath() {
        return fontFilePath;
    }

    /** "" restores the default font. */
    public void setFontByFilePath(String path) {
        fontFilePath = path == null ? "" : path;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float size) {
        fontSize = size;
    }

    /** 0 left, 1 centre, 2 right. */
    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int alignment) {
        textAlignment = alignment;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scale) {
        scaleX = scale;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scale) {
        scaleY = scale;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float degrees) {
        rotationZ = degrees;
    }

    public PointF getCaptionTranslation() {
        return new PointF(translation.x, translation.y);
    }

    public void setCaptionTranslation(PointF point) {
        translation = new PointF(point.x, point.y);
    }

    /** The box centre, about which it scales and rotates. */
    public PointF getAnchorPoint() {
        return getCaptionTranslation();
    }

    /** Moves by the offset; null moves nothing. */
    public void translateCaption(PointF offset) {
        if (offset != null) {
            translation.offset(offset.x, offset.y);
        }
    }

    /** Scales by factor about the anchor, which stays in place. */
    public void scaleCaption(float factor, PointF anchor) {
        scaleX *= factor;
        scaleY *= factor;
        if (anchor != null) {
            translation.set(anchor.x + (translation.x - anchor.x) * factor, anchor.y + (translation.y - anchor.y) * factor);
        }
    }

    /** Turns by the given degrees. */
    public void rotateCaption(float degrees) {
        rotationZ += degrees;
    }

    /** The four corners of the box: top-left, bottom-left, bottom-right, top-right. */
    public List<PointF> getBoundingRectangleVertices() {
        // The box is estimated rather than taken from rendered text. Its width is the text
        // measured with the default typeface at fontSize, and never less than fontSize. Its height
        // is 1.2 times fontSize, so the font file, bold and italic never change it. With fontSize
        // 72 and both scales 1, a short word gives a box at least 72 wide and 86.4 high, with each
        // corner turned by rotationZ about the translation.
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        float halfW = Math.max(paint.measureText(text == null ? "" : text), fontSize) / 2 * scaleX;
        float halfH = fontSize * 0.6f * scaleY;
        double rad = Math.toRadians(rotationZ);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float[][] corners = {{-halfW, halfH}, {-halfW, -halfH}, {halfW, -halfH}, {halfW, halfH}};
        List<PointF> list = new ArrayList<>();
        for (float[] c : corners) {
            list.add(new PointF(translation.x + c[0] * cos - c[1] * sin, translation.y + c[0] * sin + c[1] * cos));
        }
        return list;
    }

    String describe() {
        return "\"" + text + "\" at " + inPoint + ".." + outPoint + " font " + fontFilePath + " size " + fontSize
                + " colour " + textColor + (bold ? " bold" : "") + (italic ? " italic" : "")
                + (drawOutline ? " outline " + outlineColor + " width " + outlineWidth : "")
                + (drawShadow ? " shadow " + shadowColor + " offset " + shadowOffset.x + "," + shadowOffset.y : "")
                + " align " + textAlignment + " scale " + scaleX + "/" + scaleY + " rotation " + rotationZ
                + " position " + translation.x + "," + translation.y + " z " + zValue
                + (stylePackageId == null ? "" : " style " + stylePackageId);
    }
}
