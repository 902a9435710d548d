/*
 * Connects VisitLogFragment to its layout. It assigns listView and routes item clicks to
 * clickList, the left tab to clickBtnFavorite, and the three footer buttons to clickFooterButtons.
 * Each clickable view is also kept in a field so unbind can detach its listener. unbind works once
 * and throws on a second call.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds listView with its item click handler, plus the favorites tab and the footer buttons.
 */
public class VisitLogFragment_ViewBinding implements Unbinder {
  private VisitLogFragment target;

  private View viewListView;

  private View viewTabLeft;

  private View viewBtnFooterBack;

  private View viewBtnFooterHome;

  private View viewBtnFooterPoint;

  public VisitLogFragment_ViewBinding(final VisitLogFragment target, View source) {
    this.target = target;

    View view;
    // A missing listView id, or one that is not a ListView, throws here rather than leaving the
    // field null.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickList'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    viewListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is forwarded; the fragment uses it as an index into its list.
        target.clickList(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabLeft, "method 'clickBtnFavorite'");
    viewTabLeft = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so rapid taps
    // cannot push the favorites screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnFavorite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterBack, "method 'clickFooterButtons'");
    viewBtnFooterBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The three footer buttons share one handler; the view passed in lets the fragment tell
        // them apart by id.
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
    VisitLogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) viewListView).setOnItemClickListener(null);
    viewListView = null;
    viewTabLeft.setOnClickListener(null);
    viewTabLeft = null;
    viewBtnFooterBack.setOnClickListener(null);
    viewBtnFooterBack = null;
    viewBtnFooterHome.setOnClickListener(null);
    viewBtnFooterHome = null;
    viewBtnFooterPoint.setOnClickListener(null);
    viewBtnFooterPoint = null;
  }
}
