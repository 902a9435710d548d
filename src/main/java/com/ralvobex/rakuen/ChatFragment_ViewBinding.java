/*
 * Connects a ChatFragment to its inflated layout. The constructor finds each required view by id,
 * puts five of them in the fragment's fields, and attaches listeners that pass clicks, touches and
 * focus changes on to fragment methods. Seven of the found views are also kept here so that unbind
 * can later detach their listeners. The source view must contain every id, and unbind may be
 * called once.
 */
package com.ralvobex.rakuen;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  private View viewNicknameText;

  private View viewBtnSendMessage;

  private View viewChatList;

  private View viewMessage;

  private View viewBtnAttachment;

  private View viewBtnFooterBack;

  private View viewBtnFooterHome;

  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException quoting this description when the id is
    // absent from source, and castView throws when the view is not a TextView, so a layout
    // mismatch fails at bind time.
    view = Utils.findRequiredView(source, R.id.nicknameText, "field 'nicknameText' and method 'openProfile'");
    target.nicknameText = Utils.castView(view, R.id.nicknameText, "field 'nicknameText'", TextView.class);
    viewNicknameText = view;
    // DebouncingOnClickListener drops repeat clicks that arrive within the same frame, so a quick
    // double tap calls openProfile once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.chatList, "field 'chatList' and method 'touchChatList'");
    target.chatList = Utils.castView(view, R.id.chatList, "field 'chatList'", ListView.class);
    viewChatList = view;
    // Whatever touchChatList returns is the consumed flag: true stops the ListView from handling
    // the event itself, scrolling included.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchChatList(event);
      }
    });
    // inputForm gets a field but no listener, so no reference to it is kept here and unbind only
    // nulls the field.
    target.inputForm = Utils.findRequiredViewAsType(source, R.id.inputForm, "field 'inputForm'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'focusChange'");
    target.message = Utils.castView(view, R.id.message, "field 'message'", EditText.class);
    viewMessage = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAttachment, "field 'btnAttachment' and method 'clickBtnAttachment'");
    target.btnAttachment = Utils.castView(view, R.id.btnAttachment, "field 'btnAttachment'", ImageView.class);
    viewBtnAttachment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnAttachment();
      }
    });
    // The send button has no field in the fragment; its view is kept only so unbind can remove the
    // listener.
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "method 'clickBtnSendMessage'");
    viewBtnSendMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSendMessage(v);
      }
    });
    // Back and Home share clickFooterButtons, and the passed view is the only thing that tells the
    // two presses apart.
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
  }

  @Override
  public void unbind() {
    ChatFragment target = this.target;
    // target is nulled first, so a second unbind fails here with IllegalStateException before any
    // view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nicknameText = null;
    target.chatList = null;
    target.inputForm = null;
    target.message = null;
    target.btnAttachment = null;

    // The anonymous listeners reach the fragment through the captured target, so removing them
    // stops the views from keeping it reachable.
    viewNicknameText.setOnClickListener(null);
    viewNicknameText = null;
    viewChatList.setOnTouchListener(null);
    viewChatList = null;
    viewMessage.setOnFocusChangeListener(null);
    viewMessage = null;
    viewBtnAttachment.setOnClickListener(null);
    viewBtnAttachment = null;
    viewBtnSendMessage.setOnClickListener(null);
    viewBtnSendMessage = null;
    viewBtnFooterBack.setOnClickListener(null);
    viewBtnFooterBack = null;
    viewBtnFooterHome.setOnClickListener(null);
    viewBtnFooterHome = null;
  }
}
