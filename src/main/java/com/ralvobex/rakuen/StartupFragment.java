/*
 * Shows the startup screen, asks the server for initialisation data for the stored user ID, and
 * routes the user based on the reply. onCreateView wires the API, context and ID, shows the host's
 * loading dialog and starts requestStartupData. The asynchronous callback dismisses that dialog
 * and then does one of three things: it clears the ID and restarts StartupActivity, saves a
 * one-time key and opens MainActivity with any push extras, or shows an error dialog. The host
 * must be a StartupActivity whose application is an AppController, because both are cast without
 * checks.
 */
package com.ralvobex.rakuen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class StartupFragment extends Fragment {
    /**
     * Used as the tag for this fragment's debug log lines.
     */
    public static final String TAG = "v";

    private RakuenApi apiService;

    private Unbinder unbinder;

    private Context context;
    private AppController appController;
    private String userId;

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // unbinder is assigned only in onCreateView, so this relies on onCreateView having run first.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        AppLog.logDebugWithTag(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.startup_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // When getActivity() is null, the view comes back with apiService, context and userId still unset.
        if (getActivity() == null) {
            return view;
        }

        appController  = (AppController) getActivity().getApplication();
        apiService = appController.getApi();

        context = getActivity().getApplicationContext();
        // TextUtils.isEmpty treats a missing value like an empty one, and either stops startup
        // with an error dialog before any request is sent.
        userId = ClientUtils.getSharedString(context, "rakuen", "UID");
        if (TextUtils.isEmpty(userId)) {
            ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);

            return view;
        }

        // 初期化情報を取得
        ((StartupActivity)getActivity()).showLoadingDialog();

        // Must come after the loading dialog is shown, since both callback paths dismiss it.
        requestStartupData();

        return view;
    }

    /**
     * 初期化情報をサーバーから取得する
     */
    private void requestStartupData() {
        if (getActivity() == null) {
            return;
        }

        // Sends, in order, an encoded form of the user ID, the stored latitude and longitude, the
        // language tag, the Android ID, the app version name, the stored user agent, the package
        // name, the advertising ID held by AppController and the OS release; the reply body
        // arrives as a String.
        apiService.initUser(ClientUtils.buildEncodedToken(userId, 4), ClientUtils.getSharedString(context, "rakuen", "LATITUDE"), ClientUtils.getSharedString(context, "rakuen", "LONGITUDE"), ClientUtils.getLanguageTag(), ClientUtils.getAndroidId(getActivity()), ClientUtils.getAppVersionName(context), ClientUtils.getSharedString(context, "rakuen", "USER_AGENT"), getActivity().getPackageName(), appController.advertisingId, android.os.Build.VERSION.RELEASE)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> apiCall, Throwable t) {
                        AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                        // When isDetached() is true or getActivity() is null, the callback makes no UI change at
                        // all.
                        if (isDetached()
                                || getActivity() == null) {
                            return;
                        }
                        ((StartupActivity)getActivity()).dismissLoadingDialog();

                        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    @Override
                    public void onResponse(Call<String> apiCall, Response<String> response) {
                        // Detachment and a missing activity are checked separately but have the
                        // same effect: the reply is dropped with no UI change.
                        if (isDetached()) {
                            return;
                        }
                        if (getActivity() == null) {
                            return;
                        }

                        ((StartupActivity) getActivity()).dismissLoadingDialog();

                        if (response.isSuccessful()) {
                            // The elements are used by position: element 0 is the status word,
                            // element 1 is the one-time key on success, and element 3 is an
                            // optional message.
                            ArrayList<String> list = ClientUtils.splitTabList(response.body());
                            // 失敗
                            if (list.size() == 0) {
                                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                                return;
                            }

                            // ID削除
                            if (list.get(0).equals("MISSING")) {
                                // Blanks the stored UID, then relaunches StartupActivity in a
                                // fresh task and finishes this one.
                                ClientUtils.putSharedString(context, "rakuen", "UID", "");

                                Intent i = new Intent(getActivity(), StartupActivity.class);
                                // NEW_TASK with CLEAR_TASK removes the existing task's activities,
                                // so Back cannot return to them.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                getActivity().finish();

                            // 成功
                            } else if (list.get(0).equals("SUCCESS")
                                    && list.size() > 1) {
                                ClientUtils.putSharedString(context, "rakuen", "ONETIME_KEY", list.get(1));

                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                Intent pushIntent = getActivity().getIntent();
                                // メッセージIDと種別が指定されている場合
                                if (pushIntent.getLongExtra("messageId", 0) > 0
                                        && pushIntent.getIntExtra("type", 0) > 0) {
                                    intent.putExtra("messageId", pushIntent.getLongExtra("messageId", 0));
                                    intent.putExtra("type", pushIntent.getIntExtra("type", 0));
                                // ユーザーIDが指定されている場合
                                } else if (pushIntent.getIntExtra("userId", 0) > 0) {
                                    intent.putExtra("userId", pushIntent.getIntExtra("userId", 0));
                                }

                                // メッセージ設定されていたら表示する
                                if (list.size() > 3) {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(list.get(3))
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.dialogYes, (dialog, which) -> startIntent(intent, dialog, which)).show();
                                } else {

                                    startActivity(intent);
                                }

                            // エラー表示
                            } else {
                                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                            }
                        } else {
                            // Any non-successful HTTP status ends here with only the error dialog.
                            ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        }
                    }

                    // Ignores the dialog and button arguments and only launches the prepared
                    // MainActivity intent.
                    private void startIntent(Intent intent, DialogInterface dialog, int which) {
                        startActivity(intent);
                    }
                });
    }
}
