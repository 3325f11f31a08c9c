/*
 * Shows the signed-in user's reimbursement approval history as a scrolling list loaded from a
 * server endpoint. getData encrypts the stored user id, sends it as a query value through one
 * shared Volley queue, then unwraps the quoted response body, decrypts its DataList field and
 * turns each JSON object into an Items record. Each successful load builds a new AdapterRecycler
 * over a fresh list; the adapter binds each record to a row with a type badge, a coloured status
 * and a click that opens a detail screen. The loading and empty views are reset at the start of
 * every request and set again by every outcome. Loads run from onCreate, onResume and a swipe
 * refresh, and the queue is stopped in onDestroy.
 */
package com.jalvetra.stream.car.reimbursement;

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

public class ActivityReimbursementApprovalHistory extends AppCompatActivity {

    /**
     * loading is visible while a request is pending and no_data when a load ends with nothing to
     * show. getData hides no_data and shows loading first, and every response path sets both
     * again.
     */
    RelativeLayout loading, no_data;
    RecyclerView recycler;
    AdapterRecycler adapter;
    /**
     * Replaced by a new list on each successful parse, so rows from an earlier load never mix with
     * rows from a later one.
     */
    ArrayList<Items> itemList;

    RelativeLayout rlCategory;
    /**
     * Created on the first getData call and then reused by every later load until onDestroy stops
     * it.
     */
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimbursement_list);
        View v = getWindow().getDecorView().getRootView();

        Contents.initTitleBar(this, v, "HISTORI PERSETUJUAN", false);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        // A vertical, non-reversed list, so items appear in the order the server returns them.
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), LinearLayoutManager.VERTICAL, false));
        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);

        rlCategory = (RelativeLayout) findViewById(R.id.rlCategory);
        // This screen has no category filter, so the category bar in this layout is hidden.
        rlCategory.setVisibility(View.GONE);

        // The first load starts as soon as the views are found, because getData uses loading,
        // no_data and recycler.
        getData();

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                // getData only queues the request, so the pull spinner stops at once; the loading
                // view shows progress until the response arrives.
                swipeRefresh.setRefreshing(false);
            }
        });
    }



    /**
     * Fetches the history for the stored user id and rebuilds the list. The no_data view is shown
     * when the request fails, when the JSON cannot be parsed, when Status is not "true", or when
     * the list is empty.
     */
    private void getData() {
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        final String API = "get?method=getreimbursementapprovalhistory&value=";
        // The id is read on every call, so a changed stored id is picked up by the next refresh.
        String userId = Data.load(getApplicationContext(), Data.userId);
        String encc = userId;
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, userId);
            // keep "+" intact in the query string
            encc = encc.replace("+","%2B");
        } catch (GeneralSecurityException e) {
            // If encryption fails the plain user id is sent, and the "+" replacement is skipped
            // for it.
            encc = userId;
        }
        Contents.Log("encc", encc);
        Contents.Log("API", API);


        // The request URL is BASE_URL, then the method path, then the encoded id appended directly
        // after "value=".
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            // the body is a quoted JSON string with escaped inner quotes
                            String unescaped = response.replace("\\\"", "\"");
                            // Drops the first and last character, the quotes around the body. For
                            // example, "{\"Status\":\"true\"}" becomes "{"Status":"true"}" after
                            // the replace above, and {"Status":"true"} after this cut. A shorter
                            // body is handled below as one that cannot be parsed.
                            response = unescaped.substring(1, unescaped.length() - 1);
                            JSONObject obj = new JSONObject(response);
                            // getString throws JSONException when Status is absent, which lands in
                            // the catch below and shows no_data with the error toast.
                            String stat_api = obj.getString("Status");

                            // Only the exact string "true" counts. Any other Status shows the
                            // no_data view and keeps the previous adapter.
                            if (stat_api.equals("true")) {
                                String dataku = obj.getString("DataList");
                                Contents.Log("dataku", dataku);
                                try {
                                    // If decryption throws, dataku keeps the raw DataList text and
                                    // is parsed as JSON as it stands.
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);
                                } catch (GeneralSecurityException e) {

                                }

                                itemList = new ArrayList<>();
                                // A DataList that is not a JSON array throws JSONException here
                                // and ends in the no_data and toast path.
                                JSONArray jm = new JSONArray(dataku);
                                for (int i = 0; i < jm.length(); i++) {
                                    JSONObject jo = (JSONObject) jm.get(i);
                                    Items item = new Items();

                                    // pos records the item's index in the server array, matching
                                    // its position in itemList.
                                    item.pos = i;
                                    // JSONObject.get throws JSONException for a missing key, so
                                    // one record lacking any of these fields fails the whole load,
                                    // not just that row.
                                    item.employee_id = jo.get("employee_id").toString();
                                    item.claimDateApprovalHistory = Data.formatDate(jo.get("strClaimDate").toString());
                                    item.requesterReimbursementApprovalHistory = jo.get("Fullname").toString();
                                    item.typeReimbursementApprovalHistory = jo.get("reimbursement_type").toString();

                                    // Matching ignores case: "partial_approved" and
                                    // "PARTIAL_APPROVED" both become "WAITING APPROVED". Any other
                                    // status is kept exactly as sent, which the colouring in
                                    // onBindViewHolder relies on.
                                    if (jo.get("reimbursement_status").toString().toUpperCase().equals("PARTIAL_APPROVED")) {
                                        item.statusReimbursementApprovalHistory = "WAITING APPROVED";
                                    } else {
                                        item.statusReimbursementApprovalHistory = jo.get("reimbursement_status").toString();
                                    }

                                    item.seq_no = jo.get("SeqNoString").toString();
                                    item.ticketNo = jo.get("TicketNumber").toString();

                                    itemList.add(item);
                                }

                                loading.setVisibility(View.GONE);
                                // An empty array is a successful load: the adapter is still
                                // replaced with an empty one, so the old rows disappear behind
                                // no_data.
                                if (jm.length() == 0) {
                                    no_data.setVisibility(View.VISIBLE);
                                } else {
                                    no_data.setVisibility(View.GONE);
                                }
                                // A new adapter is set on each load instead of updating the old
                                // one, so the RecyclerView rebinds every row from the new
                                // itemList.
                                adapter = new AdapterRecycler(ActivityReimbursementApprovalHistory.this, itemList);
                                recycler.setAdapter(adapter);
                            } else {
                                loading.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors leave the current adapter in place; only the empty view
                // and a toast change.
                Log.e("run", "Error! Please Try Again");
                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        }) {};

        // One queue serves every load (it is stopped when the screen is destroyed), and its cache
        // is cleared once the request has been queued.
        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate when the screen first opens, and again on every
        // return from a detail screen, so the list is reloaded each time the screen comes to the
        // front.
        getData();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue before super.onDestroy keeps pending requests from delivering
        // callbacks to a destroyed screen's views.
        if (requestQueue != null) { requestQueue.stop(); }
        super.onDestroy();
    }

    /**
     * One history row as parsed in getData; every string field is filled with the text form of the
     * matching JSON value.
     */
    private class Items {
        int pos;
        public String seq_no;
        public String typeReimbursementApprovalHistory;
        public String statusReimbursementApprovalHistory;
        public String ticketNo;
        public String claimDateApprovalHistory;
        public String requesterReimbursementApprovalHistory;
        public String employee_id;
        public ImageView listphoto;
    }

    /**
     * Binds Items to rows and routes row clicks to a detail screen. It reads and displays the list
     * it is given and does not change it.
     */
    private class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.RecyclerViewHolder> {

        private ArrayList<Items> items;
        private Context context;
        private AppCompatActivity activity;

        /**
         * The context must be an AppCompatActivity, because it is cast to one; here it is always
         * the enclosing activity.
         */
        AdapterRecycler(Context context, ArrayList<Items> data) {
            this.items = data;
            this.context = context;
            this.activity = (AppCompatActivity) context;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, so the list shows no rows instead of failing.
            return (null != items ? items.size() : 0);
        }

        @Override
        public AdapterRecycler.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reimbursement_approval_history, parent, false);
            AdapterRecycler.RecyclerViewHolder holder = new AdapterRecycler.RecyclerViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(final AdapterRecycler.RecyclerViewHolder holder, int position) {
            final Items item = items.get(position);
            Log.e("seq_no", item.seq_no);

            holder.tvclaimDateApprovalHistory.setText(item.claimDateApprovalHistory);
            holder.tvtypeReimbursementApprovalHistory.setText(item.typeReimbursementApprovalHistory);
            holder.item_status.setText(item.statusReimbursementApprovalHistory);
            holder.tvrequesterReimbursementApprovalHistory.setText(item.requesterReimbursementApprovalHistory);
            holder.tvReimbursementSeqNo.setText(item.ticketNo);

            // "Biaya Dinas" is compared with exact case, while every other type is upper-cased
            // first, so "entertainment" and "Entertainment" both give "E".
            if (item.typeReimbursementApprovalHistory.equals("Biaya Dinas")) {
                holder.tvImageReimbursementHistory.setText("BD");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("ENTERTAINMENT")) {
                holder.tvImageReimbursementHistory.setText("E");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("KACAMATA")) {
                // Several medical types share the "M" badge: KACAMATA, KACA MATA, RAWAT INAP,
                // RAWAT JALAN, RAWAT GIGI and MEDICAL.
                holder.tvImageReimbursementHistory.setText("M");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("RAWAT INAP")) {
                holder.tvImageReimbursementHistory.setText("M");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("RAWAT JALAN")) {
                holder.tvImageReimbursementHistory.setText("M");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("RAWAT GIGI")) {
                holder.tvImageReimbursementHistory.setText("M");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("KACA MATA")) {
                holder.tvImageReimbursementHistory.setText("M");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("MEDICAL")) {
                holder.tvImageReimbursementHistory.setText("M");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("TRANSPORT")) {
                holder.tvImageReimbursementHistory.setText("T");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("TRANSPORT ONLINE")) {
                holder.tvImageReimbursementHistory.setText("TO");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("UANG MAKAN")) {
                holder.tvImageReimbursementHistory.setText("UM");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("OTHER")) {
                holder.tvImageReimbursementHistory.setText("O");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("PULSA")) {
                holder.tvImageReimbursementHistory.setText("P");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("PERJALANAN DINAS")) {
                holder.tvImageReimbursementHistory.setText("PD");
            } else if (item.typeReimbursementApprovalHistory.toUpperCase().equals("GYM")) {
                holder.tvImageReimbursementHistory.setText("G");
            }


            // Status matching ignores case. A status with no branch, such as "WAITING APPROVED",
            // gets the row's plain look: black text and no dot.
            if (item.statusReimbursementApprovalHistory.equalsIgnoreCase("cancelled")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.black));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_black);
            } else if (item.statusReimbursementApprovalHistory.equalsIgnoreCase("new")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_blue);
            } else if (item.statusReimbursementApprovalHistory.equalsIgnoreCase("approved")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.green));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_green);
            } else if (item.statusReimbursementApprovalHistory.equalsIgnoreCase("paid")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.green));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_green);
            } else if (item.statusReimbursementApprovalHistory.equalsIgnoreCase("rejected")) {
                holder.item_status.setTextColor(getResources().getColor(R.color.red_text));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_red);
            } else {
                holder.item_status.setTextColor(getResources().getColor(R.color.black));
                holder.item_ic_status.setBackgroundResource(0);
            }


            // The listener captures this row's item, so each click uses the record that was bound
            // most recently to this holder.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Contents.Log("seq_no", item.seq_no);
                    if (String.valueOf(item.typeReimbursementApprovalHistory).equals("Transport") ||
                            String.valueOf(item.typeReimbursementApprovalHistory).equals("Transport Online") ||
                            String.valueOf(item.seq_no).equals("001384")) {
                        // The detail screen receives SeqNo, EmployeeID, a PageType marking the
                        // approval history, and ClaimStatus, which holds the displayed status, so
                        // a partial approval arrives as "WAITING APPROVED".
                        Intent ii = new Intent(ActivityReimbursementApprovalHistory.this, ReimbursementDetail.class);
                        ii.putExtra("SeqNo", item.seq_no);
                        ii.putExtra("EmployeeID", item.employee_id);
                        ii.putExtra("PageType", "ApprovalHistoryReimbursement");
                        ii.putExtra("ClaimStatus", item.statusReimbursementApprovalHistory);
                        startActivity(ii);
                        // Passing 0 for both animations opens the detail screen with no
                        // transition.
                        overridePendingTransition(0, 0);
                    } else {
                        // This branch passes only SeqNo, with the history PageType the trip screen
                        // shows read-only.
                        if (String.valueOf(item.typeReimbursementApprovalHistory).equals("Perjalanan Dinas")) {
                            Intent ii = new Intent(ActivityReimbursementApprovalHistory.this, DetailBiayaDinasActivity.class);
                            ii.putExtra("SeqNo", item.seq_no);
                            ii.putExtra("PageType", "ListApprovalHistory");
                            startActivity(ii);
                            overridePendingTransition(0, 0);
                        } else {
                            // Same extras as the first branch, so Transport and the listed
                            // sequence number open the same screen as every other type except
                            // Perjalanan Dinas.
                            Intent i = new Intent(ActivityReimbursementApprovalHistory.this, ReimbursementDetail.class);
                            i.putExtra("SeqNo", item.seq_no);
                            i.putExtra("EmployeeID", item.employee_id);
                            i.putExtra("PageType", "ApprovalHistoryReimbursement");
                            i.putExtra("ClaimStatus", item.statusReimbursementApprovalHistory);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                        }
                    }
                }
            });
        }

        /**
         * Holds the row's views so they are looked up once per created row rather than on every
         * bind.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {

            TextView tvclaimDateApprovalHistory, tvtypeReimbursementApprovalHistory, item_status;
            TextView tvrequesterReimbursementApprovalHistory, tvImageReimbursementHistory, tvReimbursementSeqNo;
            LinearLayout item;
            ImageView imgPhoto;
            CircleImageView item_ic_status;

            /**
             * Each lookup uses the ids of item_reimbursement_approval_history; a missing id would
             * leave that field null and make the matching setText in onBindViewHolder throw.
             */
            RecyclerViewHolder(View v) {
                super(v);
                this.item = (LinearLayout) v.findViewById(R.id.item);
                this.tvclaimDateApprovalHistory = (TextView) v.findViewById(R.id.tvClaimDateApprovalReimbursementHistory);
                this.tvtypeReimbursementApprovalHistory = (TextView) v.findViewById(R.id.tvTypeReimbursementApprovalHistory);
                this.item_status = (TextView) v.findViewById(R.id.item_status);
                this.item_ic_status = (CircleImageView) v.findViewById(R.id.item_ic_status);
                this.tvrequesterReimbursementApprovalHistory = (TextView) v.findViewById(R.id.tvRequesterApprovalReimbursementHistory);
                this.tvImageReimbursementHistory = (TextView) v.findViewById(R.id.tvImageReimbursementHistory);
                this.tvReimbursementSeqNo = (TextView) v.findViewById(R.id.tvReimbursementSeqNo);
                this.imgPhoto = (ImageView) v.findViewById(R.id.listPhotoReimbursementApproval);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The screen closes with no exit animation, matching the instant transitions used when
        // detail screens open.
        finish();
        overridePendingTransition(0, 0);
    }
}
