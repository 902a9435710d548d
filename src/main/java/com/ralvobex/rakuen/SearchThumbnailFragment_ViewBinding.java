/*
 * Looks up the fragment's views by id, assigns the grid and next-button fields, and attaches
 * listeners that forward clicks to the fragment's handler methods. The three footer buttons share
 * one handler, which receives the clicked view. unbind removes every listener and nulls the
 * fields. It works once only, because the cleared target makes a second call throw.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchThumbnailFragment_ViewBinding implements Unbinder {

	private SearchThumbnailFragment target;

	/**
	 * Views are kept so that unbind can detach their listeners later, even for views the fragment
	 * has no field for.
	 */
	private View thumbnailGridView;
	private View btnNextSearchView;
	private View tabLeftView;
	private View tabRightView;
	private View btnSearchSettingView;
	private View btnFooterBackView;
	private View btnFooterHomeView;
	private View btnFooterPointView;

	public SearchThumbnailFragment_ViewBinding(SearchThumbnailFragment fragment, View source) {

		target = fragment;

		// One lookup serves both the grid field and its item-click listener. A missing view makes
		// the lookup throw, naming the field and method in the message.
		View view = Utils.findRequiredView(source, R.id.thumbnailGrid, "field 'thumbnailGrid' and method 'clickThumbnail'");

		fragment.thumbnailGrid = Utils.castView(view, R.id.thumbnailGrid, "field 'thumbnailGrid'", GridView.class);
		thumbnailGridView = view;

		((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Only the position is passed on; the clicked view and row id are dropped.
				fragment.clickThumbnail(position);
			}
		});

		view = Utils.findRequiredView(source, R.id.btnNextSearch, "field 'btnNextSearch' and method 'clickBtnNextSearch'");

		fragment.btnNextSearch = Utils.castView(view, R.id.btnNextSearch, "field 'btnNextSearch'", TextView.class);
		btnNextSearchView = view;
		// The debouncing listener stops rapid repeated taps from each calling the handler, so one
		// tap requests one page.
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View v) {
				fragment.clickBtnNextSearch();
			}
		});

		tabLeftView = Utils.findRequiredView(source, R.id.tabLeft, "method 'clickTabLeft'");
		tabLeftView.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View v) {
				fragment.clickTabLeft();
			}
		});

		tabRightView = Utils.findRequiredView(source, R.id.tabRight, "method 'clickTabRight'");
		tabRightView.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View v) {
				fragment.clickTabRight();
			}
		});

		btnSearchSettingView = Utils.findRequiredView(source, R.id.btnSearchSetting, "method 'clickBtnSearchSetting'");
		btnSearchSettingView.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View v) {
				fragment.clickBtnSearchSetting();
			}
		});

		btnFooterBackView = Utils.findRequiredView(source, R.id.btnFooterBack, "method 'clickFooterButtons'");
		btnFooterBackView.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View v) {
				// The clicked view is forwarded so the shared handler can read its id.
				fragment.clickFooterButtons(v);
			}
		});

		btnFooterHomeView = Utils.findRequiredView(source, R.id.btnFooterHome, "method 'clickFooterButtons'");
		btnFooterHomeView.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View v) {
				fragment.clickFooterButtons(v);
			}
		});

		btnFooterPointView = Utils.findRequiredView(source, R.id.btnFooterPoint, "method 'clickFooterButtons'");
		btnFooterPointView.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View v) {
				fragment.clickFooterButtons(v);
			}
		});
	}

	@Override
	public void unbind() {

		SearchThumbnailFragment fragment = target;
		if (fragment == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}

		// The target is nulled first, which is what makes a repeated unbind throw above.
		target = null;
		fragment.thumbnailGrid = null;
		fragment.btnNextSearch = null;

		((AdapterView<?>)thumbnailGridView).setOnItemClickListener(null);
		thumbnailGridView = null;
		btnNextSearchView.setOnClickListener(null);
		btnNextSearchView = null;
		tabLeftView.setOnClickListener(null);
		tabLeftView = null;
		tabRightView.setOnClickListener(null);
		tabRightView = null;
		btnSearchSettingView.setOnClickListener(null);
		btnSearchSettingView = null;
		btnFooterBackView.setOnClickListener(null);
		btnFooterBackView = null;
		btnFooterHomeView.setOnClickListener(null);
		btnFooterHomeView = null;
		btnFooterPointView.setOnClickListener(null);
		btnFooterPointView = null;
	}
}
