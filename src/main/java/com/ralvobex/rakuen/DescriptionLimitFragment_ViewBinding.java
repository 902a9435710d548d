/*
 * Wires the three footer buttons of DescriptionLimitFragment's layout to its clickFooterButtons
 * and passes the clicked view, so the fragment can forward that view's id to the activity. Each
 * button must exist in the layout, or construction throws. The views are held only so their
 * listeners can be detached in unbind, which may run once.
 */
package com.ralvobex.rakuen;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DescriptionLimitFragment_ViewBinding implements Unbinder {
  private DescriptionLimitFragment target;

  private View viewBtnFooterBack;

  private View viewBtnFooterHome;

  private View viewBtnFooterPoint;

  public DescriptionLimitFragment_ViewBinding(final DescriptionLimitFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnFooterBack, "method 'clickFooterButtons'");
    viewBtnFooterBack = view;
    // Clicks are debounced, so taps within the same frame reach the fragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFooterButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterHome, "method 'clickFooterButtons'");
    viewBtnFooterHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFooterButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterPoint, "method 'clickFooterButtons'");
    viewBtnFooterPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFooterButtons(v);
      }
    });
  }

  @Override
  public void unbind() {
    // No fragment field holds a view, so target is only cleared; a repeat call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewBtnFooterBack.setOnClickListener(null);
    viewBtnFooterBack = null;
    viewBtnFooterHome.setOnClickListener(null);
    viewBtnFooterHome = null;
    viewBtnFooterPoint.setOnClickListener(null);
    viewBtnFooterPoint = null;
  }
}
