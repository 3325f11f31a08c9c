/*
 * Lets the user pick a location and returns it to the calling activity as a result Intent. Two
 * sources lead to the same exit: a Places autocomplete widget and a list of office locations
 * fetched from the app's REST service and shown in a RecyclerView. Either choice puts the name
 * under "valuePlace" and the coordinates under "valueLtd" and "valueLong", sets result code 0 and
 * finishes. The back button instead returns -78 with an empty name and zero coordinates. The
 * office list is loaded on a background thread into the shared locations field, and the adapter is
 * created only after that load completes.
 */
package com.jalvetra.stream.car;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Google_Place extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "MainActivity";
    String place0;
    /**
     * Coordinates of the last autocomplete choice, written just before they are packed into the
     * result Intent.
     */
    double Ltd0,Long0;

    RecyclerView recycler;
    ArrayList<Items> itemList;
    /**
     * Filled by GetOfficeLocation on the background thread; the adapter gets it only in
     * onPostExecute, after that work has ended.
     */
    ArrayList<itemLoc> locations;
    AdapterRecycler adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemList = new ArrayList<>();
        setContentView(R.layout.activity_google__place);
        // Places must be initialized before a client is created and before the autocomplete
        // fragment is used.
        Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        Places.createClient(this);
        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        autocompleteFragment.setCountry("ID"); //membatasi hanya lokasi di indonesia
        // Only coordinates and name are requested, so getName and getLatLng are the only Place
        // values the listener below can rely on.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME));

        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), LinearLayoutManager.VERTICAL, false));
        // Assigned before the task starts, because GetOfficeLocation appends to this list.
        locations = new ArrayList<>();
        // Loads in the background (the platform refuses network on the main thread). The adapter
        // wraps the list once it is filled, so no change notification is needed. A failure inside
        // leaves the list empty or partly filled.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                GetOfficeLocation();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                adapter = new AdapterRecycler(Google_Place.this, locations);
                recycler.setAdapter(adapter);
            }
        }.execute();

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override public void onPlaceSelected(Place place) {
                Log.i(TAG, "Place: " + place.getName());
                Log.i(TAG, "LatLang:" + place.getLatLng());
                // String.valueOf turns a missing name into the text "null" rather than a null
                // extra.
                place0 = String.valueOf(place.getName());
                Ltd0 = place.getLatLng().latitude;
                Long0 = place.getLatLng().longitude;
                Intent intent = new Intent();
                intent.putExtra("valuePlace",place0);
                intent.putExtra("valueLtd",Ltd0);
                intent.putExtra("valueLong",Long0);
                // Result code 0 equals Activity.RESULT_CANCELED, so a caller must read the extras,
                // not test for RESULT_OK, to learn that a place was chosen.
                setResult(0, intent);
                finish();
            }
            @Override public void onError(Status status) {
                Log.i(TAG, "An error occurred: " + status);
                // Sets a result without data but does not finish, so the picker stays open and a
                // later choice or back press replaces this result.
                setResult(0);
            }
        });
    }

    /**
     * Loads office locations into locations, blocking, so it runs off the main thread. Every
     * exception is caught and printed, so the list is still shown.
     */
    private void GetOfficeLocation() {
        try{
            RESTClient client = new RESTClient(Data.BASE_URL+"get?method=getofficelocation&value=");
            // Blocking GET; the request and all parsing below share the outer try, so any failure
            // ends loading with whatever offices were already added.
            client.Execute(RESTClient.RequestMethod.GET);
            // The body arrives as a quoted string with escaped quotes: "{\"Status\":\"true\"}"
            // first loses the backslashes, then its first and last characters, leaving
            // {"Status":"true"}. A body shorter than two characters makes substring throw, which
            // the outer catch absorbs.
            String response = client.getResponse().replace("\\\"","\"");
            response = response.substring(1, response.length() - 1);
            JSONObject jObject  = new JSONObject(response);
            // Status is compared as text, so both a JSON boolean true and the string "true" pass
            // the check below.
            String status = jObject.get("Status").toString();
            jObject.get("Message").toString();

            if("true".equals(status)) {
                String dataku = jObject.get("DataList").toString();
                try {
                    // If decrypt throws GeneralSecurityException, dataku keeps the raw DataList
                    // text and that text is parsed instead.
                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY,dataku);
                } catch (GeneralSecurityException e) {

                }
                JSONArray offices = new JSONArray(dataku);
                for (int i = 0; i < offices.length(); i++)
                {
                    // Each element must be a JSON object, or this cast throws and loading stops at
                    // that element.
                    JSONObject office = (JSONObject) offices.get(i);
                    itemLoc item = new itemLoc();
                    item.place0 = office.get("LocationDesc").toString();
                    // Latitude and Longitude must come back from org.json as Double, as -6.2 does;
                    // a whole number such as 107 comes back as Integer, the cast throws, and only
                    // the offices read before it stay listed.
                    item.Ltd0 = (Double) office.get("Latitude");
                    item.Long0 = (Double) office.get("Longitude");
                    locations.add(item);
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public class itemLoc{
        String place0;
        String address0;
        Double Ltd0;
        Double Long0;
    }


    /**
     * Shows each office as a google_map_location row; tapping a row returns that office the same
     * way an autocomplete choice does.
     */
    private class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.RecyclerViewHolder> {
        private ArrayList<itemLoc> items;
        private Context context;
        private AppCompatActivity activity;

        AdapterRecycler(Context context, ArrayList<itemLoc> dataset) {
            this.items = dataset;
            this.context = context;
            activity = (AppCompatActivity) context;
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list; in this activity the adapter always receives the list
            // created in onCreate.
            if (items == null){
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_map_location, parent, false);
            RecyclerViewHolder holder = new RecyclerViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
            final itemLoc item = items.get(position);
            holder.tvPlaceName.setText(item.place0);
            // GetOfficeLocation never sets address0, so this text view receives null.
            holder.tvAddressPlace.setText(item.address0);

            // A fresh listener is attached on every bind so that a recycled row answers with the
            // office it shows now.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("nama tempat",item.place0);
                    Intent intent = new Intent();
                    intent.putExtra("valuePlace",item.place0);
                    intent.putExtra("valueLtd",item.Ltd0);
                    intent.putExtra("valueLong",item.Long0);
                    // Same result code and keys as an autocomplete choice, so the caller cannot
                    // tell which source supplied the place.
                    setResult(0, intent);
                    finish();
                }
            });
        }




        class RecyclerViewHolder  extends RecyclerView.ViewHolder {
            LinearLayout item;
            TextView tvPlaceName;
            TextView tvAddressPlace;

            RecyclerViewHolder (View itemView){
                super(itemView);

                // Views are looked up once per holder and reused on every bind.
                item =  itemView.findViewById(R.id.item);
                tvPlaceName = (TextView) itemView.findViewById(R.id.tvPlaceName);
                tvAddressPlace = (TextView) itemView.findViewById(R.id.tvAddressPlace);

            }
        }
    }

    private class Items {
        public String seq_no;
        public String requesterReimbursementApprovalHistory;
        public String typeReimbursementApprovalHistory;
        public String claimDateApprovalHistory;
        public String statusReimbursementApprovalHistory;
        public ImageView listphoto;
        int pos;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    @Override
    public void onBackPressed() {
        // The empty name and 0,0 coordinates fill the same keys as a real choice; only the code
        // -78 tells the caller that nothing was picked.
        Double dZero = 0D;
        Intent intent = new Intent();
        intent.putExtra("valuePlace","");
        intent.putExtra("valueLtd",dZero);
        intent.putExtra("valueLong",dZero);
        setResult(-78, intent);

        finish();
        // Called after finish to suppress the closing animation.
        overridePendingTransition(0, 0);
    }
}
