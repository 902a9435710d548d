/*
 * Assigns ImageViewFragment.image and routes the close button to clickBtnClose. unbind undoes
 * both, and throws if it is called a second time.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the image field and the close button.
 */
public class ImageViewFragment_ViewBinding implements Unbinder {
  private ImageViewFragment target;

  private View viewBtnClose;

  public ImageViewFragment_ViewBinding(final ImageViewFragment target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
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
    // A local copy lets the fragment's field be cleared after this.target is set to null.
    ImageViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;

    // Detaching the listener stops a late tap from reaching a fragment whose view is gone.
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
