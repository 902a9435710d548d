/*
 * Binds and clears the seven child views of one message row holder. The constructor looks up each
 * view by id in the row layout and stores it in the matching holder field. unbind nulls the same
 * fields and may run only once.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class MessageListFragment$MessageListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MessageListFragment.MessageListAdapter.ViewHolder target;

  public MessageListFragment$MessageListAdapter$ViewHolder_ViewBinding(
      MessageListFragment.MessageListAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class, so a mismatch between layout and holder shows up at the first binding.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.messageTime = Utils.findRequiredViewAsType(source, R.id.messageTime, "field 'messageTime'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.unread = Utils.findRequiredViewAsType(source, R.id.unread, "field 'unread'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MessageListFragment.MessageListAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickName = null;
    target.messageTime = null;
    target.content = null;
    target.distance = null;
    target.unread = null;
    target.layout = null;
  }
}
