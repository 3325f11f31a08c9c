/*
 * Shows a reimbursement approval list fetched from the server and opens a claim's detail screen or
 * its requester's profile on tap. getData builds an encrypted query from the user id stored in
 * Data and the page size, sends it through one Volley queue shared by every load, then unwraps,
 * parses and decrypts the reply into Items rows that a new AdapterRecycler displays. Loads run
 * from onCreate, on every onResume and on swipe-to-refresh, and each one toggles the loading and
 * no-data overlays. The queue is created on the first load and stopped in onDestroy.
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
import com.jalvetra.stream.car.ActivityUserRequest;
import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.biaya_dinas.DetailBiayaDinasActivity;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReimbursementApprovalList extends AppCompatActivity {
    RecyclerView recycler;
    AdapterRecycler adapter;
    /**
     * Overlays toggled by every load: loading is shown when a request starts and hidden on every
     * reply or error path.
     */
    RelativeLayout loading, no_data;
    /**
     * Replaced by a fresh list on each successful load; the adapter built from it holds the same
     * list reference.
     */
    ArrayList<Items> itemList;
    RelativeLayout rlCategory;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimbursement_list);

        View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "DAFTAR PERSETUJUAN", false);

        recycler = (RecyclerView)findViewById(R.id.recycler);
        // Vertical and not reversed, so the first element of the server's array is the top row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(recycler.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setReverseLayout(false);
        recycler.setLayoutManager(mLayoutManager);

        loading = (RelativeLayout)findViewById(R.id.loading);
        no_data = (RelativeLayout)findViewById(R.id.no_data);

        rlCategory = (RelativeLayout) findViewById(R.id.rlCategory);
        // The category row in this layout is hidden on this screen.
        rlCategory.setVisibility(View.GONE);

        // First load; onResume runs right after onCreate and starts another, so the list is
        // requested twice on first display.
        getData();

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                // The swipe spinner is cleared at once; the loading overlay shows progress while
                // the request runs.
                swipeRefresh.setRefreshing(false);
            }
        });
    }


    private void getData() {
        // Starting state for a load; the response and error listeners decide the final visibility.
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        String username = Data.load(getApplicationContext(), Data.userId);
        // The plain query is the user id and the page size joined by a pipe, e.g. user "emp01"
        // with 10 rows gives "emp01|10".
        String crypt1 = username+"|"+Data.rowsPerPage;
        String encc = "";

        try {
            // If the encrypt helper throws, the catch does nothing and encc stays "", so the
            // request still goes out with an empty value.
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,crypt1);

            // A raw '+' in a query string is read as a space, so it is escaped to keep the
            // encrypted text intact; no other character is escaped.
            encc = encc.replace("+", "%2B");

        } catch (GeneralSecurityException e) {
        }

        Contents.Log("encc", encc);

        // The full URL is BASE_URL followed by this path and encc, e.g. BASE_URL +
        // "get?method=getreimbursementapprovallist&value=" + encc.
        String API = "get?method=getreimbursementapprovallist&value=";
        Contents.Log("API", API);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + encc, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Contents.Log("response", response);
                try {
                    // The response is a quoted JSON string with escaped quotes
                    String dataku = response.replace("\\\"","\"");
                    // This drops the first and last characters, which are the wrapping quotes. For
                    // "{...}" the result is {...}. A shorter body counts as a malformed reply.
                    String para = dataku.substring(1,dataku.length()-1);

                    // A reply that isn't a JSON object, or lacks "Status", throws JSONException
                    // and lands in the catch below.
                    JSONObject jObj = new JSONObject(para);

                    String status = jObj.getString("Status");
                    // Success is only the text "true". Any other Status shows the no-data view
                    // and leaves the current list and adapter untouched.
                    if (status.equals("true")) {
                        dataku = jObj.getString("DataList");
                        Contents.Log("dataku",dataku);
                        try {
                            // If decryption throws, dataku keeps the still-encrypted text and
                            // JSONArray parses that instead; a JSONException from it goes to the
                            // outer catch.
                            dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                            Contents.Log("dataku decrypt",dataku);
                        }catch (GeneralSecurityException e){

                        }
                        JSONArray ja = new JSONArray(dataku);

                        // A fresh list; the adapter on screen keeps showing the previous list
                        // until setAdapter below replaces it.
                        itemList = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            // Each element must be an object holding every key read below; a
                            // missing key makes jo.get throw, which abandons the whole load rather
                            // than skipping the row.
                            JSONObject jo = (JSONObject) ja.get(i);
                            Items item = new Items();
                            // pos is the element's index in the array, matching the row's adapter
                            // position.
                            item.pos = i;
                            Log.e("reimbursement_type",jo.get("reimbursement_type").toString());
                            item.claimDateApproval=Data.formatDate(jo.get("strClaimDate").toString());
                            item.typeReimbursementApproval=jo.get("reimbursement_type").toString();
                            item.requesterReimbursementApproval=jo.get("Fullname").toString();
                            // The formatted amount is what the row shows after "Rp. " and what the
                            // transport branch passes on as the "amount" extra.
                            item.amountReimbursementApproval=Data.formatAmount(jo.get("amount").toString());
                            item.seq_no=jo.get("SeqNoString").toString();
                            item.ticketNumber=jo.get("TicketNumber").toString();
                            item.employee_id = jo.get("employee_id").toString();

                            itemList.add(item);
                        }

                        loading.setVisibility(View.GONE);
                        // An empty array still reaches setAdapter below, so the old rows are
                        // replaced by an empty list while the no-data view shows.
                        if (ja.length()==0)
                            no_data.setVisibility(View.VISIBLE);
                        else
                            no_data.setVisibility(View.GONE);
                        adapter = new AdapterRecycler(ActivityReimbursementApprovalList.this, itemList);

                        recycler.setAdapter(adapter);
                    } else {
                        loading.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    // Parse failures and bodies shorter than two characters end here: both
                    // overlays are set as for a server failure and the connection toast shows,
                    // while the adapter on screen is left as it was.
                    e.printStackTrace();
                    loading.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network failures and HTTP error statuses; the adapter on
                // screen is left as it was.
                Log.e("run","Error! Please Try Again");
                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        }){
        };

        // One request queue serves every load; it is stopped when the screen is destroyed.
        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        // Adding queues the request; its listeners run later, after getData has returned.
        requestQueue.add(stringRequest);
        // Clears the queue's response cache right after queueing, so earlier replies are not kept.
        requestQueue.getCache().clear();
    }


    /**
     * One row's display text and identifiers, filled only by the response listener in getData.
     */
    private class Items{
        public ImageView listphoto;
        int pos;
        String typeReimbursementApproval;
        String requesterReimbursementApproval;
        String amountReimbursementApproval;
        String claimDateApproval;
        String seq_no;
        String ticketNumber;
        String employee_id;
    }

    /**
     * Binds Items to rows and routes taps to detail or profile screens by the row's type and ids.
     */
    private class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.RecyclerViewHolder>{
        private ArrayList<Items>items;
        private Context context;
        private AppCompatActivity activity;

        AdapterRecycler(Context context, ArrayList<Items> dataset){
            items = dataset;
            this.context = context;
            // The context is cast to AppCompatActivity, so the adapter must be built with an
            // activity; any other context throws ClassCastException here.
            activity = (AppCompatActivity) context;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows rather than failing.
            return (items == null)?0:items.size();
        }


        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reimbursement_approval, parent, false);
            RecyclerViewHolder mh = new RecyclerViewHolder(v);
            return mh;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder viewHolder, int position) {
            // Kept final so the click listeners below capture this row's data.
            final Items item = items.get(position);


            Log.e("seq_no", item.seq_no);

            viewHolder.tvtypeReimbursementApproval.setText(item.typeReimbursementApproval);
            viewHolder.tvamountReimbursementApproval.setText("Rp. " + item.amountReimbursementApproval);
            viewHolder.tvrequesterReimbursementApproval.setText(item.requesterReimbursementApproval);
            // The row shows the ticket number with a "#" prefix, e.g. "#RB-12", while clicks pass
            // seq_no onward.
            viewHolder.tvseqnoReimbursement.setText("#" + item.ticketNumber);

            // Short label shown in place of the photo, by reimbursement type
            switch (item.typeReimbursementApproval.toUpperCase()){
                // Matching uses the uppercased type, so "Medical" and "MEDICAL" both give "M"; a
                // type with no case sets no text, leaving what the layout or the holder's previous
                // row showed.
                case "BIAYA DINAS" :
                    viewHolder.tvImageReimbursementApproval.setText("BD");
                    break;
                case "PERJALANAN DINAS" :
                    viewHolder.tvImageReimbursementApproval.setText("PD");
                    break;
                case "ENTERTAINMENT":
                    viewHolder.tvImageReimbursementApproval.setText("E");
                    break;
                case "TRANSPORT":
                    viewHolder.tvImageReimbursementApproval.setText("T");
                    break;
                case "MEDICAL":
                    viewHolder.tvImageReimbursementApproval.setText("M");
                    break;
                // Every medical-family type, including both spellings of glasses, shares the "M"
                // label.
                case "RAWAT INAP":
                    viewHolder.tvImageReimbursementApproval.setText("M");
                    break;
                case "RAWAT JALAN":
                    viewHolder.tvImageReimbursementApproval.setText("M");
                    break;
                case "RAWAT GIGI":
                    viewHolder.tvImageReimbursementApproval.setText("M");
                    break;
                case "KACAMATA":
                    viewHolder.tvImageReimbursementApproval.setText("M");
                    break;
                case "KACA MATA":
                    viewHolder.tvImageReimbursementApproval.setText("M");
                    break;
                case "TRANSPORT ONLINE":
                    viewHolder.tvImageReimbursementApproval.setText("TO");
                    break;
                case "UANG MAKAN":
                    viewHolder.tvImageReimbursementApproval.setText("UM");
                    break;
                case "OTHER":
                    viewHolder.tvImageReimbursementApproval.setText("O");
                    break;
                case "PULSA":
                    viewHolder.tvImageReimbursementApproval.setText("P");
                    break;
                case "GYM":
                    viewHolder.tvImageReimbursementApproval.setText("G");
                    break;
            }

            // Set on every bind, replacing the listener from whatever row this recycled holder
            // showed before.
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contents.Log("seq_no", item.seq_no);
                    // These comparisons are case-sensitive, unlike the label switch: "Transport"
                    // matches here but "TRANSPORT" falls to the last branch and loses the amount
                    // extra. A row with seq_no "001384" also takes this branch whatever its type.
                    if(String.valueOf(item.typeReimbursementApproval).equals("Transport") || String.valueOf(item.typeReimbursementApproval).equals("Transport Online") || String.valueOf(item.seq_no).equals("001384")){
                        Intent ii = new Intent(ActivityReimbursementApprovalList.this, ReimbursementDetail.class);
                        ii.putExtra("SeqNo", item.seq_no);
                        ii.putExtra("EmployeeID", item.employee_id);
                        // Same PageType and ClaimStatus as the last branch; only this branch also
                        // passes the formatted amount.
                        ii.putExtra("PageType", "MyApprovalReimbursement");
                        ii.putExtra("ClaimStatus", "ClaimStatus");
                        ii.putExtra("amount", item.amountReimbursementApproval);
                        startActivity(ii);
                        overridePendingTransition(0, 0);
                    }
                    else if(String.valueOf(item.typeReimbursementApproval).equals("Perjalanan Dinas")){
                        // "Perjalanan Dinas" rows open a different detail screen, passing only the
                        // sequence number and a list-approval page type.
                        Intent ii = new Intent(ActivityReimbursementApprovalList.this, DetailBiayaDinasActivity.class);
                        ii.putExtra("SeqNo", item.seq_no);
                        ii.putExtra("PageType", "ListApprovalReimbursement");
                        startActivity(ii);
                        overridePendingTransition(0, 0);
                    }else{

                        // Every other type opens the generic detail without an amount extra.
                        Intent i = new Intent(ActivityReimbursementApprovalList.this, ReimbursementDetail.class);
                        i.putExtra("SeqNo", item.seq_no);
                        i.putExtra("EmployeeID", item.employee_id);
                        i.putExtra("PageType", "MyApprovalReimbursement");
                        i.putExtra("ClaimStatus", "ClaimStatus");
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }
                }
            });

            // Opens the requester's profile, identified only by employee_id.
            viewHolder.btn_view_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contents.Log("requesterReimbursementApproval", item.requesterReimbursementApproval);
                    Contents.Log("View Profile", item.employee_id);

                    Intent i = new Intent(ActivityReimbursementApprovalList.this, ActivityUserRequest.class);
                    i.putExtra("EmpID", item.employee_id);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            });

        }

        /**
         * Looks up each row's views once per inflation so binding doesn't search the view tree
         * again.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder{
            ImageView imgPhoto;
            LinearLayout item, btn_view_profile;
            TextView tvtypeReimbursementApproval, tvamountReimbursementApproval, tvrequesterReimbursementApproval, tvseqnoReimbursement, tvImageReimbursementApproval;
            RecyclerViewHolder(View itemView){
                super(itemView);
                item = (LinearLayout)itemView.findViewById(R.id.item);
                btn_view_profile = (LinearLayout)itemView.findViewById(R.id.btn_view_profile);
                tvtypeReimbursementApproval = (TextView)itemView.findViewById(R.id.tvTypeReimbursementApproval);
                tvamountReimbursementApproval = (TextView)itemView.findViewById(R.id.tvAmountReimbursementApproval);
                tvrequesterReimbursementApproval = (TextView)itemView.findViewById(R.id.tvNameReimbursementApproval);
                imgPhoto = (ImageView)itemView.findViewById(R.id.listPhotoReimbursementApproval);
                tvImageReimbursementApproval = (TextView)itemView.findViewById(R.id.tvImageReimbursementApproval);
                tvseqnoReimbursement = (TextView)itemView.findViewById(R.id.tvReimbursementSeqNo);
            }
        }
    }

    /**
     * Reloads whenever the screen returns to the foreground, e.g. after a detail screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only after the first getData, hence the null check; stopping it halts
        // further dispatch of this screen's requests.
        if (requestQueue != null) { requestQueue.stop(); }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with no exit animation.
        finish();
        overridePendingTransition(0, 0);
    }

}
