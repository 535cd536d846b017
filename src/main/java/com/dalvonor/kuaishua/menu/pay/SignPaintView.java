/*
 * Renders a payment slip into an off-screen RGB_565 bitmap: a bold centred header, a two-column
 * key/value list, a signature image scaled to 260 px wide and centred, then three agreement lines.
 * Callers fill the list with addListData (or empty it with clearListData), call draw(width,
 * height), read the result with getBitmap, and release it with clearBitmap. The four paints share
 * size, colour and typeface but differ in alignment, which is what forms the two columns. The
 * list, signature and agreement lines are drawn only when the key and value lists are non-empty
 * and the same length; otherwise the slip holds just the header on white.
 */
package com.dalvonor.kuaishua.menu.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;

import java.util.ArrayList;
import java.util.List;

public class SignPaintView {

    private static final String LOG_TAG = SignPaintView.class.getSimpleName();

    /**
     * 消息码
     */
    private static final int DECLINE = 100;

    /**
     * 顶部间隔(px)
     */
    private static final int TOP_SPACE = 20;
    /**
     * 每行间隔间隔(px)
     */
    private static final int PER_SPACE = 24;
    /**
     * 每行的高度
     */
    public static final int PER_ROWHEIGHT = 24;

    /**
     * 文字大小
     */
    
    private final int TEXT_SIZE = 20;

    /**
     * The fixed x positions in drawSlip (185 as centre, 97 and 103 as columns) are laid out for this
     * width. Only the signature is centred on the real bitmap width.
     */
    public static final int VIEW_WIDTH = 370;

    public static final int VIEW_HEIGHT = 714;

    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * Right-aligned so each key ends at x=97, while rightPaint starts each value at x=103, leaving
     * a 6 px gap between the columns.
     */
    Paint leftPaint = new Paint();
    Paint rightPaint = new Paint();;
    Paint centerPaint = new Paint();;

    Context mContext;
    private Bitmap imgBitmap;
    private Canvas mCanvas;

    private List<String> listKey = new ArrayList<String>();
    private List<String> listValue = new ArrayList<String>();

    private Bitmap resizedBitmap;

    /**
     * All paints get the same black colour, anti-aliasing, typeface and 20 px text size; only
     * centerPaint is made fake-bold, for the header and the signature label.
     */
    public SignPaintView(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setTextAlign(Paint.Align.CENTER);

        leftPaint.setTextAlign(Paint.Align.RIGHT);
        rightPaint.setTextAlign(Paint.Align.LEFT);
        centerPaint.setTextAlign(Paint.Align.CENTER);

        // fonts color
        mPaint.setColor(Color.BLACK);
        leftPaint.setColor(Color.BLACK);
        rightPaint.setColor(Color.BLACK);
        centerPaint.setColor(Color.BLACK);

        // Anti Alias
        mPaint.setAntiAlias(true);
        leftPaint.setAntiAlias(true);
        rightPaint.setAntiAlias(true);
        centerPaint.setAntiAlias(true);

        // fonts
        Typeface mSongTypeface = Typeface.create("正楷", Typeface.NORMAL);
        // If creating the named typeface yields null, every paint falls back to Typeface.DEFAULT
        // so text still renders.
        if (mSongTypeface == null) {
            mPaint.setTypeface(Typeface.DEFAULT);
            leftPaint.setTypeface(Typeface.DEFAULT);
            rightPaint.setTypeface(Typeface.DEFAULT);
            centerPaint.setTypeface(Typeface.DEFAULT);
        } else {
            mPaint.setTypeface(mSongTypeface);
            leftPaint.setTypeface(mSongTypeface);
            rightPaint.setTypeface(mSongTypeface);
            centerPaint.setTypeface(mSongTypeface);
        }

        mPaint.setTextSize(TEXT_SIZE);
        leftPaint.setTextSize(TEXT_SIZE);
        rightPaint.setTextSize(TEXT_SIZE);
        centerPaint.setTextSize(TEXT_SIZE);
        centerPaint.setFakeBoldText(true);
    }

    /**
     * @param width
     * @param height
     */
    public void draw(int width, int height) {
        // A new bitmap is made on each call; RGB_565 has no alpha channel, so the white fill in
        // drawSlip is the whole background. Width and height must be positive or
        // Bitmap.createBitmap throws.
        imgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(imgBitmap);

        drawSlip();
    }

    private void drawSlip() {
        LogCat.e(LOG_TAG + "_drawSlip()", "... ...");

        mPaint.setTextAlign(Paint.Align.LEFT);

        mCanvas.drawBitmap(imgBitmap, 0, 0, mPaint);

        mCanvas.drawColor(Color.WHITE);
        // Header baseline sits at y=TOP_SPACE (20), centred on x=185, half of VIEW_WIDTH.
        mCanvas.drawText(mContext.getString(R.string.liu_pay_list_head), 185, (TOP_SPACE), centerPaint);

        // current vertical position (px)
        int by = TOP_SPACE;

        // 打印商品列表
        if (listKey.size() > 0 && listKey.size() == listValue.size()) {
            // Row i has its baseline at 20 + 24*(i+1), so the first row is at 44 and the second at
            // 68; by tracks the same value and ends at 20 + 24n after n rows.
            int pos = listKey.size();
            for (int i = 0; i < pos; i++) {
                mCanvas.drawText(listKey.get(i), 97, (TOP_SPACE + PER_SPACE * (i + 1)), leftPaint);
                mCanvas.drawText(listValue.get(i), (103), (TOP_SPACE + PER_SPACE * (i + 1)), rightPaint);
                by += PER_SPACE;
            }

            by += PER_SPACE;
            // One extra row of spacing precedes the signature label: with two list rows, by goes
            // 68 to 92.
            mCanvas.drawText(mContext.getString(R.string.liu_sign_card_signnature), 185, by, centerPaint);

            // draw signture image
            Bitmap signature = KuaishuaTools.signBitmap;

            // draw bg smartly
            int currentPicWidth = signature.getWidth();
            // The scale comes from width alone and is applied to both axes to keep the aspect
            // ratio; a 520x200 signature gives scale 0.5 and a 260x100 result.
            int currentPicHeight = signature.getHeight();

            // new width
            int newWidth = 260;

            // calc the scale
            float scaleWidth = ((float) newWidth) / (float) currentPicWidth;

            // create matrix
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);

            // change photo
            resizedBitmap = Bitmap.createBitmap(signature, 0, 0, currentPicWidth, currentPicHeight, matrix, true);

            by += 5;

            // change center

            mCanvas.drawBitmap(resizedBitmap, (imgBitmap.getWidth() - resizedBitmap.getWidth()) >> 1, by, null);

            by += (int) (scaleWidth * currentPicHeight);

            // drawSlip switched mPaint to LEFT at its start, so it is set back to CENTER for the
            // agreement lines at x=185.
            mPaint.setTextAlign(Paint.Align.CENTER);

            by += PER_SPACE;
            // Continuing the example, the signature top is at 97 and by reaches 197 after it, so
            // the agreement lines fall at 221, 245 and 269; text below the bitmap height is
            // clipped.
            mCanvas.drawText(mContext.getString(R.string.liu_agree_1), 185, by, mPaint);
            by += PER_SPACE;
            mCanvas.drawText(mContext.getString(R.string.liu_agree_2), 185, by, mPaint);

            by += PER_SPACE;
            mCanvas.drawText(mContext.getString(R.string.liu_agree_3), 185, by, mPaint);
        }

        mCanvas.save(Canvas.ALL_SAVE_FLAG);
        mCanvas.restore();
    }

    /**
     * Keys and values are appended in parallel lists, so index i of each forms one row; if the
     * sizes ever differ, drawSlip skips the whole body.
     */
    public void addListData(String key, String value) {
        this.listKey.add(key);
        this.listValue.add(value);
    }

    public void clearListData() {
        listKey.clear();
        listValue.clear();
    }

    public void setListData() {
    }

    /**
     * Returns null before the first draw and after clearBitmap.
     */
    public Bitmap getBitmap() {
        return imgBitmap;
    }

    /**
     * Recycles both the slip and the scaled signature; any bitmap previously returned by getBitmap
     * can no longer be drawn after this.
     */
    public void clearBitmap() {
        if (imgBitmap != null) {
            imgBitmap.recycle();
            imgBitmap = null;
        }
        
        if(resizedBitmap != null){
            resizedBitmap.recycle();
            resizedBitmap = null;
        }
        
    }

}
