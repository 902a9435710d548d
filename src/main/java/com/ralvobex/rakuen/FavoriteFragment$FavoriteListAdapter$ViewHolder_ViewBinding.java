package com.ralvobex.rakuen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ViewFinder;

/**
 * Finds and casts the three row views by id. There are no listeners, so unbind only nulls fields.
 */
public class FavoriteFragment$FavoriteListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FavoriteFragment.FavoriteListAdapter.ViewHolder target;

  public FavoriteFragment$FavoriteListAdapter$ViewHolder_ViewBinding(
      FavoriteFragment.FavoriteListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.thumbnail = ViewFinder.requireViewAs(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickName = ViewFinder.requireViewAs(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.selfIntroduction = ViewFinder.requireViewAs(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
  }

  @Override
  public void unbind() {
    FavoriteFragment.FavoriteListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so a second unbind throws.
    this.target = null;

    target.thumbnail = null;
    target.nickName = null;
    target.selfIntroduction = null;
  }
}
