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

import y4.b0_2;
import y4.b_2;
import y4.d_2;

/**
 * Startup screen. It reads the stored UID, calls initUser, then branches on the first
 * tab-separated field of the reply.
 */
public class StartupFragment extends Fragment {
    public static final String TAG = "v";

    private RakuenApi apiService;

    private Unbinder unbinder;

    private Context context;
    private AppController appController;
    private String userId;

    @Override
    public void B0(){
        super.B0();
        // unbinder is assigned only in y0, so this relies on y0 having run first.
        unbinder.a();
    }

    @Override
    public View y0(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        AppLog.logDebugWithTag(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.startup_fragment, container, false);
        unbinder = ButterKnife.b(this, view);

        // When p() is null, the view comes back with apiService, context and userId still unset.
        if (p() == null) {
            return view;
        }

        appController  = (AppController) p().getApplication();
        apiService = appController.getApi();

        context = p().getApplicationContext();
        userId = AppUtils.getSharedString(context, "rakuen", "UID");
        // A missing or empty UID stops here with an error dialog. No request is sent and no
        // loading dialog is shown.
        if (TextUtils.isEmpty(userId)) {
            AppUtils.showAlertDialog(p(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);

            return view;
        }

        // 初期化情報を取得
        ((StartupActivity)p()).showLoadingDialog();

        requestStartupData();

        return view;
    }

    /**
     * 初期化情報をサーバーから取得する
     */
    private void requestStartupData() {
        if (p() == null) {
            return;
        }

        // The arguments are positional and must follow initUser's declared order. Location and
        // user agent come from the "rakuen" shared preferences.
        apiService.initUser(AppUtils.buildEncodedToken(userId, 4), AppUtils.getSharedString(context, "rakuen", "LATITUDE"), AppUtils.getSharedString(context, "rakuen", "LONGITUDE"), AppUtils.getLanguageTag(), AppUtils.getAndroidId(p()), AppUtils.getAppVersionName(context), AppUtils.getSharedString(context, "rakuen", "USER_AGENT"), p().getPackageName(), appController.userAgent, android.os.Build.VERSION.RELEASE)
                .H(new d_2<String>() {
                    @Override
                    public void a(b_2<String> apiCall, Throwable t) {
                        AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                        // When f0() is true or p() is null, the callback makes no UI change at
                        // all.
                        if (f0()
                                || p() == null) {
                            return;
                        }
                        ((StartupActivity)p()).dismissLoadingDialog();

                        AppUtils.showAlertDialog(p(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    @Override
                    public void b(b_2<String> apiCall, b0_2<String> response) {
                        if (f0()) {
                            return;
                        }
                        if (p() == null) {
                            return;
                        }

                        ((StartupActivity) p()).dismissLoadingDialog();

                        // An unsuccessful response and an empty field list both end in the generic
                        // error dialog.
                        if (response.d()) {
                            ArrayList<String> list = AppUtils.splitTabList(response.a());
                            // 失敗
                            if (list.size() == 0) {
                                AppUtils.showAlertDialog(p(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                                return;
                            }

                            // ID削除
                            if (list.get(0).equals("MISSING")) {
                                AppUtils.putSharedString(context, "rakuen", "UID", "");

                                Intent i = new Intent(p(), StartupActivity.class);
                                // NEW_TASK together with CLEAR_TASK drops the current task, so
                                // Back does not return here.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                O1(i);
                                p().finish();

                            // 成功
                            } else if (list.get(0).equals("SUCCESS")
                                    && list.size() > 1) {
                                AppUtils.putSharedString(context, "rakuen", "ONETIME_KEY", list.get(1));

                                Intent intent = new Intent(p(), MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                Intent pushIntent = p().getIntent();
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
                                    new AlertDialog.Builder(p())
                                            .setMessage(list.get(3))
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.dialogYes, (dialog, which) -> startIntent(intent, dialog, which)).show();
                                } else {

                                    O1(intent);
                                }

                            // エラー表示
                            } else {
                                AppUtils.showAlertDialog(p(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                            }
                        } else {
                            AppUtils.showAlertDialog(p(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        }
                    }

                    // dialog and which are unused; the method only starts the intent.
                    private void startIntent(Intent intent, DialogInterface dialog, int which) {
                        O1(intent);
                    }
                });
    }
}
