/*
 * Draws a time ruler of ticks and second labels for a timeline whose zoom is given in pixels per
 * microsecond. A caller sets the zoom with setPixelPerMicrosecond and then calls setScaleSpace3,
 * which stores the width to fill and redraws; the zoom setter alone does not redraw. Each draw
 * picks a rounded label interval from a quarter of the screen's duration and splits it into ten
 * minor ticks. drawScaleLine then draws each tick as a short, middle or long line and labels every
 * tenth one, using tick lengths recomputed from the height in onSizeChanged.
 */
package com.calravel.recorder.ui.cut.widget.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;

import java.text.DecimalFormat;

public class CutRulerView2 extends View {
    public final static int MODEL_1 = 1;
    public final static int MODEL_2 = 2;
    public final static int MODEL_3 = 3;
    public final static int MODEL_4 = 4;
    public final static int MODEL_5 = 5;

    /**
     * 最长刻度感官长度
     */
    private int longScaleLength = 15;
    private int middleScaleLength = 12;
    private int shortScaleLength = 10;


    /**
     * 长刻度所占比例
     */
    public float longScaleRatio = 0.3f;
    /**
     * Fractions of the content height (height minus vertical padding) used as tick lengths; for
     * example 120 px gives 36, 24 and 12.
     */
    public float middleScaleRatio = 0.2f;
    public float shortScaleRatio = 0.1f;

    /**
     * 默认最大长度
     */
    private int defaultMaxWidth = 500;

    /**
     * 刻度线宽度
     */
    public float longLineWidth = 4 ;
    public float middleLineWidth = 4 ;
    public float shortLineWidth = 4 ;

    /**
     * Must be positive before the first draw, since drawScale divides by it.
     */
    private double pixelPerMicrosecond = 0;

    /**
     * 刻度间隔（秒）
     */
    private float scaleTimeStep = 5f ;

    private Paint linePaint;
    private TextPaint textPaint;

    /**
     * Text size in pixels, used for measuring and as the label baseline; tick lines start 10 px
     * below it.
     */
    private int textHeight;

    private DecimalFormat preciseFormat;
    private DecimalFormat shortFormat;

    private int model = 1;

    /**
     * Read once at construction; drawScale divides it by the zoom to get the visible duration.
     */
    private int screenWidth = ResourceUtils.getScreenWidth();


    public CutRulerView2(Context context) {
        this(context, null);
    }

    public CutRulerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutRulerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(ResourceUtils.getColor2(R.color.color_scale));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ResourceUtils.getColor2(R.color.color_txt10));
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textHeight = (int) textPaint.getTextSize();

        preciseFormat = new DecimalFormat("#.##");
        shortFormat = new DecimalFormat("#.#");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScale(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidthSize = measureWidth(widthMeasureSpec);
        int measureHeightSize = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measureWidthSize, measureHeightSize);
    }

    /**
     * Without an exact spec, the wanted height is vertical padding plus text height, capped by an
     * AT_MOST limit; every mode, EXACTLY included, is then raised to at least 40 dp.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int exactsize = specSize;
        if (specMode != MeasureSpec.EXACTLY) {
            int result = exactsize;
            int padding = getPaddingTop() + getPaddingBottom();
            result = padding + textHeight;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
            exactsize = result;
        }
        int defaultHeight = ResourceUtils.dp2px(40.0f);
        if (exactsize < defaultHeight) {
            return defaultHeight;
        }
        return exactsize;
    }

    /**
     * An exact spec is used as given; otherwise the width is 400 px, or the AT_MOST limit if that
     * is smaller.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int exactsize = specSize;
        if (specMode != MeasureSpec.EXACTLY) {
            int result = exactsize;
            int padding = 400;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(padding, specSize);
            } else {
                result = padding;
            }
            exactsize = result;
        }
        LogUtils.debug("measureWidthSize ==> " + exactsize);
        return exactsize;
    }

    /**
     * Zero sizes are skipped, so tick lengths keep their earlier values until the view has real
     * dimensions.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0 && h != 0) {
            int height = h - getPaddingTop() - getPaddingBottom();
            longScaleLength = (int) (height * longScaleRatio);
            middleScaleLength = (int) (height * middleScaleRatio);
            shortScaleLength = (int) (height * shortScaleRatio);
        }

    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond ;
    }

    /**
     * Sets how many pixels the ticks should fill and redraws; call after setting the zoom.
     */
    public void setScaleSpace3(int scaleSpace){
        this.scaleSpace = scaleSpace ;
        invalidate();
    }

    private int scaleSpace ;

    private void drawScale(Canvas canvas) {

        float scaleTime = (float) (scaleSpace / (pixelPerMicrosecond * 1000000)) ;
        LogUtils.debug("setScaleSpace3 ==> " + preciseFormat.format(scaleTime)) ;



        float widthTime = (float) (screenWidth  / (pixelPerMicrosecond * 1000000)) ;

        // The target label interval is a quarter of the screen's duration; for example 1080 px at
        // 0.0001 px/µs is 10.8 s, giving 2.7 s.
        widthTime = widthTime / 4 ;

        LogUtils.debug("setScaleSpace3 ==> " + preciseFormat.format(widthTime)) ;

        // 刻度间隔取整：大于1秒向上取整到整秒，否则向上取整到0.1秒
        int seconds = (int)widthTime ;

        // Rounded up: 2.7 s becomes 3 s and 3.0 s stays 3 s; below one second, 0.23 s becomes 0.3
        // s, and below 0.1 s the raw value is kept.
        if(seconds >= 1){
            if(widthTime % seconds != 0){
                scaleTimeStep = seconds + 1 ;
            }else {
                scaleTimeStep = seconds ;
            }
        }else {
            float tenthsTime = widthTime * 10 ;
            int tenths = (int) tenthsTime;
            if(tenths >= 1){
                if(tenthsTime % tenths != 0){
                    scaleTimeStep = (tenths + 1) / 10f ;
                }else {
                    scaleTimeStep = tenths / 10f ;
                }
            }else {
                scaleTimeStep = widthTime ;
            }
        }



        // 单位时间 微秒数
        float timeUnit = 1000000 * scaleTimeStep ;
        // Pixels per label interval, rounded to a whole pixel: 3 s at 0.0001 px/µs is 300 px, so
        // one interval spans roughly a quarter of the screen.
        float step = (float) Math.floor(timeUnit * pixelPerMicrosecond  + 0.5);


        int stepNum = 10 ;

        float screenLeft = (ResourceUtils.getScreenWidth() / 2) ;

        // Ten minor ticks per label interval, 30 px each in the example.
        float stepSeekNum = (float) step / stepNum ;


        // Whole minor ticks that fit in scaleSpace; the loop draws two more, so 600 px at 30 px
        // draws 22 ticks starting at half the screen width.
        int countNum = (int) (scaleSpace / stepSeekNum) ;

        LogUtils.debug("CutRulerView2 ==> " + stepSeekNum + "      " + countNum) ;

        for (int i = 0; i <= countNum + 1 ; i++) {
            drawScaleLine(canvas, i,screenLeft, textHeight+10) ;
            screenLeft +=  stepSeekNum;
        }


    }

    /**
     * 绘制第 num 条刻度线，每10条为长线并绘制时间
     *
     * @param canvas       画布
     * @param num          刻度序号
     * @param currentWidth 刻度位置X
     * @param startH       刻度起始Y
     */
    public void drawScaleLine(Canvas canvas, int num,float currentWidth, int startH){
        // Ticks 0, 10, 20 and so on are long and labelled, ticks 5, 15 and so on are middle, and
        // all others are short; tick 0 is labelled 0s.
        if(num % 5 == 0){
            if(num % 10 == 0){
                // 长线
                drawLine(canvas, longLineWidth, currentWidth, startH, currentWidth, startH + longScaleLength);

                float seek = 1f * num / 10 ;


                // The label time is the interval index times the step; for example tick 20 with a
                // 0.3 s step gives 0.6 s.
                float aa = scaleTimeStep * seek ;

                String text ;
                // Whole-second steps print truncated integers, steps of 0.2 s or more print one
                // decimal, and smaller steps print up to two decimals.
                if(scaleTimeStep >= 1){
                    text = (int)aa+ "s" ;
                }else if(scaleTimeStep >= 0.2f){
                    text = shortFormat.format(aa) + "s" ;
                }else {
                    text = preciseFormat.format(aa) + "s" ;
                }

                // 刻度数字
                canvas.drawText(text, currentWidth,
                        textHeight,
                        textPaint);
            }else {
                // 中线
                drawLine(canvas, middleLineWidth, currentWidth, startH, currentWidth, startH + middleScaleLength);
            }
        }else {
            // 短线
            drawLine(canvas, shortLineWidth,currentWidth, startH, currentWidth, startH + shortScaleLength);
        }
    }

    /**
     * @param canvas      画布
     * @param strokeWidth 线宽
     * @param startX      开始位置X
     * @param startY      开始位置Y
     * @param stopX       结束位置X
     * @param stopY       结束位置Y
     */
    private void drawLine(Canvas canvas, float strokeWidth, float startX, float startY, float stopX, float stopY) {
        // One paint serves every tick type, so the stroke width is reset before each line.
        linePaint.setStrokeWidth(strokeWidth);
        canvas.drawLine(startX, startY, stopX, stopY, linePaint);
    }
}
