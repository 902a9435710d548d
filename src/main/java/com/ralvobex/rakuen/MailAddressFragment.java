/*
 * Sends a mail address and password to the server and keeps them locally once accepted.
 * onCreateView stores the shared API client and the application context. clickBtnSubmit checks
 * that both fields are filled, sends them with the stored one-time key, and on SUCCESS saves both
 * values under the "rakuen" preferences before confirming. A FAILED reply with a message shows
 * that message, and anything else shows the generic error. Footer taps are passed to MainActivity.
 */
package com.ralvobex.rakuen;

import android.content.Context;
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
 * Registers a mail address and password with the server, for taking the account over later.
 */
public class MailAddressFragment extends Fragment {

  @BindView(R.id.mailAddress)
  EditText mailAddress;

  @BindView(R.id.password)
  EditText password;

  private RakuenApi apiService;
  /**
   * The application context is used for shared preferences, so those reads and writes do not
   * depend on the current activity instance.
   */
  private Context appContext;
  private Unbinder unbinder;

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.mail_address_fragment, container, false);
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

  @OnClick(R.id.btnSubmit)
  public void clickBtnSubmit() {

    if (getActivity() == null) return;

    // Only emptiness is checked. A single space passes and is sent as is.
    if (mailAddress.getText().length() == 0 || password.getText().length() == 0) {
      ClientUtils.showAlertDialog(
          getActivity(), R.string.dialogError, R.string.dialogMessage26, R.string.dialogOk);

      return;
    }

    ((MainActivity) getActivity()).showProgressDialog();

    // Final copies are captured by the callback, so the saved values are the ones that were sent
    // even if the fields change in the meantime.
    final String mail = mailAddress.getText().toString();
    final String pass = password.getText().toString();
    String oneTimeKey = ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY");
    apiService.registMailAddress(oneTimeKey, mail, pass).enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, Response<String> response) {

        // The reply can arrive after the user has left this screen. Without an activity the
        // dialogs cannot be shown.
        if (isDetached() || getActivity() == null) return;

        ((MainActivity) getActivity()).dismissProgressDialog();

        if (response.isSuccessful()) {
          ArrayList<String> result = ClientUtils.splitTabList(response.body());
          // The credentials are stored locally only after the server reports SUCCESS as the first
          // field.
          if (result.size() != 0 && result.get(0).equals("SUCCESS")) {
            // 登録完了
            ClientUtils.putSharedString(appContext, "rakuen", "MAIL_ADDRESS", mail);
            ClientUtils.putSharedString(appContext, "rakuen", "PASSWORD", pass);
            ClientUtils.showAlertDialog(getActivity(), 0,
                R.string.dialogMailAddressRegistered, R.string.dialogOk);
            return;
          }
          // FAILED needs a second field to carry the message. A bare "FAILED" falls through to the
          // generic error.
          if (result.size() > 1 && result.get(0).equals("FAILED")) {
            ClientUtils.showAlertDialogWithMessage(getActivity(),
                R.string.dialogError, result.get(1), R.string.dialogOk);
            return;
          }
        }
        // Reached on a non-2xx status or any first field other than SUCCESS or FAILED.
        ClientUtils.showAlertDialog(getActivity(),
            R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        AppLog.logDebugWithTag("onFailure", " Throwable " + t);

        // The progress dialog was shown by this fragment's activity, so it is dismissed only if
        // that activity is still attached.
        if (isDetached() || getActivity() == null) return;

        ((MainActivity) getActivity()).dismissProgressDialog();

        ClientUtils.showAlertDialog(getActivity(),
            R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
      }
    });
  }

  @OnClick({R.id.btnFooterBack, R.id.btnFooterHome, R.id.btnFooterPoint})
  public void clickFooterButtons(View v) {
    if (getActivity() == null) {
      return;
    }
    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.onFooterButtonClick(v.getId());
  }
}
