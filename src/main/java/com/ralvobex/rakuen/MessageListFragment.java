/*
 * Shows the user's messages, reloaded from the server each time the fragment resumes, with a
 * three-way filter chosen by tabs. loadMessages fetches a tab-separated table, setMessages turns
 * each row into a MessageItem in the shared messages list, and the adapter renders that list.
 * tabMode selects all rows (0), rows whose type is not 3 (2), or only type-3 information rows (3).
 * getCount and getRawPosition apply the same test, so visible positions are mapped back to indexes
 * in messages before any lookup. Taps open a chat, and long presses offer deletion through the
 * server.
 */
package com.ralvobex.rakuen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class MessageListFragment extends Fragment {

	public static final String TAG = "MessageListFragment";



	private AppController appController;
	private  RakuenApi apiService;
	private Context appContext;
	private Unbinder unbinder;

	@BindView(R.id.tabLeft)
	TextView tabLeft;
	@BindView(R.id.tabCenter)
	TextView tabCenter;
	@BindView(R.id.tabRight)
	TextView tabRight;

	@BindView(R.id.messageList)
	ListView messageList;
	@BindView(R.id.webBanner)
	WebView webBanner;

	private MessageListAdapter messageListAdapter;

	/**
	 * Backing list shared with the adapter. It holds every row whatever the filter, and each load
	 * clears and refills it.
	 */
	private final List<MessageItem> messages = new ArrayList<>();

	/**
	 * 0 shows all rows, 2 shows rows whose messageType is not 3, and 3 shows only type 3; no other
	 * value is assigned. Because it is a field of the fragment, it survives onDestroyView, so a
	 * rebuilt view keeps the last chosen filter.
	 */
	private int tabMode = 0;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the view fields bound in onCreateView. The binding throws if it is unbound twice.
		unbinder.unbind();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() == null) {
			return;
		}
		// Reloads on every onResume call, so the list is rebuilt each time.
		loadMessages();

	}
	// サーバーからメッセージデータを取り出す
	private void loadMessages(){
		if(getActivity() == null) {
			return;
		}
		((MainActivity)getActivity()).showProgressDialog();

		// The string stored under "ONETIME_KEY" in the "rakuen" shared strings goes with the
		// request. Retrofit runs the call in the background and reports back through the callback.
		Call<String> call = apiService.getAllMessages(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), 0);
		call.enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				AppLog.logDebugWithTag("onFailure", " Throwable "+t);
				// The reply may arrive after the fragment has left its activity. Returning early
				// avoids casting a null activity.
				if(isDetached() || getActivity() == null) {
					return;
				}
				((MainActivity)getActivity()).dismissProgressDialog();
				ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
			}
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if(isDetached() || getActivity() == null) {
					return;
				}
				((MainActivity)getActivity()).dismissProgressDialog();
				if(response.isSuccessful()){

					// parseTable yields one list of string columns per row.
					setMessages(ClientUtils.parseTable(response.body()));
				} else {
					ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
				}
			}
		});


	}
	// Message List をセットする
	private void setMessages(ArrayList<ArrayList<String>> dataList) {
		if(getActivity() == null) {
			return;
		}

		// Clearing first makes each load a full replacement, so rows that the server no longer
		// returns disappear.
		messages.clear();

		// Columns are: 0 id, 1 type, 2 user id (may be empty, then userId stays 0), 3 nickname, 4
		// distance, 5 title, 6 time, 7 content, 8 thumbnail URL, 9 favorite flag, 10 read flag, 11
		// deletable flag, and an optional 12 sex. A non-numeric id, type or sex throws
		// NumberFormatException.
		for (ArrayList<String> list : dataList){
			MessageItem message = new MessageItem();
			message.id = Long.parseLong(list.get(0));
			message.messageType = Integer.parseInt(list.get(1));
			if(list.get(2).length()>0){
				message.userId = Integer.parseInt(list.get(2));
			}
			message.nickName = list.get(3).trim();
			message.distance = list.get(4);
			message.title = list.get(5);
			message.messageTime = ClientUtils.formatRelativeTime(list.get(6), getActivity());
			message.content = list.get(7).trim();
			message.thumbnailUrl = list.get(8);

			if(list.get(9).equals("1")){
				message.favorite = true;
			}
			// Only "0" in column 10 marks a row unread; any other value counts as read.
			if(list.get(10).equals("0")){
				message.unread = true;
			}
			// Deletion needs "1" in column 11 and a type other than "3", so information rows are
			// never deletable.
			if(list.get(11).equals("1")){
				if(!list.get(1).equals("3")){
					// お知らせメッセージは削除不可とする
					message.deletable = true;
				}
			}
			// Column 12 is read only when present; shorter rows keep sex at 0.
			if(list.size() > 12){
				message.sex = Integer.parseInt(list.get(12));
			}
			messages.add(message);
		}

		// getCount recomputes from messages, so notifying is enough to show the new rows under the
		// current filter.
		messageListAdapter.notifyDataSetChanged();

	}

	// 実際に表示するposition位置から元データでの位置をかえす
	public int getRawPosition(int position){
		// With tabMode 0, position is returned unchanged. Otherwise the loop counts only rows that
		// pass the filter and returns the raw index of the match whose count equals position.
		// Example: types [1,3,2], tabMode 2, position 1: raw 0 is visible 0, raw 1 is skipped, raw
		// 2 is visible 1, so 2 is returned. If position is past the filtered rows, the number of
		// matches is returned.
		if(tabMode == 0){
			return position;
		}
		int numMessage = messages.size();
		int index = 0;
		for (int rawIndex = 0; rawIndex < numMessage ; rawIndex ++){
			if((tabMode == 2 && messages.get(rawIndex).messageType != 3)
					|| (tabMode == 3 && messages.get(rawIndex).messageType == 3)){
				if(index == position){
					return rawIndex;
				}
				index ++;
			}
		}
		return index;
	}

	@OnClick( {R.id.btnFooterBack, R.id.btnFooterHome, R.id.btnFooterPoint})
	public void clickFooterButtons(View view) {
		if(getActivity() == null) {
			return;
		}
		((MainActivity)getActivity()).onFooterButtonClick(view.getId());
	}

	@OnItemClick(R.id.messageList)
	public void clickMessageList(int position) {
		// The ListView reports the visible position, which must be mapped before it indexes
		// messages.
		int rawPosition = getRawPosition(position);

		FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
		Fragment fragment;
		Bundle bundle = new Bundle();
		// Information rows (type 3) open SystemChatFragment with only the message id. Other rows
		// open ChatFragment and also pass the user id and type.
		if (messages.get(rawPosition).messageType == 3){
			fragment = new SystemChatFragment();
		} else {
			fragment = new ChatFragment();
			bundle.putInt("userId", messages.get(rawPosition).userId);
			bundle.putInt("messageTypeCd", messages.get(rawPosition).messageType);
		}
		bundle.putLong("messageId", messages.get(rawPosition).id);
		fragment.setArguments(bundle);
		transaction.replace(R.id.container, fragment );
		// The back stack lets Back return to this list, and its onResume then reloads.
		transaction.addToBackStack(null);
		transaction.commit();
	}
	@OnItemLongClick(R.id.messageList)
	public boolean longClickMessageList(int position) {
		final int rawPosition = getRawPosition(position);
		// Rows that cannot be deleted, such as information messages, offer no delete dialog.
		if (!messages.get(rawPosition).deletable) {
			// Returning true still consumes the long press, so it does not also fire an item
			// click.
			return true;
		}

		// The positive button passes the raw index captured here to onDeleteConfirmed.
		// setCancelable(false) stops Back or an outside touch from dismissing the dialog.
		new AlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setTitle(R.string.dialogMessage12)
				.setPositiveButton(getString(R.string.dialogYes), (dialog, which) -> MessageListFragment.this.onDeleteConfirmed(rawPosition, dialog, which))
				.setNegativeButton(getString(R.string.dialogNo), null)
				.show();
		return true;
	}
	@OnClick( {R.id.tabLeft, R.id.tabRight})
	public void clickTab(View view) {
		// Left cycles 0→2→3→0 and right cycles 0→3→2→0, the same ring in opposite directions.
		// Example: from mode 0, left shows non-information rows and right shows information rows.
		switch (view.getId()) {
			case R.id.tabLeft:
				if (tabMode == 0) {
					tabMode = 2;
				} else if (tabMode == 2) {
					tabMode = 3;
				} else if (tabMode == 3) {
					tabMode = 0;
				}
				break;
			case R.id.tabRight:
				if (tabMode == 0) {
					tabMode = 3;
				} else if (tabMode == 2) {
					tabMode = 0;
				} else if (tabMode == 3) {
					tabMode = 2;
				}
				break;
		}
		updateTabLabels();
		messageListAdapter.notifyDataSetChanged();

		// Jumps to the top, since visible positions change meaning under a new filter.
		messageList.setSelection(0);

	}


	/**
	 * Called from the confirm dialog's positive button with the raw index chosen at the long
	 * press.
	 */
	private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
		deleteMessage(position);
	}


	// メッセージを削除する
	private void deleteMessage(int rawPosition) {
		if(getActivity() == null) {
			return;
		}
		((MainActivity)getActivity()).showProgressDialog();

		// rawPosition is a raw index into messages, not a visible position.
		Call<String> call = apiService.deleteMessages(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), messages.get(rawPosition).id, messages.get(rawPosition).messageType);
		call.enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				AppLog.logDebugWithTag("onFailure", " Throwable "+t);
				if(isDetached() || getActivity() == null) {
					return;
				}
				((MainActivity)getActivity()).dismissProgressDialog();

				ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if(isDetached() || getActivity() == null) {
					return;
				}
				((MainActivity)getActivity()).dismissProgressDialog();

				if(response.isSuccessful()){

					// The reply is a tab-separated list: "SUCCESS", or "FAILED" followed by a
					// message shown to the user. Anything else, or an empty reply, ends in the
					// generic error.
					ArrayList<String> msg = ClientUtils.splitTabList(response.body());
					if(msg.size() == 0 ) {
						ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
						return;
					}
					if(msg.get(0).equals("SUCCESS")){
						// The adapter was built over messages, so removing through it drops the
						// row from the backing list before the redraw.
						messageListAdapter.remove(messages.get(rawPosition));
						messageListAdapter.notifyDataSetChanged();
						return;
					}
					if(msg.get(0).equals("FAILED")){
						ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, msg.get(1), R.string.dialogOk);
						return;
					}
				}
				ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
			}
		});


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		AppLog.logDebugWithTag(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.message_list_fragment, container, false);
		// Binding happens before the activity check, so unbinder is always set for onDestroyView
		// even when the setup below is skipped.
		unbinder = ButterKnife.bind(this, view);

		if(getActivity() == null) {
			return view;
		}
		appController = (AppController) getActivity().getApplication();
		apiService = appController.getApi();
		appContext = getActivity().getApplicationContext();

		// A "system" argument set to true opens the list filtered to information rows.
		if(getArguments() != null &&  getArguments().getBoolean("system", false)){
			tabMode = 3;
		}
		// The labels follow tabMode, which outlives the view.
		updateTabLabels();

		// The adapter is built over messages, so setMessages and deletion change what it shows.
		messageListAdapter = new MessageListAdapter(getActivity(), R.layout.message_list_item, messages);
		messageList.setAdapter(messageListAdapter);

		setupBanner();

		return view;
	}
	private void updateTabLabels() {
		// tabCenter names the current filter. tabLeft and tabRight name the filters that a click
		// on them switches to, matching the rings in clickTab.
		switch (tabMode) {
			case 0:
				tabLeft.setText(getString(R.string.tabIndividualMessage));
				tabCenter.setText(getString(R.string.tabAllMessage));
				tabRight.setText(getString(R.string.tabInformationMessage));
				break;
			case 2:
				tabLeft.setText(getString(R.string.tabInformationMessage));
				tabCenter.setText(getString(R.string.tabIndividualMessage));
				tabRight.setText(getString(R.string.tabAllMessage));
				break;
			case 3:
				tabLeft.setText(getString(R.string.tabAllMessage));
				tabCenter.setText(getString(R.string.tabInformationMessage));
				tabRight.setText(getString(R.string.tabIndividualMessage));
				break;
		}
	}
	private void setupBanner(){

		// bannerUrl is loaded into the banner. If it is empty, the banner is left as laid out.
		if(TextUtils.isEmpty(appController.bannerUrl)) {
			return;
		}
		// Links followed inside the banner open in WebViewActivity. Returning true keeps the
		// banner itself from navigating.
		webBanner.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				MessageListFragment.this.startActivity(intent);
				return true;
			}
		});
		webBanner.getSettings().setJavaScriptEnabled(true);
		webBanner.loadUrl(appController.bannerUrl);
		// The banner becomes visible only here, after a URL has been loaded.
		webBanner.setVisibility(View.VISIBLE);
	}

	/**
	 * One parsed row of the server table. The flags default to false, and id and userId to 0, when
	 * no column sets them.
	 */
	private static class MessageItem{
		long id = 0;
		int messageType;
		int userId = 0;
		String nickName;
		String distance;
		String title;
		String messageTime;
		String content;
		String thumbnailUrl;
		int sex;
		boolean favorite = false;
		boolean unread = false;
		boolean deletable = false;

	}

	/**
	 * Counts and looks up rows through tabMode, so visible positions differ from indexes in
	 * messages.
	 */
	public class MessageListAdapter extends ArrayAdapter<MessageItem> {


		MessageListAdapter(Context context, int textViewResourceId, List<MessageItem> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getCount(){
			// Uses the same filter test as getRawPosition; the two must change together or
			// positions map to the wrong rows. Example: types [1,3,2] give a count of 3 in mode 0,
			// 2 in mode 2 and 1 in mode 3.
			int numMessages = messages.size();
			if(tabMode == 0){
				return numMessages;
			} else {
				int numDisplay = 0;
				for (int i = 0; i < numMessages; i++){
					if((tabMode == 2 && messages.get(i).messageType !=  3)||
							(tabMode == 3 && messages.get(i).messageType ==  3)){
						numDisplay ++;
					}

				}
				return numDisplay;

			}
		}

		@Override
		public long getItemId(int position) {
			// The id is the visible position, not the message id.
			return position;
		}
		// UI の設定を行う
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder h;
			// A recycled row already carries its holder in its tag, so view lookups run once per
			// inflated row.
			if (convertView != null) {
				h = (ViewHolder) convertView.getTag();

			} else {

				convertView = getLayoutInflater().inflate(R.layout.message_list_item, parent, false);
				h = new ViewHolder(convertView);
				convertView.setTag(h);

			}


			// getItem indexes the full list, so the visible position is mapped first.
			MessageItem item = getItem(getRawPosition(position));
			if(item != null && getActivity() != null){
				// A row with a thumbnail URL draws it with rounded corners. Without one, type-3
				// rows get the information icon, and other rows get a placeholder where sex 1
				// picks the female image and any other value the male one.
				if (!TextUtils.isEmpty(item.thumbnailUrl)) {
					Picasso.with(getActivity()).load(item.thumbnailUrl).transform(
							new RoundedTransformationBuilder().borderWidthDp(0.0F).cornerRadiusDp(60.0F).oval(false).build()
					).fit().into(h.thumbnail);
				} else {
					if (item.messageType != 3){
						if(item.sex == 1){
							Picasso.with(getActivity()).load(R.drawable.no_image_female).into(h.thumbnail);
						} else {
							Picasso.with(getActivity()).load(R.drawable.no_image_male).into(h.thumbnail);
						}
					} else {
						Picasso.with(getActivity()).load(R.drawable.icon_information).into(h.thumbnail);
					}
				}

				h.messageTime.setText(item.messageTime);
				// Information rows show no nickname.
				h.nickName.setText(item.messageType == 3 ? null: item.nickName);
				h.content.setText(item.content);
				h.distance.setText(item.distance);

				if(item.unread){
					h.unread.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE keeps the badge's space, so the row layout does not shift between
					// read and unread rows.
					h.unread.setVisibility(View.INVISIBLE);
				}
				if(item.favorite){
					// Each branch sets a background, so a recycled row never keeps the previous
					// row's favorite look.
					h.layout.setBackgroundResource(R.drawable.background_favorite_list);
				} else {
					h.layout.setBackgroundResource(R.drawable.background_list);
				}

			}

			return convertView;
		}
		/**
		 * Holds the row's child views. They are bound once per inflated row and reused through the
		 * tag.
		 */
		public class ViewHolder  {

			@BindView(R.id.thumbnail)
			ImageView thumbnail;
			@BindView(R.id.nickName)
			TextView nickName;
			@BindView(R.id.messageTime)
			TextView messageTime;
			@BindView(R.id.content)
			TextView content;
			@BindView(R.id.distance)
			TextView distance;
			@BindView(R.id.unread)
			TextView unread;

			@BindView(R.id.layout)
			LinearLayout layout;

			public ViewHolder(View view) {
				ButterKnife.bind(this, view);
			}
		}
	}

}
