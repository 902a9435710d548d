package com.ralvobex.rakuen;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import c0.b_2;
import c0.c_2;

/**
 * Binds the fragment's views and routes their clicks to the fragment's handlers.
 */
public class MessageListFragment_ViewBinding implements Unbinder {
  private MessageListFragment target;

  /**
   * The listener-bearing views are kept only so unbind can detach their listeners.
   */
  private View viewTabLeft;

  private View viewTabRight;

  private View viewMessageList;

  private View viewFooterBack;

  private View viewFooterHome;

  private View viewFooterPoint;

  public MessageListFragment_ViewBinding(final MessageListFragment target, View source) {
    this.target = target;

    View view;
    // The tabs are bound both as fields and as click sources for clickTab.
    view = c_2.b(source, R.id.tabLeft, "field 'tabLeft' and method 'clickTab'");
    target.tabLeft = c_2.a(view, R.id.tabLeft, "field 'tabLeft'", TextView.class);
    viewTabLeft = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.clickTab(p0);
      }
    });
    target.tabCenter = c_2.c(source, R.id.tabCenter, "field 'tabCenter'", TextView.class);
    view = c_2.b(source, R.id.tabRight, "field 'tabRight' and method 'clickTab'");
    target.tabRight = c_2.a(view, R.id.tabRight, "field 'tabRight'", TextView.class);
    viewTabRight = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.clickTab(p0);
      }
    });
    // messageList gets both an item click listener and an item long-click listener.
    view = c_2.b(source, R.id.messageList, "field 'messageList', method 'clickMessageList', and method 'longClickMessageList'");
    target.messageList = c_2.a(view, R.id.messageList, "field 'messageList'", ListView.class);
    viewMessageList = view;
    (((AdapterView<?>) view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // p2 is the visible position. clickMessageList maps it through getRawPosition.
        target.clickMessageList(p2);
      }
    });
    (((AdapterView<?>) view)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The handler's return value decides whether the long press is consumed.
        return target.longClickMessageList(p2);
      }
    });
    target.webBanner = c_2.c(source, R.id.webBanner, "field 'webBanner'", WebView.class);
    view = c_2.b(source, R.id.btnFooterBack, "method 'clickFooterButtons'");
    viewFooterBack = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
       target.clickFooterButtons(p0);
      }
    });
    view = c_2.b(source, R.id.btnFooterHome, "method 'clickFooterButtons'");
    viewFooterHome = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
       target.clickFooterButtons(p0);
      }
    });
    view = c_2.b(source, R.id.btnFooterPoint, "method 'clickFooterButtons'");
    viewFooterPoint = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
       target.clickFooterButtons(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MessageListFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLeft = null;
    target.tabCenter = null;
    target.tabRight = null;
    target.messageList = null;
    target.webBanner = null;

    // Listeners are removed so the views stop calling back into the fragment.
    viewTabLeft.setOnClickListener(null);
    viewTabLeft = null;
    viewTabRight.setOnClickListener(null);
    viewTabRight = null;
    ((AdapterView<?>) viewMessageList).setOnItemClickListener(null);
    ((AdapterView<?>) viewMessageList).setOnItemLongClickListener(null);
    viewMessageList = null;
    viewFooterBack.setOnClickListener(null);
    viewFooterBack = null;
    viewFooterHome.setOnClickListener(null);
    viewFooterHome = null;
    viewFooterPoint.setOnClickListener(null);
    viewFooterPoint = null;
  }
}
