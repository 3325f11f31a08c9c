/*
 * Shows an employee's pay slip. On creation the screen binds its header text views and five
 * vertical lists, then starts a background task that posts an encrypted request built from the
 * stored user id and a pay period worked out from the stored day, month and year. When the task
 * finishes, the response body is unwrapped into JSON, its Data field is decrypted and parsed, and
 * the header fields plus the income and deduction rows are filled in. Each list gets its own
 * adapter over a fresh list of label-and-amount rows, and the two totals and their difference go
 * into three single-row lists. The loading overlay is shown before the request and hidden after
 * the result has been handled, including when handling throws an Exception.
 */
package com.jalvetra.stream.car.eslip;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;

import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Keeps the view references and adapters as fields so that GetEslip, an inner class, can fill them
 * on the UI thread once the request has returned.
 */
public class ESlipActivity extends AppCompatActivity {
    /**
     * valueEncrypt holds the plaintext payload "userId|month|year" before encryption. response is
     * written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * the read always sees the background result. It stays null if the request throws, which makes
     * the first step of onPostExecute throw and fall to its catch.
     */
    String valueEncrypt, response;
    /**
     * Loaded once in onCreate before the task is started, so the background step always sees it
     * set.
     */
    String UserID;
    /**
     * Header fields of the slip, filled from keys of the decrypted data object in onPostExecute.
     */
    TextView txtValueName, txtValueNIK, txtValueStatusKaryawan, txtValueJabatan, txtValueStatusPajak, txtValuePeriod, txtValueTanggalJoin;
    /**
     * loading is the overlay shown while the request runs. rlNoData is shown, and the scroll view
     * hidden, when the decrypted data is the text "null".
     */
    RelativeLayout loading, no_data, rlNoData;
    /**
     * Reassigned to a new ArrayList before each list is built rather than cleared, because every
     * adapter keeps a reference to the list it was given; clearing it would also empty the lists
     * already on screen.
     */
    ArrayList<Items> itemList;
    /**
     * One adapter per list: income rows, deduction rows, income total, deduction total and
     * take-home pay. The last three always hold exactly one row.
     */
    AdapterRecycler adapterPemasukan, adapterPengeluaran, adapterTotalPemasukan, adapterTotalPengeluaran, adapterTHP;
    /**
     * Each of these is given a vertical LinearLayoutManager in onCreate before any adapter is set
     * on it.
     */
    RecyclerView recyclerPemasukan, recyclerPengeluaran, recyclerTotalPemasukan, recyclerTotalPengeluaran, recyclerTHP;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById and before the title bar helper gets the
        // window's root view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eslip);
        // The root view of the window is passed to the title bar helper so it can find its views
        // in the inflated layout.
        View v = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(ESlipActivity.this, v, "ESLIP", false);



        txtValueName = findViewById(R.id.txtValueName);
        txtValueNIK = findViewById(R.id.txtValueNik);
        txtValuePeriod = findViewById(R.id.txtValuePeriod);
        txtValueStatusKaryawan = findViewById(R.id.txtValueStatusKaryawan);
        txtValueJabatan = findViewById(R.id.txtValueJabatan);
        txtValueStatusPajak = findViewById(R.id.txtValueStatusPajak);
        txtValueTanggalJoin = findViewById(R.id.txtValueTglMasuk);
        loading = findViewById(R.id.loading);
        no_data = findViewById(R.id.no_data);

        // The user id comes from stored app data and must be read here, before the task at the end
        // of onCreate builds its payload from it.
        UserID = Data.load(getApplicationContext(),Data.userId);
        scrollView = findViewById(R.id.scrollView);
        // rlNoData and scrollView are switched against each other: exactly one of them is made
        // visible once the decrypted data has been checked.
        rlNoData = findViewById(R.id.rlNoData);

        recyclerPemasukan = findViewById(R.id.recyclerPemasukan);
        // Each list is laid out top to bottom and not reversed; the same setup is repeated for the
        // other four lists.
        recyclerPemasukan.setLayoutManager(new LinearLayoutManager(recyclerPemasukan.getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerPengeluaran = findViewById(R.id.recyclerPengeluaran);
        recyclerPengeluaran.setLayoutManager(new LinearLayoutManager(recyclerPengeluaran.getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerTotalPemasukan = findViewById(R.id.recyclerTotalPemasukan);
        recyclerTotalPemasukan.setLayoutManager(new LinearLayoutManager(recyclerTotalPemasukan.getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerTotalPengeluaran = findViewById(R.id.recyclerTotalPengeluaran);
        recyclerTotalPengeluaran.setLayoutManager(new LinearLayoutManager(recyclerTotalPengeluaran.getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerTHP = findViewById(R.id.recyclerThp);
        recyclerTHP.setLayoutManager(new LinearLayoutManager(recyclerTHP.getContext(), LinearLayoutManager.VERTICAL, false));

        // Started last, after every view has been bound, because onPreExecute and onPostExecute
        // touch loading, scrollView, the text views and all five lists.
        new GetEslip().execute();
    }
    /**
     * Binds a list of Items to rows showing a label and a formatted amount. One instance is made
     * per list, each over its own ArrayList.
     */
    private class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.RecyclerViewHolder> {
        private ArrayList<Items> items;

        private AppCompatActivity activity;
        private Context context;
        /**
         * The list is kept by reference, not copied. The context is cast to AppCompatActivity, so
         * passing any other kind of Context throws ClassCastException.
         */
        AdapterRecycler(Context context, ArrayList<Items> dataset){
            items = dataset;
            this.context = context;
            activity = (AppCompatActivity) context;
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows, so an adapter built without data draws nothing instead
            // of throwing.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        /**
         * Looks up the label and amount views once per inflated row, so binding only sets text.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder{
            TextView item_componen,item_currency;
            public RecyclerViewHolder(View itemView) {
                super(itemView);
                item_componen = (TextView)itemView.findViewById(R.id.txtComponenName);
                item_currency = (TextView)itemView.findViewById(R.id.txtValue);

            }
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The parent is passed so the row's layout parameters resolve against it, but
            // attachToRoot is false because RecyclerView attaches rows itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_widget_slip,viewGroup,false);
            return new RecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder viewHolder, int i) {
            // Position i indexes straight into the list; the amount text is passed through
            // Data.formatAmount before it is shown.
            Items current = items.get(i);
            viewHolder.item_componen.setText(current.get_componen());

            String formmatted = Data.formatAmount(current.get_currency());
            viewHolder.item_currency.setText(formmatted);
        }
    }
    /**
     * One row of a list: componen is the label shown, currency is the amount as text taken from
     * the JSON. The totals parse currency with Double.parseDouble, so it must hold a number.
     */
    private class Items {
        public String componen;
        public String currency;
        String get_componen(){
            return componen;
        }
        String get_currency(){
            return currency;
        }
    }

    /**
     * Runs the slip request off the UI thread and builds the whole screen from its result on the
     * UI thread.
     */
    private class GetEslip extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the overlay is visible for the whole
            // request.
            loading.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Day, month and year are stored as strings. A non-numeric value makes
                // Integer.valueOf throw; the outer catch prints it and response stays null.
                String hari = Data.load(getApplicationContext(), Data.hari);
                String bulan = Data.load(getApplicationContext(),Data.bulan);
                String tahun = Data.load(getApplicationContext(),Data.tahun);
                // Before the 25th, the slip of the previous month is requested
                if(Integer.valueOf(hari) < 25){
                    // Example: day 10 of month 3 requests month "2"; day 10 of month 1 requests
                    // month "12" of the previous year; day 25 or later keeps the stored month. The
                    // month is written without a leading zero.
                    int bln = Integer.valueOf(bulan)-1;
                    if(bln == 0){
                        bulan = "12";
                        int thn = Integer.valueOf(tahun) - 1;
                        tahun = String.valueOf(thn);

                    }
                    else{
                        bulan = String.valueOf(bln);
                    }
                }

                // The period is month then year joined by "|", so the payload reads
                // userId|month|year, for example userId|2| followed by the year.
                String PeriodeESLIP = bulan + "|" + tahun;
                valueEncrypt =  UserID +"|"+ PeriodeESLIP;
                String encc = "";

                try
                {
                    // The payload is encrypted with Data.ENCRY; the same key is used to decrypt
                    // the Data field of the reply in onPostExecute.
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                }
                catch ( GeneralSecurityException e )
                {

                }

                // The request is a POST whose only parameter, "Value", carries the encrypted
                // payload.
                String url = Data.BASE_URL + "insert?method=getempslip";
                RESTClient client = new RESTClient(url);
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value",encc);
                client.Execute(RESTClient.RequestMethod.POST);
                // The raw body is kept as text; all unwrapping and parsing happens later on the UI
                // thread.
                response = client.getResponse();
            }
            catch(Exception e){
                // Any failure while building or sending the request ends here, leaving response as
                // it was before.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The body arrives as a JSON string whose inner quotes are escaped. Replacing \"
                // with " and then dropping the first and last characters turns a body
                // "{\"Status\":\"true\"}" (outer quotes included) into {"Status":"true"}. The
                // order matters: stripping assumes the outer characters are the wrapping quotes,
                // so a body that was already plain JSON would lose its braces and fail to parse.
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                // Status is compared as text, so a boolean true and the string "true" both match.
                // Message is read but not shown, and any status other than "true" leaves the views
                // as they are.
                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();

                if(Status.equals("true")){
                    // Data holds the encrypted slip; it is logged, decrypted with the request key,
                    // and logged again.
                    String dataku = jsonObject.getString("Data");
                    Contents.Log("dataku",dataku);

                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                        Contents.Log("dataku decrypt",dataku);
                    } catch ( GeneralSecurityException e ) {}

                    // The text "null", in any letter case, means there is no slip for the period:
                    // the scroll view is hidden and rlNoData shown instead.
                    if(dataku.equalsIgnoreCase("null")){
                        scrollView.setVisibility(View.GONE);
                        rlNoData.setVisibility(View.VISIBLE);
                    }else {
                        scrollView.setVisibility(View.VISIBLE);
                        rlNoData.setVisibility(View.GONE);
                        // org.json's get throws JSONException when a key is missing. That aborts
                        // the rest of this method into the outer catch, leaving filled any views
                        // set before the missing key.
                        JSONObject data = new JSONObject(dataku);
                        txtValueName.setText(data.get("Nama").toString());
                        txtValueJabatan.setText(data.get("Jabatan").toString());
                        txtValueStatusPajak.setText(data.get("Status_Pajak").toString());
                        // The employee status is upper-cased; the other header fields are shown as
                        // received.
                        txtValueStatusKaryawan.setText(data.get("Status_Karyawan").toString().toUpperCase());
                        txtValueNIK.setText(data.get("EmployeeNo").toString());

                        // The join date is parsed in the English locale so the numeric pattern is
                        // read the same on every device.
                        String inputPattern = "yyyy-MM-dd";
                        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
                        Date date = null;
                        String inputTgl = "";
                        String outputJoinDate = "";
                        String outputMonth = "";
                        try {

                            inputTgl = data.get("Tanggal_Masuk").toString();
                            // Only the first ten characters are kept, so a value of the form
                            // yyyy-MM-ddThh:mm:ss is cut to yyyy-MM-dd. A value shorter than ten
                            // characters throws here, and the join date stays empty.
                            inputTgl = inputTgl.substring(0,10);

                            date = inputFormat.parse(inputTgl);
                            // Formatted as dd-MMM-yyyy in the device's default locale, then
                            // upper-cased when shown, so the month abbreviation follows the device
                            // language.
                            outputJoinDate = new SimpleDateFormat("dd-MMM-yyyy").format(date);

                            String monthPattern = "MM";
                            SimpleDateFormat monthFormat = new SimpleDateFormat(monthPattern, Locale.ENGLISH);
                            Date monthDate = null;
                            // Bulan is parsed with pattern MM, which accepts "3" as well as "03",
                            // and reformatted as the full month name in the default locale. If
                            // this step fails, the join date already computed is kept, but
                            // outputMonth stays empty and the period reads " - " followed by the
                            // year.
                            String inputMonth = data.get("Bulan").toString();


                                monthDate = monthFormat.parse(inputMonth);
                                outputMonth = new SimpleDateFormat("MMMM").format(monthDate);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        txtValueTanggalJoin.setText(outputJoinDate.toUpperCase());
                        // Tahun is read outside the inner try, so a missing key here goes to the
                        // outer catch.
                        txtValuePeriod.setText(outputMonth.toUpperCase() +" - "+ data.get("Tahun").toString());

                        // One value per income and deduction component. Each is overwritten below,
                        // either with the JSON value or with defaultValue.
                        String value_gaji_gross = "0";
                        String value_tunjangan_jabatan = "0";
                        String value_insentive = "0";
                        String value_tunjangan_polis = "0";
                        String value_rapel_thr = "0 ";
                        String value_cuti_masa_bakti = "0";
                        String value_lembur = "0";
                        String value_uang_makan_lembur = "0";
                        String value_tunjangan_lain = "0";
                        String value_tunjangan_hp24 = "0";
                        String value_transport = "0";
                        String value_insentive_pajak = "0";
                        String value_rapel_gaji = "0";

                        String value_pajak_gaji = "0";
                        String value_iuran_pensiunan = "0";
                        String value_jamsostek = "0";
                        String value_pinjaman_koperasi = "0";
                        String value_excess_claim = "0";
                        String value_pinjaman_car = "0";
                        String value_pinjaman_slp = "0";
                        String value_potongan_kpr = "0";
                        String value_potongan_absensi = "0";
                        String value_iuran_koperasi = "0";
                        String value_potongan_lain = "0";
                        String value_potongan_whk = "0";
                        String value_bpjs_1 = "0";
                        String value_bpjs_dplk_1 = "0";
                        String value_dplk_pribadi = "0";
                        String value_tunjangan_obat = "0";
                        String value_term_insurance = "0";

                        // Substituted whenever a component holds JSON null, because
                        // JSONObject.NULL prints as the text "null"; a literal string "null" is
                        // treated the same way.
                        String defaultValue = "0";
/*Pemasukan*/
                            itemList = new ArrayList<>();

                            // Each component below follows the same steps: a label, then its JSON
                            // key read as text, with "null" replaced by "0". The rows are only
                            // built afterwards, in a fixed order.
                            Items item;
                            item = new Items();
                            String gaji_gross = "GAJI GROSS";
                            // data.get requires the key to exist; the null check only covers a key
                            // that is present with a null value.
                            if (!data.get("Gaji_Gross").toString().equals("null")) {
                                value_gaji_gross = data.get("Gaji_Gross").toString();
                            } else {
                                value_gaji_gross = defaultValue;
                            }

                            item = new Items();
                            String tunjangan_jabatan = "TUNJANGAN JABATAN";
                            if (!data.get("Tunjangan_Jabatan").toString().equals("null")) {
                                value_tunjangan_jabatan = data.get("Tunjangan_Jabatan").toString();
                            } else {
                                value_tunjangan_jabatan = defaultValue;
                            }

                            item = new Items();
                            String insentive = "INSENTIVE";
                            if (!data.get("Insetive1").toString().equals("null")) {
                                value_insentive = data.get("Insetive1").toString();
                            }else {
                                value_insentive = defaultValue;
                            }

                                if (!data.get("Insentive2").toString().equals("null")) {
                                    value_insentive = data.get("Insentive2").toString();
                                }else {
                                value_insentive = defaultValue;
                            }

                                if (!data.get("Insentive").toString().equals("null")) {
                                    value_insentive = data.get("Insentive").toString();
                                }else {
                                value_insentive = defaultValue;
                                    }


                            item = new Items();
                            String tunjangan_polis = "TUNJANGAN POLIS";
                            if (!data.get("Tunjangan_Polis").toString().equals("null")) {
                                value_tunjangan_polis = data.get("Tunjangan_Polis").toString();
                            }else {
                                value_tunjangan_polis = defaultValue;
                            }

                            item = new Items();
                            String rapel_thr = "RAPEL THR";
                            if (!data.get("Rapel_THR").toString().equals("null")) {
                                value_rapel_thr = data.get("Rapel_THR").toString();
                            }else {
                                value_rapel_thr = defaultValue;
                            }

                            item = new Items();
                            String cuti_masa_bakti = "CUTI MASA BAKTI";
                            if (!data.get("Cuti_Masa_Bakti").toString().equals("null")) {
                                value_cuti_masa_bakti = data.get("Cuti_Masa_Bakti").toString();
                            }else {
                                value_cuti_masa_bakti = defaultValue;
                            }

                            item = new Items();
                            String lembur = "LEMBUR";
                            if (!data.get("Lembur1").toString().equals("null")) {
                                value_lembur = data.get("Lembur1").toString();
                            }else {
                                value_lembur = defaultValue;
                            }

                                if (!data.get("Lembur2").toString().equals("null")) {
                                    value_lembur = data.get("Lembur2").toString();
                                }else {
                                    value_lembur = defaultValue;
                                }

                                if (!data.get("Lembur").toString().equals("null")) {
                                    value_lembur = data.get("Lembur").toString();
                                }else {
                                    value_lembur = defaultValue;
                                }


                            item = new Items();
                            String uang_makan_lembur = "UANG MAKAN LEMBUR";
                            if (!data.get("Uang_Makan_Lembur").toString().equals("null")) {
                                value_uang_makan_lembur = data.get("Uang_Makan_Lembur").toString();
                            }else {
                                value_uang_makan_lembur = defaultValue;
                            }

                            item = new Items();
                            String tunjangan_lain = "TUNJANGAN LAIN";
                            if (!data.get("Tunjangan_Lain").toString().equals("null")) {
                                value_tunjangan_lain = data.get("Tunjangan_Lain").toString();
                            }else {
                                value_tunjangan_lain = defaultValue;
                            }

                            item = new Items();
                            String tunjangan_hp24 = "TUNJANGAN HP24";
                            if (!data.get("Tunjangan_HP24_Jam").toString().equals("null")) {
                                value_tunjangan_hp24 = data.get("Tunjangan_HP24_Jam").toString();
                            }else {
                                value_tunjangan_hp24 = defaultValue;
                            }

                            item = new Items();
                            String transport = "TRANSPORT";
                            if (!data.get("Transport").toString().equals("null")) {
                                value_transport = data.get("Transport").toString();
                            }else {
                                value_transport = defaultValue;
                            }

                            item = new Items();
                            // This label and the next are in mixed case and are upper-cased when
                            // the row is built, to match the other labels.
                            String Insentif_Pajak_Pemerintah = "Insentif Pajak Pemerintah";
                            if (!data.get("Insentif_Pajak_Pemerintah").toString().equals("null")) {
                                value_insentive_pajak = data.get("Insentif_Pajak_Pemerintah").toString();
                            }else {
                                value_insentive_pajak = defaultValue;
                            }

                            item = new Items();
                            String Rapel_Gaji = "Rapel Gaji";
                            if (!data.get("Rapel_Gaji").toString().equals("null")) {
                                value_rapel_gaji = data.get("Rapel_Gaji").toString();
                            }else {
                                value_rapel_gaji = defaultValue;
                            }

                            // A component is listed unless its text is exactly "0.0". A value such
                            // as "0", which is also the default, or "0.00" does not match and is
                            // still listed with a zero amount.
                            if (!value_gaji_gross.equals("0.0")) {
                                item = new Items();
                                item.componen = gaji_gross;
                                item.currency = value_gaji_gross;
                                itemList.add(item);
                            }

                            if (!value_tunjangan_jabatan.equals("0.0")) {
                                item = new Items();
                                item.componen = tunjangan_jabatan;
                                item.currency = value_tunjangan_jabatan;
                                itemList.add(item);
                            }

                            if (!value_insentive.equals("0.0")) {
                                item = new Items();
                                item.componen = insentive;
                                item.currency = value_insentive;
                                itemList.add(item);
                            }

                            if (!value_tunjangan_polis.equals("0.0")) {
                                item = new Items();
                                item.componen = tunjangan_polis;
                                item.currency = value_tunjangan_polis;
                                itemList.add(item);
                            }

                            if (!value_rapel_thr.equals("0.0")) {
                                item = new Items();
                                item.componen = rapel_thr;
                                item.currency = value_rapel_thr;
                                itemList.add(item);
                            }

                            if (!value_cuti_masa_bakti.equals("0.0")) {
                                item = new Items();
                                item.componen = cuti_masa_bakti;
                                item.currency = value_cuti_masa_bakti;
                                itemList.add(item);
                            }

                            if (!value_lembur.equals("0.0")) {
                                item = new Items();
                                item.componen = lembur;
                                item.currency = value_lembur;
                                itemList.add(item);
                            }

                            if (!value_uang_makan_lembur.equals("0.0")) {
                                item = new Items();
                                item.componen = uang_makan_lembur;
                                item.currency = value_uang_makan_lembur;
                                itemList.add(item);
                            }

                            if (!value_tunjangan_lain.equals("0.0")) {
                                item = new Items();
                                item.componen = tunjangan_lain;
                                item.currency = value_tunjangan_lain;
                                itemList.add(item);
                            }

                            if (!value_tunjangan_hp24.equals("0.0")) {
                                item = new Items();
                                item.componen = tunjangan_hp24;
                                item.currency = value_tunjangan_hp24;
                                itemList.add(item);
                            }

                            if (!value_transport.equals("0.0")) {
                                item = new Items();
                                item.componen = transport;
                                item.currency = value_transport;
                                itemList.add(item);
                            }

                            if (!value_insentive_pajak.equals("0.0")) {
                                item = new Items();
                                // Upper-cased here so this row matches the all-capitals labels of
                                // the other rows.
                                item.componen = Insentif_Pajak_Pemerintah.toUpperCase();
                                item.currency = value_insentive_pajak;
                                itemList.add(item);
                            }

                            if (!value_rapel_gaji.equals("0.0")) {
                                item = new Items();
                                item.componen = Rapel_Gaji.toUpperCase();
                                item.currency = value_rapel_gaji;
                                itemList.add(item);
                            }

                            // The adapter keeps this list; it is not changed afterwards, because
                            // itemList is reassigned before the total row is built.
                            adapterPemasukan = new AdapterRecycler(ESlipActivity.this, itemList);
                            // Nested scrolling is turned off so the list does not run its own
                            // nested scroll; the same is done for each of the five lists.
                            recyclerPemasukan.setNestedScrollingEnabled(false);
                            recyclerPemasukan.setAdapter(adapterPemasukan);
                            int totalPemasukan = 0;
                            int q = 0;
                            for(q = 0; q < itemList.size(); q ++ ){
                                // Each amount is parsed as a double and cut to an int before being
                                // added, so "1500000.75" adds 1500000. The int sum wraps around
                                // once it passes 2147483647.
                                totalPemasukan = totalPemasukan +((int)Double.parseDouble(itemList.get(q).currency));
                            }

                        // A new list for the single total row, so the income list above keeps its
                        // rows.
                        itemList = new ArrayList<>();
                        item = new Items();
                        item.componen = "TOTAL PEMASUKAN";
                        // The total is written as a plain integer string, for example "5000000",
                        // and formatted by the adapter like any other amount.
                        item.currency = String.valueOf(totalPemasukan);
                        itemList.add(item);

                        adapterTotalPemasukan = new AdapterRecycler(ESlipActivity.this, itemList);
                        recyclerTotalPemasukan.setNestedScrollingEnabled(false);
                        recyclerTotalPemasukan.setAdapter(adapterTotalPemasukan);
/*End Pemasukan*/


 /*    Pengeluaran */
                        itemList = new ArrayList<>();

                            // Deductions follow the same steps as income: read each key, replace
                            // JSON null with "0", then build the rows in a fixed order.
                            item = new Items();
                            String pajak_gaji = "PAJAK GAJI";
                            if (!data.get("Pajak_Gaji1").toString().equals("null")) {
                            }

                            if (!data.get("Pajak_Gaji2").toString().equals("null")) {
                            }
                            if (!data.get("Pajak_Gaji").toString().equals("null")) {
                                value_pajak_gaji = data.get("Pajak_Gaji").toString();
                            }else {
                                value_pajak_gaji = defaultValue;
                            }


                            item = new Items();
                            // The label carries the parenthesised part while the JSON key uses
                            // underscores in its place; the key must match the server's field name
                            // exactly.
                            String iuran_pensiunan = "IURAN PENSIUN (DPLK)";
                            if (!data.get("Iuran_Pensiun__DPLK_1").toString().equals("null")) {
                            }

                            if (!data.get("Iuran_Pensiun__DPLK_2").toString().equals("null")) {
                            }
                            if (!data.get("Iuran_Pensiun__DPLK_").toString().equals("null")) {
                                value_iuran_pensiunan = data.get("Iuran_Pensiun__DPLK_").toString();
                            }else {
                                value_iuran_pensiunan = defaultValue;
                            }


                            item = new Items();
                            String jamsostek = "JAMSOSTEK";
                            if (!data.get("Jamsostek_Karyawan1").toString().equals("null")) {
                            }

                            if (!data.get("Jamsostek_Karyawan2").toString().equals("null")) {
                            }
                            if (!data.get("Jamsostek_Karyawan").toString().equals("null")) {
                                value_jamsostek = data.get("Jamsostek_Karyawan").toString();
                            }else {
                                value_jamsostek = defaultValue;
                            }



                            item = new Items();
                            String pinjaman_koperasi = "PINJAMAN KOPERASI";
                            if (!data.get("Pinjaman_Koperasi").toString().equals("null")) {
                                value_pinjaman_koperasi = data.get("Pinjaman_Koperasi").toString();
                            }else {
                                value_pinjaman_koperasi = defaultValue;
                            }

                            item = new Items();
                            String excess_claim = "EXCESS CLAIM";
                            if (!data.get("Excess_Claim").toString().equals("null")) {
                                value_excess_claim = data.get("Excess_Claim").toString();
                            }else {
                                value_excess_claim = defaultValue;
                            }

                            item = new Items();
                            // The key here contains three underscores in a row; like every key in
                            // this method, it must match the server's spelling exactly.
                            String pinjaman_car = "PINJAMAN / CAR LOAN";
                            if (!data.get("Pinjaman___CAR_Loan1").toString().equals("null")) {
                            }

                            if (!data.get("Pinjaman___CAR_Loan2").toString().equals("null")) {
                            }
                            if (!data.get("Pinjaman___CAR_Loan").toString().equals("null")) {
                                value_pinjaman_car = data.get("Pinjaman___CAR_Loan").toString();
                            }else {
                                value_pinjaman_car = defaultValue;
                            }


                            item = new Items();
                            String pinjaman_slp = "PINJAMAN SLP";
                            if (!data.get("Pinjaman_SLP").toString().equals("null")) {
                                value_pinjaman_slp = data.get("Pinjaman_SLP").toString();
                            }else {
                                value_pinjaman_slp = defaultValue;
                            }

                            item = new Items();
                            String potongan_kpr = "POTONGAN KPR";
                        if (!data.get("Potongan_KPR").toString().equals("null")) {
                            value_potongan_kpr = data.get("Potongan_KPR").toString();
                        }else {
                            value_potongan_kpr = defaultValue;
                        }


                                item = new Items();
                            String potongan_absensi = "POTONGAN ABSENSI";
                            if (!data.get("Potongan_Absensi").toString().equals("null")) {
                                value_potongan_absensi = data.get("Potongan_Absensi").toString();
                            }else {
                                value_potongan_absensi = defaultValue;
                            }

                            item = new Items();
                            String iuran_koperasi = "IURAN KOPERASI";
                            if (!data.get("Iuran_Koperasi1").toString().equals("null")) {
                            }

                            if (!data.get("Iuran_Koperasi2").toString().equals("null")) {
                            }
                            if (!data.get("Iuran_Koperasi").toString().equals("null")) {
                                value_iuran_koperasi = data.get("Iuran_Koperasi").toString();
                            }else {
                                value_iuran_koperasi = defaultValue;
                            }


                            item = new Items();
                            String potongan_lain = "POTONGAN LAIN";
                            if (!data.get("Potongan_Lain1").toString().equals("null")) {
                            }

                            if (!data.get("Potongan_Lain2").toString().equals("null")) {
                            }
                            if (!data.get("Potongan_Lain").toString().equals("null")) {
                                value_potongan_lain = data.get("Potongan_Lain").toString();
                            }else {
                                value_potongan_lain = defaultValue;
                            }


                            item = new Items();
                            String potongan_whk = "POTONGAN WHK";
                            if (!data.get("Potongan_WHK").toString().equals("null")) {
                                value_potongan_whk = data.get("Potongan_WHK").toString();
                            }else {
                                value_potongan_whk = defaultValue;
                            }

                            item = new Items();
                            String bpjs_1 = "BPJS KESEHATAN 1%";
                            // BPJS keys encode the percent sign and the spaces as underscores; the
                            // labels show the readable form.
                            if (!data.get("BPJS__1__").toString().equals("null")) {
                                value_bpjs_1 = data.get("BPJS__1__").toString();
                            }else {
                                value_bpjs_1 = defaultValue;
                            }

                            item = new Items();
                            String bpjs_dplk_1 = "BPJS DPLK 1%";
                        if (!data.get("BPJS_DPLK__1__").toString().equals("null")) {
                            value_bpjs_dplk_1 = data.get("BPJS_DPLK__1__").toString();
                        }else {
                            value_bpjs_dplk_1 = defaultValue;
                        }

                            item = new Items();
                            String dplk_pribadi = "DPLK PRIBADI";
                        if (!data.get("DPLK_Pribadi").toString().equals("null")) {
                            value_dplk_pribadi = data.get("DPLK_Pribadi").toString();
                        }else {
                            value_dplk_pribadi = defaultValue;
                        }

                            item = new Items();
                            String tunjangan_obat = "TUNJANGAN OBAT";
                        if (!data.get("Tunjangan_Obat").toString().equals("null")) {
                            value_tunjangan_obat = data.get("Tunjangan_Obat").toString();
                        }else {
                            value_tunjangan_obat = defaultValue;
                        }

                            item = new Items();
                            String TERM_Insurance = "TERM INSURANCE";
                        if (!data.get("TERM_Insurance").toString().equals("null")) {
                            value_term_insurance = data.get("TERM_Insurance").toString();
                        }else {
                            value_term_insurance = defaultValue;
                        }


                            // The same exact-"0.0" filter as for income decides which deduction
                            // rows are listed.
                            if (!value_pajak_gaji.equals("0.0")) {
                                item = new Items();
                                item.componen = pajak_gaji;
                                item.currency = value_pajak_gaji;
                                itemList.add(item);
                            }

                            if (!value_iuran_pensiunan.equals("0.0")) {
                                item = new Items();
                                item.componen = iuran_pensiunan;
                                item.currency = value_iuran_pensiunan;
                                itemList.add(item);
                            }

                            if (!value_jamsostek.equals("0.0")) {
                                item = new Items();
                                item.componen = jamsostek;
                                item.currency = value_jamsostek;
                                itemList.add(item);
                            }

                            if (!value_pinjaman_koperasi.equals("0.0")) {
                                item = new Items();
                                item.componen = pinjaman_koperasi;
                                item.currency = value_pinjaman_koperasi;
                                itemList.add(item);
                            }

                            if (!value_excess_claim.equals("0.0")) {
                                item = new Items();
                                item.componen = excess_claim;
                                item.currency = value_excess_claim;
                                itemList.add(item);
                            }

                            if (!value_pinjaman_car.equals("0.0")) {
                                item = new Items();
                                item.componen = pinjaman_car;
                                item.currency = value_pinjaman_car;
                                itemList.add(item);
                            }

                            if (!value_pinjaman_slp.equals("0.0")) {
                                item = new Items();
                                item.componen = pinjaman_slp;
                                item.currency = value_pinjaman_slp;
                                itemList.add(item);
                            }

                            if (!value_potongan_kpr.equals("0.0")) {
                                item = new Items();
                                item.componen = potongan_kpr;
                                item.currency = value_potongan_kpr;
                                itemList.add(item);
                            }

                            if (!value_potongan_absensi.equals("0.0")) {
                                item = new Items();
                                item.componen = potongan_absensi;
                                item.currency = value_potongan_absensi;
                                itemList.add(item);
                            }

                            if (!value_iuran_koperasi.equals("0.0")) {
                                item = new Items();
                                item.componen = iuran_koperasi;
                                item.currency = value_iuran_koperasi;
                                itemList.add(item);
                            }

                            if (!value_potongan_lain.equals("0.0")) {
                                item = new Items();
                                item.componen = potongan_lain;
                                item.currency = value_potongan_lain;
                                itemList.add(item);
                            }

                            if (!value_potongan_whk.equals("0.0")) {
                                item = new Items();
                                item.componen = potongan_whk;
                                item.currency = value_potongan_whk;
                                itemList.add(item);
                            }

                            if (!value_bpjs_1.equals("0.0")) {
                                item = new Items();
                                item.componen = bpjs_1;
                                item.currency = value_bpjs_1;
                                itemList.add(item);
                            }

                            if (!value_bpjs_dplk_1.equals("0.0")) {
                                item = new Items();
                                item.componen = bpjs_dplk_1;
                                item.currency = value_bpjs_dplk_1;
                                itemList.add(item);
                            }

                            if (!value_dplk_pribadi.equals("0.0")) {
                                item = new Items();
                                item.componen = dplk_pribadi;
                                item.currency = value_dplk_pribadi;
                                itemList.add(item);
                            }

                            if (!value_tunjangan_obat.equals("0.0")) {
                                item = new Items();
                                item.componen = tunjangan_obat;
                                item.currency = value_tunjangan_obat;
                                itemList.add(item);
                            }

                            if (!value_term_insurance.equals("0.0")) {
                                item = new Items();
                                item.componen = TERM_Insurance;
                                item.currency = value_term_insurance;
                                itemList.add(item);
                            }

/*  End Pengeluaran       */

                            adapterPengeluaran = new AdapterRecycler(ESlipActivity.this, itemList);
                            recyclerPengeluaran.setNestedScrollingEnabled(false);
                            recyclerPengeluaran.setAdapter(adapterPengeluaran);
                            // Summed with the same truncation to int as the income total, so
                            // fractional parts of each deduction are dropped before adding.
                            int j = 0,totalPengeluaran = 0;
                            for(j = 0; j < itemList.size(); j ++ ){
                                totalPengeluaran = totalPengeluaran +((int)Double.parseDouble(itemList.get(j).currency));
                            }

                        // A new list for the single deduction total, so the deduction rows above
                        // keep their list.
                        itemList = new ArrayList<>();
                        item = new Items();
                        item.componen = "TOTAL PEMOTONGAN";
                        item.currency = String.valueOf(totalPengeluaran);
                        itemList.add(item);

                        adapterTotalPengeluaran = new AdapterRecycler(ESlipActivity.this, itemList);
                        recyclerTotalPengeluaran.setNestedScrollingEnabled(false);
                        recyclerTotalPengeluaran.setAdapter(adapterTotalPengeluaran);


                        itemList = new ArrayList<>();
                        item = new Items();
                        item.componen = "TAKE HOME PAY";
                        // Take-home pay is income total minus deduction total: for example 5000000
                        // - 750000 gives 4250000. A negative result is shown as it is.
                        int totalTHP = totalPemasukan-totalPengeluaran;
                        item.currency = String.valueOf(totalTHP);
                        itemList.add(item);

                        adapterTHP = new AdapterRecycler(ESlipActivity.this, itemList);
                        recyclerTHP.setNestedScrollingEnabled(false);
                        recyclerTHP.setAdapter(adapterTHP);

                        if (itemList.size() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        }
                    }

                }else if(Status.equals("false")){

                }

            }
            catch (Exception e){
                // Any JSON, date or null-response failure in this method ends here; views filled
                // before the failure stay as they were set.
                e.printStackTrace();

            }
            // Placed after the try and catch so the overlay is hidden whether handling finished or
            // failed.
            loading.setVisibility(View.GONE);

        }
    }
}
