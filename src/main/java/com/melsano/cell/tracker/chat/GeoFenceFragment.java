/*
 * Lets the user place a geofence centre on a Google map, by tapping the map or picking a place
 * from the autocomplete search, and draws it as a circle of the current radius with a custom
 * marker. onAttach keeps the context, and onCreateView reads the incoming arguments and calls
 * setupPlaceSearch, which requests the map. onMapReady then stores the map, loads an existing
 * fence when the "id" argument is not "0", and draws it. Map taps, place picks and onMapReady all
 * write selectedLatitude, selectedLongitude and radius. onNextClicked checks these and packs them,
 * with the name and the carried monitoring settings, into a Bundle for
 * MainActivity.showFragment(9, ...).
 */
package com.melsano.cell.tracker.chat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceSelectionListener;
import com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.utils.TrackerUtils;

import java.util.Objects;

public class GeoFenceFragment extends Fragment implements
        OnMapReadyCallback {

    /**
     * Static, so its value outlives any one instance. When it is true at view creation,
     * onViewCreated backs out of the screen, and onDestroyView sets it to false again.
     */
    static boolean geoFenceSaved = false;
    private Context context;
    private TrackerUtils appUtils;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragment;
    private GoogleMap googleMap;
    /**
     * Starting centre used when no saved fence is passed in. The pair (0.0, 0.0) is what
     * onNextClicked treats as no place chosen.
     */
    private double defaultLatitude = 48.8584,
            defaultLongitude = 2.2945,
            selectedLatitude = defaultLatitude,
            selectedLongitude = defaultLongitude;
    /**
     * Radius is in metres; the default 150 maps to zoom 16 in zoomForRadius. geoNotify is only
     * carried from the arguments to the next screen.
     */
    private int defaultRadius = 150, radius = defaultRadius, geoNotify = 0;
    private EditText placeNameInput;
    /**
     * The monitoring strings stay null unless a non-empty argument sets them. geofenceId "0" marks
     * a new fence; onMapReady replaces it from the "id" argument, and any other value makes it
     * load the saved centre, radius and name.
     */
    private String monitoringStartTime, monitoringEndTime, monitoringDays, geofenceId = "0";
    private ImageView backButton;

    /**
     * Does nothing until googleMap is set in onMapReady(...). The catch also takes OutOfMemoryError because
     * building the marker allocates a bitmap. On any failure the fence is simply not drawn.
     */
    private void showFence(double lat, double lng, int radiusInMeters) {
        try {
            if (googleMap != null) {
                // Removes the previous circle and marker, so only the latest fence stays drawn.
                googleMap.clear();

                LatLng mapCenter = new LatLng(lat, lng);

                CircleOptions circleOptions = new CircleOptions()
                        .center(mapCenter)
                        .radius(radiusInMeters)
                        .strokeWidth(6.0f)
                        .strokeColor(ContextCompat.getColor(context, R.color.map_circle_stroke_color))
                        .fillColor(ContextCompat.getColor(context, R.color.map_circle_fill_color));

                googleMap.addCircle(circleOptions);

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(mapCenter)
                        .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap()));

                googleMap.addMarker(markerOptions);

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(mapCenter)
                        .zoom(zoomForRadius(radiusInMeters))
                        .build();

                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));

            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * Renders the view_custom_marker1 layout into an ARGB_8888 bitmap for the marker icon. Returns
     * null when the fragment has no activity.
     */
    private Bitmap createMarkerBitmap() {
        Bitmap bitmap = null;

        if (getActivity() != null) {
            LayoutInflater layoutInflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View customMarkerView = layoutInflater.inflate(R.layout.view_custom_marker1, null);

            // Measuring with UNSPECIFIED lets the view take its natural size, and layout then
            // gives it those bounds so draw() can paint it. createBitmap needs the measured width
            // and height to be above zero.
            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());

            bitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            // The background is drawn first and the view itself on top of it.
            Drawable drawable = customMarkerView.getBackground();
            if (drawable != null)
                drawable.draw(canvas);
            customMarkerView.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Maps a radius in metres to a camera zoom by stepping through inclusive upper bounds: 50
     * gives 21, 150 gives 16, 151 gives 14, 3000 gives 11, and anything above 3000 gives 10. Zero
     * or negative radii fall into the first step.
     */
    private int zoomForRadius(int radiusInMeters) {
        if (radiusInMeters <= 50) {
            return 21; // Very high zoom for small radius
        } else if (radiusInMeters <= 150) {
            return 16; // High zoom for smaller radius
        } else if (radiusInMeters <= 500) {
            return 14; // Medium zoom for moderate radius
        } else if (radiusInMeters <= 1000) {
            return 13; // Zoom level for larger radius
        } else if (radiusInMeters <= 2000) {
            return 12; // Smaller zoom level for large radius
        } else if (radiusInMeters <= 3000) {
            return 11; // Smaller zoom level for very large radius
        } else {
            return 10; // Lowest zoom level for very large radius
        }
    }

    private void setupPlaceSearch() {
        // Skipped when the fragment is not attached, since the child fragment manager is needed to
        // find the map and search fragments.
        if (isAdded()) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // The map arrives later through onMapReady. If no map fragment is found, this throws
            // and onCreateView's catch skips the rest of the search setup.
            mapFragment.getMapAsync(this);

            placeAutocompleteFragment = (SupportPlaceAutocompleteFragment) getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

            // The search box is restyled through its view, so nothing here runs when the
            // autocomplete fragment or its view is missing. The fragment's own search button is
            // hidden.
            if (placeAutocompleteFragment != null && placeAutocompleteFragment.getView() != null) {
                ((EditText) placeAutocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input)).setHintTextColor(ContextCompat.getColor(context, R.color.black));
                ((EditText) placeAutocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input)).setTextSize(15);
                ((EditText) placeAutocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input)).setHint(R.string.search_place);

                placeAutocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_button).setVisibility(View.GONE);

                // A picked place moves the centre and redraws the fence with the radius already in
                // use.
                placeAutocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                    @Override
                    public void onPlaceSelected(Place place) {
                        LatLng latLng = place.getLatLng();

                        selectedLatitude = latLng.latitude;
                        selectedLongitude = latLng.longitude;

                        showFence(selectedLatitude, selectedLongitude, radius);

                    }

                    @Override
                    public void onError(Status status) {
                        // Zeroing both coordinates makes onNextClicked reject the next tap with
                        // the blank-address message until a new place or map point is chosen.
                        selectedLatitude = 0.0;
                        selectedLongitude = 0.0;

                        if (getActivity() != null)
                            appUtils.showSnackbar(getActivity(), getString(R.string.message_place_data_not_found));
                    }
                });
            }

        }
    }

    /**
     * Used by the back button, and also through clickBackButton when geoFenceSaved is set.
     */
    private void goBack(View view) {
        try {
            if (getActivity() != null)
                getActivity().onBackPressed();
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks run in order: network, then a non-blank place name (trimmed, so "  " counts as
     * blank), then a chosen point, where only the exact pair (0.0, 0.0) is refused. Each failure
     * shows its own snackbar and leaves the user on this screen.
     */
    private void onNextClicked(View view) {
        if (appUtils.isNetworkAvailable()) {
            if (!TrackerUtils.isNotEmpty(placeNameInput.getText().toString().trim())) {
                appUtils.showSnackbar(getActivity(), getString(R.string.place_name_can_not_blank));
            } else if (selectedLatitude != 0.0 || selectedLongitude != 0.0) {
                // Missing arguments throw here, and the catch tells the user, who stays on this
                // screen.
                try {
                    Bundle bundle = new Bundle();
                    // memberID and memberName are passed through from this screen's own arguments.
                    bundle.putString("memberID", getArguments().getString("memberID"));
                    bundle.putString("memberName", getArguments().getString("memberName"));
                    // Coordinates travel as strings, the form onMapReady parses back with
                    // Double.parseDouble when a saved fence is edited.
                    bundle.putString("latitude", String.valueOf(selectedLatitude));
                    bundle.putString("longitude", String.valueOf(selectedLongitude));
                    bundle.putString("memberName", getArguments().getString("memberName"));
                    bundle.putString("place_name", placeNameInput.getText().toString().trim());
                    // The address is looked up from the coordinates at the moment Next is tapped.
                    bundle.putString("place_address", appUtils.getAddressFromLocation(selectedLatitude, selectedLongitude));
                    bundle.putString("monitoring_days", monitoringDays);
                    bundle.putString("monitoring_start_time", monitoringStartTime);
                    bundle.putString("monitoring_end_time", monitoringEndTime);
                    // "0" here tells the next screen that the fence is new.
                    bundle.putString("id", geofenceId);
                    bundle.putInt("geo_notify", geoNotify);
                    bundle.putInt("radius", radius);

                    ((MainActivity) context).showFragment(9, bundle);
                } catch (Exception e) {
                    appUtils.showSnackbar(getActivity(), getString(R.string.something_went_wrong));
                }
            } else {
                appUtils.showSnackbar(getActivity(), getString(R.string.place_address_can_not_blank));
            }
        } else {
            appUtils.showSnackbar(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * A tap sets a new centre but keeps the current radius.
     */
    private void onMapClicked(LatLng latLng) {
        selectedLatitude = latLng.latitude;
        selectedLongitude = latLng.longitude;

        showFence(selectedLatitude, selectedLongitude, radius);
    }


    /**
     * Runs the back button's listener, which is goBack. Does nothing before onCreateView has found
     * the button.
     */
    private void clickBackButton() {
        if (backButton != null) {
            try {
                backButton.performClick();
            } catch (Exception ignored) {
            }
        }
    }

    private void clickBackButtonOnUiThread() {
        // Hands the click to the activity's UI thread.
        getActivity().runOnUiThread(() -> clickBackButton());
    }

    /**
     * Map-ready callback. The map is stored first, and the setup, click handling and the saved
     * fence's loading run with or without fine location permission.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Only the my-location layer needs the permission; the rest of the setup and the saved
        // fence's loading run without it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
        // The buildings layer follows appUtils.settings.isFeatureUnlocked(4).
        this.googleMap.setBuildingsEnabled(appUtils.settings.isFeatureUnlocked(4));
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Each tap on the map goes to onMapClicked.
        this.googleMap.setOnMapClickListener(latLng -> onMapClicked(latLng));

        // When the "id" argument is absent, geofenceId keeps its value, which is "0" on a new
        // instance.
        if (getArguments().getString("id") != null)
            geofenceId = getArguments().getString("id");

        // In the edit case, missing coordinates become "0" and parse to 0.0. Bundle.getInt returns
        // 0 for a missing "radius", which zoomForRadius turns into zoom 21.
        if (TrackerUtils.isNotEmpty(geofenceId) && !geofenceId.equalsIgnoreCase("0")) {
            String latitudeArg = getArguments().getString("latitude");
            String longitudeArg = getArguments().getString("longitude");
            selectedLatitude = Double.parseDouble(latitudeArg == null ? "0" : latitudeArg);
            selectedLongitude = Double.parseDouble(longitudeArg == null ? "0" : longitudeArg);
            radius = getArguments().getInt("radius");

            placeNameInput.setText(getArguments().getString("place_name"));

            showFence(selectedLatitude, selectedLongitude, radius);
        } else {
            // A new fence is drawn at the default centre with the default 150 m radius, unless a
            // tap or place pick has already changed them.
            showFence(selectedLatitude, selectedLongitude, radius);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Kept until onDetach; showFence, onNextClicked (cast to MainActivity) and the action-bar
        // handling read it.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_geo_fencing, container, false);

        ((MainActivity) context).currentFragmentId = 8;

        TrackerUtils.logModule(getString(R.string.fragment_add_geo_fencing));

        // Created before setupPlaceSearch requests the map, so onMapReady and the listeners can
        // use it.
        appUtils = new TrackerUtils(getActivity());

        backButton = rootView.findViewById(R.id.imageViewBack);
        TextView toolbarHeaderTitle = rootView.findViewById(R.id.textViewUserName);
        TextView textViewNext = rootView.findViewById(R.id.textViewNext);
        placeNameInput = rootView.findViewById(R.id.editTextPlaceName);

        backButton.setOnClickListener(v -> goBack(v));

        textViewNext.setOnClickListener(v -> onNextClicked(v));

        // The optional settings are read inside one try, so an exception part way leaves the later
        // ones and the title unset.
        if (getArguments() != null) {
            // onBackPressed, posted to run after the transaction showing this screen, does not end
            // this method; the setup continues.
            if (getArguments().getString("memberID") == null && getActivity() != null) {
                rootView.post(() -> getActivity().onBackPressed());
            }

            try {
                // Bundle.getInt gives 0 when "geo_notify" is absent.
                geoNotify = getArguments().getInt("geo_notify");

                if (TrackerUtils.isNotEmpty(getArguments().getString("monitoring_days"))) {
                    monitoringDays = getArguments().getString("monitoring_days");
                }

                if (TrackerUtils.isNotEmpty(getArguments().getString("monitoring_start_time"))) {
                    monitoringStartTime = getArguments().getString("monitoring_start_time");
                }

                if (TrackerUtils.isNotEmpty(getArguments().getString("monitoring_end_time"))) {
                    monitoringEndTime = getArguments().getString("monitoring_end_time");
                }

                toolbarHeaderTitle.setText(getString(R.string.user_add_geo_fencing_title, getArguments().getString("memberName")));
            } catch (Exception ignored) {
            }
        }

        // If setup throws, the screen stays up without the map callback or the search listener.
        try {
            setupPlaceSearch();
        } catch (Exception ignored) {
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the child search fragment reference along with the view.
        placeAutocompleteFragment = null;

        // Cleared here so the next instance's view is not sent straight back.
        geoFenceSaved = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        context = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action bar is hidden while this screen is in front, and onStop shows it again.
        // requireNonNull throws if the activity has no support action bar.
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        Objects.requireNonNull(actionBar).hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        Objects.requireNonNull(actionBar).show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (geoFenceSaved && getActivity() != null) {
            // Posts a back click with a 1 ms delay on the main looper, so a screen reopened after
            // saving leaves as soon as its view exists.
            new Handler(Looper.getMainLooper()).postDelayed(() -> clickBackButtonOnUiThread(), 1);
        }
    }
}
