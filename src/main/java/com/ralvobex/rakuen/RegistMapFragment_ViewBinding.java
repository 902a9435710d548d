/*
 * Binds RegistMapFragment's map container field and sends taps on OK and Close to clickBtnOk and
 * clickBtnClose through debouncing click listeners. unbind, which the fragment calls from
 * onDestroyView, clears the field and both listeners. It throws IllegalStateException if called a
 * second time, because target is already null by then.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegistMapFragment_ViewBinding implements Unbinder {
  private RegistMapFragment target;

  private View viewBtnOk;

  private View viewBtnClose;

  public RegistMapFragment_ViewBinding(final RegistMapFragment target, View source) {
    this.target = target;

    View view;
    // The map container is a field only and has no listener, so no view* field keeps it.
    target.map = Utils.findRequiredViewAsType(source, R.id.map, "field 'map'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'clickBtnOk'");
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickBtnOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'clickBtnClose'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickBtnClose();
      }
    });
  }

  @Override
  public void unbind() {
    RegistMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listeners hold the fragment through the captured constructor parameter, so they are
    // removed next as well.
    target.map = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
