/*
 * Lists favorite users returned by the API and lets the user open a profile or delete an entry.
 * onCreateView binds the views, builds an adapter over the shared favorites list and, when that
 * list is empty, calls fetchFavorites, whose callback parses the reply into FavoriteItem rows. A
 * long press records selectedIndex and asks for confirmation; on Yes, deleteFavorite sends the
 * removal and, on SUCCESS, clears the list and fetches it again. Both requests show the host
 * activity's progress dialog and send the session key stored in shared preferences.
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
import butterknife.OnItemLongClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class FavoriteFragment extends Fragment {

  /**
   * Owned by the fragment instance rather than its view, so it outlives onDestroyView; the adapter
   * reads this same list, and populateFavorites only appends to it.
   */
  private final List<FavoriteItem> favorites = new ArrayList<>();

  private FavoriteListAdapter adapter;

  @BindView(R.id.listView)
  ListView listView;

  private Context context;
  private RakuenApi apiService;
  private Unbinder unbinder;

  /**
   * Position chosen by the last long press; deleteFavorite reads it after the dialog's Yes.
   */
  private int selectedIndex = 0;

  private void fetchFavorites() {

    if (getActivity() == null) {
      return;
    }

    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.showProgressDialog();

    String sessionId = ClientUtils.getSharedString(context, "rakuen", "ONETIME_KEY");

    Call<String> call = apiService.getFavorites(sessionId);
    call.enqueue(new Callback<String>() {

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        AppLog.logDebugWithTag("onFailure", " Throwable " + t);
        // The callback can arrive after the screen has changed. isDetached() or a null getActivity() stops it before
        // any UI is touched.
        if (isDetached() || getActivity() == null) return;

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.dismissProgressDialog();

        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage,
            R.string.dialogOk);
      }

      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        if (isDetached() || getActivity() == null) return;

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.dismissProgressDialog();

        // An HTTP status outside 2xx gets the generic error dialog and leaves the list as it was.
        if (!response.isSuccessful()) {
          ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage,
              R.string.dialogOk);
          return;
        }

        ArrayList<ArrayList<String>> rows = ClientUtils.parseTable(response.body());
        // A first row whose first cell is FAILED is an error reply, and its second cell is the
        // message shown; otherwise every row is a favorite, and zero rows leave the list empty.
        if (rows.size() > 0 && rows.get(0).get(0).equals("FAILED")) {
          ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, rows.get(0).get(1),
              R.string.dialogOk);
        } else {
          populateFavorites(rows);
        }
      }
    });
  }

  private void onDeleteConfirmed(DialogInterface dialog, int which) {
    deleteFavorite();
  }

  /**
   * Maps columns 0 user id, 1 nickname, 3 location, 4 self-introduction, 5 thumbnail URL and 6
   * gender, skipping column 2; each row needs seven cells, and a non-numeric id or gender throws
   * NumberFormatException.
   */
  private void populateFavorites(ArrayList<ArrayList<String>> rows) {
    for (ArrayList<String> row : rows) {
      FavoriteItem favorite = new FavoriteItem();
      favorite.userId = Integer.parseInt(row.get(0));
      favorite.nickname = row.get(1).trim();
      favorite.location = row.get(3);
      favorite.selfIntroduction = row.get(4).trim();
      favorite.thumbnailUrl = row.get(5);
      favorite.gender = Integer.parseInt(row.get(6));
      favorites.add(favorite);
    }

    adapter.notifyDataSetChanged();
  }

  private void deleteFavorite() {
    if (getActivity() == null) {
      return;
    }

    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.showProgressDialog();

    String sessionId = ClientUtils.getSharedString(context, "rakuen", "ONETIME_KEY");

    // The user id comes from the row at selectedIndex when the request is built, not when the
    // reply arrives.
    Call<String> call =
        apiService.removeFavorite(sessionId, favorites.get(selectedIndex).userId);
    call.enqueue(new Callback<String>() {

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        AppLog.logDebugWithTag("onFailure", " Throwable " + t);
        if (isDetached() || getActivity() == null) return;

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.dismissProgressDialog();

        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage,
            R.string.dialogOk);
      }

      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        if (isDetached() || getActivity() == null) return;

        if (!response.isSuccessful()) {
          MainActivity mainActivity = (MainActivity) getActivity();
          mainActivity.dismissProgressDialog();

          ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage,
              R.string.dialogOk);
          return;
        }

        // The reply is split into a flat list whose first value is the status: SUCCESS, FAILED
        // with a message in the second value, or anything else, which gets the generic error.
        ArrayList<String> values = ClientUtils.splitTabList(response.body());
        if (values.size() == 0) {
          MainActivity mainActivity = (MainActivity) getActivity();
          mainActivity.dismissProgressDialog();

          ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage,
              R.string.dialogOk);
          return;
        }
        if (values.get(0).equals("SUCCESS")) {
          // 削除成功
          favorites.clear();
          // Clearing first avoids duplicate entries, since populateFavorites appends. The progress
          // dialog stays open on this path, and fetchFavorites' own callbacks dismiss it.
          adapter.notifyDataSetChanged();
          fetchFavorites();
          return;
        }
        if (values.get(0).equals("FAILED")) {
          // 削除失敗
          MainActivity mainActivity = (MainActivity) getActivity();
          mainActivity.dismissProgressDialog();

          ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, values.get(1),
              R.string.dialogOk);
          return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.dismissProgressDialog();

        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage,
            R.string.dialogOk);
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick(R.id.tabRight)
  public void clickBtnVisitLog() {
    // replace removes this fragment's view, so onDestroyView unbinds; after Back, onCreateView
    // runs again and skips the fetch because favorites is still filled.
    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
    transaction.replace(R.id.container, new VisitLogFragment());
    transaction.addToBackStack(null);
    transaction.commit();
  }

  /**
   * Back, Home and Point share this handler; the activity picks the action from the clicked id.
   */
  @OnClick({R.id.btnFooterBack, R.id.btnFooterHome, R.id.btnFooterPoint})
  public void clickFooterButtons(View v) {
    if (getActivity() == null) {
      return;
    }
    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.onFooterButtonClick(v.getId());
  }

  @OnItemClick(R.id.listView)
  public void clickList(int position) {
    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

    // create fragment
    Fragment profileFragment = new ProfileFragment();
    // data to fragment
    Bundle args = new Bundle();
    args.putInt("userId", favorites.get(position).userId);
    args.putString("from", "Favorite");
    profileFragment.setArguments(args);

    // Profile is shown with add(...), where clickBtnVisitLog uses replace(...).
    transaction.add(R.id.container, profileFragment);
    // Because add keeps this fragment and its bound list underneath, popping the back stack
    // returns to it without recreating the view or fetching again.
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @OnItemLongClick(R.id.listView)
  public boolean longClickList(int position) {
    selectedIndex = position;

    // Back presses and outside taps cannot cancel the dialog; No has no listener and just closes
    // it.
    new AlertDialog.Builder(getActivity()).setCancelable(false)
        .setTitle(getString(R.string.dialogMessage18))
        .setPositiveButton(getString(R.string.dialogYes),
            (dialog, id) -> onDeleteConfirmed(dialog, id))
        .setNegativeButton(getString(R.string.dialogNo), null)
        .show();

    // Returning true marks the long press as consumed, so the list does not also deliver an item
    // click.
    return true;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.favorite_fragment, container, false);
    // Binding must come before listView is used below; onDestroyView releases it through the
    // unbinder.
    unbinder = ButterKnife.bind(this, view);

    // Without getActivity(), no API or adapter is set up and the list stays empty.
    if (getActivity() == null) {
      return view;
    }

    apiService = ((AppController) getActivity().getApplication()).getApi();
    context = getActivity().getApplicationContext();

    adapter =
        new FavoriteListAdapter(getActivity(), R.layout.history_list_item, favorites);
    listView.setAdapter(adapter);

    // Fetching only when the list is empty lets a recreated view reuse loaded rows; a reply with
    // no rows means every view creation fetches again.
    if (favorites.size() == 0) {
      fetchFavorites();
    }

    return view;
  }

  /**
   * getCount reads favorites directly, the same list ArrayAdapter's getItem indexes by position.
   */
  public class FavoriteListAdapter extends ArrayAdapter<FavoriteItem> {
    FavoriteListAdapter(Context context, int resource, List<FavoriteItem> list) {
      super(context, resource, list);
    }

    @Override
    public int getCount() {
      return favorites.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A recycled row carries its ViewHolder in the view tag, set at first inflation, so the view
      // lookups run once per row view.
      if (convertView != null) {
        holder = (ViewHolder) convertView.getTag();
      } else {
        convertView = getLayoutInflater().inflate(R.layout.history_list_item, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }
      FavoriteItem item = getItem(position);
      // Rows are filled only while getActivity() exists. Otherwise a recycled row keeps its previous
      // contents.
      if (item != null && getActivity() != null) {
        RequestCreator req;
        // A thumbnail URL is loaded resized to the view with 60dp rounded corners; without one,
        // gender 1 gets the female placeholder and any other value gets the male one.
        if (!TextUtils.isEmpty(item.thumbnailUrl)) {
          req = Picasso.with(getActivity())
              .load(item.thumbnailUrl)
              .transform(new RoundedTransformationBuilder()
                  .borderWidthDp(0f)
                  .cornerRadiusDp(60f)
                  .oval(false)
                  .build())
              .fit();
        } else {
          if (item.gender == 1) {
            req = Picasso.with(getActivity()).load(R.drawable.no_image_female);
          } else {
            req = Picasso.with(getActivity()).load(R.drawable.no_image_male);
          }
        }
        // Picasso cancels any earlier request on the same ImageView, so a recycled row does not
        // receive a stale image.
        req.into(holder.thumbnail);

        holder.nickName.setText(item.nickname);
        holder.selfIntroduction.setText(item.selfIntroduction);
      }
      return convertView;
    }

    public class ViewHolder {
      @BindView(R.id.thumbnail)
      ImageView thumbnail;

      @BindView(R.id.nickName)
      TextView nickName;

      @BindView(R.id.selfIntroduction)
      TextView selfIntroduction;

      public ViewHolder(View view) {
        ButterKnife.bind(this, view);
      }
    }
  }

  private static class FavoriteItem {
    int userId;
    String nickname;
    String location;
    String selfIntroduction;
    String thumbnailUrl;
    int gender;
  }
}
