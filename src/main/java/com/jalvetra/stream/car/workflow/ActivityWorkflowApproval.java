/*
 * Fetches approval entries for the signed-in user from the getpermitapprovallistV2 method and
 * sends each tap to a detail screen chosen by the entry's type. Loading runs from onResume and
 * swipe-refresh: getData encrypts "userId|rowsPerPage" with INTIKOMCRYYPT, sends a Volley GET,
 * unwraps and decrypts DataList, normalises each LeaveType and rebuilds itemList and
 * AdapterRecycler. The loading and no_data overlays and the lazily created queue are shared by
 * getData, its callbacks and onDestroy. While binding, each row gets an initial letter from its
 * type and a colour from its status. A separate profile button on the row opens
 * ActivityUserRequest for the row's EmpID.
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
import com.jalvetra.stream.car.ActivityUserRequest;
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

public class ActivityWorkflowApproval extends AppCompatActivity {
    /**
     * Replaced by a new list on each successful response; the adapter is recreated around it
     * instead of being notified.
     */
    ArrayList<Items> itemList;
    AdapterRecycler adapter;
    RecyclerView recycler;
    /**
     * Overlays that getData toggles: loading stays up while a request is pending, and no_data
     * shows when there is nothing to list or the load failed.
     */
    RelativeLayout loading, no_data;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_workflow_approval);

        View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "DAFTAR PERSETUJUAN", false);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        // Vertical, non-reversed layout, so rows keep the server's order from top to bottom.
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(),
                LinearLayoutManager.VERTICAL, false));
        // set up the RecyclerView


        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                // Because getData only queues the request, the swipe spinner stops immediately and
                // the loading overlay signals the wait.
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreate does not load anything, so the first load happens here, since onResume always
        // follows onCreate. Each later return to the screen, such as closing a detail screen,
        // reloads the list.
        getData();

    }

    private void getData() {
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        String userId = Data.load(getApplicationContext(), Data.userId);
        // Plain value before encryption, for example user id E01 with a page size of 10 gives
        // "E01|10".
        String valueEncrypt = userId + "|" + Data.rowsPerPage;
        String encc = "";
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
            // Only '+' is escaped, because a query string decodes '+' as a space; "ab+c" is sent
            // as "ab%2Bc". If encryption throws, encc remains "" and the URL ends in an empty
            // value.
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) {
        }

        Contents.Log("encc", encc);

        String API = "get?method=getpermitapprovallistV2&value=";

        Contents.Log("API", API);

        // Volley calls both listeners on the main thread, so they may change views and set the
        // adapter directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            // The reply is a quoted string holding escaped JSON; unescaping \" and
                            // then dropping the first and last character turns
                            // "{\"Status\":\"true\"}" (outer quotes included) into
                            // {"Status":"true"}.
                            response = response.replace("\\\"", "\"");
                            // strip the quotes wrapping the JSON payload
                            response = response.substring(1, response.length() - 1);

                            JSONObject jObj = new JSONObject(response);
                            String _status = jObj.getString("Status");
                            // Exact, case-sensitive match: any other Status value leads to no_data
                            // with no toast, and a missing key throws into the catch below.
                            if (_status.equals("true")) {
                                String dataku = jObj.getString("DataList");

                                /*### Decrypting ###*/
                                Contents.Log("dataku", dataku);
                                try {
                                    // When decryption throws, dataku keeps the encrypted text and
                                    // is passed to JSONArray unchanged.
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);
                                } catch (GeneralSecurityException e) {
                                }
                                /*### End ###*/

                                itemList = new ArrayList<>();
                                JSONArray data = new JSONArray(dataku);
                                for (int i = 0; i < data.length(); i++) {
                                    // Each element needs EmpID, LeaveType, PermitID,
                                    // strCreateDate, Fullname and PermitStatus; one missing key
                                    // throws JSONException and the whole list is dropped.
                                    JSONObject s = (JSONObject) data.get(i);
                                    Items row = new Items();
                                    // Records the row's index in the server array.
                                    row.pos = i;
                                    row.EmpID = s.getString("EmpID");
                                    String typeApproval = s.getString("LeaveType").toUpperCase();
                                    // Normalises the spelling of the type: "Ijin" becomes "IJIN"
                                    // and then "IZIN", and "Ijin Resmi" becomes "IZIN RESMI". Any
                                    // other type, such as "Cuti", is read again and simply
                                    // uppercased to "CUTI".
                                    row.type = typeApproval.equals("IJIN") ?
                                            "IZIN" : typeApproval.equals("IJIN RESMI") ?
                                            "IZIN RESMI" : s.getString("LeaveType").toUpperCase();
                                    row.permitid = s.getString("PermitID");
                                    row.date = Data.formatDate(s.getString("strCreateDate"));
                                    row.pemohon = s.getString("Fullname");
                                    row.status = s.getString("PermitStatus");

                                    itemList.add(row);
                                }

                                loading.setVisibility(View.GONE);
                                // An empty array still installs an adapter below, so rows from an
                                // earlier load are cleared while no_data is visible.
                                if (data.length() == 0) {
                                    no_data.setVisibility(View.VISIBLE);
                                } else {
                                    no_data.setVisibility(View.GONE);
                                }

                                adapter = new AdapterRecycler(ActivityWorkflowApproval.this, itemList);
                                recycler.setAdapter(adapter);
                            } else {
                                loading.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            // StringIndexOutOfBoundsException comes from the substring on a body
                            // shorter than two characters (for length 1 it is substring(1, 0)).
                            // Such a body is treated like malformed JSON: no_data is shown with a
                            // connection toast.
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error statuses land here, with the same no_data and
                // toast outcome as a parse failure.
                Log.e("run", "Error! Please Try Again");

                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        }) {
        };

        // One request queue serves every load of this screen, and its cache is cleared after the
        // request is added.
        if (queue == null) { queue = Volley.newRequestQueue(this); }
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    @Override
    protected void onDestroy() {
        // The queue is null if the screen is destroyed before onResume ever ran getData; stopping
        // it ends its dispatcher threads.
        if (queue != null) { queue.stop(); }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Closes with no animation, matching the zero transitions used when detail screens are
        // opened.
        overridePendingTransition(0, 0);
    }

    /**
     * One list row of strings parsed from a server element; type is already normalised and
     * uppercase when stored, and pos is the array index.
     */
    private class Items {
        public String EmpID, permitid, type, pemohon, status, date;
        private int pos;
        public ImageView listPhoto;

        int get_pos() {
            return this.pos;
        }

        String get_EmpID() {
            return this.EmpID;
        }

        String get_date() {
            return this.date;
        }

        String get_type() {
            return this.type;
        }

        String get_status() {
            return this.status;
        }

        String get_permitid() {
            return this.permitid;
        }

        String get_pemohon() {
            return this.pemohon;
        }

        ImageView get_listPhoto() {
            return listPhoto;
        }
    }

    private class AdapterRecycler extends
            RecyclerView.Adapter<AdapterRecycler.RecyclerViewHolder> {
        private ArrayList<Items> items;
        private Context context;
        private AppCompatActivity activity;

        /**
         * The context is cast to AppCompatActivity, so only an activity may be passed or
         * ClassCastException is thrown; the list is held by reference.
         */
        AdapterRecycler(Context context, ArrayList<Items> dataset) {
            this.items = dataset;
            this.context = context;
            this.activity = (AppCompatActivity) context;
        }

        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            LinearLayout item, btn_view_profile;
            ImageView item_circle;
            TextView item_initial;
            TextView item_type;
            TextView item_name, item_date;
            CircleImageView item_ic_status;
            TextView item_status;
            TextView item_permitid;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                item = (LinearLayout) itemView.findViewById(R.id.item);
                btn_view_profile = (LinearLayout) itemView.findViewById(R.id.btn_view_profile);
                item_circle = (ImageView) itemView.findViewById(R.id.item_circle);
                item_initial = (TextView) itemView.findViewById(R.id.item_initial);
                item_type = (TextView) itemView.findViewById(R.id.item_type);
                item_name = (TextView) itemView.findViewById(R.id.item_name);
                item_date = (TextView) itemView.findViewById(R.id.item_date);
                item_ic_status = (CircleImageView) itemView.findViewById(R.id.item_ic_status);
                item_status = (TextView) itemView.findViewById(R.id.item_status);
                item_permitid = (TextView) itemView.findViewById(R.id.item_permitid);
            }
        }

        @Override
        public int getItemCount() {
            // A null dataset yields zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public AdapterRecycler.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // attachToRoot is false because RecyclerView attaches the row view itself; the parent
            // is passed only so layout params are resolved.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workflow_approval, parent, false);
            AdapterRecycler.RecyclerViewHolder vh = new AdapterRecycler.RecyclerViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final AdapterRecycler.RecyclerViewHolder holder, final int pos) {
            // current is final per bind, so each rebind of a recycled view installs listeners for
            // the row now shown.
            final ActivityWorkflowApproval.Items current = items.get(pos);

            holder.item_type.setText(current.get_type());
            holder.item_name.setText(current.get_pemohon());
            holder.item_date.setText(current.get_date());
            // The status line joins status and id, for example "New | 42", while item_permitid
            // below shows the id on its own.
            holder.item_status.setText(current.get_status() + " | " + current.get_permitid());
            holder.item_permitid.setText(current.get_permitid());

            // type is uppercase from parsing, so "CUTI" gives "C", anything containing "IZIN"
            // (including "IZIN RESMI") gives "I", and "OVERTIME" gives "O". Every other type, such
            // as "TRAVEL ADVANCE", gets "ST".
            if(current.get_type().equalsIgnoreCase("cuti"))
                holder.item_initial.setText("C");
            else if(current.get_type().contains("IZIN"))
                holder.item_initial.setText("I");
            else if(current.get_type().equalsIgnoreCase("overtime"))
                holder.item_initial.setText("O");
            else
                holder.item_initial.setText("ST");

            // black
            if(current.get_status().equalsIgnoreCase("cancelled")) {
                // Status matches ignore case: cancelled is black, new uses colorPrimary with a
                // blue dot, approved is green, and rejected and pending are both red.
                holder.item_status.setTextColor(getResources().getColor(R.color.black));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_black);
            // blue
            } else if(current.get_status().equalsIgnoreCase("new")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_blue);
            // green
            } else if(current.get_status().equalsIgnoreCase("approved")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.green));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_green);
            // red
            } else if(current.get_status().equalsIgnoreCase("rejected")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.red_text));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_red);
            // red
            } else if(current.get_status().equalsIgnoreCase("pending")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.red_text));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_red);
            // green
            }else {
                // Any status not listed above, including an empty one, gets the same green styling
                // as approved.
                holder.item_status.setTextColor(getResources().getColor(R.color.green));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_green);
            }

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Routing by type: OVERTIME and TRAVEL ADVANCE each have their own screen, and
                    // every other type goes to ActivityWorkflowApprovalDetail. type is already
                    // uppercase, so these comparisons are exact.
                    if(!current.get_type().toUpperCase().equals("OVERTIME") && !current.get_type().toUpperCase().equals("TRAVEL ADVANCE")){
                        Contents.Log("get_id", current.get_permitid());
                        Intent i = new Intent(ActivityWorkflowApproval.this, ActivityWorkflowApprovalDetail.class);
                        // The detail screen receives PermitID, the normalised LeaveType and the
                        // requester's EmpID.
                        i.putExtra("PermitID", current.get_permitid());
                        i.putExtra("LeaveType", current.get_type());
                        i.putExtra("EmpID", current.get_EmpID());
                        startActivity(i);
                        overridePendingTransition(0,0);
                    } else if(current.get_type().toUpperCase().equals("TRAVEL ADVANCE")){
                        Intent i = new Intent(ActivityWorkflowApproval.this, DetailBiayaDinasActivity.class);
                        // The same permit id is passed here under SeqNo, with PageType
                        // "ListApprovalReimbursement" naming where the screen was opened from.
                        i.putExtra("SeqNo", current.permitid);
                        i.putExtra("PageType", "ListApprovalReimbursement");
                        startActivity(i);
                        overridePendingTransition(0,0);
                    }else {
                        // Only OVERTIME rows reach this branch; they open with PageType "approve".
                        Intent i = new Intent(ActivityWorkflowApproval.this, OvertTimeDetailActivity.class);
                        i.putExtra("PermitID", current.get_permitid());
                        i.putExtra("PageType", "approve");
                        startActivity(i);
                        overridePendingTransition(0,0);

                    }

                }
            });

            // A clickable child takes its own taps, so pressing this button opens the profile
            // screen instead of the row's detail screen.
            holder.btn_view_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contents.Log("View Profile", current.get_EmpID());

                    Intent i = new Intent(ActivityWorkflowApproval.this, ActivityUserRequest.class);
                    // Passes the row's EmpID, the same value sent to
                    // ActivityWorkflowApprovalDetail for non-overtime entries.
                    i.putExtra("EmpID", current.get_EmpID());
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            });
        }

    }
}
