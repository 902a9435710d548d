/*
 * Fills MailAddressFragment's two input fields and routes the submit button and the three footer
 * buttons to the fragment's handlers. Each button is stored so unbind can remove its listener.
 * unbind clears the fields and listeners and throws if it is called again.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the two input fields, the submit button and the footer buttons.
 */
public class MailAddressFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null value marks the bindings as already released.
   */
  private MailAddressFragment target;

  private View viewBtnSubmit;

  private View viewBtnFooterBack;

  private View viewBtnFooterHome;

  private View viewBtnFooterPoint;

  public MailAddressFragment_ViewBinding(final MailAddressFragment target, View source) {
    this.target = target;

    View view;
    // Both inputs must exist in the layout with the expected type, otherwise the lookup fails
    // while binding.
    target.mailAddress = Utils.findRequiredViewAsType(source, R.id.mailAddress, "field 'mailAddress'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'clickBtnSubmit'");
    viewBtnSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSubmit();
      }
    });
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
    MailAddressFragment target = this.target;
    // The check runs before clearing, so a second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the EditText references keeps the fragment from holding views after onDestroyView.
    target.mailAddress = null;
    target.password = null;

    // After this, taps on the submit and footer buttons no longer reach the fragment.
    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
    viewBtnFooterBack.setOnClickListener(null);
    viewBtnFooterBack = null;
    viewBtnFooterHome.setOnClickListener(null);
    viewBtnFooterHome = null;
    viewBtnFooterPoint.setOnClickListener(null);
    viewBtnFooterPoint = null;
  }
}
