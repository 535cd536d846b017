/*
 * Password field that keeps the system soft keyboard away and shows its own popup keypad instead,
 * with the ten digit buttons given freshly shuffled labels each time the popup opens. Each digit
 * pressed is AES-encrypted with a per-field key and stored in securityBytes at the cursor
 * position, while the visible text only gets a bullet. Delete removes both at the same position.
 * Pressing done hides the popup and, when exactly six entries are held, stores their decrypted
 * digits in realPass. The context must be an Activity, and a BoardChangedListener must be set
 * before the popup is shown or hidden, because both paths call it without a null check.
 */
package com.dalvonor.kuaishua.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.tools.AES256Encryption;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 自定义View：随机键盘. */
public class SecurityEditText extends EditText implements View.OnClickListener {

	/** CONTEXT. */
	private Context mContext = null;
	/** Button数组. */
	private List<Button> numberLs = new ArrayList<Button>(10);
	/** 实际使用的动态键盘窗体对象. */
	private PopupWindow mPopupWindow;
	/** Button0. */
	private Button mButton0;
	/** Button1. */
	private Button mButton1;
	/** Button2. */
	private Button mButton2;
	/** Button3. */
	private Button mButton3;
	/** Button4. */
	private Button mButton4;
	/** Button5. */
	private Button mButton5;
	/** Button6. */
	private Button mButton6;
	/** Button7. */
	private Button mButton7;
	/** Button8. */
	private Button mButton8;
	/** Button9. */
	private Button mButton9;
	/** Button_Delete. */
	private ImageButton mButtonDel;
	/** Button_Done. */
	private ImageButton mButtonDone;
	/** 真实密码. */
	private String realPass = null;
	/** 最大输入长度. */
	private int maxLength = -1;
	/** 小键盘监听. */
	private BoardChangedListener boardChangedListener = null;
	/** 小键盘是否显示. */
	private boolean isBoardShowing = false;
	/**
	 * One encrypted entry per typed digit, in display order; its size, not the displayed text,
	 * decides whether decryption() returns anything.
	 */
	private List<byte[]> securityBytes = new ArrayList<byte[]>();
	/**
	 * AES key made once in initKeyBoard and used both to encrypt each entry and to decrypt them in
	 * decryption(); if initkey() throws, it stays null.
	 */
	private byte[] key;

	/** Constructor */
	public SecurityEditText(Context context) {
		this(context, null);
		mContext = context;
	}

	/** Constructor. */
	public SecurityEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0); // 隐藏系统键盘
		// API 10 and below have no way to suppress the soft keyboard on focus, so input type is
		// cleared instead. Newer versions call the hidden method by reflection, under its later
		// public name where the old one is missing.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			this.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus",
					boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(this, false);
			} catch (Exception e) {
				try {
					Method showSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus",
						boolean.class);
					showSoftInputOnFocus.setAccessible(true);
					showSoftInputOnFocus.invoke(this, false);
				} catch (Exception e2) {
				}
			}
		}
		// Runs before initKeyBoard, while mPopupWindow is still null, so it returns at once; the
		// popup first appears on focus or on a click.
		this.showKeyboard();
		this.setOnClickListener(this);
		initKeyBoard();
	}

	/** 初始化动态键盘. */
	@SuppressWarnings("deprecation")
	private void initKeyBoard() {
		// The cast needs an Activity context; any other context fails here with a
		// ClassCastException.
		Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		View mKeyboardView = LayoutInflater.from(getContext()).inflate(R.layout.random_keyboard,
			null); // 获取自定义View
		mButton0 = (Button) mKeyboardView.findViewById(R.id.zero);
		// numberLs holds the buttons in id order 0 to 9, and showKeyboard walks it in that order
		// to assign the shuffled labels.
		numberLs.add(mButton0);
		mButton1 = (Button) mKeyboardView.findViewById(R.id.one);
		numberLs.add(mButton1);
		mButton2 = (Button) mKeyboardView.findViewById(R.id.two);
		numberLs.add(mButton2);
		mButton3 = (Button) mKeyboardView.findViewById(R.id.three);
		numberLs.add(mButton3);
		mButton4 = (Button) mKeyboardView.findViewById(R.id.four);
		numberLs.add(mButton4);
		mButton5 = (Button) mKeyboardView.findViewById(R.id.five);
		numberLs.add(mButton5);
		mButton6 = (Button) mKeyboardView.findViewById(R.id.six);
		numberLs.add(mButton6);
		mButton7 = (Button) mKeyboardView.findViewById(R.id.seven);
		numberLs.add(mButton7);
		mButton8 = (Button) mKeyboardView.findViewById(R.id.eight);
		numberLs.add(mButton8);
		mButton9 = (Button) mKeyboardView.findViewById(R.id.nine);
		numberLs.add(mButton9);
		mButtonDel = (ImageButton) mKeyboardView.findViewById(R.id.keyboard_btn_del);
		mButtonDel.setOnClickListener(this);
		mButtonDone = (ImageButton) mKeyboardView.findViewById(R.id.keyboard_btn_done);
		mButtonDone.setOnClickListener(this);

		int height = (int) getResources().getDimension(R.dimen.key_height);
		// The popup spans the full display width and four key heights, and is created
		// non-focusable, so input focus stays on this field.
		mPopupWindow = new PopupWindow(mKeyboardView, display.getWidth(), height * 4, false);
		try {
			key = AES256Encryption.initkey();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0); // 隐藏系统键盘
			this.showKeyboard();
		} else {
			this.hideKeyboard();
		}
	}

	/** 显示动态键盘. */
	public void showKeyboard() {
		// Returning while already showing keeps the labels from being reshuffled under the user;
		// the null check covers the call from the constructor.
		if (mPopupWindow == null || mPopupWindow.isShowing()) {
			return;
		}

		int n = 0;
		int[] randomNum = getRandomNum();
		for (Button button : numberLs) {
			button.setOnClickListener(this);
			// Button k of numberLs gets randomNum[k], so with randomNum {3, 0, 7, ...} the button
			// with id zero shows 3 and id one shows 0; the digit typed is the label, not the id.
			button.setText(randomNum[n++] + "");
		}

		int[] location = new int[2];
		this.getLocationOnScreen(location);
		// Placed at the field's own screen coordinates, so the popup's top-left corner sits on the
		// field's top-left corner.
		mPopupWindow
			.showAtLocation(this, Gravity.NO_GRAVITY, location[0], location[1]);

		// 刷新状态
		mPopupWindow.update();
		isBoardShowing = true;
		boardChangedListener.isChanged(this, isBoardShowing);
	}

	/** 隐藏动态键盘. */
	public void hideKeyboard() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			isBoardShowing = false;
			boardChangedListener.isChanged(this, isBoardShowing);
		}
	}

	/** 点击响应（包括软键盘内按钮的点击及本控件本身的点击）. */
	public void onClick(View v) {
		if (v == this) {
			this.showKeyboard();
			return;
		}
		switch (v.getId()) {
			case R.id.keyboard_btn_done:
				this.hideKeyboard();
				// decryption() is non-empty only with exactly six entries; otherwise realPass
				// is reset to null.
				if (!"".equals(decryption())) {
					setRealPass(decryption());
				} else {
					setRealPass(null);
				}
				break;
			case R.id.keyboard_btn_del:
				// This removes the character before the cursor and the encrypted entry at the
				// same position.
				int index = this.getSelectionStart(); // 获取光标位置
				// At cursor 0 nothing precedes it, so nothing is removed. Example: three bullets
				// with the cursor at 2 remove character 1 and entry 1, leaving two of each; min()
				// keeps the index inside the list when it is shorter than the text.
				if (index > 0) {
					getEditableText().delete(index - 1, index);
					if (securityBytes.size() > 0) {
						securityBytes.remove(Math.min(index - 1, securityBytes.size() - 1));
					}
				}
				break;
			default:
				if (maxLength != -1) { // -1的时候不限制长度
					if (maxLength == this.getText().toString().length()) { // 由于密码默认是单行所以长度与文字相等
						break;
					}
				}
				int start = this.getSelectionStart();
				String number = ((Button) v).getText().toString();
				// Labels set by showKeyboard are single digits; the check keeps any non-digit
				// label out of both the text and the list.
				if (isNumber(number)) {
					try {
						// The entry goes at the cursor index, clamped to the list end, so text and
						// list stay aligned when the cursor has been moved back; with two entries
						// and the cursor at 1, the new entry becomes index 1.
						securityBytes.add(Math.min(start, securityBytes.size()),
							AES256Encryption.encrypt(number.getBytes(), key));
					} catch (Exception e) {
						e.printStackTrace();
					}
					getEditableText().insert(start, "●");
				}
				break;
		}
	}

	/** 清空密码. */
	public void clearPass() {
		// The encrypted entries, the displayed text and realPass are all cleared.
		if (!securityBytes.isEmpty()) {
			securityBytes.clear();
		}
		setText("");
		realPass = null;
	}

	/** 判断是否是数字. */
	private boolean isNumber(String str) {
		// matches() requires the whole string to be digits, so "7" passes; the star also lets an
		// empty string pass.
		String regEx = "[0-9]*";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/** 生成随机数. */
	private int[] getRandomNum() {
		// Builds a shuffle of 0 to 9 by rejection: a drawn value is kept only if nums does not
		// already hold it. Unfilled slots already hold 0, so a drawn 0 always looks taken and is
		// handled apart: the first time 0 is drawn, slot i keeps its 0 and isZero is cleared, and
		// later draws of 0 are rejected. Example: draws 4, 0, 4, 9 give nums starting {4, 0, 9,
		// ...}.
		Random random = new SecureRandom();

		int[] nums = new int[10];
		boolean flag = false;
		boolean isZero = true;
		for (int i = 0; i < 10; i++) {
			boolean searching = true;
			while (searching) {
				int num = random.nextInt(10);
				// 数组默认值为0，首次抽到0时保留当前位置的0
				if (num == 0 && isZero) {
					isZero = false;
					searching = false;
				}
				// flag ends true only if num differs from every element, because a match sets it
				// false and breaks.
				for (int n : nums) {
					if (num == n) {
						flag = false;
						break;
					} else {
						flag = true;
					}
				}
				if (flag) {
					nums[i] = num;
					break;
				}
			}
		}
		return nums;
	}

	/** 返回真实密码. */
	public String getRealPass() {
		return realPass;
	}

	/** 设置真实密码. */
	public void setRealPass(String realPass) {
		this.realPass = realPass;
	}

	/** 小键盘监听. */
	public interface BoardChangedListener {
		/** 小键盘显示还是不显示. */
		void isChanged(SecurityEditText editText, boolean isShow);
	}

	/** 设置监听. */
	public void setBoardChangedListener(BoardChangedListener boardChangedListener) {
		this.boardChangedListener = boardChangedListener;
	}

	public boolean isBoardShowing() {
		return isBoardShowing;
	}

	/** Returns the maximum length of input. */
	public int getMaxLength() {
		return maxLength;
	}

	/** Sets the maximum length of input. */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * Decrypts the entries in list order and joins them; any count other than six gives "". An
	 * entry that fails to decrypt is skipped, so the result can then be shorter than six digits.
	 */
	public String decryption() {
		if (securityBytes.size() == 6) {
			StringBuffer sb = new StringBuffer();
			for (byte[] bytes : securityBytes) {
				try {
					sb.append(new String(AES256Encryption.decrypt(bytes, key)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		} else {
			return "";
		}
	}
}
