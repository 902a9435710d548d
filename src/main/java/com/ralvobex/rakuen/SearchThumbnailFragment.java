/*
 * Shows search results as a grid of thumbnails, loaded one page at a time into a list kept on the
 * activity, so results survive when this view is recreated. The stored registration flag picks the
 * request: a provisional search with location only, or a filtered search built from stored search
 * settings. The scroll listener shows the next button only at the bottom of the grid, while no
 * request is running and before an empty page has been seen. Tapping the button raises the page
 * index and requests that page; a failure lowers it again through onPageFailed. Tapping a
 * thumbnail opens a profile, or for provisional users a report dialog that leads to profile
 * registration or a block request, after which the list reloads from page zero.
 */
package com.ralvobex.rakuen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import model.ThumbnailItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class SearchThumbnailFragment extends Fragment {

	public static final String TAG = "SearchThumbnailFragment";
	private Context appContext;
	@BindView(R.id.thumbnailGrid) GridView thumbnailGrid;
	@BindView(R.id.btnNextSearch) TextView btnNextSearch;
	private RakuenApi api;
	private Unbinder unbinder;
	/**
	 * Page number sent with each request. It is raised before a next-page request and lowered
	 * again on failure, so a retry asks for the same page.
	 */
	private int pageIndex = 0;
	/**
	 * Set once a response has no rows, which keeps the next button hidden. Only a reload resets
	 * it.
	 */
	private boolean endReached = false;
	private ThumbnailAdapter thumbnailAdapter;
	/**
	 * Taken from the "searchPoint" fragment argument. It is cleared after the first successful
	 * filtered search, so the points value goes out with that search only. A failed search keeps
	 * it, so the retry sends the points again.
	 */
	private boolean hasSearchPoint = false;
	private int searchPoint = 0;
	/**
	 * True from request start until rows are appended or the request fails. While true, the next
	 * button stays hidden.
	 */
	private boolean loading = false;
	/**
	 * Index picked in the report dialog: 0 opens profile registration, 1 asks to confirm a block.
	 */
	private int reportType = 0;
	/**
	 * Id of the tapped user, stored before the report dialog opens so that submitReport knows
	 * which user to block.
	 */
	private int selectedUserId;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the bound view fields and their click listeners.
		unbinder.unbind();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.logDebugWithTag(TAG, "onResume");

		if (getActivity() == null) {
			return;
		}

		// A value of 1 in the REGIST_RELOAD flag asks for a fresh list. The flag is reset before
		// the search so the reload runs once. onCreateView also resets it when it loads an empty
		// list itself, so the first display does not load twice.
		if (ClientUtils.getSharedInt(appContext, "rakuen", "REGIST_RELOAD") == 1) {
			AppLog.logDebugWithTag(TAG, "onResume Reload");
			ClientUtils.putSharedInt(appContext, "rakuen", "REGIST_RELOAD", 0);
			((MainActivity)getActivity()).thumbnailItems.clear();
			pageIndex = 0;
			endReached = false;
			searchWithFilters();
		}
	}

	@OnClick(R.id.btnNextSearch)
	public void clickBtnNextSearch() {

		// Hidden at once. The loading flag then keeps it hidden while the request runs. Example:
		// with page 0 shown, a tap requests page 1; if that fails, the index goes back to 0 and
		// the next tap asks for page 1 again.
		btnNextSearch.setVisibility(View.GONE);
		pageIndex++;

		if (ClientUtils.getSharedInt(appContext, "rakuen", "REGIST_CD") == 1) {
			loadNextPageProvisional();
		} else {
			searchWithFilters();
		}
	}

	@OnClick({R.id.btnFooterBack, R.id.btnFooterHome, R.id.btnFooterPoint})
	public void clickFooterButtons(View view) {

		if (getActivity() == null) {
			return;
		}

		((MainActivity)getActivity()).onFooterButtonClick(view.getId());
	}

	@OnClick(R.id.tabLeft)
	public void clickTabLeft() {

		if (getActivity() == null) {
			return;
		}

		// Provisional users are stopped with a dialog. Other users get this fragment replaced and
		// pushed on the back stack. When they come back, the activity list is not empty, so
		// onCreateView does not reload it.
		if (ClientUtils.getSharedInt(appContext, "rakuen", "REGIST_CD") == 1) {
			((MainActivity)getActivity()).showProfileRequiredDialog();
		} else {
			getParentFragmentManager().beginTransaction()
				.replace(R.id.container, new SearchListFragment())
				.addToBackStack(null)
				.commit();
		}
	}

	@OnClick(R.id.tabRight)
	public void clickTabRight() {

		if (getActivity() == null) {
			return;
		}

		if (ClientUtils.getSharedInt(appContext, "rakuen", "REGIST_CD") == 1) {
			((MainActivity)getActivity()).showProfileRequiredDialog();
		} else {
			getParentFragmentManager().beginTransaction()
				.replace(R.id.container, new SearchMapFragment())
				.addToBackStack(null)
				.commit();
		}
	}

	@OnClick(R.id.btnSearchSetting)
	public void clickBtnSearchSetting() {

		if (getActivity() == null) {
			return;
		}

		if (ClientUtils.getSharedInt(appContext, "rakuen", "REGIST_CD") == 1) {
			((MainActivity)getActivity()).showProfileRequiredDialog();
		} else {
			getParentFragmentManager().beginTransaction()
				.replace(R.id.container, new SearchSettingFragment())
				.addToBackStack(null)
				.commit();
		}
	}

	@OnItemClick(R.id.thumbnailGrid)
	public void clickThumbnail(int position) {

		if (getActivity() == null) {
			return;
		}

		if (ClientUtils.getSharedInt(appContext, "rakuen", "REGIST_CD") == 1) {
			// The position indexes the activity's list directly, the same list the adapter shows.
			selectedUserId = ((MainActivity)getActivity()).thumbnailItems.get(position).id;
			showReportOptions();
		} else {
			FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
			Fragment profileFragment = new ProfileFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("userId", ((MainActivity)getActivity()).thumbnailItems.get(position).id);
			bundle.putString("from", "SearchThumbnail");
			profileFragment.setArguments(bundle);
			// The profile is added over this fragment rather than replacing it, so this grid and
			// its scroll position stay in place underneath.
			transaction.add(R.id.container, profileFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AppLog.logDebugWithTag(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.search_thumbnail_fragment, container, false);
		// Views must be bound here, before the adapter or the scroll listener touches
		// thumbnailGrid or btnNextSearch.
		unbinder = ButterKnife.bind(this, view);

		if (getActivity() == null) {
			return view;
		}

		appContext = getActivity().getApplicationContext();
		api = ((AppController)getActivity().getApplication()).getApi();

		if (getArguments() != null) {
			searchPoint = getArguments().getInt("searchPoint", 0);
			// Only a positive value turns on the points search. A missing argument or 0 leaves it
			// off.
			if (searchPoint > 0) {
				hasSearchPoint = true;
			}
		}

		// The adapter wraps the activity's list, so rows appended by appendSearchResults show
		// after notifyDataSetChanged.
		thumbnailAdapter = new ThumbnailAdapter(getActivity(), R.layout.search_thumbnail_item, ((MainActivity)getActivity()).thumbnailItems);
		thumbnailGrid.setAdapter(thumbnailAdapter);
		thumbnailGrid.setOnScrollListener(scrollListener);

		// A non-empty list means results from an earlier view are still there, so no request is
		// made and the grid simply shows them again.
		if (((MainActivity)getActivity()).thumbnailItems.size() == 0) {
			pageIndex = 0;
			endReached = false;
			// An empty list loads fresh results already, so a pending reload is not run again.
			ClientUtils.putSharedInt(appContext, "rakuen", "REGIST_RELOAD", 0);
			if (ClientUtils.getSharedInt(appContext, "rakuen", "REGIST_CD") == 1) {
				loadNextPageProvisional();
			} else {
				searchWithFilters();
			}
		}

		return view;
	}

	private void loadNextPageProvisional() {

		if (getActivity() == null) {
			return;
		}

		// The loading flag is set before the request so the scroll listener hides the next button
		// until rows arrive or the request fails.
		loading = true;
		((MainActivity)getActivity()).showProgressDialog();
		api.provisionalSearch(
			ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"),
			1,
			ClientUtils.getSharedString(appContext, "rakuen", "LATITUDE"),
			ClientUtils.getSharedString(appContext, "rakuen", "LONGITUDE"),
			pageIndex
		).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable throwable) {
				AppLog.logDebugWithTag("onFailure", " Throwable " + throwable);
				onPageFailed();

				if (!isDetached() && getActivity() != null) {
					((MainActivity)getActivity()).dismissProgressDialog();
					ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
				}
			}


			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				if (!isDetached() && getActivity() != null) {
					if (response.isSuccessful()) {
						ArrayList<ArrayList<String>> listAll = ClientUtils.parseTable(response.body());
						// The server reports errors as a first row starting with "FAILED" and
						// shows the second cell of that row as the message. Any other reply,
						// including an empty one, is treated as rows.
						if (listAll.size() > 0 && listAll.get(0).get(0).equals("FAILED")) {
							onPageFailed();
							((MainActivity)getActivity()).dismissProgressDialog();
							ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, listAll.get(0).get(1), R.string.dialogOk);
						} else {
							// Rows are appended before the progress dialog is dismissed.
							appendSearchResults(listAll);
							((MainActivity)getActivity()).dismissProgressDialog();
						}
					} else {
						onPageFailed();
						((MainActivity)getActivity()).dismissProgressDialog();
						ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
					}
				}
			}
		});
	}

	private void searchWithFilters() {

		if (getActivity() == null) {
			return;
		}

		loading = true;
		((MainActivity)getActivity()).showProgressDialog();

		int points = 0;
		// Points are sent only while the argument-driven flag is still set; otherwise 0 is sent.
		if (hasSearchPoint && searchPoint > 0) {
			points = searchPoint;
		}

		// Example: a stored sex of 2 is sent as "1" and a stored 0 is sent as null. Ages and
		// heights are sent unshifted, so a stored age of 30 is sent as "30". An empty search word
		// is sent as null.
		int sexIndex = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_SEX");
		int ageFrom = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_AGE1_INT");
		int ageTo = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_AGE2_INT");
		int areaId = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_AREA");
		int heightFrom = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_HEIGHT1_INT");
		int heightTo = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_HEIGHT2_INT");
		int body = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM1");
		int marriage = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM2");
		int childCount = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM3");
		int bloodType = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM4");
		int marriageWish = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM5");
		int attachment = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_ATTACHMENT");
		String searchWords = ClientUtils.getSharedString(appContext, "rakuen", "SEARCH_WORD");

		// Stored selections are 1-based with 0 meaning "not set"; most are sent 0-based
		api.thumbnailSearch(
			ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"),
			points,
			ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_ORDER"),
			sexIndex > 0 ? String.valueOf(sexIndex - 1) : null,
			ageFrom > 0 ? String.valueOf(ageFrom) : null,
			ageTo > 0 ? String.valueOf(ageTo) : null,
			areaId > 0 ? String.valueOf(areaId - 1) : null,
			heightFrom > 0 ? String.valueOf(heightFrom) : null,
			heightTo > 0 ? String.valueOf(heightTo) : null,
			body > 0 ? String.valueOf(body - 1) : null,
			marriage > 0 ? String.valueOf(marriage - 1) : null,
			childCount > 0 ? String.valueOf(childCount - 1) : null,
			bloodType > 0 ? String.valueOf(bloodType - 1) : null,
			marriageWish > 0 ? String.valueOf(marriageWish - 1) : null,
			attachment > 0 ? String.valueOf(attachment - 1) : null,
			searchWords.length() > 0 ? searchWords : null,
			ClientUtils.getSharedString(appContext, "rakuen", "LATITUDE"),
			ClientUtils.getSharedString(appContext, "rakuen", "LONGITUDE"),
			pageIndex
		).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable throwable) {
				AppLog.logDebugWithTag("onFailure", " Throwable " + throwable);
				onPageFailed();

				if (!isDetached() && getActivity() != null) {
					((MainActivity)getActivity()).dismissProgressDialog();
					ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
				}
			}


			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				if (!isDetached() && getActivity() != null) {
					((MainActivity)getActivity()).dismissProgressDialog();

					if (response.isSuccessful()) {
						ArrayList<ArrayList<String>> listAll = ClientUtils.parseTable(response.body());
						// The size check comes first, so a short "FAILED" row cannot index past
						// its end. A "GERROR" third cell gets the point error dialog instead of
						// the server message.
						if (listAll.size() > 0 && listAll.get(0).size() > 2 && listAll.get(0).get(0).equals("FAILED") && listAll.get(0).get(2).equals("GERROR")) {
							onPageFailed();
							((MainActivity)getActivity()).showPointErrorDialog(false);
						} else if (listAll.size() > 0 && listAll.get(0).get(0).equals("FAILED")) {
							onPageFailed();
							ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, listAll.get(0).get(1), R.string.dialogOk);
						} else {
							// A successful search consumes the points request, so later pages are
							// sent with 0 points.
							hasSearchPoint = false;
							appendSearchResults(listAll);
						}
					} else {
						onPageFailed();
						ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
					}
				}
			}
		});
	}

	/**
	 * A failed page is asked for again by the next tap, and the next button may show again.
	 */
	private void onPageFailed() {
		loading = false;
		pageIndex--;
	}

	private void appendSearchResults(ArrayList<ArrayList<String>> listAll) {

		if (getActivity() == null) {
			return;
		}

		// An empty page marks the end, which keeps the next button hidden, and resets the page
		// counter to 0.
		if (listAll.size() == 0) {
			pageIndex = 0;
			endReached = true;
		}

		int registCd = ClientUtils.getSharedInt(appContext, "rakuen", "REGIST_CD");
		// The flag is read again here, so rows are parsed in the layout of the current
		// registration state.
		boolean isProvisional = (registCd == 1);

		for (ArrayList<String> list : listAll) {
			ThumbnailItem item = new ThumbnailItem();

			// Rows for provisional registrations carry fewer columns in a different order
			if (isProvisional) {
				// Provisional row: image URL, online flag, user id. Online is true only when the
				// cell is exactly "1".
				item.thumbnailUrl = list.get(0);

				if (list.get(1).equals("1")) {
					item.online = true;
				}

				item.id = Integer.parseInt(list.get(2));
			} else {
				// Full row: id, sex, image URL, online flag, and from the sixth cell on an
				// optional introduction, read only when the row has more than five cells.
				item.id = Integer.parseInt(list.get(0));
				item.sex = Integer.parseInt(list.get(1));
				item.thumbnailUrl = list.get(2);

				if (list.get(3).equals("1")) {
					item.online = true;
				}

				if (list.size() > 5) {
					item.introduction = list.get(5);
				}
			}

			((MainActivity)getActivity()).thumbnailItems.add(item);
		}

		// The grid is refreshed once after all rows are added. Loading is cleared last, so the
		// next button can only return once the new rows are in the list.
		thumbnailAdapter.notifyDataSetChanged();
		loading = false;
	}

	private void showReportOptions() {
		// The choice is reset to 0 so the stored index matches the item preselected in the dialog.
		// Only the Cancel and OK buttons close it.
		reportType = 0;
		new AlertDialog.Builder(getActivity())
			.setCancelable(false)
			.setTitle(R.string.dialogMessage41)
			.setSingleChoiceItems(R.array.provisionalReportItems, reportType, (dialog, which) -> onReportTypeSelected(dialog, which))
			.setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onReportNextStep(dialog, which))
			.setNegativeButton(getString(R.string.dialogCancel), null)
			.show();
	}

	private void onReportTypeSelected(DialogInterface dialog, int which) {
		reportType = which;
	}

	private void onReportNextStep(DialogInterface dialog, int which) {

		// Indexes other than 0 and 1 close the dialog with no action.
		if (reportType == 0) {
			getParentFragmentManager().beginTransaction()
				.add(R.id.container, new RegistProfileFragment())
				.addToBackStack(null)
				.commit();
		} else if (reportType == 1) {
			new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.dialogMessage42))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.dialogYes), (dlg, btn) -> onReportConfirmed(dlg, btn))
				.setNegativeButton(getString(R.string.dialogNo), null)
				.show();
		}
	}

	private void onReportConfirmed(DialogInterface dialog, int which) {
		submitReport();
	}

	private void submitReport() {

		if (getActivity() == null) {
			return;
		}

		((MainActivity)getActivity()).showProgressDialog();

		// The reply is split on tabs and its first cell decides the outcome. "SUCCESS" shows a
		// notice whose OK clears the list and reloads page 0 with a provisional search. "FAILED"
		// shows the second cell as the message. An empty, unknown or unsuccessful reply falls
		// through to the generic error.
		api.blockUser(
			ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"),
			selectedUserId
		).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable throwable) {
				AppLog.logDebugWithTag("onFailure", " Throwable " + throwable);

				if (!isDetached() && getActivity() != null) {
					((MainActivity)getActivity()).dismissProgressDialog();
					ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
				}
			}


			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				if (!isDetached() && getActivity() != null) {
					((MainActivity)getActivity()).dismissProgressDialog();

					if (response.isSuccessful()) {
						ArrayList<String> list = ClientUtils.splitTabList(response.body());

						if (list.size() != 0) {
							if (list.get(0).equals("SUCCESS")) {
								new AlertDialog.Builder(getActivity())
									.setMessage(R.string.dialogMessage43)
									.setCancelable(false)
									.setPositiveButton(R.string.dialogOk, (dialog, which) -> {
										((MainActivity)getActivity()).thumbnailItems.clear();
										pageIndex = 0;
										endReached = false;
										loadNextPageProvisional();
									})
									.show();
								// The return stops the generic error dialog below from also
								// showing.
								return;
							}

							if (list.get(0).equals("FAILED")) {
								ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, list.get(1), R.string.dialogOk);
								return;
							}
						}
					}

					ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
				}
			}
		});
	}

	/**
	 * Reads rows from the activity's list rather than its own copy, so getCount reports 0 once the
	 * fragment is detached.
	 */
	class ThumbnailAdapter extends ArrayAdapter<ThumbnailItem> {

		ThumbnailAdapter(Context context, int resource, List<ThumbnailItem> objects) {
			super(context, resource, objects);
		}

		public class ViewHolder {
			@BindView(R.id.thumbnail) ImageView thumbnail;

			public ViewHolder(View v) {
				ButterKnife.bind(this, v);
			}
		}

		@Override
		public int getCount() {
			if (getActivity() == null) {
				return 0;
			} else {
				return ((MainActivity)getActivity()).thumbnailItems.size();
			}
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, because items carry no separate stable key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			// A recycled cell already carries its holder as its tag, so lookups are done only
			// once, when a cell is first inflated.
			if (convertView != null) {
				holder = (ViewHolder)convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.search_thumbnail_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}

			final ThumbnailItem item = getItem(position);

			if (item == null) {
				return convertView;
			}

			// Items with a URL load that image scaled to fit. Items without one get a placeholder:
			// sex 1 uses no_image_female, and any other value uses no_image_male. All three use
			// the same rounded-corner transform.
			if (!TextUtils.isEmpty(item.thumbnailUrl)) {
				Picasso.with(getActivity())
					.load(item.thumbnailUrl)
					.transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build())
					.fit()
					.into(holder.thumbnail);
			} else if (item.sex == 1) {
				Picasso.with(getActivity())
					.load(R.drawable.no_image_female)
					.transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build())
					.into(holder.thumbnail);
			} else {
				Picasso.with(getActivity())
					.load(R.drawable.no_image_male)
					.transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build())
					.into(holder.thumbnail);
			}

			return convertView;
		}
	}

	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The button shows only when the last row is visible. Example: with 30 rows, first
			// visible 24 and 6 visible, 24 + 6 = 30, so it shows, unless a request is running or
			// the end was reached.
			if (!loading && (totalItemCount == (firstVisibleItem + visibleItemCount)) && !endReached) {
				btnNextSearch.setVisibility(View.VISIBLE);
			} else {
				btnNextSearch.setVisibility(View.GONE);
			}
		}
	};
}
