/*
 * Settles a paid business-trip claim. It fetches a rate table and the claim header, lets the user
 * add cost rows with date, category, currency, amount and photo, and posts everything as one
 * escaped JSON string. onCreate wires the header widgets and the add-row button, then starts
 * LoadData, whose onPostExecute fills the header, keeps the rate table in objCurrency and offers
 * any saved draft to loadDraftData. Each row's widgets live in parallel lists indexed like
 * llList's children, and the row watchers keep the running sum totalDisclaimer and the difference
 * label current. Photos pass from the picker through onActivityResult and Picasso into photoArray
 * as Base64 JPEG text, and serialized() turns header and rows into the body for LoadSubmitData or
 * the draft that onDestroy saves.
 */
package com.jalvetra.stream.car.biaya_dinas;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.ViewDialog;
import com.jalvetra.stream.car.ViewDialog2;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;
import com.jalvetra.stream.car.workflow.ActivityWorkflowRequestHistory;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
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

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Form for settling the claim named by the seq_no extra. The header comes from the server. Cost
 * rows are added under llList, and each row's views sit in the parallel lists below at the same
 * index as the row. The rows are saved as a draft, in preferences named after seq_no, when the
 * activity is destroyed before the claim is sent.
 */
public class PengembalianBiayaDinasActivity extends AppCompatActivity {
    EditText etDest, etStartDate, etEndDate, etDate;
    RelativeLayout loading;
    LinearLayout llList;
    String userID;
    String valueEncrypt;
    /**
     * Raw body of the submit call. LoadSubmitData's onPostExecute unwraps it in place before
     * reading Status, Message and Detail.
     */
    String response;
    /**
     * Raw body of the variable lookup. After LoadData unwraps it, the Value text of its first
     * DataList item becomes objCurrency.
     */
    String responseVariableDinas;
    String responseCustomer;
    /**
     * Starts as the dataDetail extra and is replaced by the claim that LoadData fetches by seq_no.
     * LoadData's onPostExecute strips its outer quotes and escapes in place, so loadDefaultValue
     * later parses it as plain JSON without repeating that step.
     */
    String responseDetail;
    /**
     * Read from the intent before LoadData starts, then overwritten with the server's seq_no when
     * the claim call succeeds. It names the preferences file that holds the draft, so the draft
     * lookup, the save in onDestroy and the clear after a send all use whatever value it holds at
     * that moment.
     */
    String seq_no;
    ArrayList<String> projectList;
    ArrayList<String> customerList;
    ArrayList<String> purposeList;
    Spinner spKepentingan;
    Switch swUpdate;
    ArrayAdapter<String> adapter1;
    Calendar calendar;
    /**
     * Listener shared by both header date fields; typeInput, set just before the picker opens,
     * tells UpdateDateEditText which field receives the pick.
     */
    DatePickerDialog.OnDateSetListener date;
    /**
     * Rate table filled by LoadData: entry 0 is read for IDR and entry 1 for any other currency.
     * Each entry's values text is a JSON array of objects with level and value. It stays null
     * until LoadData's variable call returns Status true.
     */
    JSONArray objCurrency;
    TextView txtTotalReq, txtTotalDisc, txtTotalCalculation;
    AutoCompleteTextView etCustomer, etProjectName;
    Button btnAdd, btnSubmit;
    /**
     * Rate from the claim header, 0 when the header has none. A nonzero value is copied into USD
     * UANG SAKU rows and locked there; with 0 the user types the rate instead.
     */
    Long ExchangeRate = 0L;
    /**
     * Request code for the album picker; the camera uses 0. onActivityResult does not switch on
     * these codes for a photo; it tells the two apart by whether the result Intent carries a data
     * Uri.
     */
    final int RESULT_LOAD_IMAGE = 1;
    /**
     * File Uri the camera writes to. onActivityResult falls back to its path when the result has
     * no data Uri, and replaces it with the picked content Uri after an album pick.
     */
    private Uri selectedImage = null;
    String typeInput = "";
    /**
     * Claim currency from the header's currency_code. UANG SAKU rows show it in their currency
     * field, and while totalReqInt is not 0 it also decides which rate-table entry those rows
     * read.
     */
    String currencyCode = "";
    /**
     * Running sum of every row's total. Each row remembers in its own temp[0] what it last added,
     * so an edit subtracts the old figure and adds the new one, and a delete subtracts it.
     */
    Double totalDisclaimer = 0.0;
    Double totalTemp = 0.0;
    /**
     * Intent extra. When it equals detailPengembalian, a successful send also opens the workflow
     * request history before this screen closes.
     */
    String pageFrom = "";
    /**
     * True once the claim is sent; onDestroy then keeps no draft.
     */
    boolean isSent = false;
    /**
     * Request body built in LoadSubmitData.onPreExecute on the UI thread and read in
     * doInBackground.
     */
    String serialized;
    /**
     * Taken from the header's Assessment ("-" when it is JSON null) or from a draft, and sent back
     * unchanged in the request.
     */
    String assessment = "";
    /**
     * Employee level from the stored profile, 0 when the profile is absent. The rows' rate lookups
     * compare it with each rate entry's level.
     */
    int levelKaryawan = 0;
    /**
     * Picture file from the last picker result; the Picasso target reloads this same file when it
     * retries with a resize.
     */
    File myFile = null;
    /**
     * index is the llList position of the row whose photo is being picked: the picker handlers set
     * it, and onActivityResult, the Picasso target and showDialog write into that row. totalReqInt
     * is the paid amount truncated to int by LoadData; 0 means nothing was paid and switches UANG
     * SAKU rows to the currency spinner.
     */
    int index = 0, totalReqInt = 0;
    /**
     * One list per row widget, all in the order of llList's children, so entry i of each list
     * belongs to the row at llList position i. btnAdd and loadDraftData append one entry to every
     * list per row and each delete removes one from every list, so the sizes stay equal and
     * btnCamera.size() serves as the row count.
     */
    ArrayList<ImageView> btnCamera = new ArrayList<>();
    ArrayList<ProgressBar> pbBar = new ArrayList<>();
    /**
     * Base64 JPEG per row; "" means the row has no photo.
     */
    ArrayList<String> photoArray = new ArrayList<>();
    ArrayList<EditText> amountArray = new ArrayList<>();
    ArrayList<EditText> exchangeRateArray = new ArrayList<>();
    ArrayList<EditText> currencyArray = new ArrayList<>();
    ArrayList<EditText> totalArray = new ArrayList<>();
    ArrayList<Spinner> costArray = new ArrayList<>();
    ArrayList<Spinner> spcurrencyArray = new ArrayList<>();
    ArrayList<EditText> descriptionArray = new ArrayList<>();
    ArrayList<EditText> dateArray = new ArrayList<>();

    /**
     * Binds the header views, reads the employee level, and wires the header date pickers, submit,
     * the update switch and the add-row button, then starts LoadData. Rows can be added before
     * LoadData finishes, but their rate lookups read objCurrency, which only LoadData fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengembalian_biaya_dinas);
        View view = this.getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "FORM PENYELESAIAN", false);

        // Keeps the soft keyboard closed when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        loading = (RelativeLayout) findViewById(R.id.loading);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        swUpdate = (Switch) findViewById(R.id.swUpdate);

        txtTotalReq = (TextView) findViewById(R.id.txtTotalReq);
        txtTotalDisc = (TextView) findViewById(R.id.txtTotalDisc);
        txtTotalCalculation = (TextView) findViewById(R.id.txtTotalCalculation);
        etCustomer = (AutoCompleteTextView) findViewById(R.id.etCustomer);
        etProjectName = (AutoCompleteTextView) findViewById(R.id.etProjectName);
        llList = (LinearLayout) findViewById(R.id.llList);
        spKepentingan = (Spinner) findViewById(R.id.spKepentingan);

        etDest = (EditText) findViewById(R.id.etTujuan);
        etStartDate = (EditText) findViewById(R.id.etMulaiTugas);
        etEndDate = (EditText) findViewById(R.id.etAkhirTugas);

        responseDetail = getIntent().getStringExtra("dataDetail");
        pageFrom = getIntent().getStringExtra("pageFrom");

        // LAIN-LAIN must stay the last entry: the header fills select the last position for a
        // purpose that is not in this list.
        purposeList = new ArrayList<String>();
        purposeList.add("SURVEI");
        purposeList.add("PRE SALES");
        purposeList.add("KONFERENSI");
        purposeList.add("TRAINING");
        purposeList.add("IMPLEMENTASI");
        purposeList.add("LAIN-LAIN");

        // Kept in a field because the header fills and loadDraftData look the purpose up in it by
        // text.
        adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, purposeList);
        spKepentingan.setAdapter(adapter1);

        calendar = Calendar.getInstance();

        // The date fields accept no typing or focus; a tap opens the picker instead, which keeps
        // their text in dd-MMM-yyyy form for serialized() to parse.
        etStartDate.setInputType(InputType.TYPE_NULL);
        etStartDate.setKeyListener(null);
        etStartDate.setFocusable(false);

        etEndDate.setInputType(InputType.TYPE_NULL);
        etEndDate.setKeyListener(null);
        etEndDate.setFocusable(false);

        // The stored profile JSON lives in MyPref under responseProfile. An empty string skips the
        // lookup and leaves levelKaryawan at 0.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", 0);
        String responseProfile = sharedPreferences.getString("responseProfile", "");

        if (!responseProfile.equals("")) {
            try {
                JSONObject structure = new JSONObject(responseProfile);
                // The org.json NULL object equals null, so a JSON null ranking_code, like "-", gives
                // level 0.
                levelKaryawan = (structure.get("ranking_code").equals(null) || structure.get("ranking_code").toString().equals("-")) ? 0 : Integer.valueOf(structure.get("ranking_code").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        etStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // typeInput is set before the dialog opens so that UpdateDateEditText knows which
                // field receives the pick.
                typeInput = "startDate";
                DatePickerDialog();
            }
        });

        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeInput = "endDate";
                DatePickerDialog();
            }
        });

        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only year, month and day change; the time of day stays as Calendar.getInstance
                // gave it and is never shown.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                UpdateDateEditText();
            }

        };

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnCamera's size is the row count. With no rows a message is shown and nothing
                // is sent.
                if (btnCamera.size() != 0) {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(PengembalianBiayaDinasActivity.this, getString(R.string.AskSubmit));
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isComplete = true;
                            alert2.dialog.dismiss();

                            // Rows are checked in order and the first failed rule stops the loop
                            // with its message. Example: with row 0 complete and row 1 missing its
                            // date, only the date message appears and nothing is sent. A row total
                            // is rejected only when its text is exactly "0", and a photo is not
                            // required for category 1 (UANG SAKU).
                            for (int i = 0; i < btnCamera.size(); i++) {
                                if (dateArray.get(i).getText().toString().equals("")) {
                                    final ViewDialog alert = new ViewDialog();
                                    alert.showDialog(PengembalianBiayaDinasActivity.this, "Tanggal detail biaya masih kosong");
                                    isComplete = false;
                                    break;
                                } else if (costArray.get(i).getSelectedItemPosition() == 0) {
                                    final ViewDialog alert = new ViewDialog();
                                    alert.showDialog(PengembalianBiayaDinasActivity.this, "Kategori biaya masih belum ditetapkan");
                                    isComplete = false;
                                    break;
                                } else if (totalArray.get(i).getText().toString().equals("0")) {
                                    final ViewDialog alert = new ViewDialog();
                                    alert.showDialog(PengembalianBiayaDinasActivity.this, "Jumlah Uang dalam IDR masih 0");
                                    isComplete = false;
                                    break;
                                } else if (descriptionArray.get(i).getText().toString().equals("")) {
                                    final ViewDialog alert = new ViewDialog();
                                    alert.showDialog(PengembalianBiayaDinasActivity.this, "Deskripsi masih kosong");
                                    isComplete = false;
                                    break;
                                } else if (photoArray.get(i).equals("") && costArray.get(i).getSelectedItemPosition() != 1) {
                                    final ViewDialog alert = new ViewDialog();
                                    alert.showDialog(PengembalianBiayaDinasActivity.this, "Photo masih kosong");
                                    isComplete = false;
                                    break;
                                }
                            }

                            // LoadSubmitData still cancels itself in onPreExecute if a header date
                            // cannot be parsed.
                            if (isComplete) {
                                new LoadSubmitData().execute();
                            }
                        }
                    });

                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert2.dialog.dismiss();
                        }
                    });
                } else {
                    final ViewDialog alert2 = new ViewDialog();
                    alert2.showDialog(PengembalianBiayaDinasActivity.this, "Detail PEngeluaran Masih Belum " +
                            "Ditetapkan");
                }

            }
        });

        // Applies the switch's starting state from the layout, because attaching the listener
        // below does not run it.
        if (swUpdate.isChecked()) {
            isCanUpdate();
        } else {
            isCannotUpdate();
        }

        // Switching off locks the header again and, when responseDetail holds a claim,
        // loadDefaultValue rewrites the header from it, dropping any header edits made while
        // unlocked.
        swUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (swUpdate.isChecked()) {
                    isCanUpdate();
                } else {
                    isCannotUpdate();
                    if (!responseDetail.equals("")) {
                        loadDefaultValue();
                    }
                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap inflates one cost row. The row is added to llList last, after its
                // widgets have gone into the parallel lists, so the lists and llList grow
                // together.
                final LinearLayout layout = (LinearLayout) LayoutInflater.from(PengembalianBiayaDinasActivity.this).inflate(R.layout.widget_disclaimer, null);

                Spinner spCostCategory = (Spinner) layout.findViewById(R.id.spCostCategory);
                ArrayList<String> categoryList = new ArrayList<String>();
                // Positions matter: 0 is the prompt that submit rejects, 1 (UANG SAKU) is the
                // allowance row whose amount comes from the rate table, and the rest are free
                // entries. serialized() sends the selected text, and loadDraftData finds it again
                // by text.
                categoryList.add("-- PILIH --");
                categoryList.add("UANG SAKU");
                categoryList.add("UANG MAKAN");
                categoryList.add("TRANSPORT");
                categoryList.add("ENTERTAINMENT");
                categoryList.add("LAIN LAIN");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(PengembalianBiayaDinasActivity.this, android.R.layout.simple_list_item_1, categoryList);
                spCostCategory.setAdapter(adapter);

                final Button btnDelete = (Button) layout.findViewById(R.id.btnDelete);
                final ProgressBar pb_Bar = (ProgressBar) layout.findViewById(R.id.pbWait);
                final EditText etTotal = (EditText) layout.findViewById(R.id.etValue);
                final EditText etAmount = (EditText) layout.findViewById(R.id.etAmount);
                final EditText etExchangeRate = (EditText) layout.findViewById(R.id.etExchangeRate);
                final EditText etCurrency = (EditText) layout.findViewById(R.id.etCurrency);
                final EditText etDate = (EditText) layout.findViewById(R.id.etDate);
                final ImageView btn_camera = (ImageView) layout.findViewById(R.id.btnCamera);
                final EditText etDescription = (EditText) layout.findViewById(R.id.etDescription);
                final Spinner spCurrency = (Spinner) layout.findViewById(R.id.spCurrency);
                final ArrayList<String> currencyList = new ArrayList<String>();
                // IDR is position 0 and USD position 1; the currency listener treats position 1 as
                // USD.
                currencyList.add("IDR");
                currencyList.add("USD");

                final ArrayAdapter<String> adapterCurrency = new ArrayAdapter<String>(PengembalianBiayaDinasActivity.this, android.R.layout.simple_list_item_1, currencyList);
                spCurrency.setAdapter(adapterCurrency);

                btnCamera.add(btn_camera);
                costArray.add(spCostCategory);
                totalArray.add(etTotal);
                amountArray.add(etAmount);
                exchangeRateArray.add(etExchangeRate);
                currencyArray.add(etCurrency);
                spcurrencyArray.add(spCurrency);
                dateArray.add(etDate);
                descriptionArray.add(etDescription);
                pbBar.add(pb_Bar);

                // temp[0] is this row's share of totalDisclaimer; a one-element array lets the
                // anonymous watchers and the delete button change it.
                final Double[] temp = {0.0};

                // The row's own calendar, so each row's picker opens at that row's last picked
                // date.
                Calendar myCalendar = Calendar.getInstance();
                final int lastIndex = btnCamera.size() - 1;
                // The photo slot starts empty, so photoArray stays as long as the other lists.
                photoArray.add("");

                etDate.setInputType(InputType.TYPE_NULL);
                etDate.setKeyListener(null);
                etDate.setFocusable(false);

                // Runs when the user picks a currency and also when the spinner reports its
                // starting selection. Choosing IDR first sets rate and amount to "0", so the
                // watchers recompute the total as 0, before the rate table sets the IDR total.
                spCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        if (spCurrency.getSelectedItemPosition() == 1) {
                            etExchangeRate.setEnabled(true);
                        } else {
                            etExchangeRate.setText("0");
                            etAmount.setText("0");
                            etExchangeRate.setEnabled(false);
                        }

                        try {

                            // For a paid claim the currency text field decides which rate entry is
                            // read, otherwise the spinner does; "IDR" reads objCurrency entry 0
                            // and any other text reads entry 1.
                            String code = totalReqInt != 0 ? etCurrency.getText().toString() : spCurrency.getSelectedItem().toString();
                            JSONObject value = (JSONObject) objCurrency.get(code.equals("IDR") ? 0 : 1);
                            JSONArray obj = new JSONArray(value.get("values").toString());

                            // Takes the first entry whose level is at least levelKaryawan, or any
                            // entry at 50 or above when levelKaryawan is also 50 or above, then
                            // stops. Example: levelKaryawan 30 with levels 20, 40, 60 takes 40;
                            // levelKaryawan 55 with levels 20, 40, 52 takes 52 through the second
                            // test. With no match the fields stay as they were.
                            for (int x = 0; x < obj.length(); x++) {
                                JSONObject rate = (JSONObject) obj.get(x);

                                if (levelKaryawan <= Integer.valueOf(rate.get("level").toString()) || (levelKaryawan >= 50 && Integer.valueOf(rate.get("level").toString()) >= 50)) {
                                    double rateValue = Integer.valueOf(rate.get("value").toString());
                                    DecimalFormat formatter = new DecimalFormat("#,###");
                                    String AmountFormatted = Data.formatAmount(String.valueOf(rateValue));

                                    // IDR puts the rate straight into the total. USD with a header
                                    // rate fills amount and rate, and the watchers multiply them
                                    // into the total. USD without a header rate fills only the
                                    // amount and leaves the rate for the user.
                                    if (spCurrency.getSelectedItem().toString().equals("IDR")) {
                                        etExchangeRate.setEnabled(false);
                                        etTotal.setText(AmountFormatted);
                                    } else if (spCurrency.getSelectedItem().toString().equals("USD") && ExchangeRate != 0) {
                                        DecimalFormat formatter2 = new DecimalFormat("#,###");
                                        String Amount = Data.formatAmount(String.valueOf(ExchangeRate));

                                        etAmount.setText(AmountFormatted);
                                        etExchangeRate.setText(Amount);
                                        etExchangeRate.setEnabled(false);
                                    } else {
                                        etExchangeRate.setEnabled(true);
                                        etAmount.setText(AmountFormatted);
                                    }

                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Category 1 locks every input and shows the claim currency, and the currency
                // spinner replaces the text field only while nothing was paid. Any other category
                // shows the free currency field: IDR there means the total is typed directly,
                // anything else means the amount is typed and multiplied by the header rate.
                spCostCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (spCostCategory.getSelectedItemPosition() == 1) {
                            if (totalReqInt == 0) {
                                spCurrency.setVisibility(View.VISIBLE);
                                etCurrency.setVisibility(View.GONE);
                            }

                            etAmount.setEnabled(false);
                            etExchangeRate.setEnabled(false);
                            etTotal.setEnabled(false);
                            etCurrency.setEnabled(false);
                            etCurrency.setText(currencyCode);
                        } else {
                            etCurrency.setEnabled(true);
                            spCurrency.setVisibility(View.GONE);
                            etCurrency.setVisibility(View.VISIBLE);

                            if (etCurrency.getText().toString().equals("IDR")) {
                                etAmount.setEnabled(false);
                                etExchangeRate.setEnabled(false);
                                etTotal.setEnabled(true);
                            } else {
                                etAmount.setEnabled(true);
                                etExchangeRate.setEnabled(false);
                                etTotal.setEnabled(false);
                                // String.valueOf writes the rate without grouping, for example
                                // 15000; the rate watcher then strips it and passes it through
                                // Data.formatAmount again.
                                etExchangeRate.setText(String.valueOf(ExchangeRate));
                            }
                        }

                        // Category 1 then takes its amount from the rate table with the same
                        // search as the currency listener, but it chooses IDR or USD from
                        // currencyCode when the claim was paid and from the currency field
                        // otherwise.
                        if (spCostCategory.getSelectedItemPosition() == 1) {
                            try {
                                String mataUangTmp = totalReqInt != 0 ? etCurrency.getText().toString() : spCurrency.getSelectedItem().toString();
                                JSONObject value = (JSONObject) objCurrency.get(mataUangTmp.equals("IDR") ? 0 : 1);
                                JSONArray obj = new JSONArray(value.get("values").toString());

                                for (int x = 0; x < obj.length(); x++) {
                                    JSONObject rate = (JSONObject) obj.get(x);

                                    if (levelKaryawan <= Integer.valueOf(rate.get("level").toString()) || (levelKaryawan >= 50 && Integer.valueOf(rate.get("level").toString()) >= 50)) {
                                        double rateValue = Integer.valueOf(rate.get("value").toString());
                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        // This path groups the rate with DecimalFormat's #,###
                                        // pattern in the default locale, so 150000 shows as
                                        // 150,000 where the grouping separator is a comma; the
                                        // total watcher strips the separator again.
                                        String AmountFormatted = formatter.format(rateValue);

                                        if ((totalReqInt != 0 && currencyCode.equals("IDR")) || (totalReqInt == 0 && etCurrency.getText().toString().equals("IDR"))) {
                                            etExchangeRate.setEnabled(false);
                                            etTotal.setText(AmountFormatted);
                                        } else if (((totalReqInt != 0 && currencyCode.equals("USD")) || (totalReqInt == 0 && etCurrency.getText().toString().equals("USD"))) && ExchangeRate != 0) {
                                            DecimalFormat formatter2 = new DecimalFormat("#,###");
                                            String Amount = Data.formatAmount(String.valueOf(ExchangeRate));

                                            etAmount.setText(AmountFormatted);
                                            etExchangeRate.setText(Amount);
                                            etExchangeRate.setEnabled(false);
                                        } else {
                                            etExchangeRate.setEnabled(true);
                                            etAmount.setText(AmountFormatted);
                                        }

                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                btn_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ("".equals("")) {

                            // The dialog's positive button opens the camera and its negative
                            // button opens the album.
                            final ViewDialog2 alert2 = new ViewDialog2();
                            alert2.showDialog(PengembalianBiayaDinasActivity.this, getString(R.string.PilihanKamera));
                            alert2.dialogPositive.setText("Kamera");
                            alert2.dialogNegative.setText("Album");

                            alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert2.dialog.dismiss();

                                    Intent galleryIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                    File file = getOutputPhotoFile(1); // create a file to save the image
                                    // Without a folder for the picture the camera is not started.
                                    if (file == null) {
                                        return;
                                    }
                                    selectedImage = Uri.fromFile(file); // set the image file name

                                    // The camera app writes the full picture to this Uri.
                                    // onActivityResult reads it back through selectedImage because
                                    // a capture with EXTRA_OUTPUT can come back with no data.
                                    galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);

                                    startActivityForResult(galleryIntent, 0);

                                    // index is set after the intent starts, but the result arrives
                                    // later on the UI thread, so onActivityResult still finds it.
                                    // The progress bar replaces the button until the photo loads
                                    // or the pick is cancelled.
                                    index = llList.indexOfChild(layout);
                                    pb_Bar.setVisibility(View.VISIBLE);
                                    btn_camera.setVisibility(View.GONE);
                                }
                            });

                            alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert2.dialog.dismiss();

                                    // Opens the picker on external MediaStore images; the chosen
                                    // content Uri comes back in the result Intent.
                                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);

                                    index = llList.indexOfChild(layout);
                                    pb_Bar.setVisibility(View.VISIBLE);
                                    btn_camera.setVisibility(View.GONE);
                                }
                            });

                        } else {
                            index = llList.indexOfChild(layout);
                            showDialog(0, "");
                        }
                    }
                });

                // Row dates are written as dd-MMM-yyyy in Locale.US and sent as TripDate exactly
                // as shown.
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        String myFormat = "dd-MMM-yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                        etDate.setText(sdf.format(myCalendar.getTime()));
                    }

                };

                etDate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new DatePickerDialog(PengembalianBiayaDinasActivity.this, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                // Sets the starting enabled state before any listener runs. A new row has an empty
                // currency field and category 0, so the amount is editable and the total is not
                // until IDR is typed as the currency.
                if (etCurrency.getText().toString().toUpperCase().equals("IDR") && spCostCategory.getSelectedItemPosition() != 1) {
                    etAmount.setEnabled(false);
                    etExchangeRate.setEnabled(false);
                    etTotal.setEnabled(true);
                } else {
                    if (spCostCategory.getSelectedItemPosition() == 1) {
                        etAmount.setEnabled(false);
                        etExchangeRate.setEnabled(false);
                        etTotal.setEnabled(false);
                    } else {
                        etAmount.setEnabled(true);
                        etExchangeRate.setEnabled(false);
                        etTotal.setEnabled(false);
                    }
                }

                // Reapplies the enabling on every change to the currency text, ignoring case.
                // Unlike the category listener, it also enables the rate field for a non-IDR
                // currency, so the rate can then be typed.
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etCurrency.getText().toString().toUpperCase().equals("IDR") && spCostCategory.getSelectedItemPosition() != 1) {
                            etAmount.setEnabled(false);
                            etExchangeRate.setEnabled(false);
                            etTotal.setEnabled(true);
                        } else {
                            if (spCostCategory.getSelectedItemPosition() == 1) {
                                etAmount.setEnabled(false);
                                etExchangeRate.setEnabled(false);
                                etTotal.setEnabled(false);
                            } else {
                                etAmount.setEnabled(true);
                                etExchangeRate.setEnabled(true);
                                etTotal.setEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                };

                etCurrency.addTextChangedListener(watcher);

                // The watcher removes itself first so the setText calls below do not re-enter it,
                // and adds itself back at the end. Both fields lose "," and "." before they are
                // multiplied, so "15,000" times "12" gives 180000.0. That result goes through
                // Data.formatAmount into the total, which in turn fires the total watcher.
                etExchangeRate.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        etExchangeRate.removeTextChangedListener(this);

                        String exchangeRateTmp = etExchangeRate.getText().toString().equals("") ? "0" : etExchangeRate.getText().toString();
                        String amountTmp = etAmount.getText().toString().equals("") ? "0" : etAmount.getText().toString();

                        exchangeRateTmp = exchangeRateTmp.replace(",", "").replace(".", "");
                        amountTmp = amountTmp.replace(",", "").replace(".", "");

                        Double total = Double.valueOf(exchangeRateTmp) * Double.valueOf(amountTmp);
                        DecimalFormat formatter = new DecimalFormat("#,###");
                        String AmountFormatted = Data.formatAmount(String.valueOf(total));
                        etTotal.setText(AmountFormatted);

                        // Writes the stripped digits back through Data.formatAmount, so the field
                        // shows them grouped as typing goes on.
                        AmountFormatted = Data.formatAmount(String.valueOf(exchangeRateTmp));
                        etExchangeRate.setText(AmountFormatted);
                        // move the cursor at last
                        int pos = etExchangeRate.getText().length();
                        etExchangeRate.setSelection(pos);
                        etExchangeRate.addTextChangedListener(this);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Works like the rate watcher with the roles swapped: amount times rate becomes
                // the total, then the amount field is rewritten in grouped form.
                etAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        etAmount.removeTextChangedListener(this);

                        String exchangeRateTmp = etExchangeRate.getText().toString().equals("") ? "0" : etExchangeRate.getText().toString();
                        String amountTmp = etAmount.getText().toString().equals("") ? "0" : etAmount.getText().toString();

                        exchangeRateTmp = exchangeRateTmp.replace(",", "").replace(".", "");
                        amountTmp = amountTmp.replace(",", "").replace(".", "");

                        Double total = Double.valueOf(exchangeRateTmp) * Double.valueOf(amountTmp);
                        DecimalFormat formatter = new DecimalFormat("#,###");
                        String AmountFormatted = Data.formatAmount(String.valueOf(total));
                        etTotal.setText(AmountFormatted);

                        AmountFormatted = Data.formatAmount(String.valueOf(amountTmp));
                        etAmount.setText(AmountFormatted);
                        // move the cursor at last
                        int pos = etAmount.getText().length();
                        etAmount.setSelection(pos);
                        etAmount.addTextChangedListener(this);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Keeps totalDisclaimer and both summary labels in step with this row. Example:
                // rows at 100,000 and 50,000 give a sum of 150,000. Changing the second row to
                // 70,000 subtracts its old 50,000 and adds 70,000, giving 170,000, and with
                // 200,000 requested the difference label shows 30,000.
                etTotal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        etTotal.removeTextChangedListener(this);

                        totalDisclaimer = totalDisclaimer - temp[0];

                        Double tmp = 0.0;
                        //total
                        String totalTmp = etTotal.getText().toString();
                        totalTmp = totalTmp.replace(",", "");
                        totalTmp = totalTmp.replace(".", "");
                        tmp = totalTmp.equals("") ? Double.valueOf("0") : Double.valueOf(totalTmp);
                        temp[0] = tmp;

                        //total request
                        String totalReq = txtTotalReq.getText().toString();
                        totalReq = totalReq.replace(",", "");
                        totalReq = totalReq.replace(".", "");
                        // txtTotalReq holds the grouped paid amount that LoadData filled. Stripped
                        // of separators, it is the requested total that the difference is measured
                        // against.
                        Double requestedTotal = Double.valueOf(totalReq);

                        totalDisclaimer = totalDisclaimer + temp[0];
                        Double totalDifference = requestedTotal - totalDisclaimer;

                        DecimalFormat formatter = new DecimalFormat("#,###");
                        String AmountFormatted = Data.formatAmount(String.valueOf(totalDisclaimer));
                        txtTotalDisc.setText(AmountFormatted);

                        // The row's own figure is rewritten grouped while this watcher is
                        // detached, so the rewrite is not counted a second time.
                        AmountFormatted = Data.formatAmount(String.valueOf(temp[0]));
                        etTotal.setText(AmountFormatted);
                        // move the cursor at last
                        int pos = etTotal.getText().length();
                        etTotal.setSelection(pos);
                        etTotal.addTextChangedListener(this);

                        AmountFormatted = Data.formatAmount(String.valueOf(totalDifference));
                        txtTotalCalculation.setText(AmountFormatted);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Takes the row out of the sum, the labels and the lists. The difference is
                // rebuilt from its label, not from totalDisclaimer: the row's total is added back,
                // and a result equal to the requested total is shown as 0. Example: 200,000
                // requested and one row of 50,000 give a difference of 150,000; deleting that row
                // gives 200,000, which equals the request and is shown as 0.
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        totalDisclaimer = totalDisclaimer - temp[0];

                        String totalTmp = etTotal.getText().toString();
                        totalTmp = totalTmp.replace(",", "");
                        totalTmp = totalTmp.replace(".", "");
                        totalTmp = totalTmp.equals("") ? "0" : totalTmp;
                        Double rowTotal = Double.valueOf(totalTmp);

                        String totalReq = txtTotalReq.getText().toString();
                        totalReq = totalReq.replace(",", "");
                        totalReq = totalReq.replace(".", "");
                        totalReq = totalReq.equals("") ? "0" : totalReq;
                        Double requestedTotal = Double.valueOf(totalReq);

                        String totalDiscTmp = txtTotalCalculation.getText().toString();
                        totalDiscTmp = totalDiscTmp.replace(",", "");
                        totalDiscTmp = totalDiscTmp.replace(".", "");
                        totalDiscTmp = totalDiscTmp.equals("") ? "0" : totalDiscTmp;
                        Double totalDifference = Double.valueOf(totalDiscTmp);
                        Double restoredDifference = totalDifference + rowTotal;

                        DecimalFormat formatter = new DecimalFormat("#,###");
                        String AmountFormatted = Data.formatAmount(String.valueOf(totalDisclaimer));
                        txtTotalDisc.setText(AmountFormatted);

                        if (restoredDifference.equals(requestedTotal))
                            restoredDifference = 0.0;

                        AmountFormatted = Data.formatAmount(String.valueOf(restoredDifference));
                        txtTotalCalculation.setText(AmountFormatted);

                        // indexOfChild is read again for each list while the row is still
                        // attached, so every call gets the same position. removeView has to come
                        // last, or the later lookups would return -1.
                        photoArray.remove(llList.indexOfChild(layout));
                        btnCamera.remove(llList.indexOfChild(layout));
                        dateArray.remove(llList.indexOfChild(layout));
                        pbBar.remove(llList.indexOfChild(layout));
                        descriptionArray.remove(llList.indexOfChild(layout));
                        amountArray.remove(llList.indexOfChild(layout));
                        exchangeRateArray.remove(llList.indexOfChild(layout));
                        currencyArray.remove(llList.indexOfChild(layout));
                        spcurrencyArray.remove(llList.indexOfChild(layout));
                        totalArray.remove(llList.indexOfChild(layout));
                        costArray.remove(llList.indexOfChild(layout));
                        llList.removeView(layout);
                    }
                });

                llList.addView(layout);
            }
        });

        // LoadData needs seq_no for its claim request, so it is read before the task starts.
        seq_no = getIntent().getStringExtra("seq_no");
        new LoadData().execute();
    }

    /**
     * Restores a draft saved by onDestroy: it undoes the escaping, writes the header fields and
     * the switch, then rebuilds each saved row. The rows are appended after any rows already in
     * the form.
     */
    void loadDraftData(String draft) {
        if (!draft.equals("")) {
            try {
                // Undoes the escaping done by serialized(): {\"A\":\"x\"} becomes {"A":"x"} again, and
                // a doubled backslash a single one.
                draft = draft.replace("\\\"", "\"").replace("\\\\", "\\");

                JSONObject jsonObject = new JSONObject(draft);
                // Every key is read with getString or getBoolean, so a draft missing one of them
                // throws JSONException, and nothing after the failing key is restored.
                final String assessment = jsonObject.getString("Assessment");
                final String customerName = jsonObject.getString("CustomerName");
                final String projectName = jsonObject.getString("ProjectName");
                final String description = jsonObject.getString("Description");
                final String destination = jsonObject.getString("Destination");
                final String difference = jsonObject.getString("Difference");
                final Boolean flagUpdate = jsonObject.getBoolean("FlagUpdate");
                final String startDate = jsonObject.getString("StartDate");
                final String endDate = jsonObject.getString("EndDate");
                final String purpose = jsonObject.getString("Purpose");
                final String totalClaim = jsonObject.getString("TotalClaim");
                final String totalDays = jsonObject.getString("TotalDays");
                this.assessment = assessment;
                etCustomer.setText(customerName);
                etProjectName.setText(projectName);
                etDest.setText(destination);
                etStartDate.setText(startDate);
                etEndDate.setText(endDate);
                // setChecked runs the switch listener only when the state changes. Turning it off
                // locks the header and reloads it from responseDetail, which replaces the draft
                // header values set just above.
                swUpdate.setChecked(flagUpdate);

                int spinnerItem = adapter1.getPosition(purpose);
                spKepentingan.setSelection(spinnerItem);
                etCustomer.dismissDropDown();
                etProjectName.dismissDropDown();

                // Each detail object rebuilds one row with the same widgets and listeners as
                // btnAdd, and then its saved values are written in.
                String dataListDetail = jsonObject.get("BusinessTripClaimDetail").toString();
                JSONArray obj = new JSONArray(dataListDetail);

                for (int i = 0; i < obj.length(); i++) {
                    final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.widget_disclaimer, null);

                    Spinner spCostCategory = (Spinner) layout.findViewById(R.id.spCostCategory);
                    ArrayList<String> categoryList = new ArrayList<String>();
                    categoryList.add("-- PILIH --");
                    categoryList.add("UANG SAKU");
                    categoryList.add("UANG MAKAN");
                    categoryList.add("TRANSPORT");
                    categoryList.add("ENTERTAINMENT");
                    categoryList.add("LAIN LAIN");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categoryList);
                    spCostCategory.setAdapter(adapter);

                    final Button btnDelete = (Button) layout.findViewById(R.id.btnDelete);
                    final ProgressBar pb_Bar = (ProgressBar) layout.findViewById(R.id.pbWait);
                    final EditText etTotal = (EditText) layout.findViewById(R.id.etValue);
                    final EditText etAmount = (EditText) layout.findViewById(R.id.etAmount);
                    final EditText etExchangeRate = (EditText) layout.findViewById(R.id.etExchangeRate);
                    final EditText etCurrency = (EditText) layout.findViewById(R.id.etCurrency);
                    final EditText etDate = (EditText) layout.findViewById(R.id.etDate);
                    final ImageView btn_camera = (ImageView) layout.findViewById(R.id.btnCamera);
                    final EditText etDescription = (EditText) layout.findViewById(R.id.etDescription);
                    final Spinner spCurrency = (Spinner) layout.findViewById(R.id.spCurrency);
                    final ArrayList<String> currencyList = new ArrayList<String>();
                    currencyList.add("IDR");
                    currencyList.add("USD");

                    final ArrayAdapter<String> adapterCurrency = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, currencyList);
                    spCurrency.setAdapter(adapterCurrency);

                    final JSONObject objDraft = (JSONObject) obj.get(i);

                    if (!objDraft.getString("strPhoto").equals("")) {
                        // The saved Base64 photo is decoded once to show as the row's thumbnail.
                        byte[] decodedString = Base64.decode(objDraft.getString("strPhoto"), Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        btn_camera.setImageBitmap(decodedByte);

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Contents.showFullImage(PengembalianBiayaDinasActivity.this, objDraft.getString("strPhoto"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // Starts at 0, so the Total written below is added to totalDisclaimer by the
                    // total watcher, rebuilding the sum row by row.
                    final Double[] temp = {0.0};

                    Calendar myCalendar = Calendar.getInstance();
                    final int lastIndex = btnCamera.size() - 1;
                    // The saved photo fills the row's slot; an empty string means the row has no
                    // photo and its camera button opens the picker.
                    final String photo = objDraft.getString("strPhoto");
                    photoArray.add(photo);

                    etDate.setInputType(InputType.TYPE_NULL);
                    etDate.setKeyListener(null);
                    etDate.setFocusable(false);

                    // Same currency handling as the rows that btnAdd creates.
                    spCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            if (spCurrency.getSelectedItemPosition() == 1) {
                                etExchangeRate.setEnabled(true);
                            } else {
                                etExchangeRate.setText("0");
                                etAmount.setText("0");
                                etExchangeRate.setEnabled(false);
                            }

                            try {

                                String code = totalReqInt != 0 ? etCurrency.getText().toString() : spCurrency.getSelectedItem().toString();
                                JSONObject value = (JSONObject) objCurrency.get(code.equals("IDR") ? 0 : 1);
                                JSONArray obj = new JSONArray(value.get("values").toString());

                                for (int x = 0; x < obj.length(); x++) {
                                    JSONObject rate = (JSONObject) obj.get(x);

                                    if (levelKaryawan <= Integer.valueOf(rate.get("level").toString()) || (levelKaryawan >= 50 && Integer.valueOf(rate.get("level").toString()) >= 50)) {
                                        double rateValue = Integer.valueOf(rate.get("value").toString());
                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        String AmountFormatted = Data.formatAmount(String.valueOf(rateValue));

                                        if (spCurrency.getSelectedItem().toString().equals("IDR")) {
                                            etExchangeRate.setEnabled(false);
                                            etTotal.setText(AmountFormatted);
                                        } else if (spCurrency.getSelectedItem().toString().equals("USD") && ExchangeRate != 0) {
                                            DecimalFormat formatter2 = new DecimalFormat("#,###");
                                            String Amount = Data.formatAmount(String.valueOf(ExchangeRate));

                                            etAmount.setText(AmountFormatted);
                                            etExchangeRate.setText(Amount);
                                            etExchangeRate.setEnabled(false);
                                        } else {
                                            etExchangeRate.setEnabled(true);
                                            etAmount.setText(AmountFormatted);
                                        }

                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Same category handling as the rows that btnAdd creates, using currencyCode
                    // and totalReqInt as LoadData left them.
                    spCostCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (spCostCategory.getSelectedItemPosition() == 1) {

                                if (totalReqInt == 0) {
                                    spCurrency.setVisibility(View.VISIBLE);
                                    etCurrency.setVisibility(View.GONE);
                                }

                                etAmount.setEnabled(false);
                                etExchangeRate.setEnabled(false);
                                etTotal.setEnabled(false);
                                etCurrency.setEnabled(false);
                                etCurrency.setText(currencyCode);
                            } else {
                                etCurrency.setEnabled(true);
                                spCurrency.setVisibility(View.GONE);
                                etCurrency.setVisibility(View.VISIBLE);

                                if (etCurrency.getText().toString().equals("IDR")) {
                                    etAmount.setEnabled(false);
                                    etExchangeRate.setEnabled(false);
                                    etTotal.setEnabled(true);
                                } else {
                                    etAmount.setEnabled(true);
                                    etExchangeRate.setEnabled(false);
                                    etTotal.setEnabled(false);
                                    etExchangeRate.setText(String.valueOf(ExchangeRate));
                                }
                            }

                            if (spCostCategory.getSelectedItemPosition() == 1) {
                                try {
                                    String mataUangTmp = totalReqInt != 0 ? etCurrency.getText().toString() : spCurrency.getSelectedItem().toString();
                                    JSONObject value = (JSONObject) objCurrency.get(mataUangTmp.equals("IDR") ? 0 : 1);
                                    JSONArray obj = new JSONArray(value.get("values").toString());

                                    for (int x = 0; x < obj.length(); x++) {
                                        JSONObject rate = (JSONObject) obj.get(x);

                                        if (levelKaryawan <= Integer.valueOf(rate.get("level").toString()) || (levelKaryawan >= 50 && Integer.valueOf(rate.get("level").toString()) >= 50)) {
                                            double rateValue = Integer.valueOf(rate.get("value").toString());
                                            DecimalFormat formatter = new DecimalFormat("#,###");
                                            String AmountFormatted = Data.formatAmount(String.valueOf(rateValue));

                                            if ((totalReqInt != 0 && currencyCode.equals("IDR")) || (totalReqInt == 0 && etCurrency.getText().toString().equals("IDR"))) {
                                                etExchangeRate.setEnabled(false);
                                                etTotal.setText(AmountFormatted);
                                            } else if (((totalReqInt != 0 && currencyCode.equals("USD")) || (totalReqInt == 0 && etCurrency.getText().toString().equals("USD"))) && ExchangeRate != 0) {
                                                DecimalFormat formatter2 = new DecimalFormat("#,###");
                                                String Amount = Data.formatAmount(String.valueOf(ExchangeRate));

                                                etAmount.setText(AmountFormatted);
                                                etExchangeRate.setText(Amount);
                                                etExchangeRate.setEnabled(false);
                                            } else {
                                                etExchangeRate.setEnabled(true);
                                                etAmount.setText(AmountFormatted);
                                            }

                                            break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    btn_camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The row's current photo decides: with none (never loaded, or deleted
                            // in the full-image dialog) the picker opens, otherwise the dialog.
                            if (photoArray.get(llList.indexOfChild(layout)).equals("")) {

                                final ViewDialog2 alert2 = new ViewDialog2();
                                alert2.showDialog(PengembalianBiayaDinasActivity.this, getString(R.string.PilihanKamera));
                                alert2.dialogPositive.setText("Kamera");
                                alert2.dialogNegative.setText("Album");

                                alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert2.dialog.dismiss();

                                        Intent galleryIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                        File file = getOutputPhotoFile(1); // create a file to save the image
                                        // Without a folder for the picture the camera is not started.
                                        if (file == null) {
                                            return;
                                        }
                                        selectedImage = Uri.fromFile(file); // set the image file name

                                        galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);

                                        startActivityForResult(galleryIntent, 0);

                                        index = llList.indexOfChild(layout);
                                        pb_Bar.setVisibility(View.VISIBLE);
                                        btn_camera.setVisibility(View.GONE);
                                    }
                                });

                                alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert2.dialog.dismiss();

                                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);

                                        index = llList.indexOfChild(layout);
                                        pb_Bar.setVisibility(View.VISIBLE);
                                        btn_camera.setVisibility(View.GONE);
                                    }
                                });

                            } else {
                                // A row with a photo opens the full-screen dialog on it. index is
                                // set first because the dialog's delete button clears the photo at
                                // that position.
                                index = llList.indexOfChild(layout);
                                showDialog(0, photoArray.get(index));
                            }
                        }
                    });

                    // Row dates use dd-MMM-yyyy in Locale.US, as for rows added with btnAdd.
                    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            String myFormat = "dd-MMM-yyyy";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                            etDate.setText(sdf.format(myCalendar.getTime()));
                        }

                    };

                    etDate.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            new DatePickerDialog(PengembalianBiayaDinasActivity.this, date, myCalendar
                                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                        }
                    });

                    // Starting enabled state, computed before the saved currency and category are
                    // written below.
                    if (etCurrency.getText().toString().toUpperCase().equals("IDR") && spCostCategory.getSelectedItemPosition() != 1) {
                        etAmount.setEnabled(false);
                        etExchangeRate.setEnabled(false);
                        etTotal.setEnabled(true);
                    } else {
                        if (spCostCategory.getSelectedItemPosition() == 1) {
                            etAmount.setEnabled(false);
                            etExchangeRate.setEnabled(false);
                            etTotal.setEnabled(false);
                        } else {
                            etAmount.setEnabled(true);
                            etExchangeRate.setEnabled(false);
                            etTotal.setEnabled(false);
                        }
                    }

                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (etCurrency.getText().toString().toUpperCase().equals("IDR") && spCostCategory.getSelectedItemPosition() != 1) {
                                etAmount.setEnabled(false);
                                etExchangeRate.setEnabled(false);
                                etTotal.setEnabled(true);
                            } else {
                                if (spCostCategory.getSelectedItemPosition() == 1) {
                                    etAmount.setEnabled(false);
                                    etExchangeRate.setEnabled(false);
                                    etTotal.setEnabled(false);
                                } else {
                                    etAmount.setEnabled(true);
                                    etExchangeRate.setEnabled(true);
                                    etTotal.setEnabled(false);
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                    };

                    etCurrency.addTextChangedListener(watcher);

                    // Same multiply-and-regroup as the btnAdd rows, except the rate field is
                    // regrouped with the local #,### DecimalFormat instead of Data.formatAmount.
                    etExchangeRate.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            etExchangeRate.removeTextChangedListener(this);

                            String exchangeRateTmp = etExchangeRate.getText().toString().equals("") ? "0" : etExchangeRate.getText().toString();
                            String amountTmp = etAmount.getText().toString().equals("") ? "0" : etAmount.getText().toString();

                            exchangeRateTmp = exchangeRateTmp.replace(",", "").replace(".", "");
                            amountTmp = amountTmp.replace(",", "").replace(".", "");

                            Double total = Double.valueOf(exchangeRateTmp) * Double.valueOf(amountTmp);
                            DecimalFormat formatter = new DecimalFormat("#,###");
                            String AmountFormatted = Data.formatAmount(String.valueOf(total));
                            etTotal.setText(AmountFormatted);

                            AmountFormatted = formatter.format(Double.valueOf(exchangeRateTmp));
                            etExchangeRate.setText(AmountFormatted);
                            // move the cursor at last
                            int pos = etExchangeRate.getText().length();
                            etExchangeRate.setSelection(pos);
                            etExchangeRate.addTextChangedListener(this);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Same as the btnAdd amount watcher: amount times rate becomes the total, then
                    // the amount is regrouped.
                    etAmount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            etAmount.removeTextChangedListener(this);

                            String exchangeRateTmp = etExchangeRate.getText().toString().equals("") ? "0" : etExchangeRate.getText().toString();
                            String amountTmp = etAmount.getText().toString().equals("") ? "0" : etAmount.getText().toString();

                            exchangeRateTmp = exchangeRateTmp.replace(",", "").replace(".", "");
                            amountTmp = amountTmp.replace(",", "").replace(".", "");

                            Double total = Double.valueOf(exchangeRateTmp) * Double.valueOf(amountTmp);
                            DecimalFormat formatter = new DecimalFormat("#,###");
                            String AmountFormatted = Data.formatAmount(String.valueOf(total));
                            etTotal.setText(AmountFormatted);

                            AmountFormatted = Data.formatAmount(String.valueOf(amountTmp));
                            etAmount.setText(AmountFormatted);
                            // move the cursor at last
                            int pos = etAmount.getText().length();
                            etAmount.setSelection(pos);
                            etAmount.addTextChangedListener(this);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Same running-sum bookkeeping as the btnAdd total watcher, using this row's
                    // temp[0].
                    etTotal.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            etTotal.removeTextChangedListener(this);

                            totalDisclaimer = totalDisclaimer - temp[0];

                            Double tmp = 0.0;
                            //total
                            String totalTmp = etTotal.getText().toString();
                            totalTmp = totalTmp.replace(",", "");
                            totalTmp = totalTmp.replace(".", "");
                            tmp = totalTmp.equals("") ? Double.valueOf("0") : Double.valueOf(totalTmp);
                            temp[0] = tmp;

                            //total request
                            String totalReq = txtTotalReq.getText().toString();
                            totalReq = totalReq.replace(",", "");
                            totalReq = totalReq.replace(".", "");
                            Double requestedTotal = Double.valueOf(totalReq);

                            totalDisclaimer = totalDisclaimer + temp[0];
                            Double totalDifference = requestedTotal - totalDisclaimer;

                            DecimalFormat formatter = new DecimalFormat("#,###");
                            String AmountFormatted = Data.formatAmount(String.valueOf(totalDisclaimer));
                            txtTotalDisc.setText(AmountFormatted);

                            AmountFormatted = Data.formatAmount(String.valueOf(temp[0]));
                            etTotal.setText(AmountFormatted);
                            // move the cursor at last
                            int pos = etTotal.getText().length();
                            etTotal.setSelection(pos);
                            etTotal.addTextChangedListener(this);

                            AmountFormatted = Data.formatAmount(String.valueOf(totalDifference));
                            txtTotalCalculation.setText(AmountFormatted);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Same delete handling as btnAdd rows: the row leaves the sum, the labels,
                    // every list and llList, with removeView last.
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            totalDisclaimer = totalDisclaimer - temp[0];

                            String totalTmp = etTotal.getText().toString();
                            totalTmp = totalTmp.replace(",", "");
                            totalTmp = totalTmp.replace(".", "");
                            totalTmp = totalTmp.equals("") ? "0" : totalTmp;
                            Double rowTotal = Double.valueOf(totalTmp);

                            String totalReq = txtTotalReq.getText().toString();
                            totalReq = totalReq.replace(",", "");
                            totalReq = totalReq.replace(".", "");
                            totalReq = totalReq.equals("") ? "0" : totalReq;
                            Double requestedTotal = Double.valueOf(totalReq);

                            String totalDiscTmp = txtTotalCalculation.getText().toString();
                            totalDiscTmp = totalDiscTmp.replace(",", "");
                            totalDiscTmp = totalDiscTmp.replace(".", "");
                            totalDiscTmp = totalDiscTmp.equals("") ? "0" : totalDiscTmp;
                            Double totalDifference = Double.valueOf(totalDiscTmp);
                            Double restoredDifference = totalDifference + rowTotal;

                            DecimalFormat formatter = new DecimalFormat("#,###");
                            String AmountFormatted = Data.formatAmount(String.valueOf(totalDisclaimer));
                            txtTotalDisc.setText(AmountFormatted);

                            if (restoredDifference.equals(requestedTotal))
                                restoredDifference = 0.0;

                            AmountFormatted = Data.formatAmount(String.valueOf(restoredDifference));
                            txtTotalCalculation.setText(AmountFormatted);

                            photoArray.remove(llList.indexOfChild(layout));
                            btnCamera.remove(llList.indexOfChild(layout));
                            dateArray.remove(llList.indexOfChild(layout));
                            pbBar.remove(llList.indexOfChild(layout));
                            descriptionArray.remove(llList.indexOfChild(layout));
                            amountArray.remove(llList.indexOfChild(layout));
                            exchangeRateArray.remove(llList.indexOfChild(layout));
                            currencyArray.remove(llList.indexOfChild(layout));
                            spcurrencyArray.remove(llList.indexOfChild(layout));
                            totalArray.remove(llList.indexOfChild(layout));
                            costArray.remove(llList.indexOfChild(layout));
                            llList.removeView(layout);
                        }
                    });

                    // Category and currency are restored by their text; getPosition gives -1 for
                    // text that is not in the list.
                    final String code = objDraft.getString("CostCode");
                    int spinnerCostItem = adapter.getPosition(code);
                    spCostCategory.setSelection(spinnerCostItem);

                    final String currencyDraft = objDraft.getString("Currency");
                    int spinnerCurrencyItem = adapterCurrency.getPosition(currencyDraft);
                    spCurrency.setSelection(spinnerCurrencyItem);

                    // The fields are written with every watcher attached, in this order: currency,
                    // amount, description, rate, total. The amount and rate watchers each
                    // recompute the total from what is filled so far, and the saved Total, written
                    // last, is what stays in the field and in totalDisclaimer.
                    etCurrency.setText(objDraft.getString("Currency"));
                    etAmount.setText(objDraft.getString("Amount"));
                    etDescription.setText(objDraft.getString("DetailType"));
                    etExchangeRate.setText(objDraft.getString("ExchangeRate"));
                    etTotal.setText(objDraft.getString("Total"));
                    etDate.setText(objDraft.getString("TripDate"));

                    // The widgets go into the lists after their values are set but before
                    // llList.addView, so list positions and llList positions match at the end of
                    // each iteration.
                    btnCamera.add(btn_camera);
                    costArray.add(spCostCategory);
                    totalArray.add(etTotal);
                    amountArray.add(etAmount);
                    exchangeRateArray.add(etExchangeRate);
                    currencyArray.add(etCurrency);
                    spcurrencyArray.add(spCurrency);
                    dateArray.add(etDate);
                    descriptionArray.add(etDescription);
                    pbBar.add(pb_Bar);

                    llList.addView(layout);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the header fields from the claim in responseDetail; the update switch calls it when
     * it is turned off. The rows, totalDisclaimer and totalReqInt are left as they are.
     */
    void loadDefaultValue() {
        try {
            // Reads responseDetail as LoadData's onPostExecute left it, already unwrapped, so it
            // is parsed as JSON directly.
            JSONObject jsonObject = new JSONObject(responseDetail);
            String Status = jsonObject.get("Status").toString();
            if (Status.equalsIgnoreCase("true")) {
                String dataku = jsonObject.get("Data").toString();
                // If decryption throws, dataku stays as received, the JSONObject below then fails,
                // and the outer catch leaves the header as it was.
                try {
                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                } catch (GeneralSecurityException e) {
                }

                JSONObject data = new JSONObject(dataku);

                seq_no = data.get("seq_no").toString();
                userID = data.get("employee_id").toString();
                String totalReq = data.get("paidAmount").toString();
                String projectName = data.get("projectName").toString();
                String custName = data.get("customerName").toString();
                currencyCode = data.get("currency_code").toString();

                etProjectName.setText(projectName);
                etCustomer.setText(custName);

                DecimalFormat formatter = new DecimalFormat("#,###");
                // paidAmount is read as a double and shown through Data.formatAmount; 1500000
                // becomes "1500000.0" before formatting.
                Double amount = Double.parseDouble(totalReq);
                String AmountFormatted = Data.formatAmount(String.valueOf(amount));
                txtTotalReq.setText(AmountFormatted);

                String dataBussiness = data.get("BusinessTrip").toString();

                JSONArray jsonArrayBussiness = new JSONArray(dataBussiness);
                // Only the first BusinessTrip entry is read.
                data = (JSONObject) jsonArrayBussiness.get(0);

                String dest = data.get("Destination").toString();
                String purpose = data.get("Purpose").toString();
                assessment = data.get("Assessment").equals(null) ? "-" : data.get("Assessment").toString();

                int spinnerItem = adapter1.getPosition(purpose);
                // A purpose typed under LAIN-LAIN is not in the list; it selects LAIN-LAIN, the last
                // entry.
                spKepentingan.setSelection(spinnerItem < 0 ? adapter1.getCount() - 1 : spinnerItem);

                etDest.setText(dest);
                String startDateString = data.get("StartDate").toString();
                String endDateString = data.get("EndDate").toString();
                // A JSON null rate counts as 0. Long.valueOf rejects a rate with a decimal part. The
                // exception ends the header fill at this point.
                ExchangeRate = data.isNull("ExchangeRate") ? 0L : Long.valueOf(data.get("ExchangeRate").toString());

                // Server dates come as yyyy-MM-dd and are shown as dd-MMM-yyyy in Locale.US, the
                // form that serialized() parses back.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date startDate = format.parse(startDateString);
                SimpleDateFormat format2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                String startDateFormat = format2.format(startDate);
                etStartDate.setText(startDateFormat);

                Date endDate = format.parse(endDateString);
                String endtDateFormat = format2.format(endDate);
                etEndDate.setText(endtDateFormat);

                etCustomer.dismissDropDown();
                etProjectName.dismissDropDown();

                // The loading overlay is hidden only when Status is true and every step above
                // succeeded.
                loading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the rows as a draft under key draftPref, in preferences named after seq_no, whenever
     * at least one row exists and the claim was not sent. A ParseException from empty or
     * unparseable trip dates skips the save.
     */
    @Override
    protected void onDestroy() {
        if (btnCamera.size() > 0 && !isSent) {
            String draft = "";

            try {
                draft = serialized(true);

                // Each claim keeps its own draft because the preferences file is named after
                // seq_no. apply commits in memory at once and writes to disk in the background.
                SharedPreferences sharedPreferences2 = getApplicationContext().getSharedPreferences(seq_no, 0); // 0 - for private mode
                SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                editor2.putString("draftPref", draft);
                editor2.apply();

                Toast.makeText(getApplicationContext(), "Menyimpan sebagai draf", Toast.LENGTH_SHORT).show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * Finishes a photo pick for the row at index. A cancel restores the row's camera button; a
     * photo result is resolved to a file path and handed to parsingFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String picturePath = "";
        if (requestCode == 100 && resultCode == RESULT_OK) {
            btnCamera.get(index).setImageResource(R.drawable.camera);
            pbBar.get(index).setVisibility(View.GONE);
            btnCamera.get(index).setVisibility(View.VISIBLE);
        } else if (resultCode == 100 || resultCode == RESULT_CANCELED) {
            pbBar.get(index).setVisibility(View.GONE);
            btnCamera.get(index).setVisibility(View.VISIBLE);
        } else {
            // Any other result is a taken or picked photo. A camera that wrote to EXTRA_OUTPUT
            // returns no Intent, or one without a data Uri, so selectedImage's path is used. An
            // album pick carries a content Uri, whose file path is read from the MediaStore DATA
            // column.
            if (data == null) {
                picturePath = selectedImage.getPath(); // get path of file image from uri
            } else if (data.getData() != null) {
                selectedImage = data.getData(); // get the uri of src image
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null); // get the cursor for src image
                cursor.moveToFirst(); // move the cursor at first position

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex); // get path of file image from cursor
            } else {
                picturePath = selectedImage.getPath(); // get path of file image from uri
            }

            // Only a path that exists as a file is loaded.
            myFile = new File(picturePath); // convert image from path to file type
            if (myFile.exists()) {
                Log.e("myFile", "ok");

                parsingFile(myFile, picturePath);
            }
        }
    }

    /** Whether the file being loaded has already been retried with a resize. */
    boolean resizeTried = false;

    /**
     * Kept in a field because Picasso holds its Target only weakly; a Target created inline could
     * be collected before the load finishes.
     */
    private Target createBitmap = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap m_bitmap, Picasso.LoadedFrom from) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is scaled to exactly 768x1024 whatever its shape, then compressed as JPEG
            // at quality 35. A 4000x3000 landscape photo is squeezed into portrait 768x1024. The
            // Base64 text, without line breaks, becomes the row's photo.
            Bitmap bm = Bitmap.createScaledBitmap(m_bitmap, 768, 1024, false);
            bm.compress(Bitmap.CompressFormat.JPEG, 35, baos); //bm is the bitmap object
            byte[] b = baos.toByteArray();

            // Writes to the row at index, the row whose button started the pick.
            photoArray.set(index, Base64.encodeToString(b, Base64.NO_WRAP));
            btnCamera.get(index).setImageBitmap(bm);
            pbBar.get(index).setVisibility(View.GONE);
            btnCamera.get(index).setVisibility(View.VISIBLE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e("sizeOf Picasso", "onBitmapFailed");

            // A failed load retries the same file once with a 768x1024 resize. A file that fails
            // that too is left unloaded, and the row's camera button comes back.
            if (!resizeTried) {
                resizeTried = true;
                Picasso.with(PengembalianBiayaDinasActivity.this)
                        .load(myFile)
                        .resize(768, 1024)
                        .into(createBitmap);
            } else {
                pbBar.get(index).setVisibility(View.GONE);
                btnCamera.get(index).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e("sizeOf Picasso", "onPrepareLoad");
        }
    };

    /**
     * Logs the file size in three units; 3,145,728 bytes gives 3072 KB and 3 MB. It then loads the
     * file into createBitmap.
     */
    private void parsingFile(File myFile, String picturePath) {
        double bytes = myFile.length();
        double kilobytes = (bytes / 1024);
        double megabytes = (kilobytes / 1024);
        Log.e("bytes", "" + bytes);
        Log.e("kilobytes", "" + kilobytes);
        Log.e("megabytes", "" + megabytes);

        // Reset here so every new file gets its one resize retry.
        resizeTried = false;
        Picasso.with(PengembalianBiayaDinasActivity.this)
                .load(myFile)
                .into(createBitmap);
    }

    boolean isComplete() {
        boolean isComplete = true;
        for (int i = 0; i < btnCamera.size(); i++) {
            if (dateArray.get(i).getText().toString().equals("")) {
                ViewDialog alert2 = new ViewDialog();
                alert2.showDialog(this, "Date cannot be empty");
                isComplete = false;
                break;
            } else if (costArray.get(i).getSelectedItemPosition() == 0) {
                ViewDialog alert = new ViewDialog();
                alert.showDialog(this, "Mohon pilih kategori biaya");
                isComplete = false;
                break;
            } else if (descriptionArray.get(i).getText().toString().equals("")) {
                ViewDialog alert2 = new ViewDialog();
                alert2.showDialog(this, "Deskripsi tidak boleh kosong");
                isComplete = false;
                break;
            } else if (currencyArray.get(i).getText().toString().equals("")) {
                ViewDialog alert2 = new ViewDialog();
                alert2.showDialog(this, "Mata uang tidak boleh kosong");
                isComplete = false;
                break;
            } else if (totalArray.get(i).getText().toString().equals("")) {
                ViewDialog alert2 = new ViewDialog();
                alert2.showDialog(this, "Total tidak boleh kosong");
                isComplete = false;
                break;
            } else if (photoArray.get(i).equals("")) {
                ViewDialog alert2 = new ViewDialog();
                alert2.showDialog(this, getString(R.string.attachmentEmpty));
                isComplete = false;
                break;
            }
        }

        return isComplete;
    }

    void loadData() {
        try {
            JSONObject jsonObject = new JSONObject(responseDetail);

            String dataku = jsonObject.get("Data").toString();
            try {
                dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
            } catch (GeneralSecurityException e) {
            }

            JSONObject data = new JSONObject(dataku);

            seq_no = data.get("seq_no").toString();
            userID = data.get("employee_id").toString();
            String totalReq = data.get("paidAmount").toString();
            String projectName = data.get("projectName").toString();
            String custName = data.get("customerName").toString();

            etProjectName.setText(projectName);
            etCustomer.setText(custName);

            DecimalFormat formatter = new DecimalFormat("#,###");
            Double amount = Double.parseDouble(totalReq);
            String AmountFormatted = Data.formatAmount(String.valueOf(amount));
            txtTotalReq.setText(AmountFormatted);

            String dataBussiness = data.get("BusinessTrip").toString();

            JSONArray jsonArrayBussiness = new JSONArray(dataBussiness);
            data = (JSONObject) jsonArrayBussiness.get(0);

            String dest = data.get("Destination").toString();
            String purpose = data.get("Purpose").toString();

            int spinnerItem = adapter1.getPosition(purpose);
            // A purpose typed under LAIN-LAIN is not in the list; it selects LAIN-LAIN, the last
            // entry.
            spKepentingan.setSelection(spinnerItem < 0 ? adapter1.getCount() - 1 : spinnerItem);

            etDest.setText(dest);
            String startDateString = data.get("StartDate").toString();
            String endDateString = data.get("EndDate").toString();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date startDate = format.parse(startDateString);
            SimpleDateFormat format2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            String startDateFormat = format2.format(startDate);
            etStartDate.setText(startDateFormat);

            Date endDate = format.parse(endDateString);
            String endtDateFormat = format2.format(endDate);
            etEndDate.setText(endtDateFormat);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the shared picker at the last chosen date. Locale.setDefault changes the default for
     * the whole process, so UpdateDateEditText writes month abbreviations in English, as the header
     * fill and serialized() (Locale.US) write and parse them.
     */
    private void DatePickerDialog() {
        Locale.setDefault(Locale.ENGLISH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Passing the dialog itself as the button listener keeps its own handling: OKE still
        // delivers the date to the date listener and CANCEL closes it. Only the labels change.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "OKE", datePickerDialog);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "CANCEL", datePickerDialog);

        datePickerDialog.show();
    }

    private void UpdateDateEditText() {
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        // typeInput picks the field; any other value writes nothing.
        if (typeInput.equals("startDate"))
            etStartDate.setText(sdf.format(calendar.getTime()));
        if (typeInput.equals("endDate"))
            etEndDate.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Locks the header fields. The disabled date fields also ignore taps, so their pickers cannot
     * open.
     */
    void isCannotUpdate() {
        etProjectName.setEnabled(false);
        etCustomer.setEnabled(false);
        spKepentingan.setEnabled(false);
        etDest.setEnabled(false);
        etEndDate.setEnabled(false);
        etStartDate.setEnabled(false);
    }

    /**
     * Unlocks the same six header fields for editing.
     */
    void isCanUpdate() {
        etProjectName.setEnabled(true);
        etCustomer.setEnabled(true);
        etDest.setEnabled(true);
        spKepentingan.setEnabled(true);
        etEndDate.setEnabled(true);
        etStartDate.setEnabled(true);
    }

    /**
     * Returns null if the folder cannot be created (the user is told) or type is not 1. Names have
     * one-second resolution, so two captures in the same second share a file name.
     */
    private File getOutputPhotoFile(int type) {
        // Photos go to the MyApplication folder in the public Pictures directory on external
        // storage, named IMG_ plus a yyyyMMdd_HHmmss stamp and .jpg.
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MyApplication"
        );

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Gagal membuat file foto", Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        if (type == 1) {
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
            return mediaFile;
        }
        return null;
    }

    /**
     * Shows a Base64 photo full screen, with pinch zoom from PhotoViewAttacher. The delete button
     * empties the slot at index and restores the camera icon, so the row counts as having no photo
     * at submit.
     */
    private void showDialog(int pos, String image) {
        final Dialog dialog = new Dialog(PengembalianBiayaDinasActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_full_image);
        dialog.setCancelable(true);

        // Base64.DEFAULT decoding also accepts the NO_WRAP text that the Picasso target writes.
        byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        imageView.setImageBitmap(decodedByte);

        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.update();

        Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoArray.set(index, "");
                btnCamera.get(index).setImageResource(R.drawable.camera);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds the request JSON from the header and all rows. Both trip dates must parse as
     * dd-MMM-yyyy; an empty or different text throws ParseException. A submit (isDraft false)
     * carries the dates as yyyy-MM-dd. A draft keeps dd-MMM-yyyy, which loadDraftData writes back
     * into the fields.
     */
    String serialized(Boolean isDraft) throws ParseException {
        ClaimHeader objHeader = new ClaimHeader();
        ArrayList<ClaimDetail> objDetail = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        Date startDate = format.parse(etStartDate.getText().toString());
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        String startDateFormat = format2.format(startDate);
        Date endDate = format.parse(etEndDate.getText().toString());
        String endtDateFormat = format2.format(endDate);

        // A draft keeps the fields' dd-MMM-yyyy text; the fields themselves are never rewritten,
        // so a submit that fails can be sent again and the draft still saved.
        if (isDraft) {
            startDateFormat = etStartDate.getText().toString();
            endtDateFormat = etEndDate.getText().toString();
        }

        // TotalDays counts both end days: a start and end two days apart give 2 + 1 = 3, and equal
        // dates give 1. abs makes a reversed range count the same.
        long bedahari = Math.abs(endDate.getTime() - startDate.getTime());
        long dateDiff = TimeUnit.MILLISECONDS.toDays(bedahari) + 1;
        String totalDate = String.valueOf(dateDiff);

        objHeader.UserID = userID;
        objHeader.Assessment = assessment;
        objHeader.StartDate = startDateFormat;
        objHeader.EndDate = endtDateFormat;
        objHeader.RefSeqNo = seq_no;
        objHeader.Destination = etDest.getText().toString();
        objHeader.CustomerName = etCustomer.getText().toString();
        objHeader.ProjectName = etProjectName.getText().toString();
        objHeader.TotalDays = totalDate;
        objHeader.Purpose = spKepentingan.getSelectedItem().toString();

        // An empty label falls back to "0.0", which the replaces turn into "00", read as 0. A
        // grouped label such as 1,250,000 becomes 1250000.
        String totalClaim = txtTotalDisc.getText().toString().equals("") ? "0.0" : txtTotalDisc.getText().toString();
        totalClaim = totalClaim.replace(",", "");
        totalClaim = totalClaim.replace(".", "");
        objHeader.TotalClaim = Double.valueOf(totalClaim);

        String difference = txtTotalCalculation.getText().toString().equals("") ? "0.0" : txtTotalCalculation.getText().toString();
        difference = difference.replace(",", "").replace(".", "");
        // Difference is sent as the stripped string of digits, not as a number.
        objHeader.Difference = difference;

        objHeader.Description = "";

        objHeader.FlagUpdate = swUpdate.isChecked();

        for (int i = 0; i < btnCamera.size(); i++) {
            ClaimDetail obj = new ClaimDetail();

            // Amount, rate and total fall back to "0.0" when empty, and lose every "," and "."
            // before Double.valueOf.
            String amount = amountArray.get(i).getText().toString().equals("") ? "0.0" : amountArray.get(i).getText().toString();
            amount = amount.replace(",", "").replace(".", "");
            obj.Amount = Double.valueOf(amount);
            obj.TripDate = dateArray.get(i).getText().toString();
            obj.DetailType = descriptionArray.get(i).getText().toString();

            // While nothing was paid, category 1 (UANG SAKU) rows show the currency spinner instead of
            // the currency text field, so their currency comes from the spinner. All other rows use
            // the currency text field.
            if (totalReqInt == 0 && costArray.get(i).getSelectedItemPosition() == 1) {
                obj.Currency = spcurrencyArray.get(i).getSelectedItem().toString();
            } else {
                obj.Currency = currencyArray.get(i).getText().toString();
            }

            String exchangeRate = exchangeRateArray.get(i).getText().toString().equals("") ? "0.0" : exchangeRateArray.get(i).getText().toString();
            obj.ExchangeRate = Double.valueOf(exchangeRate.replace(",", "").replace(".", ""));
            // CostCode is the category text, such as UANG MAKAN, which loadDraftData matches back
            // by text.
            obj.CostCode = costArray.get(i).getSelectedItem().toString();

            String total = totalArray.get(i).getText().toString().equals("") ? "0.0" : totalArray.get(i).getText().toString();
            total = total.replace(",", "").replace(".", "");
            obj.Total = Double.valueOf(total);
            obj.strPhoto = photoArray.get(i);

            objDetail.add(obj);
        }

        objHeader.BusinessTripClaimDetail = objDetail;
        Gson json = new Gson();
        // Gson's JSON is escaped so it can travel as a single string value. Every backslash is
        // doubled and every " becomes \", so {"A":"x"} becomes {\"A\":\"x\"}. loadDraftData and the
        // response parsing reverse this with the opposite replaces.
        String serialized = json.toJson(objHeader);
        // These two replaces remove the quotes around a value that starts with [{\ or ends with }].
        serialized = serialized.replace("\"[{\\", "[{\\");
        serialized = serialized.replace("}]\"", "}]");

        // A quote that Gson had already escaped inside a value (\") becomes \\\", which the service
        // reads back as that value's own quote.
        serialized = serialized.replace("\\", "\\\\");
        serialized = serialized.replace("\"", "\\\"");

        return serialized;
    }

    /**
     * serialized() runs in onPreExecute because it reads views, which must happen on the UI
     * thread. Without trip dates it throws, and the task stops there with a message; otherwise
     * doInBackground only posts the prepared string.
     */
    private class LoadSubmitData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            try {
                serialized = serialized(false);
            } catch (ParseException e) {
                e.printStackTrace();
                // Without both trip dates nothing is sent.
                final ViewDialog alert = new ViewDialog();
                alert.showDialog(PengembalianBiayaDinasActivity.this, "Date cannot be empty");
                cancel(true);
                return;
            }

            // The loading overlay appears only once the body has been built.
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Any exception here leaves response as it was (null before any reply).
                // onPostExecute's catch then stops the parsing, and only the overlay is hidden.
                RESTClient client = new RESTClient(Data.BASE_URL + "insert?method=insertclaimperjalanandinas");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");

                client.AddParam("Value", serialized);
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

                // The reply is a JSON string holding escaped JSON, so \" becomes " and the first
                // and last characters, the outer quotes, are dropped. Example:
                // "{\"Status\":\"true\"}" becomes {"Status":"true"}.
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);

                JSONObject jsonObject = new JSONObject(response);
                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();

                if (Status.equalsIgnoreCase("true")) {
                    String Detail = jsonObject.get("Detail").toString();

                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();

                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    if (pageFrom.equals("detailPengembalian")) {
                        Intent ii = new Intent(PengembalianBiayaDinasActivity.this, ActivityWorkflowRequestHistory.class);
                        startActivity(ii);
                    }

                    // isSent is set before finish, so the onDestroy that follows saves no draft.
                    // finish only schedules the destruction, so clearing the draft below still
                    // happens before onDestroy runs.
                    isSent = true;
                    finish();

                    SharedPreferences sharedPreferences2 = getApplicationContext().getSharedPreferences(seq_no, 0); // 0 - for private mode
                    // clear removes every key in the preferences file named after seq_no,
                    // including draftPref.
                    sharedPreferences2.edit().clear().apply();
                } else {
                    String Detail = jsonObject.get("Detail").toString();

                    // For the message expired, Detail is the allowed number of days, and it is
                    // placed into the text.
                    if (Message.equals("expired")) {
                        final ViewDialog alert = new ViewDialog();
                        alert.showDialog(PengembalianBiayaDinasActivity.this, "Claim request failed, Receipt date cannot back date more than " + Detail + " Days from claim date");
                    } else {
                        final ViewDialog alert = new ViewDialog();
                        alert.showDialog(PengembalianBiayaDinasActivity.this, Message);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on every path, so the overlay is hidden whether the send succeeded, failed or
            // could not be parsed.
            loading.setVisibility(View.GONE);
        }
    }

    private class LoadClaimData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                valueEncrypt = seq_no;
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {

                }

                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getreimbursementclaimbyseqno&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);

                responseDetail = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loading.setVisibility(View.GONE);
        }
    }

    private class LoadData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The variable key is encrypted with Data.ENCRY before it goes into the query
                // string.
                String valueEncrypt = "BIAYA_DINAS";
                String encc = "";
                String encc1 = "";
                try {
                    encc1 = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    // A "+" in a query string is read as a space by form decoding, so it is sent
                    // percent-encoded as %2B.
                    encc1 = encc1.replace("+", "%2B");
                } catch (GeneralSecurityException e) {

                }

                // The two GETs run one after the other on the background thread. An exception in
                // the first skips the second and leaves responseDetail as it was.
                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getgenvariablestartswith&value=" + encc1);
                client.Execute(RESTClient.RequestMethod.GET);

                responseVariableDinas = client.getResponse();

                valueEncrypt = seq_no;
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {

                }

                RESTClient client2 = new RESTClient(Data.BASE_URL + "get?method=getreimbursementclaimbyseqno&value=" + encc);
                client2.Execute(RESTClient.RequestMethod.GET);

                responseDetail = client2.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                // Unwrapped as in the submit reply: escaped quotes are restored and the outer
                // quotes are dropped.
                responseVariableDinas = responseVariableDinas.replace("\\\"", "\"");
                responseVariableDinas = responseVariableDinas.substring(1, responseVariableDinas.length() - 1);
                JSONObject jsonObject = new JSONObject(responseVariableDinas);

                String Status = jsonObject.get("Status").toString();

                if (Status.equalsIgnoreCase("true")) {
                    String dataku = jsonObject.get("DataList").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }

                    JSONArray structure = new JSONArray(dataku);
                    // Only the first DataList item is read; its Value text is the rate table kept
                    // in objCurrency.
                    JSONObject data = (JSONObject) structure.get(0);
                    String obj = data.get("Value").toString();

                    objCurrency = new JSONArray(obj);
                }

                // responseDetail is unwrapped in place, which is the form that loadDefaultValue
                // later parses.
                responseDetail = responseDetail.replace("\\\"", "\"");
                responseDetail = responseDetail.substring(1, responseDetail.length() - 1);

                JSONObject jsonObject2 = new JSONObject(responseDetail);
                String Status2 = jsonObject2.get("Status").toString();

                if (Status2.equalsIgnoreCase("true")) {
                    String dataku = jsonObject2.get("Data").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }

                    JSONObject data = new JSONObject(dataku);

                    // seq_no is replaced with the server's value before the draft lookup below
                    // uses it as the preferences name.
                    seq_no = data.get("seq_no").toString();
                    userID = data.get("employee_id").toString();
                    String totalReq = data.get("paidAmount").toString();
                    String projectName = data.get("projectName").toString();
                    String custName = data.get("customerName").toString();
                    currencyCode = data.get("currency_code").toString();

                    etProjectName.setText(projectName);
                    etCustomer.setText(custName);

                    DecimalFormat formatter = new DecimalFormat("#,###");
                    Double amount = Double.parseDouble(totalReq);
                    // intValue truncates: 1500000.0 gives 1500000 and 0.0 gives 0, the value that
                    // makes UANG SAKU rows use the currency spinner. An amount beyond the int
                    // range is clamped to the int limit by the conversion.
                    totalReqInt = amount.intValue();
                    String AmountFormatted = Data.formatAmount(String.valueOf(amount));
                    txtTotalReq.setText(AmountFormatted);

                    String dataBussiness = data.get("BusinessTrip").toString();

                    JSONArray jsonArrayBussiness = new JSONArray(dataBussiness);
                    data = (JSONObject) jsonArrayBussiness.get(0);

                    String dest = data.get("Destination").toString();
                    String purpose = data.get("Purpose").toString();
                    // A JSON null Assessment becomes "-", which is kept for the request.
                    assessment = data.get("Assessment").equals(null) ? "-" : data.get("Assessment").toString();

                    int spinnerItem = adapter1.getPosition(purpose);
                    // A purpose typed under LAIN-LAIN is not in the list; it selects LAIN-LAIN, the last
                    // entry.
                    spKepentingan.setSelection(spinnerItem < 0 ? adapter1.getCount() - 1 : spinnerItem);

                    etDest.setText(dest);
                    String startDateString = data.get("StartDate").toString();
                    String endDateString = data.get("EndDate").toString();
                    // A JSON null rate counts as 0. A rate with a decimal part throws here, and the
                    // jump to the catch also skips the draft prompt below.
                    ExchangeRate = data.isNull("ExchangeRate") ? 0L : Long.valueOf(data.get("ExchangeRate").toString());

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date startDate = format.parse(startDateString);
                    SimpleDateFormat format2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    String startDateFormat = format2.format(startDate);
                    etStartDate.setText(startDateFormat);

                    Date endDate = format.parse(endDateString);
                    String endtDateFormat = format2.format(endDate);
                    etEndDate.setText(endtDateFormat);

                    etCustomer.dismissDropDown();
                    etProjectName.dismissDropDown();

                    loading.setVisibility(View.GONE);
                }

                // The draft prompt runs even when the claim call reported failure; in that case it
                // uses seq_no as read from the intent.
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(seq_no, 0); // 0 - for private mode
                String draftPref = sharedPreferences.getString("draftPref", "");

                if (!draftPref.equals("")) {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(PengembalianBiayaDinasActivity.this, "Muat draf saya?");
                    // Only the positive button is wired here. It loads the draft into the form,
                    // appending its rows to any rows already present.
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            loadDraftData(draftPref);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Hides the overlay whatever happened above, including when parsing threw.
            loading.setVisibility(View.GONE);
        }
    }
}
