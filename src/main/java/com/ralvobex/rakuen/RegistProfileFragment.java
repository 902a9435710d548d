/*
 * Runs the profile registration screen. It loads the current user's profile from the server into
 * the form, lets the user edit fields through dialogs and pickers, and sends everything back as
 * one multipart request. The address has two paths. When location services are on and permission
 * is granted, a device position opens a map fragment, and its result is reverse-geocoded and then
 * checked with the server. Otherwise a prefecture dialog leads to a city list fetched from the
 * server. Both paths and the final upload share countryCd, latitude and longitude, and placeBefore
 * snapshots them so Cancel in either picker can put them back; after a successful upload the
 * values are also written to shared preferences.
 */
package com.ralvobex.rakuen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import retrofit2.Response;
import retrofit2.Callback;

import retrofit2.Call;
import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * The fragment casts getActivity() to MainActivity for progress dialogs, saveProfile and footer
 * navigation, so it must be hosted by that activity.
 */
public class RegistProfileFragment extends Fragment {

    public static final String TAG = "RegistProfileFragment";

    /**
     * ButterKnife fills these views in onCreateView and clears them again in onDestroyView, so
     * they can be used only between those two calls.
     */
    @BindView(R.id.prof1Text) TextView prof1Text;
    @BindView(R.id.prof2Text) TextView prof2Text;
    @BindView(R.id.imageSelectedText) TextView imageSelectedText;
    @BindView(R.id.thumbnail) ImageView thumbnail;
    @BindView(R.id.nicknameText) EditText nicknameText;
    @BindView(R.id.sexText) TextView sexText;
    @BindView(R.id.birthdayText) TextView birthdayText;
    @BindView(R.id.addressText) TextView addressText;
    @BindView(R.id.pointText) TextView pointText;
    @BindView(R.id.selfIntroductionText) EditText selfIntroductionText;
    @BindView(R.id.heightText) EditText heightText;
    /**
     * Positions in this array are the prefectureIndex values; the city request sends the position
     * plus one.
     */
    @BindArray(R.array.prefectures) String[] prefectures;
    /**
     * Filled by populateForm from the female or male resource arrays, chosen by the profile's sex
     * flag; null until the profile has loaded.
     */
    private String[] profile1Options;
    private String[] profile2Options;
    /**
     * Rebuilt from the first column of every city response; cityIndex points into it.
     */
    private String[] cityNames;
    @BindView(R.id.footerLayout) LinearLayout footerLayout;

    private Unbinder unbinder;
    /**
     * Application context for shared-preference reads and writes, so callbacks don't need the
     * activity for them.
     */
    private Context appContext;
    /**
     * Taken from AppController in onCreateView; every server call in this fragment goes through
     * it.
     */
    private RakuenApi api;

    /**
     * Created only in requestLocation, so onStop must check it for null before removing updates.
     */
    private FusedLocationProviderClient locationClient = null;

    /**
     * The address string that gets uploaded; registration is refused while it is empty, and it can
     * differ from addressText while a geocoded address is still being checked.
     */
    private String profileAddress = "";
    // 住所をタップした時点の国コード・緯度・経度
    private String[] placeBefore = {"", "", ""};
    /**
     * Read from the PROFILE_ preferences in onCreateView, overwritten by the geocoder or by the
     * prefecture dialog ("JP", "0.0", "0.0"), and uploaded as they stand.
     */
    private String countryCd;
    private String latitude;
    private String longitude;

    /**
     * Row preselected in the prefecture dialog; it keeps the last tapped row even after Cancel, so
     * reopening starts there.
     */
    private int prefectureIndex = 12;
    /**
     * Reset to 0 for each new city list, matching the row preselected in that dialog.
     */
    private int cityIndex = 0;

    // 誕生日
    private int birthYear = 1981;
    /**
     * Held 1-based (January is 1); DatePickerDialog works 0-based, so it is converted both ways.
     */
    private int birthMonth = 1;
    private int birthDay = 1;
    /**
     * Empty until a date is picked or a stored birthday with a year above zero is loaded;
     * clickBtnRegist refuses to register while it is empty.
     */
    private String birthday = "";
    /**
     * Positions in profile1Options and profile2Options; they are uploaded as decimal strings.
     */
    private int profile1Index = 0;
    private int profile2Index = 0;
    // ダイアログで選択中の項目
    private int pendingIndex = 0;

    /**
     * Set only when the picked document reports an image/ MIME type; cleared after a successful
     * registration so the same file is not sent again.
     */
    private Uri imageUri = null;

    /**
     * Used only when getLastLocation returns no fix. It repeats the success branch of
     * requestLocation and unregisters itself after the first result, so only one map fragment is
     * opened per request.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            // Once the provider reports no location, updates stop and the user falls back to
            // choosing a prefecture by hand.
            if(!locationAvailability.isLocationAvailable()) {
                AppLog.logDebug("!isLocationAvailable");
                locationClient.removeLocationUpdates(this);
                showPrefectureDialog();
            }
        }
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // A result can batch several fixes; the most recent one is used.
            Location location = locationResult.getLastLocation();
            if(location != null) {
                String latitude = String.valueOf(location.getLatitude());
                String longitude = String.valueOf(location.getLongitude());
                AppLog.logDebugWithTag("location", latitude + " : " + longitude);

                // Stores the fix as the app-wide last position, separate from the PROFILE_ keys
                // written after registration.
                ClientUtils.putSharedString(appContext, "rakuen", "LATITUDE", latitude);
                ClientUtils.putSharedString(appContext, "rakuen", "LONGITUDE", longitude);
                Bundle bundle = new Bundle();
                bundle.putString("latitude", latitude);
                bundle.putString("longitude", longitude);
                // Fragment のサブクラスを作成する
                Fragment fragment = new RegistMapFragment();
                // Request code 2 is what onActivityResult checks to pick up the latitude and
                // longitude returned from the map.
                fragment.setTargetFragment(RegistProfileFragment.this, 2);
                fragment.setArguments(bundle);
                // FragmentTransaction を開始する
                FragmentTransaction fragmentTransaction = RegistProfileFragment.this.getParentFragmentManager().beginTransaction();
                // Fragment を表示する
                fragmentTransaction.add(R.id.container, fragment);
                // Activity Stack に追加するのに BackStack を使う
                // 先に addToBackStack を呼ぶ
                fragmentTransaction.addToBackStack(null);
                // 最後に commit を呼ぶ
                fragmentTransaction.commit();
            }
            else {
                showPrefectureDialog();
            }
            // 使わなくなったら必ず解除する
            locationClient.removeLocationUpdates(this);
        }
    };

    /**
     * registerForActivityResult must run before the fragment is created, which a field initializer
     * guarantees.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    /**
     * The map holds one entry per requested permission. For example, {FINE=false, COARSE=true} is
     * enough to call requestLocation. An empty map, which can happen when the request is
     * interrupted, falls through to the prefecture dialog.
     */
    private void onPermissionResult(Map<String, Boolean> grantStates) {
        AppLog.logDebugWithTag(TAG + " requestPermissionsLauncher", "grantStates " + grantStates.toString());
        // 位置情報取得の承認状態
        for (Map.Entry<String, Boolean> e : grantStates.entrySet()) {
            // FINE か COARSE どちらかが true なら承認
            if ((e.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    || e.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                    && e.getValue()) {
                requestLocation();
                return;
            }
        }
        showPrefectureDialog();
    }

    /**
     * OpenDocument takes an array of MIME types and returns null when the user backs out of the
     * picker.
     */
    private final ActivityResultLauncher<String[]> imagePickerLauncher =
        registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onImageSelected);

    /**
     * A null Uri or a non-image document leaves the previously chosen imageUri and the "selected"
     * label as they were.
     */
    private void onImageSelected(Uri uri) {
        if(getContext() == null) {
            return;
        }
        if(uri != null) {
            // The content resolver can return null for an unknown type, which is treated as not an
            // image.
            String mimeType = getContext().getContentResolver().getType(uri);
            if(mimeType != null && mimeType.startsWith("image/")) {
                // 画像をセット
                imageUri = uri;
                imageSelectedText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called by KeyboardVisibilityObserver; the footer buttons are hidden while the soft keyboard
     * is up.
     */
    private void onKeyboardVisibilityChanged(boolean isKeyboardVisible) {
        if(footerLayout == null) {
            return;
        }
        footerLayout.setVisibility(isKeyboardVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Only remembers the tapped row; nothing is applied until OK.
     */
    private void onPrefectureItemSelected(DialogInterface dialog, int which) {
        prefectureIndex = which;
    }

    /**
     * Here which is the positive button's id rather than a row, so the remembered prefectureIndex
     * decides the prefecture.
     */
    private void onPrefectureConfirmed(DialogInterface dialog, int which) {
        showCityDialog();
    }

    /**
     * Reached after a prefecture is confirmed. It fetches that prefecture's cities and shows them
     * in a second single-choice dialog, or reports a generic error.
     */
    private void showCityDialog() {
        if(getActivity() == null) {
            return;
        }
        // For index 47 the prefectures entry itself becomes the address, with no city request and
        // no "日本, " prefix.
        if(prefectureIndex == 47) {
            profileAddress = prefectures[prefectureIndex];
            addressText.setText(profileAddress);
            return;
        }
        ((MainActivity) getActivity()).showProgressDialog();
        // 市区町村名の一覧を取得
        Call<String> call = api.getCities(prefectureIndex + 1);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> apiResponse) {
                // The response may arrive after the fragment is gone. When isDetached() is true or there
                // is no activity, nothing is touched, including the progress dialog.
                if(isDetached() || getActivity() == null) {
                    return; // suppress
                }
                ((MainActivity) getActivity()).dismissProgressDialog();
                if(apiResponse.isSuccessful()) {
                    // Each table row is a list of columns and only column 0 is used. For example,
                    // rows ["A", …] and ["B", …] become cityNames {"A", "B"}.
                    ArrayList<ArrayList<String>> table = ClientUtils.parseTable(apiResponse.body());
                    if(table.size() != 0) {
                        // 選択肢をセット
                        cityNames = new String[table.size()];
                        for(int i = 0; i < table.size(); ++i) {
                            cityNames[i] = table.get(i).get(0);
                        }
                        cityIndex = 0;
                        new AlertDialog.Builder(getActivity())
                            .setCancelable(false)
                            .setTitle(getString(R.string.textCity))
                            .setSingleChoiceItems(cityNames, 0,
                                (dialog, which) -> onCitySelected(dialog, which))
                            .setPositiveButton(getString(R.string.dialogOk),
                                (dialog, which) -> onCityConfirmed(dialog, which))
                            .setNegativeButton(getString(R.string.dialogCancel),
                                (dialog, which) -> onAddressCancelled(dialog, which)).show();
                        // Returning here skips the error alert below, which is reached on an HTTP
                        // error or an empty table.
                        return;
                    }
                }
                ClientUtils.showAlertDialog(getActivity(),
                    R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if(isDetached() || getActivity() == null) {
                    return; // suppress
                }
                ((MainActivity) getActivity()).dismissProgressDialog();
                ClientUtils.showAlertDialog(getActivity(),
                    R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
            private void onCitySelected(DialogInterface dialog, int which) {
                cityIndex = which;
            }
            private void onCityConfirmed(DialogInterface dialog, int which) {
                // Builds the same comma-separated shape that reverseGeocode produces: prefecture P
                // and city C give "日本, P, C". countryCd and the coordinates were already set to
                // "JP"/"0.0" by showPrefectureDialog.
                profileAddress = "日本, " + prefectures[prefectureIndex] + ", "
                    + cityNames[cityIndex];
                addressText.setText(profileAddress);
            }
        });
    }

    /**
     * Entry point of the manual address path, reached when location is off, permission is denied,
     * there is no fix, geocoding fails, or the server rejects the geocoded address.
     */
    private void showPrefectureDialog() {
        // A geocode that ends here leaves no progress dialog behind the picker.
        ((MainActivity) getActivity()).dismissProgressDialog();
        // A manually chosen address carries no position, so the coordinates are zeroed here;
        // Cancel restores the snapshot taken when the address was tapped.
        countryCd = "JP"; latitude = "0.0"; longitude = "0.0";
        // setCancelable(false) stops Back or an outside tap from closing the dialog, so one of the
        // two buttons always runs.
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.textPrefecture))
            .setSingleChoiceItems(prefectures, prefectureIndex,
                (dialog, which) -> onPrefectureItemSelected(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk),
                (dialog, which) -> onPrefectureConfirmed(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel),
                (dialog, which) -> onAddressCancelled(dialog, which)).show();
    }

    /**
     * Cancel in either picker keeps the address already shown, not an unchecked geocoded one, with
     * the country code and coordinates it had when the address was tapped.
     */
    private void onAddressCancelled(DialogInterface dialog, int which) {
        profileAddress = addressText.getText().toString();
        // placeBefore comes from clickAddressText; before the first tap it holds three empty
        // strings.
        countryCd = placeBefore[0]; latitude = placeBefore[1]; longitude = placeBefore[2];
    }

    /**
     * Picks the address path: the location flow when location services are on, otherwise straight
     * to the prefecture dialog.
     */
    @OnClick(R.id.addressText) public void clickAddressText() {
        if(getActivity() == null) {
            return;
        }
        // The snapshot must be taken before either path can overwrite countryCd and the
        // coordinates, because onAddressCancelled restores from it.
        placeBefore = new String[]{countryCd, latitude, longitude};
        // GPS が無効のときは showPrefectureDialog
        if(ClientUtils.isLocationEnabled(getActivity())) {
            // 権限を取得
            permissionLauncher.launch(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION});
            // 許可があるなら requestLocation
        }
        else {
            showPrefectureDialog();
        }
    }

    /**
     * The dialog opens on the stored date, 1981-01-01 until one is set or loaded, with the month
     * shifted back to 0-based.
     */
    @OnClick(R.id.birthdayText) public void clickBirthdayText() {
        if(getActivity() == null) {
            return;
        }
        new DatePickerDialog(getActivity(),
            (view, year, month, day) -> onBirthdaySet(view, year, month, day),
            birthYear, birthMonth - 1, birthDay).show();
    }

    /**
     * Example: the picker returns year 1990, month 4 (May), day 7, which stores birthMonth 5 and
     * formats "1990-05-07"; Locale.ROOT keeps the digits ASCII whatever the device language is.
     */
    private void onBirthdaySet(DatePicker view, int year, int month, int day) {
        birthYear = year;
        birthMonth = month + 1;
        birthDay = day;
        birthday = String.format(Locale.ROOT,
                                 "%04d-%02d-%02d", birthYear, birthMonth, birthDay);
        birthdayText.setText(birthday);
    }

    /**
     * Called only after the server answers SUCCESS to registration. It mirrors the uploaded values
     * into the "rakuen" preferences, and onCreateView reads the country and coordinates back from
     * them next time.
     */
    private void saveProfileLocally() {
        // REGIST_CD moves from 1 to 2 only once, so these flags and the single tracking event are
        // written only on the first completed registration.
        if(ClientUtils.getSharedInt(appContext, "rakuen", "REGIST_CD") == 1) {
            ClientUtils.putSharedInt(appContext, "rakuen", "REGIST_CD", 2);
            ClientUtils.putSharedInt(appContext, "rakuen", "OPEN_LOCATION", 1);
            ClientUtils.putSharedInt(appContext, "rakuen", "CROSSING_FLAG", 1);
            ClientUtils.putSharedInt(appContext, "rakuen", "CROSSING_NOTICE", 1);
            ClientUtils.putSharedInt(appContext, "rakuen", "REGIST_RELOAD", 1);
            final AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
            Adjust.trackEvent(adjustEvent);
        }
        ClientUtils.putSharedString(appContext, "rakuen", "PROFILE_NICK_NAME", nicknameText.getText().toString());
        ClientUtils.putSharedString(appContext, "rakuen", "PROFILE_ADDRESS", profileAddress);
        ClientUtils.putSharedString(appContext, "rakuen", "PROFILE_COUNTRY_CD", countryCd);
        ClientUtils.putSharedString(appContext, "rakuen", "PROFILE_LATITUDE", latitude);
        ClientUtils.putSharedString(appContext, "rakuen", "PROFILE_LONGITUDE", longitude);
        ClientUtils.putSharedInt(appContext, "rakuen", "PROFILE_BIRTH_YEAR", birthYear);
        ClientUtils.putSharedInt(appContext, "rakuen", "PROFILE_BIRTH_MONTH", birthMonth);
        ClientUtils.putSharedInt(appContext, "rakuen", "PROFILE_BIRTH_DAY", birthDay);
        // The shared LATITUDE/LONGITUDE pair is overwritten only when it is empty or "0.0"; for
        // example, a stored "35.6" stays even if the profile coordinates are "0.0".
        String lastLatitude = ClientUtils.getSharedString(appContext, "rakuen", "LATITUDE");
        String lastLongitude = ClientUtils.getSharedString(appContext, "rakuen", "LONGITUDE");
        if(lastLatitude.length() == 0 || lastLongitude.length() == 0
                || lastLatitude.equals("0.0") || lastLongitude.equals("0.0")) {
            ClientUtils.putSharedString(appContext, "rakuen", "LATITUDE", latitude);
            ClientUtils.putSharedString(appContext, "rakuen", "LONGITUDE", longitude);
        }

        ClientUtils.putSharedString(appContext, "rakuen", "PROFILE_INTRODUCTION", selfIntroductionText.getText().toString());
        ClientUtils.putSharedString(appContext, "rakuen", "PROFILE_HEIGHT_INT", heightText.getText().toString());
        ClientUtils.putSharedInt(appContext, "rakuen", "PROFILE_PARAM1", profile1Index);
        ClientUtils.putSharedInt(appContext, "rakuen", "PROFILE_PARAM2", profile2Index);
    }

    /**
     * fields is the tab-split profile response, with the status word at position 0. The positions
     * used here are 1 nickname, 2 sex flag (1 shows female), 3 address, 6 birthday, 9
     * introduction, 10 height, 13 image URL and 15 points, plus those listed in
     * AppConstants.profileTypeIdsA.
     */
    private void populateForm(ArrayList<String> fields) {
        if(getActivity() == null) {
            return;
        }
        RequestCreator request;
        // With no image URL, a placeholder picked by the sex flag is shown; both cases use the
        // same rounded-corner transformation.
        if(!TextUtils.isEmpty(fields.get(13))) {
            request = Picasso.with(getActivity()).load(fields.get(13))
                    .transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build()).centerCrop();
        }
        else {
            if(Integer.parseInt(fields.get(2)) == 1) {
                request = Picasso.with(getActivity()).load(R.drawable.no_image_female)
                        .transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build());
            }
            else {
                request = Picasso.with(getActivity()).load(R.drawable.no_image_male)
                        .transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build());
            }
        }
        // fit() resizes the image to the ImageView's measured size before it is drawn.
        request.fit().into(thumbnail);
        // The point value goes through Integer.valueOf, so a non-numeric value throws
        // NumberFormatException.
        pointText.setText(getString(R.string.textMyPointValue, Integer.valueOf(fields.get(15))));
        nicknameText.setText(fields.get(1).trim());
        if(Integer.parseInt(fields.get(2)) == 1) {
            sexText.setText(R.string.textFemale);
        }
        else {
            sexText.setText(R.string.textMale);
        }
        // The birthday arrives as "Y-M-D". A year of zero or less means none is set: the text
        // stays blank, birthday stays empty so registration asks for one, and the picker default
        // goes back to 1981.
        if(!TextUtils.isEmpty(fields.get(6))) {
            String[] birthdays = fields.get(6).split("-");
            birthYear = Integer.parseInt(birthdays[0]);
            birthMonth = Integer.parseInt(birthdays[1]);
            birthDay = Integer.parseInt(birthdays[2]);
            if(birthYear > 0) {
                birthdayText.setText(fields.get(6));
                // Reformatting pads the parts, so "1990-5-7" is shown as received while birthday
                // becomes "1990-05-07".
                birthday = String.format(Locale.ROOT,
                                         "%04d-%02d-%02d", birthYear, birthMonth, birthDay);
            }
            else {
                birthYear = 1981;
            }
        }
        addressText.setText(fields.get(3));
        profileAddress = fields.get(3);
        // On a first run the PROFILE_ coordinates are empty strings; they become "0.0", the same
        // value the manual path uses, so they parse as numbers.
        if(latitude.length() == 0 || longitude.length() == 0) {
            latitude = "0.0";
            longitude = "0.0";
        }
        // A blank, zero or negative height shows 170 as the starting value instead.
        if(!TextUtils.isEmpty(fields.get(10)) && Integer.parseInt(fields.get(10)) > 0) {
            heightText.setText(fields.get(10));
        }
        else {
            heightText.setText(String.valueOf(170));
        }
        int[] profileIds;
        if(Integer.parseInt(fields.get(2)) == 1) {
            profileIds = AppConstants.femaleProfileParamArrays;
        }
        else {
            profileIds = AppConstants.maleProfileParamArrays;
        }
        // Entry 0 of profileTypeIdsA fills profile 1, and every later entry fills profile 2.
        // The option arrays differ by the sex flag. A stored index outside its array throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 0; i < AppConstants.profileTypeIdsA.length; ++i) {
            Resources resources = getResources();
            if(i == 0) {
                profile1Options = resources.getStringArray(profileIds[i]);
                profile1Index = Integer.parseInt(fields.get(AppConstants.profileTypeIdsA[i]));
                prof1Text.setText(profile1Options[profile1Index]);
            }
            else {
                profile2Options = resources.getStringArray(profileIds[i]);
                profile2Index = Integer.parseInt(fields.get(AppConstants.profileTypeIdsA[i]));
                prof2Text.setText(profile2Options[profile2Index]);
            }
        }
        // Leading and trailing whitespace from the server is trimmed before display.
        selfIntroductionText.setText(fields.get(9).trim());
    }

    /**
     * Called once from onCreateView. The progress dialog stays up until a callback runs. On
     * SUCCESS the form is filled and the raw fields are passed to MainActivity.saveProfile; any
     * other outcome shows a generic error.
     */
    private void loadProfile() {
        if(getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).showProgressDialog();
        // プロフィール情報取得
        Call<String> call = api.getLoginUserData(
            ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), 1);
        // Retrofit on Android delivers these callbacks on the main thread, so views can be touched
        // directly once the detach check passes.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> apiResponse) {
                if(isDetached() || getActivity() == null) {
                    return; // suppress
                }
                ((MainActivity)getActivity()).dismissProgressDialog();
                if(apiResponse.isSuccessful()) {
                    ArrayList<String> fields = ClientUtils.splitTabList(apiResponse.body());
                    if(fields.size() != 0) {
                        // Only the status word SUCCESS counts; any other first field, or an empty
                        // list, falls through to the error alert.
                        if(fields.get(0).equals("SUCCESS")) {
                            populateForm(fields);
                            ((MainActivity)getActivity()).saveProfile(fields);
                            return;
                        }
                    }
                }
                ClientUtils.showAlertDialog(getActivity(),
                    R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if(isDetached() || getActivity() == null) {
                    return; // suppress
                }
                ((MainActivity) getActivity()).dismissProgressDialog();
                ClientUtils.showAlertDialog(getActivity(),
                    R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * All validation errors are gathered first and shown together in one dialog, one per line. For
     * example, an empty nickname and no birthday give two lines, and nothing is sent.
     */
    @OnClick(R.id.btnRegist) public void clickBtnRegist() {
        if(getActivity() == null) {
            return;
        }
        List<String> messageList = new ArrayList<>();
        if(TextUtils.isEmpty(nicknameText.getText().toString())) {
            messageList.add(getString(R.string.errorEmptyNickname));
        }
        if(TextUtils.isEmpty(birthday)) {
            messageList.add(getString(R.string.errorEmptyBirthday));
        }
        if(TextUtils.isEmpty(profileAddress)) {
            messageList.add(getString(R.string.errorEmptyAddress));
        }
        if(messageList.size() > 0) {
            ClientUtils.showAlertDialogWithMessage(getActivity(),
                R.string.dialogError, TextUtils.join("\n", messageList), R.string.dialogOk);
            return;
        }
        ((MainActivity) getActivity()).showProgressDialog();
        RequestBody oneTimeKeyRequestBody = RequestBody.create(
            ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), MediaType.parse("text/plain"));
        RequestBody nickNameRequestBody = RequestBody.create(
            nicknameText.getText().toString(), MediaType.parse("text/plain"));
        // The nickname and address are sent as typed, while the country code, birthday,
        // coordinates, introduction and height are percent-encoded with Uri.encode; for example,
        // "a b" becomes "a%20b".
        RequestBody addressRequestBody = RequestBody.create(profileAddress, MediaType.parse("text/plain"));
        RequestBody countryCdBody = RequestBody.create(
            Uri.encode(countryCd), MediaType.parse("text/plain"));
        RequestBody birthdayBody = RequestBody.create(
            Uri.encode(birthday), MediaType.parse("text/plain"));
        RequestBody latitudeRequestBody = RequestBody.create(
            Uri.encode(latitude), MediaType.parse("text/plain"));
        RequestBody longitudeRequestBody = RequestBody.create(
            Uri.encode(longitude), MediaType.parse("text/plain"));
        RequestBody introductionBody = RequestBody.create(
            Uri.encode(selfIntroductionText.getText().toString()), MediaType.parse("text/plain"));
        RequestBody heightBody = RequestBody.create(
            Uri.encode(heightText.getText().toString()), MediaType.parse("text/plain"));
        // The option indices are sent as decimal strings, for example "3".
        RequestBody paramOneBody = RequestBody.create(
            String.valueOf(profile1Index), MediaType.parse("text/plain"));
        RequestBody paramTwoBody = RequestBody.create(
            String.valueOf(profile2Index), MediaType.parse("text/plain"));
        // body stays null when no image was chosen or the copy fails, and the request then goes
        // out without a picture part.
        MultipartBody.Part body = null;
        String cachedPath = "";
        // 画像選択されていればファイルをコピーしてボディーに追加
        if(imageUri != null) {
            FileCopier copier = new FileCopier();
            // The picked document is copied into the cache so it can be sent as a File; its path
            // is kept so the copy can be deleted after success.
            if(copier.copyToCache(requireContext(), imageUri)) {
                AppLog.logDebugWithTag(TAG, "copyToCacheDir: " + copier.cachedPath);
                cachedPath = copier.cachedPath;
                // ファイルをマルチパートのパートに変換
                File imageFile = new File(copier.cachedPath);
                // The file name is percent-encoded and sent in the form-data part named "picture".
                String encodedFileName = Uri.encode(imageFile.getName());
                // 画像ファイルをボディーに設定
                RequestBody requestImageFile = RequestBody.create(imageFile, MediaType.parse("image/*"));
                body = MultipartBody.Part.createFormData("picture", encodedFileName, requestImageFile);
            }
        }
        // 登録
        Call<String> call = api.registAllProfile(
            oneTimeKeyRequestBody,
            nickNameRequestBody,
            addressRequestBody,
            countryCdBody,
            birthdayBody,
            latitudeRequestBody,
            longitudeRequestBody,
            introductionBody,
            heightBody,
            paramOneBody,
            paramTwoBody,
            null,
            null,
            null,
            null,
            body,
            null
        );
        // The anonymous callback can only capture an effectively final local, so the path is
        // copied here.
        String finalCachedPath = cachedPath;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> apiResponse) {
                if(isDetached() || getActivity() == null) {
                    return; // suppress
                }
                ((MainActivity)getActivity()).dismissProgressDialog();
                if(apiResponse.isSuccessful()) {
                    ArrayList<String> fields = ClientUtils.splitTabList(apiResponse.body());
                    if(fields.size() != 0) {
                        // A FAILED reply with a second field shows that field as the message;
                        // FAILED with nothing after it gets the generic error instead.
                        if(fields.get(0).equals("FAILED") && fields.size() > 1) {
                            ClientUtils.showAlertDialogWithMessage(getActivity(),
                                R.string.dialogError, fields.get(1), R.string.dialogOk);
                            return;
                        }
                        else if(fields.get(0).equals("SUCCESS")) {
                            // The cached copy is deleted only after a SUCCESS reply.
                            if(!TextUtils.isEmpty(finalCachedPath)) {
                                if((new File(finalCachedPath)).delete()) {
                                    AppLog.logDebugWithTag(TAG, "deleteFile: " + finalCachedPath);
                                }
                            }
                            imageUri = null;
                            ClientUtils.showAlertDialog(getActivity(),
                                0, R.string.dialogMessage31, R.string.dialogOk);
                            // Runs after the success dialog has been queued, so the preferences
                            // are updated while the dialog is on screen.
                            saveProfileLocally();
                            return;
                        }
                    }
                }
                ClientUtils.showAlertDialog(getActivity(),
                    R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if(isDetached() || getActivity() == null) {
                    return; // suppress
                }
                ((MainActivity) getActivity()).dismissProgressDialog();
                ClientUtils.showAlertDialog(getActivity(),
                    R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * The three footer buttons share one handler, and the view id tells MainActivity which one was
     * pressed.
     */
    @OnClick({R.id.btnFooterBack, R.id.btnFooterHome, R.id.btnFooterPoint}) public void clickFooterButtons(View v) {
        if(getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).onFooterButtonClick(v.getId());
    }

    /**
     * Works on a copy in pendingIndex so Cancel leaves profile1Index untouched; both option
     * dialogs share pendingIndex, and each resets it from its own index before opening.
     */
    @OnClick(R.id.prof1Text) public void clickProf1Text() {
        pendingIndex = profile1Index; // 初期化
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(R.string.titleProf1)
            .setSingleChoiceItems(profile1Options, pendingIndex,
                (dialog, which) -> onProfile1ItemSelected(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk),
                (dialog, which) -> applyProfile1(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null).show();
    }

    private void onProfile1ItemSelected(DialogInterface dialog, int which) {
        pendingIndex = which;
    }

    /**
     * which is the button id, so the last row tapped, held in pendingIndex, is what gets applied.
     */
    private void applyProfile1(DialogInterface dialog, int which) {
        profile1Index = pendingIndex;
        prof1Text.setText(profile1Options[profile1Index]);
    }

    @OnClick(R.id.prof2Text) public void clickProf2Text() {
        pendingIndex = profile2Index; // 初期化
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(R.string.titleProf2)
            .setSingleChoiceItems(profile2Options, pendingIndex,
                (dialog, which) -> onProfile2ItemSelected(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk),
                (dialog, which) -> applyProfile2(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null).show();
    }

    private void onProfile2ItemSelected(DialogInterface dialog, int which) {
        pendingIndex = which;
    }

    /**
     * Like applyProfile1, but for profile2Options and profile2Index.
     */
    private void applyProfile2(DialogInterface dialog, int which) {
        profile2Index = pendingIndex;
        prof2Text.setText(profile2Options[profile2Index]);
    }

    /**
     * The picker filters by AppConstants.imageMimeTypes, and onImageSelected checks the returned
     * type again.
     */
    @OnClick(R.id.thumbnail) public void clickThumbnailImage() {
        // 画像を選択
        imagePickerLauncher.launch(AppConstants.imageMimeTypes);
    }

    /**
     * Called only from onPermissionResult. It checks the permission again and does nothing if
     * neither FINE nor COARSE is granted; otherwise it opens the map with the last known fix or
     * waits for a new one.
     */
    private void requestLocation() {
        AppLog.logDebug("getLocation");
        if(getActivity() == null) {
            return;
        }
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // 先にクライアントをセットしなければリスナーで nullPointerになる
            locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            // 最終位置を取得
            locationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if(location == null) {
                        AppLog.logDebugWithTag(TAG + " getLocation", "lastLocation is null requestLocationUpdates");
                        // 最終位置がなければ位置更新を要求する
                        LocationRequest.Builder builder = new LocationRequest.Builder(5000L);
                        builder.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                        builder.setMinUpdateIntervalMillis(3000L);
                        // Delivering on the main looper lets the callback commit fragment
                        // transactions and show dialogs.
                        locationClient.requestLocationUpdates(builder.build(),
                            locationCallback, Looper.getMainLooper());
                    }
                    else {
                        // Same steps as locationCallback.onLocationResult: store the fix, then
                        // open the map with it.
                        String latitude = String.valueOf(location.getLatitude());
                        String longitude = String.valueOf(location.getLongitude());
                        AppLog.logDebugWithTag("location", latitude + " : " + longitude);

                        ClientUtils.putSharedString(appContext, "rakuen", "LATITUDE", latitude);
                        ClientUtils.putSharedString(appContext, "rakuen", "LONGITUDE", longitude);
                        Bundle bundle = new Bundle();
                        bundle.putString("latitude", latitude);
                        bundle.putString("longitude", longitude);
                        // Fragment のサブクラスを作成する
                        Fragment fragment = new RegistMapFragment();
                        fragment.setTargetFragment(RegistProfileFragment.this, 2);
                        fragment.setArguments(bundle);
                        // FragmentTransaction を開始する
                        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                        // Fragment を表示する
                        fragmentTransaction.add(R.id.container, fragment);
                        // Activity Stack に追加するのに BackStack を使う
                        // 先に addToBackStack を呼ぶ
                        fragmentTransaction.addToBackStack(null);
                        // 最後に commit を呼ぶ
                        fragmentTransaction.commit();
                    }
                })
                .addOnFailureListener(e -> {
                    // If reading the last location fails, the user chooses the address by hand.
                    showPrefectureDialog();
                });
        }
    }

    /**
     * When any of the three text fields loses focus, the keyboard is hidden for that view.
     */
    @OnFocusChange({R.id.nicknameText, R.id.selfIntroductionText, R.id.heightText})
    public void focusChange(View v, boolean hasFocus) {
        if(!hasFocus && getActivity() != null) {
            ClientUtils.hideKeyboard(getActivity(), v);
        }
    }

    /**
     * A tap on the background clears focus from the three fields, which in turn fires focusChange
     * and hides the keyboard. Returning false lets the touch continue to its normal handling, such
     * as scrolling.
     */
    @OnTouch({R.id.layout, R.id.scrollView}) public boolean touchLayout(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 無関係のビューを押したら EditText のフォーカスを外す
            nicknameText.clearFocus();
            heightText.clearFocus();
            selfIntroductionText.clearFocus();
        }
        return false;
    }
    /**
     * The dialog has only a Yes button and cannot be cancelled, so the user always goes on to the
     * prefecture dialog.
     */
    private void showRetryDialog() {
        new AlertDialog.Builder(getActivity())
            .setMessage(R.string.dialogMessage37)
            .setCancelable(false)
            .setPositiveButton(R.string.dialogYes,
                (dialog, which) -> onRetryConfirmed(dialog, which))
            .show();
    }

    private void onRetryConfirmed(DialogInterface dialog, int which) {
        showPrefectureDialog();
    }

    /**
     * Runs with the progress dialog from reverseGeocode still showing, and every branch that
     * updates the screen dismisses it. The server checks the geocoded address; only SUCCESS shows
     * it in addressText, and anything else sends the user to choose by hand.
     */
    private void verifyAddress() {
        if(getActivity() == null) {
            return;
        }
        // For a country other than JP the geocoded address is shown without a server check.
        if(!countryCd.equals("JP")) {
            ((MainActivity) getActivity()).dismissProgressDialog();
            addressText.setText(profileAddress);
            return;
        }
        // 地域IDを取得・チェック
        Call<String> call = api.checkCity(profileAddress);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> apiResponse) {
                if(isDetached() || getActivity() == null) {
                    return; // suppress
                }
                ((MainActivity) getActivity()).dismissProgressDialog();
                if(apiResponse.isSuccessful()) {
                    ArrayList<String> fields = ClientUtils.splitTabList(apiResponse.body());
                    if(fields.size() != 0) {
                        if(fields.get(0).equals("SUCCESS")) {
                            addressText.setText(profileAddress);
                            return;
                        }
                    }
                }
                // 都道府県選択に戻す
                showRetryDialog();
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if(isDetached() || getActivity() == null) {
                    return; // suppress
                }
                ((MainActivity) getActivity()).dismissProgressDialog();
                showRetryDialog();
            }
        });
    }

    /**
     * Called from onActivityResult with the coordinates just returned by the map. The deprecated
     * synchronous getFromLocation runs on the calling thread. The address is built as "country,
     * admin area, locality", and empty parts are skipped: country 日本, area P and no locality give
     * "日本, P".
     */
    @SuppressWarnings("deprecation")
    private void reverseGeocode() {
        if(getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).showProgressDialog();
        // このロケールを優先設定
        Geocoder geocoder = new Geocoder(getActivity(), Locale.JAPAN);
        StringBuilder builder = new StringBuilder();
        try {
            // Double.parseDouble needs latitude and longitude to hold numbers; onActivityResult
            // sets both before this is called.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if(addresses.size() > 0) {
                Address address = addresses.get(0);
                builder.append(address.getCountryName());
                if (address.getAdminArea() != null && address.getAdminArea().length() > 0) {
                    builder.append(", "); builder.append(address.getAdminArea());
                }
                if (address.getLocality() != null && address.getLocality().length() > 0) {
                    builder.append(", "); builder.append(address.getLocality());
                }
                profileAddress = builder.toString();
                // getCountryCode can return null, and "JP".equals(countryCd) treats that as no
                // match.
                countryCd = address.getCountryCode();
                AppLog.logDebugWithTag("geocoder mAddress/mCountryCd", profileAddress + "/" + countryCd);
                // 国コードがない場所もある
                if ("JP".equals(countryCd) && profileAddress.startsWith("日本")) {
                    verifyAddress();
                    return;
                }
            }
            // Any other outcome, including no match, goes to showPrefectureDialog, which replaces
            // the geocoded country and coordinates with "JP"/"0.0".
            showPrefectureDialog();
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logDebugWithTag("Geocoder Exception", e.getMessage());
            // getFromLocation throws IOException, for example when the geocoding service can't be
            // reached; the user then chooses by hand.
            showPrefectureDialog();
        }
    }

    /**
     * Receives the result of RegistMapFragment, which was given this fragment as its target with
     * request code 2. A result other than RESULT_OK leaves the address and coordinates unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logDebugWithTag(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // Both extras must be present; if either is missing the user chooses a prefecture
            // instead.
            if (data.getStringExtra("latitude") != null && data.getStringExtra("longitude") != null) {
                latitude = data.getStringExtra("latitude");
                longitude = data.getStringExtra("longitude");
                AppLog.logDebugWithTag("mProfileLatitude", latitude);
                AppLog.logDebugWithTag("mProfileLongitude", longitude);
                reverseGeocode();
            }
            else {
                showPrefectureDialog();
            }
        }
    }

    /**
     * Binds the views first, then gets the API and application context. The coordinates are read
     * from the PROFILE_ preferences before loadProfile, because populateForm checks them and
     * replaces empty ones with "0.0".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regist_profile_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        if(getActivity() == null) {
            return view;
        }
        api = ((AppController) getActivity().getApplication()).getApi();
        appContext = getActivity().getApplicationContext();
        KeyboardVisibilityObserver.observeKeyboardVisibility(getActivity(),
            isKeyboardVisible -> onKeyboardVisibilityChanged(isKeyboardVisible));

        countryCd = ClientUtils.getSharedString(appContext, "rakuen", "PROFILE_COUNTRY_CD");
        latitude = ClientUtils.getSharedString(appContext, "rakuen", "PROFILE_LATITUDE");
        longitude = ClientUtils.getSharedString(appContext, "rakuen", "PROFILE_LONGITUDE");
        loadProfile();
        return view;
    }

    /**
     * Removes any pending location request so locationCallback can't open the map while the
     * fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 使わなくなったら必ず解除する
        if(locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Unbinding clears the bound view fields, so later callbacks rely on their detach and activity
     * checks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
