/*
 * Three-choice dialog over layout_popupwindow with camera, photo and cancel buttons. Each listener
 * is stored by its setter and attached in onCreate, so it must be set before the dialog is first
 * shown.
 */
package com.tellevia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zstax.android.R;

public class ShowPhotoDialog extends Dialog {
	
	Context context;
	TextView btnCarema;
	TextView btnPhoto;
	TextView btnCancel;
	
	View.OnClickListener camaraClickListener;
	View.OnClickListener photoClickListener;
	View.OnClickListener cancelClickListener;
	
	
	/**
	 * theme is a style resource; the one-argument constructor uses R.style.Dialog.
	 */
	public ShowPhotoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public ShowPhotoDialog(Context context) {
		super(context,R.style.Dialog);
		this.context = context;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_popupwindow);
		btnCarema = (TextView) findViewById(R.id.btn_camera);
		btnPhoto = (TextView) findViewById(R.id.btn_photo);
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		
		btnCarema.setOnClickListener(camaraClickListener); // 相机拍照
		btnPhoto.setOnClickListener(photoClickListener);
		btnCancel.setOnClickListener(cancelClickListener);
		
		// Unlike ShowDialog, a touch outside the window cancels this dialog.
		this.setCanceledOnTouchOutside(true);
		
	}

	public void setCamaraClickListener(View.OnClickListener listener) {
		this.camaraClickListener = listener;
	}
	
	public void setPhotoClickListener(View.OnClickListener listener) {
		this.photoClickListener = listener;
	}
	
	public void setCancelClickListener(View.OnClickListener listener) {
		this.cancelClickListener = listener;
	}
	
}
