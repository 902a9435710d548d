/*
 * Drives a sign-up form of nickname, age, gender, address and a terms checkbox, sends it to the
 * server, and then makes a second init call whose reply decides the next screen. The address comes
 * either from the device location or from a prefecture-then-city picker. The location path runs
 * through a permission request, a last or fresh fix, a map fragment that returns chosen
 * coordinates, reverse geocoding and a server check, and most failures along it fall back to the
 * picker. Both paths write the shared fields gender, address, countryCode, latitude and longitude,
 * which are read at submit time. Network calls use Retrofit's enqueue, and each reply stops early
 * when the fragment is detached or has no activity.
 */
package com.ralvobex.rakuen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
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
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistFragment extends Fragment {
	
	/**
	 * Used as the log tag in the location and permission messages.
	 */
	public static final String TAG = RegistFragment.class.getSimpleName();
	
	private Unbinder unbinder;
	
	private Context context;
	private String uid;
	
	private AppController appController;
	private RakuenApi apiService;
	
	/**
	 * Starts at 0, the value clickSexButton sets for the male button; the female button sets 1.
	 */
	private int gender = 0;
	/**
	 * Kept as text: set from the map fragment's extras, reset to "0.0" by showPrefectureDialog,
	 * and sent as text by submitSignUp.
	 */
	private String latitude = "";
	private String longitude = "";
	private String countryCode = "";
	/**
	 * Address text sent at sign-up; clickBtnSignUp tests this field for emptiness, not the label.
	 */
	private String address = "";
	/**
	 * Country code, latitude and longitude when the address was last tapped.
	 */
	private String[] placeBefore = {"", "", ""};
	/**
	 * Index into prefectures, used both as the checked row when the picker opens and, plus one, as
	 * the value sent to getCities.
	 */
	private int prefectureIndex = 12;
	private int cityIndex = 0;
	/**
	 * Filled by loadCities from the first column of each row; onCityConfirmed indexes it with
	 * cityIndex.
	 */
	private String[] cityNames;
	
	/**
	 * Null until requestLocation runs with a permission granted, which is why onStop checks it
	 * before removing updates.
	 */
	private FusedLocationProviderClient locationClient = null;
	
	@BindView(R.id.nicknameText)
	TextView nicknameText;
	@BindView(R.id.ageText)
	TextView ageText;
	@BindView(R.id.addressText)
	TextView addressText;
	@BindView(R.id.checkBox)
	CheckBox checkBox;
	@BindView(R.id.btnMale)
	ImageView btnMale;
	@BindView(R.id.btnFemale)
	ImageView btnFemale;
	
	@BindArray(R.array.prefectures)
	String[] prefectures;
	
	/**
	 * Set by clickBtnSignUp so a second tap while a sign-up is pending does nothing; cleared on a
	 * validation failure and at the top of each registAll callback.
	 */
	private boolean submitting = false;
	
	/**
	 * Used only when getLastLocation returns no fix; it handles one batch and then unregisters
	 * itself.
	 */
	private final LocationCallback locationCallback =
		new LocationCallback() {
		@Override
		public void onLocationAvailability(LocationAvailability locationAvailability) {
			super.onLocationAvailability(locationAvailability);
			AppLog.logDebugWithTag(TAG, "onLocationAvailability");
		
			// When location becomes unavailable, updates stop and the picker opens instead of
			// waiting.
			if (!locationAvailability.isLocationAvailable()) {
				AppLog.logDebug("!isLocationAvailable");
				
				locationClient.removeLocationUpdates(this);
				showPrefectureDialog();
			}
		}

		@Override
		public void onLocationResult(LocationResult locationResult) {
			super.onLocationResult(locationResult);
		
			Location location = locationResult.getLastLocation();
			if (location != null) {
				String latitude = String.valueOf(location.getLatitude());
				String longitude = String.valueOf(location.getLongitude());
				AppLog.logDebugWithTag("location", latitude + " : " + longitude);
				// Same steps as the non-null branch of onLocationReceived: store the fix, then
				// open the map at it.
				ClientUtils.putSharedString(context, "rakuen", "LATITUDE", latitude);
				ClientUtils.putSharedString(context, "rakuen", "LONGITUDE", longitude);
			
				Bundle args = new Bundle();
				args.putString("latitude", latitude);
				args.putString("longitude", longitude);
			
				Fragment registMapFragment = new RegistMapFragment();
				// Request code 2 is the one onActivityResult checks for to pick up the coordinates
				// the map returns.
				registMapFragment.setTargetFragment(RegistFragment.this, 2);
				registMapFragment.setArguments(args);
				FragmentTransaction ft = getParentFragmentManager().beginTransaction();
				ft.add(R.id.container, registMapFragment);
				ft.addToBackStack(null);
				ft.commit();
			} else {
				showPrefectureDialog();
			}
			
			// Removed after any result, with or without a fix, so at most one batch is handled per
			// request.
			locationClient.removeLocationUpdates(this);
		}
		};
	
	/**
	 * Registered in a field initializer because registerForActivityResult must be called before
	 * the fragment is created; results go to onPermissionsResult.
	 */
	private final ActivityResultLauncher<String[]> permissionLauncher =
		registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			(Map<String, Boolean> grantStates) -> onPermissionsResult(grantStates)
	);
	
	@Override
	public View onCreateView(
		LayoutInflater layoutInflater,
		ViewGroup container,
		Bundle savedInstanceState) {
		
		View view = layoutInflater.inflate(R.layout.regist_fragment, container, false);
		
		unbinder = ButterKnife.bind(this, view);
		
		// Without an activity the view is returned with appController, apiService, context and uid
		// left unset.
		if (getActivity() == null) {
			return view;
		}
		
		appController = (AppController)getActivity().getApplication();
		apiService = appController.getApi();
		context = getActivity().getApplicationContext();
		uid = ClientUtils.getSharedString(context, "rakuen", "UID");
		
		// A missing UID only shows an alert; the form stays open.
		if (TextUtils.isEmpty(uid)) {
			ClientUtils.showAlertDialog(
				getActivity(),
				R.string.dialogError,
				R.string.dialogErrorMessage,
				R.string.dialogOk);
		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the ButterKnife bindings made in onCreateView.
		unbinder.unbind();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Stops any pending update request so locationCallback does not fire while the fragment is
		// stopped.
		if (locationClient != null) {
			locationClient.removeLocationUpdates(locationCallback);
		}
	}

	private void requestLocation() {
		AppLog.logDebug("getLocation");
		
		if (getActivity() == null) {
			return;
		}
		
		// Either fine or coarse permission is enough; with neither, this does nothing and no
		// picker is shown.
		if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			|| (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
		{
			locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
			// onLocationReceived handles both a cached fix and the null case, and onLocationError
			// handles any failure.
			locationClient.getLastLocation()
				.addOnSuccessListener(this::onLocationReceived)
				.addOnFailureListener(this::onLocationError);
		}
	}
	
	/**
	 * Turns latitude and longitude into address text and a country code with the platform Geocoder
	 * after showing the loading dialog; verifyAddress or showPrefectureDialog later dismisses that
	 * dialog.
	 */
	private void reverseGeocode() {
		if (getActivity() == null) {
			return;
		}
		
		((StartupActivity)getActivity()).showLoadingDialog();
		
		// Locale.JAPAN makes the country name come back in Japanese, which the "日本" prefix test
		// below relies on.
		Geocoder geocoder = new Geocoder(getActivity(), Locale.JAPAN);
		StringBuilder sb = new StringBuilder();
		List<Address> listAddress = null;
		
		try {
			listAddress = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
			if (listAddress.size() > 0) {
				Address address = listAddress.get(0);
				// Builds "country, admin area, locality" and skips parts that are null or empty;
				// e.g. country C with admin area A and no locality gives "C, A".
				sb.append(address.getCountryName());
				if (address.getAdminArea() != null && address.getAdminArea().length() > 0) {
					sb.append(", ").append(address.getAdminArea());
				}
				if (address.getLocality() != null && address.getLocality().length() > 0) {
					sb.append(", ").append(address.getLocality());
				}
				
				// Stored before verification; if the check fails and the user cancels the picker,
				// onAddressCancelled puts the label text back.
				this.address = sb.toString();
				this.countryCode = address.getCountryCode();
				
				AppLog.logDebugWithTag("geocoder mAddress/mCountryCd", this.address + "/" + this.countryCode);
				
				// Only a Japanese result goes on to the server check; any other country, no
				// result, or an IOException opens the picker.
				if (this.countryCode.equals("JP")) {
					if (this.address.startsWith("日本")) {
						verifyAddress();
						return;
					}
				}
				
				showPrefectureDialog();
			} else {
				showPrefectureDialog();
			}
		} catch (IOException e) {
			e.printStackTrace();
			AppLog.logDebugWithTag("Geocoder Exception", e.getMessage());
			
			showPrefectureDialog();
		}
	}
	
	/**
	 * Asks the server to accept the geocoded address; a reply whose first tab-separated field is
	 * "SUCCESS" puts it in the label, and any other reply or failure offers the retry dialog.
	 */
	private void verifyAddress() {
		if (getActivity() == null) {
			return;
		}
		
		// reverseGeocode calls this only with "JP", so this branch just clears the loading dialog.
		if (!this.countryCode.equals("JP")) {
			((StartupActivity)getActivity()).dismissLoadingDialog();
			return;
		}
		
		Call<String> checkCity = apiService.checkCity(this.address);
		checkCity.enqueue(new Callback<String>() {
			@Override
			public void onResponse(
				Call<String> call,
				Response<String> response) {
				
				// Replies that arrive after isDetached() is true or while getActivity() is null are dropped, so no
				// view or dialog is touched.
				if (isDetached()) {
					return;
				}
				
				if (getActivity() == null) {
					return;
				}
				
				((StartupActivity)getActivity()).dismissLoadingDialog();
				if (response.isSuccessful()) {
					ArrayList<String> list = ClientUtils.splitTabList(response.body());
					if (list.size() != 0 && list.get(0).equals("SUCCESS")) {
						addressText.setText(address);
						return;
					} else {
						showRetryDialog();
					}
				} else {
					showRetryDialog();
				}
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				AppLog.logDebugWithTag("onFailure", " Throwable " + t);
				
				if (isDetached()) {
					return;
				}
				
				if (getActivity() == null) {
					return;
				}
				
				((StartupActivity)getActivity()).dismissLoadingDialog();
				showRetryDialog();
			}
		});
	}
	
	/**
	 * Not cancelable and with only a Yes button, so closing it always leads to the prefecture
	 * picker.
	 */
	private void showRetryDialog() {
		new AlertDialog.Builder(getActivity())
			.setMessage(R.string.dialogMessage37)
			.setCancelable(false)
			.setPositiveButton(R.string.dialogYes, (dialog, which) -> onRetryDialogYes(dialog, which))
			.show();
	}
	
	@OnClick
	public void clickAddressText() {
		if (getActivity() == null) {
			return;
		}
		
		if (getView() != null) {
			ClientUtils.hideKeyboard(getActivity(), getView());
		}
		// Snapshot taken before either path can overwrite these values, so Cancel in a picker can
		// restore them.
		placeBefore = new String[] {this.countryCode, this.latitude, this.longitude};
		
		// With location services off no permission is requested; the picker opens straight away.
		if (ClientUtils.isLocationEnabled(getActivity())) {
			permissionLauncher.launch(
				new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
				}
			);
		} else {
			showPrefectureDialog();
		}
	}
	
	@OnTouch
	public boolean touchBackground(MotionEvent event) {
		// Only ACTION_DOWN clears the two fields' focus; returning false leaves the touch
		// unconsumed for other handlers.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				nicknameText.clearFocus();
				ageText.clearFocus();
		}
		return false;
	}
	
	@OnFocusChange
	public void focusChange(View view, boolean isFocused) {
		if (getActivity() == null) {
			return;
		}
		
		// Hides the keyboard when a field loses focus, as after touchBackground clears it.
		if (!isFocused) {
			ClientUtils.hideKeyboard(getActivity(), view);
		}
	}
	
	@OnClick
	public void clickSexButton(View v) {
		// Sets gender and swaps both images so only the tapped button shows its "on" drawable;
		// other ids change nothing.
		switch (v.getId()) {
			case R.id.btnMale:
				this.gender = 0;
				btnMale.setImageResource(R.drawable.registration_button_male_on);
				btnFemale.setImageResource(R.drawable.registration_button_female);
				break;
			case R.id.btnFemale:
				this.gender = 1;
				btnMale.setImageResource(R.drawable.registration_button_male);
				btnFemale.setImageResource(R.drawable.registration_button_female_on);
				break;
		}
	}
	
	@OnClick
	public void clickArticle(View view) {
		// Maps terms, privacy and law to 0, 1 and 2; any other id returns without opening
		// anything.
		int articleCd = 0;
		switch (view.getId()) {
			case R.id.terms:
				articleCd = 0;
				break;
			case R.id.privacy:
				articleCd = 1;
				break;
			case R.id.law:
				articleCd = 2;
				break;
			default:
				return;
		}
		
		Bundle args = new Bundle();
		args.putInt("articleCd", articleCd);
		
		// Added on top of this fragment with a back-stack entry, so Back returns to the form with
		// its inputs intact.
		FragmentTransaction ft = getParentFragmentManager().beginTransaction();
		Fragment termsFragment = new TermsFragment();
		termsFragment.setArguments(args);
		ft.add(R.id.container, termsFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@OnClick
	public void clickBtnSignUp() {
		if (getActivity() == null) {
			return;
		}
		
		if (submitting) return;
		submitting = true;
		
		// Every failed check is collected and joined with newlines, so one alert lists them all;
		// e.g. an empty nickname plus an unchecked box gives two lines.
		List<String> errors = new ArrayList<>();
		
		if (TextUtils.isEmpty(nicknameText.getText().toString())) {
			errors.add(getString(R.string.errorEmptyNickname));
		}
		if (TextUtils.isEmpty(ageText.getText().toString())) {
			errors.add(getString(R.string.errorEmptyAge));
		}
		if (TextUtils.isEmpty(this.address)) {
			errors.add(getString(R.string.errorEmptyAddress));
		}
		if (!checkBox.isChecked()) {
			errors.add(getString(R.string.errorConfirmTerms));
		}
		
		if (errors.size() > 0) {
			String errorMessage = TextUtils.join("\n", errors);
			ClientUtils.showAlertDialogWithMessage(
				getActivity(),
				R.string.dialogError,
				errorMessage,
				R.string.dialogOk);
			
			// Reset so the user can correct the inputs and tap again.
			submitting = false;
			return;
		}
		
		((StartupActivity) getActivity()).showLoadingDialog();
		
		// The loading dialog shown just before this call is dismissed by the error branches of the
		// callbacks that follow.
		submitSignUp();
	}
	
	@OnClick
	public void clickSucceed() {
		// Adds the success screen on top of this one with a back-stack entry.
		FragmentTransaction ft = getParentFragmentManager().beginTransaction();
		ft.add(R.id.container, new RegistrationSucceedFragment())
			.addToBackStack(null)
			.commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the map's result (request code 2) with RESULT_OK; a cancelled map leaves
		// the address and coordinates unchanged.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// Both extras must be present; otherwise the picker opens instead of geocoding.
			if (data.getStringExtra("latitude") != null && data.getStringExtra("longitude") != null) {
				this.latitude = data.getStringExtra("latitude");
				this.longitude = data.getStringExtra("longitude");
				AppLog.logDebugWithTag("mProfileLatitude", this.latitude);
				AppLog.logDebugWithTag("mProfileLongitude", this.longitude);
				
				reverseGeocode();
			} else {
				showPrefectureDialog();
			}
		}
	}
	
	private void onRetryDialogYes(DialogInterface dialog, int which) {
		showPrefectureDialog();
	}
	
	private void onLocationReceived(Location location) {
		// With no cached fix, asks for updates every 5000 ms, no faster than 3000 ms, at balanced
		// power, delivered on the main thread to locationCallback.
		if (location == null) {
			AppLog.logDebugWithTag(TAG + " getLocation", "lastLocation is null requestLocationUpdates");
			
			LocationRequest.Builder builder = new LocationRequest.Builder(5000);
			builder.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			builder.setMinUpdateIntervalMillis(3000);
			locationClient.requestLocationUpdates(builder.build(), locationCallback, Looper.getMainLooper());
		} else {
			String latitude = String.valueOf(location.getLatitude());
			String longitude = String.valueOf(location.getLongitude());
			AppLog.logDebugWithTag("location", latitude + " : " + longitude);
			// Saved in preferences as LATITUDE and LONGITUDE, which are separate from the PROFILE_
			// keys written after sign-up.
			ClientUtils.putSharedString(context, "rakuen", "LATITUDE", latitude);
			ClientUtils.putSharedString(context, "rakuen", "LONGITUDE", longitude);
			
			Bundle args = new Bundle();
			args.putString("latitude", latitude);
			args.putString("longitude", longitude);
			
			Fragment registMapFragment = new RegistMapFragment();
			registMapFragment.setTargetFragment(this, 2);
			registMapFragment.setArguments(args);
			FragmentTransaction ft = getParentFragmentManager().beginTransaction();
			ft.add(R.id.container, registMapFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	
	/**
	 * Any failure of getLastLocation falls back to the picker.
	 */
	private void onLocationError(Exception e) {
		showPrefectureDialog();
	}
	
	private void onPermissionsResult(Map<String, Boolean> grantStates) {
		AppLog.logDebugWithTag(TAG + " requestPermissionsLauncher", "grantStates " + grantStates.toString());
		
		// One granted entry for either location permission is enough; e.g. fine denied and coarse
		// granted still calls requestLocation, while an empty map or both denied opens the picker.
		for (Map.Entry<String, Boolean> grantState : grantStates.entrySet()) {
			if ((grantState.getKey().equals(android.Manifest.permission.ACCESS_FINE_LOCATION)
					|| grantState.getKey().equals(android.Manifest.permission.ACCESS_COARSE_LOCATION))
					&& grantState.getValue()) {
					requestLocation();
					return;
			}
		}
		
		showPrefectureDialog();
	}
	
	/**
	 * Only records the tapped row; the dialog stays open until OK, which then uses that row.
	 */
	private void onPrefectureSelected(DialogInterface dialog, int which) {
		prefectureIndex = which;
	}
	
	private void onPrefectureConfirmed(DialogInterface dialog, int which) {
		loadCities();
	}
	
	private void loadCities() {
		if (getActivity() == null) {
			return;
		}
		
		// The entry at index 47 becomes the address as it is, with no city list fetched and no
		// loading dialog.
		if (prefectureIndex == 47) {
			this.address = prefectures[prefectureIndex];
			addressText.setText(address);
			return;
		}
		
		((StartupActivity) getActivity()).showLoadingDialog();
		
		// Sends the index plus one; e.g. the default 12 sends 13.
		Call<String> getCities = apiService.getCities(prefectureIndex + 1);
		getCities.enqueue(new Callback<String>()  {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (isDetached()) {
					return;
				}
				if (getActivity() == null) {
					return;
				}
				
				((StartupActivity)getActivity()).dismissLoadingDialog();
				if (response.isSuccessful()) {
					// Each row's first column becomes one picker item, in row order.
					ArrayList<ArrayList<String>> table = ClientUtils.parseTable(response.body());
					if (table.size() != 0) {
						cityNames = new String[table.size()];
						for (int i=0; i<table.size(); i++) {
							cityNames[i] = table.get(i).get(0);
						}
						
						// the dialog starts with the first city checked
						cityIndex = 0;
						new AlertDialog.Builder(getActivity())
							.setCancelable(false)
							.setTitle(getString(R.string.textCity))
							.setSingleChoiceItems(cityNames, 0, (dialog, which) -> onCitySelected(dialog, which))
							.setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onCityConfirmed(dialog, which))
							.setNegativeButton(getString(R.string.dialogCancel), (dialog, which) -> onAddressCancelled(dialog, which))
							.show();
						return;
					}
				}
				// Reached on an HTTP error or an empty table.
				ClientUtils.showAlertDialog(
					getActivity(),
					R.string.dialogError,
					R.string.dialogErrorMessage,
					R.string.dialogOk);
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				AppLog.logDebugWithTag("onFailure", " Throwable " + t);
				if (isDetached()) {
					return;
				}
				if (getActivity()  == null) {
					return;
				}
				((StartupActivity)getActivity()).dismissLoadingDialog();
				ClientUtils.showAlertDialog(
					getActivity(),
					R.string.dialogError,
					R.string.dialogErrorMessage,
					R.string.dialogOk);
			}
		});
	}
	
	/**
	 * Cancel in either picker keeps the address already shown, not an unchecked geocoded one, with
	 * the country code and coordinates it had when the address was tapped.
	 */
	private void onAddressCancelled(DialogInterface dialog, int which) {
		this.address = addressText.getText().toString();
		this.countryCode = placeBefore[0];
		this.latitude = placeBefore[1];
		this.longitude = placeBefore[2];
	}
	
	/**
	 * Records the tapped row for onCityConfirmed.
	 */
	private void onCitySelected(DialogInterface dialog, int which) {
		cityIndex = which;
	}

	private void onCityConfirmed(DialogInterface dialog, int which) {
		// Builds the same "country, prefecture, city" shape that reverseGeocode produces, with
		// "日本" as the country; e.g. prefecture P and city C give "日本, P, C".
		this.address = "日本, " + prefectures[prefectureIndex] + ", " + cityNames[cityIndex];
		addressText.setText(this.address);
	}
	
	private void showPrefectureDialog() {
		// A geocode that ends here leaves no loading dialog behind the picker.
		((StartupActivity) getActivity()).dismissLoadingDialog();
		// A picked address is sent with country JP and coordinates "0.0"; Cancel restores the
		// values saved in placeBefore.
		this.countryCode = "JP";
		this.latitude = "0.0";
		this.longitude = "0.0";
		// Opens with prefectureIndex checked, so a reopened picker shows the last prefecture
		// tapped.
		new AlertDialog.Builder(getActivity())
			.setCancelable(false)
			.setTitle(getString(R.string.textPrefecture))
			.setSingleChoiceItems(prefectures, prefectureIndex, (dialog, which) -> onPrefectureSelected(dialog, which))
			.setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onPrefectureConfirmed(dialog, which))
			.setNegativeButton(getString(R.string.dialogCancel), (dialog, which) -> onAddressCancelled(dialog, which))
			.show();
	}
	
	private void submitSignUp() {
		if (getActivity() == null) {
			return;
		}
		
		// The tenth argument is sent as null, and the last one is the Android release string.
		Call<String> registAll = apiService.registAll(
			uid,
			gender,
			ClientUtils.getAndroidId(getActivity()),
			this.nicknameText.getText().toString(),
			this.ageText.getText().toString(),
			this.address,
			this.countryCode,
			this.latitude,
			this.longitude,
			null,
			android.os.Build.VERSION.RELEASE
		);
		registAll.enqueue(new Callback<String>() {
			@Override
			public void onResponse(
				Call<String> call,
				Response<String> response) {
				
				// Cleared before the isDetached() and getActivity() checks, so the button works again even when the
				// reply is dropped.
				submitting = false;
				
				if (isDetached()) {
					return;
				}
				if (getActivity()  == null) {
					return;
				}
				
				if (response.isSuccessful()) {
					ArrayList<String> list = ClientUtils.splitTabList(response.body());
					if (list.size() != 0) {
						// "FAILED" with a second field shows that field as the message; "FAILED"
						// alone, any other first field, an empty list or an HTTP error fall
						// through to the generic error below.
						if (list.get(0).equals("FAILED") && list.size() > 1) {
							((StartupActivity)getActivity()).dismissLoadingDialog();
							ClientUtils.showAlertDialogWithMessage(
								getActivity(),
								R.string.dialogError,
								list.get(1),
								R.string.dialogOk
							);
							return;
						} else if(list.get(0).equals("SUCCESS")) {
							// The loading dialog stays up here; registerUser's reply decides what
							// follows.
							onSignUpSucceeded();
							return;
						}
					}
				}
				
				((StartupActivity)getActivity()).dismissLoadingDialog();
				ClientUtils.showAlertDialog(
					getActivity(),
					R.string.dialogError,
					R.string.dialogErrorMessage,
					R.string.dialogOk
				);
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				AppLog.logDebugWithTag("onFailure", " Throwable " + t);
				
				submitting = false;
				
				if (isDetached()) {
					return;
				}
				if (getActivity()  == null) {
					return;
				}
				
				((StartupActivity)getActivity()).dismissLoadingDialog();
				ClientUtils.showAlertDialog(
					getActivity(),
					R.string.dialogError,
					R.string.dialogErrorMessage,
					R.string.dialogOk);
			}
		});
	}
	
	private void onSignUpSucceeded() {
		// Stores the new registration state and default search settings in the "rakuen"
		// preferences before the follow-up call.
		ClientUtils.putSharedInt(context, "rakuen", "REGIST_CD", 2);
		ClientUtils.putSharedInt(context, "rakuen", "CROSSING_FLAG", 1);
		ClientUtils.putSharedInt(context, "rakuen", "CROSSING_NOTICE", 1);
		ClientUtils.putSharedString(context, "rakuen", "PROFILE_COUNTRY_CD", this.countryCode);
		ClientUtils.putSharedString(context, "rakuen", "PROFILE_LATITUDE", this.latitude);
		ClientUtils.putSharedString(context, "rakuen", "PROFILE_LONGITUDE", this.longitude);
		// SEARCH_SEX becomes 2 when gender is 0 and 1 otherwise.
		if (gender == 0) {
			ClientUtils.putSharedInt(context, "rakuen", "SEARCH_SEX", 2);
		} else {
			ClientUtils.putSharedInt(context, "rakuen", "SEARCH_SEX", 1);
		}
		ClientUtils.putSharedInt(context, "rakuen", "SEARCH_AREA", 3);
		ClientUtils.putSharedInt(context, "rakuen", "SEARCH_ATTACHMENT", 1);
		ClientUtils.putSharedInt(context, "rakuen", "SEARCH_ORDER", 1);
		
		// Marks the sign-up on the application object, which outlives this fragment.
		appController.justRegistered = true;
		
		// Tracks two fixed event tokens, one call each.
		Adjust.trackEvent(new AdjustEvent("wh8ja2"));
		Adjust.trackEvent(new AdjustEvent("w2q8yp"));
		
		registerUser();
	}
	
	private void registerUser() {
		if (getActivity() == null) {
			return;
		}
		
		// The third argument is fixed at 1; the user agent comes from preferences and the
		// advertising id from AppController.
		Call<String> inspectInit = apiService.inspectInit(
			uid,
			ClientUtils.getAndroidId(getActivity()),
			1,
			getActivity().getPackageName(),
			ClientUtils.getSharedString(context, "rakuen", "USER_AGENT"),
			appController.advertisingId
		);
		inspectInit.enqueue(new Callback<String>() {
			@Override
			public void onResponse(
				Call<String> call,
				Response<String> response) {
				
				if (isDetached()) {
					return;
				}
				if (getActivity()  == null) {
					return;
				}
				
				if (response.isSuccessful()) {
					ArrayList<String> list = ClientUtils.splitTabList(response.body());
					// Only a reply of exactly two fields starting with "SUCCESS" counts, and its
					// second field is parsed as an int.
					if (list.size() == 2 && list.get(0).equals("SUCCESS")) {
						// A nonzero value goes to showRegistUserList; zero replaces the
						// container's content with StartupFragment, and that transaction adds no
						// back-stack entry.
						if (Integer.parseInt(list.get(1)) != 0) {
							((StartupActivity) getActivity()).dismissLoadingDialog();
							((StartupActivity) getActivity()).showRegistUserList(Integer.parseInt(list.get(1)));
							return;
						} else {
							FragmentTransaction ft = getParentFragmentManager().beginTransaction();
							ft.replace(R.id.container, new StartupFragment());
							ft.commit();
							return;
						}
					}
				}
					
				((StartupActivity) getActivity()).dismissLoadingDialog();
				ClientUtils.showAlertDialog(
					getActivity(),
					R.string.dialogError,
					R.string.dialogErrorMessage,
					R.string.dialogOk);
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				AppLog.logDebugWithTag("onFailure", " Throwable " + t);
				if (isDetached()) {
					return;
				}
				if (getActivity()  == null) {
					return;
				}
				((StartupActivity) getActivity()).dismissLoadingDialog();
				ClientUtils.showAlertDialog(
					getActivity(),
					R.string.dialogError,
					R.string.dialogErrorMessage,
					R.string.dialogOk);
			}
		});
	}
}
