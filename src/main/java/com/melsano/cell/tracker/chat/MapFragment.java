/*
 * Shows the signed-in user and the family members on a Google map, with a horizontal strip of
 * member avatars under it and bottom sheets for actions on each member. MainActivity hands the
 * member list to onMembersLoaded, and binding each row draws that member's marker. Local location
 * broadcasts redraw the user's own marker. Each marker is an inflated layout whose avatar Glide
 * loads; the layout is then drawn into a bitmap and stored in the markers list under its id.
 * Member actions check the network and, for remove, notify and map type, a feature unlock, then
 * call the REST service, the realtime database and local settings. The static selectedMemberId
 * keeps a member across an unlock dialog so handleMenuAction can finish the action.
 */
package com.melsano.cell.tracker.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.constants.AppConstants;
import com.melsano.cell.tracker.listeners.ErrorListener;
import com.melsano.cell.tracker.models.LocationMarker;
import com.melsano.cell.tracker.models.MemberItem;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.utils.MaterialRippleLayout;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.Member;
import dbmodel.Settings;
import dbmodel.User;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, MainActivity.MembersCallback {

    /**
     * This fragment forwards its own lifecycle calls to the map view (create, resume, pause,
     * destroy, low memory, save state), which MapView needs in order to render and release the
     * map.
     */
    private MapView mapView;
    /**
     * Null until getMapAsync delivers the map to onMapReady; applyMapType and setInfoWindowAdapter
     * check for null before using it.
     */
    private GoogleMap googleMap;
    /**
     * Holds one entry per marker id. placeMarker swaps the Marker inside an existing entry instead
     * of adding a second one for the same id, and removeMember empties the list after clearing the
     * map.
     */
    private List<LocationMarker> markers = new ArrayList<>();
    /**
     * Created in onCreateView. It supplies the network check, the settings store, the database
     * handle, the API hash key and the snackbar and toast helpers.
     */
    private TrackerUtils helper;
    /**
     * Set in onAttach and cleared in onDetach. The removeMember callbacks test it for null to
     * learn whether the fragment has been detached.
     */
    private Context context;
    private RecyclerView memberList;
    private RelativeLayout progressLayout;
    private MemberAdapter memberAdapter;
    /**
     * A new receiver is created with each view. It is registered in onResume and unregistered in
     * onPause.
     */
    private LocationReceiver locationReceiver;
    /**
     * The latest list from onMembersLoaded, the same list object the adapter holds. The info
     * window, the action sheet (indexed by adapter position) and handleMenuAction all read it.
     */
    private List<MemberItem> members = new ArrayList<>();
    /**
     * Static, so a listener set through setErrorListener is shared by every instance.
     * requestEditProfile calls it.
     */
    private static ErrorListener editProfileListener;
    // member waiting for an action until its feature is unlocked
    private static String selectedMemberId = "-1";

    /**
     * Closes the action sheet before anything else, so it is gone even when the network is down
     * and only a snackbar follows.
     */
    private void onRealTimeClick(final Dialog dialog, final MemberItem member, final User user, View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (helper.isNetworkAvailable()) {
            showLocationIntervalDialog(member, user);

        } else {
            helper.showSnackbar(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Builds a notification request from the user's own stored record: the parent id, the user's
     * own id and the last known coordinates, with notificationType 7. Both callbacks are empty, so
     * neither success nor failure changes the screen.
     */
    private void sendLeaveRequest(User user) {

        // initialize the request body
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("userID", user.userParentId);
        requestBody.put("memberID", user.appUID);
        // String.valueOf gives the plain decimal form, so a latitude of 48.85 is sent as "48.85".
        requestBody.put("latitude", String.valueOf(user.userLastLatitude));
        requestBody.put("longitude", String.valueOf(user.userLastLongitude));
        requestBody.put("notificationType", String.valueOf(7));

        // Each API call in this class passes helper.hashKey as its first argument.
        FamilyLocatorApplication.apiService.notifications(helper.hashKey, requestBody, new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Creates a marker icon from view_custom_marker. Glide loads the avatar into the inflated
     * view; when the load ends, successfully or not, the whole view is drawn into a bitmap and
     * given to placeMarker under this id. lastChanged is the Glide cache signature, so a new value
     * fetches the image again instead of using the cached copy. Any exception, including one from
     * requireActivity after detachment, is swallowed and no marker is placed.
     */
    private void addMemberMarker(String id, double latitude, double longitude, String memberProfileurl, long lastChanged) {
        try {
            // Inflated with no parent because the view never joins the screen; it is only measured
            // and drawn offscreen.
            View marker = ((LayoutInflater) (requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).
                    inflate(R.layout.view_custom_marker, null);

            final View viewMarker = marker;

            RelativeLayout relativeMarker = marker.findViewById(R.id.relativeMarker);
            ImageView imageViewProfile = marker.findViewById(R.id.imageViewProfile);
            // The green circle is the view's background and ends up in the marker bitmap.
            relativeMarker.setBackgroundResource(R.drawable.circle_green);

            Glide
                    .with(getActivity())
                    .load(memberProfileurl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.user_dark)
                            .error(R.drawable.user_dark)
                            .signature(new ObjectKey(lastChanged)))
                    .listener(new RequestListener<Drawable>() {
                        // Measures the view with UNSPECIFIED specs so it takes its natural size
                        // and lays it out at the origin. It then draws the background and the view
                        // onto a bitmap of that size and places it as the marker.
                        private void renderMarker(View v, String id, double latitude, double longitude) {
                            try {

                                // A view that was never attached has zero size until it is
                                // measured and laid out, and Bitmap.createBitmap throws for a
                                // width or height of 0.
                                v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                                Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
                                        Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
                                Drawable bgDrawable = v.getBackground();

                                if (bgDrawable != null) {
                                    bgDrawable.draw(canvas);
                                }

                                v.draw(canvas);
                                placeMarker(id, latitude, longitude, bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Glide calls this before it applies the error drawable to the ImageView,
                        // so the view is drawn at once with the user_dark image, which serves as
                        // both placeholder and error image.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            viewMarker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            viewMarker.layout(0, 0, viewMarker.getMeasuredWidth(), viewMarker.getMeasuredHeight());
                            Bitmap bitmap = null;
                            try {
                                bitmap = Bitmap.createBitmap(viewMarker.getMeasuredWidth(), viewMarker.getMeasuredHeight(),
                                        Bitmap.Config.ARGB_8888);
                            } catch (Exception e1) {

                            }

                            // When the bitmap could not be created, bitmap stays null and no
                            // marker is placed for this id.
                            if (bitmap != null) {
                                Canvas canvas = new Canvas(bitmap);
                                canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
                                Drawable bgDrawable = viewMarker.getBackground();

                                if (bgDrawable != null) {
                                    bgDrawable.draw(canvas);
                                }

                                viewMarker.draw(canvas);

                                try {
                                    placeMarker(id, latitude, longitude, bitmap);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            // Returning false lets Glide go on and put the error drawable on the
                            // target as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Handler uiHandler = new Handler(Looper.getMainLooper());
                            uiHandler.postDelayed(() -> renderMarker(viewMarker, id, latitude, longitude), 500);
                            // Returning false lets Glide put the loaded drawable into
                            // imageViewProfile.
                            return false;
                        }
                    }).into(imageViewProfile);
        } catch (Exception e) {

        }

    }

    /**
     * Opens the info window itself. Returning false also lets the map run its default marker-click
     * behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return false;
    }

    /**
     * Keeps the context for the activity casts in removeMember and onDestroyView and for the color
     * lookups in the action sheet.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * userType 1 removes the member, except the user's own entry or an empty id. Every other type
     * sends the leave request instead.
     */
    private void performMemberAction(User user, MemberItem member, DialogInterface dialogInterface, int index) {
        // The network check comes before both branches, so offline neither removal nor the leave
        // request is attempted.
        if (helper.isNetworkAvailable()) {
            if (user.userType == 1) {
                // Stops userType 1 from removing their own entry and skips a member with an empty
                // id.
                if (!user.appUID.equalsIgnoreCase(member.getMemberId()) && !member.getMemberId().isEmpty()) {
                    removeMember(member.getMemberId(), user.appUID);
                }
            } else {
                sendLeaveRequest(user);
            }
        } else {
            helper.showSnackbar(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * memberAdapter is reset so that the first onMembersLoaded after a new view builds an adapter
     * for the new RecyclerView. Registering this fragment as MainActivity's members callback is
     * what routes the list into onMembersLoaded.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        ((MainActivity) requireActivity()).currentFragmentId = 1;
        memberAdapter = null;
        locationReceiver = new LocationReceiver();

        ((MainActivity) requireActivity()).setMembersCallback(this);

        mapView = rootView.findViewById(R.id.mapView);

        TrackerUtils.logModule(getString(R.string.map_fragment));

        try {
            // The saved state must reach mapView.onCreate before getMapAsync. Calling onResume
            // here as well lets the map draw straight away.
            mapView.onCreate(savedInstanceState);
            mapView.onResume();

            // Initialising Maps makes BitmapDescriptorFactory and CameraUpdateFactory usable
            // before onMapReady runs.
            MapsInitializer.initialize(requireActivity().getApplicationContext());
        } catch (Exception e) {

        }

        // onMapReady receives the map later through this callback.
        mapView.getMapAsync(this);

        memberList = rootView.findViewById(R.id.recyclerViewMembers);
        progressLayout = rootView.findViewById(R.id.relativeProgressBar);
        CardView cardViewMapType = rootView.findViewById(R.id.cardViewMapType);
        cardViewMapType.setOnClickListener(v -> onMapTypeClick(v));

        helper = new TrackerUtils(getActivity());

        return rootView;
    }

    /**
     * Resumes the map, then draws the user's marker and centres on it when a stored position
     * exists, then registers the location receiver. An exception skips the rest of the try block,
     * but super.onResume still runs.
     */
    @Override
    public void onResume() {
        try {
            mapView.onResume();
            if (helper.settings.isUserLoggedIn()) {
                User user = helper.settings.findUser();
                if (user != null) {
                    // A coordinate of exactly 0 counts as no location yet. For example, latitude 0
                    // with longitude 10 is skipped, and no marker is drawn.
                    if (user.userLastLatitude != 0 && user.userLastLongitude != 0) {
                        addMemberMarker(user.appUID, user.userLastLatitude, user.userLastLongitude,
                                user.userProfile, user.userProfileChanged);
                        moveCameraTo(new LatLng(user.userLastLatitude, user.userLastLongitude));
                    }
                }
            }

            // Paired with the unregister in onPause, so location broadcasts arrive only while the
            // fragment is resumed.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver((locationReceiver),
                    new IntentFilter("com.melsano.cell.tracker.broadcast")
            );
        } catch (Exception e) {

        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pausing the map and unregistering the receiver mirror the order of onResume.
            mapView.onPause();
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(locationReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter makes the next view build a new one. Resetting selectedMemberId
        // drops any action that was waiting for an unlock.
        memberAdapter = null;
        selectedMemberId = "-1";
        super.onDestroyView();
        try {
            ((MainActivity) context).dismissProgress();
            // Ends the MapView after the activity's progress indicator is dismissed. An exception
            // from the cast or the map is swallowed.
            mapView.onDestroy();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A null context tells removeMember's pending callbacks that the fragment is detached.
        context = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        try {
            mapView.onLowMemory();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            // Hands the map's own state to the bundle that mapView.onCreate receives when the view
            // is recreated.
            mapView.onSaveInstanceState(outState);
        } catch (Exception e) {

        }
    }

    /**
     * Keeps the map first, then configures it only when fine location permission is granted.
     * Without the permission, googleMap is still set, but the map keeps its defaults, the stored
     * map type is not applied and no marker click listener is attached.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            this.googleMap = googleMap;

            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleMap.setMyLocationEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // The map type is read from settings, so a choice saved by applyMapType still holds
            // when the map is rebuilt.
            this.googleMap.setMapType(helper.settings.getMapType());
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
            this.googleMap.getUiSettings().setZoomControlsEnabled(true);
            this.googleMap.setOnMarkerClickListener(this);

            User user = helper.settings.findUser();
            if (user != null) {
                // Here only the longitude is tested for 0 before the camera moves to the stored
                // position.
                if (user.userLastLongitude != 0) {
                    moveCameraTo(new LatLng(user.userLastLatitude, user.userLastLongitude));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Jumps to the point at zoom 12 without animation. A null point does nothing, and a failure in
     * moveCamera is only logged.
     */
    private void moveCameraTo(LatLng ll) {
        if (ll != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(ll)
                    .zoom(12) // Sets the zoom
                    .build();
            try {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same zoom 12 as moveCameraTo, but the camera glides there. onMemberClick uses this when a
     * member is tapped.
     */
    private void animateCameraTo(LatLng ll) {
        // Zoom in, animating the camera.
        if (ll != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(ll)
                    .zoom(12) // Sets the zoom
                    .build();     // Creates a CameraPosition from the builder

            try {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The anchor (0.5, 0) puts the icon's top centre on the position, so the marker hangs below
     * the point. If the id is already in markers (compared ignoring case), the old Marker is
     * removed from the map and the new one replaces it in the same entry; otherwise a new entry is
     * added. The tag stores the id so the info window can find the member.
     */
    private void placeMarker(String id, double latitude, double longitude, Bitmap icon) {

        LatLng ll = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions().position(ll);
        markerOptions.anchor(0.5f, 0);
        markerOptions.icon(
                BitmapDescriptorFactory.fromBitmap(icon));

        if (markers != null && markers.size() > 0) {
            boolean alreadyExists = false;
            int itemIndex = 0;
            // The loop does not break, so if ids repeat the last match wins. For example, ids [a,
            // b, A] and id "a" give itemIndex 2.
            for (int i = 0; i < markers.size(); i++) {
                if (markers.get(i).getId().equalsIgnoreCase(id)) {
                    alreadyExists = true;
                    itemIndex = i;
                }
            }

            if (alreadyExists) {
                markers.get(itemIndex).getMarker().remove();
                Marker marker = googleMap.addMarker(markerOptions);
                marker.setTag(id);
                markers.get(itemIndex).setMarker(marker);
            } else {
                Marker marker = googleMap.addMarker(markerOptions);
                marker.setTag(id);
                markers.add(new LocationMarker(id, marker));
            }
        } else {
            Marker marker = googleMap.addMarker(markerOptions);
            marker.setTag(id);
            markers.add(new LocationMarker(id, marker));
        }

        // Installs the info window adapter again after each placement. The adapter reads members
        // when a window opens, not now.
        setInfoWindowAdapter();
    }

    private void setInfoWindowAdapter() {
        try {
            if (googleMap != null) {
                // Because getInfoWindow always returns a view, the map uses that view for the
                // whole window and does not call getInfoContents.
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoWindow(Marker marker) {
                        View v = getLayoutInflater().inflate(R.layout.member_detail_dialog, null);

                        TextView textViewName = v.findViewById(R.id.textViewName);
                        TextView textViewAddress = v.findViewById(R.id.textViewAddress);
                        TextView textViewSignal = v.findViewById(R.id.textViewSignal);
                        TextView textViewSpeed = v.findViewById(R.id.textViewSpeed);
                        TextView textViewBattery = v.findViewById(R.id.textViewBattery);
                        TextView textViewLastSeen = v.findViewById(R.id.textViewLastSeen);

                        // Matches the marker tag against member ids, ignoring case. If no member
                        // matches, the inflated layout is returned with its texts left unset.
                        if (members != null && members.size() > 0) {
                            for (MemberItem member : members) {
                                if (member.getMemberId().equalsIgnoreCase(String.valueOf(marker.getTag()))) {
                                    textViewName.setText(member.getMemberName());
                                    textViewAddress.setText(helper.getAddressFromLocation(member.getMemberLatitude(),
                                            member.getMemberLongitude()));
                                    textViewBattery.setText(getString(R.string.user_data_in_percentage, String.valueOf(member.getMemberBattery())));
                                    textViewLastSeen.setText(member.getMemberDateAndTime());
                                    // The no_network string is shown as it is; any other value
                                    // goes through the percentage format, so "80" is passed to
                                    // user_data_in_percentage.
                                    textViewSignal.setText(member.getMemberNetwork().equalsIgnoreCase(getString(R.string.no_network)) ?
                                            member.getMemberNetwork() : getString(R.string.user_data_in_percentage, member.getMemberNetwork()));

                                    // The pattern #.## keeps at most two decimals and drops
                                    // trailing zeros, so 12.5 becomes "12.5" and 3.0 becomes "3".
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    Log.e("speed", df.format(member.getMemberSpeed()));
                                    textViewSpeed.setText(getString(R.string.user_speed_in_km, df.format(member.getMemberSpeed())));
                                }
                            }
                        }

                        return v;
                    }
                });
            }

        } catch (Exception e) {

        }

    }

    /**
     * Static, so the listener outlives any one fragment instance and applies to all of them.
     */
    public static void setErrorListener(ErrorListener listener) {
        editProfileListener = listener;
    }

    /**
     * Shows progress, then asks the server to delete memberId. parentId is the current user's id
     * and gives the database path of that user's member list.
     */
    private void removeMember(String memberId, String parentId) {
        ((MainActivity) context).showProgress();

        // create a map of data to pass along
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("userID", memberId);

        FamilyLocatorApplication.apiService.deleteUser(helper.hashKey, requestBody, new Callback<ResponseCodeModel>() {
            @Override
            public void onFailure(@NonNull Call<ResponseCodeModel> call, @NonNull Throwable t) {
                // context is cleared in onDetach: a screen that was left has nothing to update.
                if (context == null) return;
                ((MainActivity) context).dismissProgress();

                if (getActivity() != null) {
                    helper.showSnackbar(getActivity(), getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onResponse(@NonNull Call<ResponseCodeModel> call, @NonNull Response<ResponseCodeModel> response) {
                // Only a member the server removed is removed here; a refusal or an error status
                // fails as onFailure does.
                if (response.body() == null || !helper.isResponseCodeOk(response.body().getResponseCode())) {
                    // Wrapping the response in an HttpException reuses onFailure's progress
                    // dismissal and snackbar.
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }
                // firebase db
                helper.database.getReference("users").child(memberId).removeValue();
                helper.database.getReference("users").child(parentId).child("m").child(memberId).removeValue();

                // local db
                helper.settings.deleteMember(memberId);
                // After onDetach only the stores change.
                if (context == null) return;
                // The map is cleared and rebuilt from empty. Only the user's marker is added back
                // here; other members' markers return when the adapter binds its rows again.
                googleMap.clear();
                if (markers != null && markers.size() > 0) {
                    markers.clear();
                }

                // add parent again
                User user = helper.settings.findUser();
                if (user != null) {
                    addMemberMarker(user.appUID, user.userLastLatitude, user.userLastLongitude,
                            user.userProfile, user.userProfileChanged);
                }

                ((MainActivity) requireActivity()).refreshMembers();
                ((MainActivity) context).dismissProgress();
            }
        });
    }

    /**
     * Stores the list and either hands it to the existing adapter or, on first delivery, creates
     * the adapter with a horizontal layout manager. Because the adapter and this field share the
     * same list, an adapter position indexes the same member in showMemberActionSheet. The
     * progress overlay is then hidden and the strip shown.
     */
    @Override
    public void onMembersLoaded(List<MemberItem> members) {
        this.members = members;

        if (memberAdapter != null) {
            memberAdapter.setMembers(members);
        } else {
            memberAdapter = new MemberAdapter(members);
            memberList.setAdapter(memberAdapter);
            memberList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        }

        progressLayout.setVisibility(View.GONE);
        memberList.setVisibility(View.VISIBLE);
    }

    /**
     * Treats a broadcast that carries the location extra as a trigger only. The marker and camera
     * use the stored user record, not the Location in the intent, and a broadcast without the
     * extra is ignored.
     */
    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("com.melsano.cell.tracker.location");
            if (location != null) {
                if (helper.settings.isUserLoggedIn()) {
                    User user = helper.settings.findUser();
                    if (user != null) {
                        addMemberMarker(user.appUID, user.userLastLatitude, user.userLastLongitude,
                                user.userProfile, user.userProfileChanged);
                        moveCameraTo(new LatLng(user.userLastLatitude, user.userLastLongitude));
                    }
                }
            }
        }
    }

    /**
     * Reads the current user once, when the adapter is built, so the userType and appUID used
     * while binding rows are the values from that moment.
     */
    private class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {

        private List<MemberItem> members;
        private User user;

        MemberAdapter(List<MemberItem> members) {
            this.members = members;
            user = helper.settings.findUser();
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, final int position) {
            try {
                final MemberItem member = members.get(position);
                if (member.getMemberId().equalsIgnoreCase("0")) {
                    if (user.userType == 1) {
                        holder.mainLayout.setVisibility(View.VISIBLE);
                        Glide
                                .with(requireActivity())
                                .load(R.drawable.ic_add)
                                .into(holder.profileView);
                        holder.nameView.setText(getString(R.string.add_member));
                        holder.rippleLayout.setOnClickListener(v -> onAddMemberClick(v));
                    } else {
                        holder.mainLayout.setVisibility(View.GONE);
                    }
                } else {
                    // no marker is added here for the current user
                    if (!user.appUID.equalsIgnoreCase(member.getMemberId())) {
                        addMemberMarker(member.getMemberId(), member.getMemberLatitude(), member.getMemberLongitude(),
                                member.getMemberProfileUrl(), member.getMemberLastChangedProfile());
                    }

                    holder.nameView.setText(member.getMemberName());

                    Glide
                            .with(requireActivity())
                            .load(member.getMemberProfileUrl())
                            .apply(RequestOptions.placeholderOf(R.drawable.user_primary)
                                    .signature(new ObjectKey(member.getMemberLastChangedProfile()))).into(holder.profileView);
                    // The position captured at bind time later indexes members in
                    // showMemberActionSheet.
                    holder.rippleLayout.setOnClickListener(v -> onMemberClick(member, position, v));
                    holder.mainLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception | OutOfMemoryError e) {

            }
        }

        @Override
        @NonNull
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View listItem = layoutInflater.inflate(R.layout.item_member_list, parent, false);
            return new MemberViewHolder(listItem);
        }

        /**
         * notifyDataSetChanged rebinds every visible row, and each rebind places its member's
         * marker again.
         */
        void setMembers(List<MemberItem> members) {
            this.members = members;
            notifyDataSetChanged();
        }

        /**
         * With no network, only a snackbar shows. Otherwise any exception while building the sheet
         * is swallowed.
         */
        private void onAddMemberClick(View v) {
            if (helper.isNetworkAvailable()) {
                try {
                    showAddMemberSheet();
                } catch (Exception e) {

                }
            } else {
                helper.showSnackbar(getActivity(), getString(R.string.no_internet));
            }
        }

        /**
         * Redraws the tapped member's marker, opens the action sheet for the bound position, then
         * animates the camera to the member at zoom 12, all only when a network is available.
         */
        private void onMemberClick(MemberItem item, int position, View v) {
            if (helper.isNetworkAvailable()) {
                addMemberMarker(item.getMemberId(), item.getMemberLatitude(), item.getMemberLongitude(),
                        item.getMemberProfileUrl(), item.getMemberLastChangedProfile());

                showMemberActionSheet(position);

                animateCameraTo(new LatLng(item.getMemberLatitude(), item.getMemberLongitude()));
            } else {
                helper.showSnackbar(getActivity(), getString(R.string.no_internet));
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        /**
         * Caches the four row views so binding does not look them up again.
         */
        class MemberViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView profileView;
            MaterialRippleLayout rippleLayout;
            LinearLayout mainLayout;

            MemberViewHolder(View view) {
                super(view);

                nameView = view.findViewById(R.id.textViewMemberProfile);
                profileView = view.findViewById(R.id.imageViewMemberProfile);
                rippleLayout = view.findViewById(R.id.materialMember);
                mainLayout = view.findViewById(R.id.linearMain);
            }
        }

    }

    /**
     * Feature 4 gates this dialog. When it is locked, MainActivity's unlock dialog for 4 is shown
     * instead, and handleMenuAction with id 4 opens this dialog again.
     */
    private void showMapTypeDialog() {
        if (helper.isNetworkAvailable()) {
            if (helper.settings.isFeatureUnlocked(4)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(getString(R.string.title_choose_map_type));

                // The tapped index `which` indexes AppConstants.mapTypeValues, so mapTypeNames and
                // mapTypeValues must list the same types in the same order.
                builder.setItems(AppConstants.mapTypeNames, (dialog, which) -> applyMapType(dialog, which));
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.create().show();
            } else {
                ((MainActivity) requireActivity()).showUnlockDialog(4);
            }
        } else {
            helper.showSnackbar(requireActivity(), getString(R.string.no_internet));
        }

    }

    private void onMapTypeClick(View view) {
        showMapTypeDialog();
    }

    /**
     * Preselects the option whose seconds value equals the stored interval: the device's own
     * setting for memberType 1, the member's stored interval otherwise. With no match, index 0 is
     * preselected. For example, if slowIntervalSeconds[2] equals the stored value, selectedIndex
     * is 2. Only type 1 also records that value as selectedInterval, for applyLocationInterval to
     * compare against.
     */
    private void showLocationIntervalDialog(final MemberItem member, final User user) {

        int selectedIndex = 0;
        int selectedInterval = 0;
        if (member.getMemberType() == 1) {
            Settings settings = helper.settings.getSettings();
            if (settings != null) {
                for (int i = 0; i < AppConstants.slowIntervalSeconds.length; i++) {
                    if (settings.locationUpdateTimeInterval == AppConstants.slowIntervalSeconds[i]) {
                        selectedIndex = i;
                        selectedInterval = AppConstants.slowIntervalSeconds[i];
                    }
                }
            }
        } else {
            Member childMember = helper.settings.findMember(member.getMemberId());
            if (childMember != null) {
                for (int i = 0; i < AppConstants.slowIntervalSeconds.length; i++) {
                    if (childMember.memberLocationUpdateInterval == AppConstants.slowIntervalSeconds[i]) {
                        selectedIndex = i;
                    }
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.MyAlertDialogTheme);
        final int finalSelectedInterval = selectedInterval;
        // The tapped index is applied to slowIntervalSeconds, so slowIntervalLabels must be a
        // parallel array of the same length.
        builder.setSingleChoiceItems(AppConstants.slowIntervalLabels, selectedIndex,
                (dialog, which) -> applyLocationInterval(member.getMemberType(),
                        finalSelectedInterval, user, member, dialog, which));

        builder.setTitle(getString(R.string.title_select_location_update_time));
        AlertDialog dg = builder.create();
        dg.show();
    }

    /**
     * Type 1 saves locally and restarts location updates only when the choice differs from
     * currentInterval; choosing the value already stored does nothing. Other types always write
     * the chosen seconds under users/appUID/m/memberId in the database and to the member's local
     * record. Errors are swallowed.
     */
    private void applyLocationInterval(int type, int currentInterval, User user,
                                       MemberItem member, DialogInterface dialog, int selectedIndex) {
        dialog.dismiss();

        try {
            // logged in user
            if (type == 1) {
                if (AppConstants.slowIntervalSeconds[selectedIndex] != currentInterval) {
                    // save locally
                    helper.settings.updateLocationUpdateTimeInterval(AppConstants.slowIntervalSeconds[selectedIndex]);
                    ((MainActivity) requireActivity()).restartLocationUpdates();
                }
            } else {
                // save to firebase
                helper
                        .database
                        .getReference("users")
                        .child(user.appUID)
                        .child("m")
                        .child(member.getMemberId())
                        .setValue(AppConstants.slowIntervalSeconds[selectedIndex]);

                // save locally
                helper
                        .settings
                        .updateMemberLocationUpdateInterval(AppConstants.slowIntervalSeconds[selectedIndex],
                                member.getMemberId());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens a bottom dialog showing the user's invitation code, with share and copy actions. The
     * window is shown first; its attributes are then copied and set to full width and wrapped
     * height so the sheet spans the screen at the bottom.
     */
    private void showAddMemberSheet() {
        final Dialog sheetDialog = new Dialog(requireActivity(), R.style.DialogSlideAnim);
        sheetDialog.setContentView(R.layout.bottom_action_sheet_add);
        sheetDialog.setCancelable(true);
        sheetDialog.setCanceledOnTouchOutside(true);
        Objects.requireNonNull(sheetDialog.getWindow()).setGravity(Gravity.BOTTOM);
        sheetDialog.setOnDismissListener(dialog -> {

        });
        sheetDialog.show();

        final TextView textViewCode = sheetDialog.findViewById(R.id.textVieInvitationCode);
        final Button buttonShare = sheetDialog.findViewById(R.id.buttonSend);
        final ImageView imageViewCopy = sheetDialog.findViewById(R.id.imageViewCopy);

        final User user = helper.settings.findUser();
        if (user != null) {
            // With no stored user, the code field keeps the layout's text, and sendInvitation
            // ignores the share button.
            textViewCode.setText(user.userRefCode);
        }

        buttonShare.setOnClickListener(v -> sendInvitation(user, sheetDialog, v));
        imageViewCopy.setOnClickListener(v -> copyInvitationCode(user, v));

        try {
            Window dialogWindow = sheetDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
        } catch (Exception e) {

        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window dialogWindow = sheetDialog.getWindow();
        layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            dialogWindow.setAttributes(layoutParams);
        } catch (Exception e) {

        }
    }

    /**
     * A null user puts null text on the clipboard. The toast appears whenever no exception was
     * thrown, including when the clipboard service is null.
     */
    private void copyInvitationCode(User user, View v) {
        try {
            String label = getString(R.string.family_locator_invitation_code);
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, user != null ? user.userRefCode : null);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }

            helper.showToast(getString(R.string.invitation_code_coied));
        } catch (Exception e) {

        }
    }

    /**
     * Closes the sheet and shares invitation_message filled with the user's name, the app link and
     * the referral code. With no user, nothing happens and the sheet stays open.
     */
    private void sendInvitation(User user, Dialog sheetDialog, View v) {
        if (user != null) {
            sheetDialog.dismiss();
            helper.shareLink(context,
                    getString(R.string.invitation_message,
                            user.userName,
                            getString(R.string.app_link),
                            user.userRefCode));
        }
    }

    /**
     * index is an adapter position into members. For userType 2, the premium card is hidden and
     * the delete slot becomes a notify action. Other users see the premium card, with speed,
     * geofencing and real-time coloured by helper.isSupported and by whether the entry is their
     * own. For the user's own entry, chat and delete are greyed out and only show toasts, and edit
     * profile is visible only there. Any exception aborts the sheet silently.
     */
    private void showMemberActionSheet(int index) {

        try {
            // this is the bottom sheet
            final Dialog sheetDialog = new Dialog(requireActivity(), R.style.DialogSlideAnim);

            // the sheet is shown only if the member list contains at least one member
            if (members != null && members.size() > 0) {
                final User user = helper.settings.findUser();
                // load other required values
                final MemberItem member = members.get(index);

                // now prepare the view
                sheetDialog.setContentView(R.layout.bottom_action_sheet);
                sheetDialog.setCancelable(true);
                sheetDialog.setCanceledOnTouchOutside(true);
                Objects.requireNonNull(sheetDialog.getWindow()).setGravity(Gravity.BOTTOM);
                sheetDialog.setOnDismissListener(dialog -> {
                });
                sheetDialog.show();

                final View viewBadge = sheetDialog.findViewById(R.id.viewBadge);
                final ImageView imageViewProfile = sheetDialog.findViewById(R.id.imageViewProfile);
                final ImageView imageViewChat = sheetDialog.findViewById(R.id.imageViewChat);
                final ImageView imageViewHistory = sheetDialog.findViewById(R.id.imageViewHistory);
                final ImageView imageViewDelete = sheetDialog.findViewById(R.id.imageViewDelete);
                final ImageView imageViewEditProfile = sheetDialog.findViewById(R.id.imageViewEditProfile);
                final CardView cardViewPremium = sheetDialog.findViewById(R.id.cardViewPremium);
                final TextView textViewSpeedControl = sheetDialog.findViewById(R.id.textViewSpeedControl);
                final TextView textViewGeoFencing = sheetDialog.findViewById(R.id.textViewGeoFencing);
                final TextView textViewRealTime = sheetDialog.findViewById(R.id.textViewRealTime);
                final ImageView imageViewSpeedControl = sheetDialog.findViewById(R.id.imageViewSpeedControl);
                final ImageView imageViewGeoFencing = sheetDialog.findViewById(R.id.imageViewGeoFencing);
                final ImageView imageViewRealTime = sheetDialog.findViewById(R.id.imageViewRealTime);
                final TextView textViewDelete = sheetDialog.findViewById(R.id.textViewDelete);
                final TextView textViewChat = sheetDialog.findViewById(R.id.textViewChat);
                final LinearLayout linearSpeed = sheetDialog.findViewById(R.id.linearSpeedControl);
                final LinearLayout linearGeo = sheetDialog.findViewById(R.id.linearGeoFencing);
                final LinearLayout linearRealTime = sheetDialog.findViewById(R.id.linearRealTime);
                final TextView textViewMemberName = sheetDialog.findViewById(R.id.textViewMemberName);
                final TextView textViewMemberLastSeen = sheetDialog.findViewById(R.id.textViewMemberLastSeen);
                final TextView textViewMemberAddress = sheetDialog.findViewById(R.id.textViewMemberAddress);

                if (user.userType == 2) {
                    cardViewPremium.setVisibility(View.GONE);
                    imageViewDelete.setImageResource(R.drawable.ic_notifications);
                } else {
                    cardViewPremium.setVisibility(View.VISIBLE);
                    imageViewDelete.setImageResource(R.drawable.ic_delete);

                    if (helper.isSupported()) {
                        // On the user's own entry, speed and geofencing are greyed out while
                        // real-time stays active, since speed and geofencing act only on other
                        // members.
                        if (user.appUID.equalsIgnoreCase(member.getMemberId())) {
                            textViewSpeedControl.setTextColor(ContextCompat.getColor(context, R.color.color_gray));
                            textViewGeoFencing.setTextColor(ContextCompat.getColor(context, R.color.color_gray));
                            textViewRealTime.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            imageViewSpeedControl.setImageResource(R.drawable.ic_speed_disabled);
                            imageViewGeoFencing.setImageResource(R.drawable.ic_geo_fencing_disabled);
                        } else {
                            textViewSpeedControl.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            textViewGeoFencing.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            textViewRealTime.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            imageViewSpeedControl.setImageResource(R.drawable.ic_speed_primary);
                            imageViewGeoFencing.setImageResource(R.drawable.ic_geo_fencing_primary);
                        }

                        imageViewRealTime.setImageResource(R.drawable.ic_real_time);
                    } else {
                        textViewSpeedControl.setTextColor(ContextCompat.getColor(context, R.color.color_gray));
                        textViewGeoFencing.setTextColor(ContextCompat.getColor(context, R.color.color_gray));
                        textViewRealTime.setTextColor(ContextCompat.getColor(context, R.color.color_gray));
                        imageViewSpeedControl.setImageResource(R.drawable.ic_speed_disabled);
                        imageViewGeoFencing.setImageResource(R.drawable.ic_geo_fencing_disabled);
                        imageViewRealTime.setImageResource(R.drawable.ic_real_time_disabled);
                    }
                }

                textViewMemberName.setText(member.getMemberName());
                textViewMemberLastSeen.setText(member.getMemberDateAndTime());
                textViewMemberAddress.setText(helper.getAddressFromLocation(member.getMemberLatitude(),
                        member.getMemberLongitude()));

                // The avatar loads only for a non-empty URL, trimmed first. An empty URL leaves
                // the layout's default image.
                if (TrackerUtils.isNotEmpty(member.getMemberProfileUrl())) {
                    Glide
                            .with(getActivity())
                            .load(member.getMemberProfileUrl().trim())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.user_primary)
                                    .signature(new ObjectKey(member.getMemberLastChangedProfile()))).into(imageViewProfile);
                }

                imageViewEditProfile.setOnClickListener(v -> requestEditProfile(sheetDialog, v));

                imageViewHistory.setOnClickListener(v -> openMemberHistory(sheetDialog, member, v));

                linearRealTime.setOnClickListener(v -> onRealTimeClick(sheetDialog, member, user, v));

                linearGeo.setOnClickListener(v -> onGeoFencingClick(sheetDialog, member, user, v));

                linearSpeed.setOnClickListener(v -> onSpeedControlClick(sheetDialog, member, user, v));

                // The user's own entry gets the edit-profile button and disabled chat and delete;
                // every other member gets the chat badge and working chat and delete.
                if (user.appUID.equalsIgnoreCase(member.getMemberId())) {

                    imageViewEditProfile.setVisibility(View.VISIBLE);
                    viewBadge.setVisibility(View.GONE);
                    imageViewChat.setImageResource(R.drawable.ic_chat_disabled);
                    textViewDelete.setTextColor(ContextCompat.getColor(context, R.color.color_gray));
                    textViewChat.setTextColor(ContextCompat.getColor(context, R.color.color_gray));

                    if (user.userType == 2) {
                        imageViewDelete.setImageResource(R.drawable.ic_notifications_disabled);
                    } else {
                        imageViewDelete.setImageResource(R.drawable.ic_delete_disabled);
                    }

                    imageViewChat.setOnClickListener(this::showCannotChatSelf);

                    imageViewDelete.setOnClickListener(v -> showCannotActOnSelf(member, v));
                } else {
                    imageViewEditProfile.setVisibility(View.GONE);
                    // The badge changes only when the member exists in local settings; otherwise
                    // it keeps the layout's default visibility.
                    final Member memberDB = helper.settings.findMember(member.getMemberId());
                    if (memberDB != null) {
                        if (memberDB.isNewChatAvailable) {
                            viewBadge.setVisibility(View.VISIBLE);
                        } else {
                            viewBadge.setVisibility(View.GONE);
                        }
                    }

                    imageViewChat.setOnClickListener(v -> openChat(sheetDialog, member, v));

                    imageViewDelete.setOnClickListener(v -> startMemberAction(sheetDialog, user, member, v));
                }

                // making the width of bottom sheet full width
                try {
                    sheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                } catch (Exception e) {

                }

                // Same full-width, wrap-height sizing as the add-member sheet, applied after show.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window dialogWindow = sheetDialog.getWindow();
                layoutParams.copyFrom(dialogWindow.getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(layoutParams);
            }
        } catch (Exception e) {

        }
    }

    private void showCannotChatSelf(View v) {
        helper.showToast(getString(R.string.can_not_chat_with_yourself));
    }

    /**
     * Closes the sheet, then opens screen 5 through MainActivity with the member's id, name,
     * profile URL and profile-change stamp. Offline, it shows a snackbar instead.
     */
    private void openChat(Dialog sheetDialog, MemberItem member, View v) {

        if (sheetDialog.isShowing()) {
            sheetDialog.dismiss();
        }

        if (helper.isNetworkAvailable()) {
            Bundle bundle = new Bundle();
            bundle.putString("memberID", member.getMemberId());
            bundle.putString("memberName", member.getMemberName());
            bundle.putString("memberProfile", member.getMemberProfileUrl());
            bundle.putLong("memberProfileChanged", member.getMemberLastChangedProfile());

            ((MainActivity) getActivity()).showFragment(5, bundle);

        } else {
            helper.showSnackbar(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Chooses the toast by member type: type 2 gets the cannot-notify message, any other type the
     * cannot-remove message.
     */
    private void showCannotActOnSelf(MemberItem member, View v) {
        helper.showToast(getString(member.getMemberType() == 2 ?
                R.string.can_not_notify_yourself : R.string.can_not_remove_yourself));
    }

    /**
     * Menu 5 is used by default and 6 for userType 2. The member id is saved before
     * confirmMemberAction so that, if the unlock dialog appears, handleMenuAction can find this
     * member afterwards.
     */
    private void startMemberAction(Dialog sheetDialog, User user, MemberItem member, View v) {
        sheetDialog.dismiss();

        int selectedMenu = 5;

        if (user.userType == 2) {
            selectedMenu = 6;
        }

        selectedMemberId = member.getMemberId();
        confirmMemberAction(user, member, selectedMenu);
    }

    /**
     * When settings report the menu's feature unlocked, asks for confirmation with the
     * delete_child message, or notify_parent for menu 6, followed by the member name and "?". Yes
     * runs performMemberAction. Otherwise MainActivity shows its unlock dialog for that menu id.
     */
    private void confirmMemberAction(User user, MemberItem member, int selectedMenu) {
        if (helper.isNetworkAvailable()) {
            boolean isFeatureLocked = helper.settings.isFeatureUnlocked(selectedMenu);

            if (isFeatureLocked) {
                String message = getString(R.string.message_dialog_delete_child) + " " + member.getMemberName() + "?";

                if (selectedMenu == 6) {
                    message = getString(R.string.message_dialog_notify_parent) + " " + member.getMemberName() + "?";
                }

                new androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                        .setMessage(message)
                        .setTitle(R.string.title_confirm)
                        .setPositiveButton(getString(R.string.button_yes), (dialogInterface, i) -> performMemberAction(user, member, dialogInterface, i))
                        .setNegativeButton(getString(R.string.button_no), null)
                        .show();
            } else {
                ((MainActivity) requireActivity()).showUnlockDialog(selectedMenu);
            }
        } else {
            helper.showSnackbar(requireActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Closes the sheet, then opens screen 6 with the same member bundle as chat. Offline, it shows
     * a snackbar; a failure in the activity cast or the transaction is swallowed.
     */
    private void openMemberHistory(Dialog sheetDialog, MemberItem member, View v) {
        if (sheetDialog.isShowing()) {
            sheetDialog.dismiss();
        }

        if (helper.isNetworkAvailable()) {
            try {

                Bundle bundle = new Bundle();
                bundle.putString("memberID", member.getMemberId());
                bundle.putString("memberName", member.getMemberName());
                bundle.putString("memberProfile", member.getMemberProfileUrl());
                bundle.putLong("memberProfileChanged", member.getMemberLastChangedProfile());

                ((MainActivity) getActivity()).showFragment(6, bundle);
            } catch (Exception e) {

            }
        } else {
            helper.showSnackbar(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Calls onError on the static listener. Nothing happens when no listener is
     * set.
     */
    private void requestEditProfile(Dialog sheetDialog, View v) {
        // The sheet is dismissed before the network check, so it closes even when offline.
        sheetDialog.dismiss();
        if (helper.isNetworkAvailable()) {
            if (editProfileListener != null) {
                editProfileListener.onError();
            }
        } else {
            helper.showSnackbar(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Opens screen 10 with the member's id and name only for someone other than the user; the
     * user's own entry gets the select_member_profile_speed snackbar.
     */
    private void onSpeedControlClick(final Dialog dialog, final MemberItem member, final User user, View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (helper.isNetworkAvailable()) {
            Bundle bundle = new Bundle();
            if (!member.getMemberId().equalsIgnoreCase(user.appUID)) {
                bundle.putString("memberID", member.getMemberId());
                bundle.putString("memberName", member.getMemberName());
                ((MainActivity) getActivity()).showFragment(10, bundle);
            } else {
                helper.showSnackbar(getActivity(), getString(R.string.select_member_profile_speed));
            }
        } else {
            helper.showSnackbar(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Like onSpeedControlClick, but opens screen 7 and uses the select_member_profile_geo message
     * for the user's own entry.
     */
    private void onGeoFencingClick(final Dialog dialog, final MemberItem member, final User user, View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (helper.isNetworkAvailable()) {
            Bundle bundle = new Bundle();
            if (!member.getMemberId().equalsIgnoreCase(user.appUID)) {
                bundle.putString("memberID", member.getMemberId());
                bundle.putString("memberName", member.getMemberName());
                ((MainActivity) getActivity()).showFragment(7, bundle);
            } else {
                helper.showSnackbar(getActivity(), getString(R.string.select_member_profile_geo));
            }
        } else {
            helper.showSnackbar(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Finishes an action that was waiting on an unlock. Id 4 opens the map-type dialog again; any
     * other id confirms that action for the member matching selectedMemberId, then resets it to
     * "-1" so the action runs once. A null user does nothing, and with no matching member
     * selectedMemberId stays set.
     */
    public void handleMenuAction(int id, User user) {
        if (user != null) {
            if (id == 4) {
                showMapTypeDialog();
            } else {

                if (members != null && members.size() > 0) {
                    for (int i = 0; i < members.size(); i++) {
                        if (members.get(i).getMemberId().equalsIgnoreCase(selectedMemberId)) {
                            confirmMemberAction(user, members.get(i), id);
                            selectedMemberId = "-1";
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the chosen type to settings first, so onMapReady applies it next time, then applies it
     * to the current map if there is one.
     */
    private void applyMapType(DialogInterface dialog, int which) {
        // save locally
        helper.settings.updateMapType(AppConstants.mapTypeValues[which]);

        if (googleMap != null) {
            googleMap.setMapType(AppConstants.mapTypeValues[which]);
        }
    }

}
