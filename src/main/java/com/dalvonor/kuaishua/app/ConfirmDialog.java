/*
 * Confirmation dialog with a title, a message and two buttons from the dialog_confirm_view layout,
 * which back key and outside touches cannot dismiss. The layout is inflated only on the first
 * showDialog call, after the AlertDialog is shown. The text and listener setters therefore need
 * showDialog to have run, because before that their view fields are unset. Empty text and null
 * listeners are ignored, which keeps the layout's defaults.
 */
package com.dalvonor.kuaishua.app;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonor.kuaishua.R;

public class ConfirmDialog implements View.OnClickListener {
	
	/** 上下文 */
	private Context mContext;

	/** 确认框 */
	private AlertDialog mConfirmDialog;
	
	/** 是否已经初始化 */
	private boolean isInit = false;
	
	/** 内容 */
	private TextView mDialogContent;
	private Button mDialogYesBtn;
	private Button mDialogNoBtn;
	private TextView mDialogTitle;

	public ConfirmDialog(Context context){
		this.mContext = context;
		// Created with no content; since the user cannot cancel it, a button listener has to call
		// hide to close it.
		mConfirmDialog = new AlertDialog.Builder(mContext).create();
		mConfirmDialog.setCanceledOnTouchOutside(false);
		mConfirmDialog.setCancelable(false);
	}
	
	private void initView() {
		View confirmView = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm_view, null);
		mDialogTitle = (TextView) confirmView.findViewById(R.id.dialog_title);
		mDialogContent = (TextView) confirmView.findViewById(R.id.dialog_content);
		mDialogYesBtn = (Button) confirmView.findViewById(R.id.dialog_yes_btn);
		mDialogNoBtn = (Button) confirmView.findViewById(R.id.dialog_no_btn);
		mConfirmDialog.setContentView(confirmView);
		isInit = true;
	}

	public void setDialogContent(String content) {
		if(!TextUtils.isEmpty(content)) {
			mDialogContent.setText(content);
		}
	}
	
	public void setYesBtnText(String content) {
		if(!TextUtils.isEmpty(content)) {
			mDialogYesBtn.setText(content);
		}
	}
	
	public void setNoBtnText(String content) {
		if(!TextUtils.isEmpty(content)) {
			mDialogNoBtn.setText(content);
		}
	}
	
	public void setDialogTitle(String title) {
		if(!TextUtils.isEmpty(title)) {
			mDialogTitle.setText(title);
		}
	}
	
	public void setYesBtnListener(View.OnClickListener clickListener) {
		if(clickListener != null) {
			mDialogYesBtn.setOnClickListener(clickListener);
		}
	}
	
	public void setNoBtnListener(View.OnClickListener clickListener) {
		if(clickListener != null) {
			mDialogNoBtn.setOnClickListener(clickListener);
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 展示对话框
	 */
	public void showDialog() {
			if(mConfirmDialog != null) {
			    // Shown before the views are inflated. isInit makes later calls reuse the same
			    // views, so text and listeners set earlier stay in place.
			    mConfirmDialog.show();
			    if(!isInit) {
			    	initView();	
			    }
			}
	}
	
	/**
	 * 销毁对话框
	 */
	public void hide() {
		if(mConfirmDialog != null && mConfirmDialog.isShowing()) {
			// hide keeps the dialog object, so a later showDialog shows the same views again.
			mConfirmDialog.hide();
		}
	}

}
