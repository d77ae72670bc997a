/*
 * Wraps a WebView in a frame with a retry panel, a video container and a progress bar, and routes
 * links and page-script calls to native screens. The web client intercepts every navigation and
 * sends it by scheme to the listener, the dialer or mail app, a file opener, this view, or
 * BrowserActivity. Finished pages switch the host's bottom menu and get scripts injected. Page
 * JavaScript reaches the LocalMethds bridge, which is called off the UI thread and posts UI work
 * through handler. Downloads start DownloadService and show progressDialog, and ProgressHandler
 * turns numeric messages into progress, completion or failure.
 */
package com.tellevia.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tellevia.global.App;
import com.tellevia.im.account.Account;
import com.tellevia.im.account.AccountHandler;
import com.tellevia.im.account.AccountSetting;
import com.tellevia.services.DownloadService;
import com.tellevia.ui.BrowserActivity;
import com.tellevia.ui.ChatActivity;
import com.tellevia.ui.MainActivity;
import com.tellevia.ui.PdfActivity;
import com.tellevia.ui.SplashActivity;
import com.tellevia.ui.bean.User;
import com.tellevia.ui.fragment.ChatListFragment;
import com.tellevia.util.ILog;
import com.tellevia.util.OpenFileUtil;
import com.tellevia.util.Session;
import com.tellevia.util.StringHandler;
import com.tellevia.util.TagUtils;
import com.tellevia.util.ToastTool;
import com.tellevia.util.WeChatPay;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.MessageHandler;
import com.zstax.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PtrWebViewWithProgressBar extends FrameLayout {
    @InjectView(R.id.webView)
    CustomWebView webView;
    @InjectView(R.id.fresh)
    Button fresh;
    @InjectView(R.id.freshLayout)
    RelativeLayout freshLayout;
    @InjectView(R.id.videoContainer)
    FrameLayout mVideoContainer;
    @InjectView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Counts onPageFinished calls; shouldOverrideUrlLoading treats a value of exactly 1 as "first
     * page loaded". Callers may reset it through setPageFinishedNum.
     */
    private int pageFinishedNum = 0;
    /**
     * Kept from onShowCustomView so onHideCustomView can tell the WebView that the video view has
     * been removed.
     */
    WebChromeClient.CustomViewCallback mCallBack;
    private boolean canPullToRefresh;
    private OnDispatchListener onDispatchListener;
    private OnGetWebTitleListener onGetWebTitleListener;
    ToastTool toastTool;
    /**
     * When true, ordinary links load in this WebView; when false, they open a new BrowserActivity.
     */
    private boolean handleBySelf;

    public ProgressDialog progressDialog;
    /**
     * Static, so one handler instance is shared across all views; downLoadPic and openDir replace
     * it whenever it belongs to another instance of this view.
     */
    public static ProgressHandler progressHandler;
    /**
     * Needed by fullScreen, copy and the bridge goBack; until setCurrentActivity is called,
     * fullScreen does nothing.
     */
    Activity activity;
    /**
     * Created lazily on the first clearCache call and reused afterwards.
     */
    MessageHandler messageHandler;
    public PtrWebViewWithProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_common_webview, this);
        ButterKnife.inject(this, rootView);
        canPullToRefresh = true;
        toastTool = ToastTool.getToast(context);
    }

    public void setCurrentActivity(Activity mActivity){
        this.activity=mActivity;
    }

    public void setCanPullToRefresh(boolean canPullToRefresh) {
        this.canPullToRefresh = canPullToRefresh;
    }

    public void setOnDispatchListener(OnDispatchListener onDispatchListener) {
        this.onDispatchListener = onDispatchListener;
    }

    public void setOnGetWebTitleListener(OnGetWebTitleListener onGetWebTitleListener) {
        this.onGetWebTitleListener = onGetWebTitleListener;
    }

    public void setHandleBySelf(boolean handleBySelf) {
        this.handleBySelf = handleBySelf;
    }

    /**
     * The framework calls this only after XML inflation, so a view built only through this
     * constructor in code gets no settings, clients or bridge.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initWebViewSetting();
        setWebViewClient();
    }

    public void releaseActionMode() {
        webView.releaseActionMode();
    }

    /**
     * Installs the retry button handler and the web and chrome clients; the listener must be set
     * before any page loads, because the page callbacks call it without a null check.
     */
    private void setWebViewClient() {
        fresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                freshLayout.setVisibility(View.GONE);
                // Hides the error panel before the host reloads, so a new failure in
                // onReceivedError can show it again.
                onDispatchListener.freshButonClick();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Restores normal caching after goBack switched to cache-first, so forward
                // navigation fetches fresh content.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                Uri uri = Uri.parse(url);
                // Hides the bottom menu for links followed from the first loaded page, or from any
                // page that has history behind it.
                if (pageFinishedNum == 1||canGoBack()) {
                    onDispatchListener.hideBottomMenu();
                }
                String scheme = uri.getScheme();
                if (scheme.equals("wfenxiao")) {
                    dispatchUri(uri);
                } else if (scheme.equals("tel")) {
                    handlePhoneOrMail(url);
                } else if (scheme.equals("mailto")) {
                    handlePhoneOrMail(url);
                } else {
                    handleCommonUrl(url);
                }
                // Always returns true, so the WebView never loads the URL itself; only
                // handleCommonUrl with handleBySelf set loads it back into this view.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Takes a snapshot of the history so the current index can decide the bottom menu.
                WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                if (webBackForwardList != null) {
                    ILog.i("jsss", "webBackForwardList.getSize()==>" + webBackForwardList.getSize());
                    ILog.i("jsss", "webBackForwardList.getCurrentIndex()==>"
                            + webBackForwardList.getCurrentIndex());
                   if (webBackForwardList.getCurrentItem() != null) {
                    ILog.i("jsss", "webBackForwardList.getCurrentItem().getUrl()==>"
                            + webBackForwardList.getCurrentItem().getUrl());
                }
                }
                // The menu shows only when the current entry is the first in history (index 0);
                // every deeper page hides it.
                if (webBackForwardList.getCurrentIndex() == 0) {
                    onDispatchListener.showBottomMenu();
                } else {
                    onDispatchListener.hideBottomMenu();
                }
                pageFinishedNum++;
                // Runs three TagUtils strings through loadUrl after every finished page, including
                // pages reached by goBack.
                view.loadUrl(TagUtils.getJs(url));
                view.loadUrl(TagUtils.backJs());
                view.loadUrl(TagUtils.apkVersion());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                super.onReceivedError(view, request, error);
                ILog.e("http", "webview-----onReceivedError--");
                // Shows the retry panel over the page; the fresh button hides it again.
                freshLayout.setVisibility(VISIBLE);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (onGetWebTitleListener != null) {
                    onGetWebTitleListener.onGetTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, final int newProgress) {

            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Swaps the WebView for the page's full-screen view inside mVideoContainer and
                // toggles orientation through fullScreen; onHideCustomView reverses each step.
                fullScreen();
                webView.setVisibility(View.GONE);
                mVideoContainer.setVisibility(View.VISIBLE);
                mVideoContainer.addView(view);
                mCallBack = callback;
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                // fullScreen toggles on the current orientation, so a second call returns a
                // landscape screen to portrait and clears the full-screen flag.
                fullScreen();
                if (mCallBack != null) {
                    mCallBack.onCustomViewHidden();
                }
                webView.setVisibility(View.VISIBLE);
                // Removes the video view so the next onShowCustomView starts from an empty
                // container.
                mVideoContainer.removeAllViews();
                mVideoContainer.setVisibility(View.GONE);
                super.onHideCustomView();
            }
        });
    }

    /**
     * Routes in order: URLs recognised by OpenFileUtil open as files through openDir, then
     * in-place loading if handleBySelf is set, otherwise a new BrowserActivity with the URL in the
     * "url" extra.
     */
    private void handleCommonUrl(String url) {
        if (!TextUtils.isEmpty(url) && OpenFileUtil.isContainOpenFile(url)) {
            openDir(url);
        } else if (handleBySelf) {
            loadUrl(url);
        } else {
            Intent intent = new Intent(getContext(), BrowserActivity.class);
            intent.putExtra("url", url);
            getContext().startActivity(intent);
        }
    }

    /**
     * Passes tel: and mailto: URLs unchanged to whichever app handles ACTION_VIEW for them.
     */
    private void handlePhoneOrMail(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(intent);
    }

    /**
     * Hosts "cart" and "category" go to the listener when one is set. Any other host is sent as an
     * implicit intent with the custom action and the full URI as data. If no activity matches, the
     * exception is caught and a toast is shown.
     */
    private void dispatchUri(Uri uri) {
        if (uri.getHost().equals("cart") || uri.getHost().equals("category")) {
            if (onDispatchListener != null) {
                onDispatchListener.onDispatch(uri);
            }
        } else {
            try {
                Intent intent = new Intent();
                String action = "CN.MCHINA.WFENXIAO.ACTION";
                intent.setAction(action);
                intent.setData(uri);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                toastTool.showMessage("页面错误");
            }
        }
    }

    /**
     * Enables JavaScript and registers the bridge under the name "localMethds" before any page
     * loads, so page scripts can call LocalMethds from the first page on.
     */
    private void initWebViewSetting() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new LocalMethds(), "localMethds");

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // DOM storage is enabled so page scripts can use localStorage.
        webView.getSettings().setDomStorageEnabled(true);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Switches to cache-first before going back, so earlier pages come from cache where possible;
     * the next intercepted link restores LOAD_DEFAULT.
     */
    public void goBack() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.goBack();
    }

    /**
     * Null or empty URLs are ignored. Non-empty ones load with an empty extra-header map.
     */
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            ILog.e("jsss", "url=" + url);
            Map<String, String> extraHeaders = new HashMap<String, String>();
            webView.loadUrl(url, extraHeaders);
        }
    }



    /**
     * Delegates to WebView.saveState so the host can keep and later restore the history through
     * restoreState.
     */
    public void saveState(Bundle outState) {
        webView.saveState(outState);
    }

    public void restoreState(Bundle outState) {
        webView.restoreState(outState);
    }

    public int getPageFinishedNum() {
        return pageFinishedNum;
    }

    public void setPageFinishedNum(int pageFinishedNum) {
        this.pageFinishedNum = pageFinishedNum;
    }

    /**
     * Receives each document title as the chrome client reports it; it is optional and skipped
     * when unset.
     */
    public interface OnGetWebTitleListener {
        void onGetTitle(String title);
    }

    /**
     * 将页面中的Action响应交给原生处理
     */
    public interface OnDispatchListener {

        /**
         * 处理跳转
         */
        boolean onDispatch(Uri uri);

        /**
         * Called by the bridge method updateApk.
         */
        void updateApkAction();


        /**
         * Called by the bridge method openCarma with the raw parameter string from the page.
         */
        void uploadAvartar(String param);
        void goHome();
        /**
         * showBottomMenu and hideBottomMenu are driven by navigation: shown on history index 0 and
         * hidden on deeper pages or followed links.
         */
        void showBottomMenu();

        void hideBottomMenu();
        /**
         * Called after the retry panel has been hidden by the fresh button.
         */
        void freshButonClick();
    }

    /**
     * Portrait with an activity set: requests landscape and adds FLAG_FULLSCREEN. Landscape (or
     * any non-portrait orientation) with an activity: requests portrait and clears the flag. With
     * no activity it does nothing.
     */
    private void fullScreen(){
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT&&activity!=null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (activity!=null){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void onPause() {
        webView.onPause();
    }

    /**
     * WebView.pauseTimers affects every WebView in the process, not only this one; resumeTimers
     * undoes it.
     */
    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void onResume() {
        webView.onResume();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    /**
     * Must be the last call on this view; every other method that touches webView dereferences the
     * null field afterwards.
     */
    public void destroy() {
        webView.destroy();
        webView = null;
    }
    /**
     * Logs in to the IM service fresh: with no current IM user it logs in directly, otherwise it
     * logs out first and logs in from both the error and success callbacks, so a failed logout
     * still leads to a login attempt.
     */
    public void login(){
        String username = TIMManager.getInstance().getLoginUser();
        ILog.e("http", "username : ["+username+"]");
        ILog.e("http", "username : ["+ StringHandler.isEmpty(username)+"]");
        ILog.e("http", "username : ["+App.getInstance().isLogin()+"]");
        if(StringHandler.isEmpty(username)){
            loginIM();
        }
        else{ //登出后再登陆
            LoginBusiness.logout(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    loginIM();
                }

                @Override
                public void onSuccess() {
                    loginIM();
                }
            });
        }
    }
    /**
     * Builds an Account from the current App user, with every space removed from the vid (for
     * example "12 34" becomes "1234"), and saves it before logging in. It needs a current user
     * with a non-null vid. On success it stamps and saves the account again and then sets up
     * message events, chat sync and the push token.
     */
    public void loginIM(){
        AccountHandler accountHandler = new AccountHandler(getContext());
        User user = App.getInstance().getCurrentUser();
        final Account account = new Account();
        account.setVid(user.getVid().replaceAll(" ", ""));
        account.setProtrait(user.getPortrait());
        account.setNickname(user.getNickname());
        account.setUsername(user.getUsername());
        account.setUsersig(user.getUsersig());

        account.setLasttime(System.currentTimeMillis());

        accountHandler.saveAccount(account); //保存登录信息

        ILog.e("http", "登录. vid: " +account.getVid());
        LoginBusiness.loginIm(""+account.getVid(), account.getUsersig(), new TIMCallBack(){
            @Override
            public void onSuccess() {
                ILog.e("http", "登录成功");
                account.setLasttime(System.currentTimeMillis());
                accountHandler.saveAccount(account);
                AccountSetting.updateSelfAccount(account);
                App.getInstance().initMessageEvent();
                MessageEvent.vid = account.getVid();
                AccountSetting.sysChatMsg(getContext());
                App.getInstance().setPushToken();
                Log.e("http","-------------云通讯登录成功-----------");
            }

            @Override
            public void onError(int code, String errmsg) {
                ILog.e("http", "登录失败. code: " + code + " errmsg: " + errmsg);
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs this view. Bridge methods use it to move
     * work from the JavaScript thread to that thread.
     */
    Handler handler = new Handler();
    Gson gson = new Gson();
    /**
     * Refreshes the chat list if one exists, then finishes the hosting context, which must be an
     * Activity or the cast throws.
     */
    Runnable loginSuccessGoBack = new Runnable() {
        @Override
        public void run() {
            if ( ChatListFragment.chatListFragment != null) {
                ChatListFragment.chatListFragment.init();
            }
            ((Activity)getContext()).finish();
        }
    };
    /**
     * Refreshes the chat list, closes every browser activity tracked by Session, then switches
     * MainActivity to home. MainActivity.instance must be non-null when this runs.
     */
    Runnable goHome = new Runnable() {
        @Override
        public void run() {
            if (ChatListFragment.chatListFragment != null) {
                ChatListFragment.chatListFragment.init();
            }
            Session.getSession().closeAllBrowserActivity();
            MainActivity.instance.goHome();
        }
    };

    /*
     * 供页面JS调用的本地方法
     * */
    class LocalMethds {
        /**
         * Logs out of the App, then of the IM service on a background task whose result is
         * ignored, and posts goHome without waiting for the IM logout.
         */
        @JavascriptInterface
        public void logout() {

            Log.e("http", " logout退出登录: ");
            App.getInstance().logout(getContext());
            AsyncTask at = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    LoginBusiness.logout(new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                        }
                        @Override
                        public void onSuccess() {
                        }
                    });
                    return null;
                }
            };
            at.execute();

            handler.post(goHome);

        }


         /*
        * 处理用户登录接口
        * */
        @JavascriptInterface
        public void dealLogin(String userJson,String urlsString) {
            Log.e("http", "dealLogin--------");
            // Parses the page-supplied JSON into a User. The user's vid becomes the access token
            // before the user is stored, so loginIM below reads this user.
            User user = gson.fromJson(userJson, User.class);
            App.getInstance().setAccessToken(user.getVid());
            App.getInstance().setCurrentUser(user);
            // Records the comma-separated URLs under the key "login" before the IM login starts.
            reloadlist("login",urlsString);

            // Repeats the outer login flow on a background task, with its own loginIM copy that
            // passes the App instance to sysChatMsg instead of this view's context.
            AsyncTask at = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    String username = TIMManager.getInstance().getLoginUser();
                    ILog.e("http", "username : [" + username + "]");
                    ILog.e("http", "username : [" + App.getInstance().isLogin() + "]");
                    if (StringHandler.isEmpty(username)) {
                        loginIM();
                    } else { //登出后再登陆
                        LoginBusiness.logout(new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                loginIM();
                            }

                            @Override
                            public void onSuccess() {
                                loginIM();
                            }
                        });
                    }
                    return null;
                }
                public void loginIM(){
                    AccountHandler accountHandler = new AccountHandler(getContext());
                    User user = App.getInstance().getCurrentUser();
                    final Account account = new Account();
                    account.setVid(user.getVid().replaceAll(" ", ""));
                    account.setProtrait(user.getPortrait());
                    account.setNickname(user.getNickname());
                    account.setUsername(user.getUsername());
                    account.setUsersig(user.getUsersig());

                    account.setLasttime(System.currentTimeMillis());

                    accountHandler.saveAccount(account); //保存登录信息

                    ILog.e("http", "登录. vid: " + account.getVid());
                    LoginBusiness.loginIm("" + account.getVid(), account.getUsersig(), new TIMCallBack() {
                        @Override
                        public void onSuccess() {
                            ILog.e("http", "登录成功");
                            account.setLasttime(System.currentTimeMillis());
                            accountHandler.saveAccount(account);
                            AccountSetting.updateSelfAccount(account);
                            App.getInstance().initMessageEvent();
                            MessageEvent.vid = account.getVid();
                            AccountSetting.sysChatMsg(App.getInstance());
                            App.getInstance().setPushToken();
                            Log.e("http", "-------------云通讯登录成功-----------");
                        }

                        @Override
                        public void onError(int code, String errmsg) {
                            ILog.e("http", "登录失败. code: " + code + " errmsg: " + errmsg);
                        }
                    });
                }
            };
            at.execute();


        }

        /*
         * 处理用户登录接口 登录成功后返回去
         * */
        @JavascriptInterface
        public void loginSuccessBack(String userJson,String urlsString) {
            // Runs the full login and then posts the finish of the hosting activity. The finish is
            // queued after the login has started, not after it completes.
            dealLogin(userJson, urlsString);
            handler.post(loginSuccessGoBack);
        }

        @JavascriptInterface
        public String postRegistrationId() {
            Session session = Session.getSession();
            ILog.e("http", "======postRegistrationId==========jPushRegId==" +session.get("jPushRegId"));
            return (String) session.get("jPushRegId");
        }

        /**
         * Returns "type:<kind>,value:<token>", choosing the kind and session key by a manufacturer
         * match. Lower-casing with Locale.ENGLISH keeps the match stable under any device locale.
         * A missing session value is concatenated as the text "null".
         */
        @JavascriptInterface
        public String postPushKey() {
            Session session = Session.getSession();
            String value="";
            String vendor = Build.MANUFACTURER;
            if(vendor.toLowerCase(Locale.ENGLISH).contains("huawei")){
                ILog.e("http", "======postPushKey============type:huawei,value:" +session.get("huaweiToken"));
                 value= "type:huawei,value:" +session.get("huaweiToken");
            }
            else{
                ILog.e("http", "======postPushKey============type:jiguang,value:" +session.get("jPushRegId"));
                value= "type:jiguang,value:" +session.get("jPushRegId");
            }

            return value;
        }

        /*
        * 登录成功后回到首页
        * */
        @JavascriptInterface
        public void loginSuccess(String userJson,String urlsString) {
            // Same as loginSuccessBack, but it posts goHome instead of finishing the current
            // activity.
            dealLogin(userJson, urlsString);
            handler.post(goHome);
        }

        /*
        * 分享微信朋友
        * */
        @JavascriptInterface
        public void shareWXFriend(String title,String description,String image,String url) {
            Log.e("http","分享好友=title==="+title+"--description==="+description+"--image==="+image+"----url--"+url);
            // Creates a new WeChatPay for each call and passes the four page strings unchanged.
            WeChatPay weChatPay = new WeChatPay(getContext());
            weChatPay.shareWXFriend(title, description, image, url);


        }


        @JavascriptInterface
        public void shareWXTimeLine(String title,String description,String image,String url) {
            Log.e("http","分享朋友圈=title==="+title+"--description==="+description+"--image==="+image+"----url--"+url);
            WeChatPay weChatPay = new WeChatPay(getContext());
            weChatPay.shareWXTimeLine(title, description, image, url);
        }

        @JavascriptInterface
        public void fullscreen(){
            // Calls the same toggle as the chrome client, so each page call flips between portrait
            // and landscape full screen.
            fullScreen();
        }
        @JavascriptInterface
        public void copy(String  text,String menuItemTitle){
            Toast.makeText(activity, "标题："+menuItemTitle+"内容："+text, Toast.LENGTH_SHORT).show();
        }


        @JavascriptInterface
        public void loadPdf(String url){
            ILog.e("http", "====loadPdf==" +url);
            Intent mIntent= new Intent(getContext(),PdfActivity.class);
            mIntent.putExtra("url",url);
            getContext().startActivity(mIntent);
        }

        /**
         * Clears stored messages through the lazily created MessageHandler. The WebView history,
         * form data and cache are cleared on the handler's thread, because WebView methods must
         * run on the thread that owns the view.
         */
        @JavascriptInterface
        public void clearCache(){ //清除消息缓存和网页缓存
            ILog.e("jsss", "====clearCache==");
            if ( messageHandler==null) {
                messageHandler = new MessageHandler(getContext());
            }
            messageHandler.clearCache(7);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(),"数据已清除", Toast.LENGTH_SHORT).show();
                    webView.clearHistory();
                    webView.clearFormData();
                    webView.clearCache(true);
                }
            });
        }


        @JavascriptInterface
        public void updateApk() {
            ILog.e("http", "====updateApk==" );
            onDispatchListener.updateApkAction();
        }

        @JavascriptInterface
        public void openCarma(String param) {
            ILog.e("jsss", "====openCarma==param-->" + param);
            onDispatchListener.uploadAvartar(param);
        }

        /**
         * Reuses one dialog per view and makes sure the shared progressHandler belongs to this
         * view. Setting isOpenDir to false makes completion save the file as a gallery image
         * instead of opening it.
         */
        @JavascriptInterface
        public void downLoadPic(String picUrl) {
            ILog.e("jsss", "====downLoadPic==picUrl-->" +picUrl);

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
            }
            if (progressHandler == null || progressHandler.view() != PtrWebViewWithProgressBar.this) {
                progressHandler = new ProgressHandler();
            }
            if (!TextUtils.isEmpty(picUrl)) {
                progressHandler.isOpenDir = false;
                downLoadPicName=picUrl.substring(picUrl.lastIndexOf("/") + 1, picUrl.length());
                Intent updateIntent = new Intent(getContext(), DownloadService.class);
                updateIntent.putExtra("downloadUrl", picUrl);
                updateIntent.putExtra("isDownloadImage", true);
                getContext().startService(updateIntent);
                progressDialog.setTitle("下载中，请稍候...");
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();

            }
        }
        /**
         * Blank vids are ignored and others are trimmed; type values other than 1 and 2 do
         * nothing.
         */
        @JavascriptInterface
        public void chat(String vid,int type) {  //type: 1-个人，2-群
            if(StringHandler.isEmpty(vid) ) return;
            vid=vid.trim();
                ILog.e("http", "====chat==" +vid);
            if(type==1) AccountSetting.chat(getContext(), "Cat", vid, TIMConversationType.C2C);
            else if(type==2)   AccountSetting.chat(getContext(), "Cat", vid, TIMConversationType.Group);

        }

        @JavascriptInterface
        public void goBack() {
            Session session = Session.getSession();
            Intent intent = new Intent();
            String action = "com.tellevia.ui";
            String acitvity = "MainActivity";
            intent.setClassName(action,acitvity);
            // With no MainActivity instance, starts SplashActivity from activity before finishing,
            // which requires setCurrentActivity to have been called. The hosting context is
            // finished either way.
            if(MainActivity.instance==null){
                Intent startIntent = new Intent(activity, SplashActivity.class);
                activity.startActivity(startIntent);
            }
            ((Activity)getContext()).finish();
        }

        @JavascriptInterface
        public void removeChat(String peer) {
            ILog.e("http", "==== removeChat : " + peer + " ====" );
            ConversationHandler conversationHandler = new ConversationHandler(getContext());
            MessageHandler messageHandler = new MessageHandler(getContext());
            conversationHandler.delete(App.getAccessToken(), peer);
            messageHandler.delete(App.getAccessToken(), peer);
            ChatActivity.removeChat(peer);
            Session.getSession().closeAllBrowserActivity();
        }

        @JavascriptInterface
        public void goHome() {
            ILog.e("http", "===回到个人中心===" );
            Session.getSession().closeAllBrowserActivity();
            MainActivity.instance.goHome();
        }

        @JavascriptInterface
        public void reloadlist(String key,String urlsString) {//处理需要刷新的列表

            ILog.e("http", "====reloadlist==" + key+"===" +urlsString);
            if(!TextUtils.isEmpty(urlsString)) {
                String[]arr=urlsString.split(",");
                if(arr!=null&&arr.length>0){
                    ArrayList<String > urls=new ArrayList<>();
                    for (int k=0;k<arr.length;k++){
                        urls.add(arr[k]);
                    }

                    ILog.e("http", "====reloadlist==" + key+"===" +urls.toString());
                    if (urls != null && urls.size() > 0) {
                        if (App.getInstance().getRefreshUrls().size() > 0) {
                            for (int j = 0; j < urls.size(); j++) {
                                int start=Math.max(urls.get(j).indexOf(":"), 0);
                                int end=urls.get(j).indexOf("?");
                                if(end>0) {
                                    for (int i = 0; i < App.getInstance().getRefreshUrls().size(); i++) {
                                        // Stops at the first entry containing the key. Reaching
                                        // the last index without a match appends the URL, and the
                                        // grown list then matches the new entry on the next pass,
                                        // which ends the loop.
                                        if (App.getInstance().getRefreshUrls().get(i).contains(urls.get(j).substring(start, end))) {
                                            break;
                                        }
                                        if (i == App.getInstance().getRefreshUrls().size() - 1) {
                                            App.getInstance().getRefreshUrls().add(urls.get(j));
                                        }
                                    }
                                }else{
                                    for (int i = 0; i < App.getInstance().getRefreshUrls().size(); i++) {
                                        if (App.getInstance().getRefreshUrls().get(i).contains(urls.get(j))) {
                                            break;
                                        }
                                        if (i == App.getInstance().getRefreshUrls().size() - 1) {
                                            App.getInstance().getRefreshUrls().add(urls.get(j));
                                        }

                                    }
                                }


                            }
                        } else {
                            // With an empty refresh list, the whole batch is added as-is, so
                            // duplicates inside one call are kept.
                            App.getInstance().getRefreshUrls().addAll(urls);
                        }
                    }
                    ILog.e("http", "====reloadlist====="+App.getInstance().getRefreshUrls().toString());

                }
            }

        }

    }

    /**
     * Reads numeric message codes from what: 100 or more means finished, with msg.obj holding the
     * saved path; below 0 means failed; anything else is a progress value for the dialog, whose
     * maximum stays at the default 100.
     */
    public class ProgressHandler extends Handler {
        /**
         * Starts true, so openDir downloads open the file when done. downLoadPic sets it to false,
         * and both completion and failure reset it to true.
         */
        boolean isOpenDir = true;

        ProgressHandler() {
        }

        /**
         * Lets the static field's owner be compared with the current view, so a handler left over
         * from another instance gets replaced.
         */
        PtrWebViewWithProgressBar view() {
            return PtrWebViewWithProgressBar.this;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what >= 100) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String destFileUrl = (String) msg.obj;
                if (destFileUrl != null ) {

                    if (!isOpenDir) {
                        Toast.makeText(App.getInstance(), "图片已保存至" + destFileUrl, Toast.LENGTH_LONG).show();
                        isOpenDir = true;
                        try {
                            // Registers the image in the media store under downLoadPicName and
                            // requests a media scan of the file, so it appears in gallery apps;
                            // any failure here is ignored.
                            MediaStore.Images.Media.insertImage(getContext().getContentResolver(), destFileUrl, downLoadPicName, null);
                            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destFileUrl)));
                        } catch (Exception e) { }

                    } else {//打开文件
                            // OpenFileUtil.openFile may return null for the path, in which case
                            // nothing opens; if no app can handle a returned intent, a toast is
                            // shown.
                            Intent intent = OpenFileUtil.openFile(destFileUrl);
                            if (intent != null) {
                                try {
                                    App.getInstance().startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(App.getInstance(), "您的手机没有可以打开本文件的应用", Toast.LENGTH_SHORT).show();
                                }

                            }
                    }
                }
            } else if ( msg.what < 0) {
                if ( progressDialog != null) {
                    progressDialog.dismiss();
                }
                isOpenDir = true;
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Progress is stored and shown only while the dialog is visible; updates after
                    // the user cancels it are dropped.
                    process = msg.what;
                    progressDialog.setProgress(msg.what);
                }
            }
        }
    }
    /**
     * Last progress value accepted by ProgressHandler.
     */
    int process = 0;
    /**
     * Title for the next saved image, set by downLoadPic and read when the download completes.
     */
    String downLoadPicName;
    public void openDir(String url) {

        String trimmedUrl = url.trim();
        String name = trimmedUrl.substring(trimmedUrl.lastIndexOf("/") + 1);
        File destFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                name);

        if (destFile.exists()) {
            Intent intent = OpenFileUtil.openFile(destFile.getAbsolutePath());
            if (intent != null) {
                try {
                    App.getInstance().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(App.getInstance(), "您的手机没有可以打开本文件的应用", Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            // Shares the dialog and handler setup with downLoadPic. This path sets no progress
            // style, so a reused dialog keeps whatever style it had before.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
            }
            if (progressHandler == null || progressHandler.view() != PtrWebViewWithProgressBar.this) {
                progressHandler = new ProgressHandler();
            }
            if (!TextUtils.isEmpty(url)) {

                Intent updateIntent = new Intent(getContext(), DownloadService.class);
                updateIntent.putExtra("downloadUrl", url);
                getContext().startService(updateIntent);
                progressDialog.setTitle("加载中，请稍候...");
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setCancelable(true);
                progressDialog.show();

            }
        }

    }

}
