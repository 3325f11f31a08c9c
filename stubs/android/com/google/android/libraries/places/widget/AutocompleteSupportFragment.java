// Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment (Places SDK,
// served only in an AndroidX form). Shows a one-line EditText; when the user confirms (IME action
// done) the typed name is looked up with android.location.Geocoder and the listener gets a Place
// (typed name, first address line, position), or onError when nothing is found.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private String country;
    private List<Place.Field> placeFields;
    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment() {
    }

    /** Only addresses in this country (ISO code, e.g. "ID") are taken, when Geocoder names one. */
    public void setCountry(String country) {
        this.country = country;
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        // Stored but never read here, so every Place has name, address and position, while the SDK
        // fills only the requested fields.
        this.placeFields = placeFields;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain EditText here, with no list of predictions as the SDK's widget shows.
        EditText input = new EditText(getActivity());
        input.setHint("Search");
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                search(v.getText().toString().trim());
                return true;
            }
        });
        return input;
    }

    private void search(String name) {
        if (listener == null || name.isEmpty()) {
            return;
        }
        List<Address> addresses;
        try {
            addresses = new Geocoder(getActivity()).getFromLocationName(name, 5);
        } catch (IOException e) {
            listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
            return;
        }
        if (addresses != null) {
            for (Address address : addresses) {
                if (!address.hasLatitude() || !address.hasLongitude()) {
                    continue;
                }
                if (country != null && address.getCountryCode() != null
                        && !country.equalsIgnoreCase(address.getCountryCode())) {
                    continue;
                }
                String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                // The name is the typed text here, where the SDK gives the chosen place's own
                // name.
                listener.onPlaceSelected(new Place(name, line,
                        new LatLng(address.getLatitude(), address.getLongitude())));
                return;
            }
        }
        listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for: " + name));
    }
}
