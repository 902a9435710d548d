/*
 * Binds DescriptionSucceedFragment's layout. The mail-address and succeed buttons call their
 * no-argument handlers, each of which pushes a new fragment, and the three footer buttons share
 * clickFooterButtons with the clicked view. No view is stored on the fragment itself; the five
 * views kept here exist so unbind can remove their listeners. Any missing id makes the constructor
 * throw, and unbind may run once.
 */
package com.ralvobex.rakuen;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DescriptionSucceedFragment_ViewBinding implements Unbinder {
  private DescriptionSucceedFragment target;

  private View viewBtnMailAddress;

  private View viewBtnSucceed;

  private View viewBtnFooterBack;

  private View viewBtnFooterHome;

  private View viewBtnFooterPoint;

  public DescriptionSucceedFragment_ViewBinding(final DescriptionSucceedFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnMailAddress, "method 'clickBtnMailAddress'");
    viewBtnMailAddress = view;
    // Debouncing keeps a double tap within one frame from committing two transactions and stacking
    // two new screens on the back stack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnMailAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSucceed, "method 'clickBtnSucceed'");
    viewBtnSucceed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSucceed();
      }
    });
    // All three footer ids route to one handler; the view argument carries which button was
    // pressed.
    view = Utils.findRequiredView(source, R.id.btnFooterBack, "method 'clickFooterButtons'");
    viewBtnFooterBack = view;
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
    // A second unbind throws here, before any listener is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewBtnMailAddress.setOnClickListener(null);
    viewBtnMailAddress = null;
    viewBtnSucceed.setOnClickListener(null);
    viewBtnSucceed = null;
    viewBtnFooterBack.setOnClickListener(null);
    viewBtnFooterBack = null;
    viewBtnFooterHome.setOnClickListener(null);
    viewBtnFooterHome = null;
    viewBtnFooterPoint.setOnClickListener(null);
    viewBtnFooterPoint = null;
  }
}
