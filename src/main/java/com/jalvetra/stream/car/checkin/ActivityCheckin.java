/*
 * Shows a list of users with their availability, last update time and photo, loaded from a REST
 * endpoint. onCreate sets up the list and schedules a first load two seconds later, and each pull
 * to refresh schedules another one after the same delay. getCheckInList fetches the text in the
 * background, unwraps it, parses the JSON, decrypts its DataList with the stored key and builds
 * Items with decoded bitmaps, then installs a new adapter on the UI thread. The handler, myRun and
 * task fields are shared by onCreate, the refresh listener and onDestroy, and each refresh
 * replaces them with new objects.
 */
package com.jalvetra.stream.car.checkin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvetra.stream.car.ActivityUserRequest;
import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.ViewDialog2;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;
import com.jalvetra.stream.car.util.ShowFullImage2;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCheckin extends AppCompatActivity {


    View v;
    RecyclerView recycler;
    AdapterRecycler adapter;
    RelativeLayout loading, no_data;
    /**
     * Written in doInBackground off the UI thread, then unwrapped and parsed in place by
     * onPostExecute.
     */
    String response;
    ArrayList<Items> mItems;
    Handler handler;
    Runnable myRun;
    AsyncTask<Void, Void, Void> task;
    String URLService;
    /**
     * Holds the Base64 text of the last row that had a non-empty photo in the most recent parse.
     */
    String lastPhoto;
    SwipeRefreshLayout swipeContainer;
    Bitmap bitmap;
    /**
     * Decryption key for DataList, copied from Data.ENCRY when the activity is created.
     */
    String Enc_Pass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);
        View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "CHECK-IN", true);
        Contents.initNavigation(this, view, Data.checkin);

        // Key and base URL are read once here, so each load in this instance uses these values.
        Enc_Pass = Data.ENCRY;
        URLService = Data.BASE_URL;

        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        // The overlay stays up until the first load finishes in onPostExecute.
        loading.setVisibility(View.VISIBLE);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), LinearLayoutManager.VERTICAL, false));
        // Keeps up to 100 off-screen rows bound, so scrolling back to them does not rebind.
        recycler.setItemViewCacheSize(100);
        recycler.setDrawingCacheEnabled(true);
        recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recycler.setHasFixedSize(true);



        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull builds a new handler and runnable and stores them in the shared
                // fields, so onDestroy removes only the latest pending run; the swipe spinner
                // keeps turning until onPostExecute stops it.
                handler = new Handler();
                myRun = new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.VISIBLE);
                        task = new getCheckInList().execute();
                    }
                };
                handler.postDelayed(myRun, 2000);
            }
        });

        // First load: the loading overlay is already visible, and the request starts 2000 ms after
        // creation.
        handler = new Handler();
        myRun = new Runnable() {
            @Override
            public void run() {
                task = new getCheckInList().execute();
            }
        };

        handler.postDelayed(myRun, 2000);

    }

    protected void onDestroy(){
        super.onDestroy();
        // Drops the pending delayed run so it does not start a request after the activity is gone,
        // and cancels the last load started.
        handler.removeCallbacks(myRun);
        if (task != null) {
            task.cancel(true);
        }

    }


    /**
     * Returns true on the first running service whose class name equals the given class's name,
     * and false when none match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * One row of the list; getCheckInList fills name, status, lastupdate, photo, UserID,
     * lastcheckin, lastchangedata and photoBitmap.
     */
    public class Items {
        public String name,status, lastupdate,photo,UserID,leader,team,position,mail,phone,lastcheckin,lastchangedata;
        public Bitmap photoBitmap;

    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen by itself; it opens a confirmation, and its positive
        // button dismisses the dialog and then finishes the activity.
        final ViewDialog2 alert2 = new ViewDialog2();
        alert2.showDialog(this, "Are you sure you want to close ?");
        alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert2.dialog.dismiss();
                finish();


            }
        });
    }

    /**
     * Displays the list it is given, keeping the same reference rather than a copy; the context
     * must be an AppCompatActivity or the cast in the constructor throws ClassCastException.
     */
    public class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.RecyclerViewHolder>{
        private ArrayList<Items> items;
        private Context context;
        private AppCompatActivity activity;

        public AdapterRecycler(Context context, ArrayList<Items> dataset) {
            items = dataset;
            this.context = context;
            this.activity = (AppCompatActivity) context;
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, which happens when the first load's Status is not
            // "true", because mItems is still null then.
            return (items == null) ? 0 : items.size();
        }


        public  class RecyclerViewHolder extends RecyclerView.ViewHolder {

            LinearLayout item;
            LinearLayout btn_view_profile;
            TextView item_name;
            ImageView item_circle;
            TextView item_status;
            TextView item_lastupdate;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                item = (LinearLayout) itemView.findViewById(R.id.item);
                btn_view_profile = (LinearLayout) itemView.findViewById(R.id.btn_view_profile);
                item_name = (TextView) itemView.findViewById(R.id.item_name);
                item_circle = (ImageView) itemView.findViewById(R.id.item_circle);
                item_status = (TextView) itemView.findViewById(R.id.item_status);
                item_lastupdate = (TextView) itemView.findViewById(R.id.item_lastupdate);
                // The profile button is hidden for every row as soon as its holder is created.
                btn_view_profile.setVisibility(View.GONE);


            }
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_checkin, parent, false);

            return new RecyclerViewHolder(v);

        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
            final Items current = items.get(position);
            holder.item_name.setText(current.name);
            holder.item_status.setText(current.status);
            holder.item_lastupdate.setText(current.lastupdate);
            byte[] photoBytes = Base64.decode(current.photo, Base64.DEFAULT);
            BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);

            // Both branches set the image, so a recycled holder never keeps the previous row's
            // photo; clearing the background leaves only the decoded bitmap visible.
            if(current.photoBitmap != null){
                holder.item_circle.setImageBitmap(current.photoBitmap);
                holder.item_circle.setBackgroundResource(0);
            } else {
                holder.item_circle.setImageResource(R.drawable.avatar);
            }

            // Opens the user's page with EmpID and pageType "checkIn", with no transition
            // animation.
            holder.btn_view_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Contents.Log("View Profile", current.UserID);
                    Intent i = new Intent(ActivityCheckin.this, ActivityUserRequest.class);
                    i.putExtra("EmpID", current.UserID);
                    i.putExtra("pageType", "checkIn");
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            });
        }
    }


    /**
     * doInBackground runs off the UI thread and only stores response, while onPostExecute runs on
     * the UI thread and touches every view.
     */
    private class getCheckInList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // GET request with the method name in the query string and an empty value
                // parameter.
                RESTClient client = new RESTClient(URLService+"get?method=getalluseravailabilityV2&value=");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.Execute(RESTClient.RequestMethod.GET);
                // A null response is shown as no data.
                response = client.getResponse();



            } catch (Exception e) {
                // Any failure, network or otherwise, ends as a null response, which onPostExecute
                // treats as no data.
                e.printStackTrace();
                response = null;
            }
            return null;
        }



        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            JSONArray structure;
            // With a null response the list keeps whatever adapter it already had, and only the
            // no-data overlay is shown.
            if(response == null){
                no_data.setVisibility(View.VISIBLE);
                // Nothing to parse when the request failed
                loading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                return;
            }else{
                // The body arrives as a quoted string holding escaped JSON: for example
                // "{\"Status\":\"true\"}" with its outer quotes becomes {"Status":"true"} after
                // unescaping and dropping the first and last characters. This runs outside the
                // try, so a response shorter than two characters makes substring throw.
                response = response.replace("\\\"", "\"");
                response = response.substring(1,response.length()-1);

            }
            JSONObject myJson = new JSONObject();
            try {

                JSONObject jobj = new JSONObject(response);

                // Status is compared through toString, so both a JSON boolean true and the string
                // "true" pass; a missing key throws JSONException. For any other value, mItems
                // stays as before and is installed again below, with no-data visibility unchanged.
                if("true".equals(jobj.get("Status").toString()))
                {
                    String dataku =  jobj.get("DataList").toString();
                    // A decryption failure goes to the GeneralSecurityException catch, which
                    // leaves the previous adapter and the no-data overlay unchanged.
                    dataku = INTIKOMCRYYPT.decrypt(Enc_Pass,dataku);
                    // Decrypted DataList text must be a JSON array of user objects, or
                    // JSONException skips the adapter update.
                    structure = new JSONArray(dataku);
                    Items item;
                    // Each successful load builds a fresh list, and a new adapter receives it
                    // instead of the old one being updated.
                    mItems = new ArrayList<Items>();

                    for(int i=0 ; i < structure.length() ; i ++)
                    {
                        // With more than ten rows the overlay is hidden on reaching index 10; it
                        // is hidden again after the loop in every case.
                        if(i == 10){
                            loading.setVisibility(View.GONE);
                        }
                        JSONObject data = (JSONObject) structure.get(i);

                        item = new Items();
                        // Every key is required; a missing one throws JSONException, which skips
                        // the adapter update, so rows already parsed are not shown.
                        item.name = data.get("UserName").toString();
                        item.status = data.get("Availability").toString();
                        item.lastupdate = data.get("strCreateDate").toString();
                        item.photo = data.get("Photo").toString();
                        item.UserID = data.get("UserID").toString();
                        item.lastcheckin = data.get("CreateDate").toString();
                        item.lastchangedata = data.get("strChangeDate").toString();
                        // The item is added before its bitmap is set, which still works because
                        // the list holds the same object.
                        mItems.add(item);

                        // A JSON null reads as the text "null" through toString, so it and an
                        // empty string give no bitmap and the row shows the avatar.
                        if(item.photo.equals("null") || item.photo.equals("")  || item.photo == null || item.photo == "null") {
                            item.photoBitmap = null;
                        }else{
                            lastPhoto = item.photo;
                            byte[] photoBytes = Base64.decode(lastPhoto, Base64.DEFAULT);
                            // decodeByteArray returns null when the bytes are not an image, which
                            // also leads the row to the avatar.
                            item.photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                        }

                    }
                    // The no-data overlay depends only on how many entries DataList held.
                    if(structure.length()==0)
                    {
                        no_data.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        no_data.setVisibility(View.GONE);
                    }
                }
                // Reached whenever no exception was thrown, including when Status was not "true".
                adapter = new AdapterRecycler(ActivityCheckin.this, mItems);
                recycler.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            // Runs after success and after both caught exceptions; the null-response path hides
            // the overlay and stops the spinner itself.
            loading.setVisibility(View.GONE);
            // Stops the pull-to-refresh spinner; on the first load it is not spinning, so this has
            // no effect.
            swipeContainer.setRefreshing(false);
        }
    }


    /**
     * lastPhoto holds the last non-empty photo assigned during parsing; without one, the viewer opens
     * with no extra.
     */
    private void loadedPhoto() {
        if(lastPhoto != null) {
            // The viewer receives the Base64 text under the key strPhoto1.
            Intent i = new Intent(this, ShowFullImage2.class);
            i.putExtra("strPhoto1", lastPhoto);
            startActivity(i);
            overridePendingTransition(0, 0);
        }else{
            Intent i = new Intent(this, ShowFullImage2.class);
            startActivity(i);
            overridePendingTransition(0, 0);
        }
    }



}
