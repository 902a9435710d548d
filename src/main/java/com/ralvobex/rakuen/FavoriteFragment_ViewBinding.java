/*
 * Attaches FavoriteFragment to its layout. The list view is stored in the fragment and gets item
 * click and long-click listeners that pass on only the row position. The visit-log tab and the
 * three footer buttons get debounced click listeners. Every view with a listener is also kept here
 * so unbind can detach it, after which the fragment's listView is null; unbind may run once.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FavoriteFragment_ViewBinding implements Unbinder {
  private FavoriteFragment target;

  private View viewListView;

  private View viewTabRight;

  private View viewBtnFooterBack;

  private View viewBtnFooterHome;

  private View viewBtnFooterPoint;

  public FavoriteFragment_ViewBinding(final FavoriteFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView', method 'clickList', and method 'longClickList'");
    // castView checks that the view is a ListView for the field, while the listener setters below
    // use the same view as an AdapterView.
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    viewListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is passed on; clickList indexes the favorites list with it, so the
        // rows must keep that list's order.
        target.clickList(position);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The boolean from longClickList is the consumed flag, and since it returns true, a long
        // press never also triggers clickList.
        return target.longClickList(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabRight, "method 'clickBtnVisitLog'");
    viewTabRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnVisitLog();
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
    FavoriteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Both item listeners capture the fragment, so they are removed together with the click
    // listeners.
    target.listView = null;

    ((AdapterView<?>) viewListView).setOnItemClickListener(null);
    ((AdapterView<?>) viewListView).setOnItemLongClickListener(null);
    viewListView = null;
    viewTabRight.setOnClickListener(null);
    viewTabRight = null;
    viewBtnFooterBack.setOnClickListener(null);
    viewBtnFooterBack = null;
    viewBtnFooterHome.setOnClickListener(null);
    viewBtnFooterHome = null;
    viewBtnFooterPoint.setOnClickListener(null);
    viewBtnFooterPoint = null;
  }
}
