/*
 * Feeds a ViewPager one full-size ImageView per page, from a list of picture names loaded through
 * Universal Image Loader or, when that list is empty, from an array of drawable ids.
 * instantiateItem returns the page view itself as its key, which isViewFromObject compares by
 * identity and destroyItem removes.
 */
package com.valrerix.medicalfigure.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valrerix.medicalfigure.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EnlargeAdaper extends PagerAdapter{
    private Activity mActivity;
    /**
     * Starts empty so that the int-array constructors, which never assign it, still let getCount
     * and instantiateItem call size().
     */
    List<String> mimgs = new ArrayList<String>();
    int[] isimgs;
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;

    private boolean bScale;

    /**
     * The context must be an Activity or the cast throws ClassCastException; its application
     * context later creates the page views.
     */
    public EnlargeAdaper(Context context, List<String> imgs) {
        mActivity = (Activity) context;
        mimgs = imgs;
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
        bScale = false;
    }

    public EnlargeAdaper(Context context, List<String> imgs, boolean bScale) {
        mActivity = (Activity) context;
        mimgs = imgs;
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
        this.bScale = bScale;
    }

    /**
     * imageLoader and options stay null here; instantiateItem reaches the loader only when mimgs
     * is non-empty, which never holds for these constructors.
     */
    public EnlargeAdaper(Context context, int[] imgs) {
        mActivity = (Activity) context;
        isimgs = imgs;
        bScale = false;
    }

    public EnlargeAdaper(Context context, int[] imgs, boolean bScale) {
        mActivity = (Activity) context;
        isimgs = imgs;
        this.bScale = bScale;
    }


    @Override
    public int getCount() {
        // An empty list with an array of 3 ids gives 3; an empty list with a null array gives 0.
        int count = 0;
        if (mimgs.size() != 0){
            count = mimgs.size();
        } else if (isimgs != null && isimgs.length != 0) {
            count = isimgs.length;
        }
        return count ;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView  view = new ImageView(mActivity.getApplicationContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // Reads mimgs as getCount does; an adapter built from an int array shows that drawable.
        imagestr = mimgs.size() != 0 ? "http://203.0.113.10/YiPaiDe/pic/"+ mimgs.get(position) : null;
        if (bScale){
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (imagestr != null) {
            imageLoader.displayImage(imagestr, view, options);
        } else {
            view.setImageResource(isimgs[position]);
        }
        // The view is added at index 0 of the container and then returned as the page key.
        container.addView(view , 0);
        return view;
    }
    private String imagestr;
}
