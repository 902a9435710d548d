/*
 * Wires ProfileFragment to its layout in one constructor pass. Each required view is found under
 * the root, cast to its field type and stored on the fragment. Views that carry handlers also get
 * a listener that forwards to a fragment method. The views that received listeners are kept in
 * this object's own fields so that unbind can detach them later. unbind works once: it nulls the
 * fragment's view fields and removes the listeners this constructor set.
 */
package com.ralvobex.rakuen;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Finds the views of ProfileFragment, fills its fields and routes click, focus and touch events to
 * its methods. The touch handler without an id is set on the root view.
 */
public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; its null state marks the bindings as
   * cleared.
   */
  private ProfileFragment target;
  /**
   * This field and the ones below hold each view that got a listener, so unbind can remove it
   * without another lookup.
   */
  private View btnAttachmentView;
  private View btnBlockView;
  private View btnFavoriteView;
  private View btnLimitView;
  private View messageView;
  private View thumbnailView;
  private View btnBackView;
  private View btnSendMessageView;
  private View sourceView;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, using the quoted description in the message,
    // so a layout without this button fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.btnAttachment, "field 'btnAttachment' and method 'clickBtnAttachment'");
    // castView checks the same found view against ImageView, so the button serves as both a
    // fragment field and a click source.
    target.btnAttachment = Utils.castView(view, R.id.btnAttachment, "field 'btnAttachment'", ImageView.class);
    btnAttachmentView = view;
    // The debouncing listener lets a quick double tap reach clickBtnAttachment only once; the
    // other buttons below use the same wrapper.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnAttachment();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBlock, "field 'btnBlock' and method 'clickBtnBlock'");
    target.btnBlock = Utils.castView(view, R.id.btnBlock, "field 'btnBlock'", ImageView.class);
    btnBlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnBlock();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFavorite, "field 'btnFavorite' and method 'clickBtnFavorite'");
    target.btnFavorite = Utils.castView(view, R.id.btnFavorite, "field 'btnFavorite'", ImageView.class);
    btnFavoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnFavorite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLimit, "field 'btnLimit' and method 'clickBtnLimit'");
    target.btnLimit = Utils.castView(view, R.id.btnLimit, "field 'btnLimit'", ImageView.class);
    btnLimitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnLimit();
      }
    });
    // Plain field bindings with no listener, so unbind only nulls these and keeps no view
    // reference for them here.
    target.nicknameText = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nicknameText'", TextView.class);
    target.sexText = Utils.findRequiredViewAsType(source, R.id.sex, "field 'sexText'", TextView.class);
    target.ageText = Utils.findRequiredViewAsType(source, R.id.age, "field 'ageText'", TextView.class);
    target.addressText = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressText'", TextView.class);
    target.heightText = Utils.findRequiredViewAsType(source, R.id.height, "field 'heightText'", TextView.class);
    target.prof1Text = Utils.findRequiredViewAsType(source, R.id.prof1, "field 'prof1Text'", TextView.class);
    target.prof2Text = Utils.findRequiredViewAsType(source, R.id.prof2, "field 'prof2Text'", TextView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
    target.inputForm = Utils.findRequiredViewAsType(source, R.id.inputForm, "field 'inputForm'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'focusChange'");
    target.message = Utils.castView(view, R.id.message, "field 'message'", EditText.class);
    messageView = view;
    // Focus changes are forwarded directly, without debouncing, passing both the view and its new
    // focus state.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    target.imageBadge = Utils.findRequiredViewAsType(source, R.id.imageBadge, "field 'imageBadge'", TextView.class);
    target.imageFilter = Utils.findRequiredViewAsType(source, R.id.imageFilter, "field 'imageFilter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.thumbnail, "field 'thumbnailImage' and method 'clickThumbnail'");
    target.thumbnailImage = Utils.castView(view, R.id.thumbnail, "field 'thumbnailImage'", ImageView.class);
    thumbnailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickThumbnail();
      }
    });
    // btnBack and btnSendMessage have only method bindings, so no fragment field is set and unbind
    // only clears their listeners.
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnClose'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "method 'clickBtnSendMessage'");
    btnSendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSendMessage();
      }
    });
    // The root itself is remembered so unbind can take its touch listener off too.
    sourceView = source;
    source.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The boolean from touchBackground goes back to the framework, so true consumes the touch
        // on the root and false lets it pass on.
        return target.touchBackground(event);
      }
    });

    // The titles array is read through the root view's context; it is a resource, not a view, so
    // unbind leaves it in place.
    Resources res = source.getContext().getResources();
    target.profileParamTitles = res.getStringArray(R.array.profileParamTitles);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // Clearing target before anything else makes a repeated unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAttachment = null;
    target.btnBlock = null;
    target.btnFavorite = null;
    target.btnLimit = null;
    target.nicknameText = null;
    target.sexText = null;
    target.ageText = null;
    target.addressText = null;
    target.heightText = null;
    target.prof1Text = null;
    target.prof2Text = null;
    target.selfIntroduction = null;
    target.inputForm = null;
    target.message = null;
    target.imageBadge = null;
    target.imageFilter = null;
    target.thumbnailImage = null;

    // Removing the listeners drops the anonymous handlers, each of which captures the fragment,
    // from the views.
    btnAttachmentView.setOnClickListener(null);
    btnAttachmentView = null;
    btnBlockView.setOnClickListener(null);
    btnBlockView = null;
    btnFavoriteView.setOnClickListener(null);
    btnFavoriteView = null;
    btnLimitView.setOnClickListener(null);
    btnLimitView = null;
    messageView.setOnFocusChangeListener(null);
    messageView = null;
    thumbnailView.setOnClickListener(null);
    thumbnailView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnSendMessageView.setOnClickListener(null);
    btnSendMessageView = null;
    sourceView.setOnTouchListener(null);
    sourceView = null;
  }
}
