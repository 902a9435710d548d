/*
 * Displays user search results as map markers around the stored location, and switches to the
 * search-settings, thumbnail, list and profile screens. onCreateView reads the API and a one-time
 * points argument, then attaches an inner map fragment. When that map is ready, onMapReady centres
 * the camera on the stored coordinates, adds an own-location marker, and either redraws the
 * results the activity already holds or calls requestSearch. A successful search clears the stored
 * items and markers, then addSearchResults stores each row and addResultMarkers draws the flagged
 * ones. The info window adapter writes the shown marker's user id into userId, which openProfile
 * reads when that window is tapped.
 */
package com.ralvobex.rakuen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import model.MapItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.MarkerOptions;

import retrofit2.Response;

import retrofit2.Call;
import retrofit2.Callback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows search results as markers placed by LatLng. All marker work starts in onMapReady, which runs only
 * after the inner fragment built in onCreateView has been handed this fragment. Results are kept
 * in MainActivity.mapItems, not here, so they outlive this fragment.
 */
public class SearchMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Set in onCreateView from the application object; requestSearch is its only user.
     */
    private RakuenApi searchApi;
    /**
     * Application context captured in onCreateView; every ClientUtils settings read in onMapReady
     * and requestSearch passes it.
     */
    private Context appContext;
    /**
     * Holds the binding from ButterKnife.bind; the generated unbind throws if it is called a
     * second time.
     */
    private Unbinder unbinder;

    /**
     * Container that receives the inner map fragment, and the layout parent used when the info
     * window view is inflated.
     */
    @BindView(R.id.map)
    FrameLayout mapLayout;

    /**
     * Null until onMapReady runs; addResultMarkers dereferences it, so markers can only be drawn
     * from onMapReady or from a search that onMapReady started.
     */
    private GoogleMap googleMap;
    /**
     * Kept so getInfoContents can tell the own-location marker apart from result markers.
     */
    private Marker myLocationMarker;
    /**
     * Both icons are created in onMapReady; addResultMarkers uses maleIcon for sex 0 and
     * femaleIcon for any other value.
     */
    private BitmapDescriptor maleIcon;
    private BitmapDescriptor femaleIcon;
    /**
     * Only result markers go here, never the own-location marker, so clearResultMarkers can wipe
     * one result set without touching the user's position.
     */
    private final List<Marker> resultMarkers = new ArrayList<>();

    /**
     * A positive "searchPoint" argument is sent as the points of the first request only.
     * hasSearchPoint is cleared after a successful search, so later searches send 0.
     */
    private int searchPoint = 0;
    private boolean hasSearchPoint = false;
    /**
     * Stays 0 until an info window with a snippet is filled; openProfile does nothing while it is
     * 0 or below.
     */
    private int userId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.search_map_fragment, container, false);
        // Binding happens before the activity check, so onDestroyView has an unbinder to release
        // even when the early return is taken.
        unbinder = ButterKnife.bind(this, fragmentView);
        // With getActivity() null the view is returned bound but with no API, context or map, so onMapReady and every
        // callback check getActivity() again before use.
        if (getActivity() == null) return fragmentView;

        searchApi = ((AppController) getActivity().getApplication()).getApi();
        appContext = getActivity().getApplicationContext();

        // getInt falls back to 0, so a missing or non-positive argument leaves hasSearchPoint
        // false and the first request sends 0 points.
        if (getArguments() != null) {
            searchPoint = getArguments().getInt("searchPoint", 0);
            if (searchPoint > 0) {
                hasSearchPoint = true;
            }
        }

        // onMapReady below depends on this inner fragment receiving this listener and being placed in
        // R.id.map.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        mapFragment.getMapAsync(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.map, mapFragment);
        // The commit is asynchronous; onMapReady is called later, once the inner map has been
        // created.
        transaction.commit();

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mapLayout and removes the click listeners set by the generated binding class.
        unbinder.unbind();
    }

    @OnClick
    public void clickBtnSearchSetting() {
        // The "from" value tells the settings screen which screen opened it. The back stack entry
        // means back returns here, and the rebuilt view redraws the stored mapItems instead of
        // searching again.
        Bundle args = new Bundle();
        args.putString("from", "SearchMap");
        Fragment newFragment = new SearchSettingFragment();
        newFragment.setArguments(args);
        getParentFragmentManager().beginTransaction().replace(R.id.container, newFragment).addToBackStack(null).commit();
    }

    @OnClick
    public void clickFooterButtons(View view) {
        // Every footer button arrives here; MainActivity decides what to do from the clicked
        // view's id.
        if (getActivity() == null) return;
        ((MainActivity) getActivity()).onFooterButtonClick(view.getId());
    }

    @OnClick
    public void clickTabLeft() {
        // Replaces this screen with the thumbnail view and keeps a back stack entry, so back
        // returns to the map.
        getParentFragmentManager().beginTransaction().replace(R.id.container, new SearchThumbnailFragment()).addToBackStack(null).commit();
    }

    @OnClick
    public void clickTabRight() {
        // Same as clickTabLeft, but for the list view.
        getParentFragmentManager().beginTransaction().replace(R.id.container, new SearchListFragment()).addToBackStack(null).commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (getActivity() == null)
            return;

        this.googleMap = googleMap;
        UiSettings settings = googleMap.getUiSettings();
        settings.setMapToolbarEnabled(false);
        settings.setZoomControlsEnabled(false);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Double.parseDouble throws unless both stored strings parse as numbers, so a location
        // must be saved before this map opens.
        String latitude = ClientUtils.getSharedString(appContext, "rakuen", "LATITUDE");
        String longitude = ClientUtils.getSharedString(appContext, "rakuen", "LONGITUDE");
        LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(16)
                .build();
        this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.menu_icon_location_s));
        // The icons are built here, before the first addResultMarkers call that reads them.
        maleIcon = BitmapDescriptorFactory.fromResource(R.drawable.gps_male);
        femaleIcon = BitmapDescriptorFactory.fromResource(R.drawable.gps_female);

        myLocationMarker = this.googleMap.addMarker(markerOptions);

        this.googleMap.setInfoWindowAdapter(new MarkerInfoAdapter());

        // The tap goes to openProfile, which uses the userId recorded when that window was filled,
        // not the marker argument.
        this.googleMap.setOnInfoWindowClickListener(marker -> openProfile(marker));

        // An empty activity list starts a new request. Otherwise the stored results are redrawn
        // with no network call, for example when the view is rebuilt after back navigation.
        if (((MainActivity) getActivity()).mapItems.size() == 0) {
            requestSearch();
        } else {
            addResultMarkers();
        }
    }

    private void openProfile(Marker marker) {

        // The profile is added on top rather than replacing this screen, so the map and its
        // markers stay underneath; back pops it off.
        if (userId > 0) {
            FragmentTransaction fragmentTrans = getParentFragmentManager().beginTransaction();
            Fragment fragment = new ProfileFragment();
            Bundle args = new Bundle();
            args.putInt("userId", userId);
            args.putString("from", "SearchMap");
            fragment.setArguments(args);
            fragmentTrans.add(R.id.container, fragment);
            fragmentTrans.addToBackStack(null);
            fragmentTrans.commit();
        }
    }

    private void requestSearch() {

        if (getActivity() == null)
            return;

        ((MainActivity) getActivity()).showProgressDialog();

        int points;
        // For example, searchPoint 20 with hasSearchPoint still true sends 20 points. After any
        // successful search it sends 0.
        if (hasSearchPoint && searchPoint > 0) {
            points = searchPoint;
        } else {
            points = 0;
        }

        // These settings are read on every call, so changes made on the settings screen apply to
        // the next search.
        int searchSex = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_SEX");
        int searchAge1 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_AGE1_INT");
        int searchAge2 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_AGE2_INT");
        int searchArea = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_AREA");
        int searchHeight1 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_HEIGHT1_INT");
        int searchHeight2 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_HEIGHT2_INT");
        int searchParam1 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM1");
        int searchParam2 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM2");
        int searchParam3 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM3");
        int searchParam4 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM4");
        int searchParam5 = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_PARAM5");
        int searchAttachment = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_ATTACHMENT");

        String searchWord = ClientUtils.getSharedString(appContext, "rakuen", "SEARCH_WORD");

        String onetimeKey = ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY");
        // The sort order is sent as stored, unlike the index settings below.
        int sortOrder = ClientUtils.getSharedInt(appContext, "rakuen", "SEARCH_ORDER");

        String filterSex = null;
        String filterAge1 = null;
        String filterAge2 = null;
        String filterArea = null;
        String filterHeight1 = null;
        String filterHeight2 = null;
        String filterParam1 = null;
        String filterParam2 = null;
        String filterParam3 = null;
        String filterParam4 = null;
        String filterParam5 = null;
        String filterAttachment = null;
        String filterSearchWord = null;

        // a stored 0 means "not set"; index settings are stored one higher than the value sent
        if (searchSex > 0) {
            // For example, a stored SEARCH_SEX of 2 sends "1", while a stored 0 leaves filterSex
            // null.
            searchSex--;
            filterSex = String.valueOf(searchSex);
        }

        // Ages and heights are sent as stored, with no minus one: a stored 25 sends "25".
        if (searchAge1 > 0)
            filterAge1 = String.valueOf(searchAge1);

        if (searchAge2 > 0)
            filterAge2 = String.valueOf(searchAge2);

        if (searchArea > 0) {
            searchArea--;
            filterArea = String.valueOf(searchArea);
        }

        if (searchHeight1 > 0)
            filterHeight1 = String.valueOf(searchHeight1);

        if (searchHeight2 > 0)
            filterHeight2 = String.valueOf(searchHeight2);

        if (searchParam1 > 0) {
            searchParam1--;
            filterParam1 = String.valueOf(searchParam1);
        }

        if (searchParam2 > 0) {
            searchParam2--;
            filterParam2 = String.valueOf(searchParam2);
        }

        if (searchParam3 > 0) {
            searchParam3--;
            filterParam3 = String.valueOf(searchParam3);
        }

        if (searchParam4 > 0) {
            searchParam4--;
            filterParam4 = String.valueOf(searchParam4);
        }

        if (searchParam5 > 0) {
            searchParam5--;
            filterParam5 = String.valueOf(searchParam5);
        }

        if (searchAttachment > 0) {
            searchAttachment--;
            filterAttachment = String.valueOf(searchAttachment);
        }

        // An empty word stays null rather than being sent as "".
        if (searchWord.length() > 0) {
            filterSearchWord = searchWord;
        }

        // The coordinates are passed as the raw stored strings, not parsed here.
        String latitude = ClientUtils.getSharedString(appContext, "rakuen", "LATITUDE");
        String longitude = ClientUtils.getSharedString(appContext, "rakuen", "LONGITUDE");

        // Every filter left unset is passed as null.
        Call<String> call = searchApi.searchUsers(onetimeKey, points, sortOrder, filterSex, filterAge1, filterAge2,
                filterArea, filterHeight1, filterHeight2, filterParam1, filterParam2,
                filterParam3, filterParam4, filterParam5, filterAttachment, filterSearchWord, latitude, longitude, null, null);
        // The callbacks run later, possibly after this fragment has lost its activity, hence the
        // checks at the top of each one.
        call.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                // When isDetached() is true or getActivity() is null, nothing is shown and the progress dialog is
                // left as it is.
                if (isDetached() || getActivity() == null) {
                    return;
                } else {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (isDetached() || getActivity() == null) {
                    return;
                } else {

                    ((MainActivity) getActivity()).dismissProgressDialog();

                    if (response.isSuccessful()) {
                        // Each inner list is one row of the reply; the first row also carries any
                        // status.
                        ArrayList<ArrayList<String>> resultArray = ClientUtils.parseTable(response.body());

                        // The GERROR case needs at least three columns and is tested before the
                        // general FAILED case. A first row of FAILED, message, GERROR opens the
                        // points dialog. FAILED, "No users" shows "No users" in the error dialog.
                        if (resultArray.size() > 0 && resultArray.get(0).size() > 2
                                && resultArray.get(0).get(0).equals("FAILED")
                                && resultArray.get(0).get(2).equals("GERROR")) {

                            ((MainActivity) getActivity()).showPointErrorDialog(false);
                        } else if (resultArray.size() > 0 && resultArray.get(0).get(0).equals("FAILED")) {
                            ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, resultArray.get(0).get(1), R.string.dialogOk);
                        } else {
                            // Clearing the flag makes later searches send 0 points. The old items
                            // and markers are removed before the new ones are added, so an empty
                            // reply leaves the map showing only the user's own marker.
                            hasSearchPoint = false;
                            ((MainActivity) getActivity()).mapItems.clear();
                            clearResultMarkers();
                            addSearchResults(resultArray);
                        }
                    } else {
                        // A non-success HTTP status shows the same generic error as a network
                        // failure.
                        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                }
            }
        });
    }

    /**
     * Each row needs ten columns: id, nickname, sex, image URL, self-introduction, last login,
     * latitude, longitude, distance and a map flag. Non-numeric id, sex or coordinates make the
     * parse throw. Every row is stored, but only rows whose flag is "1" get a marker.
     */
    private void addSearchResults(ArrayList<ArrayList<String>> resultArray) {

        if (getActivity() == null) return;

        // Rows are parsed in order, so if one throws, the rows before it stay in mapItems with no
        // markers drawn.
        for (ArrayList<String> array : resultArray) {
            MapItem mapItem = new MapItem();
            mapItem.userId = Integer.parseInt(array.get(0));
            mapItem.nickName = array.get(1).trim();
            mapItem.sex = Integer.parseInt(array.get(2));
            mapItem.imageUrl = array.get(3);
            mapItem.selfIntroduction = array.get(4).trim();
            mapItem.lastLogin = array.get(5);
            mapItem.latitude = Double.parseDouble(array.get(6));
            mapItem.longitude = Double.parseDouble(array.get(7));
            mapItem.distance = Double.parseDouble(array.get(8));
            // Only "1" sets showOnMap; any other value leaves the field as it is.
            if (array.get(9).equals("1"))
                mapItem.showOnMap = true;
            ((MainActivity) getActivity()).mapItems.add(mapItem);
        }
        // Redraws from the whole activity list, which onResponse cleared just before these rows
        // were added.
        addResultMarkers();
    }

    /**
     * Walks the activity's mapItems and draws a marker for each flagged item. The nickname goes in
     * the title and the user id in the snippet, which fillInfoWindow later parses back into
     * userId.
     */
    private void addResultMarkers() {

        if (getActivity() == null) return;

        for (MapItem item : ((MainActivity) getActivity()).mapItems) {
            if (item.showOnMap) {
                LatLng latLng = new LatLng(item.latitude, item.longitude);
                Marker resultMarker;
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon((item.sex == 0) ? maleIcon : femaleIcon);
                markerOptions.title(item.nickName);
                markerOptions.snippet(String.valueOf(item.userId));
                resultMarker = googleMap.addMarker(markerOptions);
                resultMarkers.add(resultMarker);
            }
        }
    }

    private void clearResultMarkers() {

        // Each marker is removed from the map before the list is emptied; clearing only the list
        // would leave them drawn.
        int size = resultMarkers.size();
        for (int i = 0; i < size; i++) {
            Marker marker = resultMarkers.get(i);
            marker.remove();
        }
        resultMarkers.clear();
    }

    /**
     * Inflates a single view once and refills it for every marker whose info window opens.
     */
    private class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        private final View infoView;

        MarkerInfoAdapter() {
            // mapLayout is passed only as the parent for layout parameters, and the view is not
            // attached to it. It must already be bound when onMapReady builds this adapter.
            infoView = getLayoutInflater().inflate(R.layout.map_info_window, mapLayout, false);
        }

        @Override
        public View getInfoContents(Marker marker) {

            // Returning null gives the own-location marker the map's default info contents.
            if (marker.equals(myLocationMarker))
                return null;
            else {
                fillInfoWindow(marker, infoView);
                return infoView;
            }
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame, with getInfoContents supplying what
            // goes inside it.
            return null;
        }

        private void fillInfoWindow(Marker marker, View view) {

            // Shows the nickname that addResultMarkers stored as the marker title.
            TextView title = view.findViewById(R.id.nickName);
            title.setText(marker.getTitle());

            // remembers the user of the last shown info window for openProfile
            if (marker.getSnippet() != null) {
                userId = Integer.parseInt(marker.getSnippet());
            }
        }
    }
}
