/*
 * Lets the user draw over a chosen photo and uploads the result. onCreate reads picPath from the
 * intent, and initView places a TuyaView over that image, first rewriting the image through
 * getCompressionImagePath when it carries a rotation. The send button saves the view's bitmap as a
 * JPEG in MediaStore, looks up its file path and posts TO_UPLOAD_FILE to the Handler, which starts
 * UploadUtil. Upload callbacks pass progress and completion through the same Handler. On success,
 * the server's image name is added to pathimgList and PostsDescriptionActivity is started with
 * FLAG_ACTIVITY_CLEAR_TOP, carrying that list and the saved path.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.tool.ModelUtils;
import com.valrerix.medicalfigure.tool.UploadUtil;
import com.valrerix.medicalfigure.view.TuyaView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostsImgActivity extends Activity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
    private TextView title_de_left;
    private TextView title_de_xiayibu;
    public static final int TO_SELECT_PHOTO = 3;
    private static final int CHOOSEPICTURE_REQUESTCODE = 0;
    private TextView title_cen;
    private Uri photoUri;
    Uri imageFileUri;
    private Bitmap bitmap;
    private Bitmap alteredBitmap;
    private Matrix matrix;
    private Canvas canvas;
    private Paint paint;
    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;
    private int screenWidth;
    private int screenHeight;
    private int wRatio;
    private int hRatio;
    private LinearLayout imageView_pll;
    private ProgressBar progressBar;
    /**
     * 请求Url
     */
    private static String requestURL = "http://203.0.113.10/YiPaiDe/picture/upload.action";
    private TextView uploadImageResult;
    private TuyaView tuyaView;
    private TextView restTuYa;
    private static final String TAG = "uploadImage";
    /**
     * Holds the server-side image name from this screen's upload; PostsDescriptionActivity appends
     * it to its own list.
     */
    ArrayList<String> pathimgList = new ArrayList<String>();
    private ProgressDialog progressDialog;
    /**
     * 去上传文件
     */
    protected static final int TO_UPLOAD_FILE = 1;
    /**
     * 上传文件响应
     */
    protected static final int UPLOAD_FILE_DONE = 2;
    /**
     * 上传初始化
     */
    private static final int UPLOAD_INIT_PROCESS = 4;
    /**
     * 上传中
     */
    private static final int UPLOAD_IN_PROCESS = 5;
    private static final String TAG1 = "Scrawl";
    private String picPath = null;
    /**
     * Set by saveimg to the saved file's path. toUploadFile uploads it, and the done message
     * returns it as the pathimg extra.
     */
    private String pathimg = null;//图片路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_img);
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Screen size in pixels, passed to TuyaView in initView.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        photoUri = getIntent().getParcelableExtra("photoUri");
        Log.e("photoUri", photoUri + "");
        picPath = getIntent().getStringExtra("picPath");
        // picPath must be present, because Log.e rejects a null message with a
        // NullPointerException.
        Log.e("picPath", picPath);
        initView();
    }

    private void initView() {
        ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        title_de_left = (TextView) findViewById(R.id.title3_de_left);
        title_de_xiayibu = (TextView) findViewById(R.id.title3_right);
        title_cen = (TextView) findViewById(R.id.title3_content);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        imageView_pll = (LinearLayout) findViewById(R.id.imageView_pll);

        // getCompressionImagePath returns null when rotation-based compression fails, and TuyaView
        // then receives null.
        tuyaView = new TuyaView(this, getCompressionImagePath(picPath), screenWidth, screenHeight);
        imageView_pll.addView(tuyaView, mParams);

        progressDialog = new ProgressDialog(this);

        title_cen.setText("发帖");
        title_de_left.setOnClickListener(this);
        title_de_xiayibu.setOnClickListener(this);
        restTuYa = (TextView) findViewById(R.id.post_reset);
        restTuYa.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title3_de_left://返回

                onBackPressed();
                break;
            case R.id.title3_right://下一步
                Log.e(TAG, "onClick");
                // Stays disabled until the upload is done, which blocks a second save and upload.
                // When the save starts no upload, it is enabled again for another try.
                title_de_xiayibu.setClickable(false);
                if (saveimg(tuyaView.getBitmap()) == null) {
                    title_de_xiayibu.setClickable(true);
                }
                break;
            case R.id.post_reset://重置涂鸦
                tuyaView.reset();
                break;
        }
    }

    /**
     * 根据旋转角度旋转图片，存储压缩图片
     *
     * @param imagePath
     * @return 压缩后的图片路径，压缩失败时为null
     */
    private String getCompressionImagePath(String imagePath) {
        /****************************根据角度压缩旋转图片******************************/
        int degree = ModelUtils.readPictureDegree(imagePath);
        // Images with no recorded rotation are used as they are. Otherwise, a compressed copy
        // named after the last path segment is written under AppApplication.TEMP_IMAGE_PATH; for
        // example, /sdcard/DCIM/p.jpg becomes TEMP_IMAGE_PATH + p.jpg.
        if (degree != 0) {
            try {
                String tempStr = imagePath.split("/")[imagePath.split("/").length - 1];
                File compressedFile = new File(AppApplication.TEMP_IMAGE_PATH + tempStr);
                boolean isCompressed = ModelUtils.compressBmpToFile(imagePath, compressedFile);
                if (isCompressed) {
                    imagePath = compressedFile.getAbsolutePath();
                    return imagePath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when compression returns false or throws; the method then returns null
            // instead of the original path.
            imagePath = null;
        }
        return imagePath;
    }

    /**
     * 上传服务器响应回调
     */
    @Override
    public void onUploadDone(int responseCode, String message, JSONObject result) {
        // UploadUtil hands every callback over on the main thread.
        progressDialog.dismiss();
        Log.e(TAG, "onUploadDone");
        // The message carries the response code and text for the log line built in
        // UPLOAD_FILE_DONE.
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        // On failure, no done message is sent: this screen stays open and the send button is
        // enabled again for another try.
        if (result == null) {
            title_de_xiayibu.setClickable(true);
            Toast.makeText(this, "上传失败！", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The server's "result" field names the stored image. If that field is missing,
                // the done message is still sent, but no name is added.
                String imgname = result.getString("result");
                pathimgList.add(imgname);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 上传文件
     */

    private void toUploadFile() {
        Log.e(TAG, "------------------------------------");
        Log.e(TAG, "toUploadFile progressDialog=" + progressDialog);
        // The dialog stays up until onUploadDone dismisses it.
        progressDialog.setMessage("正在上传文件...");
        progressDialog.show();
        String fileKey = "uploadify";
        // The shared UploadUtil instance reports to the listener set here, so each upload points
        // it at the current screen.
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);
        Map<String, String> params = new HashMap<String, String>();
        Log.e("pathimg3", pathimg);

        // Uploads the saved file under the form field "uploadify" with no extra parameters.
        uploadUtil.uploadFile(pathimg, fileKey, requestURL, params);
    }

    /**
     * 上传服务器中
     */
    @Override
    public void onUploadProcess(int uploadSize) {
        // Progress arrives as a byte count and is relayed through the Handler, which updates the
        // bar.
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    /**
     * 准备上传
     */
    @Override
    public void initUpload(int fileSize) {
        // The file size becomes the bar's maximum, so later uploadSize values fill the bar in
        // proportion.
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE://去上传
                    // Posted by saveimg once the saved file's path is known.
                    toUploadFile();
                    break;
                case UPLOAD_INIT_PROCESS:
                    progressBar.setMax(msg.arg1);

                    break;
                case UPLOAD_IN_PROCESS:
                    Log.i(TAG, "in handler 上传进度：" + msg.arg1);
                    progressBar.setProgress(msg.arg1);

                    break;
                case UPLOAD_FILE_DONE://上传完成
                    String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时：" + UploadUtil.getRequestTime() + "秒";
                    Log.i(TAG, "UPLOAD_FILE_DONE" + result);

                    title_de_xiayibu.setClickable(true);
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("pathimgList", pathimgList);
                    intent.putExtra("pathimg", pathimg);
                    Log.e("pathimg2", pathimg);
                    // PostsDescriptionActivity's onNewIntent reads these extras only when this
                    // flag is set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(PostsImgActivity.this, PostsDescriptionActivity.class);
                    startActivity(intent);
                    PostsImgActivity.this.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 保存图片－－－＞保存的是涂鸦过的图片
     *
     * @param altered 涂鸦图片
     * @return 开始上传的图片路径，没有上传时为null
     */
    private String saveimg(Bitmap altered) {
        // Cleared first so that a failed save returns null and onClick re-enables the send button.
        pathimg = null;
        if (altered != null) {
            // Inserting empty values creates a new MediaStore image entry and returns its Uri,
            // which is then opened for writing.
            Uri imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            try {
                OutputStream imageFileOS;
                imageFileOS = getContentResolver().openOutputStream(imageFileUri, "w");
                // Written as JPEG at quality 100, the highest setting.
                altered.compress(Bitmap.CompressFormat.JPEG, 100, imageFileOS);
                imageFileOS.close();

                // The DATA column gives the new entry's file-system path; the upload needs this
                // path rather than the content Uri.
                Cursor cursor = getContentResolver().query(imageFileUri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    pathimg = null;
                    pathimg = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    Log.e("pathimg1", pathimg + "");
                    if (pathimg != null) {
                        // The upload starts through the Handler, so it runs after this click
                        // handler returns.
                        handler.sendEmptyMessage(TO_UPLOAD_FILE);
                    }
                }
                cursor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            Toast toast = Toast.makeText(this, "没有图片", Toast.LENGTH_LONG);
            toast.show();
        }
        // The path is also kept in the pathimg field for the upload.
        return pathimg;
    }

    /**
     * 退出当前Activity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 文件读取
     *
     * @param path
     * @return
     */
    private FileInputStream getFile(String path) {
        // Returns null after printing the stack trace when the file cannot be opened.
        File file = new File(path);
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fs;
    }
}
