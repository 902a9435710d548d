/*
 * Collects a mail address and password, sends them through preLoginSucceed and acts on the answer.
 * A SUCCESS answer with at least four items goes to handleSucceed, which saves the uid, one-time
 * key and REGIST_CD in the rakuen preferences and then offers a restart. A FAILED answer shows its
 * server message, and anything else shows the generic error. StartupActivity's loading dialog is
 * shown before the request and dismissed in each callback that still has an activity.
 */
package com.ralvobex.rakuen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes an account over before sign-up. Checks a mail address and password with the server. On
 * success it stores the returned keys and restarts the app from StartupActivity.
 */
public class RegistrationSucceedFragment extends Fragment {

  @BindView(R.id.mailAddress)
  EditText mailAddress;

  @BindView(R.id.password)
  EditText password;

  /**
   * Set in onCreateView only when an activity is present; clickBtnSubmit and handleSucceed rely on
   * them.
   */
  private RakuenApi apiService;
  private Context appContext;
  private Unbinder unbinder;

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.registration_succeed_fragment, container, false);
    unbinder = ButterKnife.bind(this, view);

    if (getActivity() == null) {
      return view;
    }

    apiService = ((AppController) getActivity().getApplication()).getApi();
    appContext = getActivity().getApplicationContext();

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  /**
   * StartupActivity を新しく起動し、今の画面は閉じる
   */
  private void restartApp(DialogInterface dialog, int which) {
    // NEW_TASK with CLEAR_TOP starts StartupActivity afresh, closing activities above an existing
    // instance of it in the task, and finish then closes the current activity.
    startActivity(new Intent(getActivity(), StartupActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

    getActivity().finish();
  }

  /**
   * "SUCCESS", uid, ワンタイムキー, フラグ。フラグが "1" なら REGIST_CD 2、それ以外は 1
   */
  private void handleSucceed(ArrayList<String> result) {
    // uid とワンタイムキーを保存
    ClientUtils.putSharedString(appContext, "rakuen", "UID", result.get(1));
    // The preferences are written before the activity check below, so the keys are kept even if
    // the dialog cannot be shown.
    ClientUtils.putSharedString(appContext, "rakuen", "ONETIME_KEY", result.get(2));

    // For example, [SUCCESS, u, k, 1] stores REGIST_CD 2, while a flag of 0 or any other text
    // stores 1.
    if (result.get(3).equals("1")) {
      ClientUtils.putSharedInt(appContext, "rakuen", "REGIST_CD", 2);
    } else {
      ClientUtils.putSharedInt(appContext, "rakuen", "REGIST_CD", 1);
    }

    if (getActivity() == null) return;

    // The dialog cannot be cancelled, so the only way out is OK, which runs restartApp.
    new AlertDialog.Builder(getActivity())
        .setMessage(R.string.dialogMessage33)
        .setCancelable(false)
        .setPositiveButton(R.string.dialogOk, (dialog, which) -> restartApp(dialog, which)).show();
  }

  @OnClick(R.id.btnSubmit)
  public void clickBtnSubmit() {

    if (getActivity() == null) return;

    // Both fields must be non-empty; otherwise a validation alert is shown and no request is sent.
    if (mailAddress.getText().length() == 0 || password.getText().length() == 0) {
      ClientUtils.showAlertDialog(
          getActivity(), R.string.dialogError, R.string.dialogMessage26, R.string.dialogOk);

      return;
    }

    ((StartupActivity) getActivity()).showLoadingDialog();

    apiService.preLoginSucceed(mailAddress.getText().toString(), password.getText().toString())
        .enqueue(new Callback<String>() {
          @Override
          public void onResponse(Call<String> call, Response<String> response) {

            if (isDetached() || getActivity() == null) return;

            ((StartupActivity) getActivity()).dismissLoadingDialog();

            if (response.isSuccessful()) {
              ArrayList<String> result = ClientUtils.splitTabList(response.body());
              // 成功は4項目、失敗はメッセージ付き
              if (result.size() > 3 && result.get(0).equals("SUCCESS")) {
                // At least four items are needed because handleSucceed reads indexes 1 to 3.
                handleSucceed(result);
                return;
              }
              if (result.size() > 1 && result.get(0).equals("FAILED")) {
                ClientUtils.showAlertDialogWithMessage(getActivity(),
                    R.string.dialogError, result.get(1), R.string.dialogOk);
                return;
              }
            }
            // Reached on a non-success HTTP status or on any other answer shape, such as FAILED
            // without a message.
            ClientUtils.showAlertDialog(getActivity(),
                R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
          }

          @Override
          public void onFailure(Call<String> call, Throwable t) {
            AppLog.logDebugWithTag("onFailure", " Throwable " + t);

            if (isDetached() || getActivity() == null) return;

            ((StartupActivity) getActivity()).dismissLoadingDialog();

            ClientUtils.showAlertDialog(getActivity(),
                R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
          }
        });
  }

  @OnClick(R.id.btnClose)
  public void clickBtnClose() {
    // Closes this screen by popping the parent manager's back stack.
    getParentFragmentManager().popBackStack();
  }
}
