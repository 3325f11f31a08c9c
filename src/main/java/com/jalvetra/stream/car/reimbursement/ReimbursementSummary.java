/*
 * Shows an employee's reimbursement totals for the current month and year, one row per category,
 * filtered by a claim status picked from a spinner. Picking a status or pulling to refresh starts
 * a LoadDataForActivity task. Its background step sends a GET carrying an encrypted userId|status
 * value. Its UI step unwraps the quoted JSON answer, decrypts the monthly list, reads the yearly
 * list and folds both into five fixed rows, with medical subtypes summed into one Medical row. The
 * rows go to ListMyTotalPlafonAdapter. The spinner is filled only after its listener is set, so
 * its first selection starts the first load.
 */
package com.jalvetra.stream.car.reimbursement;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;

import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReimbursementSummary extends AppCompatActivity {
    /**
     * response is written by getRequestList on a background thread and copied by the task that
     * called it; null marks a failed request.
     */
    String DirectSuperiorName, response, userId;
    String rowsPerPage;
    RelativeLayout loading, no_data;
    /**
     * mItems holds the rows shown in the list, and each successful load replaces it with a new
     * list of five rows.
     */
    List<ListMyTotalPlafonItem> mItems, mItems2;

    Spinner spStatus;
    List<String> tipeStatusList;
    ListMyTotalPlafonItem item,item2;

    ListView lv,lvyear;
    SwipeRefreshLayout swipeContainer;
    /**
     * strStatus holds the spinner's current text and becomes the status part of the request value;
     * it stays null until the spinner reports its first selection.
     */
    String strStatus;
    final String ARG_SECTION_NUMBER = "section_number";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimbursement_summary);
        View view = this.getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "RINGKASAN", false);

        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        loading.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);

        TextView txt_date = (TextView)findViewById(R.id.txt_date);
        txt_date.setText(Data.getCurentDate());

        userId = Data.load(getApplicationContext(), Data.userId);
        rowsPerPage = String.valueOf(Data.rowsPerPage);
        DirectSuperiorName = Data.load(getApplicationContext(), Data.DirectSuperiorName);
        lv  = (ListView) view.findViewById(R.id.lvPlafon);

        spStatus = (Spinner) view.findViewById(R.id.spStatus);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);


        // Refresh reloads with whatever status was last selected. The pull indicator is cleared at
        // once, and the loading overlay shows progress while the task runs.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadDataForActivity().execute();
                swipeContainer.setRefreshing(false);
            }
        });

        // Every selection reloads the summary for that status, including the selection the spinner
        // reports after its adapter is set.
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strStatus =spStatus.getSelectedItem().toString();

                new LoadDataForActivity().execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // initializedata runs after the listener is attached, so the spinner's initial selection
        // of PAID reaches onItemSelected and starts the first load.
        initializedata();

    }

    /**
     * Fills the spinner with the four claim statuses. Their text is sent to the server as written,
     * and PAID, being first, is the one selected on opening.
     */
    public void initializedata(){
        tipeStatusList = new ArrayList<String>();
        tipeStatusList.add("PAID");
        tipeStatusList.add("APPROVED");
        tipeStatusList.add("NEW");
        tipeStatusList.add("REJECTED");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, tipeStatusList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStatus.setAdapter(dataAdapter);
    }
    /**
     * Runs on the task's background thread and leaves its answer in the response field for the
     * calling task to copy.
     */
    private void getRequestList() {
        try {
            // For example, userId 42 and status PAID give the value 42|PAID before encryption.
            String valueEncrypt = userId+"|"+strStatus;
            Log.d("valueEncrypt",valueEncrypt);
            String encc = "";
            try {
                encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,valueEncrypt);
                // A plus sign would be read as a space in the query string, so it is sent as %2B.
                // If encryption throws, encc stays empty and the request still goes out.
                encc = encc.replace("+","%2B");
            }
            catch (GeneralSecurityException ge){
            }
            Log.d("encc",encc);
            RESTClient client = new RESTClient(Data.BASE_URL  + "get?method=getDetailtotalreimbursementclaimemployeeID&value="+encc);
            client.Execute(RESTClient.RequestMethod.GET);
            response = client.getResponse();
        } catch (Exception e) {
            // A failed request leaves no answer, so the last one is not shown again.
            response = null;
            e.printStackTrace();
        }
    }

    /**
     * Each refresh or status change starts a new task, which replaces mItems. Each task keeps its
     * own copy of the answer, since the next task's request writes the shared response field.
     */
    private class LoadDataForActivity extends AsyncTask<Void, Void, Void> {
        String response;

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            getRequestList();
            response = ReimbursementSummary.this.response;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The response is a quoted JSON string: unescape inner quotes and strip the outer ones
                response = response.replace("\\\"","\"");
                // For example, a body of "{\"Status\":true}" becomes {"Status":true} after these
                // two steps.
                response = response.substring(1,response.length()-1);

                JSONObject jsonObject = new JSONObject(response);
                mItems = new ArrayList<>();
                mItems2 = new ArrayList<>();
                // Status is compared as text, so a boolean true and the string "true" both pass.
                // On any other value no adapter is set, and the list keeps the rows of the
                // previous load.
                String Status = jsonObject.get("Status").toString();
                if("true".equals(Status)) {
                    String dataku = jsonObject.get("DataList").toString();
                    String data2 = jsonObject.get("DataListExtract").toString();
                    try {
                        // Only DataList goes through decryption; DataListExtract is parsed as
                        // sent. If decryption throws, dataku keeps the raw text and the JSONArray
                        // constructor below fails unless that text is already an array.
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY,dataku);
                    }catch (GeneralSecurityException gs){

                    }
                    Log.d("LoadLastRequest data2",data2);
                    Log.d("LoadLastRequest dataku",dataku);
                    JSONArray structure = new JSONArray(dataku);
                    JSONArray structure2 = new JSONArray(data2);

                    ArrayList<String> listPerMonth = new ArrayList();
                    // Each slot starts at IDR 0, so a category the server omits still shows a
                    // value. Slot i pairs with the label at the same index in
                    // listTipeReimbursement.
                    for (int i = 0; i <= 5; i++)
                        listPerMonth.add("IDR 0");
                    ArrayList<String> listPerYear = new ArrayList();
                    for (int i = 0; i <= 5; i++)
                        listPerYear.add("IDR 0");
                    ArrayList<String> listTipeReimbursement = new ArrayList();
                    // The medical subtypes add up into the one Medical row.
                    double medicalPerMonth = 0, medicalPerYear = 0;
                    listTipeReimbursement.add("Transport Online");
                    listTipeReimbursement.add("Uang Makan");
                    listTipeReimbursement.add("Medical");
                    listTipeReimbursement.add("Pulsa");
                    listTipeReimbursement.add("Lainnya");

                    for (int i = 0; i < structure.length(); i++) {
                        JSONObject data = (JSONObject) structure.get(i);
                        item = new ListMyTotalPlafonItem();
                        String claimamount = data.get("TotalPerMonthPerType").toString();
                        Double amount = Double.parseDouble(claimamount);
                        // The #,### part groups thousands and the .00 part forces two decimals, so
                        // 1234567.5 becomes 1,234,567.50.
                        DecimalFormat formatter = new DecimalFormat("#,###.00");
                        String AmountFormatted = formatter.format(amount);
                        claimamount = "IDR " + AmountFormatted;
                        String type = data.get("reimbursement_type").toString();

                        // Subtypes are compared lower-cased, so RAWAT INAP and Rawat Inap both map
                        // to Medical; other types keep the server's text.
                        String reimbursementType =
                                ((type.toLowerCase().equals("rawat inap")
                                        || type.toLowerCase().equals("rawat jalan")
                                        || type.toLowerCase().equals("rawat gigi")
                                        || type.toLowerCase().equals("kacamata")
                                        || type.toLowerCase().equals("kaca mata"))
                                        ? "Medical"
                                        : type);
                        item.reimbursementType = reimbursementType;

                        // Monthly slot matching is exact and case-sensitive on the mapped type,
                        // unlike the yearly loop below, which compares upper-cased names. A later
                        // row of the same type overwrites the earlier slot, except that medical
                        // rows add up.
                        switch (reimbursementType) {
                            case "Transport Online":
                                listPerMonth.set(0, claimamount);
                                break;
                            case "Uang Makan":
                                listPerMonth.set(1, claimamount);
                                break;
                            case "Medical":
                                // Medical amounts are added before formatting, so rawat jalan
                                // 100000 and kacamata 50000 in one month show IDR 150,000.00.
                                medicalPerMonth += amount;
                                listPerMonth.set(2, "IDR " + formatter.format(medicalPerMonth));
                                break;
                            case "Pulsa":
                                listPerMonth.set(3, claimamount);
                                break;
                            case "Lainnya":
                                listPerMonth.set(4, claimamount);
                                break;
                        }
                    }

                    for (int i = 0; i < structure2.length(); i++) {
                        JSONObject data = (JSONObject) structure2.get(i);
                        String claimamount = data.get("TotalPerYearPerType").toString();
                        Double amount = Double.parseDouble(claimamount);
                        DecimalFormat formatter = new DecimalFormat("#,###.00");
                        String AmountFormatted = formatter.format(amount);
                        // The # pattern prints no leading zero, so a zero amount formats as .00
                        // and is shown as IDR 0.0 instead.
                        if(AmountFormatted.equals(".00")) {
                            claimamount = "IDR 0.0";
                        }
                        else {
                            claimamount = "IDR " + AmountFormatted;
                        }
                        String type = data.get("reimbursement_type").toString();
                        // A later row of the same type overwrites the earlier one, except that
                        // medical rows add up. The label takes the server's spelling, except that
                        // medical subtypes are labelled "Medical".
                        if(type.toUpperCase().equals("TRANSPORT ONLINE")) {
                            listPerYear.set(0, claimamount);
                            listTipeReimbursement.set(0,type);
                        }
                        else if(type.toUpperCase().equals("UANG MAKAN")) {
                            listPerYear.set(1, claimamount);
                            listTipeReimbursement.set(1,type);
                        }
                        else if(type.toUpperCase().equals("MEDICAL") || type.toUpperCase().equals("RAWAT JALAN") || type.toUpperCase().equals("RAWAT INAP")|| type.toUpperCase().equals("RAWAT GIGI") || type.toUpperCase().equals("KACAMATA") || type.toUpperCase().equals("KACA MATA")) {
                            medicalPerYear += amount;
                            // The sum is checked for zero directly because formatting 0 would give
                            // .00. For example, yearly rows of 200000 and 0 still show IDR
                            // 200,000.00.
                            listPerYear.set(2, medicalPerYear == 0 ? "IDR 0.0" : "IDR " + formatter.format(medicalPerYear));
                            listTipeReimbursement.set(2,"Medical");
                        }
                        else if(type.toUpperCase().equals("PULSA")) {
                            listPerYear.set(3, claimamount);
                            listTipeReimbursement.set(3,type);
                        }
                        else if(type.toUpperCase().equals("LAINNYA")){
                            listPerYear.set(4, claimamount);
                            listTipeReimbursement.set(4,type);
                        }
                    }
                    // Builds one row per label, taking the month and year totals at the same
                    // index, so the row order never depends on the order of the server's lists.
                    for (int i = 0; i < listTipeReimbursement.size(); i++) {
                        item = new ListMyTotalPlafonItem();
                        item.totalPerMonth = listPerMonth.get(i);
                        item.TotalPerYearPerType = listPerYear.get(i);
                        item.reimbursementType = listTipeReimbursement.get(i);
                        mItems.add(item);
                    }


                    // A new adapter is set on each successful load, so the list shows exactly the
                    // rows just built.
                    lv.setAdapter(new ListMyTotalPlafonAdapter(getApplicationContext(), mItems));
                }
            } catch (Exception e) {
                // Any parse or format failure, such as a missing key or a non-numeric amount, ends
                // the whole load here with a toast and keeps the previous rows.
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Binds each ListMyTotalPlafonItem to a row of item_reimbursement_summary showing its type,
     * month total and year total.
     */
    private class ListMyTotalPlafonAdapter extends ArrayAdapter<ListMyTotalPlafonItem> {

        ListMyTotalPlafonAdapter(Context context, List<ListMyTotalPlafonItem> items) {
            super(context, R.layout.item_reimbursement_summary, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only a new row is inflated and has its three text views looked up. A recycled row
            // brings its ViewHolder in the tag, and all three texts are set again below, so no
            // stale value remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_reimbursement_summary, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvPerMonth = (TextView) convertView.findViewById(R.id.tvTotalPerMonth);
                viewHolder.tvPerYear = (TextView) convertView.findViewById(R.id.tvTotalPerYear);
                viewHolder.tvTypePlafon = (TextView) convertView.findViewById(R.id.tvType);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ListMyTotalPlafonItem item = getItem(position);
            viewHolder.tvPerMonth.setText(item.totalPerMonth);
            viewHolder.tvPerYear.setText(item.TotalPerYearPerType);
            viewHolder.tvTypePlafon.setText(item.reimbursementType);

            return convertView;
        }

        private class ViewHolder {
            TextView tvTypePlafon, tvPerMonth, tvPerYear;
        }
    }

    /**
     * One summary row. Both totals are already formatted strings with the IDR prefix, so the
     * adapter shows them as they are.
     */
    class ListMyTotalPlafonItem {
        String reimbursementType;
        String totalPerMonth;
        String TotalPerYearPerType;
    }


    @Override
    public void onBackPressed() {
        // Calling overridePendingTransition with zeros right after finish closes the screen
        // without an exit animation.
        finish();
        overridePendingTransition (0,0);
    }
}
