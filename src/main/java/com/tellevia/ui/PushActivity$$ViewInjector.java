/*
 * Binds PushActivity's two @InjectView fields: inject finds each id in the source, which must
 * exist, and casts it into the matching field, while reset sets both fields back to null.
 */
package com.tellevia.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.zstax.android.R;

public class PushActivity$$ViewInjector<T extends PushActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptrWebView, "field 'ptrWebView'");
    target.ptrWebView = finder.castView(view, R.id.ptrWebView, "field 'ptrWebView'");
    view = finder.findRequiredView(source, R.id.browser, "field 'browser'");
    target.browser = finder.castView(view, R.id.browser, "field 'browser'");
  }

  @Override public void reset(T target) {
    target.ptrWebView = null;
    target.browser = null;
  }
}
