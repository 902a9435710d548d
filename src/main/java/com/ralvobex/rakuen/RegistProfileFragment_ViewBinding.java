/*
 * Binds RegistProfileFragment's profile form. Its views go into the fragment's fields, and their
 * taps, focus changes and touches go to its handler methods. The prefectures string array is also
 * loaded into the fragment. The constructor does all binding in one pass. The view* fields keep
 * each view that has a listener, including the registration, footer and background views that have
 * no fragment field, so that unbind can remove every listener. unbind works only once: the first
 * call nulls target, and any later call throws IllegalStateException before changing anything.
 */
package com.ralvobex.rakuen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegistProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind, which uses it to detect a second
   * call.
   */
  private RegistProfileFragment target;

  private View viewThumbnail;

  private View viewNicknameText;

  private View viewBirthdayText;

  private View viewAddressText;

  private View viewHeightText;

  private View viewProf1Text;

  private View viewProf2Text;

  private View viewSelfIntroductionText;

  private View viewBtnRegist;

  private View viewBtnFooterBack;

  private View viewBtnFooterHome;

  private View viewBtnFooterPoint;

  private View viewLayout;

  private View viewScrollView;

  public RegistProfileFragment_ViewBinding(final RegistProfileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and castView throws if the
    // view has the wrong type. Both put the description string into the error.
    view = Utils.findRequiredView(source, R.id.thumbnail, "field 'thumbnail' and method 'clickThumbnailImage'");
    target.thumbnail = Utils.castView(view, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    viewThumbnail = view;
    // Debouncing ignores a repeat tap that comes right after a handled one, so opening the image
    // picker twice by accident is less likely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickThumbnailImage();
      }
    });
    // Image-selected and point texts are bound for display only and get no listener.
    target.imageSelectedText = Utils.findRequiredViewAsType(source, R.id.imageSelectedText, "field 'imageSelectedText'", TextView.class);
    target.pointText = Utils.findRequiredViewAsType(source, R.id.pointText, "field 'pointText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.nicknameText, "field 'nicknameText' and method 'focusChange'");
    // Here the nickname field is an EditText, while RegistFragment binds its nickname field as a
    // TextView.
    target.nicknameText = Utils.castView(view, R.id.nicknameText, "field 'nicknameText'", EditText.class);
    viewNicknameText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          View v, boolean hasFocus) {
        // Nickname, height and self-introduction all share focusChange, which must use v to see
        // which field changed. hasFocus is true on gaining focus and false on losing it.
        target.focusChange(v, hasFocus);
      }
    });
    // The sex text has no listener here and is display only.
    target.sexText = Utils.findRequiredViewAsType(source, R.id.sexText, "field 'sexText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.birthdayText, "field 'birthdayText' and method 'clickBirthdayText'");
    // The birthday is set by a tap rather than by typing, and clickBirthdayText receives no view.
    target.birthdayText = Utils.castView(view, R.id.birthdayText, "field 'birthdayText'", TextView.class);
    viewBirthdayText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickBirthdayText();
      }
    });
    view = Utils.findRequiredView(source, R.id.addressText, "field 'addressText' and method 'clickAddressText'");
    target.addressText = Utils.castView(view, R.id.addressText, "field 'addressText'", TextView.class);
    viewAddressText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickAddressText();
      }
    });
    view = Utils.findRequiredView(source, R.id.heightText, "field 'heightText' and method 'focusChange'");
    target.heightText = Utils.castView(view, R.id.heightText, "field 'heightText'", EditText.class);
    viewHeightText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.prof1Text, "field 'prof1Text' and method 'clickProf1Text'");
    // The two profile fields each have their own handler with no view argument, unlike the shared
    // focus handler.
    target.prof1Text = Utils.castView(view, R.id.prof1Text, "field 'prof1Text'", TextView.class);
    viewProf1Text = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickProf1Text();
      }
    });
    view = Utils.findRequiredView(source, R.id.prof2Text, "field 'prof2Text' and method 'clickProf2Text'");
    target.prof2Text = Utils.castView(view, R.id.prof2Text, "field 'prof2Text'", TextView.class);
    viewProf2Text = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickProf2Text();
      }
    });
    view = Utils.findRequiredView(source, R.id.selfIntroductionText, "field 'selfIntroductionText' and method 'focusChange'");
    target.selfIntroductionText = Utils.castView(view, R.id.selfIntroductionText, "field 'selfIntroductionText'", EditText.class);
    viewSelfIntroductionText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    // The footer layout is a field only, and its buttons are bound by id on their own below.
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.footerLayout, "field 'footerLayout'", LinearLayout.class);
    // The registration button has no field on the fragment, so only this binding keeps it for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btnRegist, "method 'clickBtnRegist'");
    viewBtnRegist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickBtnRegist();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterBack, "method 'clickFooterButtons'");
    viewBtnFooterBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        // Back, home and point all call clickFooterButtons with their own view, so the handler
        // must branch on v.
        target.clickFooterButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterHome, "method 'clickFooterButtons'");
    viewBtnFooterHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickFooterButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterPoint, "method 'clickFooterButtons'");
    viewBtnFooterPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickFooterButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout, "method 'touchLayout'");
    viewLayout = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(
          View v, MotionEvent event) {
        // The return value of touchLayout decides whether the touch is consumed. True keeps the
        // view's own touch handling from running.
        return target.touchLayout(event);
      }
    });
    view = Utils.findRequiredView(source, R.id.scrollView, "method 'touchLayout'");
    viewScrollView = view;
    // The scroll view also sends its touches to touchLayout. If that returns true, the scroll view
    // does not scroll for that event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(
          View v, MotionEvent event) {
        return target.touchLayout(event);
      }
    });

    Context context = source.getContext();
    // The array is loaded once at bind time from the source view's resources, and unbind does not
    // clear it.
    target.prefectures = context.getResources().getStringArray(R.array.prefectures);
  }

  @Override
  public void unbind() {
    RegistProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are nulled first so it holds no stale views after its view is
    // destroyed.
    target.thumbnail = null;
    target.imageSelectedText = null;
    target.pointText = null;
    target.nicknameText = null;
    target.sexText = null;
    target.birthdayText = null;
    target.addressText = null;
    target.heightText = null;
    target.prof1Text = null;
    target.prof2Text = null;
    target.selfIntroductionText = null;
    target.footerLayout = null;

    // Each anonymous listener captured the fragment directly. It must be removed, or the views
    // would still reach the fragment after this.target is null.
    viewThumbnail.setOnClickListener(null);
    viewThumbnail = null;
    viewNicknameText.setOnFocusChangeListener(null);
    viewNicknameText = null;
    viewBirthdayText.setOnClickListener(null);
    viewBirthdayText = null;
    viewAddressText.setOnClickListener(null);
    viewAddressText = null;
    viewHeightText.setOnFocusChangeListener(null);
    viewHeightText = null;
    viewProf1Text.setOnClickListener(null);
    viewProf1Text = null;
    viewProf2Text.setOnClickListener(null);
    viewProf2Text = null;
    viewSelfIntroductionText.setOnFocusChangeListener(null);
    viewSelfIntroductionText = null;
    viewBtnRegist.setOnClickListener(null);
    viewBtnRegist = null;
    viewBtnFooterBack.setOnClickListener(null);
    viewBtnFooterBack = null;
    viewBtnFooterHome.setOnClickListener(null);
    viewBtnFooterHome = null;
    viewBtnFooterPoint.setOnClickListener(null);
    viewBtnFooterPoint = null;
    viewLayout.setOnTouchListener(null);
    viewLayout = null;
    viewScrollView.setOnTouchListener(null);
    viewScrollView = null;
  }
}
