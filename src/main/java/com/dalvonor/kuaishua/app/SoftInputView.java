/*
 * Drives an already inflated numeric keypad view: digit and delete buttons become ACTION_DOWN key
 * events sent to whichever view was last passed to showKeyboard, and a long press on delete
 * becomes a key long-press event. The hide button only notifies an OnKeyboardListener. The
 * constructor fills the id-to-key-code map, wires the buttons and leaves the keypad hidden.
 * showKeyboard(view) must run before any key press, because keyPressed and onLongClick use
 * currentView without a check.
 */
package com.dalvonor.kuaishua.app;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dalvonor.kuaishua.R;

import java.util.HashMap;

public class SoftInputView implements View.OnClickListener, View.OnLongClickListener {
	private View softInputView;
	private OnKeyboardListener mListener;
	/**
	 * Maps button ids to KeyEvent codes; numberClickListener unboxes the looked-up value, so only
	 * ids put here may use that listener.
	 */
	private HashMap<Integer, Integer> idmap = new HashMap<Integer, Integer>();

	private Context mContext;
	private View currentView;

	ImageButton btn_hide;
	ImageButton btn_delete;

	View.OnClickListener numberClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			keyPressed(idmap.get(v.getId()));
		}
	};

	public SoftInputView(Context context, View view) {
		mContext = context;
		softInputView = view;
		initVars();
		initView();
		initListener();
		setupKeypad();
		hideKeyboard();
	}

	private void initVars() {
		idmap.put(R.id.one, KeyEvent.KEYCODE_1);
		idmap.put(R.id.two, KeyEvent.KEYCODE_2);
		idmap.put(R.id.three, KeyEvent.KEYCODE_3);
		idmap.put(R.id.four, KeyEvent.KEYCODE_4);
		idmap.put(R.id.five, KeyEvent.KEYCODE_5);
		idmap.put(R.id.six, KeyEvent.KEYCODE_6);
		idmap.put(R.id.seven, KeyEvent.KEYCODE_7);
		idmap.put(R.id.eight, KeyEvent.KEYCODE_8);
		idmap.put(R.id.nine, KeyEvent.KEYCODE_9);
		idmap.put(R.id.zero, KeyEvent.KEYCODE_0);
		idmap.put(R.id.delete, KeyEvent.KEYCODE_DEL);
	}

	private void initView() {

	}

	private void initListener() {

	}

	private void setupKeypad() {
		softInputView.findViewById(R.id.one).setOnClickListener(numberClickListener);
		softInputView.findViewById(R.id.two).setOnClickListener(numberClickListener);
		softInputView.findViewById(R.id.three).setOnClickListener(numberClickListener);
		softInputView.findViewById(R.id.four).setOnClickListener(numberClickListener);
		softInputView.findViewById(R.id.five).setOnClickListener(numberClickListener);
		softInputView.findViewById(R.id.six).setOnClickListener(numberClickListener);
		softInputView.findViewById(R.id.seven).setOnClickListener(numberClickListener);
		softInputView.findViewById(R.id.eight).setOnClickListener(numberClickListener);
		softInputView.findViewById(R.id.nine).setOnClickListener(numberClickListener);

		// A listener on the container makes it clickable, so taps on the keypad background stop
		// here; onClick ignores every id except hide.
		softInputView.findViewById(R.id.ll_keyboard).setOnClickListener(this);
		btn_hide = (ImageButton) softInputView.findViewById(R.id.hide);
		btn_hide.setOnClickListener(this);
		softInputView.findViewById(R.id.zero).setOnClickListener(numberClickListener);
		btn_delete = (ImageButton) softInputView.findViewById(R.id.delete);
		// Delete goes through the same map as the digits and is sent as KEYCODE_DEL.
		btn_delete.setOnClickListener(numberClickListener);
		btn_delete.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hide:
				if (mListener != null) {
					mListener.showfoot();
				}
				break;
			default:
				break;
		}

	}

	public void showKeyboard(View view) {
		currentView = view;
		// currentView is replaced on each call, so later key presses go to the newest view.
		softInputView.setVisibility(View.VISIBLE);
	}

	public boolean isShown() {
		return softInputView.isShown();
	}

	public void hideKeyboard() {
		softInputView.setVisibility(View.GONE);
	}

	private void keyPressed(int keyCode) {
		// Only a down event is sent, with no matching up event.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		currentView.onKeyDown(keyCode, event);
	}

	public interface OnKeyboardListener {
		public void showfoot();
	}

	public void setOnKeyboardListener(OnKeyboardListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onLongClick(View v) {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		currentView.onKeyLongPress(KeyEvent.KEYCODE_DEL, event);
		// Returning false reports the long press as not consumed.
		return false;
	}

	public View getCurrentView() {
		return currentView;
	}

}
