/*
 * Fetches the signed-in user's list from the getperjalanandinaspaidlist method and shows it as a
 * list, where a tapped row opens PengembalianBiayaDinasActivity for that row. onCreate, onResume
 * and the swipe-refresh gesture all go through getData. getData encrypts the user id and page size
 * with INTIKOMCRYYPT, sends a Volley GET, unwraps and decrypts the reply's DataList, then builds a
 * new itemList and a new AdapterRecycler from it. The loading and no_data overlays are shared by
 * getData and its callbacks: loading is shown before sending and hidden again in each handled
 * outcome. The queue field is made lazily by getData and stopped in onDestroy.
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
import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.biaya_dinas.PengembalianBiayaDinasActivity;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;

import de.hdodenhof.circleimageview.CircleImageView;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySettlementRequest extends AppCompatActivity {
    /**
     * Replaced by a new list on each successful response; the adapter is rebuilt around it rather
     * than notified of changes.
     */
    ArrayList<Items> itemList;
    AdapterRecycler adapter;
    RecyclerView recycler;
    /**
     * Overlays driven by getData: loading is visible only while a request is in flight, and
     * no_data is visible when the reply is empty, unsuccessful or unreadable.
     */
    RelativeLayout loading, no_data;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settlement_request);

        View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "PENGAJUAN PENYELESAIAN", false);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        // Vertical, non-reversed layout, so rows appear top to bottom in the order the server
        // returned them.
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
                // The request is asynchronous, so the swipe spinner is cleared at once and the
                // loading overlay shows progress instead.
                swipeRefresh.setRefreshing(false);
            }
        });

        getData();
    }

    private void getData() {
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        String userId = Data.load(getApplicationContext(), Data.userId);
        // Plain value sent to the server before encryption, for example a user id of E01 with a
        // page size of 10 gives "E01|10".
        String valueEncrypt = userId + "|" + Data.rowsPerPage;
        String encc = "";
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
            // In a query string '+' decodes as a space, so cipher text "ab+c" is sent as "ab%2Bc";
            // no other character is escaped. If encrypt throws, encc stays "" and the request goes
            // out with an empty value.
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) {
        }

        Contents.Log("encc", encc);

        String API = "get?method=getperjalanandinaspaidlist&value=";

        Contents.Log("API", API);

        // Volley delivers both listeners on the main thread, which is why they can change view
        // visibility and adapters directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            // The body is a JSON string literal wrapping escaped JSON: for example
                            // "{\"Status\":\"true\"}" with its outer quotes becomes
                            // {"Status":"true"} after this replace and the substring below.
                            response = response.replace("\\\"", "\"");
                            // strip the quotes wrapping the JSON payload
                            response = response.substring(1, response.length() - 1);

                            JSONObject jObj = new JSONObject(response);
                            String _status = jObj.getString("Status");
                            // The comparison is exact and case-sensitive, so any value other than
                            // "true" shows no_data without a toast; a missing Status key throws
                            // JSONException and goes to the toast branch.
                            if (_status.equals("true")) {
                                String dataku = jObj.getString("DataList");

                                /*### Decrypting ###*/
                                Contents.Log("dataku", dataku);
                                try {
                                    // If decryption throws, dataku keeps the encrypted text and is
                                    // handed to JSONArray unchanged.
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);
                                } catch (GeneralSecurityException e) {
                                }
                                /*### End ###*/

                                itemList = new ArrayList<>();
                                JSONArray data = new JSONArray(dataku);
                                for (int i = 0; i < data.length(); i++) {
                                    // Each element must be an object with LeaveType, PermitStatus,
                                    // PermitID, MinimumPermitID and strCreateDate; one missing key
                                    // throws JSONException and drops the whole list.
                                    JSONObject row = (JSONObject) data.get(i);
                                    Items item = new Items();
                                    // Records the row's index in the server array.
                                    item.pos = i;
                                    item.type = row.getString("LeaveType").toUpperCase();
                                    item.status = row.getString("PermitStatus");
                                    item.permitid = row.getString("PermitID");
                                    item.minimumPermitID = row.getString("MinimumPermitID");
                                    item.date = Data.formatDate(row.getString("strCreateDate"));

                                    itemList.add(item);
                                }

                                loading.setVisibility(View.GONE);
                                // An empty array still reaches the adapter below, so rows from an
                                // earlier load are cleared while no_data is shown.
                                if (data.length() == 0) {
                                    no_data.setVisibility(View.VISIBLE);
                                } else {
                                    no_data.setVisibility(View.GONE);
                                }

                                adapter = new AdapterRecycler(ActivitySettlementRequest.this, itemList);
                                recycler.setAdapter(adapter);
                            } else {
                                loading.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // Reached on unparseable JSON or a missing key; the screen then shows
                            // no_data plus a connection toast.
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures and HTTP error statuses reported by Volley.
                Log.e("run", "Error! Please Try Again");

                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        }) {
        };

        // The screen keeps one request queue, made on the first load and stopped in onDestroy. Its
        // cache is cleared after each request is added.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads each time the screen returns to the foreground, including after a detail screen
        // opened from a row is closed.
        getData();

    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where no queue was ever created; stopping ends the
        // queue's dispatcher threads along with the activity.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Zero transitions close the screen without animation, matching how the detail screen is
        // opened.
        overridePendingTransition(0, 0);
    }

    /**
     * One list row holding the strings parsed from a server element; pos is its index in that
     * array.
     */
    private class Items {
        public String permitid, minimumPermitID, type, status, date;
        private int pos;
        public ImageView listPhoto;

        int get_pos() {
            return this.pos;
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

        String get_minimumPermitID() {
            return this.minimumPermitID;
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
         * The context is cast to AppCompatActivity, so a non-activity Context throws
         * ClassCastException; the list is kept by reference, not copied.
         */
        AdapterRecycler(Context context, ArrayList<Items> dataset) {
            this.items = dataset;
            this.context = context;
            this.activity = (AppCompatActivity) context;
        }

        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            LinearLayout item;
            ImageView item_circle;
            TextView item_initial;
            TextView item_type;
            TextView item_date;
            CircleImageView item_ic_status;
            TextView item_status;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                item = (LinearLayout) itemView.findViewById(R.id.item);
                item_circle = (ImageView) itemView.findViewById(R.id.item_circle);
                item_initial = (TextView) itemView.findViewById(R.id.item_initial);
                item_type = (TextView) itemView.findViewById(R.id.item_type);
                item_date = (TextView) itemView.findViewById(R.id.item_date);
                item_ic_status = (CircleImageView) itemView.findViewById(R.id.item_ic_status);
                item_status = (TextView) itemView.findViewById(R.id.item_status);
            }
        }

        @Override
        public int getItemCount() {
            // A null dataset shows zero rows instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public AdapterRecycler.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workflow_request_history, parent, false);
            AdapterRecycler.RecyclerViewHolder vh = new AdapterRecycler.RecyclerViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final AdapterRecycler.RecyclerViewHolder holder, final int pos) {
            // current is final per bind, so when a recycled view is bound again its click listener
            // is replaced with one for the new row.
            final ActivitySettlementRequest.Items current = items.get(pos);

            holder.item_type.setText(current.get_type());
            holder.item_date.setText(current.get_date());
            holder.item_status.setText(current.get_status());
            // Every row gets the initial "ST" and the green status styling below, whatever its
            // status text says.
            holder.item_initial.setText("ST");

            // green
            holder.item_status.setTextColor(getResources().getColor(R.color.green));
            holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_green);

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ActivitySettlementRequest.this, PengembalianBiayaDinasActivity.class);
                    // The row's permitid is passed under "seq_no", and pageFrom "settlementReq"
                    // tells the next screen where it was opened from.
                    i.putExtra("seq_no", current.permitid);
                    i.putExtra("pageFrom", "settlementReq");
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            });
        }
    }
}
