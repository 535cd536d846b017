/*
 * Form that creates a cashier ("柜员", permission "2") or an operator ("操作员", permission "1"), with
 * its username and two password fields filled through a custom SoftInputView keyboard rather than
 * the system input method. The constructor runs initVars, initView and initListener in that order;
 * initView builds the keyboard into rl_soft and selects cashier as the default. Clicking or
 * focusing a field sets TYPE_NULL, hides the system input method and calls showKeyboard, which
 * also hides the footer rl_foot in the parent activity; hideKeyboard shows that footer again.
 * checkInfo validates the fields, inserts through UserInfoDBManager, reports through ErrorDialog
 * and resets the form on success.
 */
package com.dalvonor.kuaishua.menu.usermanager;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.app.SoftInputView;
import com.dalvonor.kuaishua.sqlite.UserInfoDBManager;

/**
 * 添加用户模块
 */
public class AddUserView implements View.OnClickListener, SoftInputView.OnKeyboardListener {
    private Activity mContext;
    private View addUserView;
    private TextView text_operator;
    private TextView text_atm;
    private EditText et_username;
    private EditText et_password1;
    private EditText et_password2;
    private ImageButton ibtn_add_atm;
    private ImageButton ibtn_add_operator;
    /**
     * isAddAtm and isAddOperator act as a radio pair; selectAtm and selectOperator keep exactly
     * one of them true. They start as operator, and initView immediately switches to cashier.
     */
    private boolean isAddAtm = false;
    private boolean isAddOperator = true;
    /**
     * 错误对话框
     */
    private ErrorDialog errorDialog;
    /**
     * 对话框标题
     */
    private int adduser = R.string.add_user;
    /** 底部布局 */
    private RelativeLayout rl_foot;
    private RelativeLayout sub_layout_atm;
    private RelativeLayout sub_layout_operator;

    /**
     * 创建监听函数 接口
     *
     */
    public interface OnShowKeyboardListener {
        /**
         * 隐藏
         */
        void hide();
    }

    // mListener需要设置一下关闭软键盘
    private OnShowKeyboardListener mListener;
    /**
     * 自定义 软键盘
     */
    private SoftInputView softInputView;
    private RelativeLayout rl_soft;
    private View rl_softinput;

    /** 编辑框点击事件 */
    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // TYPE_NULL keeps the system input method from being used, so only the custom keyboard
            // enters text.
            TextView tv = (TextView) v;
            tv.setInputType(InputType.TYPE_NULL);
            setSelection(v);

            showKeyboard(v);
        }
    };
    /** 软键盘焦点改变事件 */
    View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            TextView tv = (TextView) v;
            tv.setInputType(InputType.TYPE_NULL);
            setSelection(v);
            if (hasFocus) {
                // 得到焦点时，显示软键盘
                showKeyboard(v);
            }
        }
    };

    /**
     * 构造函数
     *
     * @param activity
     * @param _view
     */
    public AddUserView(Activity activity, View _view) {
        mContext = activity;
        addUserView = _view;
        initVars();
        initView();
        initListener();

    }

    /**
     * 获取焦点
     *
     * @param v 控件
     */
    private void setSelection(View v) {

        // 隐藏软键盘
        hideSoftInput();
        // For password fields the caret moves to the end of the text, and masking is applied again
        // after the input type has been set to TYPE_NULL.
        if (v == et_password1) {
            et_password1.setInputType(InputType.TYPE_NULL);
            et_password1.setSelection(et_password1.getText().toString().length());
            et_password1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if (v == et_password2) {
            et_password2.setInputType(InputType.TYPE_NULL);
            et_password2.setSelection(et_password2.getText().toString().length());
            et_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }

    /**
     * 显示软键盘
     *
     * @param view 控件
     */
    private void showKeyboard(View view) {
        // The external listener, which may be null if setOnShowKeyboardListener was never called,
        // is told to hide before the custom keyboard appears.
        if (mListener != null) {
            // 关闭软键盘
            mListener.hide();
        }
        // While the custom keyboard is up, the footer is hidden; the system input method is then
        // hidden as well so the two keyboards never show together.
        softInputView.showKeyboard(view);
        rl_foot.setVisibility(View.GONE);

        // 隐藏软键盘
        hideSoftInput();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        softInputView.hideKeyboard();
        rl_foot.setVisibility(View.VISIBLE);
    }

    private void initVars() {
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // 底部控件
        rl_foot = (RelativeLayout) mContext.getParent().findViewById(R.id.rl_foot);
        text_operator = (TextView) addUserView.findViewById(R.id.text_operator);
        text_atm = (TextView) addUserView.findViewById(R.id.text_atm);
        // 设置字体为黑体类型
        text_operator.getPaint().setFakeBoldText(true);
        text_atm.getPaint().setFakeBoldText(true);
        et_username = (EditText) addUserView.findViewById(R.id.et_username);
        et_password1 = (EditText) addUserView.findViewById(R.id.et_password1);
        et_password2 = (EditText) addUserView.findViewById(R.id.et_password2);
        ibtn_add_atm = (ImageButton) addUserView.findViewById(R.id.ibtn_add_atm);
        ibtn_add_operator = (ImageButton) addUserView.findViewById(R.id.ibtn_add_operator);
        sub_layout_atm = (RelativeLayout) addUserView.findViewById(R.id.sub_layout_atm);
        sub_layout_operator = (RelativeLayout) addUserView
                .findViewById(R.id.sub_layout_operator);

        // 错误对话框
        errorDialog = new ErrorDialog(mContext);

        // 软键盘
        rl_soft = (RelativeLayout) addUserView.findViewById(R.id.rl_soft);

        // The keyboard layout is inflated without a parent and then added to rl_soft at full width
        // and wrap-content height.
        rl_softinput = View.inflate(mContext, R.layout.keyboard, null);

        softInputView = new SoftInputView(mContext, rl_softinput);
        softInputView.setOnKeyboardListener(this);
        // 自定义键盘
        RelativeLayout.LayoutParams soft_rl_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_soft.addView(rl_softinput, soft_rl_params);
        // Because isAddAtm starts false, this call does run and makes cashier the default choice.
        selectAtm();
    }

    /**
     * 事件初始化
     */
    private void initListener() {
        sub_layout_atm.setOnClickListener(this);
        sub_layout_operator.setOnClickListener(this);
        ibtn_add_atm.setOnClickListener(this);
        ibtn_add_operator.setOnClickListener(this);

        et_username.setOnFocusChangeListener(editFocusChangeListener);
        et_username.setOnClickListener(editClickListener);

        et_password1.setOnFocusChangeListener(editFocusChangeListener);
        et_password1.setOnClickListener(editClickListener);

        et_password2.setOnFocusChangeListener(editFocusChangeListener);
        et_password2.setOnClickListener(editClickListener);

    }

    /** 按钮点击事件 */
    @Override
    public void onClick(View v) {
        // 关闭软键盘
        hideKeyboard();
        // Every click hides the custom keyboard and restores the footer before the role switch is
        // applied.
        switch (v.getId()) {
            // 添加操作员
            case R.id.sub_layout_operator:
                selectOperator();
                break;
            case R.id.ibtn_add_operator:
                selectOperator();
                break;

            // 添加atm
            case R.id.sub_layout_atm:
                selectAtm();
                break;
            case R.id.ibtn_add_atm:
                selectAtm();
                break;
            default:
                break;
        }
    }

    /** 新建用户校验 */
    public void checkInfo() {
        String username = et_username.getText().toString();
        String password1 = et_password1.getText().toString();
        String password2 = et_password2.getText().toString();
        String permission = "";
        String tag = "";
        // Role selection decides what is stored, for example cashier gives permission "2" and tag
        // "柜员"; if neither flag were true, both would stay empty.
        if (isAddAtm) {
            permission = "2";
            tag = "柜员";
        } else if (isAddOperator) {
            permission = "1";
            tag = "操作员";
        }

        // Checks run in order and only the first failure is shown: "ab" fails the three-character
        // minimum, and a password of "12345" fails the six-character minimum.
        if (username.equals("") && username.length() == 0) {
            errorDialog.show(adduser, R.string.error_username);
        } else if (username.length() < 3) {
            errorDialog.show(adduser, R.string.error_username_length);
        } else if (password1.equals("") && password1.length() == 0) {
            errorDialog.show(adduser, R.string.error_password1);
        } else if (password1.length() < 6) {
            errorDialog.show(adduser, R.string.error_password_size);
        } else if (password2.equals("") && password2.length() == 0) {
            errorDialog.show(adduser, R.string.error_password2);
        } else if (!password1.equals(password2)) {
            errorDialog.show(adduser, R.string.error_passwords);
        } else {
            // password2 is stored, which equals password1 at this point. The result is compared
            // with three status codes; any other value shows no message.
            int insert = UserInfoDBManager.insert(username, password2, permission);
            if (insert == UserInfoDBManager.STATUS_CODE_EXIST) {
                // 弹出示错信息
                errorDialog.show(adduser, R.string.error_insert);
            }

            if (insert == UserInfoDBManager.STATUS_CODE_FAIL) {
                // 弹出示错信息
                errorDialog.show(adduser, R.string.error_insert_info);
            }

            // On success the fields are cleared and the role goes back to cashier, so the next
            // entry starts from the default.
            if (insert == UserInfoDBManager.STATUS_CODE_SUCCEED) {
                errorDialog.show("新增用户", "已成功增加" + tag + username);
                et_username.setText("");
                et_password1.setText("");
                et_password2.setText("");
                selectAtm();
            }
        }

        // 关闭软键盘
        hideKeyboard();
    }

    /**
     * 选中柜员
     */
    public void selectAtm() {
        // The guard makes repeated calls do nothing, so the images are only swapped on a real
        // change.
        if (isAddAtm == false) {
            ibtn_add_atm.setImageResource(R.drawable.radio_button_select);
            ibtn_add_operator.setImageResource(R.drawable.radio_button);
            isAddAtm = true;
            isAddOperator = false;
        }
    }

    /**
     * 选中操作员
     */
    public void selectOperator() {
        if (isAddOperator == false) {
            ibtn_add_operator.setImageResource(R.drawable.radio_button_select);
            ibtn_add_atm.setImageResource(R.drawable.radio_button);
            isAddOperator = true;
            isAddAtm = false;
        }
    }

    /**
     * 更新数据
     */
    public void updateData() {
        // Clears the three fields and hides the keyboard but keeps the current role selection.
        et_username.setText("");
        et_password1.setText("");
        et_password2.setText("");
        hideKeyboard();
    }

    /**
     * 隐藏系统输入法
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The system input method is hidden for the window holding et_password1, using
        // HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(et_password1.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 软键盘是否正在显示
     *
     * @return 是否显示
     */
    public boolean isKeyboardShown() {
        // Reports the custom keyboard's visibility, not the system input method's.
        return softInputView.isShown();

    }

    /**
     * SoftInputView calls this through OnKeyboardListener; it is handled like any other close,
     * restoring the footer.
     */
    @Override
    public void showfoot() {
        hideKeyboard();
    }

    /**
     * 对外提供自定义接口
     *
     * @param listener
     */
    public void setOnShowKeyboardListener(OnShowKeyboardListener listener) {
        // The listener is only used in showKeyboard.
        mListener = listener;
    }

    /**
     * 隐藏错误对话框
     */
    public void hideErrorDialog() {
        // The null check guards calls made before initView has created the dialog.
        if (errorDialog != null)
            errorDialog.hide();
    }
}
