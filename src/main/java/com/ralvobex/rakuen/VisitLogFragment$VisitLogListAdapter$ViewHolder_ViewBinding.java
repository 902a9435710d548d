/*
 * Binds a visit-log row holder to its layout: the constructor looks up thumbnail, nickName and
 * selfIntroduction under source and casts each one to its widget type, and it fails if an id is
 * absent or has the wrong type. unbind may be called only once; a second call throws
 * IllegalStateException.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Finds and casts the three row views by id. There are no listeners, so unbind only nulls fields.
 */
public class VisitLogFragment$VisitLogListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VisitLogFragment.VisitLogListAdapter.ViewHolder target;

  public VisitLogFragment$VisitLogListAdapter$ViewHolder_ViewBinding(
      VisitLogFragment.VisitLogListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
  }

  @Override
  public void unbind() {
    VisitLogFragment.VisitLogListAdapter.ViewHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of touching the same holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickName = null;
    target.selfIntroduction = null;
  }
}
