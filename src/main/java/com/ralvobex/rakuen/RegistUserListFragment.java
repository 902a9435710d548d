/*
 * Shows a plain list of names fetched from the server. onCreateView binds the views, attaches an
 * adapter over a shared list, shows the activity's loading dialog and starts the request. The
 * callback then fills that list or shows an error alert.
 */
package com.ralvobex.rakuen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shown instead of the normal start to a device whose check result is not 0. Lists the users
 * from inspects/inspectImageList.
 */
public class RegistUserListFragment extends Fragment {

  @BindView(R.id.listView)
  ListView listView;

  /**
   * Backing list of the adapter; the response callback changes it in place and then notifies the
   * adapter.
   */
  private final List<String> names = new ArrayList<>();

  private Unbinder unbinder;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.regist_user_list_fragment, container, false);
    // The unbinder is set before the early return below, so onDestroyView can always unbind.
    unbinder = ButterKnife.bind(this, view);

    // Without an activity or arguments the list stays empty and no request is sent.
    if (getActivity() == null || getArguments() == null) {
      return view;
    }

    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
    listView.setAdapter(adapter);

    ((StartupActivity) getActivity()).showLoadingDialog();

    RakuenApi apiService = ((AppController) getActivity().getApplication()).getApi();
    apiService.getImageList().enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        // The fragment may be gone by the time the response arrives; the casts and dialogs below
        // need a live activity.
        if (isDetached() || getActivity() == null) return;

        ((StartupActivity) getActivity()).dismissLoadingDialog();

        if (!response.isSuccessful()) {
          ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
              R.string.dialogErrorMessage, R.string.dialogOk);
          return;
        }

        // 各行の1列目（ニックネーム）を表示する。先頭行が "FAILED" ならメッセージ
        ArrayList<ArrayList<String>> rows = ClientUtils.parseTable(response.body());
        // A first row whose first cell is FAILED carries its message in the second cell, and the
        // list is left as it was.
        if (rows.size() > 0 && rows.get(0).get(0).equals("FAILED")) {
          ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError,
              rows.get(0).get(1), R.string.dialogOk);
          return;
        }
        names.clear();
        for (ArrayList<String> row : rows) {
          // Each row contributes its cell at index 1, so every row must have at least two cells.
          names.add(row.get(1));
        }
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        AppLog.logDebugWithTag("onFailure", " Throwable " + t);
        if (isDetached() || getActivity() == null) return;

        ((StartupActivity) getActivity()).dismissLoadingDialog();

        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
            R.string.dialogErrorMessage, R.string.dialogOk);
      }
    });

    return view;
  }
}
