/*
 * Shows search results as a list of user rows backed by MainActivity's mapItems list, and
 * navigates from it to profile, settings, map and thumbnail screens. onCreateView binds the views,
 * reads an optional searchPoint argument and builds the adapter over mapItems, starting
 * requestSearch only when that list is empty. requestSearch turns stored search preferences into a
 * searchUsers call. Its callback parses the reply table and, on success, addSearchResults replaces
 * mapItems with one MapItem per row and refreshes the adapter. The adapter and clickSearchList
 * both index that same list by position.
 */
package com.ralvobex.rakuen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import model.MapItem;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class SearchListFragment extends Fragment {

	/**
	 * Filled by ButterKnife.bind in onCreateView and set back to null by unbind in onDestroyView.
	 */
	@BindView(R.id.searchList)
	ListView searchList;
	private SearchListAdapter adapter;

	private Context appContext;
	/**
	 * searchPoint comes from the "searchPoint" argument. hasSearchPoint is set only when that
	 * value is above 0 and is reset after a successful search, so a later search from the same
	 * instance sends 0 points.
	 */
	private int searchPoint = 0;
	private boolean hasSearchPoint = false;
	private Unbinder unbinder;

	private RakuenApi apiService;

	@Override
	public void onDestroyView() {
		// unbind needs the binding made in onCreateView; that binding throws if it is unbound
		// twice.
		super.onDestroyView();
		unbinder.unbind();
	}

	@OnClick
	public void clickBtnSearchSetting() {
		Bundle bundle = new Bundle();
		bundle.putString("from", "SearchList");
		Fragment fragment = new SearchSettingFragment();
		fragment.setArguments(bundle);
		// replace destroys this fragment's view, which runs onDestroyView, and the back stack
		// entry lets back return here.
		getParentFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}

	@OnItemClick
	public void clickSearchList(int position) {
		// The cast below needs getActivity(), so nothing happens while it is null.
		if (getActivity() == null) {
			return;
		}

		// position is an index into mapItems, the same list the adapter draws, so row n opens the
		// profile of mapItems.get(n).
		FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
		Fragment profileFragment = new ProfileFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("userId", ((MainActivity) getActivity()).mapItems.get(position).userId);
		bundle.putString("from", "SearchList");
		profileFragment.setArguments(bundle);
		// add, unlike the replace used by the tab and settings handlers, keeps this fragment and
		// its view under the profile.
		transaction.add(R.id.container, profileFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@OnClick
	public void clickTabLeft() {
		getParentFragmentManager().beginTransaction().replace(R.id.container, new SearchMapFragment()).addToBackStack(null).commit();
	}

	@OnClick
	public void clickTabRight() {
		getParentFragmentManager().beginTransaction().replace(R.id.container, new SearchThumbnailFragment()).addToBackStack(null).commit();
	}

	/**
	 * Shared by the three footer buttons; MainActivity receives only the view id to tell them
	 * apart.
	 */
	@OnClick
	public void clickFooterButtons(View view) {
		if (getActivity() == null) {
			return;
		}
		((MainActivity) getActivity()).onFooterButtonClick(view.getId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.search_list_fragment, container, false);
		unbinder = ButterKnife.bind(this, rootView);

		// Without getActivity() the view comes back with no API, context or adapter set.
		if (getActivity() == null) {
			return rootView;
		}

		// apiService and appContext are set only here, after the null check, so requestSearch
		// depends on onCreateView having passed it.
		apiService = ((AppController) getActivity().getApplication()).getApi();
		appContext = getActivity().getApplicationContext();

		if (getArguments() != null) {
			// A missing argument or a value of 0 or less leaves hasSearchPoint false; for example,
			// 30 sets it true and -5 does not.
			searchPoint = getArguments().getInt("searchPoint", 0);
			if (searchPoint > 0) {
				hasSearchPoint = true;
			}
		}

		// The adapter is given MainActivity's mapItems, the list that addSearchResults later
		// clears and fills.
		adapter = new SearchListAdapter(getActivity(),
				R.layout.search_list_item,((MainActivity) getActivity()).mapItems);

		searchList.setAdapter(adapter);

		// Rows already in mapItems are shown as they are. A new search runs only when the list is
		// empty, such as the first time or after a search that returned no rows.
		if (((MainActivity) getActivity()).mapItems.size() == 0) {
			requestSearch();
		}

		return rootView;
	}

	private void requestSearch() {

		if (getActivity() == null) {
			return;
		}
		((MainActivity) getActivity()).showProgressDialog();

		// For example, searchPoint 50 with hasSearchPoint still true sends 50; otherwise 0 is
		// sent.
		int points = 0;
		if (hasSearchPoint && searchPoint > 0) {
			points = searchPoint;
		}

		// Every filter is read from the "rakuen" shared store at call time, so values saved after
		// this fragment was created still apply.
		final int gender = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_SEX");
		final int age1 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_AGE1_INT");
		final int age2 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_AGE2_INT");
		final int area = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_AREA");
		final int height1 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_HEIGHT1_INT");
		final int height2 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_HEIGHT2_INT");
		final int param1 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM1");
		final int param2 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM2");
		final int param3 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM3");
		final int param4 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM4");
		final int param5 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM5");

		final int attachment = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_ATTACHMENT");
		final String searchWord = ClientUtils.getSharedString(appContext, "rakuen", "SEARCH_WORD");
		final String oneTimeKey = ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY");
		final int order = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_ORDER");

		final String lat = ClientUtils.getSharedString(appContext, "rakuen", "LATITUDE");
		final String lon = ClientUtils.getSharedString(appContext, "rakuen", "LONGITUDE");

		// A stored 0 means "not set" and is sent as null. Lines marked -1 are stored one higher
		// than sent, e.g. stored 3 becomes "2". Ages and heights go unchanged, e.g. 25 stays "25".
		// An empty search word is sent as null.
		apiService.searchUsers(oneTimeKey, points, order,
				gender > 0 ? String.valueOf(gender - 1) : null,// -1
				age1 > 0 ? String.valueOf(age1) : null,
				age2 > 0 ? String.valueOf(age2) : null,
				area > 0 ? String.valueOf(area - 1) : null,// -1
				height1 > 0 ? String.valueOf(height1) : null,
				height2 > 0 ? String.valueOf(height2) : null,
				param1 > 0 ? String.valueOf(param1 - 1) : null,// -1
				param2 > 0 ? String.valueOf(param2 - 1) : null,// -1
				param3 > 0 ? String.valueOf(param3 - 1) : null,// -1
				param4 > 0 ? String.valueOf(param4 - 1) : null,// -1
				param5 > 0 ? String.valueOf(param5 - 1) : null,// -1
				attachment > 0 ? String.valueOf(attachment - 1) : null,// -1
				searchWord.length() > 0 ? searchWord : null,
				lat, lon, null, null).enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				// A reply is ignored when isDetached() is true or getActivity() is null, so no dialog is touched
				// afterwards.
				if (isDetached() || getActivity() == null) {
					return;
				}
				((MainActivity) getActivity()).dismissProgressDialog();

				if (response.isSuccessful()) {

					// Each row is a list of column strings, and a first row beginning "FAILED"
					// marks an error reply.
					ArrayList<ArrayList<String>> resultArr = ClientUtils.parseTable(response.body());

					// "FAILED" with "GERROR" in the third column opens the point error dialog. Any
					// other "FAILED" row shows its second column as the message.
					if (resultArr.size() > 0 && resultArr.get(0).size() > 2
							&& resultArr.get(0).get(0).equals("FAILED")
							&& resultArr.get(0).get(2).equals("GERROR")) {

						((MainActivity) getActivity()).showPointErrorDialog(false);

					} else if (resultArr.size() > 0 && resultArr.get(0).get(0).equals("FAILED")) {

						ClientUtils.showAlertDialogWithMessage(getActivity(),
								R.string.dialogError, resultArr.get(0).get(1), R.string.dialogOk);

					} else {
						// Clearing first makes the new rows replace the previous results rather
						// than extend them.
						hasSearchPoint = false;

						((MainActivity) getActivity()).mapItems.clear();
						addSearchResults(resultArr);
					}

				} else {
					// An HTTP status outside 200–299 gets the generic error dialog.
					ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				// Logged before the detach check, so a failure is recorded even when no dialog
				// follows.
				AppLog.logDebugWithTag("onFailure", " Throwable " + t);

				if (isDetached() || getActivity() == null) {
					return;
				}
				((MainActivity) getActivity()).dismissProgressDialog();

				ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
			}
		});
	}

	/**
	 * Each row must have at least ten columns in a fixed order: id, nickname, gender, image URL,
	 * self-introduction, last login, latitude, longitude, distance and map flag. A short row, or
	 * non-numeric text in a number column, throws.
	 */
	private void addSearchResults(ArrayList<ArrayList<String>> resultArr) {

		if (getActivity() == null) {
			return;
		}
		for (ArrayList<String> strList : resultArr) {
			MapItem item = new MapItem();
			item.userId = Integer.parseInt(strList.get(0));// id
			item.nickName = strList.get(1).trim();// nick
			item.sex = Integer.parseInt(strList.get(2));// gender
			item.imageUrl = strList.get(3);// img url
			item.selfIntroduction = strList.get(4).trim();// sentence
			item.lastLogin = strList.get(5);
			item.latitude = Double.parseDouble(strList.get(6));
			item.longitude = Double.parseDouble(strList.get(7));
			item.distance = Double.parseDouble(strList.get(8));// dis
			// Only the exact string "1" sets showOnMap. Any other value leaves the field as
			// constructed.
			if (strList.get(9).equals("1")) {
				item.showOnMap = true;
			}
			((MainActivity) getActivity()).mapItems.add(item);
		}

		// One refresh after all rows are added redraws the list.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the same mapItems list it was built on. Its count is 0 while getActivity() is null.
	 */
	public class SearchListAdapter extends ArrayAdapter<MapItem> {

		SearchListAdapter(Context context, int resource, List<MapItem > items) {
			super(context, resource, items);
		}

		@Override
		public int getCount() {

			if (getActivity() == null) {
				return 0;
			}
			return ((MainActivity) getActivity()).mapItems.size();
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, not user ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView;
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder in its tag, so views are looked up
			// only when a row is first inflated.
			if (convertView != null) {
				rowView = convertView;
				viewHolder = (ViewHolder) rowView.getTag();
			} else {
				rowView = getLayoutInflater().inflate(R.layout.search_list_item, parent, false);
				viewHolder = new ViewHolder(rowView);
				rowView.setTag(viewHolder);
			}

			MapItem item = getItem(position);

			// With no item or no activity, the row is returned showing whatever a recycled view
			// last held.
			if (item != null && getActivity() != null) {

				RequestCreator request;
				// An image URL is loaded with 60dp rounded corners, no border, and fit to the
				// thumbnail size. Without one, sex 1 gets the female placeholder and any other
				// value the male one.
				if (!TextUtils.isEmpty(item.imageUrl)) {
					request = Picasso.with(getActivity()).load(item.imageUrl)
							.transform(new RoundedTransformationBuilder().borderWidthDp(0.0F).cornerRadiusDp(60.0F).oval(false).build()).fit();
				} else {
					if (item.sex == 1) {
						request = Picasso.with(getActivity()).load(R.drawable.no_image_female);
					} else {
						request = Picasso.with(getActivity()).load(R.drawable.no_image_male);
					}
				}

				request.into(viewHolder.thumbnail);

				viewHolder.nickName.setText(item.nickName);// nick
				viewHolder.selfIntroduction.setText(item.selfIntroduction);// sentence

				String distanceString;
				// Values below 1 are multiplied by 1000 and truncated, so 0.4567 shows 456 with
				// R.string.textM. Others are truncated whole, so 3.8 shows 3 with R.string.textKM.
				if (item.distance <1) {// distance
					distanceString = (int) (item.distance*1000) + getString(R.string.textM);
				} else {
					distanceString = (int) item.distance + getString(R.string.textKM);
				}
				viewHolder.distance.setText(distanceString);
			}
			return rowView;
		}

		/**
		 * ButterKnife.bind fills the four fields from one row view, and the holder then lives in
		 * that row's tag.
		 */
		public class ViewHolder {
			@BindView(R.id.thumbnail)
			ImageView thumbnail;
			@BindView(R.id.nickName)
			TextView nickName;
			@BindView(R.id.distance)
			TextView distance;
			@BindView(R.id.selfIntroduction)
			TextView selfIntroduction;

			public ViewHolder(View view) {
				ButterKnife.bind(this, view);
			}
		}
	}
}
