/*
 * Fills a detail screen from what the list left behind. Three string extras go straight into their
 * TextViews, and the photo is read from the static HelperImgNews.img instead of from the Intent.
 * The title bar gets a back arrow, and back leaves without animation.
 */
package com.jalvetra.stream.car.news;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.util.Contents;

/**
 * One news item in full: the extras "title", "time" and "post" from News, and the photo left in
 * HelperImgNews.img (hidden when there is none).
 */
public class DetailNewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);

        View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "BERITA", false);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvTime = (TextView) findViewById(R.id.tvTime);
        TextView tvPost = (TextView) findViewById(R.id.tvPost);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        // A missing extra gives null, which the TextView shows as empty text.
        tvTitle.setText(getIntent().getStringExtra("title"));
        tvTime.setText(getIntent().getStringExtra("time"));
        tvPost.setText(getIntent().getStringExtra("post"));

        // The field is only read here, never cleared, so the screen shows whatever bitmap the
        // opener last stored.
        if (HelperImgNews.img != null) {
            imageView.setImageBitmap(HelperImgNews.img);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }
}
