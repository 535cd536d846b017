/*
 * Wraps one AlertDialog that the constructor creates and that outside touches cannot dismiss
 * unless a caller changes it. The plain-message show variants use AlertDialog's own message area.
 * The title-plus-message variants show the dialog first and then replace its content with a
 * freshly inflated dialog_view layout, where both the submit and close buttons dismiss it. show()
 * with no arguments does nothing.
 */
package com.dalvonor.kuaishua.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;

public class ErrorDialog extends BaseDialog implements View.OnClickListener {
    private AlertDialog errorDialog;
    private TextView dialog_title,dialog_content;
    public Button btn_dialog_submit;
    public ImageButton ibtn_dialog_close;
    private SharedPreferences sharedPreferences;
    private Context mContext;
    
    public ErrorDialog(Context context) {
        this.mContext = context;
        initVars();
        // Both init steps run here, so the AlertDialog exists before any show or setter call.
        initDialog();
    }

    @Override
    public void initDialog() {
        errorDialog = new AlertDialog.Builder(mContext).create();
        errorDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void initVars() {
        sharedPreferences = IApplication.getSharePreferences();
    }

    @Override
    public void show() {
    }

    /**
     * 展示对话框
     */
    @Override
	public void show(int msg) {
    	// msg is a string resource id, resolved through the context.
    	errorDialog.setMessage(mContext.getString(msg));
    	errorDialog.show();
	}
    
    @Override
    public void show(String title, String msg) {
    	
    	// Any exception from showing or inflating is swallowed, so a failure can leave the dialog
    	// unshown or without text, and no error reaches the caller.
    	try{
    	errorDialog.show();
    	initView();

        dialog_title.setText(title);
        dialog_content.setText(msg);
    	}
    	catch(Exception e) {
    		
    	}
    }
    
    @Override
	public void show(String msg) {
    	errorDialog.setMessage(msg);
    	errorDialog.show();
	}
    
    public void setCancelable(boolean bFlag) {
    	errorDialog.setCancelable(bFlag);
    }
    
    public void setCanceledOnTouchOutside(boolean bFlag) {
    	errorDialog.setCanceledOnTouchOutside(bFlag);
    }

    public void show(int title, int msg) {
    	errorDialog.show();
    	// Each call inflates a new view and rebinds both buttons, so text from an earlier show is
    	// replaced.
    	initView();
        // Here both arguments are resource ids, and TextView.setText(int) resolves them.
        dialog_title.setText(title);
        dialog_content.setText(msg);
    }
    
    public void show(int title, String msg) {
    	errorDialog.show();
    	initView();
        dialog_title.setText(title);
        dialog_content.setText(msg);
    }

    public void initView() {
    	 View errorView = LayoutInflater.from(mContext).inflate(R.layout.dialog_view, null);
         dialog_title = (TextView) errorView.findViewById(R.id.dialog_title);
         dialog_content = (TextView) errorView.findViewById(R.id.dialog_content);
         btn_dialog_submit = (Button) errorView.findViewById(R.id.btn_dialog_submit);
         ibtn_dialog_close = (ImageButton) errorView.findViewById(R.id.ibtn_dialog_close);
         errorDialog.setContentView(errorView);
         btn_dialog_submit.setOnClickListener(this);
         ibtn_dialog_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
                // Every click routed here, from the submit button or the close image button,
                // dismisses the dialog.
                errorDialog.dismiss();
    }

    @Override
    public void hide() {
    	 // Dismisses rather than hides, unlike ConfirmDialog.hide.
    	 errorDialog.dismiss();
    }
    
    private void errorDlgClick() {
    }
    
    /**
     * Gives callers direct access to the AlertDialog, for example to attach their own listeners.
     */
    public AlertDialog getErrorDialog() {
    	return errorDialog;
    } 
}
