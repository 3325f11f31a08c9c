/*
 * Shows the leave balance history for the stored user id as a scrollable list that can be
 * filtered. A background task posts the encrypted id to the server, unwraps and decrypts the
 * reply, turns each row into an Items object and attaches a fresh AdapterRecycler over the full
 * list. The itemList field holds the rows from the latest fetch; the All, Leave and Permit buttons
 * build new adapters from it, with Leave and Permit keeping only rows whose increment flag is true
 * or false. Swipe-to-refresh and onResume reset the button highlight to All, and tapping a row
 * that has a permit id opens that request's detail screen.
 */
package com.jalvetra.stream.car.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLeaveBalanceLog extends AppCompatActivity {
    RecyclerView recycler;
    AdapterRecycler adapter;
    /**
     * Overlay shown while a fetch runs, and the panel shown when the server returns zero rows.
     */
    RelativeLayout loading,no_data;
    /**
     * Rows from the latest fetch, replaced rather than appended to on each fetch; every filter
     * reads from it.
     */
    ArrayList<Items> itemList;
    RelativeLayout rlCategory;
    /**
     * Filter buttons; the selected one gets its blue drawable and the rest get their plain ones.
     */
    Button btnLeave,btnTravel,btnOvertime,btnPermit,btnAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_balance_log);

        View v = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, v, "LOG SALDO CUTI", false);
        //RECYCLER VIEW
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), LinearLayoutManager.VERTICAL, false));

        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);

        // The first fetch starts here; the adapter is attached only when it finishes, so the list
        // stays empty until then.
        new ActivityLeaveBalanceLog.GetLogData().execute();

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh refetches and shows all rows, so the highlight goes back to All to
                // match.
                new ActivityLeaveBalanceLog.GetLogData().execute();
                btnAll.setBackgroundResource(R.drawable.rd_all_blue);
                btnLeave.setBackgroundResource(R.drawable.leave);
                btnPermit.setBackgroundResource(R.drawable.permit);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOvertime.setBackgroundResource(R.drawable.rd_overtime);
                // Stops the swipe spinner at once; the task's loading overlay shows progress
                // instead.
                swipeRefresh.setRefreshing(false);
            }
        });

        rlCategory = (RelativeLayout) findViewById(R.id.rlCategory);
        rlCategory.setVisibility(View.GONE);

        // The buttons are looked up after the refresh listener is registered; that listener only
        // touches them when a swipe happens, by which time they are assigned.
        btnAll = (Button)findViewById(R.id.btn1);
        btnLeave = (Button)findViewById(R.id.btn2);
        btnPermit = (Button)findViewById(R.id.btn3);
        btnTravel = (Button)findViewById(R.id.btn4);
        btnOvertime = (Button)findViewById(R.id.btn5);

        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                btnAll.setBackgroundResource(R.drawable.rd_all_blue);
                btnLeave.setBackgroundResource(R.drawable.leave);
                btnPermit.setBackgroundResource(R.drawable.permit);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOvertime.setBackgroundResource(R.drawable.rd_overtime);

                // All shows the unfiltered itemList; a new adapter is attached instead of
                // notifying the old one.
                adapter = new ActivityLeaveBalanceLog.AdapterRecycler(ActivityLeaveBalanceLog.this, itemList);
                recycler.setAdapter(adapter);
            }
        });
        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps only rows whose isIncrement is true, so rows flagged true, false, true
                // give a two-row list; Boolean.TRUE is unboxed for the comparison with the
                // primitive field.
                ArrayList<Items> itemNewList = new ArrayList<>();

                for (int i =0; i< itemList.size(); i++){
                    if(itemList.get(i).isIncrement == Boolean.TRUE){
                        itemNewList.add(itemList.get(i));
                    }
                }

                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnLeave.setBackgroundResource(R.drawable.leave_blue);
                btnPermit.setBackgroundResource(R.drawable.permit);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOvertime.setBackgroundResource(R.drawable.rd_overtime);

                adapter = new ActivityLeaveBalanceLog.AdapterRecycler(ActivityLeaveBalanceLog.this, itemNewList);
                recycler.setAdapter(adapter);
            }
        });

        btnPermit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opposite of the Leave filter: keeps only rows whose isIncrement is false.
                ArrayList<Items> itemNewList = new ArrayList<>();

                for (int i =0; i< itemList.size(); i++){
                    if(itemList.get(i).isIncrement == Boolean.FALSE){
                        itemNewList.add(itemList.get(i));
                    }
                }

                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnLeave.setBackgroundResource(R.drawable.leave);
                btnPermit.setBackgroundResource(R.drawable.permit_blue);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOvertime.setBackgroundResource(R.drawable.rd_overtime);

                adapter = new ActivityLeaveBalanceLog.AdapterRecycler(ActivityLeaveBalanceLog.this, itemNewList);
                recycler.setAdapter(adapter);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreate always runs before the first onResume, so the buttons are assigned here; each
        // return to the screen highlights All again.
        btnAll.setBackgroundResource(R.drawable.rd_all_blue);
        btnLeave.setBackgroundResource(R.drawable.leave);
        btnPermit.setBackgroundResource(R.drawable.permit);
        btnTravel.setBackgroundResource(R.drawable.rd_travel);
        btnOvertime.setBackgroundResource(R.drawable.rd_overtime);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen, and the 0, 0 pair turns off both the enter and exit animations.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Binds Items to rows of item_leave_balance_log; it keeps the list reference it is given, so
     * each filter passes in its own list.
     */
    private class AdapterRecycler extends RecyclerView.Adapter<ActivityLeaveBalanceLog.AdapterRecycler.RecyclerViewHolder> {

        private ArrayList<ActivityLeaveBalanceLog.Items> items;
        private AppCompatActivity activity;
        private Context context;

        AdapterRecycler(Context context, ArrayList<ActivityLeaveBalanceLog.Items> dataset) {
            this.items = dataset;
            this.context=context;
            // The cast needs the context to be an AppCompatActivity; every caller here passes this
            // activity.
            this.activity = (AppCompatActivity)context;
        }

        class RecyclerViewHolder extends RecyclerView.ViewHolder{
            LinearLayout item;
            TextView item_desc,item_type,item_input,item_before,item_after,item_date,item_status, item_icon, label_desc;
            ImageView item_circle;
            CircleImageView item_ic_status;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                this.item = (LinearLayout) itemView.findViewById(R.id.item);
                this.item_icon = (TextView) itemView.findViewById(R.id.tvIcon);
                this.item_circle = (ImageView) itemView.findViewById(R.id.item_circle);
                this.item_desc = (TextView) itemView.findViewById(R.id.tvLogDescription);
                this.item_type = (TextView) itemView.findViewById(R.id.tvLeaveType);
                this.item_input = (TextView) itemView.findViewById(R.id.tvTotalIncrementorDeduction);
                this.item_before = (TextView) itemView.findViewById(R.id.tvLeavebalanceBefore);
                this.item_after = (TextView) itemView.findViewById(R.id.tvLeaveBalanceAfter);
                this.item_date = (TextView) itemView.findViewById(R.id.tvLogDate);
                this.item_ic_status = (CircleImageView) itemView.findViewById(R.id.item_ic_status);
                this.item_status = (TextView) itemView.findViewById(R.id.item_status);
                this.label_desc = (TextView) itemView.findViewById(R.id.tvLabelIncrementorDeduction);
            }
        }

        @Override
        public int getItemCount(){
            // A null list counts as empty, as when All is tapped before any fetch has set
            // itemList.
            if(items == null) return 0;
            return items.size();
        }

        @Override
        public ActivityLeaveBalanceLog.AdapterRecycler.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_balance_log, parent, false);
            ActivityLeaveBalanceLog.AdapterRecycler.RecyclerViewHolder holder = new ActivityLeaveBalanceLog.AdapterRecycler.RecyclerViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ActivityLeaveBalanceLog.AdapterRecycler.RecyclerViewHolder holder, int position) {
            final ActivityLeaveBalanceLog.Items current = items.get(position);
            holder.item_desc.setText(current.get_logDescription());
            holder.item_type.setText(current.get_logLeaveType());
            // Numbers are shown through String.valueOf, so a total of 2 is displayed as 2.0.
            holder.item_input.setText(String.valueOf(current.get_totalInput()));
            holder.item_before.setText(String.valueOf(current.get_leaveBalanceBefore()));
            holder.item_after.setText(String.valueOf(current.get_leaveBalanceAfter()));
            holder.item_date.setText(current.get_createDate());

            //icon
            if(current.get_isIncrement()){
                holder.item_icon.setText("+");
                holder.label_desc.setText("Total Penambahan : ");
            }else{
                holder.item_icon.setText("-");
                holder.label_desc.setText("Total Pengurangan : ");
            }

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    String permitID = current.get_permitID();
                    Log.d("DEBUG", "permitID: "+permitID);

                    // Rows without a permit id do nothing on tap; null, empty and the text "null"
                    // in any case all count as absent.
                    if(permitID==null || permitID.equalsIgnoreCase("") || permitID.equalsIgnoreCase("null") || permitID.isEmpty()){
                        //do nothing
                    }else{
                        Contents.Log("get_id",current.get_permitID());
                        // Opens the detail screen for this permit, passing an empty status, the
                        // leave type cuti and the stored employee id.
                        Intent i = new Intent(ActivityLeaveBalanceLog.this, ActivityWorkflowRequestHistoryDetail.class);
                        i.putExtra("status", "");
                        i.putExtra("PermitID", current.get_permitID());
                        i.putExtra("LeaveType", "cuti");
                        i.putExtra("EmpID", Data.load(getApplicationContext(), Data.EmployeeID));
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }
                }
            });
        }
    }

    /**
     * One log row parsed from the server reply; GetLogData fills the fields directly and the
     * getters feed the adapter.
     */
    private class Items {
        /**
         * Index of the row in the server's array.
         */
        private int pos;
        public boolean isIncrement;
        private double totalInput;
        public double leaveBalanceBefore;
        public double leaveBalanceAfter;
        public String logDescription;
        public String logLeaveType;
        public String createDate;
        public String permitID;

        int get_pos(){
            return pos;
        }
        boolean get_isIncrement(){
            return isIncrement;
        }

        double get_totalInput(){
            return totalInput;
        }

        double get_leaveBalanceBefore(){
            return leaveBalanceBefore;
        }

        double get_leaveBalanceAfter(){
            return leaveBalanceAfter;
        }

        String get_logDescription(){
            return logDescription;
        }

        String get_logLeaveType(){
            return logLeaveType;
        }

        String get_createDate(){
            return createDate;
        }

        String get_permitID(){
            return permitID;
        }
    }

    private class GetLogData extends AsyncTask<Void, Void, Void> {
        // Each task keeps its own reply, so a refresh never reads or rewrites another task's.
        private String response;

        /**
         * Runs on the UI thread before the request, so the overlay can be shown here.
         */
        @Override protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override protected Void doInBackground(Void... params) {
            try {
                // The stored user id is encrypted with Data.ENCRY and sent as the Value parameter
                // of a JSON POST.
                String valueEncrypt = Data.load(getApplicationContext(), Data.userId);
                String encc = "";

                try {
                    // If encryption throws, the exception is swallowed and the request is still
                    // sent with encc at its initial value.
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                } catch (GeneralSecurityException e) {
                }

                String url = Data.BASE_URL + "insert?method=getloghistoryleave";
                RESTClient client = new RESTClient(url);
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value", encc);

                // Execute runs the POST and getResponse returns the body as text for
                // onPostExecute.
                client.Execute(RESTClient.RequestMethod.POST);
                response = client.getResponse();

            } catch (Exception e) {
                // A failure here leaves response unset; in onPostExecute the call to replace on it
                // then throws, and that catch absorbs it so the overlay is still hidden.
                e.printStackTrace();
            }

            return null;
        }

        @Override protected void onPostExecute(Void result) {
            try {
                // The body is a JSON object wrapped as a quoted string with escaped quotes;
                // unescaping and dropping the first and last character turns
                // "{\"Status\":\"true\"}" into {"Status":"true"}.
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);

                JSONObject jsonObject = new JSONObject(response);
                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();

                // parseBoolean accepts true in any case; a status that is neither true nor exactly
                // false only hides the overlay.
                if(Boolean.parseBoolean(Status) == Boolean.TRUE){
                    // DataList arrives encrypted and is decrypted with the same key used for the
                    // request.
                    String dataku = jsonObject.getString("DataList");
                    Contents.Log("dataku",dataku);
                    try {
                        // If decryption throws, dataku keeps the raw text and is parsed below as
                        // is.
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                        Contents.Log("dataku decrypt",dataku);
                    } catch (GeneralSecurityException e) {}

                    //arraylist
                    itemList = new ArrayList<>();
                    JSONArray rows = new JSONArray(dataku);
                    for (int i=0; i<rows.length(); i++){
                        JSONObject row = (JSONObject)rows.get(i);
                        Items item = new Items();
                        item.pos = i;
                        // getString, getDouble and getBoolean throw on a missing or mistyped
                        // field, which aborts the whole parse through the outer catch, leaving the
                        // adapter that was attached before.
                        item.logDescription = row.getString("Desc");
                        item.logLeaveType = row.getString("Type");
                        item.totalInput = row.getDouble("Total");
                        item.leaveBalanceBefore = row.getDouble("SaldoCutiBefore");
                        item.leaveBalanceAfter = row.getDouble("SaldoCutiAfter");
                        // Dates are formatted by Data.formatDate before they are stored, so
                        // binding shows the formatted text.
                        item.createDate = Data.formatDate(row.getString("CreateDate"));
                        item.isIncrement = row.getBoolean("IsIncrement");
                        item.permitID = row.getString("PermitID");

                        itemList.add(item);
                    }

                    loading.setVisibility(View.GONE);

                    // Zero rows show the no_data panel; the empty adapter is still attached so
                    // stale rows are cleared.
                    if(rows.length() == 0){
                        no_data.setVisibility(View.VISIBLE);
                    }else{
                        no_data.setVisibility(View.GONE);
                    }

                    adapter = new AdapterRecycler(ActivityLeaveBalanceLog.this, itemList);
                    recycler.setAdapter(adapter);
                } else if(Status.equals("false")){
                    // A false status shows the server's Message as a short toast and leaves the
                    // current list on screen.
                    Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after every completed task, including a parse failure or a false status, so the
            // overlay does not stay up.
            loading.setVisibility(View.GONE);
        }
    }
}
