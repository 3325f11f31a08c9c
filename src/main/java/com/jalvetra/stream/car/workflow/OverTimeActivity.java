/*
 * Collects one overtime request (date, start and end time, place, project, optional customer and
 * description), gets its cost from the server and submits it. Picking a date or time writes the
 * shared calendar, and the picker listeners format it into read-only fields. Their text watchers
 * then run ValidationTime, which stores the hour and minute span and the next-day flag in fields,
 * and then getData, which fetches the cost into amount. LoadCustomer runs once at start to fill
 * the project and customer suggestions. Submit checks the fields in order, asks for confirmation,
 * and runs SubmitData, which posts the JSON that serialized builds from the same shared fields.
 */
package com.jalvetra.stream.car.workflow;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.ViewDialog;
import com.jalvetra.stream.car.ViewDialog2;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;

import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverTimeActivity extends AppCompatActivity {

    RelativeLayout loading;
    Button btnOffice,btnCustomer;
    EditText etAmount,etDate,etStartTime, etEndTime,etDuration,etDescription;
    TextView tvAmount,tvCustomerName,tvDuration;
    Button btnSubmit;
    /**
     * Cost from the last successful getData. It stays 0.0 until then, and a failed reply or a
     * non-"true" status keeps the previous value. serialized sends this value as Amount, not the
     * text shown in etAmount.
     */
    Double amount = 0.0;
    AutoCompleteTextView etCustomerName,etProjectName;
    /**
     * Span stored by the last ValidationTime call, already wrapped past midnight; getData sends it
     * and shows it as hours and minutes.
     */
    int diffHour = 0, diffMinute = 0;
    /**
     * etType is "start" or "end" and tells UpdateTimeEditText which field the shared time picker
     * writes. responseCustomer and response carry raw replies from doInBackground to onPostExecute
     * of LoadCustomer and SubmitData.
     */
    String etType = "", msgError = "",strTglFrom = "",responseCustomer ="",response ="",userID;
    /**
     * Kept in step with isOffice by the two place buttons; both defaults match the office choice.
     */
    String placeOvertime = "OFFICE";
    List<String> customerList, projectList;
    /**
     * flagNextDay is set by ValidationTime when the end time is before the start time, and
     * serialized sends it as FlagNextDay.
     */
    Boolean flagNextDay = false, isOffice = true;
    /**
     * One calendar backs both pickers: the date picker sets year, month and day, and the time
     * picker sets hour and minute. Each picker opens at the calendar's current values, so the end
     * picker starts at the last time chosen.
     */
    Calendar calendar ;
    /**
     * Created by the first getData call and reused for later ones; onDestroy stops it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_time);

        View viewActionBar = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, viewActionBar, getString(R.string.Lembur), false);
        loading = findViewById(R.id.loading);

        btnOffice = findViewById(R.id.btnOffice);
        btnCustomer = findViewById(R.id.btnCustomer);
        etAmount= findViewById(R.id.etAmount);
        tvAmount = findViewById(R.id.tvAmount);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvDuration= findViewById(R.id.tvDuration);
        etDuration= findViewById(R.id.etDuration);
        btnSubmit= findViewById(R.id.btnSubmit);

        etStartTime = findViewById(R.id.etTimeFrom);
        etEndTime = findViewById(R.id.etTimeTo);
        etDate= findViewById(R.id.etDate);
        etDescription = findViewById(R.id.etRemarks);
        etCustomerName = findViewById(R.id.etCustomerName);
        etProjectName = findViewById(R.id.etProjectName);


        // Start and end cannot be typed into or focused, so only the time picker fills them. Their
        // text is therefore always in the HH:mm form that ValidationTime parses.
        etStartTime.setInputType(InputType.TYPE_NULL);
        etEndTime.setInputType(InputType.TYPE_NULL);
        etStartTime.setKeyListener(null);
        etStartTime.setFocusable(false);
        etEndTime.setKeyListener(null);
        etEndTime.setFocusable(false);

        // The date is likewise written only by the picker, in the dd-MMM-yyyy form that getData
        // and serialized send as they find it.
        etDate.setInputType(InputType.TYPE_NULL);
        etDate.setFocusable(false);
        etDate.setKeyListener(null);

        // serialized sends this as EmpID.
        userID =  Data.load(getApplicationContext(), Data.userId);
        // Fills the customer and project suggestions.
        new LoadCustomer().execute();


        calendar = Calendar.getInstance();


        etDescription.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                etDescription.setError(null);
            }
        });
        etProjectName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               etProjectName.setError(null);
            }
        });
        etCustomerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                etCustomerName.setError(null);
            }
        });
        // Checks run in this order and stop at the first empty field, which gets a dialog and an
        // error mark. The project is required for both places, the customer only for the customer
        // place. Nothing here checks that a cost has been fetched.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(etDate.getText().toString().isEmpty()) {
                   ViewDialog alert = new ViewDialog();
                   alert.showDialog(OverTimeActivity.this, getString(R.string.dateEmpty));
                   etDate.setError(getString(R.string.TidakBolehKosong));
               } else if(etStartTime.getText().toString().isEmpty()){
                   ViewDialog alert = new ViewDialog();
                   alert.showDialog(OverTimeActivity.this, getString(R.string.OvertimeTimeStartRequired));
                   etStartTime.setError(getString(R.string.TidakBolehKosong));
               }  else if(etEndTime.getText().toString().isEmpty()){
                   ViewDialog alert = new ViewDialog();
                   alert.showDialog(OverTimeActivity.this, getString(R.string.OvertimeTimeEndRequired));
                   etEndTime.setError(getString(R.string.TidakBolehKosong));
               } else if(etProjectName.getText().toString().equals("")){
                   ViewDialog alert = new ViewDialog();
                   alert.showDialog(OverTimeActivity.this, getString(R.string.projectEmpty));
                   etProjectName.setError( getString(R.string.TidakBolehKosong));
               } else if(etCustomerName.getText().toString().equals("") && !isOffice){
                   ViewDialog alert = new ViewDialog();
                   alert.showDialog(OverTimeActivity.this, getString(R.string.customerEmpty));
                   etCustomerName.setError( getString(R.string.TidakBolehKosong));
               } else if(etDescription.getText().toString().equals("")){
                   ViewDialog alert = new ViewDialog();
                   alert.showDialog(OverTimeActivity.this, getString(R.string.descriptionEmpty));
                   etDescription.setError( getString(R.string.TidakBolehKosong));
               } else {
                   // Only the confirmation's positive button sends the request; it closes the
                   // dialog first and then starts SubmitData.
                   final ViewDialog2 dialog = new ViewDialog2();
                   dialog.showDialog(OverTimeActivity.this,  getString(R.string.Konfirmasi));
                   dialog.dialogPositive.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view){
                           dialog.dialog.dismiss();
                           new SubmitData().execute();
                       }
                   });
               }
            }
        });


        // Assigned before any click can open a picker; the two listener fields are declared after
        // ValidationTime.
        time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                calendar.set(Calendar.MINUTE, selectedMinute);
                UpdateTimeEditText();
            }
        };

        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                UpdateDateEditText();
            }
        };

        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etDate.setError(null);
                DatePickerDialog();
            }
        });

        etStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etStartTime.setError(null);
                etType = "start";
                TimePickerDialog();
            }
        });

        etEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etEndTime.setError(null);
                etType = "end";
                TimePickerDialog();
            }
        });

        // Hiding the customer field keeps its text, and serialized reads that text whatever place
        // is chosen.
        btnOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOffice.setBackgroundResource(R.drawable.office_color);
                btnCustomer.setBackgroundResource(R.drawable.customer_bw);
                isOffice= true;
                tvCustomerName.setVisibility(View.GONE);
                etCustomerName.setVisibility(View.GONE);
                placeOvertime = "OFFICE";
            }
        });

        btnCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOffice.setBackgroundResource(R.drawable.office_bw);
                btnCustomer.setBackgroundResource(R.drawable.customer_color);
                tvCustomerName.setVisibility(View.VISIBLE);
                etCustomerName.setVisibility(View.VISIBLE);
                isOffice= false;
                placeOvertime = "CUSTOMER";
            }
        });

        // Runs on each date change, including each pick, and recomputes the span and cost once
        // both times are set.
        etDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String timeFrom= etStartTime.getText().toString(), timeTo= etEndTime.getText().toString();
                if(!timeTo.equals("") && !timeFrom.equals("")){
                    // ValidationTime has to run before getData in every watcher, because getData
                    // reads the diffHour and diffMinute it stores.
                    if(ValidationTime(timeFrom,timeTo)) {
                        getData();
                    } else {
                        etEndTime.setError(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A new start time recomputes the span only if an end time is already set, and fetches a
        // cost only when a date is also set.
        etStartTime.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String timeFrom= etStartTime.getText().toString(), timeTo= etEndTime.getText().toString();
                if(!timeTo.equals("")){
                    if(ValidationTime(timeFrom,timeTo)) {
                        if(!etDate.getText().toString().equals("")){
                            getData();
                        }
                    } else {
                        etEndTime.setError(null);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // The mirror of the start watcher: it needs a start time, then a date before it fetches.
        etEndTime.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String timeFrom= etStartTime.getText().toString(), timeTo= etEndTime.getText().toString();
                if(!timeFrom.equals("")){
                    if(ValidationTime(timeFrom,timeTo)) {
                        if(!etDate.getText().toString().equals("")){
                            getData();
                        }
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Opens at the calendar's current date. dpd itself handles both buttons, so the positive one
     * delivers the choice to the date listener.
     */
    private  void DatePickerDialog(){
        final DatePickerDialog dpd ;
        // This changes the process-wide default locale. Later default-locale formatting in this
        // activity then uses English: the month abbreviation in UpdateDateEditText and the
        // grouping in getData.
        Locale.setDefault(Locale.ENGLISH);
        dpd =new DatePickerDialog(this, date,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setButton(DialogInterface.BUTTON_POSITIVE, "OKE", dpd);
        dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", dpd);
        dpd.show();
    }

    /**
     * A 24-hour picker (last argument true) opened at the calendar's hour and minute; its result
     * goes to time, which writes the field named by etType.
     */
    private void TimePickerDialog(){
        new TimePickerDialog(OverTimeActivity.this, time, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true).show();
    }

    private void UpdateTimeEditText() {
        String myFormat = "HH:mm";
        // Only hour and minute are formatted, so the date part of the shared calendar has no
        // effect on the time fields.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        if(etType.equals("start")){
            etStartTime .setText(sdf.format(calendar.getTime()));
        }
        if(etType.equals("end")) {
            etEndTime .setText(sdf.format(calendar.getTime()));
        }
    }

    private void UpdateDateEditText() {
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        String myFormats = "dd-MM-yyyy";
        SimpleDateFormat sdfs = new SimpleDateFormat(myFormats, Locale.getDefault());

        strTglFrom = sdfs.format(calendar.getTime());
        // The field shows the month as an abbreviation, which is English once DatePickerDialog has
        // set the default locale.
        etDate .setText(sdf.format(calendar.getTime()));
    }

    /**
     * Parses both HH:mm strings onto the same day and splits their millisecond difference into
     * hours and minutes, saved in diffHour and diffMinute, with the wrap saved in flagNextDay. For
     * example, 08:15 to 17:40 gives 33900000 ms, which is 9 h 25 min and not next day, and equal
     * times give 0 h 0 min. If a parse fails, all three fields keep their values. The method
     * returns true in every case.
     */
    public boolean ValidationTime(String timeFrom, String timeTo){

        long difference =0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date _tglFrom =  sdf.parse(timeFrom);
            SimpleDateFormat outSDF = new SimpleDateFormat("HHmm");
            String strOutFrom = outSDF.format(_tglFrom);

            Date _tglTo =  sdf.parse(timeTo);
            String strOutTo = outSDF.format(_tglTo);
            difference = _tglTo.getTime() - _tglFrom.getTime();

            // days is 0 for any two times of one day, because the difference stays under 24 hours.
            // Division truncates toward zero, so a negative difference gives negative hours and
            // minutes at this point.
            int days = (int) (difference / (1000*60*60*24));
            int hours = (int) ((difference - (1000*60*60*24*days)) / (1000*60*60));
            diffHour = hours;
            int min = (int) (difference - (1000*60*60*24*days) - (1000*60*60*hours)) / (1000*60);

            diffMinute = min;
            // an end before the start means the overtime ends on the next day
            flagNextDay= false;
            if(difference<0){
                flagNextDay= true;
            }

            // A negative difference wraps onto the next day. In the 22:30 to 01:15 example, -21
            // becomes 3 hours here. The minute step below then turns -15 into 45 and 3 into 2,
            // which gives 2 h 45 min; 18:30 to 18:00 gives 0 and -30, so 23 h 30 min.
            if( difference< 0){
                diffHour+=24 ;
            }

            // Only a negative difference can leave negative minutes, since a positive one leaves a
            // non-negative remainder.
            if(diffMinute<0) {
                diffMinute+=60 ;
                diffHour = diffHour - 1;
            }
            Log.d("hour", String.valueOf(diffHour));
            Log.d("minute", String.valueOf(diffMinute));


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    DatePickerDialog.OnDateSetListener date;
    TimePickerDialog.OnTimeSetListener time;



    /**
     * Builds the submit payload from the current field texts and the shared fields. Gson uses the
     * overTime field names as JSON keys, so renaming them changes the keys that are sent. Start
     * and end both use the displayed date joined by a space to their time, and FlagNextDay marks
     * an end that falls on the next day.
     */
    String serialized() {
        overTime overtime = new overTime();
        overtime.EmpID = userID;
        overtime.CustomerName = etCustomerName.getText().toString();
        overtime.ProjectName = etProjectName.getText().toString();
        overtime.Amount = amount;
        overtime.Description = etDescription.getText().toString();
        overtime.strStartDate = etDate.getText().toString() + " " + etStartTime.getText().toString() ;
        overtime.strEndDate = etDate.getText().toString() + " " +etEndTime.getText().toString() ;
        overtime.Place = placeOvertime;
        overtime.DirectSuperiorID = "";
        overtime.FlagNextDay = flagNextDay;


        Gson gson = new Gson();
        String json = gson.toJson(overtime);
        // The first two steps unwrap a quoted "[{...}]" text into a raw array, and the third
        // escapes every quote, so {"Place":"OFFICE"} becomes {\"Place\":\"OFFICE\"}. The last step
        // turns a quote that Gson had already escaped, which is now backslash, backslash, quote,
        // back into \".
        json = json.replace("\"[{\\", "[{\\");
        json = json.replace("}]\"", "}]");
        json = json.replace("\"", "\\\"");
        json = json.replace("\\\\\"", "\\\"");
        return  json;
    }

    /**
     * Sends the date text and the span as "date|hours|minutes", encrypted by INTIKOMCRYYPT with
     * Data.ENCRY, to the getovertimecost query; a span of 9 h 25 min ends the value in "|9|25".
     * When the Status is "true", Message is read as the cost and the duration and amount are
     * shown.
     */
    private void getData() {
        loading.setVisibility(View.VISIBLE);
        String value = etDate.getText() + "|" + String.valueOf(diffHour) +"|" + String.valueOf(diffMinute) ;
        String encc= "";
        try{
            final String encrypted = INTIKOMCRYYPT.encrypt(Data.ENCRY, value);
            // A '+' in a query string reads as a space, so it is sent as %2B. If encryption
            // throws, encc stays empty and the request still goes out with an empty value.
            encc = encrypted.replace("+", "%2B");

        }
        catch (GeneralSecurityException e)
        {

        }
        Contents.Log("encc",encc);
        String API="get?method=getovertimecost&value=";
        Contents.Log("API",API);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API+encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            // The reply is a JSON object wrapped as a JSON string: escaped quotes
                            // are unescaped and the first and last characters (the outer quotes)
                            // are cut before parsing. LoadCustomer and SubmitData read their
                            // replies the same way.
                            String responses =  response.replace("\\" + "\"", "\"");
                            responses = responses.substring(1, responses.length() - 1);
                            JSONObject jObj = new JSONObject(responses);
                            String Status = jObj.getString("Status");
                            String Message = jObj.getString("Message");

                            if(Status.equals("true")){
                                tvDuration.setVisibility(View.VISIBLE);
                                etDuration.setVisibility(View.VISIBLE);
                                amount = Double.parseDouble(Message);
                                // "#,###" drops the decimals with half-even rounding and groups
                                // thousands, so 1250000.0 shows as 1,250,000 under English
                                // grouping.
                                DecimalFormat formatter = new DecimalFormat("#,###");
                                String AmountFormatted = formatter.format(amount);
                                etDuration.setText(diffHour + " Jam "+ diffMinute + " Menit");
                                etAmount.setText("Rp. "+ AmountFormatted);
                            }
                            // The overlay is hidden for either status; a status other than "true"
                            // changes nothing else on screen.
                            loading.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("run","Error! Please Try Again");
                        loading.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                    }
                }) {
        };

        // Created lazily so that all cost requests share one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(OverTimeActivity.this);
        }
        requestQueue.add(stringRequest);
        // Clears the queue's cache each time a cost request is queued.
        requestQueue.getCache().clear();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so that queued cost requests do not run once the activity
        // is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Fetches customers and projects once at start. DataList comes encrypted and is decrypted,
     * while DataListExtract is read as plain JSON. Each list gets a "--Choose--" entry first, then
     * each item's customerName.
     */
    private class LoadCustomer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getallcustomer0&value=");
                client.Execute(RESTClient.RequestMethod.GET);
                // If the call throws, responseCustomer keeps its earlier value, empty at start.
                // The substring in onPostExecute then throws, and the outer catch leaves both
                // fields without suggestions.
                responseCustomer = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                responseCustomer = responseCustomer.replace("\\" + "\"", "\"");
                responseCustomer = responseCustomer.substring(1, responseCustomer.length() - 1);
                JSONObject jObj = new JSONObject(responseCustomer);
                String Status = jObj.get("Status").toString();

                if (Status.equalsIgnoreCase("true")) {

                    String dataku = jObj.get("DataList").toString();
                    String dataExtra = jObj.get("DataListExtract").toString();

                    // If decryption throws, dataku keeps the encrypted text, the JSONArray parse
                    // below fails, and no suggestions are set.
                    try{
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    }
                    catch (GeneralSecurityException e)
                    {

                    }


                    JSONArray customerArray = new JSONArray(dataku);
                    JSONArray projectArray = new JSONArray(dataExtra);
                    customerList = new ArrayList<String>();
                    customerList.add("--Choose--");
                    for (int i = 0; i < customerArray.length(); i++) {
                        JSONObject customer = (JSONObject) customerArray.get(i);
                        customerList.add(customer.get("customerName").toString());
                    }

                    projectList = new ArrayList<String>();
                    projectList.add("--Choose--");
                    for (int i = 0; i < projectArray.length(); i++) {
                        JSONObject project = (JSONObject) projectArray.get(i);
                        projectList.add(project.get("customerName").toString());
                    }
                    etCustomerName.setSelection(0);
                    ArrayAdapter<String> customerListAdapter =
                            new ArrayAdapter<String>(OverTimeActivity.this, android.R.layout.simple_list_item_1, customerList);
                    // A threshold of 1 shows suggestions from the first character typed.
                    etCustomerName.setThreshold(1);
                    etCustomerName.setAdapter(customerListAdapter);

                    etProjectName.setSelection(0);
                    ArrayAdapter<String> projectListAdapter =
                            new ArrayAdapter<String>(OverTimeActivity.this, android.R.layout.simple_list_item_1, projectList);
                    etProjectName.setThreshold(1);
                    etProjectName.setAdapter(projectListAdapter);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hidden whatever happened above, including a failed parse.
            loading.setVisibility(View.GONE);

        }
    }

    /**
     * Posts serialized() as the Value parameter to insertovertime and reads the reply in the same
     * wrapped form as getData.
     */
    private class SubmitData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String overtimeCreate = serialized();

                RESTClient client = new RESTClient(Data.BASE_URL +"insert?method=insertovertime" );
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value" , overtimeCreate);
                client.Execute(RESTClient.RequestMethod.POST);
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                response = response.replace("\\" + "\"", "\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jObj = new JSONObject(response);
                String Status = jObj.get("Status").toString();
                String Message = jObj.get("Message").toString();
                // On "true" the activity finishes. Otherwise Detail is read before Message is
                // checked, so a failure reply without Detail throws into the catch and no dialog
                // is shown. The "expired" message builds its text from Detail as a number of days;
                // any other Message is shown as it is.
                if(Status.equalsIgnoreCase("true")) {
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    String Detail = jObj.get("Detail").toString();
                    if(Message.equals("expired")){
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(OverTimeActivity.this, "Claim request failed, Receipt date cannot back date more than "+ Detail +" Days from claim date");
                    } else {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(OverTimeActivity.this, Message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs in every case, including after finish has been called.
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Gson writes these field names as the JSON keys of the submit payload. Amount goes out as a
     * number and FlagNextDay as a boolean; serialized always leaves DirectSuperiorID empty.
     */
    class overTime {
        String EmpID ="", DirectSuperiorID ="" ;
        Double Amount = 0.0;
        String strStartDate = "",strEndDate = "";
        String Place = "";
        String Description = "";
        String CustomerName ="";
        String ProjectName ="";
        Boolean FlagNextDay = false;

    }
}
