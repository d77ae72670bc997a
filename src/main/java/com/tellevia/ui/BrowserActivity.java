/*
 * Hosts a pull-to-refresh web view that loads a page URL taken from a deep link's "url" query
 * parameter or from a "url" intent extra, and acts on the callbacks that page raises through the
 * dispatch listener. One flow checks the app version: MainPresenter fetches the latest version,
 * updateApk compares it and may start DownloadService, and the static ProgressHandler feeds
 * download progress into the progress dialog. Another flow changes an avatar: permission check,
 * gallery pick or camera capture, cropping in ClipImageActivity, Base64 upload through the
 * presenter, and finally uploadAvatarSuccess. Web view timers and saved state follow the activity
 * lifecycle, and onResume reloads any pending refresh URL that matches the current page.
 */
package com.tellevia.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tellevia.global.App;
import com.tellevia.global.BaseActivity;
import com.tellevia.im.account.Account;
import com.tellevia.im.account.AccountHandler;
import com.tellevia.im.account.AccountSetting;
import com.tellevia.services.DownloadService;
import com.tellevia.ui.bean.Apkversion;
import com.tellevia.ui.presenter.MainPresenter;
import com.tellevia.ui.view.IMainView;
import com.tellevia.util.Base64BitmapUtil;
import com.tellevia.util.ILog;
import com.tellevia.util.Session;
import com.tellevia.util.UploadFileUtil;
import com.tellevia.widget.PtrWebViewWithProgressBar;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.DBConversation;
import com.zstax.android.R;

import java.io.File;

public class BrowserActivity extends BaseActivity implements IMainView {

	@InjectView(R.id.ptrWebView)
	PtrWebViewWithProgressBar ptrWebView;

	@InjectView(R.id.browser)
	LinearLayout browser;

	/**
	 * Set once in onCreate and reused by freshButonClick, uploadAvatarSuccess and the refresh
	 * matching in onResume; it is null when neither the deep link nor the extra supplied it.
	 */
	private String url;

	private boolean isPush = false;

	MainPresenter presenter;

	/**
	 * Created in onCreate and shared with ProgressHandler, which updates or dismisses it; the
	 * update flow shows it in horizontal style only after the user accepts a download.
	 */
	public ProgressDialog progressDialog;

	AlertDialog.Builder builder;
	/**
	 * Last percentage recorded by ProgressHandler; updateApk acts only while it is 0 or less, so
	 * after a download reports 40, later version checks show no dialog and no toast.
	 */
	int process = 0;
	boolean isOk = true;
	/**
	 * checkVersion always sets Manual, which is what lets updateApk show the "already latest"
	 * toast.
	 */
	private MainActivity.Action localAction = MainActivity.Action.Manual;


	/**
	 * Static so it can be reached without a reference to the activity; each onCreate replaces it,
	 * and onDestroy clears it only if it still belongs to the instance being destroyed.
	 */
	public static ProgressHandler progressHandler;

	/**
	 * Target file for a camera capture; it must still be set when onActivityResult handles
	 * REQUEST_CAPTURE.
	 */
	private File tempFile;

	/**
	 * The three request codes are distinct, so onActivityResult can tell camera, gallery and crop
	 * results apart.
	 */
	private static final int REQUEST_CAPTURE = 100;
	private static final int REQUEST_PICK = 101;
	private static final int REQUEST_CROP_PHOTO = 102;
	// 头像
	private int type;
	/**
	 * Raw parameter from the page's avatar callback; if it contains "groupid", the text after the
	 * first '=' is the group id, for example "groupid=42" gives "42".
	 */
	private String uploadImageParam;

	/**
	 * The read code routes a grant to gotoPhoto and the write code routes a grant to gotoCamera.
	 */
	private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
	private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;

	/**
	 * Reads msg.what as a percentage: 0 to 99 moves the bar and records the value in process,
	 * while 100 or any negative value dismisses the dialog. For example, what=37 sets the bar to
	 * 37, and what=100 closes it.
	 */
	public class ProgressHandler extends Handler {
		ProgressHandler() {
		}

		/**
		 * Lets onDestroy check whether the static handler belongs to the instance being destroyed.
		 */
		BrowserActivity activity() {
			return BrowserActivity.this;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what < 100 && msg.what >= 0) {
				// The bar and process change only while the dialog is on screen, so progress sent
				// before the user accepts the download leaves process at 0.
				if (progressDialog != null && progressDialog.isShowing()) {
					process = msg.what;
					progressDialog.setProgress(msg.what);
				}

			} else {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		Session.getSession().addBrowserActivity(this); // 将Activity添加到Session

		// Must come before any use of ptrWebView, which is null until injection.
		ButterKnife.inject(this);
		presenter = new MainPresenter(this);

		// A deep-link URI takes precedence and the extra is then ignored; an empty "url" parameter
		// only shows a toast, and loading still goes ahead with that value.
		Uri uri = getIntent().getData();
		if (uri != null) {
			try {
				url = uri.getQueryParameter("url");
				if (TextUtils.isEmpty(url))
					toastTool.showMessage("页面错误");
			} catch (Exception e) {
				e.printStackTrace();
				toastTool.showMessage("页面错误");
			}
		} else {
			url = getIntent().getStringExtra("url");
		}

		ptrWebView.setHandleBySelf(false);// 由BrowserActivity自己处理onKey事件
		ptrWebView.setCanPullToRefresh(true);
		ptrWebView.setCurrentActivity(this);// 设置WebView所属的Activtiy

		// Loads only on first creation; on recreation, onRestoreInstanceState restores the web
		// view's saved state instead.
		if (savedInstanceState == null)
			ptrWebView.loadUrl(url);

		// onDispatch returns false for every URI, and the menu and home callbacks do nothing here;
		// only the update, avatar and refresh callbacks act.
		ptrWebView.setOnDispatchListener(new PtrWebViewWithProgressBar.OnDispatchListener() {
			@Override
			public boolean onDispatch(Uri uri) {
				return false;
			}

			@Override
			public void hideBottomMenu() {
			}

			@Override
			public void showBottomMenu() {
			}

			@Override
			public void goHome() {
			}

			@Override
			public void updateApkAction() {
				checkVersion();
			}

			@Override
			public void uploadAvartar(String param) {
				ILog.e("jsss", "开始更新头像");
				// type 2 is later passed to ClipImageActivity as "type"; uploadHeadImage runs on
				// the UI thread rather than on the calling thread.
				uploadImageParam = param;
				type = 2;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploadHeadImage();
					}
				});

			}

			@Override
			public void freshButonClick() {
				// Reloads the original url, not the page currently shown.
				ptrWebView.loadUrl(url);
			}
		});

		ptrWebView.setOnGetWebTitleListener(new PtrWebViewWithProgressBar.OnGetWebTitleListener() {
			@Override
			public void onGetTitle(String title) {
				if (!TextUtils.isEmpty(title)) {
				}
			}
		});

		progressDialog = new ProgressDialog(this);
		builder = new AlertDialog.Builder(BrowserActivity.this, R.style.dialogNoBg);
		// The handler is created after the dialog exists, because its messages touch
		// progressDialog.
		progressHandler = new ProgressHandler();

	}

	@Override
	public void onPause() {
		super.onPause();
		ptrWebView.onPause();
		// pauseTimers pauses JavaScript timers for every WebView in the process; onResume calls
		// resumeTimers to undo it.
		ptrWebView.pauseTimers();

		ptrWebView.releaseActionMode();

	}

	@Override
	public void onBackPressed() {
		// After the usual finish, starts SplashActivity when MainActivity.instance is null.
		super.onBackPressed();

		Intent intent = new Intent();
		intent.setClassName("com.tellevia.ui", "MainActivity");
		if (MainActivity.instance == null) {
			Intent startIntent = new Intent(BrowserActivity.this, SplashActivity.class);
			startActivity(startIntent);
		}

	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before the field is nulled and before super.onDestroy runs.
		ptrWebView.destroy();
		ptrWebView = null;
		if (progressHandler != null && progressHandler.activity() == this)
			progressHandler = null;
		super.onDestroy();
		Session.getSession().removeBrowserActivity(this);// 将Activity从Session移除
	}

	@Override
	protected void onResume() {
		super.onResume();
		ptrWebView.resumeTimers();
		ptrWebView.onResume();
		if (!TextUtils.isEmpty(url) && App.getInstance().getRefreshUrls() != null && App.getInstance().getRefreshUrls().size() > 0) {
			for (int i = 0; i < App.getInstance().getRefreshUrls().size(); i++) {

				int start = url.indexOf(":");
				int end = url.indexOf("?");
				if (end > 0) {
					if (App.getInstance().getRefreshUrls().get(i).contains(url.substring(start, end))) {
						ptrWebView.loadUrl(App.getInstance().getRefreshUrls().get(i));
						App.getInstance().getRefreshUrls().remove(i--);
					}
				} else {
					if (App.getInstance().getRefreshUrls().get(i).contains(url.substring(start))) {
						ptrWebView.loadUrl(App.getInstance().getRefreshUrls().get(i));
						App.getInstance().getRefreshUrls().remove(i--);
					}
				}

			}

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here so onCreate can skip its initial load and onRestoreInstanceState can put the
		// page back.
		ptrWebView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ptrWebView.restoreState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 检查版本的方法
	 */
	public void checkVersion() {
		localAction = MainActivity.Action.Manual;
		showDialog("加载中，请稍候");
		if (presenter == null)
			presenter = new MainPresenter(this);
		presenter.getLastVersion();

	}

	@Override
	public void updateApk(final Apkversion apkversion) {
		// Compares dotted versions part by part over the new version's parts only, and a missing
		// current part counts as 0. "1.2.10" against "1.2.9" sets download at 10 > 9, "1.3"
		// against "1.2.9" sets it at 3 > 2, and "1.2" against "1.2.1" leaves it false. A part that
		// fails to parse is skipped.
		String newVersion = apkversion.getAndroidVersionCode();
		String currentVersion;
		boolean download = false;

		currentVersion = App.getInstance().getVersionName();

		String nvs[] = newVersion.split("\\.");
		String cvs[] = currentVersion.split("\\.");

		for (int i = 0; i < nvs.length; i++) {
			try {
				int n = Integer.parseInt(nvs[i]);
				int c = i < cvs.length ? Integer.parseInt(cvs[i]) : 0;
				if (n > c) {
					download = true;
					break;
				}
				if (n < c)
					break;
			} catch (Exception e) {

			}

		}

		hideDialog();
		Log.i("Http", "updateApk====" + apkversion.getAndroidVersionCode() + "===process==" + process
				+ "---getVersionName--" + App.getInstance().getVersionName());
		if (process <= 0) {
			if (download) {
				View view = View.inflate(BrowserActivity.this, R.layout.dialog_update, null);// 调用布局文件
				String content = "更新版本";
				if (!TextUtils.isEmpty(apkversion.getAndroidDesc())) {
					content = apkversion.getAndroidDesc();
				}

				builder.setView(view);
				// The update dialog can be cancelled only when getAndroidIsForced() is 1.
				builder.setCancelable(apkversion.getAndroidIsForced() == 1);

				TextView contentTextView = (TextView) view.findViewById(R.id.content);
				contentTextView.setText(content);
				final AlertDialog dialog = builder.create();
				Button button = (Button) view.findViewById(R.id.button_cancel);
				Button okButton = (Button) view.findViewById(R.id.button_ok);
				okButton.setText("立即更新");
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isOk = true;
						Intent updateIntent = new Intent(BrowserActivity.this, DownloadService.class);
						updateIntent.putExtra("downloadUrl", apkversion.getAndroidDownloadUrl());
						startService(updateIntent);
						dialog.dismiss();
						// With the value 2, the download progress dialog can be neither cancelled
						// nor dismissed by an outside touch; any other value allows both.
						if (apkversion.getAndroidIsForced() == 2) {
							if (isOk) {
								progressDialog.setTitle("正在下载...");
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.setCancelable(false);
								progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.show();
							} else {
								progressDialog.setTitle("正在下载...");
								progressDialog.setCanceledOnTouchOutside(true);
								progressDialog.setCancelable(true);
								progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.show();
							}
						} else {
							progressDialog.setTitle("正在下载...");
							progressDialog.setCanceledOnTouchOutside(true);
							progressDialog.setCancelable(true);
							progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progressDialog.show();
						}

					}
				});
				dialog.show();
			} else {
				if (localAction == MainActivity.Action.Manual) {
					toastTool.showMessage("已经是最新版本", 1000);
				}
			}
		}
	}

	@Override
	public void uploadAvatarSuccess(String groupId, String avatar) {
		// Reloads the page, then stores the new avatar locally. An empty groupId updates the last
		// account's portrait; otherwise the cached conversation is updated, and nothing is saved
		// if it is not cached.
		ptrWebView.loadUrl(url);
		if (TextUtils.isEmpty(groupId)) { // 如果传入的Targetid为空，说明是个人头像
			// 保存头像地址
			AccountHandler accountHandler = new AccountHandler(this);
			Account account = accountHandler.getLastAccount();
			account.setProtrait(avatar);
			accountHandler.saveAccount(account);
			AccountSetting.updateSelfAccount(account); // 更新
		} else {
			// 如果不为空，说明是讨论组
			ConversationHandler conversationHandler = new ConversationHandler(this);
			DBConversation conversation = conversationHandler.getConversation(App.getAccessToken(), groupId);
			if (conversation != null) {
				conversation.setProtrait(avatar);
				conversationHandler.saveConversation(conversation);
				toastTool.showMessage("讨论组头像已被修改");
			}
		}

	}

	@Override
	public void uploadGroupAvatarSuccess() {

	}

	/**
	 * 修改头像
	 */
	private void uploadHeadImage() {

		// Without read permission it only requests it, and onRequestPermissionsResult continues to
		// the gallery on a grant; a denial ends the flow silently.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String [ ] { Manifest.permission.READ_EXTERNAL_STORAGE },
					READ_EXTERNAL_STORAGE_REQUEST_CODE);
		}else{
			gotoPhoto();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked; each request code asks for a single permission.
		if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				gotoCamera();
			}
		} else if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				gotoPhoto();
			}
		}
	}

	/**
	 * 去调用系统的相册程序
	 */
	private void gotoPhoto() {
		Log.d("evan", "*****************打开图库********************");
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// 开启一个带有返回值的Activity，请求码为REQUEST_PICK
		startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
	}

	private void gotoCamera() {
		Log.d("evan", "*****************打开相机********************");
		// 用于保存调用相机拍照后所生成的文件
		tempFile = new File(UploadFileUtil.checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"),
				System.currentTimeMillis() + ".jpg");
		// 跳转到调用系统相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			Uri contentUri = FileProvider.getUriForFile(this, "android.support.v4.fileProvider", tempFile);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		}

		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_CAPTURE: // 调用相机拍照
			if (resultCode == RESULT_OK) {
				// Passes a file URI of the captured image to ClipImageActivity, which runs inside
				// this app.
				gotoClipActivity(Uri.fromFile(tempFile));
			}
			break;
		case REQUEST_PICK: // 直接从相册获取
			if (resultCode == RESULT_OK) {
				// A null data URI is ignored by gotoClipActivity.
				Uri uri = intent.getData();
				gotoClipActivity(uri);
			}
			break;
		case REQUEST_CROP_PHOTO: // 裁剪图片结果
			if (resultCode == RESULT_OK) {
				Uri uri = intent.getData();
				if (uri != null) {
					// Resolves the cropped file's path, decodes it and Base64-encodes it, then
					// sends a group upload when uploadImageParam names a group and a personal
					// upload otherwise.
					String cropImagePath = UploadFileUtil.getRealFilePathFromUri(getApplicationContext(), uri);
					Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
					String b64str = Base64BitmapUtil.bitmapToBase64(bitMap);
					ILog.e("jsss", "bitMap.getHeight()-->" + bitMap.getHeight() + "bitMap.getWidth()-->"
							+ bitMap.getWidth());
					if (presenter == null)
						presenter = new MainPresenter(BrowserActivity.this);

					if (uploadImageParam != null && uploadImageParam.contains("groupid")) {

						String targetId = uploadImageParam.split("=")[1];
						presenter.uploadGroupAvatar(b64str, targetId);
					} else
						// 更改个人
						presenter.uploadAvatar(b64str);
				}
			}
			break;
		}
	}

	// 传递本地选择的图片路径
	public void gotoClipActivity(Uri uri) {
		if (uri == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, ClipImageActivity.class);
		intent.putExtra("type", type);// 传递头像类型
		intent.setData(uri);
		startActivityForResult(intent, REQUEST_CROP_PHOTO);
	}
}
