/*
 * Binds the chat row holder's twelve view fields to the views with matching ids inside one row
 * layout, and sets them all back to null on unbind. The constructor needs a source view that
 * contains every listed id with the listed view class. The unbind call can succeed only once,
 * because it clears the target first and a second call finds it null.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ChatFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled in. It is null after unbind, and that null is how a repeated unbind is
   * detected.
   */
  private ChatFragment.ListAdapter.ViewHolder target;

  public ChatFragment$ListAdapter$ViewHolder_ViewBinding(ChatFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if source has no view with the id or the view is not the given class. The
    // quoted field name appears in that error, so a layout change that drops an id fails at bind
    // time rather than later.
    target.senderLayout = Utils.findRequiredViewAsType(source, R.id.senderLayout, "field 'senderLayout'", LinearLayout.class);
    target.btnSenderImage = Utils.findRequiredViewAsType(source, R.id.btnSenderImage, "field 'btnSenderImage'", LinearLayout.class);
    target.btnSenderMovie = Utils.findRequiredViewAsType(source, R.id.btnSenderMovie, "field 'btnSenderMovie'", LinearLayout.class);
    target.senderMessage = Utils.findRequiredViewAsType(source, R.id.senderMessage, "field 'senderMessage'", TextView.class);
    target.senderDatetime = Utils.findRequiredViewAsType(source, R.id.senderDatetime, "field 'senderDatetime'", TextView.class);
    target.receiverLayout = Utils.findRequiredViewAsType(source, R.id.receiverLayout, "field 'receiverLayout'", LinearLayout.class);
    target.receiverThumbnail = Utils.findRequiredViewAsType(source, R.id.receiverThumbnail, "field 'receiverThumbnail'", ImageView.class);
    target.btnReceiverImage = Utils.findRequiredViewAsType(source, R.id.btnReceiverImage, "field 'btnReceiverImage'", LinearLayout.class);
    target.btnReceiverMovie = Utils.findRequiredViewAsType(source, R.id.btnReceiverMovie, "field 'btnReceiverMovie'", LinearLayout.class);
    target.receiverMessage = Utils.findRequiredViewAsType(source, R.id.receiverMessage, "field 'receiverMessage'", TextView.class);
    target.receiverDatetime = Utils.findRequiredViewAsType(source, R.id.receiverDatetime, "field 'receiverDatetime'", TextView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so any later unbind call fails the check
    // above instead of running twice.
    this.target = null;

    target.senderLayout = null;
    target.btnSenderImage = null;
    target.btnSenderMovie = null;
    target.senderMessage = null;
    target.senderDatetime = null;
    target.receiverLayout = null;
    target.receiverThumbnail = null;
    target.btnReceiverImage = null;
    target.btnReceiverMovie = null;
    target.receiverMessage = null;
    target.receiverDatetime = null;
    target.btnNext = null;
  }
}
