/*
 * Binds GuideActivity's image pager and dot container from the inflated layout, and forwards taps
 * on the skip view to the activity's onClick. The reset method clears the two bound fields.
 */
package com.tellevia.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zstax.android.R;

/**
 * Auto-generated class used by ButterKnife to inject views of <code>com.tellevia.ui.GuideActivity</code>.
 *
 */
public class GuideActivity$$ViewInjector<T extends com.tellevia.ui.GuideActivity> implements ButterKnife.Injector<T>  {

  @Override
  @SuppressWarnings("all")
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws when the id is absent from the layout, and the
    // description text names the field in that error. castView then casts the view to the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.imageViewPager, "field 'imageViewPager'");
    target.imageViewPager = finder.castView(view, R.id.imageViewPager, "field 'imageViewPager'");
    view = finder.findRequiredView(source, R.id.circleViewsLayout, "field 'circleViewsLayout'");
    target.circleViewsLayout = finder.castView(view, R.id.circleViewsLayout, "field 'circleViewsLayout'");
    // The skip view gets a listener but is not stored in any field, so reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.skip, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  @Override
  @SuppressWarnings("all")
  public void reset(T target) {
    // Only the fields are nulled; the skip view's click listener stays attached.
    target.imageViewPager = null;
    target.circleViewsLayout = null;
  }
}
