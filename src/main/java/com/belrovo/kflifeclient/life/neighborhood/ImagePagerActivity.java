/*
 * Full-screen pager over a list of image URLs passed in the intent, opened at a given page, with a
 * title showing the current position and the count. initView inflates one page layout per URL. The
 * adapter fills each page in instantiateItem: URLs containing "gif" go to a WebView and others to
 * a zoomable PhotoView. Each page's button writes the shown bitmap to external storage. Tapping a
 * page closes the screen, and with flag "add" the right button deletes the current image.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerActivity extends BaseActivity {

    String flag = null;
    @ViewInject(R.id.back)
    Button back;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.pager)
    ViewPager pager;
    @ViewInject(R.id.view1)
    View view1;
    @ViewInject(R.id.view2)
    View view2;
    @ViewInject(R.id.right)
    Button right;


    ImagePagerAdapter pagerAdapter;

    ArrayList<String> imageUrls;
    int pageNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager_activity);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    public void initView() {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        Intent intent=getIntent();
        // The intent must carry "flag" and "imageUrls"; if either is missing, the equals call or
        // the loop below throws.
        flag = intent.getStringExtra("flag");
        imageUrls = intent.getStringArrayListExtra("imageUrls");
        // pageNum defaults to 0 when the extra is absent.
        pageNum = intent.getIntExtra("pageNum", 0);
        if (flag.equals("add")) {
            right.setText("删除");
        } else {
            right.setVisibility(View.GONE);
        }
        final List<RelativeLayout> pageViews=new ArrayList<RelativeLayout>();
        // One page view is built for each URL, in the same order, so a page index is also its
        // URL's index in imageUrls.
        for (int i=0;i<imageUrls.size();i++) {
            RelativeLayout pageView = (RelativeLayout) BInflater.inflate(R.layout.image_pager_activity_viewpager_item, null);
            // A tap anywhere on a page, outside views that take their own clicks, closes the
            // viewer.
            pageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePagerActivity.this.finish();
                }
            });
            pageViews.add(pageView);
        }
        pagerAdapter = new ImagePagerAdapter(pageViews);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(pageNum);
        // With pageNum 2 and five URLs the title reads "图片详情 3/5".
        title.setText("图片详情 " + (pageNum+1) + "/" +pagerAdapter.getCount());
        // All three callbacks rebuild the title from getCurrentItem rather than the position
        // argument, so it follows the page the pager treats as current.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                title.setText("图片详情 " + (pager.getCurrentItem()+1) + "/" +pagerAdapter.getCount());
            }

            @Override
            public void onPageSelected(int position) {
                title.setText("图片详情 " + (pager.getCurrentItem()+1) + "/" +pagerAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                title.setText("图片详情 " + (pager.getCurrentItem()+1) + "/" +pagerAdapter.getCount());
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the same index from the pages, their URLs and
                // NeighborhoodAddActivity.mData, so the lists must stay in the same order.
                // Deleting the last page closes the screen. Otherwise the pager goes back to page 0.
                pageViews.remove(pager.getCurrentItem());
                imageUrls.remove(pager.getCurrentItem());
                NeighborhoodAddActivity.mData.remove(pager.getCurrentItem());

                if (pageViews.size()==0) {
                    finish();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                    pager.setCurrentItem(0);
                    title.setText("图片详情 " + (pager.getCurrentItem()+1) + "/" +pagerAdapter.getCount());
                }
            }
        });
    }

    @Override
    public void onclick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Holds the same list that the delete handler edits, so a removal changes getCount directly,
     * and notifyDataSetChanged then rebuilds the pages.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private List<RelativeLayout> viewList = null;

        public ImagePagerAdapter( List<RelativeLayout> viewList) {
            this.viewList = viewList;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, the value returned by instantiateItem.
            return view == object;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // After a delete every page is taken down and built again from the lists.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page views are built once in initView and reused here rather than inflated again, so
            // a page can still be attached from an earlier pass.
            final RelativeLayout pageView = viewList.get(position);
            final PhotoView image_view = (PhotoView) pageView.findViewById(R.id.image_view);
            WebView gif_view = (WebView) pageView.findViewById(R.id.gif_view);
            Button button = (Button) pageView.findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取SD卡的目录
                    String photoDirPath = Environment.getExternalStorageDirectory() + "/belrovo/photo";
                    File photoDir = new File(photoDirPath);
                    if (!photoDir.exists()) {
                        photoDir.mkdirs();
                    }
                    File photoFile = new File(photoDir + "/" + utils.getHourMinSS(System.currentTimeMillis()) + ".jpg");
                    Uri resourceUri = Uri.parse("android.resource://"
                            + ImagePagerActivity.this.getResources().getResourcePackageName(R.drawable.kaiping_shu)
                            + "/" + ImagePagerActivity.this.getResources().getResourceTypeName(R.drawable.kaiping_shu)
                            + "/" + ImagePagerActivity.this.getResources().getResourceEntryName(R.drawable.kaiping_shu));
                    File resourceFile = new File(resourceUri.getPath());
                    utils.l(resourceFile.exists() + "");
                    try {
                        photoFile.createNewFile();
                        FileOutputStream out = new FileOutputStream(photoFile);
                        // The cast needs the PhotoView to hold a BitmapDrawable. If it does not,
                        // or if the file cannot be written, the exception is caught below and only
                        // printed, with no success message. PNG is lossless, so the quality value
                        // 90 has no effect.
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) image_view.getDrawable();
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                        out.close();
                        utils.t("保存成功");
                        // 通知图库更新
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri fileUri = Uri.fromFile(photoFile);
                        intent.setData(fileUri);
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            String url = imageUrls.get(position);
            // The test looks for "gif" anywhere in the URL, so ".../a.gif" is shown in the WebView
            // and the PhotoView is hidden.
            if (url.contains("gif")) {
                image_view.setVisibility(View.GONE);
                gif_view.setVisibility(View.VISIBLE);
                // The HTML only wraps the URL in an IMG tag on a light background, centred, so the
                // WebView loads and animates the image itself.
                gif_view.loadDataWithBaseURL(null, "<HTML><body bgcolor='#f3f3f3'><div align=center><IMG src='"
                        + url + "'/></div></body></html>", "text/html", "UTF-8", null);
            }else{
                image_view.setVisibility(View.VISIBLE);
                gif_view.setVisibility(View.GONE);
                bBitmapUtils.display(image_view, imageUrls.get(position));
            }
            // The page is detached before it is added, because addView throws when a view already
            // has a parent, which a reused page view can still have.
            container.removeView(pageView);
            container.addView(pageView);
            // Returns the page view itself, which isViewFromObject compares by identity.
            return viewList.get(position);
        }
    }
}
