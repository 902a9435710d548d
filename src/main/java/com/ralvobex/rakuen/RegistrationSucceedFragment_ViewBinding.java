/*
 * Binds the fragment's two EditText fields and routes clicks on the submit and close buttons to
 * clickBtnSubmit and clickBtnClose through debouncing listeners; unbind reverses all of it once.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the two input fields and the submit and close buttons.
 */
public class RegistrationSucceedFragment_ViewBinding implements Unbinder {
  private RegistrationSucceedFragment target;

  /**
   * The two buttons have no fragment fields, so their views are kept here only to remove the click
   * listeners on unbind.
   */
  private View viewBtnSubmit;

  private View viewBtnClose;

  public RegistrationSucceedFragment_ViewBinding(final RegistrationSucceedFragment target,
      View source) {
    this.target = target;

    View view;
    target.mailAddress = Utils.findRequiredViewAsType(source, R.id.mailAddress, "field 'mailAddress'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    // findRequiredView fails at bind time, with the quoted description, if the layout has no
    // btnSubmit.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'clickBtnSubmit'");
    viewBtnSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'clickBtnClose'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnClose();
      }
    });
  }

  @Override
  public void unbind() {
    RegistrationSucceedFragment target = this.target;
    // target is cleared first, so calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mailAddress = null;
    target.password = null;

    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
