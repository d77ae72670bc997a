/*
 * Base activity that builds shared helpers in onCreate and keeps itself in SessionConfig, keyed by
 * its simple class name, until onDestroy. The title and side-button helpers look their views up by
 * id in the current layout, so they must run after setContentView, and they do nothing when a view
 * is absent. One lazily created ProgressDialog and one ShowDialog are reused across calls. The
 * shared dismiss listener reads whatever toLogin value the last showDialog call stored.
 */
package com.tellevia.global;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevia.util.Session;
import com.tellevia.util.SharedPreferencesTool;
import com.tellevia.util.SoftKeyboardManager;
import com.tellevia.util.ToastTool;
import com.tellevia.widget.ShowDialog;
import com.zstax.android.R;

public class BaseFragmentActivity extends FragmentActivity
{
	public ProgressDialog pd;
	
	protected Session session=Session.getSession();
	
	public ToastTool toastTool;
	

	protected SharedPreferencesTool spt;
	
	protected SoftKeyboardManager softKeyboardManager;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        toastTool=ToastTool.getToast(this);
		
		spt = new SharedPreferencesTool(this);
		
		SessionConfig.add(this);
		
		// Initializes the session only when the DeviceId key is absent or maps to null.
		if(!session.contains("DeviceId") || session.get("DeviceId")==null)
		{
			session.initialize(this);
		}
		
		

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	public void setTitle(String title,View.OnClickListener onClick)
	{
		TextView top_title = (TextView) this.findViewById(R.id.title);
		if (top_title != null)
		{
			top_title.setOnClickListener(onClick);
			// Concatenating with an empty string turns a null title into the text "null" instead
			// of throwing.
			top_title.setText(title + "");
		}
	}
	
	public void setTitle(String title,Drawable drawable,View.OnClickListener onClick)
	{
		TextView top_title = (TextView) this.findViewById(R.id.title);
		if (top_title != null)
		{
			top_title.setOnClickListener(onClick);
			top_title.setText(title + "");
			if(drawable!=null)
			{
				// setCompoundDrawables uses the drawable's existing bounds, so callers must set
				// them first or the icon will not show; a null drawable leaves any current icon in
				// place.
				top_title.setCompoundDrawables(null, null, drawable, null);
			}
		}
	}
	
	public void setLeft(View.OnClickListener onClick)
	{
		ImageView left_image = (ImageView) this.findViewById(R.id.ivback);

		if (left_image != null)
		{
			left_image.setVisibility(View.VISIBLE);
			left_image.setOnClickListener(onClick);
		}
	}
	
	public void setLeft(String text,View.OnClickListener onClick)
	{
		TextView left_text = (TextView) this.findViewById(R.id.tvCancel);

		if (left_text != null)
		{
			left_text.setVisibility(View.VISIBLE);
			left_text.setText(text);
			left_text.setOnClickListener(onClick);
		}
	}
	
	public void setLeft(int imgId,View.OnClickListener onClick)
	{
		ImageView left_img = (ImageView) this.findViewById(R.id.ivback);

		if (left_img != null)
		{
			left_img.setVisibility(View.VISIBLE);
			left_img.setImageResource(imgId);
			left_img.setOnClickListener(onClick);
		}
	}
	
	public void setRight(String text,View.OnClickListener onClick)
	{
		TextView right_text = (TextView) this.findViewById(R.id.tvSubmit);
		if (right_text != null)
		{
			right_text.setVisibility(View.VISIBLE);
			right_text.setText(text);
			right_text.setOnClickListener(onClick);
		}
	}
	
	

	@Override
	protected void onDestroy()
	{
		// Removes under the same simple-name key that add stored in onCreate, and hides the
		// progress dialog while the activity still exists.
		SessionConfig.remove(this.getClass().getSimpleName());
		hideDialog();
		super.onDestroy();
	}
	
	
	public void showDialog(String message)
	{
		if(pd==null)
		{
			pd=new ProgressDialog(this);
		}
		pd.setMessage(message);
		// Not cancelable, so the back key cannot close it; this class dismisses it only in
		// hideDialog.
		pd.setCancelable(false);
		pd.show();
	}
	
	ShowDialog dialog;
	boolean toLogin=false;
	public void showDialog(String title, String btn,String content,boolean toLogin)
	{
		// Kept on the activity, not on the dialog, so the dismiss listener can tell whether to
		// call SessionConfig.closeAllToLogin after closing.
		this.toLogin=toLogin;
		if(dialog==null)
		{
			dialog =new ShowDialog(this);
		}
		dialog.setOkClickListener(dismiss);
		// Clears a dismiss listener left on the shared dialog by an earlier call.
		dialog.setOnDismissListener(null);
		dialog.setTitle(title);
		dialog.setContent(content);
		dialog.setClickButton(btn,null);
		dialog.show();
	}
	
	public void showDialog(String title, String btn,String content)
	{
		this.showDialog(title, btn, content, false);
	}

	public void showDialog(String title, String btn,String content,DialogInterface.OnDismissListener onDismissListener)
	{
		if(dialog==null)
		{
			dialog =new ShowDialog(this);
		}
		// Reset so a true value left by an earlier call does not carry into this dialog's OK
		// click.
		this.toLogin=false;
		dialog.setOkClickListener(dismiss);
		dialog.setOnDismissListener(onDismissListener);
		dialog.setTitle(title);
		dialog.setContent(content);
		dialog.setClickButton(btn,null);
		dialog.show();
	}


	View.OnClickListener dismiss=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			if(toLogin)
			{
				SessionConfig.closeAllToLogin();
			}
		}
	};
	
	public void showMessage(String msg)
	{
		hideDialog();
		this.showDialog("系统提示","确定",msg);
	}
	
	
	public void loginTimeout()
	{
		hideDialog();
		SessionConfig.closeAllToLogin();
	}
	
	public void hideDialog()
	{
		// Does nothing when the dialog was never created or is already hidden, so onDestroy and
		// showMessage can call it unconditionally.
		if(pd!=null && pd.isShowing())
		{
			pd.dismiss();
		}
	}
}
