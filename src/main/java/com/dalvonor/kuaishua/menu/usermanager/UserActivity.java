/*
 * Runs the user management screen inside a parent ActivityGroup, sharing that group's title bar,
 * buttons, panel and footer. It switches between a searchable list of stored users and an add-user
 * form, using the same next and return buttons for both modes. The list is read from
 * UserInfoDBManager through AsyncLoader and posted to the handler, which builds a UserAdapter.
 * Each row offers password-reset and delete dialogs, both built by getDialogView. Text fields use
 * the app's own SoftInputView instead of the system keyboard, and most clicks close every open
 * keyboard and the panel first.
 */
package com.dalvonor.kuaishua.menu.usermanager;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.Panel;
import com.dalvonor.kuaishua.app.SoftInputView;
import com.dalvonor.kuaishua.model.UserInfoDataObject;
import com.dalvonor.kuaishua.sqlite.UserInfoDBManager;
import com.dalvonor.kuaishua.tools.LogCat;

import java.util.List;

/**
 * 用户管理界面类
 **/

public class UserActivity extends BaseActivity implements View.OnClickListener, SoftInputView.OnKeyboardListener, Panel.OnMenuListener, AddUserView.OnShowKeyboardListener {

	/**
	 * Same object as mContext; passed to IApplication.returnMainView when leaving the screen.
	 */
	private Activity mAcitvity;
	private TextView tv_title;
	private Button btn_return, btn_next;
	private RelativeLayout rl_userview, my_userview;
	private ListView lv_userList;
	private SoftInputView softInputView;
	private AddUserView adduserview;
	private RelativeLayout rl_soft;
	private View rl_adduserview, rl_softinput;
	private Context mContext;
	private Panel panel = null;
	private EditText et_search;
	private RelativeLayout rl_foot;

	/**
	 * Permission label of the row most recently bound by UserAdapter.getView; it is shared by all
	 * rows.
	 */
	private String user_permission;
	private AlertDialog passwordResetDlgFirst;
	private AlertDialog passwordResetDlgSecond;

	/**
	 * Filled by each AsyncLoader constructor and read by the handler when it builds a new adapter.
	 */
	private List<UserInfoDataObject> userList;
	private String query_username;

	/**
	 * Set in onCreate before initView, which looks up the title bar, buttons, panel and footer in
	 * this group's layout.
	 */
	private ActivityGroup parent;
	private AlertDialog addUserDlgFirst;
	private AlertDialog addUserDlgSecond;

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			showUserListView();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermanager);
		// Order matters: parent must be set before initView, and the views must exist before
		// initListener attaches listeners to them.
		IApplication.getApplication().addActivity(this);
		mAcitvity = this;
		mContext = this;
		parent = (ActivityGroup) getParent();
		initView();
		initListener();
		initVars();
	}

	@Override
	public void initView() {
		// These views belong to the parent group's layout, not this activity's own content view.
		panel = (Panel) parent.findViewById(R.id.panel);
		tv_title = (TextView) parent.findViewById(R.id.tv_title);
		btn_return = (Button) parent.findViewById(R.id.btn_return);
		btn_return.setVisibility(View.VISIBLE);
		btn_next = (Button) parent.findViewById(R.id.btn_next);
		rl_userview = (RelativeLayout) findViewById(R.id.userview);
		my_userview = (RelativeLayout) findViewById(R.id.my_userview);
		lv_userList = (ListView) findViewById(R.id.lv_userlist);
		et_search = (EditText) findViewById(R.id.et_search);
		// The search watcher can be attached here because et_search was found on the previous
		// line.
		search();
		rl_adduserview = View.inflate(mContext, R.layout.adduserview, null);
		adduserview = new AddUserView(this, rl_adduserview);
		// The add-user form sits in the same container as the list and starts hidden;
		// showAddUserView and showUserListView switch between the two.
		rl_userview.addView(rl_adduserview);
		adduserview.setOnShowKeyboardListener(this);
		rl_adduserview.setVisibility(View.GONE);

		rl_foot = (RelativeLayout) parent.findViewById(R.id.rl_foot);
		rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);
		rl_softinput = View.inflate(mContext, R.layout.keyboard, null);
		softInputView = new SoftInputView(mContext, rl_softinput);
		softInputView.setOnKeyboardListener(this);
		ViewGroup.LayoutParams softLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl_soft.addView(rl_softinput, softLayoutParams);
		btn_next.setVisibility(View.VISIBLE);
		// Loads the list for the first time; handler already exists because it is a field
		// initializer.
		initUserList(1);
	}

	/**
	 * TYPE_NULL means the system input method is not asked for text, so the app's own keyboard is
	 * shown instead.
	 */
	View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((TextView) v).setInputType(InputType.TYPE_NULL);
			showKeyboard(v);
		}
	};

	/**
	 * Focus can arrive without a click, for example by navigation, so the keyboard is also opened
	 * here.
	 */
	View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			((TextView) v).setInputType(InputType.TYPE_NULL);
			if (hasFocus) {
				showKeyboard(v);
			}
		}
	};

	@Override
	public void initListener() {
		panel.setOnMenuListener(this);
		btn_return.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		rl_userview.setOnClickListener(this);
		et_search.setOnFocusChangeListener(editFocusChangeListener);
		et_search.setOnClickListener(editClickListener);
	}

	@Override
	public void initVars() {
		// The "title" extra is a string resource id; R.string.title_first is used when the extra
		// is absent.
		String title = getResources().getString(getIntent().getIntExtra("title", R.string.title_first));
		tv_title.setText(title);
		btn_next.setText(R.string.title_adduser);
		btn_return.setText(R.string.return_operate);
	}

	@Override
	public void onClick(View view) {
		// Every click closes the in-app keyboard, the system keyboard and the panel before the
		// button's own action runs.
		hideKeyboard();
		hideSoftInput();
		panel.setOpen(false, false);
		switch (view.getId()) {
		case R.id.btn_next:
			nextBtnClick();
			break;
		case R.id.btn_return:
			returnBtnClick();
			break;
		case R.id.userview:
			hideSoftInput();
			break;
		default:
			break;
		}
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses et_search's window token; because that field sits in the same window, this also
		// closes a system keyboard opened from another field.
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
	}

	public void search() {
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reloads the list. An empty query lists all users, and any other text
				// is passed to queryUserInfoBykey.
				query_username = et_search.getText().toString();
				initUserList(2);
			}
		});
	}

	/**
	 * The next button has two jobs: in list mode it opens the form, and in form mode (labelled OK)
	 * it asks the form to validate and save.
	 */
	private void nextBtnClick() {
		if (rl_adduserview.isShown()) {
			adduserview.checkInfo();

		} else {
			showAddUserView();
		}
	}

	private void showAddUserView() {
		btn_next.setText(R.string.dlg_ok);
		tv_title.setText(R.string.title_adduser);
		rl_adduserview.setVisibility(View.VISIBLE);
		adduserview.updateData();
		my_userview.setVisibility(View.GONE);
	}

	private void showUserListView() {
		rl_adduserview.setVisibility(View.GONE);
		my_userview.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.title_user);
		btn_next.setText(R.string.title_adduser);
		query_username = "";
		// Clearing the field also fires the search watcher, which triggers a load of its own.
		et_search.setText("");
		initUserList(1);
	}

	/**
	 * Back from the form returns to the list; back from the list leaves the user manager through
	 * IApplication.returnMainView.
	 */
	private void returnBtnClick() {
		if (rl_adduserview.isShown()) {
			showUserListView();

		} else {
			IApplication.returnMainView(mAcitvity);
		}
	}

	@Override
	protected void onDestroy() {
		LogCat.e("", "UserActivity关闭");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes whichever keyboard is open first: the form's keyboard, then the screen's
		// keyboard, and only then does it act like the return button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adduserview.isKeyboardShown()) {// adduserview软键盘显示状态，隐藏键盘
				adduserview.hideKeyboard();
			} else {
				if (softInputView.isShown()) {// 显示状态，隐藏
					softInputView.hideKeyboard();
				} else {
					returnBtnClick();
				}

			}
		}
		// Returns true for every key, so no key press reaches the default handling and back never
		// finishes the activity by itself.
		return true;
	}

	public void initUserList(int index) {
		new AsyncLoader().execute(1);
	}

	class AsyncLoader extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * The query runs on the calling thread when the loader is built, so userList is already
		 * updated before execute is called.
		 */
		public AsyncLoader() {
			query_username = et_search.getText().toString();
			if (TextUtils.isEmpty(query_username)) {
				userList = UserInfoDBManager.getUserInfoList();
			} else {
				userList = UserInfoDBManager.queryUserInfoBykey(query_username);
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Only posts message 1. The handler was created on the main thread, so it swaps the
			// adapter there.
			handler.sendEmptyMessage(1);
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message replaces the adapter with one wrapping the current userList.
			lv_userList.setAdapter(new UserAdapter(userList));
			lv_userList.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftInput();
					// Returns false so the touch still scrolls and selects; it only closes the
					// system keyboard.
					return false;
				}
			});
		};
	};

	class UserAdapter extends BaseAdapter {

		/**
		 * Keeps its own reference to the list it was built with, separate from the activity's
		 * userList field.
		 */
		private List<UserInfoDataObject> userList;
		private final LayoutInflater inflater;

		public UserAdapter(List<UserInfoDataObject> userList) {
			this.userList = userList;
			inflater = LayoutInflater.from(UserActivity.this);
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stored id, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_item, null);
			}
			final TextView item_tv_user_permission = (TextView) convertView.findViewById(R.id.item_tv_user_perssion);
			final TextView item_tv_user_name = (TextView) convertView.findViewById(R.id.item_tv_user_name);
			final Button item_btn_delete = (Button) convertView.findViewById(R.id.item_btn_delete);
			final Button item_btn_mod_pwd = (Button) convertView.findViewById(R.id.item_btn_mod_pwd);
			final RelativeLayout item_rLayout = (RelativeLayout) convertView.findViewById(R.id.item_rl);
			// The last row gets the bottom background so the list looks closed off; every other
			// row uses the middle one.
			if (position == userList.size() - 1) {
				item_rLayout.setBackgroundResource(R.drawable.item_user_manager_bottom);
			} else {
				item_rLayout.setBackgroundResource(R.drawable.item_user_manager_middle);
			}
			String userPermission = userList.get(position).getPermission();
			final String userName = userList.get(position).getUsername();
			// Permission code "1" maps to the operator label and "2" to the teller label.
			if (userPermission.equals("1")) {
				user_permission = "操作员";
				item_tv_user_permission.setText(user_permission);
			} else if (userPermission.equals("2")) {
				user_permission = "柜员";
				item_tv_user_permission.setText(user_permission);
			}
			item_tv_user_name.setText(userName);
			// Label plus username, for example the operator label followed by the name, is
			// formatted into the confirmation messages.
			final String str = user_permission + userName;
			item_btn_mod_pwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftInput();
					// Reset is two steps: a confirmation dialog, then, after submit, the password
					// is reset to a fixed default and a second dialog reports it using str.
					passwordResetDlgFirst = new AlertDialog.Builder(mContext).create();
					passwordResetDlgFirst.show();
					Button btn_dialog_submit = (Button) getDialogView(passwordResetDlgFirst, R.string.reset_password_title, R.string.reset_password_content, "")
							.findViewById(R.id.btn_dialog_submit);
					btn_dialog_submit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							passwordResetDlgFirst.dismiss();
							UserInfoDBManager.changePasswordByUserName(userName, "999999");
							passwordResetDlgSecond = new AlertDialog.Builder(mContext).create();
							passwordResetDlgSecond.show();
							Button btn_dialog_submit = (Button) getDialogView(passwordResetDlgSecond, R.string.reset_password_title, 0, mContext.getString(R.string.reset_password_content2, str))
									.findViewById(R.id.btn_dialog_submit);
							btn_dialog_submit.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									passwordResetDlgSecond.dismiss();
								}
							});
						}
					});
				}
			});
			item_btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftInput();
					// Delete also uses two dialogs: confirm, then a result message naming str.
					addUserDlgFirst = new AlertDialog.Builder(mContext).create();
					addUserDlgFirst.show();
					Button btn_dialog_submit = (Button) getDialogView(addUserDlgFirst, R.string.delete_user_title, 0, mContext.getString(R.string.delete_user_content, str)).findViewById(R.id.btn_dialog_submit);
					btn_dialog_submit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UserInfoDBManager.deleteUserByUserName(userName);
							// The loader refreshes userList in its constructor, so the adapter
							// built on the next line already leaves out the deleted user.
							initUserList(1);
							lv_userList.setAdapter(new UserAdapter(userList));
							addUserDlgFirst.dismiss();
							addUserDlgSecond = new AlertDialog.Builder(mContext).create();
							addUserDlgSecond.show();
							Button btn_dialog_submit = (Button) getDialogView(addUserDlgSecond, R.string.delete_user_title, 0, mContext.getString(R.string.delete_user_content2, str))
									.findViewById(R.id.btn_dialog_submit);
							btn_dialog_submit.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									addUserDlgSecond.dismiss();
								}
							});

						}
					});
				}
			});
			return convertView;
		}
	}

	/**
	 * Replaces the dialog's content with the shared dialog layout; every caller calls show()
	 * before this. A content of 0 means content_str is shown. For example, passing 0 and the
	 * formatted delete message shows that text, while passing R.string.reset_password_content
	 * shows the resource.
	 */
	public View getDialogView(final AlertDialog dialog, int title, int content, String content_str) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_view, null);
		dialog.setContentView(view);
		ImageButton ibtn_dialog_close = (ImageButton) view.findViewById(R.id.ibtn_dialog_close);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
		if (content == 0) {
			dialog_content.setText(content_str);
		} else {
			dialog_content.setText(content);
		}
		dialog_title.setText(title);
		ibtn_dialog_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return view;

	}

	/**
	 * The footer is hidden while the in-app keyboard is up and shown again by hideKeyboard.
	 */
	private void showKeyboard(View view) {
		hideSoftInput();
		panel.setOpen(false,false);
		softInputView.showKeyboard(view);
		rl_foot.setVisibility(View.GONE);
	}

	public void hideKeyboard() {
		softInputView.hideKeyboard();
		rl_foot.setVisibility(View.VISIBLE);
	}

	/**
	 * Callback that closes both this screen's keyboard and the add-user form's keyboard.
	 */
	@Override
	public void showfoot() {
		hideKeyboard();
		adduserview.hideKeyboard();
	}

	public void hidePanel() {
		panel.setOpen(false, false);
	}

	/**
	 * Touch callback: closes the in-app keyboards and the system keyboard.
	 */
	@Override
	public void onTouch() {
		hideKeyboard();
		adduserview.hideKeyboard();
		hideSoftInput();
	}

	@Override
	public void hide() {
		panel.setOpen(false, false);
	}

	/**
	 * When the home key is pressed, dismisses each confirmation dialog that has been created, plus
	 * the form's error dialog.
	 */
	@Override
	protected void onHomeKeyPress() {
		super.onHomeKeyPress();
		if (passwordResetDlgFirst != null) {
			passwordResetDlgFirst.dismiss();
		}
		if (passwordResetDlgSecond != null) {
			passwordResetDlgSecond.dismiss();
		}
		if (addUserDlgFirst != null) {
			addUserDlgFirst.dismiss();
		}
		if (addUserDlgSecond != null) {
			addUserDlgSecond.dismiss();
		}
		adduserview.hideErrorDialog();
	}

}
