/*
 * Binds the image view of one thumbnail grid cell holder by looking up the required view in the
 * cell layout, and releases it again on unbind.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SearchThumbnailFragment$ThumbnailAdapter$ViewHolder_ViewBinding implements Unbinder {

	private SearchThumbnailFragment.ThumbnailAdapter.ViewHolder target;

	public SearchThumbnailFragment$ThumbnailAdapter$ViewHolder_ViewBinding(SearchThumbnailFragment.ThumbnailAdapter.ViewHolder target, View source) {

		this.target = target;
		target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
	}

	@Override
	public void unbind() {

		SearchThumbnailFragment.ThumbnailAdapter.ViewHolder target = this.target;
		// The target is cleared on the first unbind, so a second call finds null and throws
		// instead of silently doing nothing.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}

		this.target = null;
		target.thumbnail = null;
	}
}
