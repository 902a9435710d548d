/*
 * Connects SearchMapFragment to its inflated layout. The constructor sets mapLayout and looks up
 * six clickable views by id: two tabs, the settings button and three footer buttons. Each gets a
 * debouncing listener that calls the matching fragment handler, and all three footer buttons go to
 * clickFooterButtons with the clicked view. unbind undoes this once: it clears the target, nulls
 * the field and removes every listener, and a second call throws IllegalStateException.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchMapFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private SearchMapFragment target;

  /**
   * These view references are kept only so unbind can remove their listeners.
   */
  private View tabLeftView;

  private View tabRightView;

  private View searchSettingView;

  private View footerBackView;

  private View footerHomeView;

  private View footerPointView;

  public SearchMapFragment_ViewBinding(final SearchMapFragment target, View source) {
    this.target = target;

    View view;
    // Fails when the layout lacks R.id.map or the view there is not a FrameLayout.
    target.mapLayout = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tabLeft, "method 'clickTabLeft'");
    tabLeftView = view;
    // The debouncing listener keeps rapid repeated taps from all reaching the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTabLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabRight, "method 'clickTabRight'");
    tabRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTabRight();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchSetting, "method 'clickBtnSearchSetting'");
    searchSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnSearchSetting();
      }
    });
    // The three footer buttons share one handler and pass along the clicked view, so the activity
    // can tell them apart by id.
    view = Utils.findRequiredView(source, R.id.btnFooterBack, "method 'clickFooterButtons'");
    footerBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickFooterButtons(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterHome, "method 'clickFooterButtons'");
    footerHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickFooterButtons(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterPoint, "method 'clickFooterButtons'");
    footerPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickFooterButtons(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SearchMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the views are released, so a second call fails at the check
    // above.
    this.target = null;

    target.mapLayout = null;

    tabLeftView.setOnClickListener(null);
    tabLeftView = null;
    tabRightView.setOnClickListener(null);
    tabRightView = null;
    searchSettingView.setOnClickListener(null);
    searchSettingView = null;
    footerBackView.setOnClickListener(null);
    footerBackView = null;
    footerHomeView.setOnClickListener(null);
    footerHomeView = null;
    footerPointView.setOnClickListener(null);
    footerPointView = null;
  }
}
