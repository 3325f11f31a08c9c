/*
 * Loads the list of news posts from the server and shows it in a vertical RecyclerView, each row
 * with a title, a shortened body, a time and an optional photo. getData sends one GET through a
 * Volley queue owned by the activity. Its callback unwraps the quoted reply and decrypts the
 * DataList field with INTIKOMCRYYPT. It then turns each JSON object into an Items record with its
 * photo already decoded to a Bitmap, and hands the new list to a fresh AdapterRecycler. The
 * loading and no_data overlays are switched on every outcome, and tapping a row opens
 * DetailNewsActivity with that post.
 */
package com.jalvetra.stream.car;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalvetra.stream.car.news.DetailNewsActivity;
import com.jalvetra.stream.car.news.HelperImgNews;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends AppCompatActivity {

    Bitmap bitmap;
    RecyclerView lvTimeline;
    RelativeLayout loading, no_data;
    /**
     * Holds the Base64 text of the most recently decoded photo; it is overwritten for each row
     * that has one.
     */
    String images;

    /**
     * Both are replaced with new objects on each successful load rather than changed in place, so
     * a list is never edited while the view shows it.
     */
    AdapterRecycler adapter;
    ArrayList<Items> itemList;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_timeline_view_list);

        View view = this.getWindow().getDecorView().getRootView();
        Contents.initTitleBar(News.this, view, "BERITA", false);

        lvTimeline = (RecyclerView) findViewById(R.id.lvTimeline);

        // Vertical and not reversed, so the first element of the reply array is drawn at the top.
        lvTimeline.setLayoutManager(new LinearLayoutManager(lvTimeline.getContext(), LinearLayoutManager.VERTICAL, false));

        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);

        // Keeps up to 100 off-screen rows built, so scrolling back to them reuses the views
        // without binding them again.
        lvTimeline.setItemViewCacheSize(100);
        lvTimeline.setDrawingCacheEnabled(true);
        lvTimeline.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Tells the RecyclerView that adapter changes never alter its own size, which lets it skip
        // a full layout pass for them.
        lvTimeline.setHasFixedSize(true);
        // The first load starts here, before the swipe listener exists; the listener repeats the
        // same call.
        getData();

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                // The swipe spinner stops at once, not when the reply arrives; the loading overlay
                // shown by getData is what marks the request in progress.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * One news row as parsed from the reply: pos is its index in the reply array, photo is the
     * Base64 text from strPhoto and bitmapPhoto is its decoded form, or null when there is no
     * photo or decoding yields nothing.
     */
    private class Items {
        int pos;
        public String title, post, time, photo, AdminName, sysno;
        public Bitmap bitmapPhoto;
    }

    /**
     * Binds the list it was built with; getData never changes that list afterwards, so a refresh
     * is done by creating a new adapter rather than by notifying this one.
     */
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
            // Inflated with attachToRoot false, because RecyclerView adds the row view to itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.style_fragment_timeline_view_list, parent, false);
            RecyclerViewHolder holder = new RecyclerViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder viewHolder, final int position) {
            final Items item = items.get(position);
            viewHolder.title.setText(item.title);
            String newString;
            // Bodies of 60 characters or more are cut to their first 60 and get "... read"
            // appended, so a 75-character body shows as 68 characters, and a body of exactly 60
            // still gets the suffix.
            if (item.post.length() >= 60) {
                newString = item.post.substring(0, 60) + "... read";
            } else {
                newString = item.post;
            }

            viewHolder.post.setText(newString);
            viewHolder.time.setText(item.time);
            // Both branches set the image because holders are reused; without the null branch, a
            // row with no photo would keep the bitmap its holder showed before. Clearing the
            // background only happens when a real photo is shown.
            if (item.bitmapPhoto != null) {
                viewHolder.imgPhoto.setBackgroundResource(0);
                viewHolder.imgPhoto.setImageBitmap(item.bitmapPhoto);
            } else {
                viewHolder.imgPhoto.setImageBitmap(null);
            }

            viewHolder.rlList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(News.this, DetailNewsActivity.class);
                    // The bitmap travels through the static HelperImgNews.img field, not the
                    // Intent; it is set right before startActivity so the detail screen gets the
                    // one from the tapped row.
                    HelperImgNews.img = item.bitmapPhoto;
                    i.putExtra("post", item.post);
                    i.putExtra("time", item.time);
                    i.putExtra("title", item.title);
                    startActivity(i);
                    // Zero for both animation resources turns off the opening transition.
                    overridePendingTransition(0, 0);
                }
            });
        }

        /**
         * Looks up each row's views once, when the holder is made, so binding never searches the
         * layout again.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rlList;
            TextView title, post, time;
            ImageView imgPhoto;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                rlList = (RelativeLayout) itemView.findViewById(R.id.rlList);
                title = (TextView) itemView.findViewById(R.id.tvTitle);
                post = (TextView) itemView.findViewById(R.id.tvPost);
                time = (TextView) itemView.findViewById(R.id.tvTime);
                imgPhoto = (ImageView) itemView.findViewById(R.id.imageView);
            }

        }
    }

    private void getData() {
        // Shows the loading overlay and hides the empty view before sending, so an empty state
        // from a previous load does not stay visible during a reload.
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        Data.load(getApplicationContext(), Data.userId);
        final String value = "";
        // value is empty, so the query ends in "value=" and asks for all news posts.
        final String API = "get?method=getallnews&value=" + value;

        Contents.Log("API", API);

        // Volley delivers both listeners on the main thread, which is why they change views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Contents.Log("response", response);

                        try {
                            // The body is a quoted JSON string with escaped quotes.
                            // "\"{\\\"Status\\\":\\\"true\\\"}\"" becomes "{\"Status\":\"true\"}"
                            // after the replace, then loses its outer quotes. A body shorter than
                            // two characters makes substring throw
                            // StringIndexOutOfBoundsException, handled below like a malformed reply.
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length() - 1);
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.getString("Status");
                            // Only the exact string "true" goes on. Any other status shows the
                            // no-data view and leaves the current adapter in place.
                            if (Status.equals("true")) {
                                String dataku = jsonObject.getString("DataList");
                                Contents.Log("dataku", dataku);
                                try {
                                    // If decryption throws, the exception is dropped and dataku
                                    // keeps the raw DataList text, which is then parsed as it
                                    // stands; text that is not a JSON array ends in the
                                    // JSONException branch.
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);
                                } catch (GeneralSecurityException e) {
                                }
                                itemList = new ArrayList<Items>();
                                JSONArray structure = new JSONArray(dataku);
                                Items item;

                                // Each element must be a JSON object holding all six keys; a
                                // missing key makes get throw JSONException and the whole load
                                // ends in the error branch with no new list.
                                for (int i = 0; i < structure.length(); i++) {
                                    JSONObject data = (JSONObject) structure.get(i);
                                    item = new Items();

                                    item.pos = i;
                                    item.title = data.get("Title").toString();
                                    item.post = data.get("Content").toString();
                                    item.time = data.get("strChangeDate").toString();
                                    item.AdminName = data.get("UserName").toString();
                                    item.sysno = data.get("SysNo").toString();
                                    item.photo = data.get("strPhoto").toString();
                                    // The item is added before its photo is decoded, but the same
                                    // object is updated afterwards, so the list still holds the
                                    // bitmap.
                                    itemList.add(item);
                                    if (item.photo.equals("null") || item.photo.equals("") || item.photo == null || item.photo == "null") {
                                        item.bitmapPhoto = null;
                                    } else {
                                        // BitmapFactory.decodeByteArray returns null when the
                                        // bytes are not an image, which leaves the row without a
                                        // photo, just like an empty strPhoto.
                                        images = item.photo;
                                        byte[] decodedString = Base64.decode(images, Base64.DEFAULT);
                                        item.bitmapPhoto = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    }
                                }
                                loading.setVisibility(View.GONE);

                                // An empty array still reaches the new adapter below, so old rows
                                // are cleared and the empty view is shown over a blank list.
                                if (structure.length() == 0) {
                                    no_data.setVisibility(View.VISIBLE);
                                } else {
                                    no_data.setVisibility(View.GONE);
                                }
                                adapter = new AdapterRecycler(News.this, itemList);
                                lvTimeline.setAdapter(adapter);
                            } else {
                                loading.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            // Covers a reply that is not JSON, lacks a key or is too short to
                            // strip, leaving the empty view and a connection-error toast.
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on transport or HTTP failure; the screen ends in the same state as after
                // a malformed reply.
                Log.e("run", "Error! Please Try Again");
                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        }) {
        };
        // One queue per screen, made on first use and stopped in onDestroy. Clearing its disk cache
        // drops stored responses, so later loads are not answered from a stored copy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the dispatcher threads of this screen's queue when the activity goes away.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Finishes and then turns off the closing animation; the override has to come after finish
        // to apply to it.
        finish();
        overridePendingTransition(0, 0);
    }

}
