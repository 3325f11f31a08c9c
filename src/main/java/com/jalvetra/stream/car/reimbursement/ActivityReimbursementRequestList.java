/*
 * Loads the signed-in user's reimbursement requests from the server and shows them as a list that
 * can be narrowed by category. getData runs on create, on every resume and on a swipe-to-refresh.
 * It sends one GET request built from the stored user id, parses the reply into Items and puts
 * them in itemList. The category buttons build filtered copies of itemList on the device without a
 * new request, and they mark the chosen category by swapping each button's background. The adapter
 * binds each row and sends a tapped row to a detail screen chosen by its reimbursement type.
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
 * One screen holds the list, its loading and empty overlays, eight category buttons and the Volley
 * queue. Every callback here runs on the main thread, so the fields are read and replaced without
 * locking.
 */
public class ActivityReimbursementRequestList extends AppCompatActivity {
    /**
     * The adapter that shows the whole itemList. Adapters for a single category are created
     * locally in the click handlers and are not kept here.
     */
    AdapterRecycler adapter;
    RecyclerView recycler;
    /**
     * The rows parsed by the last successful response. The filter buttons read only this list, so
     * a filter shows categories from the last load and sends no request.
     */
    ArrayList<Items> itemList = new ArrayList<>();

    /**
     * Overlays set by getData and its callbacks: loading is shown while a request is pending, and
     * no_data is shown after an error, a non-true status or an empty result.
     */
    RelativeLayout loading, no_data;
    /**
     * Exactly one of these buttons should carry its "_blue" background, which marks the category
     * now on screen; each handler resets the other seven to their plain drawables.
     */
    Button btnAll, btnEntertainment, btnTransport,btnPulsa, btnMedical, btnTravel, btnMeal, btnOther;
    /**
     * Created on the first getData call and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimbursement_list);


        View view = this.getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "HISTORI PENGAJUAN", false);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        // A vertical, non-reversed linear layout, so rows appear top to bottom in the order the
        // server returned them.
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), LinearLayoutManager.VERTICAL, false));


        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);

        btnAll = findViewById(R.id.btn1);
        btnEntertainment = findViewById(R.id.btn2);
        btnPulsa = findViewById(R.id.btn8);
        btnTransport = findViewById(R.id.btn3);
        btnMedical = findViewById(R.id.btn4);
        btnTravel = findViewById(R.id.btn5);
        btnMeal = findViewById(R.id.btn6);
        btnOther = findViewById(R.id.btn7);

        // The views that getData changes must be looked up first, so this call comes after the
        // findViewById lines. The button listeners are attached later, but that is allowed because
        // the reply arrives later on the main thread.
        getData();

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                // The request is asynchronous, so the pull-to-refresh spinner is dismissed at
                // once. The loading overlay that getData shows stays up until the reply or the
                // error arrives.
                swipeRefresh.setRefreshing(false);
            }
        });

        // Shows the whole list again. The new adapter wraps itemList itself rather than a copy, so
        // it holds the same rows as the field adapter built after a load.
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEntertainment.setBackgroundResource(R.drawable.rd_entertainment);
                btnAll.setBackgroundResource(R.drawable.rd_all_blue);
                btnMeal.setBackgroundResource(R.drawable.rd_meal_allowance);
                btnMedical.setBackgroundResource(R.drawable.rd_medical);
                btnTransport.setBackgroundResource(R.drawable.rd_transport);
                btnPulsa.setBackgroundResource(R.drawable.rd_mobile_postpaid);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOther.setBackgroundResource(R.drawable.rd_other);

                // The new adapter is stored in the field, so it replaces the adapter set by the
                // last load.
                adapter = new AdapterRecycler(ActivityReimbursementRequestList.this, itemList);
                recycler.setAdapter(adapter);
            }
        });

        // Each category handler follows the same three steps: copy the matching rows of itemList
        // into a new list, highlight this button and reset the others, then attach a fresh
        // adapter. An empty result shows an empty list, and no_data is left as it was.
        btnEntertainment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Items> itemNewList = new ArrayList<>();
                for(int i=0; i<itemList.size(); i++){
                    // The type is upper-cased before the test, so "Entertainment" and
                    // "ENTERTAINMENT" both match. Types come from toString on the parsed JSON, so
                    // they are not null; a JSON null arrives as the text "null" and matches no
                    // category.
                    if(itemList.get(i).typeRequestReimbursement.toUpperCase().equals("ENTERTAINMENT")){
                        itemNewList.add(itemList.get(i));
                    }
                }

                btnEntertainment.setBackgroundResource(R.drawable.rd_entertainment_blue);
                btnPulsa.setBackgroundResource(R.drawable.rd_mobile_postpaid);
                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnMeal.setBackgroundResource(R.drawable.rd_meal_allowance);
                btnMedical.setBackgroundResource(R.drawable.rd_medical);
                btnTransport.setBackgroundResource(R.drawable.rd_transport);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOther.setBackgroundResource(R.drawable.rd_other);

                AdapterRecycler adapters = new AdapterRecycler(ActivityReimbursementRequestList.this, itemNewList);
                recycler.setAdapter(adapters);
            }
        });

        // Keeps only rows whose upper-cased type equals "PULSA", such as the "Pulsa" type that the
        // adapter badges with "P".
        btnPulsa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Items> itemNewList = new ArrayList<>();
                for(int i=0; i<itemList.size(); i++){
                    if(itemList.get(i).typeRequestReimbursement.toUpperCase().equals("PULSA")){
                        itemNewList.add(itemList.get(i));
                    }
                }

                btnEntertainment.setBackgroundResource(R.drawable.rd_entertainment);
                btnPulsa.setBackgroundResource(R.drawable.rd_mobile_postpaid_blue);
                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnMeal.setBackgroundResource(R.drawable.rd_meal_allowance);
                btnMedical.setBackgroundResource(R.drawable.rd_medical);
                btnTransport.setBackgroundResource(R.drawable.rd_transport);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOther.setBackgroundResource(R.drawable.rd_other);

                AdapterRecycler adapters = new AdapterRecycler(ActivityReimbursementRequestList.this, itemNewList);
                recycler.setAdapter(adapters);
            }
        });

        btnTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Items> itemNewList = new ArrayList<>();
                for(int i=0; i<itemList.size(); i++){
                    // This test uses contains rather than equals, so "Transport Online"
                    // (upper-cased to "TRANSPORT ONLINE") falls under this button as well as plain
                    // "Transport".
                    if(itemList.get(i).typeRequestReimbursement.toUpperCase().contains("TRANSPORT")){
                        itemNewList.add(itemList.get(i));
                    }
                }
                btnPulsa.setBackgroundResource(R.drawable.rd_mobile_postpaid);
                btnEntertainment.setBackgroundResource(R.drawable.rd_entertainment);
                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnMeal.setBackgroundResource(R.drawable.rd_meal_allowance);
                btnMedical.setBackgroundResource(R.drawable.rd_medical);
                btnTransport.setBackgroundResource(R.drawable.rd_transport_blue);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOther.setBackgroundResource(R.drawable.rd_other);

                AdapterRecycler adapters = new AdapterRecycler(ActivityReimbursementRequestList.this, itemNewList);
                recycler.setAdapter(adapters);
            }
        });

        // Meal allowance rows are those whose type upper-cases to exactly "UANG MAKAN".
        btnMeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Items> itemNewList = new ArrayList<>();
                for(int i=0; i<itemList.size(); i++){
                    if(itemList.get(i).typeRequestReimbursement.toUpperCase().equals("UANG MAKAN")){
                        itemNewList.add(itemList.get(i));
                    }
                }
                btnPulsa.setBackgroundResource(R.drawable.rd_mobile_postpaid);
                btnEntertainment.setBackgroundResource(R.drawable.rd_entertainment);
                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnMeal.setBackgroundResource(R.drawable.rd_meal_allowance_blue);
                btnMedical.setBackgroundResource(R.drawable.rd_medical);
                btnTransport.setBackgroundResource(R.drawable.rd_transport);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOther.setBackgroundResource(R.drawable.rd_other);

                AdapterRecycler adapters = new AdapterRecycler(ActivityReimbursementRequestList.this, itemNewList);
                recycler.setAdapter(adapters);
            }
        });

        btnMedical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Items> itemNewList = new ArrayList<>();
                for(int i=0; i<itemList.size(); i++){
                    // Groups several health types under one button. Any type containing "MEDICAL"
                    // matches, along with the exact types for inpatient, outpatient and dental
                    // care and both spellings of glasses ("KACA MATA" and "KACAMATA"). For
                    // example, "Rawat Gigi" upper-cases to "RAWAT GIGI" and is kept.
                    if(itemList.get(i).typeRequestReimbursement.toUpperCase().contains("MEDICAL") ||
                            itemList.get(i).typeRequestReimbursement.toUpperCase().equals("RAWAT INAP")||
                            itemList.get(i).typeRequestReimbursement.toUpperCase().equals("RAWAT JALAN")||
                    itemList.get(i).typeRequestReimbursement.toUpperCase().equals("RAWAT GIGI")||
                    itemList.get(i).typeRequestReimbursement.toUpperCase().equals("KACA MATA") ||
                            itemList.get(i).typeRequestReimbursement.toUpperCase().equals("KACAMATA")){
                        itemNewList.add(itemList.get(i));
                    }
                }

                btnPulsa.setBackgroundResource(R.drawable.rd_mobile_postpaid);
                btnEntertainment.setBackgroundResource(R.drawable.rd_entertainment);
                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnMeal.setBackgroundResource(R.drawable.rd_meal_allowance);
                btnMedical.setBackgroundResource(R.drawable.rd_medical_blue);
                btnTransport.setBackgroundResource(R.drawable.rd_transport);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOther.setBackgroundResource(R.drawable.rd_other);

                AdapterRecycler adapters = new AdapterRecycler(ActivityReimbursementRequestList.this, itemNewList);
                recycler.setAdapter(adapters);
            }
        });

        // Travel rows are those whose type upper-cases to exactly "PERJALANAN DINAS". "Biaya
        // Dinas" and "Gym" match none of the category tests, so those rows appear only under All.
        btnTravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Items> itemNewList = new ArrayList<>();
                for(int i=0; i<itemList.size(); i++){
                    if(itemList.get(i).typeRequestReimbursement.toUpperCase().equals("PERJALANAN DINAS")){
                        itemNewList.add(itemList.get(i));
                    }
                }
                btnPulsa.setBackgroundResource(R.drawable.rd_mobile_postpaid);
                btnEntertainment.setBackgroundResource(R.drawable.rd_entertainment);
                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnMeal.setBackgroundResource(R.drawable.rd_meal_allowance);
                btnMedical.setBackgroundResource(R.drawable.rd_medical);
                btnTransport.setBackgroundResource(R.drawable.rd_transport);
                btnTravel.setBackgroundResource(R.drawable.rd_travel_blue);
                btnOther.setBackgroundResource(R.drawable.rd_other);

                AdapterRecycler adapters = new AdapterRecycler(ActivityReimbursementRequestList.this, itemNewList);
                recycler.setAdapter(adapters);
            }
        });

        // Keeps only the type "Other" in any letter case. A type the app does not list does not
        // land here.
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Items> itemNewList = new ArrayList<>();
                for(int i=0; i<itemList.size(); i++){
                    if(itemList.get(i).typeRequestReimbursement.toUpperCase().equals("OTHER")){
                        itemNewList.add(itemList.get(i));
                    }
                }

                btnPulsa.setBackgroundResource(R.drawable.rd_mobile_postpaid);
                btnEntertainment.setBackgroundResource(R.drawable.rd_entertainment);
                btnAll.setBackgroundResource(R.drawable.rd_all);
                btnMeal.setBackgroundResource(R.drawable.rd_meal_allowance);
                btnMedical.setBackgroundResource(R.drawable.rd_medical);
                btnTransport.setBackgroundResource(R.drawable.rd_transport);
                btnTravel.setBackgroundResource(R.drawable.rd_travel);
                btnOther.setBackgroundResource(R.drawable.rd_other_blue);

                AdapterRecycler adapters = new AdapterRecycler(ActivityReimbursementRequestList.this, itemNewList);
                recycler.setAdapter(adapters);
            }
        });
    }

    /**
     * Starts an asynchronous fetch of the whole list. It returns at once, and the screen is
     * updated later in onResponse or onErrorResponse. It can be called again while a request is
     * still pending, for example by a swipe during a resume load; each reply then rebuilds the
     * list and the last reply to arrive wins.
     */
    private void getData(){
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        String userId = Data.load(getApplicationContext(), Data.userId);
        // The query value is the stored user id, a pipe and Data.rowsPerPage. For example, user
        // "U1" with rowsPerPage 10 gives "U1|10", which is then passed to INTIKOMCRYYPT.encrypt.
        String valueEncrypt = userId + "|" + Data.rowsPerPage;
        String encc = "";

        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
            // In a URL query, a literal "+" is read as a space, so each "+" in the encoded text is
            // written as %2B to reach the server unchanged. For example, "ab+c" becomes "ab%2Bc".
            // No other characters are escaped here. If encrypt throws, encc keeps its initial
            // value and the request is still sent.
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e1) { }
        Contents.Log("encc", encc);

        // The full URL is Data.BASE_URL, then this path with its fixed method name, then the
        // encoded value.
        String API="get?method=getreimbursementrequestlist&value=";
        Contents.Log("API", API);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Data.BASE_URL+API + encc, new Response.Listener<String>() {



            @Override
            public void onResponse(String response) {
                Contents.Log("response", response);
                try {
                    // the body is a quoted, escaped JSON string
                    response = response.replace("\\\"", "\"");
                    // A body shorter than the two quotes is handled as one that cannot be parsed.
                    response = response.substring(1, response.length()-1);

                    JSONObject jsonObject = new JSONObject(response);

                    // Status is compared as the text "true", so a JSON boolean works the same way.
                    // Any other value hides the loading overlay and shows the no-data view;
                    // itemList and the current adapter stay as they were.
                    if(jsonObject.getString("Status").equals("true")){
                        // DataList holds the rows as one string, which must be passed to decrypt
                        // before it can be parsed as a JSON array.
                        String dataku = jsonObject.getString("DataList");
                        Contents.Log("dataku", dataku);

                        try {
                            // If decrypt throws, dataku keeps the text as received. That text then
                            // goes to the JSONArray parse below, and a JSONException there reaches
                            // the outer catch.
                            dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                            Contents.Log("dataku decrypt", dataku);
                        } catch (GeneralSecurityException e){ }

                        // A new list is assigned instead of clearing the old one, so the adapter
                        // currently attached keeps its own list untouched until the new adapter
                        // replaces it below.
                        itemList = new ArrayList<>();
                        JSONArray structure = new JSONArray(dataku);

                        // JSONObject.get throws a JSONException for a missing key, so one row that
                        // lacks any of the keys read here sends the whole load to the error path.
                        // The rows parsed before it stay in itemList.
                        for(int i=0; i<structure.length(); i++){
                            JSONObject data = (JSONObject) structure.get(i);

                            Items item = new Items();
                            // The row's index in the server's order. The filtered lists keep this
                            // value, so it no longer matches the row's position in a filtered
                            // adapter.
                            item.pos = i;
                            // Date and amount are formatted once, here, and the adapter shows
                            // these strings as they are.
                            item.claimDate = Data.formatDate(data.get("strClaimDate").toString());
                            item.typeRequestReimbursement = data.get("reimbursement_type").toString();
                            item.amountReimbursementRequest = Data.formatAmount(data.get("amount").toString());
                            item.seq_no = data.get("SeqNoString").toString();
                            item.ticketNo = data.get("TicketNumber").toString();


                            // The raw status is matched in upper case, so "paid" and "PAID" behave
                            // the same. Only PARTIAL_APPROVED is renamed for display; every other
                            // status is shown as the server sent it.
                            String status = data.get("reimbursement_status").toString();
                            item.statusReimbursementRequest = data.get("reimbursement_status").toString();
                            if (status.toUpperCase().equals("PARTIAL_APPROVED")) {
                                item.statusReimbursementRequest = "WAITING APPROVED";
                            } else if (status.toUpperCase().equals("PAID")) {
                                // For a paid request, the amount shown (and later passed to the
                                // detail screen) is paidAmount rather than the claimed amount.
                                item.amountReimbursementRequest = Data.formatAmount(data.get("paidAmount").toString());
                            }

                            item.MinimumSeqNo = data.get("MinimumSeqNo").toString();


                            itemList.add(item);
                        }

                        // The empty-view test uses the array length. For example, a reply with
                        // Status true and DataList "[]" hides loading, shows no_data and attaches
                        // an adapter with zero rows.
                        loading.setVisibility(View.GONE);
                        if(structure.length() == 0){
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.GONE);
                        }

                        // After a load, the full list is shown, so the All button is highlighted
                        // below whatever filter was active before.
                        adapter = new AdapterRecycler(ActivityReimbursementRequestList.this, itemList);
                        recycler.setAdapter(adapter);

                        btnEntertainment.setBackgroundResource(R.drawable.rd_entertainment);
                        btnAll.setBackgroundResource(R.drawable.rd_all_blue);
                        btnMeal.setBackgroundResource(R.drawable.rd_meal_allowance);
                        btnMedical.setBackgroundResource(R.drawable.rd_medical);
                        btnTransport.setBackgroundResource(R.drawable.rd_transport);
                        btnPulsa.setBackgroundResource(R.drawable.rd_mobile_postpaid);
                        btnTravel.setBackgroundResource(R.drawable.rd_travel);
                        btnOther.setBackgroundResource(R.drawable.rd_other);
                    } else {
                        // The server answered, but its status was not "true"; no toast is shown in
                        // this case.
                        loading.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    // Reached when the body cannot be parsed, has fewer than two characters, or
                    // lacks a key that is read. The screen then looks the same as after a network
                    // failure.
                    e.printStackTrace();
                    loading.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                }
            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Called by Volley for network failures and non-success HTTP replies. itemList and
                // the attached adapter are left unchanged, while no_data is shown over them.
                Log.e("run","Error! Please Try Again");
                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();}

        }) {
        };

        // One queue serves every call, until the screen is destroyed. The cache is cleared after
        // the request is added, so a later load does not reuse a stored response.
        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(ActivityReimbursementRequestList.this); }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * One parsed row. Its strings are stored already formatted for display, so the adapter and the
     * detail intents pass them on without further conversion.
     */
    private class Items {
        int pos;
        String seq_no;
        String ticketNo;
        String claimDate;
        String typeRequestReimbursement;
        String amountReimbursementRequest;
        String statusReimbursementRequest;
        String MinimumSeqNo;
        ImageView listphoto;
    }

    /**
     * Binds Items to rows of item_reimbursement_request_history. Each filter creates its own
     * instance, and the instance wraps whatever list it was given.
     */
    private class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.RecyclerViewHolder>{

        private ArrayList<Items> items;

        private Context context;

        private AppCompatActivity activity;


        /**
         * The context must be an AppCompatActivity, or the cast throws a ClassCastException. Every
         * call in this file passes the activity itself. The list is kept by reference, not copied.
         */
        AdapterRecycler(Context context, ArrayList<Items> dataset){
            this.items = dataset;
            this.context = context;
            this.activity = (AppCompatActivity) context;
        }

        @Override
        public int getItemCount() {
            // A null list is shown as an empty list instead of throwing.
            if (items == null) {
                return 0;
            }

            return items.size();
        }

        /**
         * Looks up the row's views once, when the holder is created, so binding a recycled row
         * needs no new findViewById calls.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder{

            LinearLayout item;
            TextView tvClaimDateRequest;
            TextView tvTypeRequestReimbursement;
            TextView tvAmountReimbursementRequest;
            ImageView imgPhoto;
            TextView tvImageReimbursementRequest;
            TextView tvSeqnoReimbursement;
            CircleImageView item_ic_status;
            TextView item_status;

            RecyclerViewHolder(View itemView) {
                super(itemView);

                item = itemView.findViewById(R.id.item);

                tvClaimDateRequest = itemView.findViewById(R.id.tvClaimDateReimbursementRequest);
                tvTypeRequestReimbursement = itemView.findViewById(R.id.tvTypeRequestReimbursement);
                tvAmountReimbursementRequest = itemView.findViewById(R.id.tvAmountReimbursementRequest);
                imgPhoto = itemView.findViewById(R.id.listPhotoReimbursementRequest);
                tvImageReimbursementRequest = itemView.findViewById(R.id.tvImageReimbursementRequest);
                tvSeqnoReimbursement = itemView.findViewById(R.id.tvReimbursementSeqNo);
                item_ic_status = itemView.findViewById(R.id.item_ic_status);
                item_status = itemView.findViewById(R.id.item_status);


            }
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the row gets its layout parameters, with attachToRoot false
            // because RecyclerView adds the view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_reimbursement_request_history, parent, false);
            RecyclerViewHolder holder = new RecyclerViewHolder(v);

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder viewHolder, final int position) {
            // Each position is re-bound when a view is recycled, so every field set here is set on
            // every call.
            final Items item = items.get(position);

            viewHolder.tvClaimDateRequest.setText(item.claimDate);
            viewHolder.tvTypeRequestReimbursement.setText(item.typeRequestReimbursement);
            // The amount already holds formatted text, and only the "Rp. " prefix is added here.
            viewHolder.tvAmountReimbursementRequest.setText("Rp. " + item.amountReimbursementRequest);
            viewHolder.item_status.setText(item.statusReimbursementRequest);
            // The view named for the sequence number shows the ticket number; seq_no is used only
            // in the click intents.
            viewHolder.tvSeqnoReimbursement.setText("#" + item.ticketNo);

            // Picks the badge letters from the type as the server spelled it. This switch is exact
            // and case-sensitive, unlike the upper-cased filter tests, so "TRANSPORT" gets no case
            // here even though the Transport filter matches it. "Rawat Gigi" shares "M" with
            // Medical, and both glasses spellings share "K".
            switch (item.typeRequestReimbursement){
                case "Biaya Dinas":
                    viewHolder.tvImageReimbursementRequest.setText("BD");
                    break;
                case "Perjalanan Dinas":
                    viewHolder.tvImageReimbursementRequest.setText("PD");
                    break;
                case "Entertainment":
                    viewHolder.tvImageReimbursementRequest.setText("E");
                    break;
                case "Transport":
                    viewHolder.tvImageReimbursementRequest.setText("T");
                    break;
                case "Uang Makan":
                    viewHolder.tvImageReimbursementRequest.setText("UM");
                    break;
                case "Other":
                    viewHolder.tvImageReimbursementRequest.setText("O");
                    break;
                case "Gym":
                    viewHolder.tvImageReimbursementRequest.setText("G");
                    break;
                case "Medical":
                    viewHolder.tvImageReimbursementRequest.setText("M");
                    break;
                case "Rawat Inap":
                    viewHolder.tvImageReimbursementRequest.setText("RI");
                    break;
                case "Rawat Jalan":
                    viewHolder.tvImageReimbursementRequest.setText("RJ");
                    break;
                case "Kacamata":
                    viewHolder.tvImageReimbursementRequest.setText("K");
                    break;
                case "Kaca Mata":
                    viewHolder.tvImageReimbursementRequest.setText("K");
                    break;
                case "Pulsa":
                    viewHolder.tvImageReimbursementRequest.setText("P");
                    break;
                case "Rawat Gigi":
                    viewHolder.tvImageReimbursementRequest.setText("M");
                    break;
                case "Transport Online":
                    viewHolder.tvImageReimbursementRequest.setText("TO");
                    break;
            }

            // Status colours ignore case and accept both "cancelled" and "canceled". "new" is
            // blue; "approved" and "paid" are green; "rejected" and "pending" are red. Any other
            // status, such as "WAITING APPROVED", gets the row's plain black text and no dot.
            if(item.statusReimbursementRequest.equalsIgnoreCase("cancelled") ||
                    item.statusReimbursementRequest.equalsIgnoreCase("canceled")){
                // Cancelled rows have black text, like unknown statuses, but also get a black dot,
                // which unknown statuses do not.
                viewHolder.item_status.setTextColor(getResources().getColor(R.color.black));
                viewHolder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_black);
            } else if(item.statusReimbursementRequest.equalsIgnoreCase("new")){
                viewHolder.item_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                viewHolder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_blue);
            } else if(item.statusReimbursementRequest.equalsIgnoreCase("approved")){
                viewHolder.item_status.setTextColor(getResources().getColor(R.color.green));
                viewHolder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_green);
            } else if(item.statusReimbursementRequest.equalsIgnoreCase("paid")){
                viewHolder.item_status.setTextColor(getResources().getColor(R.color.green));
                viewHolder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_green);
            } else if(item.statusReimbursementRequest.equalsIgnoreCase("rejected")){
                viewHolder.item_status.setTextColor(getResources().getColor(R.color.red_text));
                viewHolder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_red);
            } else if(item.statusReimbursementRequest.equalsIgnoreCase("pending")){
                viewHolder.item_status.setTextColor(getResources().getColor(R.color.red_text));
                viewHolder.item_ic_status.setBackgroundResource(R.drawable.bg_dot_red);
            } else {
                viewHolder.item_status.setTextColor(getResources().getColor(R.color.black));
                // Resource id 0 removes any dot that this recycled view showed for an earlier row.
                viewHolder.item_ic_status.setBackgroundResource(0);
            }

            // A new listener is set on each bind. It captures this row's item, so a recycled view
            // opens the row it now shows.
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Contents.Log("seq_no", item.seq_no);
                    // String.valueOf returns "null" for a null reference rather than throwing, so
                    // these tests cannot raise a NullPointerException. Transport types, and the
                    // single seq_no written here, open ReimbursementDetail with the amount.
                    if (String.valueOf(item.typeRequestReimbursement).equals("Transport") || String.valueOf(item.typeRequestReimbursement).equals("Transport Online") ||String.valueOf(item.seq_no).equals("001384")) {
                        Intent ii = new Intent(ActivityReimbursementRequestList.this, ReimbursementDetail.class);
                        ii.putExtra("SeqNo", item.seq_no);
                        ii.putExtra("PageType", "ListRequestReimbursement");
                        ii.putExtra("ClaimStatus", item.statusReimbursementRequest);
                        // This is the displayed amount text, which for a paid request is the
                        // formatted paidAmount.
                        ii.putExtra("amount", item.amountReimbursementRequest);
                        startActivity(ii);
                        overridePendingTransition(0, 0);

                    } else if (String.valueOf(item.typeRequestReimbursement).equals("Perjalanan Dinas")) {
                        // Business-travel rows open DetailBiayaDinasActivity with the same four
                        // extras as the transport branch.
                        Intent ii = new Intent(ActivityReimbursementRequestList.this, DetailBiayaDinasActivity.class);
                        ii.putExtra("SeqNo", item.seq_no);
                        ii.putExtra("PageType", "ListRequestReimbursement");
                        ii.putExtra("ClaimStatus", item.statusReimbursementRequest);
                        ii.putExtra("amount", item.amountReimbursementRequest);
                        startActivity(ii);
                        overridePendingTransition(0, 0);
                    } else {
                        // Every other type opens ReimbursementDetail without an amount extra, so
                        // that screen must work from SeqNo and ClaimStatus alone.
                        Intent i = new Intent(ActivityReimbursementRequestList.this, ReimbursementDetail.class);
                        i.putExtra("SeqNo", item.seq_no);
                        i.putExtra("PageType", "ListRequestReimbursement");
                        i.putExtra("ClaimStatus", item.statusReimbursementRequest);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }

                }
            });
        }
    }

    /**
     * Runs on every return to the screen, including the first start right after onCreate. The All
     * highlight is restored before the list is fetched again, because the reply shows the full
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();

        btnEntertainment.setBackgroundResource(R.drawable.rd_entertainment);
        btnAll.setBackgroundResource(R.drawable.rd_all_blue);
        btnMeal.setBackgroundResource(R.drawable.rd_meal_allowance);
        btnMedical.setBackgroundResource(R.drawable.rd_medical);
        btnTransport.setBackgroundResource(R.drawable.rd_transport);
        btnPulsa.setBackgroundResource(R.drawable.rd_mobile_postpaid);
        btnTravel.setBackgroundResource(R.drawable.rd_travel);
        btnOther.setBackgroundResource(R.drawable.rd_other);

        // Reloading here makes changes made on a detail screen appear when the user comes back.
        getData();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only after getData has run once; stop halts its dispatchers so no
        // further requests from it are processed.
        if (requestQueue != null) { requestQueue.stop(); }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with the exit animation turned off, to match the zero transitions used
        // when the detail screens are opened.
        finish();
        overridePendingTransition(0,0);
    }
}
