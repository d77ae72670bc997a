/*
 * Binds the views of ForgetOneFragment's layout to its fields and routes clicks on three views to
 * its onClick method. inject looks up each id in source, assigns the two text fields and the
 * countdown button, and wraps every click in a DebouncingOnClickListener so rapid repeat taps are
 * ignored. reset clears only the fields and leaves the listeners on the views.
 */
package com.tellevia.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zstax.android.R;

public class ForgetOneFragment$$ViewInjector<T extends ForgetOneFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so the layout must contain every id used
    // here; the description string only labels that error.
    view = finder.findRequiredView(source, R.id.etTelehone, "field 'etTelehone'");
    target.etTelehone = finder.castView(view, R.id.etTelehone, "field 'etTelehone'");
    view = finder.findRequiredView(source, R.id.tvPinSend, "field 'tvPinSend' and method 'onClick'");
    target.tvPinSend = finder.castView(view, R.id.tvPinSend, "field 'tvPinSend'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.etPin, "field 'etPin'");
    target.etPin = finder.castView(view, R.id.etPin, "field 'etPin'");
    // This view only gets a listener, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.forgetone, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.etTelehone = null;
    target.tvPinSend = null;
    target.etPin = null;
  }
}
