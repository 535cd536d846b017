package com.dalvonor.kuaishua.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.dalvonor.kuaishua.R;

/**
 * 滑动菜单: the handle opens and closes the content, which slides in from the panel's position.
 * Attributes (declare-styleable Panel): handle and content name child views, openedHandle and
 * closedHandle are the handle's backgrounds in each state, position (top 0, bottom 1, left 2,
 * right 3) and animationDuration shape the slide.
 */
public class Panel extends LinearLayout {

	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	/**
	 * Told when the handle is touched, before the panel toggles.
	 */
	public interface OnMenuListener {
		void onTouch();
	}

	private int mDuration;
	private int mPosition;
	private int mHandleId;
	private int mContentId;
	private Drawable mOpenedHandle;
	private Drawable mClosedHandle;
	private View mHandle;
	private View mContent;
	private OnMenuListener mMenuListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 300);
		mPosition = a.getInteger(R.styleable.Panel_position, TOP);
		mHandleId = a.getResourceId(R.styleable.Panel_handle, 0);
		mContentId = a.getResourceId(R.styleable.Panel_content, 0);
		mOpenedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		mClosedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenuListener != null) {
					mMenuListener.onTouch();
				}
				setOpen(!isOpen(), true);
			}
		});
	}

	public void setOnMenuListener(OnMenuListener listener) {
		mMenuListener = listener;
	}

	public boolean isOpen() {
		return mContent.getVisibility() == View.VISIBLE;
	}

	public void setOpen(boolean open, boolean animate) {
		if (animate && open != isOpen()) {
			// Slides between the panel's edge (one content size away) and its place.
			float edge = (mPosition == TOP || mPosition == LEFT) ? -1f : 1f;
			float from = open ? edge : 0f;
			float to = open ? 0f : edge;
			boolean vertical = (mPosition == TOP || mPosition == BOTTOM);
			Animation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, vertical ? 0f : from,
					Animation.RELATIVE_TO_SELF, vertical ? 0f : to,
					Animation.RELATIVE_TO_SELF, vertical ? from : 0f,
					Animation.RELATIVE_TO_SELF, vertical ? to : 0f);
			anim.setDuration(mDuration);
			mContent.startAnimation(anim);
		}
		mContent.setVisibility(open ? View.VISIBLE : View.GONE);
		Drawable handle = open ? mOpenedHandle : mClosedHandle;
		if (handle != null) {
			mHandle.setBackgroundDrawable(handle);
		}
	}
}
