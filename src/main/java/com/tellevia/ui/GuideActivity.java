/*
 * Shows a swipeable series of guide images whose addresses arrive in the launching intent, with a
 * row of dot indicators that marks the current page. The user reaches MainActivity either through
 * the skip view or by tapping the last image. onCreate binds the views, reads the image list and
 * an optional time string, then setImageList builds the adapter, the dots and the page listener.
 * The activity and its inner adapter share guideImages, and dot index i always matches page i.
 */
package com.tellevia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.tellevia.global.BaseActivity;
import com.tellevia.util.StringHandler;
import com.zstax.android.R;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity{
    @InjectView(R.id.imageViewPager)
    ViewPager imageViewPager;
    @InjectView(R.id.circleViewsLayout)
    LinearLayout circleViewsLayout;

    /**
     * Replaced in onCreate by the intent's list. The adapter and the dots both read it, so it must
     * be set before setImageList runs.
     */
    ArrayList<String> guideImages = new ArrayList<>();
    /**
     * Holds one indicator per guide image, in page order, so onPageSelected can index it directly
     * by page position.
     */
    private ArrayList<ImageView> circleImageViews = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.inject(this);
        guideImages = getIntent().getStringArrayListExtra("guideImages");
        String guideTime=getIntent().getStringExtra("guideTime");
        // The time is saved only when it is non-empty, so an earlier saved value is left as it was
        // when the extra is missing or blank.
        if(!StringHandler.isEmpty(guideTime)){
            spt.putString("__guideTime_imges",guideTime);
        }
        // Must come after ButterKnife.inject and after guideImages is read, because it uses both
        // the pager and the list.
        setImageList();
    }
    @OnClick(R.id.skip)
    public void onClick(View view){
        // Calling finish removes the guide from the back stack, so Back from the main screen does
        // not return here.
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        finish();
    }
    public  void setImageList(){
        ViewPagerAdapter adapter = new ViewPagerAdapter(this);
        imageViewPager.setAdapter(adapter);
        // With an empty list the pager has zero pages, and no dots or page listener are created.
        if(guideImages.size()>0){
            // For example, three images give three dots, and getCircleView(0) marks the first dot
            // as selected.
            for(int i = 0;i<guideImages.size();i++){
                ImageView iv = getCircleView(i);
                circleImageViews.add(iv);
                circleViewsLayout.addView(iv);
            }
            imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
                @Override
                public void onPageSelected(int position) {
                    // Every dot is reset on each selection, so exactly one stays selected. For
                    // example, selecting page 2 of 3 selects dot 2 and unselects dots 0 and 1.
                    for(int i = 0;i<circleImageViews.size();i++){
                        if(i==position){
                            circleImageViews.get(i).setImageResource(R.drawable.dot_select);
                        }else{
                            circleImageViews.get(i).setImageResource(R.drawable.dot_unselect);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }
    public ImageView getCircleView(int position){
        ImageView iv = new ImageView(this);
        // LayoutParams sizes are in pixels: each dot is 25 by 25 with 12 on each side, so dot
        // centres sit 49 pixels apart.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(25, 25);
        lp.setMargins(12, 0, 12, 0);
        iv.setLayoutParams(lp);
        // The first dot starts selected to match the pager's initial page 0, because
        // onPageSelected has not fired yet.
        if(position==0){
            iv.setImageResource(R.drawable.dot_select);
        }else{
            iv.setImageResource(R.drawable.dot_unselect);
        }

        return iv;
    }


    /**
     * A non-static inner class, so it reads the activity's guideImages and can start MainActivity
     * and finish the activity.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        Context context;
        public  ViewPagerAdapter(Context mContext){
            context = mContext;
        }
        @Override
        public int getCount() {
            // The count is read from the shared list on every call, so it follows whatever list
            // guideImages currently holds.
            return guideImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view==o;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without a parent; container.addView below attaches it.
            View imageLayout=View.inflate(context,R.layout.item_guide_image,null);
            ImageView img= (ImageView) imageLayout.findViewById(R.id.img);
            // Glide is bound to the activity, so the load follows the activity's lifecycle.
            // centerCrop fills the view while keeping the aspect ratio.
            Glide.with(GuideActivity.this).load(guideImages.get(position)).centerCrop()
                    .into(img);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the last guide page continues to the main screen
                    if(position==guideImages.size()-1){
                        Intent intent=new Intent(GuideActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned and added, so it can be removed
            // directly.
            container.removeView((View) object);
        }

    }

}
