/*
 * Does the view binding for BillingFragment. The constructor finds the required views in the
 * inflated layout, fills pointText and listView, and forwards row taps and footer taps to the
 * fragment's handlers. It keeps each view that carries a listener so unbind can detach those
 * listeners and drop the references. A second unbind throws IllegalStateException.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds pointText and listView with its item click handler, plus the footer buttons.
 */
public class BillingFragment_ViewBinding implements Unbinder {
  private BillingFragment target;

  private View viewListView;

  private View viewBtnFooterBack;

  private View viewBtnFooterHome;

  private View viewBtnFooterPoint;

  public BillingFragment_ViewBinding(final BillingFragment target, View source) {
    this.target = target;

    View view;
    target.pointText = Utils.findRequiredViewAsType(source, R.id.pointText, "field 'pointText'", TextView.class);
    // The list is both a bound field and a click source, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickList'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    viewListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the row position is forwarded. The parent, row view and id are not used.
        target.clickList(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterBack, "method 'clickFooterButtons'");
    viewBtnFooterBack = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks on the same button.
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
    BillingFragment target = this.target;
    // The check comes before target is cleared, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields leaves it holding no views after its view is destroyed.
    target.pointText = null;
    target.listView = null;

    ((AdapterView<?>) viewListView).setOnItemClickListener(null);
    viewListView = null;
    viewBtnFooterBack.setOnClickListener(null);
    viewBtnFooterBack = null;
    viewBtnFooterHome.setOnClickListener(null);
    viewBtnFooterHome = null;
    viewBtnFooterPoint.setOnClickListener(null);
    viewBtnFooterPoint = null;
  }
}
