/*
 * Runs a business-trip expense request form. It loads per-currency meal and pocket-money rate
 * tables and a division list from the service, lets the user pick trip dates and enter costs,
 * keeps a running total, and posts the request as an escaped JSON string. LoadCustomer's result
 * fills the currency spinner, and the spinner's selection sets the daily rates in uangMakan and
 * uangAllowance. Every amount watcher writes into a shared double field and then calls Calculate.
 * Calculate multiplies the daily rates by totalDay from countTripDays and sums everything into
 * totalRequest. serialized packs those fields into a biayaDinas object, which SubmitBiayaDinas
 * posts.
 */
package com.jalvetra.stream.car.biaya_dinas;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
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
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiayaDinasActivity extends AppCompatActivity {

    /**
     * etUangSaku and etUangMakan show computed trip totals, while etUangSakuDesc and
     * etUangMakanDesc hold the per-day rates those totals are built from; etTotal shows the
     * currency-prefixed grand total.
     */
    EditText etStartDate, etEndDate, etTujuan, etKeterangan, etHotel, etTransport,
            etUangSaku, etUangSakuDesc, etUangMakan, etUangMakanDesc, etOther, etEntertain, etKepentingan,
            etTotal, etExchange;
    Button btnSave;
    Switch swBiayaDinas;
    RelativeLayout loading, rlExpense, rlExchange, rlKeterangan;
    /**
     * userID comes from shared preferences and is sent with the request; posisionCode is matched
     * against each rate entry's positioncode to pick this user's meal and pocket-money rates.
     */
    String userID, posisionCode;
    Spinner spBU, spCurrency, spKepentingan;
    Calendar calendar;
    DatePickerDialog.OnDateSetListener date;
    AutoCompleteTextView  etProjectName, etCustomerName;
    ArrayList<String> customerList, projectList, currencyList, divisionList, variableList, purposeList;
    JSONArray objCurrency;
    /**
     * The response strings start empty so that, if the background fetch throws before assigning
     * them, onPostExecute still has a String to work on; its substring and JSON parse then fail
     * and are caught.
     */
    String responseCustomer = "";
    String responseUangMakan;
    String responseUangSaku;
    String responseDivision = "";
    String type = "";

    /**
     * Per-currency rate tables set by LoadCustomer: element 0 of the decrypted list supplies
     * resultUangMakan and element 1 supplies resultUangSaku. Both stay null until that load
     * succeeds.
     */
    JSONArray resultUangMakan, resultUangSaku;

    String response, responseVariableDinas = "";
    /**
     * Key listener taken from etOther, an ordinary editable field, so a read-only rate field can
     * be made typable again by handing it this listener.
     */
    private KeyListener listener;
    private RequestQueue requestQueue;

    /**
     * Parsed from the stored profile's ranking_code; stays 0 when there is no profile, the code is
     * null or "-", or the key cannot be read.
     */
    int levelKaryawan = 0;
    /**
     * Inclusive trip length from countTripDays, for example a start on the 3rd and an end on the
     * 5th gives 3. It is 0 while either date is empty or unparsable, and it is reset to 0 when a
     * date is rejected.
     */
    long totalDay = 0;
    /**
     * allowance and meals are the whole-trip pocket money and meal totals produced by Calculate;
     * usdToIdr is written only by loadUsdRate.
     */
    double allowance = 0, meals = 0, allowanceCount = 0, usdToIdr = 0;
    /**
     * Each uang field holds the number parsed from its amount field, or the rate chosen by the
     * currency listener. totalRequest is the sum Calculate clamps to zero or more, and it is what
     * serialized sends.
     */
    double uangHotel = 0, uangAllowance = 0, uangEntertain = 0, uangMakan = 0, uangTransport = 0, uangLain = 0,totalRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile JSON and user id come from the "MyPref" preferences file; a missing key
        // yields an empty string, which skips the profile parse below.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
        String responseProfile = pref.getString("responseProfile", "");
        userID = pref.getString("userId", "");
        posisionCode = Data.load(getApplicationContext(), Data.Posision_Code);
        if (!responseProfile.equals("")) {
            try {
                JSONObject structure = new JSONObject(responseProfile);
                // org.json reports a JSON null as equal to null, so a null ranking_code or "-"
                // gives level 0; any other value is parsed as an integer.
                levelKaryawan = (structure.get("ranking_code").equals(null) || (structure.get("ranking_code").toString().equals("-"))) ? 0 : Integer.valueOf(structure.get("ranking_code").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.activity_biaya_dinas);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View view = this.getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "FORM PERJALAN DINAS", false);
        btnSave = (Button) findViewById(R.id.btnSubmit);
        etStartDate = (EditText) findViewById(R.id.etMulaiTugas);
        etEndDate = (EditText) findViewById(R.id.etAkhirTugas);
        etTujuan = (EditText) findViewById(R.id.etTujuan);
        etKeterangan = (EditText) findViewById(R.id.etKeterangan);
        etHotel = (EditText) findViewById(R.id.etHotel);
        etTransport = (EditText) findViewById(R.id.etTransport);
        etOther = (EditText) findViewById(R.id.etOther);
        etEntertain = (EditText) findViewById(R.id.etEntertain);
        etKepentingan = (EditText) findViewById(R.id.etKepentingan);
        etTotal = (EditText) findViewById(R.id.etTotal);
        etProjectName = (AutoCompleteTextView) findViewById(R.id.etProjectName);
        etCustomerName = (AutoCompleteTextView) findViewById(R.id.etCustomer);
        etUangSaku = (EditText) findViewById(R.id.etUangSaku);
        etUangSakuDesc = (EditText) findViewById(R.id.etUangSakuDesc);
        etUangMakanDesc = (EditText) findViewById(R.id.etUangMakanDesc);
        etUangMakan = (EditText) findViewById(R.id.etUangMakan);
        swBiayaDinas = (Switch) findViewById(R.id.swBiayaDinas);
        etExchange = (EditText) findViewById(R.id.etExchange);
        rlKeterangan = (RelativeLayout) findViewById(R.id.rlKeterangan);
        rlExchange = (RelativeLayout) findViewById(R.id.rlExchange);
        rlExpense = (RelativeLayout) findViewById(R.id.rlExpense);
        spCurrency = (Spinner) findViewById(R.id.spCurrency);
        spBU = (Spinner) findViewById(R.id.spBU);
        spKepentingan = (Spinner) findViewById(R.id.spKepentingan);
        loading = (RelativeLayout) findViewById(R.id.loading);
        // Saved before any field is changed so the currency listener can reuse an editable key
        // listener.
        listener = etOther.getKeyListener();

        // The date fields cannot be typed into and are not focusable, so a tap goes straight to
        // the click listener and the dates only arrive as text from the picker through
        // UpdateDateEditText.
        etStartDate.setKeyListener(null);
        etStartDate.setFocusable(false);
        etEndDate.setKeyListener(null);
        etEndDate.setFocusable(false);
        etStartDate.setInputType(InputType.TYPE_NULL);
        etEndDate.setInputType(InputType.TYPE_NULL);
        // etTotal and etExchange are display-only; Calculate and loadUsdRate fill them.
        etTotal.setInputType(InputType.TYPE_NULL);
        etTotal.setFocusable(false);
        etExchange.setInputType(InputType.TYPE_NULL);
        etExchange.setFocusable(false);

        // The computed totals are read-only. The rate fields also refuse a soft keyboard until the
        // currency listener gives them etOther's key listener for a negative plafon.
        etUangSaku.setInputType(InputType.TYPE_NULL);
        etUangSaku.setFocusable(false);
        etUangSakuDesc.setInputType(InputType.TYPE_NULL);
        etUangMakan.setInputType(InputType.TYPE_NULL);
        etUangMakan.setFocusable(false);
        etUangMakanDesc.setInputType(InputType.TYPE_NULL);

        calendar = Calendar.getInstance();

        // The exchange-rate row stays hidden. serialized always sends ExchangeRate 0.0, whatever
        // etExchange shows.
        rlExchange.setVisibility(View.GONE);

        // One shared calendar backs both pickers, so each dialog opens on the last date chosen in
        // either field. type decides which field receives the new date.
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                UpdateDateEditText();
            }
        };

        // Setting type before opening the dialog is what routes the chosen date to the start field
        // in UpdateDateEditText.
        etStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "start";
                DatePickerDialog();
            }
        });

        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "end";
                DatePickerDialog();
            }
        });

        // onTextChanged runs for every text change, including the clear done below. The checks
        // only run once both dates have text.
        etStartDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!etEndDate.getText().toString().equals("")) {
                    // countTripDays reads both fields directly, so it sees the new start text
                    // here. Example: start on the 10th and end on the 12th gives 2 whole days
                    // between them plus 1, so 3.
                    totalDay = countTripDays();
                    Boolean check = ValidationDateTo(etStartDate.getText().toString(), etEndDate.getText().toString());
                    if (!check) {
                        totalDay = 0;
                        // setText("") re-enters this watcher before the error is set. The nested
                        // call sees an empty start date, gets totalDay 0 from countTripDays and
                        // recalculates. The error is applied after it returns, so it stays
                        // visible.
                        etStartDate.setText("");
                        etStartDate.setError(getString(R.string.TanggalMulaiLebihBesar));
                    }else{
                        // Trips longer than 14 inclusive days are refused: a start on the 1st and
                        // an end on the 15th gives 15 and clears the start, while the 1st to the
                        // 14th gives 14 and is accepted.
                        if(totalDay > 14) {
                            etStartDate.setText("");
                            etStartDate.setError(getString(R.string.Max14Days));
                        } else{
                            // The date pair is valid here, so the old error is cleared and the
                            // rate totals are rebuilt for the new day count.
                            etStartDate.setError(null);
                            Calculate();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Mirrors the start-date watcher, but a rejected pair clears the end date and puts the
        // error there.
        etEndDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!etStartDate.getText().toString().equals("")) {
                    totalDay = countTripDays();
                    Boolean check = ValidationDateTo(etStartDate.getText().toString(), etEndDate.getText().toString());
                    if (!check) {
                        totalDay = 0;
                        // Clearing the end date re-enters this watcher. The nested call finds an
                        // empty end, so ValidationDateTo returns true and countTripDays returns 0.
                        // It recalculates with 0 days, and the error set afterwards stays visible.
                        etEndDate.setText("");
                        etEndDate.setError(getString(R.string.TanggalSelesaiLebihBesar));
                    }else{
                        if(totalDay > 14) {
                            etEndDate.setText("");
                            etEndDate.setError(getString(R.string.Max14Days));
                        } else{
                            etEndDate.setError(null);
                            Calculate();
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The last entry, LAIN-LAIN, is the free-text choice: selecting it reveals etKepentingan,
        // and serialized then sends the typed text instead of the label.
        purposeList = new ArrayList<>();
        purposeList.add("SURVEI");
        purposeList.add("PRE SALES");
        purposeList.add("KONFERENSI");
        purposeList.add("TRAINING");
        purposeList.add("IMPLEMENTASI");
        purposeList.add("LAIN-LAIN");
        spKepentingan.setSelection(0);
        final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,purposeList);
        spKepentingan.setAdapter(adapter1);
        spKepentingan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares against the adapter's last position, so any entry added to the end of
                // purposeList becomes the free-text choice instead.
                if (spKepentingan.getSelectedItemPosition() == adapter1.getCount() - 1) {
                    etKepentingan.setVisibility(View.VISIBLE);
                } else {
                    etKepentingan.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The six amount watchers share one pattern. Each strips the text to digits, stores the
        // number in its uang field, writes the text back through Data.formatAmount with the cursor
        // at the end, and recalculates the total.
        etUangMakanDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    // setText below would call this same watcher again and loop. Removing it first
                    // and re-adding it after the write keeps the reformat to a single pass.
                    etUangMakanDesc.removeTextChangedListener(this);
                    // The pattern removes the default locale's currency symbol characters, commas,
                    // dots and whitespace. For example, "1.500.000" becomes "1500000" and parses
                    // to 1500000.0.
                    String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                    String cleanString = s.toString().replaceAll(replaceable, "");
                    try {
                        // Text that leaves nothing parsable, such as a lone ".", throws
                        // NumberFormatException, which is swallowed, so uangMakan keeps its
                        // previous value and that value is written back.
                        uangMakan = Double.parseDouble(cleanString == "" ? "0" : cleanString);
                    } catch (NumberFormatException e) {
                    }
                    String formatted = Data.formatAmount(String.valueOf(uangMakan));
                    etUangMakanDesc.setText(formatted);
                    // Putting the cursor after the rewritten text keeps typing at the end even
                    // though formatting changes the length.
                    etUangMakanDesc.setSelection(formatted.length());
                    etUangMakanDesc.addTextChangedListener(this);
                    // An emptied field, in the else branch, counts as 0 so the total drops that
                    // cost instead of keeping the last number.
                    Calculate();
                } else {
                    uangMakan = 0;
                    Calculate();
                }
            }
        });
        // The same strip-parse-reformat cycle as the meal watcher, for the per-day pocket money
        // rate in uangAllowance. The currency listener's setText calls also pass through here.
        etUangSakuDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals("")) {
                    etUangSakuDesc.removeTextChangedListener(this);
                    String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                    String cleanString = editable.toString().replaceAll(replaceable, "");
                    try {
                        uangAllowance = Double.parseDouble(cleanString == "" ? "0" : cleanString);
                    } catch (NumberFormatException e) {
                    }
                    String formatted = Data.formatAmount(String.valueOf(uangAllowance));
                    etUangSakuDesc.setText(formatted);
                    etUangSakuDesc.setSelection(formatted.length());
                    etUangSakuDesc.addTextChangedListener(this);
                    Calculate();
                } else {
                    uangAllowance = 0;
                    Calculate();
                }
            }
        });
        // The same cycle for entertainment cost in uangEntertain, which Calculate adds to the
        // total as typed, not multiplied by days.
        etEntertain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals("")) {
                    etEntertain.removeTextChangedListener(this);
                    String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                    String cleanString = editable.toString().replaceAll(replaceable, "");
                    try {
                        uangEntertain = Double.parseDouble(cleanString == "" ? "0" : cleanString);
                    } catch (NumberFormatException e) {
                    }
                    String formatted = Data.formatAmount(String.valueOf(uangEntertain));
                    etEntertain.setText(formatted);
                    etEntertain.setSelection(formatted.length());
                    etEntertain.addTextChangedListener(this);
                    Calculate();
                } else {
                    uangEntertain = 0;
                    Calculate();
                }
            }
        });
        // The same cycle for hotel cost in uangHotel, a flat amount added to the total.
        etHotel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals("")) {
                    etHotel.removeTextChangedListener(this);
                    String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                    String cleanString = editable.toString().replaceAll(replaceable, "");
                    try {
                        uangHotel = Double.parseDouble(cleanString == "" ? "0" : cleanString);
                    } catch (NumberFormatException e) {
                    }
                    String formatted = Data.formatAmount(String.valueOf(uangHotel));
                    etHotel.setText(formatted);
                    etHotel.setSelection(formatted.length());
                    etHotel.addTextChangedListener(this);
                    Calculate();
                } else {
                    uangHotel = 0;
                    Calculate();
                }
            }
        });
        // The same cycle for transport cost in uangTransport, a flat amount added to the total.
        etTransport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals("")) {
                    etTransport.removeTextChangedListener(this);
                    String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                    String cleanString = editable.toString().replaceAll(replaceable, "");
                    try {
                        uangTransport = Double.parseDouble(cleanString == "" ? "0" : cleanString);
                    } catch (NumberFormatException e) {
                    }
                    String formatted = Data.formatAmount(String.valueOf(uangTransport));
                    etTransport.setText(formatted);
                    etTransport.setSelection(formatted.length());
                    etTransport.addTextChangedListener(this);
                    Calculate();
                } else {
                    uangTransport = 0;
                    Calculate();
                }
            }
        });
        // The same cycle for other costs in uangLain. A value above 0 makes the save button
        // require at least 10 characters of remarks in etKeterangan.
        etOther.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals("")) {
                    etOther.removeTextChangedListener(this);
                    String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                    String cleanString = editable.toString().replaceAll(replaceable, "");
                    try {
                        uangLain = Double.parseDouble(cleanString == "" ? "0" : cleanString);
                    } catch (NumberFormatException e) {
                    }
                    String formatted = Data.formatAmount(String.valueOf(uangLain));
                    etOther.setText(formatted);
                    etOther.setSelection(formatted.length());
                    etOther.addTextChangedListener(this);
                    Calculate();
                } else {
                    uangLain = 0;
                    Calculate();
                }
            }
        });

        // The switch only shows or hides the expense section; the uang values are kept either way.
        // serialized sends the money fields only while it is checked, and sends 0 for them
        // otherwise.
        swBiayaDinas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swBiayaDinas.isChecked()) {
                    rlExpense.setVisibility(View.VISIBLE);
                    Calculate();
                } else {
                    Calculate();
                    rlExpense.setVisibility(View.GONE);
                }
            }
        });
        // Runs when LoadCustomer gives the spinner its adapter and when the user picks a currency.
        // It looks up this user's rates for that currency in both tables, writes them into the
        // rate fields, and recalculates.
        spCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // resultUangMakan and resultUangSaku are filled by LoadCustomer
                    // Meal allowance for the selected currency
                    for (int index = 0; index < resultUangMakan.length(); ++index) {

                        // Entries are scanned in order. Each non-matching currency before the
                        // match resets uangMakan to 0, and the break after the match stops the
                        // scan there.
                        JSONObject object = (JSONObject) resultUangMakan.get(index);
                        //check the currency first
                        if (object.get("currency").toString().equalsIgnoreCase(spCurrency.getSelectedItem().toString())) {
                            String valueJson = object.getString("values"); //taking value Objects
                            JSONArray valueList = new JSONArray(valueJson);
                            for (int y = 0; y < valueList.length(); y++) {
                                JSONObject jsonSelectedValue = (JSONObject) valueList.get(y);
                                //Check the position code
                                if (jsonSelectedValue.getString("positioncode").equalsIgnoreCase(posisionCode)) {
                                    // The matched rate row is found by positioncode. A positive
                                    // plafon fixes the daily meal rate at plafon times maxLumpsum:
                                    // plafon 100000 with maxLumpsum 1 gives 100000 per day.
                                    int plafon = jsonSelectedValue.getInt("plafon");
                                    int maxLumpsum = jsonSelectedValue.getInt("maxLumpsum");
                                    if (plafon > 0) {
                                        uangMakan = (plafon * maxLumpsum);
                                        String formatter = Data.formatAmount(String.valueOf(uangMakan <= 0 ? 0 : uangMakan));
                                        etUangMakanDesc.setText(formatter);
                                        etUangMakan.setEnabled(false);
                                        etUangMakanDesc.setEnabled(false);
                                    } else if (plafon == 0) {
                                        etUangMakanDesc.setText(Data.formatAmount(String.valueOf(uangMakan)));
                                        etUangMakan.setEnabled(false);
                                        etUangMakanDesc.setEnabled(false);
                                    } else {
                                        etUangMakanDesc.setText(Data.formatAmount(String.valueOf(uangMakan)));
                                        listener = etOther.getKeyListener();
                                        etUangMakanDesc.setKeyListener(listener);
                                        etUangMakanDesc.setEnabled(true);
                                        etUangMakanDesc.setFocusable(true);
                                    }
                                    // Only the first row whose positioncode matches is used; if
                                    // none matches, uangMakan stays as the earlier steps left it.
                                    break;
                                }
                            }
                            // Stops after the first entry with the selected currency, whether or
                            // not a position row matched.
                            break;
                        } else {
                            // Runs only for entries whose currency differs from the selection; it
                            // is not reached once the matching entry breaks out of the loop.
                            uangMakan = 0;
                            etUangMakanDesc.setEnabled(false);
                        }
                    }
                    // Pocket money for the selected currency

                    for (int y = 0; y < resultUangSaku.length(); ++y) {
                        // The pocket money table is scanned the same way, but a positive plafon is
                        // itself the daily rate, with no maxLumpsum factor.
                        JSONObject object = (JSONObject) resultUangSaku.get(y);
                        //check the currency first
                        if (object.get("currency").toString().equalsIgnoreCase(spCurrency.getSelectedItem().toString())) {
                            String valueJson = object.getString("values"); //taking value Objects
                            JSONArray valueList = new JSONArray(valueJson);
                            for (int x = 0; x < valueList.length(); x++) {
                                JSONObject jsonSelectedValue = (JSONObject) valueList.get(x);
                                //Check the position code
                                if (jsonSelectedValue.getString("positioncode").equalsIgnoreCase(posisionCode)) {
                                    int plafon = jsonSelectedValue.getInt("plafon");
                                    if (plafon > 0) {
                                        // Example: plafon 200000 gives uangAllowance 200000, and
                                        // for a 3-day trip Calculate turns it into 400000 because
                                        // it counts days minus one.
                                        uangAllowance = plafon;
                                        String formatter = Data.formatAmount(String.valueOf(uangAllowance <= 0 ? 0 : uangAllowance));
                                        etUangSakuDesc.setText(formatter);
                                        etUangSaku.setEnabled(false);
                                        etUangSakuDesc.setEnabled(false);
                                    } else if (plafon == 0) {
                                        etUangSakuDesc.setText(Data.formatAmount(String.valueOf(uangAllowance)));
                                        etUangSaku.setEnabled(false);
                                        etUangSakuDesc.setEnabled(false);
                                    } else {
                                        etUangSakuDesc.setText(Data.formatAmount(String.valueOf(uangAllowance)));
                                        listener = etOther.getKeyListener();
                                        etUangSakuDesc.setKeyListener(listener);
                                        etUangSakuDesc.setEnabled(true);
                                        etUangSakuDesc.setFocusable(true);
                                    }
                                    break;
                                }
                            }
                            break;
                        } else {
                            // Each non-matching currency entry before the match zeroes the pocket
                            // money rate and disables its field.
                            uangAllowance = 0;
                            etUangSakuDesc.setEnabled(false);
                        }
                    }

                Calculate();
            } catch (Exception ex) {

            }
                // Runs even when the lookup threw (for example a missing key in a rate row), so
                // the total still reflects whatever values were set before the failure.
                Calculate();
        }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Saving first asks for confirmation; the checks run only after the positive button, and
        // they stop at the first problem found.
        btnSave.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                final ViewDialog2 alert2 = new ViewDialog2();
                alert2.showDialog(BiayaDinasActivity.this, getString(R.string.AskSubmit));

                alert2.dialogPositive.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert2.dialog.dismiss();
                        // The required fields are checked in this order: project, start date, end
                        // date, destination, customer. Only the first empty one is reported.
                        if (etProjectName.getText().toString().equals("")) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(BiayaDinasActivity.this, getString(R.string.projectEmpty));
                        } else if (etStartDate.getText().toString().equals("")) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(BiayaDinasActivity.this, getString(R.string.startDateEmpty));
                        } else if (etEndDate.getText().toString().equals("")) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(BiayaDinasActivity.this, getString(R.string.endDateEmpty));
                        } else if (etTujuan.getText().toString().equals("")) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(BiayaDinasActivity.this, getString(R.string.destinationEmpty));
                        } else if (etCustomerName.getText().toString().equals("")) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(BiayaDinasActivity.this, getString(R.string.customerEmpty));
                        } else if ((etKeterangan.getText().toString().length() < 10) && (uangLain > 0)) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(BiayaDinasActivity.this, getString(R.string.OtherRemarksAppEmpty));
                        } else {
                            // The overlay is shown here and again in onPreExecute;
                            // SubmitBiayaDinas hides it when the post finishes.
                            loading.setVisibility(View.VISIBLE);
                            new SubmitBiayaDinas().execute();
                        }
                    }
                });
            }
        });

        new LoadCustomer().execute();

    }

    /**
     * Gson writes these fields under their own names, so renaming a field changes the JSON key the
     * service receives. Boxed types let serialized assign primitives and literal zeros.
     */
    private class biayaDinas {

        String Currency;
        String AllowanceDescription;
        String MealDescription;
        Double MealAllowance;
        String CustomerName;
        String ProjectName;
        String Assessment;
        String Destination;
        Long TotalDays;
        String purpose;
        Double TransportAllowance;
        Double EntertainmentAllowance;
        Double HotelAllowance;
        Double PocketMoney;
        Double Others;
        String StartDate;
        String EndDate;
        Double ExchangeRate;
        String UserID;
        String Description;
        Double TotalRequest;

    }

    /**
     * Fetches the rate variables and the division list off the main thread, then builds the
     * currency and division spinners on the main thread in onPostExecute.
     */
    private class LoadCustomer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The lookup key is encrypted with INTIKOMCRYYPT and Data.ENCRY. If encryption
                // throws, encc stays empty and the request is still sent with an empty value.
                String valueEncrypt = "BIAYA_PERDIN";
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    // Encoded as %2B so the service does not read a '+' in the query string as a
                    // space.
                    encc = encc.replace("+", "%2B");

                } catch (GeneralSecurityException e) {
                }
                // Both requests run one after the other on this background thread. An exception in
                // the first skips the second, leaving responseDivision empty.
                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getgenvariablestartswith&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseVariableDinas = client.getResponse();

                // For Get All Division
                client = new RESTClient(Data.BASE_URL + "get?method=getalldivision&value=");
                client.Execute(RESTClient.RequestMethod.GET);
                responseDivision = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                String dataku;
                JSONObject objList;
                // Each response is a JSON text wrapped as a quoted string. Turning \" into " and
                // dropping the first and last characters gives the object: the body
                // "{\"Status\":true}" in quotes becomes {"Status":true}.
                responseVariableDinas = responseVariableDinas.replace("\\\"", "\"");
                responseVariableDinas = responseVariableDinas.substring(1, responseVariableDinas.length() - 1);
                JSONObject jsonObject = new JSONObject(responseVariableDinas);
                String Status = jsonObject.get("Status").toString();
                // Status is compared as text, so both a boolean true and the string "true" pass.
                if (Status.equalsIgnoreCase("true")) {
                    dataku = jsonObject.get("DataList").toString();
                    try {
                        // DataList arrives encrypted. If decryption throws, the raw text is parsed
                        // instead, and that parse failure lands in the outer catch.
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }
                    JSONArray structure = new JSONArray(dataku);
                    // The order of the decrypted array matters: index 0 is read as the meal table
                    // and index 1 as the pocket money table.
                    objList = (JSONObject) structure.get(0);
                    // Uang Makan
                    String obj = objList.get("Value").toString();
                    responseUangMakan = obj;
                    objCurrency = new JSONArray(obj);
                    resultUangMakan = objCurrency;
                    variableList = new ArrayList<>();
                    currencyList = new ArrayList<>();
                    // The currency spinner lists the currencies in the meal table's order; the
                    // pocket money table is looked up by name, so a currency only it contains
                    // cannot be chosen.
                    for (int i = 0; i < objCurrency.length(); ++i) {
                        JSONObject value = (JSONObject) objCurrency.get(i);
                        currencyList.add(value.get("currency").toString());
                    }
                    //uangSaku
                    objList = (JSONObject) structure.get(1);
                    responseUangSaku = objList.get("Value").toString();
                    resultUangSaku = new JSONArray(responseUangSaku);
                    // Setting the adapter selects the first currency and fires the currency
                    // listener, which fills the daily rates. Both result tables are assigned above
                    // so they are ready when it runs.
                    spCurrency.setSelection(0);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(BiayaDinasActivity.this, android.R.layout.simple_list_item_1, currencyList);
                    spCurrency.setAdapter(adapter);

                }

                // Division List

                responseDivision = responseDivision.replace("\\\"", "\"");
                responseDivision = responseDivision.substring(1, responseDivision.length() - 1);
                JSONObject jsonObject1 = new JSONObject(responseDivision);
                // Status here is still the one read from the variable response above; the division
                // list is parsed from jsonObject1's DataList without decryption.
                if (Status.equalsIgnoreCase("true")) {
                    dataku = jsonObject1.get("DataList").toString();
                    JSONArray structure = new JSONArray(dataku);
                    JSONObject objList1;
                    divisionList = new ArrayList<>();
                    for (int i = 0; i < structure.length(); ++i) {
                        objList1 = (JSONObject) structure.get(i);
                        divisionList.add(objList1.get("DivisionCode").toString());
                    }
                    // The user's stored division is preselected by its position in the list built
                    // from DivisionCode values.
                    final String myDivision = Data.load(getApplicationContext(), Data.Division);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(BiayaDinasActivity.this, android.R.layout.simple_list_item_1, divisionList);
                    spBU.setAdapter(adapter);

                    int spinnerPosition = adapter.getPosition(myDivision);
                    spBU.setSelection(spinnerPosition);

                }


            }

            catch (Exception e) {
                e.printStackTrace();
                loading.setVisibility(View.GONE);
            }
            // Runs after both the success path and the catch, so the overlay is always hidden once
            // loading ends.
            loading.setVisibility(View.GONE);

        }

    }

    /**
     * Posts the serialized request and reports the service's answer; on success the activity
     * closes.
     */
    private class SubmitBiayaDinas extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // serialized reads the current view values, so the request reflects the form as it
                // is when doInBackground runs.
                String biayaReimbursShred = serialized();
                RESTClient client = new RESTClient(Data.BASE_URL + "insert?method=insertbiayaperjalanandinas");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                // The escaped JSON string from serialized is sent as the single "Value" parameter.
                client.AddParam("Value", biayaReimbursShred);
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

                if (response != null) {

                    // The same unwrap as in LoadCustomer: un-escape quotes, then drop the outer
                    // quote characters before parsing.
                    response = response.replace("\\\"", "\"");
                    response = response.substring(1, response.length() - 1);
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.get("Status").toString();
                    String Message = jsonObject.get("Message").toString();
                    // A true status closes the form. Any other status shows the service's Message
                    // and keeps the form so it can be corrected and resent.
                    if (Status.equalsIgnoreCase("true")) {
                        Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // A null response, meaning nothing was received, is reported without parsing.
                    Toast.makeText(getApplicationContext(), "Failed To Insert", Toast.LENGTH_SHORT).show();
                }


            } catch (Exception e) {

                // The offline message only shows if the response is still null when parsing fails;
                // other parse failures only print a stack trace.
                if (response == null) {
                    Toast.makeText(getApplicationContext(), "Internet connection appears to be offline", Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();

            }

            loading.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the request object from the views and the computed fields, then escapes Gson's JSON
     * into a string the service unwraps.
     */
    private String serialized() {

        biayaDinas obj = new biayaDinas();
        obj.Currency = spCurrency.getSelectedItem().toString();
        obj.AllowanceDescription = etUangSakuDesc.getText().toString();
        // While the expense switch is off, the money fields go out as 0 (the meal description as
        // "0"), though the values stay in the fields.
        obj.MealDescription = swBiayaDinas.isChecked()?etUangMakanDesc.getText().toString():"0";
        // MealAllowance and PocketMoney send the whole-trip totals, meals and allowance, from
        // Calculate, not the daily rates in uangMakan and uangAllowance.
        obj.MealAllowance = swBiayaDinas.isChecked()?meals:0;
        obj.CustomerName = etCustomerName.getText().toString();
        obj.ProjectName = etProjectName.getText().toString();
        obj.Assessment = spBU.getSelectedItem().toString();
        obj.Destination = etTujuan.getText().toString();
        obj.TotalDays = totalDay;
        // LAIN-LAIN (the last entry) sends the purpose typed in etKepentingan, when one is typed.
        obj.purpose = spKepentingan.getSelectedItemPosition() == purposeList.size() - 1 && etKepentingan.length() > 0
                ? etKepentingan.getText().toString() : spKepentingan.getSelectedItem().toString();
        obj.TransportAllowance = swBiayaDinas.isChecked()?uangTransport:0;
        obj.EntertainmentAllowance = swBiayaDinas.isChecked()?uangEntertain:0;
        obj.HotelAllowance = swBiayaDinas.isChecked()?uangHotel:0;
        // PocketMoney takes allowance, which already counts days minus one.
        obj.PocketMoney = swBiayaDinas.isChecked()?allowance:0;
        obj.Destination = etTujuan.getText().toString();
        obj.StartDate = etStartDate.getText().toString();
        obj.EndDate = etEndDate.getText().toString();
        // The exchange rate is sent as 0.0 regardless of usdToIdr.
        obj.ExchangeRate = 0.0;
        obj.Others = swBiayaDinas.isChecked()?uangLain:0;
        obj.UserID = userID;
        obj.Description = etKeterangan.getText().toString();
        obj.TotalRequest = swBiayaDinas.isChecked()?totalRequest:0;
        // Gson skips null fields by default; every field above is assigned, so all keys are
        // present.
        Gson objSon = new Gson();
        String json = objSon.toJson(obj);
        // Gson's output is rewritten into an escaped string. Every backslash is doubled and every
        // double quote becomes \", so {"A":1} goes out as {\"A\":1}, and a quote Gson had already
        // escaped inside a value (\") goes out as \\\", which the service reads back as that value's
        // own quote. The first two replaces drop the quotes around a value that starts with [{ or
        // ends with }].
        return json.replace("\"[{\\","[{\\").replace("}]\"","}]").replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Rebuilds the derived totals and redraws etUangMakan, etUangSaku and etTotal. Every amount
     * watcher, date watcher and currency change calls it, so it uses only the current fields.
     */
    private void Calculate() {
        double tampungTotal = 0;
        // Pocket money counts one day fewer than the trip: 3 days at 200000 gives 2 × 200000 =
        // 400000.
        allowance = (totalDay - 1) * uangAllowance;

        NumberFormat formatter = NumberFormat.getInstance(new java.util.Locale("id", "ID"));
        String uangUang = formatter.format(allowance <= 0 ? 0 : allowance);

        // Meals count every trip day: 3 days at 100000 gives 300000.
        meals = (uangMakan * totalDay);

        String formaterUangMakan = Data.formatAmount(String.valueOf(meals <= 0 ? 0 : meals));
        etUangMakan.setText(formaterUangMakan);
        String formaterUangSaku = Data.formatAmount(String.valueOf(allowance <= 0 ? 0 : allowance));
        etUangSaku.setText(formaterUangSaku);
        // The grand total adds the flat costs (other, transport, entertainment, hotel) to the two
        // day-based totals; for example 400000 + 300000 + 500000 hotel gives 1200000.
        tampungTotal = allowance + uangLain + uangTransport + meals + uangEntertain + uangHotel;
        // A negative sum is shown and sent as 0.
        totalRequest = tampungTotal < 0 ? 0 : tampungTotal;
        String formaterTotal = Data.formatAmount(String.valueOf(totalRequest));
        String mataUang = "";
        // getSelectedItem is null until LoadCustomer has given spCurrency an adapter (or when that
        // load failed), which String.valueOf turns into "null". IDR gets the "Rp. " prefix and any
        // other currency, or none yet, gets "$. ".
        if (String.valueOf(spCurrency.getSelectedItem()).equalsIgnoreCase("IDR")) {
            mataUang = "Rp. ";
        } else {
            mataUang = "$. ";
        }
        etTotal.setText(mataUang + formaterTotal);
    }

    /**
     * Writes the picked date as dd-MMM-yyyy into the field chosen by type. The setText fires that
     * field's watcher, which validates the pair and recalculates.
     */
    private void UpdateDateEditText() {
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        // type is set by the field's click listener just before the dialog opens, so only one of
        // these branches matches.
        if (type.equals("start")) {
            etStartDate.setText(sdf.format(calendar.getTime()));
        }
        if (type.equals("end")) {
            etEndDate.setText(sdf.format(calendar.getTime()));
        }

    }

    /**
     * Opens a picker on the shared calendar's current date; choosing a date reaches onDateSet
     * through the OnDateSetListener in date.
     */
    private void DatePickerDialog() {
        // This changes the process-wide default locale. The date text written in
        // UpdateDateEditText and parsed by ValidationDateTo and countTripDays all use the default
        // locale. Keeping it English keeps the MMM month abbreviations readable by both sides.
        Locale.setDefault(Locale.ENGLISH);
        // The month passed from Calendar.MONTH is zero-based, which is what DatePickerDialog
        // expects.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // DatePickerDialog is its own button click handler, so the relabelled positive button
        // still delivers the date to onDateSet and the negative one just closes.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OKE", datePickerDialog);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", datePickerDialog);

        datePickerDialog.show();
    }

    /**
     * Returns false only when both dates parse and the end is before the start, or when a date
     * cannot be parsed. An empty end or an empty start passes.
     */
    public boolean ValidationDateTo(String tglFrom, String tglTo) {
        try {
            if (!tglTo.equals("")) {
                // Parsing uses the default locale, which DatePickerDialog sets to English, so it
                // reads the month abbreviations UpdateDateEditText wrote.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                Date _tglTo = formatter.parse(tglTo);
                // Dates are turned into yyyyMMdd numbers so that integer order matches date order
                // across months and years.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                String s1To = format.format(_tglTo);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -1);
                Date yesterday = calendar.getTime();
                String yesterdays = format.format(yesterday);
                if (!tglFrom.equals("")) { /* Cek tgl if tglFrom not empty*/
                    Date _tglFrom = formatter.parse(tglFrom);
                    String s1From = format.format(_tglFrom);
                    if (!s1From.equals("") && !s1To.equals("")) {
                        // Example: an end on the 4th after a start on the 5th of the same month
                        // gives a smaller number, so this returns false. An end on the same day as
                        // the start is allowed.
                        if (Integer.valueOf(s1To) < Integer.valueOf(s1From)) {
                            return false;
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable date counts as invalid, so the watcher clears the field that just
            // changed.
            return false;
        }
        return true;
    }

    /**
     * Computes the inclusive day count from the two date fields as they are now; the date watchers
     * store its result in totalDay.
     */
    private long countTripDays() {
        try {
            Date DateIjinFrom, DateIjinTo;
            String IjinFrom, IjinTo;
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");

            IjinFrom = etStartDate.getText().toString();
            DateIjinFrom = format1.parse(IjinFrom);

            IjinTo = etEndDate.getText().toString();
            DateIjinTo = format1.parse(IjinTo);

            // The absolute difference means a reversed pair still gives a positive count;
            // rejecting a reversed order is left to ValidationDateTo.
            long bedahari = Math.abs(DateIjinTo.getTime() - DateIjinFrom.getTime());
            // Converting truncates to whole days; both dates parse to midnight, so same-day dates
            // give 0 here.
            long diff = TimeUnit.MILLISECONDS.toDays(bedahari);
            // Adding 1 makes the count inclusive: the same day twice gives 1, and the 3rd to the
            // 5th gives 3.
            return diff + 1;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any parse failure, such as an empty field, yields 0 days, which Calculate turns into
        // zero meals and a clamped total.
        return 0;
    }

    /**
     * Fetches a selling rate through Volley, stores it in usdToIdr, shows it in etExchange and
     * recalculates; the loading overlay is hidden on every outcome.
     */
    void loadUsdRate() {

        loading.setVisibility(View.VISIBLE);
        String API = "http://portal.example/kursdollar/index.php?bank=bca";
        Contents.Log("API", API);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must hold a "data" array whose first element carries a
                            // status and a "kurs" object encoded as a string, which is parsed a
                            // second time.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray obj = new JSONArray(jsonObject.get("data").toString());
                            JSONObject object = (JSONObject) obj.get(0);
                            if (object.getString("status").equals("true")) {
                                String kurs = object.getString("kurs");
                                JSONObject myObject = new JSONObject(kurs);
                                String myData = myObject.getString("jual");
                                // The selling rate is raised by 5%: a "jual" of 15000 gives 15750,
                                // shown as Rp.15,750. A non-numeric value throws
                                // NumberFormatException, which this catch does not handle.
                                usdToIdr = Double.valueOf(myData) * 1.05;
                                DecimalFormat formatter = new DecimalFormat("#,###");
                                String AmountFormatted = formatter.format(usdToIdr);
                                etExchange.setText("Rp." + AmountFormatted);
                                Calculate();
                                loading.setVisibility(View.GONE);
                            } else {
                                loading.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Gagal mendapatkan waktu", Toast.LENGTH_SHORT).show();
                            }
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
                        Log.e("run", "Error! Please Try Again");
                        loading.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                    }
                }) {
        };

        // One queue is created lazily and reused for later calls; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
        // Clearing the cache after queuing keeps earlier rate responses from being reused on later
        // calls.
        requestQueue.getCache().clear();
    }

    @Override
    protected void onDestroy() {
        // Stops any queued or running rate request so its callbacks do not touch views after the
        // activity is destroyed; the queue is null if no rate was ever requested.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
