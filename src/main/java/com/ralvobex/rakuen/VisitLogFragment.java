/*
 * Lists the users who visited the signed-in user's profile and lets a tap open one of them.
 * onCreateView binds the views and builds the adapter over visitLogs. Only while that list is
 * empty, it calls fetchVisitLogs, which asks the API with the stored session key. The reply goes
 * through ClientUtils.parseTable, and populateVisitLogs appends the rows and refreshes the
 * adapter. The list belongs to the fragment, not the view, so a rebuilt view reuses it.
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

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the users who visited this user's profile. A tap opens that user's profile.
 */
public class VisitLogFragment extends Fragment {

  /**
   * アダプターと同じリスト。空のときだけ取得する
   */
  private final List<VisitLogItem> visitLogs = new ArrayList<>();

  /**
   * Created in onCreateView; populateVisitLogs needs it non-null, which holds because
   * fetchVisitLogs runs only after it is set.
   */
  private VisitLogListAdapter adapter;

  @BindView(R.id.listView)
  ListView listView;

  private Context context;
  private RakuenApi apiService;
  private Unbinder unbinder;

  private void fetchVisitLogs() {

    if (getActivity() == null) {
      return;
    }

    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.showProgressDialog();

    // The key saved under ONETIME_KEY in the rakuen preferences is what identifies the user to
    // getVisitLogs.
    String sessionId = ClientUtils.getSharedString(context, "rakuen", "ONETIME_KEY");

    Call<String> call = apiService.getVisitLogs(sessionId);
    call.enqueue(new Callback<String>() {

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        AppLog.logDebugWithTag("onFailure", " Throwable " + t);
        // The reply can arrive after the fragment has left its activity; in that case nothing is
        // shown and the progress dialog is not dismissed here.
        if (isDetached() || getActivity() == null) return;

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.dismissProgressDialog();

        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
            R.string.dialogErrorMessage, R.string.dialogOk);
      }

      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        if (isDetached() || getActivity() == null) return;

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.dismissProgressDialog();

        // An HTTP error status shows the generic error dialog, and the body is not parsed.
        if (!response.isSuccessful()) {
          ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
              R.string.dialogErrorMessage, R.string.dialogOk);
          return;
        }

        // 先頭行が "FAILED" ならその2列目がメッセージ
        ArrayList<ArrayList<String>> rows = ClientUtils.parseTable(response.body());
        // Example: a first row of FAILED followed by a message shows that message. Any other
        // result, including zero rows, goes to populateVisitLogs, which adds nothing for an empty
        // table.
        if (rows.size() > 0 && rows.get(0).get(0).equals("FAILED")) {
          ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError,
              rows.get(0).get(1), R.string.dialogOk);
        } else {
          populateVisitLogs(rows);
        }
      }
    });
  }

  /**
   * Appends rather than replaces, so each call grows visitLogs. Every row needs at least seven
   * columns and numeric id and gender columns, otherwise get or parseInt throws.
   */
  private void populateVisitLogs(ArrayList<ArrayList<String>> rows) {
    // 列: 0 id, 1 ニックネーム, 4 自己紹介, 5 サムネイルURL, 6 性別（お気に入りと同じ）
    for (ArrayList<String> row : rows) {
      VisitLogItem visitLog = new VisitLogItem();
      visitLog.userId = Integer.parseInt(row.get(0));
      visitLog.nickname = row.get(1).trim();
      visitLog.selfIntroduction = row.get(4).trim();
      visitLog.thumbnailUrl = row.get(5);
      visitLog.gender = Integer.parseInt(row.get(6));
      visitLogs.add(visitLog);
    }

    // The adapter wraps this same list, so a notify is enough to redraw the rows.
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the bindings so listView and the click listeners of the dead view are not held
    // after it is gone.
    unbinder.unbind();
  }

  @OnClick(R.id.tabLeft)
  public void clickBtnFavorite() {
    // お気に入りタブ
    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
    // replace removes this screen's view. With addToBackStack, Back restores it, and onCreateView
    // runs again without refetching because visitLogs is kept.
    transaction.replace(R.id.container, new FavoriteFragment());
    transaction.addToBackStack(null);
    transaction.commit();
  }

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
    // position indexes visitLogs directly, since the adapter shows that list in order.
    args.putInt("userId", visitLogs.get(position).userId);
    // ブロック後に showPage("VisitLog") でこの画面に戻る
    args.putString("from", "VisitLog");
    profileFragment.setArguments(args);

    // add keeps the visit log underneath the profile, unlike the tab's replace, so popping the
    // back stack reveals it unchanged.
    transaction.add(R.id.container, profileFragment);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.visit_log_fragment, container, false);
    // Binding happens before the activity check, so onDestroyView has an unbinder to release even
    // when the method returns early.
    unbinder = ButterKnife.bind(this, view);

    if (getActivity() == null) {
      return view;
    }

    apiService = ((AppController) getActivity().getApplication()).getApi();
    context = getActivity().getApplicationContext();

    adapter =
        new VisitLogListAdapter(getActivity(), R.layout.history_list_item, visitLogs);
    listView.setAdapter(adapter);

    // 取得済みならビューの作り直しでは取得しない
    if (visitLogs.size() == 0) {
      fetchVisitLogs();
    }

    return view;
  }

  public class VisitLogListAdapter extends ArrayAdapter<VisitLogItem> {
    VisitLogListAdapter(Context context, int resource, List<VisitLogItem> list) {
      super(context, resource, list);
    }

    @Override
    public int getCount() {
      return visitLogs.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A recycled row carries its ViewHolder in its tag, so lookups by id happen only when a row
      // is first inflated.
      if (convertView != null) {
        holder = (ViewHolder) convertView.getTag();
      } else {
        convertView = getLayoutInflater().inflate(R.layout.history_list_item, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }
      VisitLogItem item = getItem(position);
      // Picasso needs a live activity; while the fragment is detached, the row keeps whatever the
      // recycled view last showed.
      if (item != null && getActivity() != null) {
        RequestCreator req;
        // A null or empty URL falls back to a placeholder: gender 1 picks the female image, and
        // every other value picks the male one.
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
          // サムネイルがない場合は性別の画像
          if (item.gender == 1) {
            req = Picasso.with(getActivity()).load(R.drawable.no_image_female);
          } else {
            req = Picasso.with(getActivity()).load(R.drawable.no_image_male);
          }
        }
        req.into(holder.thumbnail);

        holder.nickName.setText(item.nickname);
        holder.selfIntroduction.setText(item.selfIntroduction);
      }
      return convertView;
    }

    /**
     * 行のビュー
     */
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

  private static class VisitLogItem {
    int userId;
    String nickname;
    String selfIntroduction;
    String thumbnailUrl;
    int gender;
  }
}
