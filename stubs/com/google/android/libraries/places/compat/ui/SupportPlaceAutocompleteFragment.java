// Stand-in for the Places SDK compatibility library's SupportPlaceAutocompleteFragment: a search box
// (ids places_autocomplete_search_button and places_autocomplete_search_input, as in the library's own
// layout) whose typed text is resolved through Android's Geocoder when the search action or the search
// button is used; the first address found is handed to the listener as a Place, none is an error.
package com.google.android.libraries.places.compat.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SupportPlaceAutocompleteFragment extends Fragment {

    private PlaceSelectionListener listener;
    private EditText searchInput;

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        ImageButton searchButton = new ImageButton(context);
        // getIdentifier gives 0 when the app's resources define no id of this name, so the view is
        // then left without an id.
        searchButton.setId(idOf(context, "places_autocomplete_search_button"));
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setOnClickListener(v -> search());
        layout.addView(searchButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchInput = new EditText(context);
        searchInput.setId(idOf(context, "places_autocomplete_search_input"));
        searchInput.setSingleLine(true);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                search();
                return true;
            }
            return false;
        });
        layout.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return layout;
    }

    private static int idOf(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Resolves the typed text; the answer reaches the listener on the main thread. */
    private void search() {
        String text = searchInput.getText().toString().trim();
        // Blank text or a detached fragment ends the search with no callback at all, neither a
        // place nor an error.
        if (text.isEmpty() || getContext() == null) return;
        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        if (!Geocoder.isPresent()) {
            deliver(null, "Geocoder not present");
        } else if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(addresses, null);
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(null, errorMessage);
                }
            });
        } else {
            try {
                deliver(geocoder.getFromLocationName(text, 1), null);
            } catch (IOException e) {
                deliver(null, e.getMessage());
            }
        }
    }

    private void deliver(List<Address> addresses, String errorMessage) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            Address address = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
            if (address != null && address.hasLatitude() && address.hasLongitude()) {
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                // The Place handed over answers only getLatLng; the library's Place also carries
                // the place's id, name, address and more.
                listener.onPlaceSelected(() -> latLng);
            } else {
                // Every failure, including a search that found nothing, reaches the listener as a
                // Status with CommonStatusCodes.ERROR and the Geocoder's message, or "No place
                // found" when there is none.
                listener.onError(new Status(CommonStatusCodes.ERROR, errorMessage != null ? errorMessage : "No place found"));
            }
        });
    }
}
