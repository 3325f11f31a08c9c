/*
 * Lets the user choose a location and hands it back to the calling activity. The location comes
 * from a Places autocomplete widget or from a list of office locations loaded from the app's REST
 * service. Both paths put the name under "valuePlace1" and the coordinates under "valueLtd1" and
 * "valueLong1", set result code 0 and finish. Pressing back sends -78 with an empty name and zero
 * coordinates under the same keys. The selection listener is registered before the office list is
 * requested, and the list reaches the RecyclerView only after the background load has finished
 * filling the shared locations field.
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

public class Google_Place2 extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "MainActivity";
    String place1;
    /**
     * Hold the autocomplete choice only long enough to copy it into the result Intent.
     */
    double Ltd1,Long1;

    RecyclerView recycler;
    ArrayList<Items> itemList;
    /**
     * Written on the background thread by GetOfficeLocation; handed to the adapter in
     * onPostExecute, once that writing has stopped.
     */
    ArrayList<itemLoc> locations;
    AdapterRecycler adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemList = new ArrayList<>();
        setContentView(R.layout.activity_google__place);
        // Initialization has to come before createClient and before the fragment below starts a
        // search.
        Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        Places.createClient(this);
        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        autocompleteFragment.setCountry("ID"); //membatasi hanya lokasi di indonesia
        // Name and coordinates are the only fields requested, and the only ones read in
        // onPlaceSelected.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME));

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override public void onPlaceSelected(Place place) {
                Log.i(TAG, "Place: " + place.getName());
                Log.i(TAG, "LatLang:" + place.getLatLng());
                // A null name becomes the literal text "null" here.
                place1 = String.valueOf(place.getName());
                Ltd1 = place.getLatLng().latitude;
                Long1 = place.getLatLng().longitude;
                Intent intent = new Intent();
                intent.putExtra("valuePlace1",place1);
                intent.putExtra("valueLtd1",Ltd1);
                intent.putExtra("valueLong1",Long1);
                // Code 0 is the RESULT_CANCELED value; callers have to look for the "valuePlace1"
                // extra rather than RESULT_OK.
                setResult(0, intent);
                finish();
            }
            @Override public void onError(Status status) {
                Log.i(TAG, "An error occurred: " + status);
                // The activity is not finished here, so the user can still choose again or press
                // back, and either replaces this empty result.
                setResult(0);
            }
        });


        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), LinearLayoutManager.VERTICAL, false));
        // Must exist before execute, since the background load adds to it.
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
                adapter = new AdapterRecycler(Google_Place2.this, locations);
                recycler.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * Fetches office locations and appends one itemLoc per office to locations; it blocks on the
     * network, so it is only called from doInBackground. Any exception is printed and ends the
     * load, leaving earlier offices in the list.
     */
    private void GetOfficeLocation() {
        try{
            RESTClient client = new RESTClient(Data.BASE_URL+"get?method=getofficelocation&value=");
            client.Execute(RESTClient.RequestMethod.GET);
            // Undoes escaping and strips the outer quotes: "{\"Status\":\"true\"}" becomes
            // {"Status":"true"}. A body under two characters throws in substring and is caught
            // below.
            String response = client.getResponse().replace("\\\"","\"");
            response = response.substring(1, response.length() - 1);
            JSONObject jObject  = new JSONObject(response);
            // toString makes a JSON boolean true and the string "true" compare the same.
            String status = jObject.get("Status").toString();
            jObject.get("Message").toString();

            if("true".equals(status)) {
                String dataku = jObject.get("DataList").toString();
                try {
                    // On GeneralSecurityException the original DataList text is what gets parsed
                    // next.
                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY,dataku);
                } catch (GeneralSecurityException e) {

                }
                JSONArray offices = new JSONArray(dataku);
                for (int i = 0; i < offices.length(); i++)
                {
                    // The cast requires each element to be a JSON object; anything else throws and
                    // stops the loop.
                    JSONObject office = (JSONObject) offices.get(i);
                    itemLoc item = new itemLoc();
                    item.place1 = office.get("LocationDesc").toString();
                    // Works only when org.json yields Double, as for 110.4; an integral value like
                    // 110 yields Integer and the cast throws, keeping just the offices already
                    // added.
                    item.Ltd1 = (Double) office.get("Latitude");
                    item.Long1 = (Double) office.get("Longitude");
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
        String place1;
        String address1;
        Double Ltd1;
        Double Long1;
    }

    /**
     * Lists offices in google_map_location rows; a tap returns the row's office exactly as an
     * autocomplete selection would.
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
            // A null list shows no rows; here the adapter is always given the list from onCreate.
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
            holder.tvPlaceName.setText(item.place1);
            // address1 is never filled by GetOfficeLocation, so this is set to null.
            holder.tvAddressPlace.setText(item.address1);

            // Rebinding replaces the listener, so a recycled row returns the office now bound to
            // it.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("nama tempat",item.place1);
                    Intent intent = new Intent();
                    intent.putExtra("valuePlace1",item.place1);
                    intent.putExtra("valueLtd1",item.Ltd1);
                    intent.putExtra("valueLong1",item.Long1);
                    // Uses the same code and keys as the autocomplete path, so both sources look
                    // identical to the caller.
                    setResult(0, intent);
                    finish();
                }
            });
        }




        class RecyclerViewHolder  extends RecyclerView.ViewHolder {
            LinearLayout item;
            TextView tvPlaceName;
            TextView tvAddressPlace;
            ImageView imgView;

            RecyclerViewHolder (View itemView){
                super(itemView);

                item =  itemView.findViewById(R.id.item);
                tvPlaceName = (TextView) itemView.findViewById(R.id.tvPlaceName);
                tvAddressPlace = (TextView) itemView.findViewById(R.id.tvAddressPlace);
                imgView = itemView.findViewById(R.id.imgView);
                // Each new row gets the location icon once, when its holder is built; binding does
                // not change it.
                imgView.setImageResource(R.drawable.location_icon);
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
        // Blank name and zero coordinates go under the real keys, so -78 is the only signal that
        // nothing was chosen.
        Double dZero = 0D;
        Intent intent = new Intent();
        intent.putExtra("valuePlace1","");
        intent.putExtra("valueLtd1",dZero);
        intent.putExtra("valueLong1",dZero);
        setResult(-78, intent);

        finish();
        // Turns off the exit animation for this finish.
        overridePendingTransition(0, 0);
    }
}
