/*
 * Binds the five child views of PtrWebViewWithProgressBar by resource id from the given source,
 * and clears them in reset. findRequiredView fails with the quoted field description when an id is
 * absent from the layout, so a layout edit that drops any of these ids breaks inflation at once
 * rather than later.
 */
package com.tellevia.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.zstax.android.R;

public class PtrWebViewWithProgressBar$$ViewInjector<T extends com.tellevia.widget.PtrWebViewWithProgressBar> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.fresh, "field 'fresh'");
    target.fresh = finder.castView(view, R.id.fresh, "field 'fresh'");
    view = finder.findRequiredView(source, R.id.freshLayout, "field 'freshLayout'");
    target.freshLayout = finder.castView(view, R.id.freshLayout, "field 'freshLayout'");
    view = finder.findRequiredView(source, R.id.videoContainer, "field 'mVideoContainer'");
    target.mVideoContainer = finder.castView(view, R.id.videoContainer, "field 'mVideoContainer'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  /**
   * Clears every bound field, so any later use of webView or the other views in the target throws
   * until inject runs again.
   */
  @Override public void reset(T target) {
    target.webView = null;
    target.fresh = null;
    target.freshLayout = null;
    target.mVideoContainer = null;
    target.progressBar = null;
  }
}
