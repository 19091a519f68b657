/*
 * Lets a user write a topic with a title, a body and an optional picture, then sends it through
 * TopicController and closes the screen when the reply is positive. Tapping the image opens a
 * picker dialog that is built on first use. It starts either the camera, which writes into a media
 * row created beforehand, or the gallery. onActivityResult passes the chosen uri to getPhoto,
 * which shows a reduced preview and stores the file path in picPath. The publish button reads
 * picPath when tapped, so an empty string means no picture. Results come back through the shared
 * handler, and handleMsg reads the JSON under what value 1.
 */
package slbw.com.goldenleaf.view.activity.topic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.TopicController;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.dialog.CustomDialog;
import slbw.com.goldenleaf.view.widget.dialog.PopBox;

/**
 * <datalist>
 * <p/>
 * 添加帖子
 * <p/>
 * </datalist>
 */
public class AddTopicActivity extends BaseActivity {

    private EditText etTitle;
    private EditText etContent;
    private ImageView imgAddPic;
    private NavBar navBar;
    private TopicController topicController;//帖子控制器

    /**
     * Request codes checked in onActivityResult.
     */
    public static final int ACTIVITY_RESULT_CAMERA = 1;
    public static final int ACTIVITY_RESULT_GALLARY = 2;
    /**
     * Filled before the camera starts. With EXTRA_OUTPUT the camera writes to this uri, so
     * onActivityResult reads the field rather than the returned intent. It is kept in the saved
     * state, as the screen may be recreated while the camera runs.
     */
    private Uri photoUri;//拍照uri

    /**
     * Empty until getPhoto fills it; sendTopic treats an empty value as no attachment, so a
     * cancelled pick, or no pick at all, publishes text only.
     */
    private String picPath="";

    /**
     * Progress dialog shown while publishing and dismissed in handleMsg when the result arrives;
     * its tips image is hidden once, at creation.
     */
    private PopBox popBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated screen has a bundle here; on a first launch photoUri stays null until
        // takePhoto sets it.
        if (savedInstanceState != null)
            photoUri = savedInstanceState.getParcelable("photoUri");
        setContentView(R.layout.activity_add_topic);
        // initListener attaches to navBar and imgAddPic, which initView looks up, so this order
        // matters.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * 初始化控件
     */
    private void initView(){
        etTitle=(EditText)findViewById(R.id.etTitle);
        etContent=(EditText)findViewById(R.id.etContent);
        imgAddPic=(ImageView)findViewById(R.id.imgAddPic);
        navBar=(NavBar)findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.showRight(true);
        navBar.setRightText("发布");
        navBar.setTitle("发表言论");

        popBox=new PopBox(this);
        popBox.hideTipsImg();
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Built with the shared handler that handleMsg serves; the trailing number given to
        // createTopic matches the case label there.
        topicController=new TopicController(application,handler);
    }

    /**
     * 初始化监听器
     */
    private void initListener(){
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        navBar.onRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at tap time, so the latest text and the picPath from the last
                // successful pick are sent.
                sendTopic(etTitle.getText().toString(),etContent.getText().toString(),picPath);
            }
        });

        /**
         * 添加图片
         */
        imgAddPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker dialog is built on the first tap and reused afterwards.
                if (mDialog == null) {
                    initDialog();
                }
                if(!mDialog.isShowing())
                    mDialog.show();
            }
        });
    }

    /**
     * 发表帖子
     * @param title
     * @param content
     * @param picPath
     */
    private void sendTopic(String title,String content,String picPath){
        // The title is checked first, so with both fields empty only the title message appears;
        // TextUtils.isEmpty is false for text made only of spaces, so such text passes.
        if(TextUtils.isEmpty(title)){
            showToast("标题不能为空！");
        }else if(TextUtils.isEmpty(content)){
            showToast("内容不能为空！");
        }else{
            showToast("正在发表");
            popBox.showProcessBar();
            popBox.showDialog();
            // Without a picture, null is passed instead of a File; the trailing 1 is the what
            // value handled in handleMsg.
            if(TextUtils.isEmpty(picPath))
                topicController.createTopic(application.getCurrentUser().getId(),title,content,"默认",null,1);
            else
                topicController.createTopic(application.getCurrentUser().getId(),title,content,"默认",new File(picPath),1);
        }
    }

    /**
     * 消息处理
     * @param msg
     */
    public void handleMsg(Message msg){
        super.handleMsg(msg);
        switch (msg.what){
            case 1:
                // The progress dialog is closed before the JSON is read, so it goes away even when
                // parsing fails.
                popBox.dismiss();
                JSONObject obj=(JSONObject)msg.obj;
                try {
                    // Only res equal to 1 counts as success and closes the screen; any other value
                    // keeps the draft for a retry, and a missing res key falls into the catch,
                    // which shows no message.
                    if(obj.getInt("res")==1){
                        showToast("发表成功");
                        finish();
                    }else{
                        showToast("发表失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private CustomDialog mDialog = null;
    private void initDialog() {
        // Each of the three options closes the dialog before acting, so it does not stay open over
        // the camera or gallery screen.
        View view = LayoutInflater.from(AddTopicActivity.this).inflate(R.layout.layout_dialog_select_pic, null);
        TextView tvCamera = (TextView) view.findViewById(R.id.tv_dialog_select_pic_camera);
        TextView tvGallary = (TextView) view.findViewById(R.id.tv_dialog_select_pic_select);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialog_select_pic_cancel);
        //拍照 点击事件
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                takePhoto();
            }
        });

        //相册 点击事件
        tvGallary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                // ACTION_PICK on the external images collection returns a content uri in the
                // result intent, which onActivityResult hands to getPhoto.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ACTIVITY_RESULT_GALLARY);
            }
        });

        //取消 点击事件
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing())
                    mDialog.dismiss();
            }
        });
        mDialog = new CustomDialog(AddTopicActivity.this, view);
    }

    /*
    * 拍照，该功能使用camera app
    * */
    private void takePhoto() {
        // The camera is only started when external storage is mounted; otherwise a toast is shown
        // and photoUri keeps its previous value.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // Inserting an empty row into MediaStore yields the uri that the camera writes into;
            // onActivityResult deletes that row if the capture is cancelled.
            photoUri = AddTopicActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, ACTIVITY_RESULT_CAMERA);
        } else {
            Toast.makeText(AddTopicActivity.this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示选中的图片并记录其路径
     */
    private void getPhoto(Uri uri) {
        ContentResolver resolver = getContentResolver();
        try {
            //使用ContentProvider通过URI获取原始图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes every fourth pixel in each direction, so a 4000x3000 photo becomes a
            // 1000x750 preview with sixteen times fewer pixels; only the preview is reduced, since
            // the upload uses the file path.
            options.inSampleSize = 4;//压缩为1/4

            options.inJustDecodeBounds = false;
            // Any failure while opening or decoding is only printed; the preview then stays as it
            // was.
            InputStream in = resolver.openInputStream(Uri.parse(uri.toString()));
            Bitmap myBitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            imgAddPic.setImageBitmap(myBitmap);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        // Outside the try, so the path is recorded even if the preview failed.
        picPath=getFilePathByUri(uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers leave picPath and the preview unchanged; a cancelled camera leaves no
        // empty media row behind.
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTIVITY_RESULT_CAMERA) {
                getPhoto(photoUri);
            } else if (requestCode == ACTIVITY_RESULT_GALLARY) {
                getPhoto(data.getData());
            }
        } else if (requestCode == ACTIVITY_RESULT_CAMERA && photoUri != null) {
            getContentResolver().delete(photoUri, null, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getFilePathByUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Reads the DATA column, the file path MediaStore keeps, from the first row; this serves
        // both camera and gallery uris, and managedQuery ties the cursor to the activity's
        // lifecycle.
        Cursor actualimagecursor = managedQuery(uri, proj, null, null,null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        return actualimagecursor
                .getString(actual_image_column_index);
    }
}
