/*
 * Base screen that registers itself with SessionConfig for its lifetime, sets up toast and
 * preference helpers, and initializes the shared Session when it has no device id. Subclasses fill
 * a common title bar by view id, and each setter does nothing if the layout lacks that view. Each
 * screen keeps two dialogs: a reusable ProgressDialog for busy states, and a ShowDialog for
 * messages whose button may send the user back to login.
 */
package com.tellevia.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevia.util.Session;
import com.tellevia.util.SharedPreferencesTool;
import com.tellevia.util.SoftKeyboardManager;
import com.tellevia.util.ToastTool;
import com.tellevia.widget.ShowDialog;
import com.zstax.android.R;

public class BaseActivity extends Activity {

	protected SoftKeyboardManager softKeyboardManager;
	protected Session session = Session.getSession();
	protected SharedPreferencesTool spt;
	public ToastTool toastTool;
	public ProgressDialog pd;
	ShowDialog dialog;
	/**
	 * Set by each ShowDialog variant and read by the dismiss listener when the button is pressed.
	 */
	boolean toLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toastTool = ToastTool.getToast(this);
		spt = new SharedPreferencesTool(this);
		SessionConfig.add(this);
		//是否没有初始化
		if (!session.contains("DeviceId") || session.get("DeviceId") == null)
			session.initialize(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * 设置title
	 *
	 * @param title
	 * @param onClickListener
	 */
	public void setTitle(String title, OnClickListener onClickListener) {
		TextView top_title = (TextView) findViewById(R.id.title);
		if (top_title != null) {
			top_title.setOnClickListener(onClickListener);
			// Concatenating with "" shows a null title as the text "null".
			top_title.setText("" + title);
		}
	}

	public void setTitle(String title) {
		TextView top_title = (TextView) findViewById(R.id.title);
		if (top_title != null) {
			top_title.setText("" + title);
			// Removes any drawable an earlier three-argument call put on the title.
			top_title.setCompoundDrawables(null, null, null, null);
		}
	}

	public void setTitle(String title, Drawable drawable, OnClickListener onClickListener) {
		TextView top_title = (TextView) findViewById(R.id.title);
		if (top_title != null) {
			top_title.setOnClickListener(onClickListener);
			// Titles longer than 8 characters are cut to 7 plus an ellipsis, e.g. a 10-character
			// title shows as 8 characters; a title of exactly 8 stays whole.
			if (title != null && title.length() > 8)
				top_title.setText(title.substring(0, 7) + "…");
			else
				top_title.setText("" + title);
			if (drawable != null)
				top_title.setCompoundDrawables(null, null, drawable, null);
		}
	}

	public void setLeft(OnClickListener onClickListener) {
		ImageView left_image = (ImageView) findViewById(R.id.ivback);
		if (left_image != null) {
			left_image.setVisibility(View.VISIBLE);
			left_image.setOnClickListener(onClickListener);
		}
	}

	public void setLeft(String text, OnClickListener onClickListener) {
		TextView left_text = (TextView) findViewById(R.id.tvCancel);
		if (left_text != null) {
			left_text.setVisibility(View.VISIBLE);
			left_text.setText(text);
			//要想监听事件生效，必须写clickable为真。这个内部实现是这样的，凡是设置了onclick事件的，都已经将    clickable设置为真了。
			left_text.setOnClickListener(onClickListener);
		}
	}

	public void setLeft(int imgId, OnClickListener onClickListener) {

		ImageView left_img = (ImageView) findViewById(R.id.ivback);
		if (left_img != null) {
			left_img.setVisibility(View.VISIBLE);
			left_img.setImageResource(imgId);
			left_img.setOnClickListener(onClickListener);
		}
	}

	public void setRight(String text, OnClickListener onClickListener) {
		TextView right_text = (TextView) findViewById(R.id.tvSubmit);
		if (right_text != null) {
			right_text.setVisibility(View.VISIBLE);
			right_text.setText(text);
			//要想监听事件生效，必须写clickable为真。这个内部实现是这样的，凡是设置了onclick事件的，都已经将    clickable设置为真了。
			right_text.setOnClickListener(onClickListener);
		}
	}


	@Override
	protected void onDestroy() {
		// Removed under the simple class name, which is how isAppOnForeground finds MainActivity;
		// the progress dialog is dismissed before the window goes away.
		SessionConfig.remove(this.getClass().getSimpleName());
		hideDialog();
		super.onDestroy();
	}

	public void showDialog(String msg) {
		// One ProgressDialog is reused per screen; it can't be cancelled by the user, so
		// hideDialog must be called to close it.
		if (pd == null)
			pd = new ProgressDialog(this);
		pd.setMessage(msg);
		pd.setCancelable(false);
		pd.show();
	}

	public void showDialog(String title, String btn, String msg, boolean toLogin) {
		this.toLogin = toLogin;
		if (dialog == null) {
			dialog = new ShowDialog(this);
		}
		dialog.setOkClickListener(dismiss);
		// Clears a dismiss listener left on the reused dialog by an earlier call.
		dialog.setOnDismissListener(null);
		dialog.setTitle(title);
		dialog.setContent(msg);
		dialog.setClickButton(btn, null);
		dialog.show();
	}

	public void showDialog(String title, String btn, String msg) {
		showDialog(title, btn, msg, false);
	}

	public void showDialog(String title, String btn, String msg, DialogInterface.OnDismissListener onDismissListener) {
		if (dialog == null)
			dialog = new ShowDialog(this);
		toLogin = false;
		dialog.setOkClickListener(dismiss);
		// Only this variant sets a dismiss listener. The other variants clear it.
		dialog.setOnDismissListener(onDismissListener);
		dialog.setTitle(title);
		dialog.setContent(msg);
		dialog.setClickButton(btn, null);
		dialog.show();
	}

	public void showMessage(String msg) {
		hideDialog();
		// Hides any progress dialog first, then shows the message with an OK button that does not
		// return to login.
		showDialog("系统提示", "确定", msg);
	}

	public void loginTimeout() {
		hideDialog();
		SessionConfig.closeAllToLogin();
	}

	/**
	 * Closes only the progress dialog, not the message dialog.
	 */
	public void hideDialog() {
		if (pd != null)
			pd.dismiss();
	}

	/**
	 * Shared OK handler for every ShowDialog variant; dialog is non-null whenever it runs, because
	 * the handler is attached only after the dialog is created.
	 */
	View.OnClickListener dismiss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			if (toLogin)
				SessionConfig.closeAllToLogin();
		}
	};
}
