/*
 * Hosts the app's screens as fragments swapped inside one container, and ties them to billing,
 * location, push-token registration and server notices. onCreate binds the views, marks the window
 * secure, routes a notification launch through onNewIntent, attaches the billing lifecycle and its
 * purchase stream, then shows the first fragment and asks for permissions. onResume refreshes the
 * campaign banner, registers the push token until the server accepts it, and checks for a news
 * popup. Purchases go from the billing lifecycle into handlePurchases; processPurchase then
 * settles one with the server, reports it to Adjust and marks it handled. Server calls send the
 * ONETIME_KEY stored in the "rakuen" preferences and read replies as lists whose first entry is a
 * status, while boolean fields stop the same request or dialog from starting twice.
 */
package com.ralvobex.rakuen;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralvobex.rakuen.billing.BillingClientLifecycle;

import model.MapItem;
import model.ProductItem;
import model.ThumbnailItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Several non-private methods, such as startPurchase, showPage, saveProfile, refreshBilling and
 * the dialog helpers, are not called inside this class; they are the entry points it offers to
 * other code that shares the R.id.container screen.
 */
public class MainActivity extends AppCompatActivity {
    public static final String TAG = "MainActivity";
    /**
     * Bound by ButterKnife.bind in onCreate, so it is null before that call; the news popup is
     * inflated against it for layout parameters, while fragments are placed through the same
     * R.id.container id.
     */
    @BindView(R.id.container)
    FrameLayout container;
    /**
     * Set from getApplication in onCreate; it carries the flags read here (accountRestored,
     * justRegistered, deviceTokenRegistered, webPayment) and receives bannerUrl, so their values
     * outlive this activity instance.
     */
    private AppController appController;
    // 通信API
    private RakuenApi apiService;
    // カスタムプログレスダイアログ
    private CustomProgressDialog progressDialog = null;
    // お知らせ表示判定
    private boolean newsPopupShown = false;
    // 通知起動判定
    private boolean intentHandled = false;
    // ポイントページ表示判定
    private boolean openingBilling = false;
    // アイテム
    List<ProductItem> productItems = new ArrayList<>();
    // 購入処理中判定
    private boolean purchaseProcessing = false;
    // Billing
    private BillingClientLifecycle billingLifecycle;
    // 位置情報
    private FusedLocationProviderClient fusedLocationClient = null;
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. One launcher serves both the location and the
     * notification requests, so onPermissionsResult tells them apart by the permission names in
     * the result map.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    /**
     * FCMトークンを取得してサーバーに登録
     */
    private void requestFcmToken() {
        // The token arrives asynchronously; onFcmTokenComplete receives the finished task whether
        // it succeeded or failed.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(this::onFcmTokenComplete);
    }

    /**
     * 通知権限をリクエスト
     */
    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older
        // versions nothing is asked and notifications need no grant here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                // The preference flag splits the first attempt from later ones: the first time, an
                // explanatory dialog appears and its Yes button leads to the system prompt; on
                // later launches without the grant, the system prompt is launched directly.
                boolean showed = ClientUtils.getSharedBoolean(getApplicationContext(), "rakuen", "SHOWED_NOTIFICATION_DIALOG");
                if (showed) {
                    permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
                } else {
                    // The flag is saved before the dialog is shown, so even if the user backs out
                    // of the dialog without pressing Yes, the next launch goes straight to the
                    // system request.
                    ClientUtils.putSharedBoolean(getApplicationContext(), "rakuen", "SHOWED_NOTIFICATION_DIALOG", true);
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(getString(R.string.dialog_notification_permission))
                            .setPositiveButton(getString(R.string.dialogYes),
                                    (dialog, which) -> onNotificationDialogConfirmed(dialog, which))
                            .show();
                }
            }
        }
    }

    /**
     * 位置情報の権限をリクエスト
     */
    private void requestLocationPermission() {
        // Either fine or coarse location counts as granted; with either one, the fetch starts at
        // once and no prompt is shown.
        int permission1 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permission2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permission1 == PackageManager.PERMISSION_GRANTED ||
                permission2 == PackageManager.PERMISSION_GRANTED) {
            // GPSのパーミッションチェック
            startLocationFetch();
        } else {
            // ランダムで位置情報を機能表示
            Random rnd = new Random();
            int i = rnd.nextInt(3);
            // nextInt(3) returns 0 to 2, so the prompt is offered on roughly one launch in three.
            // A set accountRestored flag forces it once and is then cleared.
            if (i == 0 || appController.accountRestored) {
                // The flag is cleared even when location services are off and no request is
                // launched, so a forced prompt is used up either way.
                appController.accountRestored = false;
                // GPSが有効かチェック
                if (ClientUtils.isLocationEnabled(this)) {
                    // 位置情報の権限をリクエスト
                    permissionLauncher.launch(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    });
                }
            }
        }
    }

    /**
     * キャンペーンバナーを取得
     */
    private void fetchCampaignBanner() {
        // The banner endpoint is asked on every onResume; the reply decides whether
        // AppController.bannerUrl holds a URL or an empty string.
        apiService.getCampaignBanner(ClientUtils.getSharedString(getApplicationContext(), "rakuen", "ONETIME_KEY")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Cleared first, so any failure or unexpected reply leaves an empty banner URL.
                appController.bannerUrl = "";
                if (response.isSuccessful()) {
                    // The reply must split into exactly two entries: for example "SUCCESS"
                    // followed by a non-empty URL stores that URL, while three entries, a status
                    // other than "SUCCESS" or an empty second entry leave bannerUrl empty.
                    ArrayList<String> strList = ClientUtils.splitTabList(response.body());
                    if (strList.size() == 2 &&
                            strList.get(0).equals("SUCCESS") &&
                            !strList.get(1).equals("")) {
                        appController.bannerUrl = strList.get(1);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure also resets bannerUrl, so a banner from an earlier response
                // is not kept after the request fails.
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                appController.bannerUrl = "";
            }
        });
    }

    /**
     * 現在地をリクエストする
     */
    private void startLocationFetch() {
        // Permission is checked again because this method is also reached from
        // onPermissionsResult; without a grant, nothing is fetched.
        AppLog.logDebug("getLocation Start");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {  // GPSのパーミッションチェック
            // The client is kept in a field so that onLocationReceived can request updates with it
            // and onStop can remove them.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // getLastLocation can deliver null (for example with no recent fix), and
            // onLocationReceived handles that case by starting live updates.
            fusedLocationClient.getLastLocation().addOnSuccessListener(
                    location -> onLocationReceived(location));
        }
    }

    /**
     * お知らせを表示する
     */
    private void showNewsPopup() {
        // Guards against stacking a second popup on each onResume; it becomes true only once the
        // server reports news and is reset when the popup is closed or its billing link is
        // followed.
        if (newsPopupShown) {
            return;
        }
        apiService.checkInformations(ClientUtils.getSharedString(getApplicationContext(), "rakuen", "ONETIME_KEY")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> strList = ClientUtils.splitTabList(response.body());
                    // A second entry of "1" means there is news to show; any other value, a failed
                    // status or a single-entry reply shows nothing and leaves the guard false.
                    if (strList.size() > 1 && strList.get(0).equals("SUCCESS") && strList.get(1).equals("1")) {
                        newsPopupShown = true;
                        // Inflated with container only for layout parameters (attachToRoot false);
                        // addContentView at the end places it over the activity's content at full
                        // size.
                        View popup = getLayoutInflater().inflate(R.layout.news_popup, container, false);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        WebView webContent = popup.findViewById(R.id.webContent);
                        webContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        // A transparent page background lets the popup layout's own background
                        // show behind the loaded page.
                        webContent.setBackgroundColor(Color.TRANSPARENT);
                        // Allows the page to load subresources over HTTP even when the page itself
                        // is served over HTTPS.
                        webContent.getSettings().setMixedContentMode(
                                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                        webContent.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                AppLog.logDebugWithTag("linkClick", url);
                                if (url.equals("app://viewType=1")) {
                                    newsPopupShown = false;
                                    ((ViewGroup) popup.getParent()).removeView(popup);
                                    openBillingPage();
                                    return true;
                                } else {
                                    return super.shouldOverrideUrlLoading(view, url);
                                }
                            }
                        });
                        // The page URL is built from the configured scheme and host plus the
                        // ONETIME_KEY as the id query parameter; encodedAuthority takes the host
                        // string as is, so a value such as "host:8080" is not re-encoded.
                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme(AppConstants.getScheme());
                        builder.encodedAuthority(AppConstants.getHost());
                        builder.path("/articles/getAndroidInformations/");
                        builder.appendQueryParameter("id", ClientUtils.getSharedString(getApplicationContext(), "rakuen", "ONETIME_KEY"));
                        String url = builder.build().toString();
                        webContent.loadUrl(url);
                        // Passing null still marks the view clickable, so taps on the popup are
                        // consumed instead of reaching the screen beneath it.
                        popup.setOnClickListener(null);
                        // Closing removes the popup from its parent and resets the guard, so the
                        // next onResume may ask the server and show news again.
                        popup.findViewById(R.id.btnClose).setOnClickListener(v -> {
                            newsPopupShown = false;
                            ((ViewGroup) popup.getParent()).removeView(popup);
                        });
                        addContentView(popup, layoutParams);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
            }
        });
    }

    /**
     * Both lists are cleared by showPage before a search fragment is created for the
     * "SearchThumbnail", "SearchList" or "SearchMap" pages, so a freshly opened search screen
     * starts from empty data.
     */
    List<ThumbnailItem> thumbnailItems = new ArrayList<>();
    List<MapItem> mapItems = new ArrayList<>();

    /**
     * 権限リクエスト結果
     */
    private void onPermissionsResult(Map<String, Boolean> grantStates) {
        // The map holds one entry per requested permission name, with true for granted; location
        // and notification requests both land here.
        AppLog.logDebugWithTag(TAG + " requestPermissionsLauncher", "grantStates " + grantStates.toString());
        // When a location permission is granted, the fetch starts and break ends the loop, so the
        // fetch runs once even if fine and coarse are both granted.
        for (Map.Entry<String, Boolean> entry : grantStates.entrySet()) {
            if (entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (entry.getValue()) {
                    startLocationFetch();
                    break;
                }
            }
            // A notification grant is only logged; nothing else depends on it here.
            if (entry.getKey().equals(Manifest.permission.POST_NOTIFICATIONS)) {
                if (entry.getValue()) {
                    AppLog.logDebugWithTag(TAG, "permission.POST_NOTIFICATIONS Grant!");
                }
            }
        }
    }

    /**
     * Billing の購入結果を処理する
     */
    private void handlePurchases(List<Purchase> purchases) {
        // Receives each list the billing lifecycle publishes; a null list is ignored and purchases
        // in any state other than PURCHASED (such as pending) are skipped.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // 処理済みは除外
                    if (purchase.isAcknowledged()) {
                        // Acknowledged purchases are just reported back as handled, so they are
                        // not settled with the server again.
                        billingLifecycle.markPurchaseHandled(purchase);
                        continue;
                    }
                    // 未処理の場合は処理を行う
                    billingLifecycle.queryProductDetails(purchase.getProducts());
                    processPurchase(purchase);
                    // break settles one unacknowledged purchase per update; any others in the same
                    // list wait for a later update.
                    break;
                }
            }
        }
    }

    /**
     * FCM登録結果
     */
    private void onFcmTokenComplete(@NonNull Task<String> task) {
        // On failure deviceTokenRegistered stays false, so the next onResume asks for the token
        // again.
        if (!task.isSuccessful()) {
            AppLog.logDebugWithTag(TAG, "Fetching FCM registration token failed " + task.getException());
            return;
        }
        String result = task.getResult();
        AppLog.logDebugWithTag("deviceToken", result);
        // 空の場合も終了
        if (TextUtils.isEmpty(result)) {
            // An empty token is not sent to the server, and the same retry on the next onResume
            // applies.
            return;
        }
        // Only a reply whose first entry is "SUCCESS" sets deviceTokenRegistered; any other reply,
        // an HTTP error or a failure leaves it false and registration is retried on the next
        // onResume.
        apiService.registNotification(ClientUtils.getSharedString(getApplicationContext(),
                        "rakuen", "ONETIME_KEY"), result)
                .enqueue(new Callback<>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            ArrayList<String> strList = ClientUtils.splitTabList(response.body());
                            if (strList.size() > 0) {
                                switch (strList.get(0)) {
                                    case "SUCCESS":
                                        appController.deviceTokenRegistered = true;
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                    }
                });
    }


    /**
     * プロフィールページをダイアログから表示
     */
    private void showRegistProfileFragment(DialogInterface dialog, int which) {
        // Dialog callback for showMakeProfileDialog; the dialog and button arguments are not used.
        // The profile screen goes on the back stack, so Back returns to the screen that raised the
        // dialog.
        FragmentManager fragmentManager = getSupportFragmentManager();
        RegistProfileFragment fragment = new RegistProfileFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * 通知許可のダイアログ
     */
    private void onNotificationDialogConfirmed(DialogInterface dialog, int which) {
        // Runs after the user accepts the explanation dialog and opens the system prompt; the
        // result arrives in onPermissionsResult.
        permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
    }

    /**
     * With fromDialog true, the top back-stack entry is popped before the billing page opens; with
     * false, the current screen stays beneath the billing page.
     */
    private void onPointDialogPositive(boolean fromDialog, DialogInterface dialog, int which) {
        if (fromDialog) {
            getSupportFragmentManager().popBackStack();
        }
        openBillingPage();
    }

    /**
     * Declining pops the top back-stack entry only when fromDialog is true; otherwise the dialog
     * just closes.
     */
    private void onPointDialogNegative(boolean fromDialog, DialogInterface dialog, int which) {
        if (fromDialog) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Same navigation as showRegistProfileFragment, used by showProfileRequiredDialog's positive
     * button.
     */
    private void onProfileDialogConfirmed(DialogInterface dialog, int which) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        RegistProfileFragment fragment = new RegistProfileFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Called from startLocationFetch, which has just set fusedLocationClient, so the client is
     * ready when updates are requested below.
     */
    private void onLocationReceived(Location location) {
        if (location == null) {
            AppLog.logDebugWithTag(TAG + " getLocation", "lastLocation is null requestLocationUpdates");
            // With no cached fix, updates are requested every 5000 ms (5 * 1000) at balanced
            // power, but no faster than every 3000 ms; locationCallback removes itself after its
            // first result, so this acts as a one-shot fetch.
            LocationRequest.Builder builder = new LocationRequest.Builder(5 * 1000);
            builder.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            builder.setMinUpdateIntervalMillis(3 * 1000);
            LocationRequest request = builder.build();
            fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        } else {
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());
            AppLog.logDebugWithTag("location", latitude + " : " + longitude);
            // Coordinates are stored as String.valueOf(double) text, for example 35.68 stored as
            // "35.68", under LATITUDE and LONGITUDE in the shared preferences.
            ClientUtils.putSharedString(getApplicationContext(), "rakuen", "LATITUDE", latitude);
            ClientUtils.putSharedString(getApplicationContext(), "rakuen", "LONGITUDE", longitude);
        }
    }

    /**
     * Kept as one field instance so the same callback object can be passed to
     * removeLocationUpdates here and in onStop.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            // Unavailability is only logged; the request stays active until a result arrives or
            // onStop removes it.
            if (!locationAvailability.isLocationAvailable()) {
                AppLog.logDebug("!isLocationAvailable");
            }
        }

        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            if (location != null) {
                String latitude = String.valueOf(location.getLatitude());
                String longitude = String.valueOf(location.getLongitude());
                AppLog.logDebugWithTag("location", latitude + " : " + longitude);
                ClientUtils.putSharedString(getApplicationContext(), "rakuen", "LATITUDE", latitude);
                ClientUtils.putSharedString(getApplicationContext(), "rakuen", "LONGITUDE", longitude);
            }
            // Updates are removed after the first result even when its location is null, so a null
            // result stores nothing and no further update follows.
            fusedLocationClient.removeLocationUpdates(this);
        }
    };


    /**
     * Settles one purchase with the server and reports it; purchaseProcessing blocks a second
     * purchase from starting while a request is in flight, and both callbacks reset it and dismiss
     * the progress dialog.
     */
    private void processPurchase(Purchase purchase) {
        AppLog.logDebugWithTag(TAG + ": purchaseProcess", purchase.toString());
        // 多重処理を停止
        if (purchaseProcessing) {
            AppLog.logDebugWithTag(TAG + " purchaseProcess", "!!isProcessing!!");
            return;
        }
        // プログレス表示
        purchaseProcessing = true;
        showProgressDialog();
        // The server receives the purchase's original JSON and signature together with the
        // ONETIME_KEY.
        apiService.settleConsumable(ClientUtils.getSharedString(this, "rakuen", "ONETIME_KEY"), purchase.getOriginalJson(), purchase.getSignature()).enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                purchaseProcessing = false;
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    ArrayList<String> strList = ClientUtils.splitTabList(response.body());
                    // "FAILED" with a message shows that server text; "SUCCESS" takes the branch
                    // below; any other reply, or one with fewer than two entries, shows the
                    // generic error and leaves the purchase unmarked here.
                    if (strList.size() > 1 && strList.get(0).equals("FAILED")) {
                        ClientUtils.showAlertDialogWithMessage(MainActivity.this, R.string.dialogError, strList.get(1), R.string.dialogOk);
                    } else if (strList.size() > 1 && strList.get(0).equals("SUCCESS")) {
                        // A second entry of "0" skips the Adjust events and the result message,
                        // but the billing page refresh and markPurchaseHandled below still run.
                        if (!strList.get(1).equals("0")) {
                            // adjustへの送信
                            for (String productId : purchase.getProducts()) {
                                // Details come from the earlier queryProductDetails request; if
                                // none are cached for a product, no revenue event is sent for it.
                                ProductDetails productDetails = billingLifecycle.getProductDetails(productId);
                                if (productDetails != null && productDetails.getOneTimePurchaseOfferDetails() != null) {
                                    String eventToken = "";
                                    // Product IDs without a case leave eventToken empty, and the
                                    // TextUtils.isEmpty check below then skips the revenue event.
                                    switch (productId) {
                                        case "rken_120":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_120";
                                            break;
                                        case "rken_240":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_240";
                                            break;
                                        case "rken_360":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_360";
                                            break;
                                        case "rken_480":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_480";
                                            break;
                                        case "rken_980":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_980";
                                            break;
                                        case "rken_1200":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_1200";
                                            break;
                                        case "rken_2400":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_2400";
                                            break;
                                        case "rken_3600":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_3600";
                                            break;
                                        case "rken_4800":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_4800";
                                            break;
                                        case "rken_9800":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_9800";
                                            break;
                                        case "rken_14800":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_14800";
                                            break;
                                        case "rken_19800":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_19800";
                                            break;
                                        case "rken_24800":
                                            eventToken = "YOUR_ADJUST_EVENT_TOKEN_24800";
                                            break;
                                    }
                                    if (!TextUtils.isEmpty(eventToken)) {
                                        AdjustEvent billingEvent = new AdjustEvent(eventToken);
                                        // Prices are held in micros, so dividing by 1E06 gives the
                                        // currency amount: 120000000 micros becomes 120.0 in the
                                        // product's currency code.
                                        billingEvent.setRevenue(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1E06, productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                        billingEvent.setOrderId(purchase.getOrderId());
                                        Adjust.trackEvent(billingEvent);
                                        AppLog.logDebugWithTag(TAG + ": Adjust Billing Event", billingEvent.toString());
                                    }
                                }
                            }
                            // These two events are tracked once per successful settlement with a
                            // non-"0" second entry, whatever products the purchase holds.
                            Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN_1"));
                            Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN_2"));
                            // The second entry of the reply is formatted into the result message.
                            ClientUtils.showAlertDialogWithMessage(MainActivity.this, 0, getString(R.string.dialogMessage34, strList.get(1)), R.string.dialogOk);
                        }
                        // ポイントページの更新とアイテムの表示更新
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // If the billing page is on screen, its points and item list are reloaded
                        // to reflect the settled purchase.
                        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
                        if (fragment instanceof BillingFragment) {
                            BillingFragment billingFragment = (BillingFragment) fragment;
                            billingFragment.loadPoints();
                            billingFragment.loadItems();
                        }
                        // 購入処理済みとする
                        billingLifecycle.markPurchaseHandled(purchase);
                    } else {
                        ClientUtils.showAlertDialog(MainActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                } else {
                    ClientUtils.showAlertDialog(MainActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                // Resetting the flag lets the purchase be settled again when it next comes through
                // handlePurchases.
                purchaseProcessing = false;
                dismissProgressDialog();
                ClientUtils.showAlertDialog(MainActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Collects the IDs of the products held in productItems and requests their details; with an
     * empty list, an empty ID list is passed on.
     */
    void queryProductDetails() {
        List<String> itemIdList = new ArrayList<>();
        for (ProductItem productItem : productItems) {
            itemIdList.add(productItem.productId);
        }
        billingLifecycle.queryProductDetails(itemIdList);
    }

    /**
     * Delegates to the billing lifecycle; whatever it then publishes on purchaseUpdates is
     * processed by handlePurchases.
     */
    void refreshBilling() {
        billingLifecycle.refreshPurchases();
    }

    /**
     * Expects a server list with at least 18 entries (index 17 is read): 1 nickname, 2 sex code, 3
     * address, 6 birthday, 7 mail, 8 password, 9 introduction, 10 height, 17 location-visibility
     * flag. Fewer entries throw IndexOutOfBoundsException, and non-numeric values in the int
     * fields throw NumberFormatException.
     */
    void saveProfile(ArrayList<String> strList) {
        // An empty nickname also sets REGIST_CD to 1; a non-empty one leaves REGIST_CD as it was.
        if (TextUtils.isEmpty(strList.get(1))) {
            ClientUtils.putSharedInt(getApplicationContext(), "rakuen", "REGIST_CD", 1);
        }
        ClientUtils.putSharedString(getApplicationContext(), "rakuen", "PROFILE_NICK_NAME", strList.get(1));
        ClientUtils.putSharedInt(getApplicationContext(), "rakuen", "PROFILE_SEX_CD", Integer.parseInt(strList.get(2)));
        ClientUtils.putSharedString(getApplicationContext(), "rakuen", "PROFILE_ADDRESS", strList.get(3));
        // The birthday is split on "-" into year, month and day, so "1990-04-05" stores 1990, 4
        // and 5; fewer than three parts throw ArrayIndexOutOfBoundsException.
        String[] strBirthday = strList.get(6).split("-");
        ClientUtils.putSharedInt(getApplicationContext(), "rakuen", "PROFILE_BIRTH_YEAR", Integer.parseInt(strBirthday[0]));
        ClientUtils.putSharedInt(getApplicationContext(), "rakuen", "PROFILE_BIRTH_MONTH", Integer.parseInt(strBirthday[1]));
        ClientUtils.putSharedInt(getApplicationContext(), "rakuen", "PROFILE_BIRTH_DAY", Integer.parseInt(strBirthday[2]));
        ClientUtils.putSharedString(getApplicationContext(), "rakuen", "MAIL_ADDRESS", strList.get(7));
        ClientUtils.putSharedString(getApplicationContext(), "rakuen", "PASSWORD", strList.get(8));
        ClientUtils.putSharedString(getApplicationContext(), "rakuen", "PROFILE_INTRODUCTION", strList.get(9));
        ClientUtils.putSharedInt(getApplicationContext(), "rakuen", "PROFILE_HEIGHT_INT", Integer.parseInt(strList.get(10)));
        String key = "";
        // Position i of profileTypeIdsA picks both the key (positions 0 to 4 map to PROFILE_PARAM1
        // to PROFILE_PARAM5) and, by its value, the index in strList to read the stored number
        // from.
        for (int i = 0; i < AppConstants.profileTypeIdsA.length; i++) {
            switch (i) {
                case 0:
                    key = "PROFILE_PARAM1";
                    break;
                case 1:
                    key = "PROFILE_PARAM2";
                    break;
                case 2:
                    key = "PROFILE_PARAM3";
                    break;
                case 3:
                    key = "PROFILE_PARAM4";
                    break;
                case 4:
                    key = "PROFILE_PARAM5";
                    break;
            }
            ClientUtils.putSharedInt(getApplicationContext(), "rakuen", key, Integer.parseInt(strList.get(AppConstants.profileTypeIdsA[i])));
        }
        ClientUtils.putSharedInt(getApplicationContext(), "rakuen", "OPEN_LOCATION", Integer.parseInt(strList.get(17)));
    }

    /**
     * Not cancelable, so it closes only through its buttons; Cancel just closes it and the
     * positive button opens the profile registration screen on the back stack.
     */
    public void showMakeProfileDialog() {
        new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.dialogMessage35)).setCancelable(false)
                .setPositiveButton(getString(R.string.dialogMakeProfile),
                        (dialog, which) -> showRegistProfileFragment(dialog, which))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    /**
     * fromDialog is captured by both button callbacks, so either answer decides whether the top
     * back-stack entry is popped.
     */
    public void showPointErrorDialog(boolean fromDialog) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(getString(R.string.dialogPointErrorMessage))
                .setPositiveButton(getString(R.string.dialogYes),
                        (dialog, which) -> onPointDialogPositive(fromDialog, dialog, which))
                .setNegativeButton(getString(R.string.dialogNo),
                        (dialog, which) -> onPointDialogNegative(fromDialog, dialog, which))
                .show();
    }


    /**
     * プログレスダイアログ表示
     */
    void showProgressDialog() {
        // A dialog is created only when none is held, so repeated calls do not stack spinners;
        // with outside taps and Back disabled, it stays until dismissProgressDialog.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * プロフィールが必須の場合にダイアログを表示
     */
    public void showProfileRequiredDialog() {
        // Same shape as showMakeProfileDialog but with its own message; the positive button goes
        // through onProfileDialogConfirmed.
        new AlertDialog.Builder(MainActivity.this).setMessage(R.string.dialogMessage21).setCancelable(false)
                .setPositiveButton(getString(R.string.dialogMakeProfile),
                        (dialog, which) -> onProfileDialogConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }


    /**
     * Billing の開始
     */
    void startPurchase(String productId) {
        AppLog.logDebugWithTag(TAG + ": startPurchase", productId);
        // The MD5 hex of the stored UID is passed along with the product ID; any response code
        // other than OK shows the store billing error dialog.
        int responseCode = billingLifecycle.launchBillingFlow(this, productId, ClientUtils.md5Hex(ClientUtils.getSharedString(getApplicationContext(), "rakuen", "UID")));
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            ClientUtils.showAlertDialog(this, R.string.dialogError, R.string.dialogGooglePlayBillingErrorMessage, R.string.dialogOk);
        }
    }

    /**
     * ページの表示
     */
    public void showPage(String page) {
        // Replaces the container content without a back-stack entry, so Back does not return to
        // the previous page; an unknown page name leaves the screen unchanged.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        // An empty name opens the thumbnail search without clearing thumbnailItems, unlike
        // "SearchThumbnail", which clears the list first.
        if (page.equals("")) {
            fragment = new SearchThumbnailFragment();
        } else {
            switch (page) {
                case "Favorite":
                    fragment = new FavoriteFragment();
                    break;
                case "VisitLog":
                    fragment = new VisitLogFragment();
                    break;
                case "SearchThumbnail":
                    thumbnailItems.clear();
                    fragment = new SearchThumbnailFragment();
                    break;
                case "SearchList":
                    mapItems.clear();
                    fragment = new SearchListFragment();
                    break;
                case "SearchMap":
                    mapItems.clear();
                    fragment = new SearchMapFragment();
                    break;
                case "Chat":
                    fragment = new HomeFragment();
                    break;
            }
        }
        if (fragment != null) {
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commit();
        }
    }

    // フッターボタン
    public void onFooterButtonClick(int id) {
        // Receives footer button view IDs; IDs other than the three handled here do nothing.
        FragmentTransaction fragmentTransaction;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        switch (id) {
            case R.id.btnFooterBack:
                // 戻る
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, new MessageListFragment());
                    fragmentTransaction.commit();
                }
                break;
            case R.id.btnFooterHome:
                // ホーム
                if (fragment instanceof HomeFragment) {
                    // すでに表示されている場合は無処理
                    break;
                }
                // Home goes on the back stack, so the footer Back button can return from it.
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, new HomeFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.btnFooterPoint:
                // ポイント購入
                if (fragment instanceof BillingFragment) {
                    // すでに表示されている場合は無処理
                    break;
                }
                openBillingPage();
                break;
        }
    }

    // プログレス終了
    void dismissProgressDialog() {
        // The dialog is dismissed and the field cleared only when it is currently showing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    // region Activityライフサイクルイベント
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebugWithTag(TAG, "onCreate");
        // The layout must be set before ButterKnife.bind, which looks up the container view in it.
        setContentView(R.layout.main);
        ButterKnife.bind(this);
        // スクリーンショットを禁止
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // appController and apiService are set before onNewIntent and before
        // requestLocationPermission, which reads appController.accountRestored.
        appController = (AppController) getApplication();
        apiService = appController.getApi();
        // インテント受信として開かれたか確認
        onNewIntent(getIntent());
        // Billing
        billingLifecycle = ((AppController) getApplication()).getBillingLifecycle();
        // The billing lifecycle is registered as an observer of this activity's lifecycle, and
        // purchase lists are delivered to handlePurchases with this activity as the owner.
        getLifecycle().addObserver(billingLifecycle);
        billingLifecycle.purchaseUpdates.observe(this, this::handlePurchases);
        // 初期画面の表示と現在地の取得
        if (!intentHandled) {
            // On recreation the FragmentManager restores the previous fragments, so nothing is
            // added and no location prompt is made.
            if (savedInstanceState == null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = null;
                // A just-registered account starts on profile registration; otherwise the home
                // screen is shown.
                if (appController.justRegistered) {
                    fragment = new RegistProfileFragment();
                } else {
                    fragment = new HomeFragment();
                }
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.container, fragment);
                fragmentTransaction.commit();
                requestLocationPermission();
            }
        } else {
            intentHandled = false;
        }
        // 通知の権限をリクエスト
        requestNotificationPermission();
    }

    // インテントの処理
    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.logDebugWithTag(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Both extras default to 0, so an intent without them, or with non-positive values,
        // changes nothing; type 3 opens SystemChatFragment without a type argument, and any other
        // positive type opens ChatFragment with it.
        long messageId = intent.getLongExtra("messageId", 0);
        int messageTypeCd = intent.getIntExtra("type", 0);
        if (messageId > 0 && messageTypeCd > 0) {
            AppLog.logDebugWithTag(TAG, "messageId: " + messageId);
            Fragment fragment = null;
            if (messageTypeCd == 3) {
                fragment = new SystemChatFragment();
            } else {
                fragment = new ChatFragment();
            }
            Bundle args = new Bundle();
            args.putLong("messageId", messageId);
            if (messageTypeCd != 3) {
                args.putInt("messageTypeCd", messageTypeCd);
            }
            fragment.setArguments(args);
            intentHandled = true;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The chat replaces the container without a back-stack entry; intentHandled tells
            // onCreate not to add its default screen on top.
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logDebug(TAG + ".onResume");
        // The banner and news checks run on every resume, while token registration stops once
        // deviceTokenRegistered is true.
        fetchCampaignBanner();
        // 登録済みでない場合のみ
        if (!appController.deviceTokenRegistered) {
            // デバイストークンの取得・登録
            requestFcmToken();
        }
        showNewsPopup();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // fusedLocationClient is null until a fetch has started; otherwise any pending update
        // request is cancelled when the activity is no longer visible.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }
    // endregion

    // 課金ページ表示
    void openBillingPage() {
        // With webPayment false, the in-app billing page opens directly and no payment URL is
        // requested.
        if (!appController.webPayment) {
            // With webPayment false, the billing page replaces the container on the back stack and
            // no URL is requested.
            FragmentManager fragmentManager = getSupportFragmentManager();
            BillingFragment billingFragment = new BillingFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, billingFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            return;
        }
        // openingBilling ignores repeated taps while a payment URL request is pending; both
        // callbacks reset it.
        if (openingBilling) {
            return;
        }
        openingBilling = true;
        apiService.getInformalPaymentUrl(ClientUtils.getSharedString(getApplicationContext(), "rakuen", "ONETIME_KEY")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                openingBilling = false;
                if (response.isSuccessful()) {
                    ArrayList<String> strList = ClientUtils.splitTabList(response.body());
                    // A two-entry "SUCCESS" reply with a non-empty URL opens that URL in
                    // WebViewActivity; any other successful reply falls back to the in-app billing
                    // page. An HTTP error only resets the flag and shows nothing.
                    if (strList.size() == 2 &&
                            strList.get(0).equals("SUCCESS") &&
                            !strList.get(1).equals("")) {
                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("url", strList.get(1));
                        startActivity(intent);
                    } else {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        BillingFragment billingFragment = new BillingFragment();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, billingFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                openingBilling = false;
                // A transport failure falls back to the in-app billing page, so the tap still
                // leads to a purchase screen.
                FragmentManager fragmentManager = getSupportFragmentManager();
                BillingFragment billingFragment = new BillingFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, billingFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }
}
