/*
 * Wires one list row's views into a SearchListFragment.SearchListAdapter.ViewHolder and later
 * releases them. The constructor looks up the four row views by id and stores them on the holder.
 * unbind clears them again and may run only once.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SearchListFragment$SearchListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchListFragment.SearchListAdapter.ViewHolder target;

  public SearchListFragment$SearchListAdapter$ViewHolder_ViewBinding(
      SearchListFragment.SearchListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the row layout lacks that id or holds
    // a view of another type there.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchListFragment.SearchListAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickName = null;
    target.distance = null;
    target.selfIntroduction = null;
  }
}
