/*
 * Binds the PtrWebViewWithProgressBar with id ptrWebView from the inflated layout into
 * BrowserFragment's field, and reset clears that field.
 */
package com.tellevia.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.tellevia.widget.PtrWebViewWithProgressBar;
import com.zstax.android.R;

public class BrowserFragment$$ViewInjector<T extends BrowserFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing view fails here with a message naming the field, instead of leaving the field
    // null.
    view = finder.findRequiredView(source, R.id.ptrWebView, "field 'ptrWebView'");
    target.ptrWebView = finder.<PtrWebViewWithProgressBar>castView(view, R.id.ptrWebView, "field 'ptrWebView'");
  }

  @Override public void reset(T target) {
    target.ptrWebView = null;
  }
}
