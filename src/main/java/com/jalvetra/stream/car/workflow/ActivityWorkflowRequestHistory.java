/*
 * Shows a list of requests for the user id stored through Data, which can be narrowed by request
 * type. getData sends one Volley GET carrying an encrypted user-and-page-size value, unwraps and
 * decrypts the reply, rebuilds itemList and installs a fresh AdapterRecycler; it runs from
 * onCreate, onResume and pull-to-refresh. The five category buttons filter whatever itemList holds
 * at click time into a new list and swap in a new adapter, and each reload moves the highlight
 * back to All. Tapping a row opens one of three detail screens, chosen by the row's type.
 */
package com.jalvetra.stream.car.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.biaya_dinas.DetailBiayaDinasActivity;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;

import de.hdodenhof.circleimageview.CircleImageView;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns the full loaded list, and each filter derives its own copy from it; only
 * getData replaces itemList, so filtering never loses rows.
 */
public class ActivityWorkflowRequestHistory extends AppCompatActivity {
    RecyclerView recycler;
    // Empty until the first load succeeds, so the filters find nothing rather than a null list.
    ArrayList<Items> itemList = new ArrayList<Items>();
    /**
     * A new adapter is built on every load and every filter click, each wrapping either itemList
     * itself or a filtered copy.
     */
    AdapterRecycler adapter;
    /**
     * Created lazily on the first load and shared by all later loads, so refreshes do not build
     * extra queues.
     */
    private RequestQueue requestQueue;
    /**
     * getData shows loading and hides no_data when it starts; each outcome hides loading and shows
     * no_data unless rows arrived.
     */
    RelativeLayout loading, no_data;
    RelativeLayout rlCategory;
    /**
     * The buttons act as a single-choice group: every handler sets all five backgrounds, the
     * chosen one in its blue variant and the rest in their plain form.
     */
    Button btnAll, btnLeave, btnPermit, btnTravel, btnOvertime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_request_history);

        View v = this.getWindow().getDecorView().getRootView();
        Contents.initTitleBar(ActivityWorkflowRequestHistory.this, v, "HISTORI PENGAJUAN", false);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        // The list scrolls vertically in natural order, so rows appear in the order the server
        // returned them.
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), RecyclerView.VERTICAL, false));

        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);

        // onResume runs right after onCreate, so opening the screen issues this load and another
        // one from onResume.
        getData();

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)   findViewById(R.id.swipeRefresh);
        // The listener is registered before the buttons are looked up, but it can only fire after
        // onCreate returns, when btnAll and the other buttons are already assigned.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                btnAll.setBackgroundResource(R.drawable.rd_all_blue);
                btnLeave.setBackgroundResource(R.drawable.leave);
                btnPermit.setBackgroundResource(R.drawable.permit);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOvertime.setBackgroundResource(R.drawable.rd_overtime);

                // The spinner is stopped at once rather than when the reply arrives; the loading
                // view set by getData shows the progress instead.
                swipeRefresh.setRefreshing(false);
            }
        });

        // The category bar is made visible in code, so the layout can keep it hidden by default.
        rlCategory = (RelativeLayout)findViewById(R.id.rlCategory);
        rlCategory.setVisibility(View.VISIBLE);

        btnAll = (Button) findViewById(R.id.btn1);
        btnLeave = (Button) findViewById(R.id.btn2);
        btnPermit = (Button) findViewById(R.id.btn3);
        btnTravel = (Button) findViewById(R.id.btn4);
        btnOvertime = (Button) findViewById(R.id.btn5);

        // Showing All reuses itemList directly instead of copying it, so it reflects the most
        // recent successful load.
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAll.setBackgroundResource(R.drawable.rd_all_blue);
                btnLeave.setBackgroundResource(R.drawable.leave);
                btnPermit.setBackgroundResource(R.drawable.permit);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOvertime.setBackgroundResource(R.drawable.rd_overtime);

                adapter = new AdapterRecycler(ActivityWorkflowRequestHistory.this, itemList);
                recycler.setAdapter(adapter);
            }
        });

        // Leave keeps only rows whose type is exactly CUTI after upper-casing.
        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every filter builds a fresh list, so filtering again always starts from the full
                // itemList and never from an earlier filtered result.
                ArrayList<Items> itemNewList = new ArrayList<Items>();

                for (int i = 0; i < itemList.size(); i++) {
                    if (itemList.get(i).type.toUpperCase().equals("CUTI")) {
                        itemNewList.add(itemList.get(i));
                    }
                }

                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnLeave.setBackgroundResource(R.drawable.leave_blue);
                btnPermit.setBackgroundResource(R.drawable.permit);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOvertime.setBackgroundResource(R.drawable.rd_overtime);

                adapter = new AdapterRecycler(ActivityWorkflowRequestHistory.this, itemNewList);
                recycler.setAdapter(adapter);
            }
        });

        btnPermit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Items> itemNewList = new ArrayList<Items>();

                for (int i = 0; i < itemList.size(); i++) {
                    // This filter uses contains rather than equals, so both IZIN and IZIN RESMI
                    // rows match, the two forms that getData normalizes the old IJIN spellings
                    // into.
                    if (itemList.get(i).type.toUpperCase().contains("IZIN")) {
                        itemNewList.add(itemList.get(i));
                    }
                }

                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnLeave.setBackgroundResource(R.drawable.leave);
                btnPermit.setBackgroundResource(R.drawable.permit_blue);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOvertime.setBackgroundResource(R.drawable.rd_overtime);

                adapter = new AdapterRecycler(ActivityWorkflowRequestHistory.this, itemNewList);
                recycler.setAdapter(adapter);
            }
        });

        btnTravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Items> itemNewList = new ArrayList<Items>();

                for (int i = 0; i < itemList.size(); i++) {
                    // Only the exact type TRAVEL ADVANCE matches; these rows later open the travel
                    // cost detail screen.
                    if (itemList.get(i).type.toUpperCase().equals("TRAVEL ADVANCE")) {
                        itemNewList.add(itemList.get(i));
                    }
                }

                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnLeave.setBackgroundResource(R.drawable.leave);
                btnPermit.setBackgroundResource(R.drawable.permit);
                btnTravel.setBackgroundResource(R.drawable.rd_travel_blue);
                btnOvertime.setBackgroundResource(R.drawable.rd_overtime);

                adapter = new AdapterRecycler(ActivityWorkflowRequestHistory.this, itemNewList);
                recycler.setAdapter(adapter);
            }
        });

        btnOvertime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Items> itemNewList = new ArrayList<Items>();

                for (int i = 0; i < itemList.size(); i++) {
                    // Only rows whose type is exactly OVERTIME match, the same test the row click
                    // uses to open the overtime detail screen.
                    if (itemList.get(i).type.toUpperCase().equals("OVERTIME")) {
                        itemNewList.add(itemList.get(i));
                    }
                }

                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnLeave.setBackgroundResource(R.drawable.leave);
                btnPermit.setBackgroundResource(R.drawable.permit);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOvertime.setBackgroundResource(R.drawable.rd_overtime_blue);

                adapter = new AdapterRecycler(ActivityWorkflowRequestHistory.this, itemNewList);
                recycler.setAdapter(adapter);
            }
        });

    }

    /**
     * Loads the request list and replaces itemList with it. Callbacks run on the main thread, so
     * the views can be updated directly inside them.
     */
    private void getData(){
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        String userId = Data.load(getApplicationContext(), Data.userId);
        // The plaintext is the user id and the page size joined by a pipe; for example, user 42
        // with 20 rows per page gives 42|20 before encryption.
        String ValueEncrypt = userId +"|" + Data.rowsPerPage;
        String encc = "";
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, ValueEncrypt );
            // A literal plus in a query string is read as a space by form-style decoders, so it is
            // percent-encoded to keep the ciphertext intact. Other characters are left as they
            // are.
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) {
        }

        Contents.Log("encc", encc);

        // The encrypted value is appended raw after value=, so the URL is BASE_URL, then this
        // path, then encc.
        String API =  "get?method=getpermitrequestlistV2&value=";
        Contents.Log("API",API);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            // The body is a quoted JSON string: unescape the quotes and strip the outer pair
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length() - 1);

                            JSONObject json = new JSONObject(response);
                            // Any Status other than the string true is treated as an empty result:
                            // no toast, just the no-data view. itemList keeps its previous
                            // contents.
                            if (json.getString("Status").equals("true")) {
                                String dataku = json.getString("DataList");
                                Contents.Log("dataku", dataku);

                                try {
                                    // The list itself arrives encrypted inside the JSON envelope
                                    // and has to be decrypted before it can be parsed as an array.
                                    dataku = (INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku));
                                    Contents.Log("dataku decrypt", dataku);
                                } catch (GeneralSecurityException e) {
                                }

                                // A new list is assigned rather than clearing the old one, so
                                // adapters still holding the previous list are not changed under
                                // them.
                                itemList = new ArrayList<Items>();

                                JSONArray jsonArray = new JSONArray(dataku);
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject row = (JSONObject) jsonArray.get(i);

                                    Items item = new Items();
                                    item.pos = i;
                                    // Types are upper-cased, and the two old spellings are mapped
                                    // to the forms the filters and row initials expect. For
                                    // example, Ijin becomes IJIN and then IZIN, ijin resmi becomes
                                    // IZIN RESMI, and Overtime simply becomes OVERTIME.
                                    item.type = (row.getString("LeaveType").toUpperCase().equals("IJIN") ?  "IZIN" : row.getString("LeaveType").toUpperCase().equals("IJIN RESMI") ?  "IZIN RESMI" : row.getString("LeaveType").toUpperCase());
                                    item.status = row.getString("PermitStatus");
                                    item.permitid = row.getString("PermitID");
                                    item.minimumPermitID = row.getString("MinimumPermitID");
                                    // The creation date is passed through Data.formatDate before
                                    // display; the row keeps only this formatted text.
                                    item.date = Data.formatDate(row.getString("strCreateDate"));
                                    itemList.add(item);
                                }

                                loading.setVisibility(View.GONE);

                                // An empty array is a successful load with zero rows, so it shows
                                // the no-data view while still installing an empty adapter below.
                                if(jsonArray.length() == 0) {
                                    no_data.setVisibility(View.VISIBLE);
                                } else {
                                    no_data.setVisibility(View.GONE);
                                }

                                // The new adapter always shows the full list, matching the All
                                // highlight that onResume and refresh set.
                                adapter = new AdapterRecycler(ActivityWorkflowRequestHistory.this, itemList);
                                recycler.setAdapter(adapter);
                            } else {
                                loading.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("run", "Error! Please Try Again");
                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        })
        {
        };
        // One RequestQueue serves every load of the screen and is stopped in onDestroy. The Volley
        // cache is cleared after the request is queued.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Reloads every time the screen comes back to the front, for example after a detail screen
     * closes, so status changes made there show up. The All highlight is reset to match the
     * unfiltered adapter that getData installs.
     */
    @Override
    public void onResume() {
        super.onResume();

        getData();
        btnAll.setBackgroundResource(R.drawable.rd_all_blue);
        btnLeave.setBackgroundResource(R.drawable.leave);
        btnPermit.setBackgroundResource(R.drawable.permit);
        btnTravel.setBackgroundResource(R.drawable.rd_travel);
        btnOvertime.setBackgroundResource(R.drawable.rd_overtime);
    }

    /**
     * Stopping the queue keeps it from dispatching any more queued requests once the activity is
     * gone; the null check covers the case where no load ever ran.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * One row of the history. pos records the row's index in the full loaded list, and type holds
     * the normalized, upper-cased value from getData.
     */
    private class Items{
        private int pos;
        public String date,type,status,permitid, minimumPermitID;
        public ImageView listPhoto;

        int get_pos(){return pos;}
        String get_date(){
            return date;
        }
        String get_type(){
            return type;
        }
        String get_status(){
            return status;
        }
        String get_permitid(){
            return permitid;
        }
        String get_minimumPermitID(){
            return minimumPermitID;
        }
        ImageView get_listPhoto(){
            return listPhoto;
        }
    }

    /**
     * Binds rows from whichever list it was given, full or filtered, and routes taps to detail
     * screens.
     */
    private class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.RecyclerViewHolder> {
        private Context context;
        private ArrayList<Items> items;
        private AppCompatActivity activity;

        /**
         * The context is cast to AppCompatActivity, so it must be an activity; here it is always
         * this screen.
         */
        AdapterRecycler(Context context, ArrayList<Items> dataset){
            this.items = dataset;
            this.context = context;
            this.activity = (AppCompatActivity)context;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, so the RecyclerView shows no rows instead of
            // failing.
            if(items == null){
                return 0;
            }
            return items.size();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workflow_request_history, parent, false);
            RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(v);
            return recyclerViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            final Items current = items.get(position);

            holder.item_type.setText(current.get_type());
            holder.item_date.setText(current.get_date());
            holder.item_status.setText(current.get_status()+ " | "+ current.get_permitid());
            holder.item_permitid.setText(current.get_permitid());

            // The initial comes from the type: CUTI gives C, anything containing IZIN gives I,
            // OVERTIME gives O, and every other type, TRAVEL ADVANCE included, gives ST.
            if (current.get_type().equalsIgnoreCase("cuti")) {
                holder.item_initial.setText("C");
            } else if (current.get_type().contains("IZIN")) {
                holder.item_initial.setText("I");
            } else if (current.get_type().equalsIgnoreCase("overtime")) {
                holder.item_initial.setText("O");
            } else {
                holder.item_initial.setText("ST");
            }

            // Status matching ignores case. Cancelled is black and new uses the primary color;
            // rejected and pending share red; approved and any status not listed here are green.
            if (current.get_status().equalsIgnoreCase("cancelled")){
                holder.item_status.setTextColor(getResources().getColor(R.color.black));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_black);
            } else if (current.get_status().equalsIgnoreCase("new")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_blue);
            } else if (current.get_status().equalsIgnoreCase("approved")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.green));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_green);
            } else if (current.get_status().equalsIgnoreCase("rejected")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.red_text));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_red);
            } else if (current.get_status().equalsIgnoreCase("pending")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.red_text));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_red);
            } else {
                holder.item_status.setTextColor(getResources().getColor(R.color.green));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_green);
            }

            // current is final so the click listener captures the row bound at this moment, not
            // whatever row the holder shows later.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Overtime and travel rows open their own detail screens; every other type,
                    // such as CUTI and the IZIN forms, goes to the generic request detail.
                    if(current.get_type().toUpperCase().equals("OVERTIME") || current.get_type().toUpperCase().contains("TRAVEL ADVANCE")) {

                        // Travel rows pass their permit id under the key SeqNo together with a
                        // page type, which is the form the travel cost detail screen is given
                        // here.
                        if(current.get_type().toUpperCase().equals("TRAVEL ADVANCE")) {
                            Intent i = new Intent(ActivityWorkflowRequestHistory.this, DetailBiayaDinasActivity.class);
                            i.putExtra("SeqNo", current.permitid);
                            i.putExtra("PageType", "ListRequestReimbursement");
                            startActivity(i);
                            overridePendingTransition(0,0);
                        } else {
                            Intent i = new Intent(ActivityWorkflowRequestHistory.this, OvertTimeDetailActivity.class);
                            i.putExtra("PermitID", current.get_permitid());
                            i.putExtra("LeaveType", current.get_type());
                            i.putExtra("PageType", "request");
                            startActivity(i);
                            overridePendingTransition(0,0);
                        }

                    } else {
                        // The generic detail screen also gets the row status and the stored
                        // employee id, besides the permit id and type.
                        Contents.Log("get_id", current.get_permitid());
                        Intent i = new Intent(ActivityWorkflowRequestHistory.this, ActivityWorkflowRequestHistoryDetail.class);
                        i.putExtra("status", current.get_status());
                        i.putExtra("PermitID", current.get_permitid());
                        i.putExtra("LeaveType", current.get_type());
                        i.putExtra("EmpID", Data.load(getApplicationContext(), Data.EmployeeID));
                        startActivity(i);
                        overridePendingTransition(0,0);
                    }
                }
            });
        }

        /**
         * Holds the row's view references, looked up once per inflated layout, so binding does not
         * search the view tree again.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder{
            LinearLayout item;
            ImageView item_circle;
            TextView item_initial;
            TextView item_type,item_date;
            CircleImageView item_ic_status;
            TextView item_status,item_permitid;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                item = (LinearLayout) itemView.findViewById(R.id.item);
                item_circle = (ImageView) itemView.findViewById(R.id.item_circle);
                item_initial = (TextView) itemView.findViewById(R.id.item_initial);
                item_type = (TextView) itemView.findViewById(R.id.item_type);
                item_date = (TextView) itemView.findViewById(R.id.item_date);
                item_ic_status = (CircleImageView) itemView.findViewById(R.id.item_ic_status);
                item_status = (TextView) itemView.findViewById(R.id.item_status);
                item_permitid = (TextView) itemView.findViewById(R.id.item_permitid);
            }
        }
    }

    /**
     * Closes without a transition animation, matching the zero transitions used when the detail
     * screens are opened.
     */
    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(0,0);
    }

}
