/*
 * Supplies a ViewPager with one page per image URL. getCount sizes the pager from the list.
 * instantiateItem inflates an item_banner page, starts a Picasso load into its banner_image view
 * and adds the page to the container, and destroyItem removes it again. The page view itself is
 * the key object, which is why isViewFromObject compares by identity.
 */
package com.jalvetra.stream.car.workflow;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvetra.stream.car.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/** Banner pages for a ViewPager: one page per image URL, loaded with Picasso. */
public class BannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> imageUrls;

    public BannerPagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
        ImageView imageView = (ImageView) page.findViewById(R.id.banner_image);
        // Picasso loads in the background, so the page is returned and shown before its picture
        // arrives.
        Picasso.with(context).load(imageUrls.get(position)).into(imageView);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
