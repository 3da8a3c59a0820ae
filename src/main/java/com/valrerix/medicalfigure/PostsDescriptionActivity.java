/*
 * Builds and sends a post made of a text message, uploaded images and selected categories. It
 * starts with uploaded image names in the pathimgList extra and a local image path in pathimg.
 * Each local path is queued in the shared Bimp.drr list, and GridAdapter decodes that queue on a
 * background thread into Bimp.bmp for the thumbnail grid. Tapping the extra grid cell goes through
 * SelectPicActivity to PostsImgActivity, which returns here through onNewIntent with one more
 * image. The checkbox list sets keyCode and keyCodeid2 when confirmed, and the send button joins
 * them with stored user data into the posting request's form fields.
 */
package com.valrerix.medicalfigure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.adapter.CheckboxAdapter;
import com.valrerix.medicalfigure.bean.CategoryListEntity;
import com.valrerix.medicalfigure.tool.Bimp;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.FileUtils;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖界面
 */
public class PostsDescriptionActivity extends Activity implements View.OnClickListener, ConnectWebAsyncTask.ConnectWebResult {
    private TextView gudingguanjiangci;// 默认显示的专业名称
    private TextView yidongguanjianci;// 活的到焦点的专业名称
    private View tianjiaguanjianci_text;// 添加关键词框
    private TextView title_guanjianci;// 选择专业成功后确定
    private LinearLayout posts_desctiption_ll;
    private Button list_ll;
    private TextView posts_des_xiayibu;
    private TextView activity_selectimg_send;
    private GridView noScrollgridview;
    private GridAdapter adapter;
    private TextView backtrack;
    public static final int TO_SELECT_PHOTO = 3;
    private EditText edit_discuss;
    private String major;
    private String majorId;
    private ArrayList<CategoryListEntity> catList;
    /**
     * 1 while the category panel is expanded, 0 while it is collapsed; onClick toggles it, and
     * every path that hides the panel resets it to 0.
     */
    int Hide = 0;
    /**
     * Collects every uploaded image name received in onCreate and in each onNewIntent; its first
     * entry becomes data.imagePath when posting.
     */
    private ArrayList<String> pathimgList = new ArrayList<String>();
    private String srcUserID = "122";
    /**
     * Category names joined with "|" by shezhi; null until the list has been confirmed at least
     * once.
     */
    private String keyCode;
    private String keyCodeid;
    /**
     * Space-separated ids of the categories confirmed in shezhi. While it is empty, classids is
     * the major id followed by a single space.
     */
    String keyCodeid2 = "";
    private ImageView posts_des_img;
    private String pathimg;
    private ArrayList<String> pathimgList1;
    private TextView post_guanjianci;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_description);
        major = ModelUtils.getShareData(this, "userInfo", "major");
        majorId = ModelUtils.getShareData(this, "userInfo", "majorId");
        // Log.e throws a NullPointerException on a null message, so majorId must be present in the
        // userInfo preferences.
        Log.e("majorId", majorId);

        // Must be loaded before initView, which builds the checkbox rows from it.
        catList = getCatListFromString(ModelUtils.getShareData(PostsDescriptionActivity.this, "catgorys", "catgory"));
        // initData runs before initView so that Bimp.drr already holds the new path when the grid
        // adapter starts decoding.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The caller must supply this extra, because addAll on a null list throws.
        pathimgList1 = getIntent().getStringArrayListExtra("pathimgList");
        pathimgList.addAll(pathimgList1);
        // Replaces the default user id with the logged-in user's id from preferences; it is sent
        // as data.ftUserID.
        srcUserID = ModelUtils.getShareData(this, "userInfo", "userId");
        pathimg = getIntent().getStringExtra("pathimg");
        Log.e("pathimg", pathimg);
        // Queues the local file for GridAdapter.loading, which decodes each entry of Bimp.drr from
        // index Bimp.max onward.
        Bimp.drr.add(pathimg);
    }

    private void initView() {
        list_ll = (Button) findViewById(R.id.list_ll);
        gudingguanjiangci = (TextView) findViewById(R.id.gudingguanjiangci);
        yidongguanjianci = (TextView) findViewById(R.id.yidongguanjianci);
        tianjiaguanjianci_text = findViewById(R.id.tianjiaguanjianci_text);
        title_guanjianci = (TextView) findViewById(R.id.title2_guanjianci);// 关联关键词标题
        posts_desctiption_ll = (LinearLayout) findViewById(R.id.posts_desctiption_ll);// 显示的关键词容器
        posts_des_xiayibu = (TextView) findViewById(R.id.title3_right);// 下一步
        gudingguanjiangci.setText(major);// 默认显示的专业名称
        posts_des_xiayibu.setText("发送");// 下一步
        backtrack = (TextView) findViewById(R.id.title3_de_left);// 返回
        edit_discuss = (EditText) findViewById(R.id.edit_discuss);// 留言
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);// 多张图片
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Each new adapter starts its own decode thread through update; the adapter only reads
        // Bimp.bmp, so thumbnails appear as that thread fills it.
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the cell after the last thumbnail, the add-picture cell, reacts. With 3
                // thumbnails, position 3 opens the picker.
                if (position == Bimp.bmp.size()) {
                    Intent intent =new Intent(PostsDescriptionActivity.this,SelectPicActivity.class);

                    // The chosen photo comes back in onActivityResult, which forwards it to
                    // PostsImgActivity for drawing and upload.
                    startActivityForResult(intent, TO_SELECT_PHOTO);//相机
                }
            }
        });
        tianjiaguanjianci_text.setOnClickListener(this);
        title_guanjianci.setOnClickListener(this);
        list_ll.setOnClickListener(this);
        backtrack.setOnClickListener(this);
        posts_des_xiayibu.setOnClickListener(this);

        ListView list = (ListView) findViewById(R.id.list);
        ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
        // Empty when the stored category JSON failed to parse (e.g. not yet fetched).
        for (int i = 0; i < catList.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("cat_name", catList.get(i).getCategoryName());
            map.put("cat_id", String.valueOf(catList.get(i).getClassId()));
            // A category starts checked when its id, as a string, equals the stored major value.
            if (major.equals(String.valueOf(catList.get(i).getClassId()))) {
                map.put("selected", true);
            } else {
                map.put("selected", false);
            }
            listData.add(map);
        }
        // Kept in a field because shezhi later reads its checked state and its items.
        listItemAdapter = new CheckboxAdapter(this, listData);
        list.setAdapter(listItemAdapter);
    }

    private CheckboxAdapter listItemAdapter;

    // 确定
    private void shezhi() {
// 遍历出选中的数据
        HashMap<Integer, Boolean> state = listItemAdapter.state;
        // Joins names with "|" and ids with spaces for each row whose entry in the adapter's state
        // map is non-null. Example: checking rows A (id 3) and B (id 5) gives "A|B" and "3 5" once
        // the trailing separator is cut.
        String options = "";
        String optionsid = "";
        for (int j = 0; j < listItemAdapter.getCount(); ++j) {
            if (state.get(j) != null) {
                HashMap<String, Object> map = (HashMap<String, Object>) listItemAdapter.getItem(j);
                String strCatName = map.get("cat_name").toString();
                String strCatId = map.get("cat_id").toString();
                options += strCatName + "|";
                optionsid += strCatId + " ";
            }
        }
        // The guards keep substring from getting a length of -1 when nothing is checked; both
        // strings then stay empty.
        if (!options.isEmpty())
            options = options.substring(0, options.length() - 1);// 去除最后一个"|"
        if (!optionsid.isEmpty())
            optionsid = optionsid.substring(0, optionsid.length() - 1);// 去除最后一个" "
        keyCodeid2 = optionsid;
        keyCode = options;
        posts_desctiption_ll.setVisibility(View.GONE);
        Hide = 0;
        // The chosen names replace the previous text shown beside the fixed major name.
        yidongguanjianci.setText(options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tianjiaguanjianci_text:// 添加关键词框
                if (Hide == 1) {// 收起关键词框
                    posts_desctiption_ll.setVisibility(View.GONE);
                    Hide = 0;
                } else {// 展开关键词框
                    Hide = 1;
                    posts_desctiption_ll.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.list_ll:// 选择关键词确定按钮
                shezhi();
                posts_desctiption_ll.setVisibility(View.GONE);
                Hide = 0;
                break;
            case R.id.title3_de_left:// 返回
                // Bimp.bmp is static shared state, so it is cleared before leaving; Bimp.drr and
                // Bimp.max are left unchanged.
                Bimp.bmp.clear();
                finish();
                break;
            case R.id.title3_right:// 确定发帖
                // The form is built and the request is started before the screen finishes; the
                // response arrives later in onReturnConnectWebResult.
                initPostsData();
                Bimp.bmp.clear();
                posts_des_xiayibu.setClickable(false);
                finish();
                break;
        }
    }

    /**
     * 获得发帖数据并发帖
     */
    private void initPostsData() {
        HashMap<String, String> mMap = new HashMap<String, String>();
        // The user's own major id is always sent first. Example: majorId "7" with keyCodeid2 "3 5"
        // gives classids "7 3 5".
        keyCodeid = majorId + " " + keyCodeid2;
        mMap.put("data.ftUserID", srcUserID);

        // Image fields are sent only when at least one upload name was collected, which also keeps
        // listToString from running on an empty list.
        if (pathimgList.size() != 0) {
            mMap.put("data.imagePath", pathimgList.get(0));
            // Joins every name with ",,,". For example, [a.jpg, b.jpg] becomes "a.jpg,,,b.jpg".
            String images = listToString(pathimgList, ",,,");
            mMap.put("data.image", images);
        }
        mMap.put("data.detail", edit_discuss.getText().toString());
        mMap.put("classids", keyCodeid);
        mMap.put("data.keyCode", keyCode);
        getPostsData(mMap);
        ((AppApplication) getApplication()).setMainPageNeedRefresh(true);//发帖之后更新mainActivity

        Log.e("mMap", mMap.toString());
    }

    private void getPostsData(HashMap<String, String> mMap) {
        // The task is started with "Post" and reports back to this activity's
        // onReturnConnectWebResult.
        new ConnectWebAsyncTask(PostsDescriptionActivity.this,
                "http://203.0.113.10/YiPaiDe/bulletion/addBulletion.action", mMap, this).execute("Post");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bimp.bmp.clear();
        finish();
    }

    @Override
    public void onReturnConnectWebResult(JSONObject result) {
        // Re-enables the send button that onClick disabled while the request was pending.
        posts_des_xiayibu.setClickable(true);
        // A failed request gives null: no success toast then.
        if (result != null) {
            Log.e("result>>>>发帖》》》", result.toString());
            Toast.makeText(this, "发帖成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拼接list
     */
    public String listToString(List list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        // Cuts the last three characters, which matches the three-character ",,," separator passed
        // by initPostsData. Callers must pass a non-empty list and a separator of that length.
        return sb.toString().substring(0, sb.toString().length() - 3);
    }

    /**
     * Shows one thumbnail for each bitmap in Bimp.bmp, plus a trailing add-picture cell. It owns
     * the background decode started by update and a Handler that refreshes the grid through the
     * activity's adapter field.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;


        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            loading();
        }

        public GridAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The extra cell is the add-picture button.
            return Bimp.bmp.size() + 1;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == Bimp.bmp.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                // At position 9 the add cell is hidden, so the grid offers no way to add a tenth
                // image.
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.bmp.get(position));
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * The Handler is bound to the thread that builds the adapter, which is the UI thread in
         * initView, so grid refreshes run there and not on the decode thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Refreshes whatever the activity's adapter field holds, which after
                        // onNewIntent is the newest GridAdapter.
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * A background thread decodes every path in Bimp.drr that is not yet in Bimp.bmp. Bimp.max
         * is the count already done, and the grid is refreshed after each one. A path that cannot
         * be read (IOException) is counted as done and skipped, so the loop does not retry it.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        // The loop ends once every queued path has been handled. A final refresh
                        // is sent even when nothing new was decoded.
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                Bitmap bm = Bimp.revitionImageSize(path);
                                Bimp.bmp.add(bm);
                                // The saved copy is named after the file name without its folder
                                // or extension; for example, /a/b/img_1.jpg gives img_1.
                                String newStr = path.substring(
                                        path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));
                                FileUtils.saveBitmap(bm, "" + newStr);
                                // max is advanced only after the bitmap is added, so Bimp.bmp and
                                // the count of handled paths stay aligned for the next pass.
                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                Bimp.max += 1;
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only on RESULT_OK for this request. The photo goes to PostsImgActivity,
        // which later comes back here through onNewIntent.
        if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
            Uri photoUri = data.getParcelableExtra("photoUri");
            String picPath = data.getStringExtra("photo_path");
            Intent intent = new Intent(this, PostsImgActivity.class);
            intent.putExtra("photoUri", photoUri);
            intent.putExtra("picPath", picPath);
            startActivity(intent);
        }
    }

    /**
     * 选择图片的回调
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // PostsImgActivity returns here with FLAG_ACTIVITY_CLEAR_TOP set; intents without that
        // flag are ignored.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            pathimgList1 = intent.getStringArrayListExtra("pathimgList");
            // New upload names are appended to those already collected, so every image gathered in
            // this session is posted.
            pathimgList.addAll(pathimgList1);
            pathimg = intent.getStringExtra("pathimg");
            Log.e("pathimg", pathimg);
            Bimp.drr.add(pathimg);
            // Rebuilds both adapters. The new GridAdapter decodes the path just queued, and the
            // category list returns to its starting checks, while keyCode and keyCodeid2 keep
            // their last confirmed values.
            initView();
        }
    }

    /**
     * 专业列表
     *
     * @param categoryListJson
     * @return
     */
    private ArrayList<CategoryListEntity> getCatListFromString(String categoryListJson) {
        ArrayList<CategoryListEntity> entities = new ArrayList<CategoryListEntity>();
        try {
            // On a JSONException, the empty list created above is returned.
            JSONObject jsonObject = new JSONObject(categoryListJson);
            Log.e("b------", jsonObject.toString());
            entities = CategoryListEntity.getCategoryListData(jsonObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return entities;
    }
}
