package com.dalvonor.kuaishua.menu.pay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名板: records the finger strokes and draws them, plus an optional line of text in the middle.
 * Pen and text sizes follow the screen width.
 */
public class DemoPath extends View {

	/**
	 * Told at the start of every stroke.
	 */
	public interface OnNewTouchListener {
		void onTouch();
	}

	private Path mPath = new Path();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mUseful = false;
	private String mText;
	private OnNewTouchListener mListener;

	public DemoPath(Context context, int screenW, int screenH) {
		super(context);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(Math.max(3, screenW / 120f));
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(screenW / 20f);
	}

	public void setOnNewTouchListener(OnNewTouchListener listener) {
		mListener = listener;
	}

	/**
	 * True once a stroke has moved across the pad; a bare tap is no signature.
	 */
	public boolean isUsefulPath() {
		return mUseful;
	}

	/**
	 * Clears the strokes; the text stays.
	 */
	public void reset() {
		mPath.reset();
		mUseful = false;
		invalidate();
	}

	/**
	 * Text drawn in the middle of the pad; null draws none.
	 */
	public void setText(String text) {
		mText = text;
	}

	public void clearData() {
		mText = null;
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.onTouch();
			}
			mPath.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.lineTo(event.getX(), event.getY());
			mUseful = true;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(mPath, mPaint);
		if (mText != null) {
			canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
		}
	}
}
