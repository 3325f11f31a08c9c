/*
 * Profile photo screen. The Change button opens a two-choice dialog: the camera writes to a fixed
 * file whose Uri is kept in selectedImage, and the album returns a Uri. onActivityResult shrinks
 * the picture, shows it, encodes it into newPhoto and starts AsyncSaveData. That task encrypts the
 * payload, sends it with PUT and, when Status comes back true, saves the photo and closes the
 * screen.
 */
package com.jalvetra.stream.car.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.ViewDialog2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * The signed-in user's photo, full screen, with a button to replace it from the camera or the
 * album. The new photo is sent at once through updateuser as paramNonPhoto + Base64 photo
 * (userId|mail|phone|address|null|null|photo, built by ActivityMoreEditProfile); on success it is
 * stored as Data.strPhoto and the screen closes. Without "paramNonPhoto" (profile not loaded yet)
 * the photo can only be viewed.
 */
public class ShowFullImageSave extends AppCompatActivity {

    PhotoView imageView;
    RelativeLayout loading;
    /**
     * paramNonPhoto is fixed in onCreate; newPhoto is set just before AsyncSaveData starts and is
     * read by it in the background; response is written by doInBackground and read by
     * onPostExecute.
     */
    String paramNonPhoto, newPhoto, response;
    /** File the camera writes to; request code 0 is the camera and 1 is the album. */
    Uri selectedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_full_image_save);

        View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "FOTO PROFIL", false);

        // Lets the camera receive a file:// output Uri, as the other photo screens do.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        imageView = (PhotoView) findViewById(R.id.imageView);
        loading = (RelativeLayout) findViewById(R.id.loading);

        // Uses the same decoder as ShowFullImage2, so a missing or broken picture just leaves the
        // view empty.
        Bitmap bitmap = ShowFullImage2.decodePhoto(getIntent().getStringExtra("strPhoto1"));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        paramNonPhoto = getIntent().getStringExtra("paramNonPhoto");

        Button btnChange = (Button) findViewById(R.id.btnChange);
        // The listener below is still attached, but a button that is gone cannot be tapped.
        if (paramNonPhoto == null) {
            btnChange.setVisibility(View.GONE);
        }
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewDialog2 alert2 = new ViewDialog2();
                // The positive button becomes the camera and the negative one the album; each
                // closes the chooser before starting its picker.
                alert2.showDialog(ShowFullImageSave.this, getString(R.string.PilihanKamera));
                alert2.dialogPositive.setText("Kamera");
                alert2.dialogNegative.setText("Album");
                alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert2.dialog.dismiss();
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Always the same file in the app's external pictures directory, so each
                        // camera shot replaces the last one.
                        File f = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "profile.jpg");
                        selectedImage = Uri.fromFile(f);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                        startActivityForResult(cameraIntent, 0);
                    }
                });
                alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert2.dialog.dismiss();
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // ACTION_PICK on the external images collection returns the chosen
                        // picture's content Uri in the result Intent.
                        startActivityForResult(galleryIntent, 1);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The camera writes to selectedImage and may return no Intent; the album returns the Uri.
        Uri uri = requestCode == 1 && data != null ? data.getData() : selectedImage;
        if (uri == null) {
            return;
        }
        try {
            // A null bitmap means the stream held no image, and the old photo stays without a
            // message.
            Bitmap bmp = loadBitmap(uri);
            if (bmp == null) {
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 50 of 100 gives up detail for a smaller payload.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            // NO_WRAP keeps the photo one line, so it stays the last field of the payload.
            newPhoto = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            imageView.setImageBitmap(bmp);
            // Starts the upload; if it fails, the unsaved picture stays on screen with a failure
            // toast.
            new AsyncSaveData().execute();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Update Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /** Reads the picked picture, scaled so its longer side is at most 768 pixels. */
    private Bitmap loadBitmap(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        // inSampleSize doubles while the halved side still reaches 768: for a 4000 x 3000 photo, 2
        // gives 2000 and 4 gives 1000, then 8 gives 500, which is below 768, so decoding uses 4
        // and yields about 1000 x 750. An unreadable picture reports -1, so the value stays 1.
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= 768) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            return null;
        }

        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Sampling only halves, so the result can still be larger than 768; in the example above,
        // 1000 x 750 is scaled by 768/1000 to 768 x 576.
        if (longer <= 768) {
            return bitmap;
        }
        float scale = 768f / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    //*** async to save the new photo
    private class AsyncSaveData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first so a failed call cannot leave an earlier reply to be taken as success.
            response = null;
            try {
                String paramEnc = "";
                try {
                    // The profile fields are followed directly by the photo and encrypted as one
                    // text with the shared key.
                    paramEnc = INTIKOMCRYYPT.encrypt(Data.ENCRY, paramNonPhoto + newPhoto);
                } catch (GeneralSecurityException e) {
                }

                RESTClient client = new RESTClient(Data.BASE_URL + "update?method=updateuser");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value", paramEnc);
                // The body is {"Value":"…"}; Base64 contains no quote characters, so the value
                // needs no escaping.
                client.Execute(RESTClient.RequestMethod.PUT);
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loading.setVisibility(View.GONE);
            try {
                // Same unquoting as the other service calls.
                response = response.replace("\\\"", "\"");
                // With the replace above, the raw body "{\"Status\":true}" becomes
                // {"Status":true}: the escaped quotes lose their backslashes, and this step drops
                // the first and last characters, which are the outer quotes.
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                // toString accepts Status as a JSON boolean or as the string "true"; a missing key
                // or a null response throws and ends in the failure toast.
                String Status = jsonObject.get("Status").toString();

                if (Status.equals("true")) {
                    // Saved under Data.strPhoto only after the service confirms, so other screens
                    // get the new photo through Data.load.
                    Data.save(getApplication(), Data.strPhoto, newPhoto);
                    Toast.makeText(getApplicationContext(), "Update Successfully", Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(0, 0);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on a false Status and after every exception above.
            Toast.makeText(getApplicationContext(), "Update Failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }
}
