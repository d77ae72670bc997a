/*
 * Hosts the home screen: a web page fragment and a conversation list share one container, and
 * select shows one at a time. Push intents from onCreate and onNewIntent go through handlePush.
 * The page's fragment calls back to hide or show the bottom bar, return home, or start an update
 * check. A check ends in updateApk(Apkversion), which compares versions, offers a dialog and
 * starts DownloadService, whose progress comes back through the static progressHandler into the
 * horizontal progress dialog.
 */
package com.tellevia.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellevia.global.App;
import com.tellevia.global.BaseFragmentActivity;
import com.tellevia.global.Config;
import com.tellevia.services.DownloadService;
import com.tellevia.ui.bean.Apkversion;
import com.tellevia.ui.fragment.BrowserFragment;
import com.tellevia.ui.fragment.ChatListFragment;
import com.tellevia.ui.presenter.MainPresenter;
import com.tellevia.ui.view.IMainView;
import com.tellevia.util.PushUtil;
import com.zstax.android.R;

/**
 * Home screen: the H5 home page (BrowserFragment) and the conversation list (ChatListFragment),
 * switched by the two tabs of the bottom bar.
 */
public class MainActivity extends BaseFragmentActivity implements BrowserFragment.BrowserFragmentListener, IMainView {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static MainActivity instance;

	/** DownloadService reports to it: 0-99 progress, 100 or more done, negative failed. */
	public static Handler progressHandler;

	public enum Action {
		Manual, Auto
	}

	/**
	 * Only a Manual check shows a toast when no newer version exists.
	 */
	private Action localAction = Action.Manual;
	private MainPresenter presenter;
	private ProgressDialog progressDialog;
	/**
	 * Last progress value shown; once it is above 0, updateApk(Apkversion) offers no new update
	 * dialog.
	 */
	private int process = 0;
	private BrowserFragment browserFragment;
	private ChatListFragment chatListFragment;
	private View bottom;
	private TextView tabHome, tabChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		bottom = findViewById(R.id.bottom);
		tabHome = (TextView) findViewById(R.id.tabHome);
		tabChat = (TextView) findViewById(R.id.tabChat);
		View.OnClickListener tabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(v == tabHome);
			}
		};
		tabHome.setOnClickListener(tabClick);
		tabChat.setOnClickListener(tabClick);

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager has already restored both fragments, so they are
		// found by tag and not added a second time.
		browserFragment = (BrowserFragment) fm.findFragmentByTag("home");
		chatListFragment = (ChatListFragment) fm.findFragmentByTag("chat");
		if (browserFragment == null) {
			browserFragment = BrowserFragment.newInstance(Config.H5DOMAIN);
			chatListFragment = ChatListFragment.newInstance("");
			fm.beginTransaction().add(R.id.container, browserFragment, "home")
					.add(R.id.container, chatListFragment, "chat").commit();
		}
		select(true);

		progressDialog = new ProgressDialog(this);
		// The handler is made on the main thread, so handleMessage runs there and can touch the
		// dialog. Progress is applied only while the dialog is showing; 100 or more, or any
		// negative value, dismisses it.
		progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what < 100 && msg.what >= 0) {
					if (progressDialog.isShowing()) {
						process = msg.what;
						progressDialog.setProgress(msg.what);
					}
				} else {
					progressDialog.dismiss();
				}
			}
		};
		// On recreation the saved state is present, so the same push is not handled twice.
		if (savedInstanceState == null)
			handlePush(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see this push.
		setIntent(intent);
		handlePush(intent);
	}

	/**
	 * pushTo=article opens the url in a BrowserActivity, pushTo=chat shows the conversations. The
	 * Huawei receiver leaves both only in the Session, so that is read when the intent has none.
	 */
	private void handlePush(Intent intent) {
		String pushTo = intent.getStringExtra("pushTo");
		String url = intent.getStringExtra("url");
		if (TextUtils.isEmpty(pushTo)) {
			pushTo = (String) session.get("pushTo");
			url = (String) session.get("url");
		}
		// Both keys are cleared whichever source was used, so a push is acted on only once.
		session.put("pushTo", null);
		session.put("url", null);
		if ("article".equals(pushTo)) {
			Intent browser = new Intent(this, BrowserActivity.class);
			browser.putExtra("url", url);
			startActivity(browser);
		} else if ("chat".equals(pushTo)) {
			select(false);
		}
	}

	private void select(boolean home) {
		// commitAllowingStateLoss lets the switch go through even when it is called after the
		// activity has saved its state.
		getSupportFragmentManager().beginTransaction()
				.hide(home ? chatListFragment : browserFragment)
				.show(home ? browserFragment : chatListFragment).commitAllowingStateLoss();
		// The selected tab is blue and the other is grey.
		tabHome.setTextColor(home ? 0xff1e88e5 : 0xff666666);
		tabChat.setTextColor(home ? 0xff666666 : 0xff1e88e5);
		// The list is built on resume only, so the conversations stored since then show on the tab.
		if (!home && chatListFragment.getView() != null)
			chatListFragment.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushUtil.resetPushNum();
		PushUtil.getInstance().reset();
	}

	@Override
	public void onBackPressed() {
		// While the page is showing and has history, Back steps back in the page; otherwise the
		// activity handles Back.
		if (!browserFragment.isHidden() && browserFragment.isCanGoback())
			browserFragment.goBack();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The static fields are cleared so they no longer hold this destroyed activity, its
		// handler or its dialog.
		instance = null;
		progressHandler = null;
		super.onDestroy();
	}

	@Override
	public void updateApk() {
		// A check started from the page is Manual, so an up-to-date result is reported to the
		// user.
		localAction = Action.Manual;
		showDialog("加载中，请稍候");
		// The presenter is created on the first check and reused after that.
		if (presenter == null)
			presenter = new MainPresenter(this);
		presenter.getLastVersion();
	}

	@Override
	public void hideBottom() {
		bottom.setVisibility(View.GONE);
	}

	@Override
	public void showBottom() {
		bottom.setVisibility(View.VISIBLE);
	}

	/** Also called from the page's JavaScript thread. */
	@Override
	public void goHome() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				select(true);
			}
		});
	}

	@Override
	public void updateApk(final Apkversion apkversion) {
		// Compares dotted versions part by part, up to the new version's length; the first
		// differing part decides. For example, new 1.2.10 against current 1.2.9 downloads, since
		// 10 > 9. New 1.2 against current 1.2.1 does not, because the extra current part is never
		// read. A missing current part counts as 0, and a part that fails to parse is skipped.
		String[] nvs = apkversion.getAndroidVersionCode().split("\\.");
		String[] cvs = App.getInstance().getVersionName().split("\\.");
		boolean download = false;
		for (int i = 0; i < nvs.length; i++) {
			try {
				int n = Integer.parseInt(nvs[i]);
				int c = i < cvs.length ? Integer.parseInt(cvs[i]) : 0;
				if (n != c) {
					download = n > c;
					break;
				}
			} catch (Exception e) {
			}
		}
		hideDialog();
		// A download that has already reported progress suppresses a new offer.
		if (process > 0)
			return;
		if (!download) {
			if (localAction == Action.Manual)
				toastTool.showMessage("已经是最新版本", 1000);
			return;
		}
		View view = View.inflate(this, R.layout.dialog_update, null);
		((TextView) view.findViewById(R.id.content)).setText(
				TextUtils.isEmpty(apkversion.getAndroidDesc()) ? "更新版本" : apkversion.getAndroidDesc());
		// The update dialog can be cancelled only when the forced flag is 1.
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialogNoBg).setView(view)
				.setCancelable(apkversion.getAndroidIsForced() == 1).create();
		Button okButton = (Button) view.findViewById(R.id.button_ok);
		okButton.setText("立即更新");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent updateIntent = new Intent(MainActivity.this, DownloadService.class);
				updateIntent.putExtra("downloadUrl", apkversion.getAndroidDownloadUrl());
				startService(updateIntent);
				dialog.dismiss();
				// With flag 2, neither Back nor an outside touch can cancel the progress dialog.
				boolean forced = apkversion.getAndroidIsForced() == 2;
				progressDialog.setTitle("正在下载...");
				progressDialog.setCanceledOnTouchOutside(!forced);
				progressDialog.setCancelable(!forced);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();
			}
		});
		dialog.show();
	}

	/** The home page never uploads an avatar (BrowserFragment ignores uploadAvartar). */
	@Override
	public void uploadAvatarSuccess(String groupId, String avatar) {
	}

	@Override
	public void uploadGroupAvatarSuccess() {
	}
}
