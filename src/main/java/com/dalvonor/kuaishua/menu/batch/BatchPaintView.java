/*
 * Paints a heading and two-column rows of key and value text, either on the view's own canvas in
 * onDraw or into an offscreen RGB_565 bitmap through draw and drawSlip. Rows come from two
 * parallel lists that addListData fills in step and clearListData empties. A caller adds pairs,
 * calls draw with a size, reads the result with getBitmap, and may free it with clearBitmap.
 */
package com.dalvonor.kuaishua.menu.batch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.tools.KuaishuaTools;

import java.util.ArrayList;
import java.util.List;

public class BatchPaintView extends View {

    public static final int PER_ROWHEIGHT = 24;
    /**
     * Only half of it, 180, is used here, so the heading is centred at x 180 whatever width draw
     * receives.
     */
    public static final int VIEW_WIDTH = 360;

    public static final int VIEW_HEIGHT = 480;

    /**
     * This x is the divide between the columns: keys end at it and values start at it, and
     * drawSlip moves them 3 pixels apart, to 97 and 103.
     */
    private static final int DECLINE = 100;
    /**
     * This is the heading baseline. Row i sits at (i + 1) * PER_SPACE + TOP_SPACE, so rows 0 and 1
     * land at 44 and 68.
     */
    private static final int TOP_SPACE = 20;
    private static final int PER_SPACE = 24;
    private Paint mPaint;

    private Bitmap imgBitmap;

    Paint leftPaint = new Paint();

    Paint rightPaint = new Paint();

    Paint centerPaint = new Paint();

    private Canvas mCanvas;

    Context mContext;

    private List<String> listKey = new ArrayList<String>();
    private List<String> listValue = new ArrayList<String>();

    public BatchPaintView(Context context) {

        super(context);
        mContext = context;
        mPaint = new Paint();
        // leftPaint is right-aligned so a key's text ends at its x, and rightPaint is left-aligned
        // so a value starts at its x, letting both meet at one column.
        leftPaint.setTextAlign(Paint.Align.RIGHT);
        rightPaint.setTextAlign(Paint.Align.LEFT);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
        leftPaint.setColor(Color.BLACK);
        rightPaint.setColor(Color.BLACK);
        centerPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        leftPaint.setAntiAlias(true);
        rightPaint.setAntiAlias(true);
        centerPaint.setAntiAlias(true);
        Typeface font = Typeface.create("宋体", Typeface.NORMAL);
        if (font == null) {
            mPaint.setTypeface(Typeface.DEFAULT);
            leftPaint.setTypeface(Typeface.DEFAULT);
            rightPaint.setTypeface(Typeface.DEFAULT);
            centerPaint.setTypeface(Typeface.DEFAULT);
        } else {
            mPaint.setTypeface(font);
            leftPaint.setTypeface(font);
            rightPaint.setTypeface(font);
            centerPaint.setTypeface(font);
        }
        mPaint.setTextSize(16);
        leftPaint.setTextSize(16);
        rightPaint.setTextSize(16);
        centerPaint.setTextSize(16);
        centerPaint.setFakeBoldText(true);
    }

    public BatchPaintView(Context context, Bitmap bitmap, Paint paint) {
        this(context);
        imgBitmap = bitmap;
        mPaint = new Paint();
        mCanvas = new Canvas(imgBitmap);
    }

    @Override
    protected void onDraw(Canvas cc) {

        KuaishuaTools.printLog("调用自定义View的onDraw");
        mPaint.setTextAlign(Paint.Align.LEFT);
        cc.drawBitmap(imgBitmap, 0, 0, mPaint);

        cc.drawColor(Color.WHITE);

        // One shared paint is used, so its alignment is switched before each drawText: centred for
        // the heading, then right for keys and left for values, both at DECLINE.
        mPaint.setTextAlign(Paint.Align.CENTER);
        cc.drawText(mContext.getString(R.string.liu_pay_list_head), VIEW_WIDTH / 2, TOP_SPACE, mPaint);

        if (listKey.size() > 0 && listKey.size() == listValue.size()) {

            int size = listKey.size();
            for (int i = 0; i < size; i++) {
                mPaint.setTextAlign(Paint.Align.RIGHT);
                cc.drawText(listKey.get(i), DECLINE, (i + 1) * PER_SPACE + TOP_SPACE, mPaint);
                mPaint.setTextAlign(Paint.Align.LEFT);
                cc.drawText(listValue.get(i), DECLINE, (i + 1) * PER_SPACE + TOP_SPACE, mPaint);
            }
        }

        cc.save(Canvas.ALL_SAVE_FLAG);
        cc.restore();
    }

    public void draw(int width, int height) {

        // Each call replaces both the bitmap and its canvas with new ones of the given size.
        // drawSlip and onDraw both read imgBitmap, so it must be set first.
        imgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(imgBitmap);
        drawSlip();
    }

    private void drawSlip() {

        mCanvas.drawBitmap(imgBitmap, 0, 0, mPaint);
        mCanvas.drawColor(Color.WHITE);

        mCanvas.drawText(mContext.getString(R.string.liu_pay_list_head), VIEW_WIDTH / 2, TOP_SPACE, centerPaint);

        // Rows are drawn only when both lists are non-empty and of equal length; with three pairs
        // the loop writes baselines 44, 68 and 92.
        if (listKey.size() > 0 && listKey.size() == listValue.size()) {

            int size = listKey.size();
            for (int i = 0; i < size; i++) {
                mCanvas.drawText(listKey.get(i), DECLINE - 3, (i + 1) * PER_SPACE + TOP_SPACE, leftPaint);
                mCanvas.drawText(listValue.get(i), DECLINE + 3, (i + 1) * PER_SPACE + TOP_SPACE, rightPaint);
            }
        }

        mCanvas.save(Canvas.ALL_SAVE_FLAG);
        mCanvas.restore();
    }

    /**
     * Appends to both lists together, which keeps them the same length; duplicate keys stay as
     * separate rows.
     */
    public void addListData(String key, String value) {

        listKey.add(key);
        listValue.add(value);
    }

    public void setListData() {

    }

    public void clearListData() {

        listKey.clear();
        listValue.clear();
    }

    public Bitmap getBitmap() {

        return imgBitmap;
    }

    public void clearBitmap() {

        // The null check makes repeated calls harmless, and getBitmap returns null until draw runs
        // again.
        if (imgBitmap != null) {

            imgBitmap.recycle();
            imgBitmap = null;
        }
    }
}
