/*
 * Two-button message dialog. Setters store its title, text, button labels and listeners, and
 * onCreate applies them to the views from dialog_show. Once the views exist, the text setters also
 * update them directly, while the listeners and the type are read only in onCreate.
 */
package com.tellevia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zstax.android.R;

public class ShowDialog extends Dialog {
	
	/**
	 * Values for setType; type defaults to 0, which is TEXT.
	 */
	public static int TEXT = 0;
	public static int EDIT_TEXT = 1;
	int type;
	
	Context context;
	TextView title;
	TextView content;
	TextView button_ok;
	TextView button_cancel;
	View vDivider;
	
	String _title;
	String _content;
	String _ok;
	String _cancel;
	
	View.OnClickListener okClickListener;
	View.OnClickListener cancelClickListener;
	
	
	public ShowDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public ShowDialog(Context context) {
		super(context,R.style.Dialog);
		this.context = context;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_show);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		button_ok = (TextView) findViewById(R.id.button_ok);
		button_cancel = (TextView) findViewById(R.id.button_cancel);
		vDivider = findViewById(R.id.vDivider);
		
		// Content, buttons and listeners are set up only when a title was given; otherwise the
		// layout's own defaults show.
		if (_title != null) {
			title.setText(_title);
			if (type == TEXT) {
				if (_content != null)
					content.setText(_content);
			} else if (type == EDIT_TEXT){
				
				// EDIT_TEXT hides the message text entirely.
				content.setVisibility(View.GONE);
			}
			
			// A null label hides that button and the divider between the two, so a single-button
			// dialog needs one null label.
			if (_ok == null) {
				button_ok.setVisibility(View.GONE);
				vDivider.setVisibility(View.GONE);
			} else {
				button_ok.setText(_ok);
			}
			if (_cancel == null) {
				button_cancel.setVisibility(View.GONE);
				vDivider.setVisibility(View.GONE);
			} else {
				button_cancel.setText(_cancel);
			}
			button_ok.setOnClickListener(okClickListener);
			button_cancel.setOnClickListener(cancelClickListener);
		}
		
		// Touches outside the window do not cancel the dialog.
		this.setCanceledOnTouchOutside(false);
		
	}

	public void setTitle(String title) {
		this._title = title;
		if (this.title != null)
			this.title.setText(_title);
	}
	
	public void setContent(String content) {
		this._content = content;
		if (this.content != null)
			this.content.setText(_content);
	}
	
	public void setClickButton(String ok, String cancel) {
		this._ok = ok;
		this._cancel = cancel;
		if (button_ok != null)
			button_ok.setText(_ok);
		if (button_cancel != null) 
			button_cancel.setText(_cancel);
	}
	
	public void setOkClickListener(View.OnClickListener listener) {
		this.okClickListener = listener;
	}
	
	public void setCancelClickListener(View.OnClickListener listener) {
		this.cancelClickListener = listener;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
}
