package com.tellevia.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.tellevia.widget.PtrWebViewWithProgressBar;
import com.zstax.android.R;

public class PushActivity$$ViewInjector<T extends PushActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptrWebView, "field 'ptrWebView'");
    target.ptrWebView = (PtrWebViewWithProgressBar) finder.castView(view, R.id.ptrWebView, "field 'ptrWebView'");
    view = finder.findRequiredView(source, R.id.browser, "field 'browser'");
    target.browser = (LinearLayout) finder.castView(view, R.id.browser, "field 'browser'");
  }

  @Override public void reset(T target) {
    target.ptrWebView = null;
    target.browser = null;
  }
}
