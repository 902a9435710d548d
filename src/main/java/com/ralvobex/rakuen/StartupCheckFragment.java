/*
 * Runs the startup checks as a chain of asynchronous server calls, then picks the first real
 * screen. onCreateView prepares shared settings and starts a background advertising-id lookup, and
 * that lookup's completion calls continueStartup. Each server callback then starts the next call,
 * or stops on a dialog or the registration list, or shows a generic error alert. The main order is
 * identity check, app status, version, reject check and function check; a device with no UID also
 * registers and refreshes before a fragment replaces this one in R.id.container. The steps share
 * state through the uid field, the "rakuen" shared settings and flags on AppController.
 */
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

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Lives in R.id.container of a StartupActivity. Every callback casts getActivity() to
 * StartupActivity for the loading dialog and registration list, so the host must be that activity.
 */
public class StartupCheckFragment extends Fragment {
    /**
     * Tag that AdvertisingIdTask passes to AppLog when the Play services lookup throws; the other
     * log calls use their own tags.
     */
    public static final String LOG_TAG = "y2";
    /**
     * Retrofit interface taken from AppController in onCreateView. continueStartup only runs after
     * the task that onCreateView starts, so api is set before any chained call uses it.
     */
    private RakuenApi api;
    private Unbinder unbinder;
    /**
     * Application context rather than the activity, used for shared-setting reads and writes and
     * the app version name.
     */
    private Context context;
    /**
     * Supplies advertisingId to the identity and registration calls and receives the billingReady,
     * webPayment and accountRestored flags this chain sets.
     */
    private AppController appController;
    /**
     * Only userAgent starts as "". deviceId and uid stay null until onCreateView fills them. userAgent holds
     * the URL-encoded WebView user agent, while appController.advertisingId is the field
     * AdvertisingIdTask overwrites with the advertising id.
     */
    private String deviceId, uid, userAgent = "";

    /**
     * This inflates the startup layout, shows the loading dialog, stores default coordinates and
     * the user agent, and starts the advertising-id lookup. The server chain begins only when that
     * lookup finishes. When getActivity() is null, the bare view is returned and nothing else runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.startup_fragment, container, false);
        // Binding happens before the activity check, so onDestroyView always has an Unbinder to
        // release, even when the early return is taken.
        unbinder = ButterKnife.bind(this, view);

        if (getActivity() == null)
            return view;

        // The application object must be an AppController, or this cast throws.
        appController = (AppController) getActivity().getApplication();
        api = appController.getApi();

        context = getActivity().getApplicationContext();
        ((StartupActivity) getActivity()).showLoadingDialog();


        // If either coordinate is empty, both are rewritten to "0.0". For example, a stored
        // latitude "35.6" with an empty longitude leaves both keys holding "0.0", so the latitude
        // is overwritten as well.
        String latitude = ClientUtils.getSharedString(context, "rakuen",
                "LATITUDE");
        String longitude = ClientUtils.getSharedString(context, "rakuen",
                "LONGITUDE");
        if (latitude.length() == 0 || longitude.length() == 0) {
            ClientUtils.putSharedString(context, "rakuen",
                    "LATITUDE", "0.0");
            ClientUtils.putSharedString(context, "rakuen",
                    "LONGITUDE", "0.0");
        }


        // A throwaway WebView built on the activity gives the default agent string. URL-encoding
        // turns spaces into "+" and slashes into %2F, so "a b/c" is stored as "a+b%2Fc".
        try {
            userAgent = URLEncoder.encode(new WebView(getActivity()).getSettings().getUserAgentString(), "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            // On this path userAgent keeps its initial "" and the USER_AGENT setting is not
            // written below.
            exception.printStackTrace();
        }


        // An empty agent leaves any USER_AGENT value stored on an earlier start in place;
        // refreshUser and registerDevice read this setting rather than the field.
        if (!TextUtils.isEmpty(userAgent))
            ClientUtils.putSharedString(context, "rakuen",
                    "USER_AGENT", userAgent);
        // requestUidAndCheck and verifyUser send this field, while refreshUser and registerDevice
        // ask ClientUtils for the id again.
        deviceId = ClientUtils.getAndroidId(getActivity());
        // An empty result here sends continueStartup to requestUidAndCheck, and later sends
        // openNextScreen to registerDevice.
        uid = ClientUtils.getSharedString(context, "rakuen",
                "UID");
        // The advertising-id lookup runs first. Its onPostExecute writes the id into
        // appController.advertisingId and only then calls continueStartup, so every server call in
        // the chain sends that id. If the lookup returns an empty string, the call sends whatever
        // value was already there.
        new AdvertisingIdTask((StartupActivity) getActivity()).execute();

        // The view is returned while the lookup is still running, so the loading dialog stays up
        // until some callback dismisses it.
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Enqueued calls are not cancelled here. Their callbacks rely on the isDetached and
        // getActivity checks instead of bound views.
        unbinder.unbind();
    }

    /**
     * The startup chain starts here. With no stored UID it goes through inspectStartUp, otherwise
     * through inspectInit. Both can then lead on through checkAppStatus, checkVersion,
     * checkReject and openNextScreen.
     */
    void continueStartup() {
        // TextUtils.isEmpty is true for both null and "", so either one starts the first-run
        // branch.
        if (TextUtils.isEmpty(uid))
            requestUidAndCheck();
        else
            verifyUser();
    }

    /**
     * Asks inspectStartUp about this device when no UID is stored, sending deviceId, the constant
     * 1, the package name, the encoded agent and the advertising id. The body goes through
     * ClientUtils.splitTabList. A list ["SUCCESS","0"] continues to checkAppStatus, and
     * ["SUCCESS","3"] hands 3 to showRegistUserList and ends the chain.
     */
    private void requestUidAndCheck() {
        // The request needs getPackageName from the activity, so nothing is sent without one.
        if (getActivity() == null)
            return;

        Call<String> apiCall = api.inspectStartUp(
                deviceId,
                1,
                getActivity().getPackageName(),
                userAgent,
                appController.advertisingId
        );
        // Retrofit runs the request off the main thread and delivers both callbacks on the Android
        // main thread, where the dialog calls are allowed.
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                // Each callback returns without touching the UI when isDetached() is true or getActivity() is null,
                // since the casts to StartupActivity and the alert need getActivity().
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                // Network failures and the unmatched cases below end in the same generic alert,
                // and the chain stops there.
                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                // A non-2xx status, a list that is not exactly two items, or a first item other
                // than SUCCESS all fall through to the error alert.
                if (response.isSuccessful()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = ClientUtils.splitTabList(response.body());

                    // success - we received two items
                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        // first item is SUCCESS and second item is registration code
                        if (Integer.parseInt(result.get(1)) != 0) {
                            ((StartupActivity) getActivity()).dismissLoadingDialog();
                            ((StartupActivity) getActivity()).showRegistUserList(Integer.parseInt(result.get(1)));
                            // The chain stops here; the activity's registration list takes over
                            // with the loading dialog already gone.
                            return;
                        }
                        // Code 0 keeps the loading dialog showing and moves on to the app-status
                        // check.
                        checkAppStatus();
                        return;
                    }
                }

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Sends the app version name and package name to getAndroidHome. Only a two-item SUCCESS list
     * continues: ["SUCCESS","0"] sets billingReady and calls checkVersion, while ["SUCCESS","7"]
     * calls checkVersion without touching the flag.
     */
    private void checkAppStatus() {
        if (getActivity() == null)
            return;

        Call<String> apiCall = api.getAndroidHome(
                ClientUtils.getAppVersionName(context),
                getActivity().getPackageName());
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                if (response.isSuccessful()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = ClientUtils.splitTabList(response.body());

                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        // billingReady is only ever set to true here, never cleared, so a value
                        // from an earlier run stays.
                        if (result.get(1).equals("0"))
                            appController.billingReady = true;
                        checkVersion();
                        return;
                    }
                }

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }


    /**
     * Unlike the other steps, this one has no activity check before sending, because the request
     * takes no arguments.
     */
    private void checkVersion() {
        Call<String> apiCall = api.checkVersion();
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                if (response.isSuccessful()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = ClientUtils.splitTabList(response.body());

                    // A SUCCESS list with two or more items stops the chain behind a
                    // non-cancelable dialog showing the second item. With a non-empty third item,
                    // for example ["SUCCESS","msg","some URL"], the button opens that URL.
                    // ["SUCCESS","msg"] opens the store page instead.
                    if (result.size() > 1 && result.get(0).equals("SUCCESS")) {
                        ((StartupActivity) getActivity()).dismissLoadingDialog();
                        // The size test comes first so get(2) is only read when a third item
                        // exists.
                        if (result.size() > 2 && !TextUtils.isEmpty(result.get(2))) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(result.get(1))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogYes, (dialog, which) -> openUrl(result.get(2), dialog, which)).show();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(result.get(1))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogYes, (dialog, which) -> openMarket(dialog, which)).show();
                        }
                        // Nothing resumes the startup chain after this dialog; its button only
                        // launches another app.
                        return;
                    }


                    // Any other successful reply continues the chain, including ["SUCCESS"] alone
                    // (size 1), an empty list, or a first item that is not SUCCESS.
                    checkReject();
                    return;
                }

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            // dialog and which are unused; they only match the click-listener signature. Uri.parse
            // takes the server string as is, and the system picks the viewer.
            private void openUrl(String url, DialogInterface dialog, int which) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(viewIntent);
            }

            private void openMarket(DialogInterface dialog, int which) {
                // The market scheme with this package's id asks the store app to open this app's
                // own details page.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                startActivity(viewIntent);
            }

        });
    }

    /**
     * Only the first item is checked, after a size guard. ["SUCCESS"] and ["SUCCESS","x","y"] both
     * reach openNextScreen, while an empty list or any other first item shows the error alert.
     */
    private void checkReject() {
        Call<String> apiCall = api.checkReject();
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                if (response.isSuccessful()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = ClientUtils.splitTabList(response.body());

                    if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                        openNextScreen();
                        return;
                    }
                }

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

        });
    }

    /**
     * Last server step. It dismisses the loading dialog on every response before branching, so the
     * error alert at the end needs no dismiss call of its own. A two-item SUCCESS list either
     * starts registration or replaces this fragment.
     */
    private void openNextScreen() {
        Call<String> apiCall = api.checkFunction();
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                if (response.isSuccessful()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = ClientUtils.splitTabList(response.body());

                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        // webPayment is only ever set to true, when the second item is "1". It
                        // is never reset here.
                        if (result.get(1).equals("1")) {
                            appController.webPayment = true;
                        }
                        //If our uid is blank, let's just register the device
                        if (uid.length() == 0) {
                            registerDevice();
                            return;
                        }
                        //We didn't get a bad result from the server, lets check to see if we have a user
                        Fragment fragment;

                        // REGIST_CD 0 selects RegistFragment and any other value StartupFragment.
                        // registerDevice writes 0 for a new uid, and 1 or 2 for a restored one.
                        if (ClientUtils.getSharedInt(context, "rakuen", "REGIST_CD") == 0)
                            //There are no registered users
                            fragment = new RegistFragment();
                        else
                            fragment = new StartupFragment();
                        // The replace removes this fragment from R.id.container. After the commit,
                        // AdvertisingIdTask's instanceof check no longer matches, so a late lookup
                        // starts nothing.
                        FragmentTransaction  ft = getParentFragmentManager().beginTransaction();
                        ft.replace(R.id.container, fragment);
                        ft.commit();
                        return;
                    }
                }

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });

    }

    /**
     * Same request shape and reply handling as requestUidAndCheck, but it sends the stored uid to
     * inspectInit. registerDevice also calls it again after restoring an earlier uid.
     */
    private void verifyUser() {
        if (getActivity() == null)
            return;

        Call<String> apiCall = api.inspectInit(
                uid,
                deviceId,
                1,
                getActivity().getPackageName(),
                userAgent,
                appController.advertisingId);
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                if (response.isSuccessful()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = ClientUtils.splitTabList(response.body());
                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        if (Integer.parseInt(result.get(1)) != 0) {
                            ((StartupActivity) getActivity()).dismissLoadingDialog();
                            ((StartupActivity) getActivity()).showRegistUserList(Integer.parseInt(result.get(1)));
                            return;
                        }
                        checkAppStatus();
                        return;

                    }
                }

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Runs only after registerDevice stores a brand-new uid. The loading dialog is dismissed
     * before branching. ["SUCCESS","0"] goes straight to RegistFragment, without checkAppStatus
     * and without the REGIST_CD choice in openNextScreen; a nonzero code shows the registration
     * list.
     */
    private void refreshUser() {
        if (getActivity() == null)
            return;

        // The device id and user agent are read again here instead of from the fields. USER_AGENT
        // is only written in onCreateView when the encoded agent is non-empty.
        Call<String> apiCall = api.inspectInit(
                uid,
                ClientUtils.getAndroidId(getActivity()),
                1,
                getActivity().getPackageName(),
                ClientUtils.getSharedString(context, "rakuen",
                        "USER_AGENT"),
                appController.advertisingId);
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                if ( response.isSuccessful()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = ClientUtils.splitTabList(response.body());

                    // response code indicates success
                    if (result.size() == 2 && result.get(0).equals("SUCCESS")) {
                        // second item is registration code
                        if (Integer.parseInt(result.get(1)) != 0) {
                            ((StartupActivity) getActivity()).showRegistUserList(Integer.parseInt(result.get(1)));
                            return;
                        }
                        // The fragment is always RegistFragment, which matches the REGIST_CD 0
                        // just written by registerDevice.
                        FragmentTransaction  ft = getParentFragmentManager().beginTransaction();
                        ft.replace(R.id.container, new RegistFragment());
                        ft.commit();
                        return;
                    }
                }

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Registers this device through activateUser. It sends the language tag, the fixed "JP", the
     * constant 1, the OS release, the package name, a freshly read Android id, the stored
     * USER_AGENT and the advertising id.
     */
    private void registerDevice() {
        if (getActivity() == null)
            return;

        Call<String> apiCall = api.activateUser(
                ClientUtils.getLanguageTag(),
                "JP",
                1,
                Build.VERSION.RELEASE,
                getActivity().getPackageName(),
                ClientUtils.getAndroidId(getActivity()),
                ClientUtils.getSharedString(context, "rakuen",
                    "USER_AGENT"),
                appController.advertisingId);
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached())
                    return;

                if (getActivity() == null)
                    return;

                if (response.isSuccessful()) {
                    // we've got server response
                    // process message contents
                    ArrayList<String> result = ClientUtils.splitTabList(response.body());

                    // Two SUCCESS shapes are accepted. [SUCCESS, uid] stores the new uid with
                    // REGIST_CD 0 and continues with refreshUser. [SUCCESS, PREVIOUS_ID, uid,
                    // flag] restores an earlier uid, sets REGIST_CD to 2 when flag is "1" and 1
                    // otherwise, sets accountRestored and reruns verifyUser. Any other answer ends in
                    // the error alert.
                    if (result.size() != 0) {
                        //Now check to see if we have a previous uid on the list
                        if (result.get(0).equals("SUCCESS") && result.size() == 2) {
                            //Store our UID
                            ClientUtils.putSharedString(context, "rakuen",
                                    "UID", result.get(1));
                            // The field is updated as well as the setting, because refreshUser
                            // sends the uid field, not the stored value.
                            uid = result.get(1);
                            ClientUtils.putSharedInt(context, "rakuen",
                                    "REGIST_CD", 0);
                            // refreshUser follows a new registration, not verifyUser, so this path
                            // ends on RegistFragment or the registration list.
                            refreshUser();
                            return;
                        }  else if (result.get(0).equals("SUCCESS") && result.get(1).equals("PREVIOUS_ID")) {
                            //get stored in the preference file.
                            ClientUtils.putSharedString(context, "rakuen",
                                    "UID", result.get(2));
                            // The restored uid must be in the field before verifyUser, which sends
                            // the field.
                            uid = result.get(2);
                            // The fourth item chooses the stored registration code: "1" gives
                            // REGIST_CD 2, and anything else gives 1.
                            if (result.get(3).equals("1"))
                                ClientUtils.putSharedInt(context, "rakuen",
                                        "REGIST_CD", 2);
                            else
                                ClientUtils.putSharedInt(context, "rakuen",
                                        "REGIST_CD", 1);
                            // The flag is set before verifyUser. That call leads back through
                            // checkAppStatus to openNextScreen, where uid is now non-empty.
                            // REGIST_CD is 1 or 2 there, so StartupFragment is chosen.
                            appController.accountRestored = true;
                            verifyUser();
                            return;
                        }
                    }

                }
                ((StartupActivity) getActivity()).dismissLoadingDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Static, and it holds the activity only through a WeakReference, so the running lookup does
     * not keep a finished activity alive.
     */
    private static class AdvertisingIdTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<StartupActivity> activityRef;

        AdvertisingIdTask(StartupActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... voids) {
            AppLog.logDebug("doInBackground");
            // Stays "" when the activity is gone, when limited ad tracking is on, or when the
            // lookup throws. onPostExecute treats all of these the same way.
            String advertisingId = "";
            try {
                StartupActivity activity = activityRef.get();
                if (activity == null)
                    return advertisingId;
                // This Play services call blocks on I/O, which is why it runs in doInBackground
                // and not in onCreateView.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());

                // check if user has opted out of tracking
                if (!adInfo.isLimitAdTrackingEnabled())
                {
                    // get advertising ID
                    advertisingId = adInfo.getId();
                }
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                // Both Play services exceptions are only logged, and the method falls through to
                // return "".
                AppLog.logDebugWithTag(LOG_TAG, "GooglePlayServices not available.");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return advertisingId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            // Runs on the main thread, so it may call continueStartup, which enqueues Retrofit
            // calls and touches dialogs.
            AppLog.logDebugWithTag("onPostExecute", "advertisingId: " + advertisingId);
            StartupActivity activity = activityRef.get();
            // If the activity has been collected, continueStartup is never called and the chain
            // does not start.
            if (activity == null)
                return;

            // An empty id leaves appController.advertisingId as it was. This covers a missing
            // activity, limited ad tracking and a failed lookup.
            if (!TextUtils.isEmpty(advertisingId))
                ((AppController) activity.getApplication()).advertisingId = advertisingId;
            // The chain continues only if the fragment in R.id.container is still a
            // StartupCheckFragment. If it has been replaced meanwhile, nothing further runs.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof StartupCheckFragment)
                ((StartupCheckFragment) fragment).continueStartup();
        }
    }
}
