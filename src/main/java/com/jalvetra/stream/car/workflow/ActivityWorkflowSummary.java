/*
 * Shows the signed-in user's leave balances as a list, fetched from the server when the screen
 * opens and again on each pull-to-refresh. getData encrypts the stored user id into the query and
 * sends a Volley GET. Its reply callback unwraps and decrypts the body, builds Items from it and
 * hands them to a new AdapterRecycler, one row per item. The loading and no_data overlays are
 * reset when a request starts and set again by the reply handlers. The request queue is created
 * once, reused by refreshes and stopped in onDestroy.
 */
package com.jalvetra.stream.car.workflow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWorkflowSummary extends AppCompatActivity {

    RecyclerView recycler;
    RelativeLayout loading;
    RelativeLayout no_data;
    /**
     * Rebuilt from scratch on each successful reply; the adapter created in that same reply holds
     * this list.
     */
    ArrayList<Items> itemList;
    AdapterRecycler adapter;
    /**
     * Created lazily on the first getData call and shared by later refreshes, so only one queue
     * exists per screen.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_summary);

        View decorView = getWindow().getDecorView();
        View view = decorView.getRootView();
        Contents.initTitleBar(this, view, "RINGKASAN", false);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), LinearLayoutManager.VERTICAL, false));

        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);

        TextView txt_date = (TextView) findViewById(R.id.txt_date);
        txt_date.setText(Data.getCurentDate());

        // The first load starts right away, so the list fills without any user action.
        getData();

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                // The swipe spinner is switched off as soon as the request is queued, not when it
                // finishes; while waiting, the loading overlay shown by getData marks progress
                // instead.
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    private void getData() {
        // Both overlays are reset before each request, so an empty notice from an earlier load
        // does not stay on screen over the spinner.
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        String API = "get?method=getleavebalancesummary&value=";
        String valueEncrypt = Data.load(getApplicationContext(), Data.userId);
        // A raw '+' in a URL query is decoded as a space, so it is sent as %2B. If encryption
        // throws, encc stays empty and the request still goes out with an empty value.
        String encc = ""; try { encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt); encc = encc.replace("+","%2B"); } catch (GeneralSecurityException e) { }
        Contents.Log("encc", encc);
        Contents.Log("API", API);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            // The body arrives as a quoted, escaped JSON string. For example
                            // "{\"Status\":\"true\"}" becomes {"Status":"true"} once the escaped
                            // quotes are restored and the outer quotes are cut off.
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length() - 1);
                            JSONObject jsonObject = new JSONObject(response);

                            String Status = jsonObject.getString("Status");

                            // Only the exact lowercase text "true" counts as success. Any other
                            // status shows the empty notice and leaves whatever adapter was set
                            // before.
                            if (Status.equals("true")) {
                                JSONArray data;
                                String dataku = jsonObject.getString("DataList");
                                Contents.Log("dataku", dataku);
                                // If decryption throws, dataku keeps the text as received and is
                                // parsed as it is.
                                try { dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku); Contents.Log("dataku decrypt", dataku); } catch (GeneralSecurityException e) { }

                                itemList = new ArrayList<>();
                                data = new JSONArray(dataku);

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = (JSONObject) data.get(i);
                                    Items items = new Items();
                                    // pos records the item's index in the order the server sent
                                    // it.
                                    items.pos = i;
                                    items.title = object.getString("LeaveType");
                                    items.value = object.getString("LeaveBalance");
                                    String expdate = object.getString("ExpDateString");
                                    // org.json's getString returns a JSON null as the text "null".
                                    // That text, in any letter case, is shown as "-".
                                    items.expDate = (!expdate.equalsIgnoreCase("null")) ? expdate : "-";

                                    itemList.add(items);
                                }

                                loading.setVisibility(View.GONE);
                                // With an empty array the notice is shown, but the adapter is
                                // still replaced below with the empty list, which clears rows from
                                // an earlier load.
                                if (data.length() == 0) {
                                    no_data.setVisibility(View.VISIBLE);
                                } else {
                                    no_data.setVisibility(View.GONE);
                                }

                                // A fresh adapter is created on every load rather than notifying
                                // the old one of changes.
                                adapter = new AdapterRecycler(ActivityWorkflowSummary.this, itemList);
                                recycler.setAdapter(adapter);
                            } else {
                                loading.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // Reached on a malformed body, a missing key, or a DataList that did
                            // not decrypt into a JSON array. The user sees the same message as for
                            // a network failure.
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures give the same screen state as a parse failure: empty
                // notice plus a toast.
                Log.e("run", "Error! Please Try Again");
                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        }){
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
        // Volley's response cache is cleared right after queuing, so stored GET replies are
        // dropped rather than reused on a later refresh.
        requestQueue.getCache().clear();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's dispatchers when the screen is destroyed, so no further queued
            // requests are processed.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Passing 0 for both animations closes the screen without an exit transition.
        overridePendingTransition(0,0);
    }

    /**
     * Plain holder for one row. getData sets its private fields directly, which Java allows
     * because it is an inner class of the activity.
     */
    private class Items{
        private int pos;
        private String title;
        private String value;
        private String expDate;

        int get_pos(){
            return pos;
        }

        String get_title(){
            return title;
        }

        String get_value(){
            return value;
        }

        String get_expired_date(){
            return expDate;
        }
    }

    private class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.RecyclerViewHolder> {

        private Context context;
        private AppCompatActivity activity;
        private ArrayList<Items> items;

        AdapterRecycler(Context ctx, ArrayList<Items> objects) {
            items = objects; context = ctx;
            // The cast means the context must be an activity; the only caller passes the enclosing
            // activity.
            activity = (AppCompatActivity)ctx;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as zero rows instead of throwing.
            return items ==null ? 0: items.size();
        }

        @Override
        public AdapterRecycler.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches rows itself. Passing parent
            // still lets the row's XML layout params apply.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_workflow_summary_expired_date, parent, false);
            AdapterRecycler.RecyclerViewHolder holder = new AdapterRecycler.RecyclerViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(final AdapterRecycler.RecyclerViewHolder holder , int position) {
            final Items current = items.get(position);
            holder.item_title.setText(current.get_title());
            holder.item_value.setText(current.get_value());
            holder.expDate.setText("Exp Date : " + current.get_expired_date());
        }

        class RecyclerViewHolder extends RecyclerView.ViewHolder {

            LinearLayout item;
            TextView item_title;
            TextView item_value, expDate;

            /**
             * View lookups happen once per holder, and the holder is reused as rows scroll and
             * recycle.
             */
            RecyclerViewHolder(View v) {
                super(v);
                item = (LinearLayout) v.findViewById(R.id.item);
                item_title = (TextView) v.findViewById(R.id.item_title);
                item_value = (TextView) v.findViewById(R.id.item_value);
                expDate = (TextView) v.findViewById(R.id.expDate);
            }
        }
    }
}
