/*
 * Wires the views of a RegistFragment's layout into its fields, sends their clicks, focus changes
 * and touches to its handler methods, and loads the prefectures string array into it. The
 * constructor does all of this at once. unbind undoes it by nulling the fragment's view fields and
 * removing every listener. unbind may run only once, because a second call finds target already
 * null and throws IllegalStateException. The view* fields keep each view that has a listener,
 * including views with no field on the fragment, so that unbind can reach them later.
 */
package com.ralvobex.rakuen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegistFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null from construction until unbind, and also serves as the flag that shows whether
   * unbinding has already happened.
   */
  private RegistFragment target;

  private View viewPrivacy;

  private View viewBtnMale;

  private View viewBtnFemale;

  private View viewBtnSignUp;

  private View viewTerms;

  private View viewNicknameText;

  private View viewAgeText;

  private View viewAddressText;

  private View viewScrollView;

  private View viewLaw;

  private View viewTextSucceed;

  public RegistFragment_ViewBinding(final RegistFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in source, and the description string goes into
    // that error message. castView also throws if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.btnMale, "field 'btnMale' and method 'clickSexButton'");
    target.btnMale = Utils.castView(view, R.id.btnMale, "field 'btnMale'", ImageView.class);
    viewBtnMale = view;
    // A debouncing listener ignores a further tap that comes right after one it has just handled,
    // so a fast double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        // Both sex buttons share this handler and pass the tapped view, so clickSexButton must
        // tell male from female by v.
        target.clickSexButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFemale, "field 'btnFemale' and method 'clickSexButton'");
    target.btnFemale = Utils.castView(view, R.id.btnFemale, "field 'btnFemale'", ImageView.class);
    viewBtnFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickSexButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nicknameText, "field 'nicknameText' and method 'focusChange'");
    target.nicknameText = Utils.castView(view, R.id.nicknameText, "field 'nicknameText'", TextView.class);
    viewNicknameText = view;
    // The focus listener fires both when the field gains focus and when it loses it, and hasFocus
    // says which of the two happened.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          View v, boolean hasFocus) {
        // Nickname and age share focusChange, so the handler tells them apart by v.
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.ageText, "field 'ageText' and method 'focusChange'");
    target.ageText = Utils.castView(view, R.id.ageText, "field 'ageText'", TextView.class);
    viewAgeText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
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
    // The check box is bound as a field only and has no listener, so it needs no view* field for
    // unbind.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    // The sign-up button is bound for its click only, and the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.btnSignUp, "method 'clickBtnSignUp'");
    viewBtnSignUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickBtnSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.terms, "method 'clickArticle'");
    viewTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        // Terms, privacy and law all call clickArticle with their own view, so the handler picks
        // the article from v.
        target.clickArticle(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy, "method 'clickArticle'");
    viewPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickArticle(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.law, "method 'clickArticle'");
    viewLaw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickArticle(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textSucceed, "method 'clickSucceed'");
    viewTextSucceed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickSucceed();
      }
    });
    view = Utils.findRequiredView(source, R.id.scrollView, "method 'touchBackground'");
    viewScrollView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(
          View v, MotionEvent event) {
        // Whatever touchBackground returns is passed back to Android. Returning true consumes the
        // event, so the scroll view's own handling, scrolling included, never sees it.
        return target.touchBackground(event);
      }
    });

    Context context = source.getContext();
    // The array is read once, through the source view's context, and unbind leaves it in place.
    target.prefectures = context.getResources().getStringArray(R.array.prefectures);
  }

  @Override
  public void unbind() {
    RegistFragment target = this.target;
    // A second unbind fails at this point, before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnMale = null;
    target.btnFemale = null;
    target.nicknameText = null;
    target.ageText = null;
    target.addressText = null;
    target.checkBox = null;

    // The anonymous listeners hold the fragment through the captured final parameter, not through
    // this.target. Each one must therefore be removed to break the link from the views back to the
    // fragment.
    viewBtnMale.setOnClickListener(null);
    viewBtnMale = null;
    viewBtnFemale.setOnClickListener(null);
    viewBtnFemale = null;
    viewNicknameText.setOnFocusChangeListener(null);
    viewNicknameText = null;
    viewAgeText.setOnFocusChangeListener(null);
    viewAgeText = null;
    viewAddressText.setOnClickListener(null);
    viewAddressText = null;
    viewBtnSignUp.setOnClickListener(null);
    viewBtnSignUp = null;
    viewTerms.setOnClickListener(null);
    viewTerms = null;
    viewPrivacy.setOnClickListener(null);
    viewPrivacy = null;
    viewLaw.setOnClickListener(null);
    viewLaw = null;
    viewTextSucceed.setOnClickListener(null);
    viewTextSucceed = null;
    viewScrollView.setOnTouchListener(null);
    viewScrollView = null;
  }
}
