/*
 * Downloads a file named by an intent's URL and reports its progress both to the status bar and to
 * handlers held statically by several screens. onHandleIntent picks a target path and passes a
 * callback to DownloadHelper. The callback forwards start, progress, success and failure codes to
 * mHandler, which updates a custom notification, and sends percentages or -1 straight to the
 * screens' handlers. The notification path only runs for URLs ending in ".apk". A verified APK is
 * then offered for install. The downloadcomplate and lastProgress fields carry state between
 * intents and gate whether a new download may start.
 */
package com.tellevia.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tellevia.ui.BrowserActivity;
import com.tellevia.ui.MainActivity;
import com.tellevia.ui.PushActivity;
import com.tellevia.util.DateHandler;
import com.tellevia.util.ToastTool;
import com.tellevia.widget.PtrWebViewWithProgressBar;
import com.zstax.android.R;

import java.io.File;

public class DownloadService extends IntentService
{
	public DownloadService()
	{
		super("DownloadService");
	}

	/**
	 * These event codes are negative so they never clash with percentages from 0 to 100, which
	 * travel through the same what field and fall into the default branch of handleMessage.
	 */
	private static final int DOWNLOAD_START = -1;
	private static final int DOWNLOAD_SUCCESS = -2;
	private static final int DOWNLOAD_FAIL = -3;
	/**
	 * Progress and completion use different ids, so cancelling the progress notification leaves
	 * the completion one in place.
	 */
	public static final int mNotificationId = 8193;
	public static final int mNotificationCompleteId = 8194;
	private NotificationManager mNotificationManager;
	/**
	 * Holds the last percentage forwarded. A value above 0 also blocks new download requests in
	 * onHandleIntent.
	 */
	private int lastProgress;
	private Notification mNotification;
	/**
	 * True while no APK download is running. Only startDownload clears it, and that only runs for
	 * ".apk" URLs.
	 */
	private boolean downloadcomplate = true;
	private File destFile;
	private String mDownloadUrl;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the service, so
	 * notification and toast work runs there and not on the IntentService worker thread.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DOWNLOAD_START:
					startDownload();
					break;

				case DOWNLOAD_SUCCESS:
					downloadComplate();
					break;

				case DOWNLOAD_FAIL:
					downloadFailed();
					break;

				default:
					// Any non-negative code is a percentage; for example, what 37 redraws the bar
					// at 37 and the text as "37%".
					updateProgress(msg.what);
					break;

			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * This is the only place mNotification and mNotificationManager are set, and it runs only for
	 * ".apk" URLs. Every message to mHandler is also posted only for ".apk" URLs, so the handler
	 * methods find both fields set.
	 */
	private void initNotification()
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		RemoteViews remoteViews = new RemoteViews(getApplication().getPackageName(), R.layout.notification_download);
		builder.setContent(remoteViews);
		mNotification = builder.build();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotification.tickerText = "开始下载";
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{

		if (intent != null)
		{
			// A new download starts only when none is flagged as running and no progress has been
			// recorded; otherwise a toast is shown and the intent is dropped.
			if (downloadcomplate && lastProgress <= 0)
			{
				mDownloadUrl = intent.getStringExtra("downloadUrl");

				if (!TextUtils.isEmpty(mDownloadUrl) && mDownloadUrl.endsWith(".apk"))
				{
					initNotification();
				}

				boolean isDownloadImage = intent.getBooleanExtra("isDownloadImage", false);
				// The file name is everything after the last '/', so a URL ending in
				// "/files/app.apk" saves as "app.apk".
				String apkName = mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1, mDownloadUrl.length());

				// Images go to a "zstax" folder under shared external storage; all other files go
				// to this app's own downloads directory.
				if (isDownloadImage)
				{//图片存到zstax文件夹中
					destFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zstax", apkName);
				} else
				{//下载的APK或其他文件
					destFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), apkName);
				}

				// The parent directory is created first so the downloader can write into it.
				destFile.getParentFile().mkdirs();
				Log.e("lzj", "lzj======destFile=========>" + destFile.getAbsolutePath());
				DownloadHelper.download(mDownloadUrl, new DownloadCallback(destFile.getParentFile().getAbsolutePath(), apkName)
				{
					@Override
					protected void failed()
					{
						// Failure is reported as -1 to every screen handler that is currently set;
						// null handlers are skipped.
						if (!TextUtils.isEmpty(mDownloadUrl) && mDownloadUrl.endsWith(".apk"))
						{
							mHandler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
						}
						if (BrowserActivity.progressHandler != null)
						{
							BrowserActivity.progressHandler.sendEmptyMessage(-1);
						}
						if (MainActivity.progressHandler != null)
						{
							MainActivity.progressHandler.sendEmptyMessage(-1);
						}
						if (PushActivity.progressHandler != null)
						{
							PushActivity.progressHandler.sendEmptyMessage(-1);
						}
						if (PtrWebViewWithProgressBar.progressHandler != null)
						{
							PtrWebViewWithProgressBar.progressHandler.sendEmptyMessage(-1);
						}
					}


					@Override
					protected void success()
					{
						// There are three outcomes: a file that parses as an APK triggers install
						// and 100, any other existing file sends its path to the web view, and a
						// missing file is treated as a failure.
						if (destFile.exists() && destFile.isFile() && checkApkFile(destFile.getPath()))
						{//APK文件下载完后校验成功后自动打开安装界面
							if (!TextUtils.isEmpty(mDownloadUrl) && mDownloadUrl.endsWith(".apk"))
							{
								mHandler.obtainMessage(DOWNLOAD_SUCCESS).sendToTarget();
							}
							if (BrowserActivity.progressHandler != null)
							{
								BrowserActivity.progressHandler.sendEmptyMessage(100);
							}
							if (MainActivity.progressHandler != null)
							{
								MainActivity.progressHandler.sendEmptyMessage(100);
							}
						} else if (destFile.exists() && destFile.isFile())
						{//非APK文件下载完成后把文件路径发给网页
							// Only PtrWebViewWithProgressBar receives this message; it carries the
							// saved path in obj alongside the 100 code.
							Message message = new Message();
							message.what = 100;
							message.obj = destFile.getPath();
							if (PtrWebViewWithProgressBar.progressHandler != null)
							{
								PtrWebViewWithProgressBar.progressHandler.sendMessage(message);
							}
						} else
						{
							// The file is missing after a reported success, so the same -1 failure
							// signals as in failed() are sent.
							if (!TextUtils.isEmpty(mDownloadUrl) && mDownloadUrl.endsWith(".apk"))
							{
								mHandler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
							}
							if (BrowserActivity.progressHandler != null)
							{
								BrowserActivity.progressHandler.sendEmptyMessage(-1);
							}
							if (MainActivity.progressHandler != null)
							{
								MainActivity.progressHandler.sendEmptyMessage(-1);
							}
							if (PushActivity.progressHandler != null)
							{
								PushActivity.progressHandler.sendEmptyMessage(-1);
							}
							if (PtrWebViewWithProgressBar.progressHandler != null)
							{
								PtrWebViewWithProgressBar.progressHandler.sendEmptyMessage(-1);
							}
						}
					}

					@Override
					protected void start()
					{
						if (!TextUtils.isEmpty(mDownloadUrl) && mDownloadUrl.endsWith(".apk"))
						{
							mHandler.obtainMessage(DOWNLOAD_START).sendToTarget();
						}
					}

					@Override
					protected void update(int progress)
					{
						Log.e("lzj", "lastProgress-->" + lastProgress + "=====progress=====>" + progress);

						// Repeated values are dropped, so reports of 5, 5, 6 forward only 5 and
						// then 6.
						if (lastProgress != progress)
						{
							if (!TextUtils.isEmpty(mDownloadUrl) && mDownloadUrl.endsWith(".apk"))
							{
								mHandler.obtainMessage(progress).sendToTarget();
							}
							lastProgress = progress;
							if (BrowserActivity.progressHandler != null)
							{
								BrowserActivity.progressHandler.sendEmptyMessage(progress);
							}

							if (MainActivity.progressHandler != null)
							{
								MainActivity.progressHandler.sendEmptyMessage(progress);
							}
							if (PtrWebViewWithProgressBar.progressHandler != null)
							{
								PtrWebViewWithProgressBar.progressHandler.sendEmptyMessage(progress);
							}
						}

					}
				});
			} else
			{
				ToastTool.getToast(DownloadService.this).showMessage("任务已存在");
			}
		}
	}


    /**
     * Treats a file as a valid APK when PackageManager can parse its package info; a null result
     * or any exception counts as invalid.
     */
    public boolean checkApkFile(String apkFilePath) {
        boolean result = false;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            if (pInfo == null) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Opens the system installer for the file, then ends this app's process, so callers get no
     * control back after the installer starts.
     */
    public void install(File apkFile) {

        if (apkFile.exists()) {
            Uri uri = Uri.fromFile(apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the activity is started from a service context rather
            // than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            this.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

	/**
	 * Marks a download as running and shows the bar at 0 of 100.
	 */
	private void startDownload()
	{
		downloadcomplate = false;
		mNotification.contentView.setProgressBar(R.id.progress_bar, 100, 0, false);
		mNotification.contentView.setTextViewText(R.id.progress_text, "0%");
		// The ongoing flag keeps the progress notification from being swiped away while the
		// download runs.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	private void downloadFailed()
	{
		// Resets the running flag so a later intent can start again, and removes the progress
		// notification.
		downloadcomplate = true;
		Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
		mNotificationManager.cancel(mNotificationId);
		Intent intent = new Intent(DateHandler.Action.DOWNLOAD_COMPLETE.toString()).putExtra("progress", -2);
	}

	private void downloadComplate()
	{
		Log.i("lzj", "destFile==============downloadComplate====>" + destFile);

		// A non-null but missing file gets a failure toast, and the method returns before any
		// notification change.
		if (destFile != null && !destFile.exists())
		{
			Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
			return;
		}

		downloadcomplate = true;
		Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
		// The same notification object is reused with sound, auto-cancel and a tap action that
		// opens the installer. It is moved from the progress id to the completion id.
		mNotification.defaults = Notification.DEFAULT_SOUND;
		Uri uri = Uri.fromFile(destFile);
		Intent updateIntent = new Intent(Intent.ACTION_VIEW);
		updateIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		PendingIntent updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.contentIntent = updatePendingIntent;
		mNotification.contentView.setTextViewText(R.id.progress_text, "下载完成,点击安装");
		mNotificationManager.cancel(mNotificationId);
		mNotificationManager.notify(mNotificationCompleteId, mNotification);

		install(destFile);
	}

	/**
	 * Posts under the same id each time, so the system replaces the existing notification instead
	 * of adding another.
	 */
	private void updateProgress(int progress)
	{
		mNotification.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
		mNotification.contentView.setTextViewText(R.id.progress_text, progress + "%");
		mNotificationManager.notify(mNotificationId, mNotification);
	}
}
