/*
 * Connects SearchListFragment to its layout. It stores the searchList ListView on the fragment and
 * routes item clicks and the clicks of six buttons to the fragment's handlers. Each view with a
 * listener is kept in a field so unbind can remove that listener. unbind also clears searchList
 * and works only once.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchListFragment_ViewBinding implements Unbinder {
  private SearchListFragment target;

  private View searchListView;

  private View tabLeftView;

  private View tabRightView;

  private View btnSearchSettingView;

  private View btnFooterBackView;

  private View btnFooterHomeView;

  private View btnFooterPointView;

  public SearchListFragment_ViewBinding(SearchListFragment target, View source) {
    this.target = target;

    View view;
    // A missing searchList id, or a view there that is not a ListView, fails here with the quoted
    // description.
    view = Utils.findRequiredView(source, R.id.searchList, "field 'searchList' and method 'clickSearchList'");
    target.searchList = Utils.castView(view, R.id.searchList, "field 'searchList'", ListView.class);
    searchListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.clickSearchList(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabLeft, "method 'clickTabLeft'");
    tabLeftView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive before its re-enable, which it
    // posts to the main thread. A quick double tap therefore runs clickTabLeft once, and the same
    // holds for the buttons below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTabLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabRight, "method 'clickTabRight'");
    tabRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTabRight();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchSetting, "method 'clickBtnSearchSetting'");
    btnSearchSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSearchSetting();
      }
    });
    // All three footer buttons call clickFooterButtons with the clicked view, so the handler can
    // branch on its id.
    view = Utils.findRequiredView(source, R.id.btnFooterBack, "method 'clickFooterButtons'");
    btnFooterBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFooterButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterHome, "method 'clickFooterButtons'");
    btnFooterHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFooterButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterPoint, "method 'clickFooterButtons'");
    btnFooterPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFooterButtons(v);
      }
    });
  }

  @Override
  public void unbind() {
    SearchListFragment target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchList = null;

    ((AdapterView<?>) searchListView).setOnItemClickListener(null);
    searchListView = null;
    tabLeftView.setOnClickListener(null);
    tabLeftView = null;
    tabRightView.setOnClickListener(null);
    tabRightView = null;
    btnSearchSettingView.setOnClickListener(null);
    btnSearchSettingView = null;
    btnFooterBackView.setOnClickListener(null);
    btnFooterBackView = null;
    btnFooterHomeView.setOnClickListener(null);
    btnFooterHomeView = null;
    btnFooterPointView.setOnClickListener(null);
    btnFooterPointView = null;
  }
}
