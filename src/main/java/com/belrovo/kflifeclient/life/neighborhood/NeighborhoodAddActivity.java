/*
 * Composes and publishes a neighborhood post made of text and up to nine pictures. The static
 * mData, mcontent and saveFlag keep a draft across instances: initView restores it only when
 * saveFlag is set, and the back-key dialog decides whether it is kept. Pictures come from
 * PhotoPickActivity, are scaled by photoOperate.scal into mData, and are shown by the grid adapter
 * with a trailing add cell. send() starts a 100 ms poll on the main-thread handler and one
 * asynchronous upload per picture. When the number of uploaded URLs equals the picture count,
 * sendMaoPao posts the text with an image link appended for each URL to the tweet_add API.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.CustomDialog;
import com.belrovo.kflifeclient.utils.utils;
import com.belrovo.kflifeclient.widget.AutoHeightGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zhy.view.RoundProgressBarWidthNumber;

import java.io.File;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NeighborhoodAddActivity extends BaseActivity {

    // 发泡泡

    @ViewInject(R.id.back)
    Button back;
    @ViewInject(R.id.right)
    Button right;
    @ViewInject(R.id.title)
    TextView title;
    // 点击添加图标
    @ViewInject(R.id.popPhoto)
    ImageView popPhoto;
    // 点击井号图标
    @ViewInject(R.id.popjinghao)
    ImageView popjinghao;
    // 评论内容
    @ViewInject(R.id.comment)
    EditText comment;
    // 用于提示上传进度
    @ViewInject(R.id.progress)
    ProgressBar progress;
    // 展示图片
    @ViewInject(R.id.gridView)
    AutoHeightGridView gridView;
    /**
     * Built with this activity at field initialization; its scal(uri) is used to get a scaled File
     * for each chosen or captured picture, and may throw.
     */
    PhotoOperate photoOperate = new PhotoOperate(this);
    private Uri fileUri;
    private HashMap<Integer, String> map;
    private int number = 1;
    public static final int RESULT_REQUEST_FOLLOW = 1002;// 关注
    public static final int RESULT_REQUEST_PICK_PHOTO = 1003;// 从相册选择
    public static final int RESULT_REQUEST_PHOTO = 1005;// 用于拍照
    public static final int RESULT_REQUEST_LOCATION = 1006;
    public static final int RESULT_REQUEST_IMAGE = 1007;// 图片删除
    public static final int RESULT_REQUEST_TOPIC = 1008;// 话题
    /**
     * Caps the draft at nine pictures; used by the picker guard and by the grid, which hides its
     * add cell at this count.
     */
    public static final int PHOTO_MAX_COUNT = 9;
    @ViewInject(R.id.progressbar)
    RoundProgressBarWidthNumber progressbar;
    /**
     * Static, so the list outlives the activity and is shared by every instance; initView clears
     * it unless a draft was saved, and the discard button clears it as well.
     */
    public static ArrayList<PhotoData> mData = new ArrayList<PhotoData>();
    /**
     * Draft text saved by the dialog's save button and put back into the comment box by initView.
     */
    public static String mcontent = "";
    /**
     * Set true by "save" and false by "don't save"; initView reads it to decide whether to restore
     * or wipe the draft.
     */
    public static boolean saveFlag = false;

    /**
     * Uri strings of mData in grid order, handed to ImagePagerActivity so a grid position is also
     * an index into this list.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();

    /**
     * Pairs the Uri of the scaled local file with the picker's ImageInfo; serviceUri stays empty
     * unless copied from a serialized record.
     */
    public static class PhotoData {
        Uri uri = Uri.parse("");
        String serviceUri = "";
        ImageInfo mImageinfo;

        /**
         * Rebuilds a record from its serializable form, parsing the stored string back into a Uri.
         */
        public PhotoData(PhotoDataSerializable mPhotoDataSerializable) {
            uri = Uri.parse(mPhotoDataSerializable.uriString);
            serviceUri = mPhotoDataSerializable.serviceUri;
            mImageinfo = mPhotoDataSerializable.mImageInfo;
        }

        public PhotoData(File file, ImageInfo mImage) {
            uri = Uri.fromFile(file);
            mImageinfo = mImage;
        }
    }

    /**
     * Keeps the Uri as a string so that the record can implement Serializable; the two
     * constructors convert between the forms field by field.
     */
    public static class PhotoDataSerializable implements Serializable {
        String uriString = "";
        String serviceUri = "";
        ImageInfo mImageInfo;

        public PhotoDataSerializable(PhotoData mPhotoData) {
            uriString = mPhotoData.uri.toString();
            serviceUri = mPhotoData.serviceUri;
            mImageInfo = mPhotoData.mImageinfo;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maopao_add);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    public void initView() {
        // Restores a saved draft only when saveFlag is set; otherwise the static text and picture
        // list from an earlier instance are wiped.
        if (saveFlag == false) {
            mcontent = "";
            mData.clear();
        }
        comment.setText(mcontent);
        // Created here, before any send, because the poll and the upload callbacks assume it is
        // non-null.
        imageUploadUrls = new ArrayList<String>();
        progressbar.setVisibility(View.GONE);


        title.setText("发冒泡");
        map = new HashMap<Integer, String>();
        popPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startPhotoPickActivity();
            }
        });
        popjinghao.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent in = new Intent(NeighborhoodAddActivity.this, NeigborhoodAddTweed.class);
                // Request code 20 is matched in onActivityResult, where result code 1 carries a
                // "topic" string.
                startActivityForResult(in, 20);
            }
        });
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds imageUrls from mData whenever the screen comes back, so the pager receives the
        // current list in grid order.
        adapter.notifyDataSetChanged();
        imageUrls.clear();
        for(int i=0;i<mData.size();i++){
            imageUrls.add(mData.get(i).uri.toString());
        }
    }
    private void startPhotoPickActivity(){
        // Example: with 7 pictures, 2 slots remain; with 9, currentMax is 0, so the message is
        // shown and the picker is not opened.
        int currentMax = PHOTO_MAX_COUNT - mData.size();
        if(currentMax <= 0){
            utils.l(String.format("最多能添加%d张图片",PHOTO_MAX_COUNT));
            return;
        }
        Intent intent = new Intent(this, PhotoPickActivity.class);
        // The full maximum is passed together with the pictures already picked, so the picker can
        // show the existing selection.
        intent.putExtra("EXTRA_MAX",PHOTO_MAX_COUNT);
        ArrayList<ImageInfo> pickImages = new ArrayList<ImageInfo>();
        for(PhotoData item : mData){
            pickImages.add(item.mImageinfo);
        }
        intent.putExtra("EXTRA_PICKED", pickImages);
        startActivityForResult(intent,RESULT_REQUEST_PICK_PHOTO);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_REQUEST_PICK_PHOTO) { //从相册选择图片
            if (resultCode == RESULT_OK) {
                try {
                    // The picker result replaces the whole set, because the current selection was
                    // sent to it as EXTRA_PICKED.
                    mData.clear();
                    ArrayList<ImageInfo> mImageInfos = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
                    for(ImageInfo mImage : mImageInfos){
                        Uri uri = Uri.parse(mImage.path);
                        // If scaling throws, the catch ends the loop, so only the pictures scaled
                        // before the failure stay in mData.
                        File outputFile = photoOperate.scal(uri);
                        mData.add(new PhotoData(outputFile,mImage));
                    }
                } catch (Exception e) {
                    utils.l("缩放图片失败");
                }
                for(int i=0;i<mData.size();i++){
                    imageUrls.add(mData.get(i).uri.toString());
                }
                adapter.notifyDataSetChanged();
            }
        }else if (requestCode == RESULT_REQUEST_PHOTO) { //拍摄照片回调
            if (resultCode == RESULT_OK) {
                try {
                    // A camera shot is appended to the existing list rather than replacing it.
                    ImageInfo mImage = new ImageInfo(fileUri.getPath());
                    File outputFile = photoOperate.scal(fileUri);
                    mData.add(new PhotoData(outputFile,mImage));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    utils.l("缩放图片失败");
                }
            }
        } else if (requestCode == RESULT_REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Entries are matched by comparing their Uri strings with the strings returned by
                // the pager.
                ArrayList<String> delUris = data.getStringArrayListExtra("mDelUrls");
                for(String item : delUris){
                    for(int i=0;i<mData.size();i++){
                        if(mData.get(i).uri.toString().equals(item)){
                            mData.remove(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }else if(requestCode == RESULT_REQUEST_FOLLOW){
            if (resultCode == RESULT_OK) {
                data.getStringExtra("name");
            }
        }else if(requestCode == 20){
            // The topic screen replies with result code 1; its text replaces the comment and the
            // cursor moves to the end.
            if (resultCode == 1) { // 标签话题返回
                if (data.getStringExtra("topic") != null) {
                    comment.setText(data.getStringExtra("topic"));
                    comment.setSelection(data.getStringExtra("topic")
                            .length());
                }
            }
        }else if (requestCode != RESULT_REQUEST_TOPIC) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adapter for the picture grid: one cell per entry in mData plus a final add cell.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Example: 3 pictures give 4 cells, the last one being the add button.
            return mData.size() + 1;
        }

        class ViewHolder {
            ImageView image;
            String uri = "";
        }
        ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The inflated layout's root is the ImageView itself; the holder is stored as its
                // tag so a recycled view can find it again.
                holder.image = (ImageView) BInflater.inflate(R.layout.image_make_maopao, parent, false);
                holderList.add(holder);
                holder.image.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The final cell is the add button; at 9 pictures the count is 10, so the cell is made
            // invisible rather than removed, which keeps the grid layout stable.
            if (position == getCount() - 1) {
                if (getCount() == PHOTO_MAX_COUNT + 1) {
                    holder.image.setVisibility(View.INVISIBLE);
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.image.setImageResource(R.drawable.make_maopao_add);
                    // Clears the Uri left from a picture that this recycled view may have shown
                    // before.
                    holder.uri = "";
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startPhotoPickActivity();
                        }
                    });
                }
            } else {
                holder.image.setVisibility(View.VISIBLE);
                final PhotoData mPhotoData = mData.get(position);
                final Uri data = mPhotoData.uri;
                holder.uri = data.toString();

                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NeighborhoodAddActivity.this, ImagePagerActivity.class);
                        // The position doubles as the pager's start index because imageUrls and
                        // mData share their order.
                        intent.putExtra("pageNum", position);
                        intent.putStringArrayListExtra("imageUrls", imageUrls);
                        intent.putExtra("flag", "add");
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }
                });
                bBitmapUtils.display(holder.image, data.toString());
            }
            return holder.image;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // With no pictures only the add cell exists, so the count is 1 and the grid is hidden.
            gridView.setVisibility(getCount() > 1 ? View.VISIBLE
                    : View.GONE);
        }
    };


    @Override
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // Shows the progress bar, then starts the upload-and-post sequence.
                progress.setVisibility(View.VISIBLE);
                send();
                break;
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                break;
        }
    }
    ArrayList<String> imageUploadUrls ;
    /**
     * Runs on the main thread every 100 ms until every picture has an uploaded URL, then publishes
     * the post.
     */
    Runnable urunnable = new Runnable() {
        @Override
        public void run() {
            // With no pictures, countNum is 0 and the list is empty, so the first tick publishes
            // text only.
            if(imageUploadUrls.size()==countNum){
                //当前已经上传成功图片为所有上传图片
                sendMaoPao();
            }else{
                progressbar.setVisibility(View.GONE);
                progressbar.setProgress((imageUploadUrls.size()/countNum+1)*100);
                handler.postDelayed(urunnable,100);
            }
        }
    };
    int countNum;
    public void send(){
        // Removes any poll still pending from an earlier press so that two polls do not run, then
        // resets the collected URLs.
        if(urunnable!=null)handler.removeCallbacks(urunnable);
        imageUploadUrls.clear();
        countNum = mData.size();
        // The poll is queued before the uploads start; completions are posted to this same
        // handler, so the list only changes between ticks.
        handler.postDelayed(urunnable,100);

        //将发表不包含图片的操作和上传所有图片完成后再发表
        for(int i=0;i<countNum;i++){
            // Each picture uploads on its own, and the order in which they finish is not fixed.
            uploadImage(mData.get(i).uri.toString());
        }
    }
    /**
     * Created during field initialization on the main thread, so posted Runnables run there, and
     * UI updates from upload callbacks are safe.
     */
    Handler handler = new Handler(){};
    public void sendMaoPao(){
        // If no token is stored, nothing is sent and no message is shown.
        String token = MyApplication.sp.getString(Const.TOKEN,
                null);
        if(token != null){
            RequestParams para = new RequestParams();
            String textcontent = comment.getText().toString();
            // The post needs either text or at least one uploaded picture.
            if (textcontent.length() == 0
                    && imageUploadUrls.size() == 0) {
                utils.t("请输入文字内容或图片");
                progressbar.setVisibility(View.GONE);
            } else {
                for(int i=0;i<imageUploadUrls.size();i++){
                    String url =imageUploadUrls.get(i);
                    // Example: text "hi" with one URL u becomes "hi![图片](u) ", with one such link
                    // per uploaded picture.
                    textcontent+="![图片]("+url+") ";
                }
                utils.l("upload=textcontent="+textcontent);
                para.addBodyParameter("method", "tweet_add");
                para.addBodyParameter("content", textcontent);
                para.addBodyParameter("v", Const.APIVersion);
                para.addBodyParameter("token", token);
                para.addBodyParameter("format", "json");
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST,
                        Const.apiUrl, para,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                            }

                            @Override
                            public void onFailure(HttpException exception,
                                                  String message) {
                                utils.t("发布失败");
                                progressbar.setProgress(0);
                                progressbar.setVisibility(View.GONE);
                                if(urunnable!=null)handler.removeCallbacks(urunnable);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> response) {
                                utils.l("maopao==="+response.result);
                                try {
                                    JSONObject obj = new JSONObject(response.result);
                                    // A code of 0 means the post was published and the screen
                                    // closes; a reply with no code changes nothing.
                                    if(!obj.isNull("code")){
                                        int code = obj.getInt("code");
                                        if(code == 0){
                                            progressbar.setVisibility(View.GONE);
                                            progressbar.setProgress(100);
                                            progressbar.setVisibility(View.GONE);
                                            finish();
                                        }else{
                                            if(!obj.isNull("message")){
                                                String value = obj.getString("message");
                                                utils.t(value);
                                            }
                                            progressbar.setProgress(0);
                                            progressbar.setVisibility(View.GONE);
                                            if(urunnable!=null)handler.removeCallbacks(urunnable);
                                            // The nonzero code is passed on so that
                                            // utils.auto_Login can react to it.
                                            utils.auto_Login(code,NeighborhoodAddActivity.this);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    utils.t("发布失败");
                                    progressbar.setProgress(0);
                                    progressbar.setVisibility(View.GONE);
                                    if(urunnable!=null)handler.removeCallbacks(urunnable);
                                }
                            }
                        });
            }
        }
    }

    // 返回取字符串MD5
    public String getMd5Value(String sSecret) {
        String s;
        try {
            // Produces the lowercase hex MD5 of the string's bytes in the platform default
            // charset, or "" if hashing throws.
            MessageDigest bmd5 = MessageDigest.getInstance("MD5");
            bmd5.update(sSecret.getBytes());
            int i;
            StringBuffer buf = new StringBuffer();
            byte[] b = bmd5.digest();
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negative values are shifted into 0–255; for example,
                // -1 becomes 255, which prints as "ff".
                i = b[offset];
                if (i < 0)
                    i += 256;
                // Pads single-digit values so that every byte yields two characters; 10 gives
                // "0a", and 16 bytes give a 32-character string.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            s = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }
    public void uploadImage(final String imagePath){
        final String name = "upload/app/"+utils.getYHourMinSS(System.currentTimeMillis())+
                "/"+utils.getHourMinSS(System.currentTimeMillis())+
                getMd5Value(imagePath.replace("file://","").trim()).substring(0,8)+".jpg";
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("demo-bucket",
                name,
                imagePath.replace("file://","").trim());
        // The put runs asynchronously and its callbacks come back off the main thread, which is
        // why both outcomes post their work to the handler.
        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Only a successful upload adds a URL. URLs are in completion order, not
                        // in mData order, so the images in the post can come out in a different
                        // order from the grid. The add runs on the main thread, where the poll
                        // reads the list, so two uploads ending at once lose no URL.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The public URL is built from the same object key, so it points
                                // to the file that was just written.
                                imageUploadUrls.add("http://demo-bucket.img.example/"+name);
                            }
                        });
                    }
                    // A failed upload stops the post, as a failed tweet_add does: the poll ends
                    // and the user is told, and may send again.
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                utils.t("发布失败");
                                progressbar.setProgress(0);
                                progressbar.setVisibility(View.GONE);
                                if(urunnable!=null)handler.removeCallbacks(urunnable);
                            }
                        });
                        // 请求异常
                        if (clientException != null) {
                            // Either exception, or both, can be set; each one is passed to utils.l
                            // with its own text.
                            utils.l( "================本地异常");
                        }
                        if (serviceException != null) {
                            // 服务异常
                            utils.l( "================服务器异常");
                        }
                    }
                });
    }
    /**
     * Asks whether to keep the draft before leaving: saving keeps the text and the picture list in
     * the statics for the next instance, while discarding clears both.
     */
    public void dialog_save() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否保存草稿");
        builder.setPositiveButton("保存", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                saveFlag = true;
                // mData is left alone here, so the pictures persist together with the saved text.
                mcontent = comment.getText().toString();
                finish();
            }
        });
        builder.setNegativeButton("不保存", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveFlag = false;
                mcontent = "";
                mData.clear();
                finish();
            }
        });
        builder.create().show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is no text and no picture there is nothing to lose and the screen closes;
        // otherwise the save dialog decides. Returning true consumes the key so the default back
        // action does not also finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String textcontent = comment.getText().toString();
            if (textcontent.length() == 0
                    && mData.size() == 0) {
                finish();
            } else {
                dialog_save();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
