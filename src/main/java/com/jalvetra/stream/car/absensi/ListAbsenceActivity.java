/*
 * Shows the stored user's attendance records for one of the last three months. onCreate fills a
 * spinner with the current month and the two before it, keeping three parallel lists of 0-based
 * month, year and localized name. Picking an entry sets monthString and yearString and calls
 * getData. getData encrypts "user|month|year", sends it as the query value and, on a "true"
 * status, decrypts DataList into Items with date, check-in time, check-out time and description,
 * each "-" when the server sends it empty. AdapterRecycler draws each record and colors weekend
 * rows red.
 */
package com.jalvetra.stream.car.absensi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAbsenceActivity extends AppCompatActivity {
    RecyclerView recycler;
    RelativeLayout loading;
    Spinner spMonth;
    AdapterRecycler adapter;
    ArrayList<String> monthNames;

    ArrayList<Items> itemList;
    /**
     * monthArray, yearArray and monthNames are filled in the same loop, so index i of each
     * describes the same spinner entry.
     */
    ArrayList<Integer> monthArray;
    ArrayList<Integer> yearArray;

    /**
     * Hold the 1-based month and the year of the chosen spinner entry; they stay empty strings
     * until the first selection.
     */
    String monthString = "", yearString = "";
    /**
     * Start as today's month and year and are walked backwards by the loop below, so afterwards
     * they no longer hold the current month.
     */
    int month = 0, year = 0;
    String userid = "user01";
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_absence);

        this.getWindow().getDecorView().getRootView();

        loading = (RelativeLayout) findViewById(R.id.loading);
        spMonth = (Spinner) findViewById(R.id.spMonth);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), LinearLayoutManager.VERTICAL, false));

        int[] bulan = new int[]{
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
        };

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so January is 0 and December is 11.
        month = calendar.get(Calendar.MONTH); //get month value


        year = calendar.get(Calendar.YEAR);

        monthNames = new ArrayList<String>();
        monthArray = new ArrayList<Integer>();
        yearArray = new ArrayList<Integer>();
        int x;

        String languageToLoad = "id";
        Locale locale = new Locale(languageToLoad);
        // Locale.setDefault changes the default for the whole process, not only for this screen.
        Locale.setDefault(locale);

        // the current month and the two months before it
        for (x = 0; x < 3; x++) {
            // Names come from a calendar in the Asia/Jakarta zone with the Indonesian locale; only
            // day and month are set, so the year stays the current one, which does not affect the
            // month name.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jakarta"));
            SimpleDateFormat month_date = new SimpleDateFormat("MMMM", locale);
            // Mid-month, so that neither a shorter month nor the time zone moves the label into another month.
            cal.set(Calendar.DAY_OF_MONTH, 15);
            cal.set(Calendar.MONTH, month);
            String month_name = month_date.format(cal.getTime());
            monthArray.add(month);
            yearArray.add(year);
            monthNames.add(month_name);
            // Steps one month back and wraps January to December of the previous year: starting at
            // month 1 in year Y, the entries are (1, Y), (0, Y) and (11, Y-1).
            if (month == 0) {
                month = 11;
                year--;
            } else {
                month--;
            }
        }
        // The spinner lists names in loop order, so position 0 is the current month.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, monthNames);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMonth.setAdapter(dataAdapter);

        // The spinner also reports its initial selection after the adapter is set, which is what
        // starts the first load for the current month; nothing else in onCreate calls getData.
        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                // monthArray holds 0-based months while the request uses 1 to 12, so index 0
                // becomes "1".
                monthString = String.valueOf(monthArray.get(position) + 1);
                yearString = String.valueOf(yearArray.get(position));
                // Each selection starts a new request and earlier ones are not cancelled, so
                // whichever reply arrives last fills the list.
                getData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getData() {
        loading.setVisibility(View.VISIBLE);
        String storedUserId = Data.load(getApplicationContext(), Data.userId);
        // With month "3" the message is the stored id, then "|3|", then the year.
        String message = storedUserId + "|" + monthString + "|" + yearString;
        String encc = "";
        try{
            // If encryption throws, encc stays "" and the request goes out with an empty value.
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, message);
            // In a query string a bare '+' is read as a space, so it is escaped; other characters
            // of the cipher text are sent as they are.
            encc = encc.replace("+", "%2B");
        }catch(GeneralSecurityException e){

        }

        Contents.Log("encc", encc);

        final String API = "get?method=getabsencebyuserid&value=";

        Contents.Log("API", API);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Contents.Log("response", response);

                        try {
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length() - 1);
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.getString("Status");
                            // Any status other than "true" only hides the loading overlay; the
                            // current list stays and no toast is shown.
                            if (Status.equals("true")) {
                                String dataku = jsonObject.getString("DataList");
                                Contents.Log("dataku", dataku);
                                try {
                                    // If decryption throws, dataku keeps the raw DataList text and
                                    // is parsed as it stands.
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);
                                } catch (GeneralSecurityException e) {
                                }
                                itemList = new ArrayList<Items>();
                                JSONArray structure = new JSONArray(dataku);
                                Items item;
                                for (int i = 0; i < structure.length(); i++) {
                                    JSONObject data = (JSONObject) structure.get(i);
                                    item = new Items();

                                    // Each field becomes "-" when the server sends an empty
                                    // string; a missing key throws JSONException and ends the load
                                    // in the catch branch.
                                    String sTimeIn = data.get("strTimeIn").toString().equals("") ? "-" : data.get("strTimeIn").toString();
                                    String sTimeOut = data.get("strTimeOut").toString().equals("") ? "-" : data.get("strTimeOut").toString();
                                    item.desc = data.get("Description").toString().equals("") ? "-" : data.get("Description").toString();
                                    item.date = data.get("strDateCalendar").toString().equals("") ? "-" : data.get("strDateCalendar").toString();
                                    // substring(11) drops the first eleven characters, so a value
                                    // laid out as "yyyy-MM-dd HH:mm:ss" keeps only "HH:mm:ss".
                                    item.timeIn = sTimeIn.equals("-") ? "-" : sTimeIn.substring(11);
                                    item.timeOut = sTimeOut.equals("-") ? "-" : sTimeOut.substring(11);

                                    itemList.add(item);
                                }

                                // A new adapter per load replaces the previous month's rows; an
                                // empty array gives an empty list, with no separate empty view.
                                adapter = new AdapterRecycler(ListAbsenceActivity.this, itemList);
                                recycler.setAdapter(adapter);
                            }
                            loading.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            // A reply that is not the expected JSON hides the loading overlay and
                            // shows the connection-error toast, leaving the old rows.
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP failure; the visible result matches a malformed reply.
                Log.e("run", "Error! Please Try Again");
                loading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        }) {
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
        // A 300000 ms timeout with 0 retries gives each request a single attempt that may wait up
        // to five minutes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Dropping stored responses keeps a later load for the same month from being answered by
        // Volley's cache.
        requestQueue.getCache().clear();

    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the dispatcher threads of this screen's queue when the activity is destroyed.
            requestQueue.stop();
        }
        super.onDestroy();
    }


    /**
     * One attendance row; the getters return the fields unchanged and are what the adapter reads.
     */
    private class Items {
        public String date, timeIn, timeOut, desc, pemohon;

        String get_date() {
            return date;
        }

        String get_timeIn() {
            return timeIn;
        }

        String get_timeOut() {
            return timeOut;
        }

        String get_desc() {
            return desc;
        }
    }

    private class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.RecyclerViewHolder> {
        private ArrayList<Items> items;
        private Context context;
        private AppCompatActivity activity;

        AdapterRecycler(Context context, ArrayList<Items> dataset) {
            this.items = dataset;
            this.context = context;
            this.activity = (AppCompatActivity) context;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_widget_list_absence, parent, false);
            return new RecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            final Items current = items.get(position);
            holder.item_date.setText(current.get_date());
            holder.item_timeIn.setText(current.get_timeIn());
            holder.item_timeOut.setText(current.get_timeOut());
            // The description is compared in upper case, so "weekend" and "Weekend" also match.
            // Both branches set colors because holders are reused, and a row would otherwise keep
            // the red from an earlier record.
            if (current.get_desc().toUpperCase().equals("WEEKEND")) {
                holder.item_date.setTextColor(ContextCompat.getColor(context, R.color.red_text));
                holder.item_desc.setTextColor(ContextCompat.getColor(context, R.color.red_text));
            } else {
                holder.item_date.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.item_desc.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            holder.item_desc.setText(current.get_desc());
        }


        /**
         * Holds a row's four text views, looked up once when the holder is created.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            TextView item_date, item_timeIn, item_timeOut, item_desc;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                item_date = (TextView) itemView.findViewById(R.id.txtIsiDate);
                item_timeOut = (TextView) itemView.findViewById(R.id.txtIsiTimeOut);
                item_timeIn = (TextView) itemView.findViewById(R.id.txtIsiTimeIn);
                item_desc = (TextView) itemView.findViewById(R.id.txtIsiTimeDesc);

            }

        }
    }
}
