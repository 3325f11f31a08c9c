/*
 * Loads and lists the signed-in user's permit approval history. onCreate wires the title bar, a
 * vertical list and swipe-to-refresh. Every onResume and every swipe then calls getData. getData
 * encrypts the stored user id and sends it in a Volley GET. It decrypts the reply's DataList field
 * and parses it into Items rows. Each successful reply gets a new AdapterRecycler over those rows.
 * The adapter picks each row's initial letter and status colour, and routes a tap to one of three
 * detail screens chosen by the row's type.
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

public class ActivityWorkflowApprovalHistory extends AppCompatActivity {

    /**
     * One history row, filled field by field in onResponse and read by the adapter through its
     * getters.
     */
    private class Items {
        /**
         * Index of the row in the decoded array.
         */
        private int pos;
        int get_pos() {
            return pos;
        }
        public String date;
        String get_date() {
            return date;
        }
        public String type;
        String get_type() {
            return type;
        }
        public String status;
        String get_status() {
            return status;
        }
        public String permitid;
        String get_permitid() {
            return permitid;
        }
        public String fullName;
        String get_fullName() {
            return fullName;
        }
        public ImageView listPhoto;
        ImageView get_listPhoto() {
            return listPhoto;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_approval_history);

        View vw = this.getWindow().getDecorView();
        vw = vw.getRootView();
        Contents.initTitleBar(this, vw,"HISTORI PERSETUJUAN", false);

        recycler = findViewById(R.id.recycler);
        // Rows run top to bottom, not reversed; LinearLayout.VERTICAL has the same value as the
        // manager's own vertical constant.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recycler.getContext(), LinearLayout.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        loading = findViewById(R.id.loading);
        no_data = findViewById(R.id.no_data);

        final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeRefresh);
        // The swipe spinner is cleared at once rather than when the reply arrives, so during the
        // request only the loading panel shows progress.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Replaced by a new list on every successful reply, and the adapter built then holds that same
     * list.
     */
    ArrayList<Items> itemList;

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    RelativeLayout loading, no_data;
    RecyclerView recycler;
    /**
     * Created on the first getData and reused by later calls, so repeated refreshes share one
     * started queue; stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Shows the loading panel, requests the history for the stored user and, on reply, fills the
     * list or shows no_data. On every reply or error path, including a parse error, the loading
     * panel is hidden again.
     */
    private void getData(){
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);


        String userId = Data.load(getApplicationContext(), Data.userId);

        String encc = "";
        try {
            // The encrypted id goes straight into the query string, where a literal '+' would be
            // read as a space, so it is escaped by hand, e.g. "ab+c" is sent as "ab%2Bc". If
            // encryption throws, encc stays empty and the request still goes out with an empty
            // value.
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,userId);
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) {}
        Contents.Log("encc", encc);

        String API = "get?method=getpermitapprovalhistoryV2&value=";
        Contents.Log("API", API);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL+API+encc, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Contents.Log("response", response);

                try {
                    // The body arrives as a quoted JSON string with escaped quotes, so quotes are
                    // unescaped and the outer pair stripped, e.g. "{\"Status\":\"true\"}" becomes
                    // {"Status":"true"}. A body shorter than two characters makes substring throw
                    // StringIndexOutOfBoundsException, handled below like a malformed reply.
                    String json = response.replace("\\\"", "\"");
                    json = json.substring(1, json.length()-1);
                    JSONObject jObj = new JSONObject(json);

                    // Only the string "true" counts as success; any other Status leads to the
                    // no_data panel. A missing Status or DataList key throws JSONException and
                    // ends in the catch below.
                    if(jObj.getString("Status").equals("true")){

                        String dataku = jObj.getString("DataList");

                        Contents.Log("dataku", dataku);

                        try {
                            // If decryption throws, dataku keeps the raw DataList text and is
                            // parsed as it is.
                            dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY,dataku);
                            Contents.Log("dataku decrypt", dataku);
                        } catch (GeneralSecurityException e) {}


                        itemList = new ArrayList<>();
                        // Text that is not a JSON array throws here and ends in the catch below,
                        // after itemList has already been reset to an empty list.
                        JSONArray arrCon = new JSONArray(dataku);
                        for (int i = 0; i < arrCon.length(); i++) {

                            // The cast assumes every element is an object; a missing field in any
                            // element throws and drops the whole reply.
                            JSONObject dataResponse = (JSONObject) arrCon.get(i);
                            Items row = new Items();
                            row.pos = i;
                            row.fullName = dataResponse.getString("Fullname");
                            // The type is upper-cased and the "IJIN" spellings are rewritten, e.g.
                            // "Ijin" becomes "IZIN", "ijin resmi" becomes "IZIN RESMI" and "Cuti"
                            // becomes "CUTI". The adapter's contains("IZIN") test depends on this
                            // rewrite.
                            row.type = dataResponse.getString("LeaveType").toUpperCase().equals("IJIN")? "IZIN" : dataResponse.getString("LeaveType").toUpperCase().equals("IJIN RESMI")? "IZIN RESMI" : dataResponse.getString("LeaveType").toUpperCase();
                            row.status = dataResponse.getString("PermitStatus");
                            row.permitid = dataResponse.getString("PermitID");
                            row.date = Data.formatDate(dataResponse.getString("strCreateDate"));


                            itemList.add(row);
                        }

                        loading.setVisibility(View.GONE);
                        if(arrCon.length() == 0){
                            no_data.setVisibility(View.VISIBLE);
                        }else{
                            no_data.setVisibility(View.GONE);
                        }
                        // A new adapter is set on every reply instead of notifying the old one, so
                        // the list always matches the latest reply.
                        adapter = new AdapterRecycler(ActivityWorkflowApprovalHistory.this, itemList);
                        recycler.setAdapter(adapter);
                    }else{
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
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for transport failures and error responses from Volley, which leaves the
                // list showing whatever the previous reply put there.
                Log.e("run", "Error! Please Try Again");
                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        }) {
        };
        // The queue is created only on the first call and reused after that, so refreshes never
        // start a second queue.
        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity destroyed before getData ever ran. Stopping the queue
        // halts its dispatchers once the screen is gone.
        if (requestQueue != null) { requestQueue.stop(); }
        super.onDestroy();
    }

    AdapterRecycler adapter;
    /**
     * Binds Items rows to the item_workflow_approval_history layout and starts the matching detail
     * screen when a row is tapped.
     */
    private class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.RecyclerViewHolder> {
        private Context context;
        private ArrayList<Items> items;
        private AppCompatActivity activity;

        AdapterRecycler(Context c, ArrayList<Items> list) {
            items = list;
            context = c;
            activity = ((AppCompatActivity) c);
        }

        @Override
        public int getItemCount() {
            // A null list is shown as zero rows rather than throwing.
            if( items == null)
                return 0;
            else
                return items.size();
        }

        @Override
        public AdapterRecycler.RecyclerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workflow_approval_history, parent, false);
            AdapterRecycler.RecyclerViewHolder mViewHolder = new AdapterRecycler.RecyclerViewHolder(view);

            return mViewHolder;
        }

        @Override
        public void onBindViewHolder(AdapterRecycler.RecyclerViewHolder holder, int pos) {
            // Captured as final so the click listener opens the row bound at this moment, even
            // after the holder is recycled.
            final Items current = items.get(pos);

            holder.item_type.setText(current.get_type());
            holder.item_name.setText(current.get_fullName());
            // The status line joins status and permit id, e.g. "APPROVED | 42".
            holder.item_status.setText(current.get_status()+" | "+current.get_permitid());
            holder.item_permitid.setText(current.get_permitid());

            // Initials: "CUTI" gives C, any type containing IZIN (IZIN or IZIN RESMI) gives I,
            // "OVERTIME" gives O, and every other type gives ST.
            if(current.get_type().equalsIgnoreCase("cuti")){
                holder.item_initial.setText("C");
            }else if(current.get_type().contains("IZIN")){
                holder.item_initial.setText("I");
            }else if(current.get_type().equalsIgnoreCase("overtime")){
                holder.item_initial.setText("O");
            }else{
                holder.item_initial.setText("ST");
            }

            // Each branch sets both the text colour and the dot, so a recycled holder never keeps
            // the previous row's colours. Status matching ignores case, and an unknown status gets
            // the same green as approved.
            if(current.get_status().equalsIgnoreCase("cancelled")){
                holder.item_status.setTextColor(getResources().getColor(R.color.black));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_black);
            }else if(current.get_status().equalsIgnoreCase("new")){
                holder.item_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_blue);
            }else if(current.get_status().equalsIgnoreCase("approved")){
                holder.item_status.setTextColor(getResources().getColor(R.color.green));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_green);
            }else if(current.get_status().equalsIgnoreCase("rejected")){
                holder.item_status.setTextColor(getResources().getColor(R.color.red_text));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_red);
            }else{
                holder.item_status.setTextColor(getResources().getColor(R.color.green));
                holder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_green);
            }

            holder.item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Overtime and travel advance rows are handled apart from the other leave
                    // types. Travel advance is tested first inside the branch, so a type matching
                    // both goes to the travel advance screen.
                    if(current.get_type().toUpperCase().equals("OVERTIME") || current.get_type().toUpperCase().contains("TRAVEL ADVANCE")){

                        if(current.get_type().toUpperCase().contains("TRAVEL ADVANCE")){
                            Intent intent = new Intent(ActivityWorkflowApprovalHistory.this, DetailBiayaDinasActivity.class);
                            // This screen takes the permit id under the key SeqNo, not PermitID.
                            intent.putExtra("SeqNo", current.permitid);
                            intent.putExtra("PageType", "ListApprovalHistory");
                            startActivity(intent);
                            // Passing zero for both animations turns the transition off, as do all
                            // the other screen changes here.
                            overridePendingTransition(0, 0);
                        }else {
                            Intent intent = new Intent(ActivityWorkflowApprovalHistory.this, OvertTimeDetailActivity.class);
                            intent.putExtra("PermitID", current.get_permitid());
                            intent.putExtra("PageType", "approve");
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }

                    }else{
                        Contents.Log("get_id", current.get_permitid());

                        // All other types open the generic history detail, with the permit id, the
                        // normalised type and the stored employee id.
                        Intent intent = new Intent(ActivityWorkflowApprovalHistory.this, ActivityWorkflowApprovalHistoryDetail.class);
                        intent.putExtra("PermitID", current.get_permitid());
                        intent.putExtra("LeaveType", current.get_type());
                        intent.putExtra("EmpID", Data.load(getApplicationContext(), Data.EmployeeID));
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }

                }

            });
        }

        /**
         * Looks up each row's views once per inflated layout, so binding only sets text and
         * colours.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            LinearLayout item;
            ImageView item_circle;
            TextView item_initial;
            TextView item_type;
            TextView item_name;
            CircleImageView item_ic_status;
            TextView item_status;
            TextView item_permitid;

            RecyclerViewHolder(View view) {
                super(view);

                item = (LinearLayout) view.findViewById(R.id.item);
                item_circle = (ImageView) view.findViewById(R.id.item_circle);
                item_initial = (TextView) view.findViewById(R.id.item_initial);
                item_type = (TextView) view.findViewById(R.id.item_type);
                item_name = (TextView) view.findViewById(R.id.item_name);
                item_ic_status = (CircleImageView) view.findViewById(R.id.item_ic_status);
                item_status = (TextView) view.findViewById(R.id.item_status);
                item_permitid = view.findViewById(R.id.item_permitid);

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the same zero animations used when the detail screens open.
        finish();
        overridePendingTransition(0, 0);
    }

}
