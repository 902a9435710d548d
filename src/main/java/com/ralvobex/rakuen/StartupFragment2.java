package com.ralvobex.rakuen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import y4.b0_2;
import y4.b_2;
import y4.d_2;

public class StartupFragment2 extends Fragment {
    public static final String LOG_TAG = "y2";
    private RakuenApi api;
    private Unbinder unbinder;
    private Context context;
    private AppController appController;
    /**
     * Only userAgent starts as "". deviceId and uid stay null until y0 fills them. userAgent holds
     * the URL-encoded WebView user agent, while appController.userAgent is the field
     * AdvertisingIdTask overwrites with the advertising id.
     */
    private String deviceId, uid, userAgent = "";

    /**
     * This inflates the startup layout, shows the loading dialog, stores default coordinates and
     * the user agent, and starts the advertising-id lookup. The server chain begins only when that
     * lookup finishes. When p() is null, the bare view is returned and nothing else runs.
     */
    @Override
    public View y0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.startup_fragment, container, false);
        unbinder = ButterKnife.b(this, view);

        if (p() == null)
            return view;

        appController = (AppController) p().getApplication();
        api = appController.getApi();

        context = p().getApplicationContext();
        ((StartupActivity) p()).showLoadingDialog();


        String latitude = AppUtils.getStringPreference(context, "rakuen",
                "LATITUDE");
        String longitude = AppUtils.getStringPreference(context, "rakuen",
                "LONGITUDE");
        // If either coordinate is empty, both are overwritten with "0.0". This way the two values
        // are always written as a pair.
        if (latitude.length() == 0 || longitude.length() == 0) {
            AppUtils.putStringPreference(context, "rakuen",
                    "LATITUDE", "0.0");
            AppUtils.putStringPreference(context, "rakuen",
                    "LONGITUDE", "0.0");
        }


        try {
            // UTF-8 support is required on every Java platform, so the catch is not expected to
            // run. If it did, userAgent would stay "" and USER_AGENT would not be written.
            userAgent = (URLEncoder.encode(new WebView(p()).getSettings().getUserAgentString(), "UTF-8"));
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }


        if (!TextUtils.isEmpty(userAgent))
            AppUtils.putStringPreference(context, "rakuen",
                    "USER_AGENT", userAgent);
        deviceId = AppUtils.getDeviceId(p());
        uid = AppUtils.getStringPreference(context, "rakuen",
                "UID");
        // The advertising-id lookup runs first. Its onPostExecute writes the id into
        // appController.userAgent and only then calls continueStartup, so every server call in the
        // chain sends that id. If the lookup returns an empty string, the call sends whatever
        // value was already there.
        new AdvertisingIdTask((StartupActivity) p()).execute();

        return view;
    }

    @Override
    public void B0() {
        super.B0();
        unbinder.a();
    }

    /**
     * The startup chain starts here. With no stored UID it goes through inspectStartUp, otherwise
     * through inspectInit. Both can then lead on through checkAppStatus, showUpdateDialog,
     * fetchStartupStatus and openNextScreen.
     */
    void continueStartup() {
        if (TextUtils.isEmpty(uid))
            requestUidAndCheck();
        else
            verifyUser();
    }

    private void requestUidAndCheck() {
        if (p() == null)
            return;

        b_2<String> apiCall = api.inspectStartUp(
                deviceId,
                1,
                p().getPackageName(),
                userAgent,
                appController.userAgent
        );
        apiCall.H(new d_2<String>() {
            @Override
            public void a(b_2<String> call, Throwable t) {
                LogUtil.logDebugWithTag("onFailure", " Throwable " + t);
                // Each callback returns without touching the UI when f0() is true or p() is null,
                // since the casts to StartupActivity and the alert need p().
                if (f0())
                    return;

                if (p() == null)
                    return;

                ((StartupActivity) p()).dismissLoadingDialog();

                // On failure the loading dialog is dismissed before the generic error alert is
                // shown. Every callback in this class ends the same way.
                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void b(b_2<String> call, b0_2<String> response) {
                if (f0())
                    return;

                if (p() == null)
                    return;

                // The answer must be exactly [SUCCESS, code], with code parsed as an integer. A
                // nonzero code goes to showRegistUserList and stops the chain, while zero
                // continues to checkAppStatus. Any other shape or size ends in the error alert.
                if (response.d()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = AppUtils.parseResponse(response.a());

                    // success - we received two items
                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        // first item is SUCCESS and second item is registration code
                        if (Integer.parseInt(result.get(1)) != 0) {
                            ((StartupActivity) p()).dismissLoadingDialog();
                            ((StartupActivity) p()).showRegistUserList(Integer.parseInt(result.get(1)));
                            return;
                        }
                        checkAppStatus();
                        return;
                    }
                }

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    private void checkAppStatus() {
        if (p() == null)
            return;

        b_2<String> apiCall = api.getAndroidHome(
                AppUtils.getVersionName(context),
                p().getPackageName());
        apiCall.H(new d_2<String>() {
            @Override
            public void a(b_2<String> call, Throwable t) {
                LogUtil.logDebugWithTag("onFailure", " Throwable " + t);
                if (f0())
                    return;

                if (p() == null)
                    return;

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void b(b_2<String> call, b0_2<String> response) {
                if (f0())
                    return;

                if (p() == null)
                    return;

                if (response.d()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = AppUtils.parseResponse(response.a());

                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        // This is the only place billingReady is set, and only to true, when the
                        // second item is exactly "0". Any other code leaves it unchanged, and the
                        // chain goes on either way.
                        if (result.get(1).equals("0"))
                            appController.billingReady = true;
                        showUpdateDialog();
                        return;
                    }
                }

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }


    private void showUpdateDialog() {
        b_2<String> apiCall = api.checkVersion();
        apiCall.H(new d_2<String>() {
            @Override
            public void a(b_2<String> call, Throwable t) {
                LogUtil.logDebugWithTag("onFailure", " Throwable " + t);
                if (f0())
                    return;

                if (p() == null)
                    return;

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void b(b_2<String> call, b0_2<String> response) {
                if (f0())
                    return;

                if (p() == null)
                    return;

                if (response.d()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = AppUtils.parseResponse(response.a());

                    if (result.size() > 1 && result.get(0).equals("SUCCESS")) {
                        ((StartupActivity) p()).dismissLoadingDialog();
                        if (result.size() > 2 && !TextUtils.isEmpty(result.get(2))) {
                            new AlertDialog.Builder(p())
                                    .setMessage(result.get(1))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogYes, (dialog, which) -> openUrl(result.get(2), dialog, which)).show();
                        } else {
                            new AlertDialog.Builder(p())
                                    .setMessage(result.get(1))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogYes, (dialog, which) -> openMarket(dialog, which)).show();
                        }
                        return;
                    }


                    fetchStartupStatus();
                    return;
                }

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            private void openUrl(String url, DialogInterface dialog, int which) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                O1(viewIntent);
            }

            private void openMarket(DialogInterface dialog, int which) {
                Intent viewIntent = new Intent("android.intent.action.VIEW")
                        .setData(Uri.parse("market://details?id=" + p().getPackageName()));
                O1(viewIntent);
            }

        });
    }

    private void fetchStartupStatus() {
        b_2<String> apiCall = api.checkReject();
        apiCall.H(new d_2<String>() {
            @Override
            public void a(b_2<String> call, Throwable t) {
                LogUtil.logDebugWithTag("onFailure", " Throwable " + t);
                if (f0())
                    return;

                if (p() == null)
                    return;

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void b(b_2<String> call, b0_2<String> response) {
                if (f0())
                    return;

                if (p() == null)
                    return;

                if (response.d()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = AppUtils.parseResponse(response.a());

                    if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                        openNextScreen();
                        return;
                    }
                }

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

        });
    }

    private void openNextScreen() {
        b_2<String> apiCall = api.checkFunction();
        apiCall.H(new d_2<String>() {
            @Override
            public void a(b_2<String> call, Throwable t) {
                LogUtil.logDebugWithTag("onFailure", " Throwable " + t);
                if (f0())
                    return;

                if (p() == null)
                    return;

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void b(b_2<String> call, b0_2<String> response) {
                if (f0())
                    return;

                if (p() == null)
                    return;

                ((StartupActivity) p()).dismissLoadingDialog();

                // The loading dialog is already dismissed above, before the response is inspected.
                // So every exit here, including the fragment swap, leaves it closed.
                if (response.d()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = AppUtils.parseResponse(response.a());

                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        // adjustStarted is only ever set to true, when the second item is "1". It
                        // is never reset here.
                        if (result.get(1).equals("1")) {
                            appController.adjustStarted = true;
                        }
                        //If our uid is blank, let's just register the device
                        if (uid.length() == 0) {
                            // No UID is known even after the whole chain, so the device is
                            // registered here. That step ends in refreshUser or in a second
                            // verifyUser pass.
                            registerDevice();
                            return;
                        }
                        //We didn't get a bad result from the server, lets check to see if we have a user
                        Fragment fragment;

                        // REGIST_CD 0 means there are no registered users and leads to
                        // RegistFragment. registerDevice writes 0 for a new UID, and 1 or 2 for a
                        // PREVIOUS_ID answer.
                        if (AppUtils.getIntPreference(context, "rakuen", "REGIST_CD") == 0)
                            //There are no registered users
                            fragment = new RegistFragment();
                        else
                            fragment = new StartupFragment();
                        FragmentTransaction  ft = K().l();
                        ft.n(R.id.container, fragment);
                        ft.h();
                        return;
                    }
                }

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });

    }

    private void verifyUser() {
        if (p() == null)
            return;

        b_2<String> apiCall = api.inspectInit(
                uid,
                deviceId,
                1,
                p().getPackageName(),
                userAgent,
                appController.userAgent);
        apiCall.H(new d_2<String>() {
            @Override
            public void a(b_2<String> call, Throwable t) {
                LogUtil.logDebugWithTag("onFailure", " Throwable " + t);
                if (f0())
                    return;

                if (p() == null)
                    return;

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void b(b_2<String> call, b0_2<String> response) {
                if (f0())
                    return;

                if (p() == null)
                    return;

                if (response.d()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = AppUtils.parseResponse(response.a());
                    // This follows the same rule as requestUidAndCheck: a nonzero code goes to
                    // showRegistUserList, zero goes to checkAppStatus, and anything else goes to
                    // the error alert.
                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        if (Integer.parseInt(result.get(1)) != 0) {
                            ((StartupActivity) p()).dismissLoadingDialog();
                            ((StartupActivity) p()).showRegistUserList(Integer.parseInt(result.get(1)));
                            return;
                        }
                        checkAppStatus();
                        return;

                    }
                }

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    private void refreshUser() {
        if (p() == null)
            return;

        // The device id and user agent are read again here instead of from the fields. USER_AGENT
        // is only written in y0 when the encoded agent is non-empty.
        b_2<String> apiCall = api.inspectInit(
                uid,
                AppUtils.getDeviceId(p()),
                1,
                p().getPackageName(),
                AppUtils.getStringPreference(context, "rakuen",
                        "USER_AGENT"),
                appController.userAgent);
        apiCall.H(new d_2<String>() {
            @Override
            public void a(b_2<String> call, Throwable t) {
                LogUtil.logDebugWithTag("onFailure", " Throwable " + t);
                if (f0())
                    return;

                if (p() == null)
                    return;

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void b(b_2<String> call, b0_2<String> response) {
                if (f0())
                    return;

                if (p() == null)
                    return;

                ((StartupActivity) p()).dismissLoadingDialog();

                // A nonzero registration code goes to showRegistUserList. Zero always replaces the
                // container with RegistFragment, whatever REGIST_CD holds. This is reached right
                // after registerDevice stored REGIST_CD 0.
                if ( response.d()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = AppUtils.parseResponse(response.a());

                    // response code indicates success
                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        // second item is registration code
                        if (Integer.parseInt(result.get(1)) != 0) {
                            ((StartupActivity) p()).showRegistUserList(Integer.parseInt(result.get(1)));
                            return;
                        }
                        FragmentTransaction  ft = K().l();
                        ft.n(R.id.container, new RegistFragment());
                        ft.h();
                        return;
                    }
                }

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    private void registerDevice() {
        if (p() == null)
            return;

        b_2<String> apiCall = api.activateUser(
                AppUtils.getDeviceName(),
                "JP",
                1,
                Build.VERSION.RELEASE,
                p().getPackageName(),
                AppUtils.getDeviceId(p()),
                AppUtils.getStringPreference(context, "rakuen",
                    "USER_AGENT"),
                appController.userAgent);
        apiCall.H(new d_2<String>() {
            @Override
            public void a(b_2<String> call, Throwable t) {
                LogUtil.logDebugWithTag("onFailure", " Throwable " + t);
                if (f0())
                    return;

                if (p() == null)
                    return;

                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void b(b_2<String> call, b0_2<String> response) {
                if (f0())
                    return;

                if (p() == null)
                    return;

                if (response.d()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = AppUtils.parseResponse(response.a());

                    // Two SUCCESS shapes are accepted. [SUCCESS, uid] stores the new uid with
                    // REGIST_CD 0 and continues with refreshUser. [SUCCESS, PREVIOUS_ID, uid,
                    // flag] restores an earlier uid, sets REGIST_CD to 2 when flag is "1" and 1
                    // otherwise, sets loggedIn and reruns verifyUser. Any other answer ends in the
                    // error alert.
                    if (result.size() != 0) {
                        //Now check to see if we have a previous uid on the list
                        if (result.get(0).equals("SUCCESS") && result.size() == 2) {
                            //Store our UID
                            AppUtils.putStringPreference(context, "rakuen",
                                    "UID", result.get(1));
                            // The field must be updated along with the preference, because
                            // refreshUser and verifyUser read uid from the field.
                            uid = result.get(1);
                            AppUtils.putIntPreference(context, "rakuen",
                                    "REGIST_CD", 0);
                            refreshUser();
                            return;
                        }  else if (result.get(0).equals("SUCCESS") && result.get(1).equals("PREVIOUS_ID")) {
                            //get stored in the preference file.
                            AppUtils.putStringPreference(context, "rakuen",
                                    "UID", result.get(2));
                            uid = result.get(2);
                            if (result.get(3).equals("1"))
                                AppUtils.putIntPreference(context, "rakuen",
                                        "REGIST_CD", 2);
                            else
                                AppUtils.putIntPreference(context, "rakuen",
                                        "REGIST_CD", 1);
                            appController.loggedIn = true;
                            // With uid now non-empty, this second pass can end in openNextScreen
                            // choosing a fragment instead of registering again.
                            verifyUser();
                            return;
                        }
                    }

                }
                ((StartupActivity) p()).dismissLoadingDialog();

                AppUtils.showAlertDialog(p(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * The class is static and keeps only a weak reference, so a pending lookup does not hold the
     * activity alive.
     */
    private static class AdvertisingIdTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<StartupActivity> activityRef;

        AdvertisingIdTask(StartupActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... voids) {
            LogUtil.logDebug("doInBackground");
            String advertisingId = "";
            try {
                StartupActivity activity = activityRef.get();
                if (activity == null)
                    return advertisingId;
                AdvertisingIdClient.Info adInfo = null;
                // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs in
                // doInBackground. When limit ad tracking is on, the id stays "".
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());

                // check if user has opted out of tracking
                if (!adInfo.isLimitAdTrackingEnabled())
                {
                    // get advertising ID
                    advertisingId = adInfo.getId();
                }
            } catch (z0.h_2 e) {
                LogUtil.logDebugWithTag(LOG_TAG, "GooglePlayServices not available.");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return advertisingId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            LogUtil.logDebugWithTag("onPostExecute", "advertisingId: " + advertisingId);
            StartupActivity activity = activityRef.get();
            if (activity == null)
                return;

            // An empty id leaves appController.userAgent as it was. This covers a missing
            // activity, limited ad tracking and a failed lookup.
            if (!TextUtils.isEmpty(advertisingId))
                ((AppController) activity.getApplication()).userAgent = advertisingId;
            // The chain continues only if the fragment in R.id.container is still a
            // StartupFragment2. If it has been replaced meanwhile, nothing further runs.
            Fragment fragment = activity.z().f0(R.id.container);
            if (fragment instanceof StartupFragment2)
                ((StartupFragment2) fragment).continueStartup();
        }
    }
}
