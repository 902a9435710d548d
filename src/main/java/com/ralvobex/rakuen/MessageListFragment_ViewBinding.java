/*
 * Connects the message list fragment's fields and handlers to its layout. The constructor finds
 * each view by id and stores a typed reference in the fragment. It also attaches listeners that
 * forward taps to clickTab, clickFooterButtons, clickMessageList and longClickMessageList. The
 * views that get listeners are kept here as well, so unbind can detach them. unbind may run only
 * once after construction.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MessageListFragment_ViewBinding implements Unbinder {
  private MessageListFragment target;

  private View viewTabLeft;

  private View viewTabRight;

  private View viewMessageList;

  private View viewFooterBack;

  private View viewFooterHome;

  private View viewFooterPoint;

  public MessageListFragment_ViewBinding(final MessageListFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tabLeft, "field 'tabLeft' and method 'clickTab'");
    target.tabLeft = Utils.castView(view, R.id.tabLeft, "field 'tabLeft'", TextView.class);
    viewTabLeft = view;
    // DebouncingOnClickListener ignores clicks that arrive right after an accepted one, so a quick
    // double tap does not step the tab ring twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTab(p0);
      }
    });
    // tabCenter has no handler, so it is only stored.
    target.tabCenter = Utils.findRequiredViewAsType(source, R.id.tabCenter, "field 'tabCenter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tabRight, "field 'tabRight' and method 'clickTab'");
    target.tabRight = Utils.castView(view, R.id.tabRight, "field 'tabRight'", TextView.class);
    viewTabRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.messageList, "field 'messageList', method 'clickMessageList', and method 'longClickMessageList'");
    target.messageList = Utils.castView(view, R.id.messageList, "field 'messageList'", ListView.class);
    viewMessageList = view;
    (((AdapterView<?>) view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the visible position is forwarded, and the fragment maps it to a raw index.
        target.clickMessageList(p2);
      }
    });
    (((AdapterView<?>) view)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The fragment's return value decides whether the long press is consumed.
        return target.longClickMessageList(p2);
      }
    });
    target.webBanner = Utils.findRequiredViewAsType(source, R.id.webBanner, "field 'webBanner'", WebView.class);
    // The footer buttons are not stored in the fragment; only their listeners are attached and
    // tracked here.
    view = Utils.findRequiredView(source, R.id.btnFooterBack, "method 'clickFooterButtons'");
    viewFooterBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
       target.clickFooterButtons(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterHome, "method 'clickFooterButtons'");
    viewFooterHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
       target.clickFooterButtons(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterPoint, "method 'clickFooterButtons'");
    viewFooterPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
       target.clickFooterButtons(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MessageListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLeft = null;
    target.tabCenter = null;
    target.tabRight = null;
    target.messageList = null;
    target.webBanner = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the fragment.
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
