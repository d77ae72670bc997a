/*
 * Hosts a pull-to-refresh web view that loads the URL passed in through the fragment arguments. It
 * forwards page actions (hide or show the bottom menu, go home, update the apk) to the host
 * activity through BrowserFragmentListener. A shared list of pending refresh URLs held by App is
 * checked on resume and whenever the fragment is shown again, and matching entries are loaded and
 * removed. The fragment must be built with newInstance, and the host activity must implement the
 * listener because onAttach casts to it.
 */
package com.tellevia.ui.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tellevia.global.App;
import com.tellevia.global.BaseFragment;
import com.tellevia.util.ILog;
import com.tellevia.widget.PtrWebViewWithProgressBar;
import com.zstax.android.R;

public class BrowserFragment extends BaseFragment {
    @InjectView(R.id.ptrWebView)
    PtrWebViewWithProgressBar ptrWebView;

    private BrowserFragmentListener mCallback;
    private String url;

    public interface BrowserFragmentListener {
        public void updateApk();

        public void hideBottom();

        public void showBottom();

        public void goHome();
    }

    public BrowserFragment() {
        super();
    }

    /**
     * Stores url under key arg1, which onCreateView reads back; a fragment made with the bare
     * constructor has no arguments, so getArguments() returns null there.
     */
    public static BrowserFragment newInstance(String url) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        ILog.e("jsss", "arg1==>" + url);
        args.putString("arg1", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_browser, container, false);
        ButterKnife.inject(this, view);
        url = getArguments().getString("arg1");
        ptrWebView.setHandleBySelf(false);
        ptrWebView.setCanPullToRefresh(true);
        ptrWebView.loadUrl(url);
        ptrWebView.setCurrentActivity(getActivity());
        // Menu and navigation events from the page are passed to mCallback, so they depend on
        // onAttach having run; onDispatch returns false for every URI.
        ptrWebView.setOnDispatchListener(new PtrWebViewWithProgressBar.OnDispatchListener() {
            @Override
            public boolean onDispatch(Uri uri) {
                return false;
            }

            @Override
            public void uploadAvartar(String param1) {

            }

            @Override
            public void hideBottomMenu() {
                mCallback.hideBottom();

            }

            @Override
            public void goHome() {
                mCallback.goHome();
            }

            @Override
            public void showBottomMenu() {
                ILog.i("jsss", "fragment showBottomMenu");
                mCallback.showBottom();

            }

            @Override
            public void freshButonClick() {
                // Reloads the URL the fragment was created with, not the page currently shown.
                ptrWebView.loadUrl(url);
            }

            @Override
            public void updateApkAction() {
                mCallback.updateApk();
            }
        });
        return view;
    }


    /**
     * 若有与当前页面匹配的待刷新url，则加载该url并移出列表
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("http", "onResume" + App.getInstance().getRefreshUrls().size());
        if (App.getInstance().getRefreshUrls() != null && App.getInstance().getRefreshUrls().size() > 0) {

            for (int i = 0; i < App.getInstance().getRefreshUrls().size(); i++) {
                // The match key runs from the url's first colon up to but excluding the first '?',
                // or to the end when there is none; for a:b?c the key is :b. The url must contain
                // a colon, because substring throws on the index -1.
                int start = url.indexOf(":");
                int end = url.indexOf("?");

                if (end > 0) {
                    // Each pending URL that contains the key is loaded and removed. i-- keeps the
                    // index on the element that shifted into the freed slot: with [x, y] where
                    // both match, x is loaded, i returns to 0, and y is checked next.
                    if (App.getInstance().getRefreshUrls().get(i).contains(url.substring(start, end))) {
                        ILog.e("refresh", "onResume刷新url============" + App.getInstance().getRefreshUrls().get(i));
                        ptrWebView.loadUrl(App.getInstance().getRefreshUrls().get(i));
                        App.getInstance().getRefreshUrls().remove(i--);
                    }

                } else {
                    if (App.getInstance().getRefreshUrls().get(i).contains(url.substring(start))) {
                        ILog.e("refresh", "onResume刷新url============" + App.getInstance().getRefreshUrls().get(i));
                        ptrWebView.loadUrl(App.getInstance().getRefreshUrls().get(i));
                        App.getInstance().getRefreshUrls().remove(i--);
                    }

                }
            }


        }
    }

    /**
     * 重新显示时，若有与当前页面匹配的待刷新url，则加载该url并移出列表
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("http", "onHiddenChanged" + App.getInstance().getRefreshUrls().size());

        // Only the change from hidden to shown consumes pending refresh URLs, with the same key
        // matching as onResume.
        if (!hidden) {
            if (App.getInstance().getRefreshUrls() != null && App.getInstance().getRefreshUrls().size() > 0) {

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

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // BrowserFragmentListener.
        mCallback = (BrowserFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * These three methods delegate to the web view's history and page-finished count; ptrWebView
     * is set only in onCreateView, so calling them earlier dereferences null.
     */
    public boolean isCanGoback() {
        return this.ptrWebView.canGoBack();
    }

    public int pageFinishedNum() {

        return ptrWebView.getPageFinishedNum();
    }

    public void goBack() {
        this.ptrWebView.goBack();
    }


}
