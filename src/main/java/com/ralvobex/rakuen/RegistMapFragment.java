/*
 * Shows a map centred on a latitude and longitude passed in as string arguments, and returns the
 * map's centre point to the target fragment when OK is tapped. onCreateView adds a child
 * SupportMapFragment only when both coordinates are present, and stores the starting point.
 * onMapReady later sets up the map and moves the camera to that point. clickBtnOk reads the camera
 * centre, pops this fragment off the back stack, and delivers the coordinates through the target's
 * onActivityResult. Close only pops the fragment.
 */
package com.ralvobex.rakuen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class RegistMapFragment extends Fragment implements OnMapReadyCallback {

    private Unbinder unbinder;

    /**
     * Stays null until onMapReady runs. It also stays null for good when no coordinates were
     * given, and then OK does nothing.
     */
    private GoogleMap googleMap;
    /**
     * Set in onCreateView after getMapAsync is called. The map callback comes on the main thread
     * after onCreateView returns, so onMapReady always sees this value.
     */
    private LatLng initialLatLng;

    @BindView(R.id.map)
    FrameLayout map;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super and clears the fields and listeners that ButterKnife.bind set in
        // onCreateView.
        unbinder.unbind();
    }

    @OnClick(R.id.btnClose)
    public void clickBtnClose() {
        getParentFragmentManager().popBackStack();
    }

    @OnClick(R.id.btnOk)
    public void clickBtnOk() {

        // With no target fragment or no map yet, the tap is ignored and this screen stays open.
        if (getTargetFragment() == null || googleMap == null) {
            return;
        }

        // The camera target is the centre of the visible map, so the user picks a place by panning
        // it under the centre.
        final LatLng pos = googleMap.getCameraPosition().target;

        // The position is read before the pop, and the result is only delivered after it.
        getParentFragmentManager().popBackStack();

        final Bundle result = new Bundle();
        // The results use the same keys and string form as the arguments, so they can be passed
        // straight back in to reopen the map at the chosen spot. For example, 35.5 becomes "35.5".
        result.putString("latitude", String.valueOf(pos.latitude));
        result.putString("longitude", String.valueOf(pos.longitude));

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtras(result));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        final UiSettings settings = this.googleMap.getUiSettings();
        settings.setMapToolbarEnabled(false);
        settings.setZoomControlsEnabled(true);

        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The camera jumps to the starting point at zoom 15.5 without animation.
        final CameraPosition position =  new CameraPosition.Builder().target(this.initialLatLng).zoom(15.5f).build();
        this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.regist_map_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // With no arguments the layout shows without a map, and googleMap stays null.
        if (getArguments() == null) {
            return view;
        }

        final String latitude = getArguments().getString("latitude", "");
        final String longitude = getArguments().getString("longitude", "");

        // The default of "" makes a missing key count as empty, so both values must be present
        // before a map is created.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return view;
        }

        final SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
        supportMapFragment.getMapAsync(this);

        final FragmentTransaction fragmentTransaction =  getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.map, supportMapFragment);
        fragmentTransaction.commit();

        // parseDouble throws NumberFormatException if an argument is not a number.
        this.initialLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

        return view;
    }
}
