/*
 * Lets a teacher write a class comment for one class, attach one kind of media, and submit it. The
 * media can be a grid of images, one video with a generated thumbnail, or one held-down voice
 * recording. Each attachment is first uploaded to file/uploads, and the returned server paths are
 * kept in lstImg, Video with FirstImg, or VoiceUrl. A successful upload hides the buttons for the
 * other media kinds. SaveData then sends the text, one media URL and its type code to
 * classAfter/addClassAfterAll. The class's student list is fetched page by page from
 * classAfter/classStudentList as the scroll view reaches its bottom, and setStudent shows the
 * current entry.
 */
package com.ralvefen.xyteach.my;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.deleteDialog;
import com.ralvefen.xyteach.unit.image.GlideImageLoader;
import com.ralvefen.xyteach.unit.image.video;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 布班级评语
 */
public class classrecordClassedit extends BaseActivity {

    /**
     * Class id read from the launching intent in onCreate; it is sent as "id" by both the student
     * list request and the save request.
     */
    String ClassId = "";
    float iStar = 8;
    /**
     * Pages hold 10 students. curPage is pre-incremented by each LoadData call, so 0 makes the
     * next request page 1, and -1 stops further scroll loading. curStu indexes ListRecordsStudent
     * and is wrapped by setStudent.
     */
    int limit = 10, curPage = 0, curStu = 0;
    /**
     * Raw Gson records (LinkedTreeMap entries). Page 1 replaces the list and later pages append to
     * it.
     */
    ArrayList ListRecordsStudent;
    TextView name;
    ImageView HeadImg;
    /**
     * Set from the "studentId" key of the record setStudent displays.
     */
    String studentId = "";

    /**
     * ClassId must be read before LoadData, because the request sends it. rate must be set before
     * any image tile is laid out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classrecordclassedit);
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日      aa HH:mm");//设置日期格式
        ((TextView) findViewById(R.id.SysTime)).setText(df.format(new Date()));   // new Date()为获取当前系统时间
        // ConClick ignores ids missing from the layout. The OK button has no case of its own, so
        // it falls to the default branch, which saves.
        ConClick(findViewById(R.id.btnok));
        ConClick(findViewById(R.id.uploadimg));
        ConClick(findViewById(R.id.UploadVido));
        ConClick(findViewById(R.id.answerVedioImg));
        ConClick(findViewById(R.id.leftar1));
        ConClick(findViewById(R.id.sound));
//---------------------
        findViewById(R.id.say).setBackground(net.getRadiusBorder(10, "#E2E2E2"));
        imgline = findViewById(R.id.imgline);
        ClassId = net.getSerializableExtra("ClassId", this);
        addImage = findViewById(R.id.uploadimg);

        // Scale factor against a base of 65: a 130 px upload button gives 2, a 100 px one about
        // 1.54. Row padding, badge size and corner radius are all multiples of it.
        rate = addImage.getLayoutParams().height / 65f;

        initImagePicker();//选择图片文件

        // Resetting to 0 makes LoadData's pre-increment request page 1, which replaces the student
        // list.
        curPage = 0;
        LoadData();

        SetScroll();
        textTime = findViewById(R.id.times);
        // Press-and-hold recording: touching down starts the recorder, and lifting or cancelling
        // stops it and uploads the file. Returning true consumes the down event, so this view
        // keeps receiving the matching up event.
        findViewById(R.id.addVoice).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Looked up from the button's parent on every touch. stopRecord's upload callback
                // later copies the final timer text into this view.
                soundLengthText = ((View) v.getParent()).findViewById(R.id.soundlen);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * One shared listener dispatches on the clicked view's id. Any exception thrown by a handler
     * is caught and dropped without a message.
     */
    public void ConClick(View v) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    switch (view.getId()) {
                        case R.id.sound:
                            // VoiceUrl holds a relative server path, so it is joined to net.ImgUrl
                            // before playing. The sound view is only made visible after a
                            // recording upload succeeds.
                            new net(act).audionplaynet(net.ImgUrl + VoiceUrl, findViewById(R.id.soundlen), findViewById(R.id.voiceimg));
                            break;

                        case R.id.uploadimg:
                            SelectImage();
                            break;
                        case R.id.UploadVido:
                            chooseVideo();
                            break;
                        case R.id.answerVedioImg:
                            // Video stays empty until a video upload succeeds, so a tap on the
                            // thumbnail before that does nothing.
                            if (Video.equals(""))
                                return;
                            net.VideoPlay(Video);
                            break;
                        case R.id.leftar1:
                            // The same result code 2 is set after a successful save, so the caller
                            // receives 2 both when the user backs out and when the user saves.
                            setResult(2);
                            finish();
                            break;
                        default:
                            SaveData();
                            break;
                    }
                } catch (Exception ex) {

                }

            }
        });
    }

    /**
     * Infinite scroll. View.setOnScrollChangeListener requires API level 23.
     */
    private void SetScroll() {
        //获取到ScrollView控件
        ScrollView scorll = findViewById(R.id.scroll);
        if (scorll == null)
            return;
        scorll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //得到ScrollView下面的第一个View
                View contentView = scorll.getChildAt(0);
                //判断scrollView下面的高度和scrollView的高度和scrollView的滚动起始位置的和是否相等，如果相等表示已经滑到底部了
                if (contentView.getMeasuredHeight() <= scorll.getScrollY() + scorll.getHeight()) {
                    // -1 is set by LoadData when a page after the first comes back empty.
                    if (curPage == -1) {
                        return;
                    } else {
                        LoadData();
                    }

                }

            }
        });
    }


    /**
     * The page number is copied to a local before the request, so the callback knows which page it
     * is answering even if curPage changes meanwhile. For example, from 0 the first call sends
     * page 1 and replaces the list, and the next call sends page 2 and appends to it.
     */
    private void LoadData() {
        HttpParams params = new HttpParams();
        int page = ++curPage;
        params.put("page", page);
        params.put("limit", limit);
        params.put("id", ClassId);
        Http.get().GetDataT("classAfter/classStudentList", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onSuccess(pub bean) {
                try {
                    // A non-zero code is the server's error signal; its message is shown together
                    // with the code.
                    if (bean.code != 0) {
                        showOneToast(bean.msg, bean.code);
                        return;
                    } else {
                        LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                        if (page == 1) {
                            ListRecordsStudent = (ArrayList) obj.get("records");
                        } else {
                            ArrayList ls = (ArrayList) obj.get("records");
                            // Only pages after the first can mark the end. An empty first page
                            // leaves curPage at 1.
                            if (ls.size() == 0) {
                                curPage = -1;
                            }
                            for (int i = 0; i < ls.size(); i++) {
                                ListRecordsStudent.add(ls.get(i));
                            }
                        }
                    }
                    // Runs after every successful page, so the shown student is re-read from
                    // curStu each time the list grows.
                    setStudent();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String msg, Throwable e) {
                showOneToast(msg);

            }

            @Override
            public void onComplete() {
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Length of the last recording in seconds, as text. It is sent as urlTime, and stays empty
     * when nothing was recorded.
     */
    String VoiceLen = "";


    /**
     * Joins with commas and no trailing separator: ["a.jpg","b.jpg"] gives "a.jpg,b.jpg", and an
     * empty list gives "".
     */
    private String ListToString(List<String> lst) {
        String s = "";
        for (int i = 0; i < lst.size(); i++) {
            s += (i > 0 ? "," : "") + lst.get(i);
        }
        return s;
    }

    //添加在布班级评语
    String VoiceUrl = "";

    /**
     * The text is required. The media URL is chosen by priority: images first, then video, then
     * voice. For example, with no images and an uploaded video, imagesUrl is Video and urlType is
     * "2". With no media at all, the voice branch is taken, so VoiceUrl "" is sent with type "3".
     */
    private void SaveData() {
        HttpParams params = new HttpParams();
        params.put("id", ClassId);
        String say = ((EditText) findViewById(R.id.say)).getText().toString();
        // The text is not trimmed, so a comment of only spaces passes this check.
        if (say.equals("")) {
            showOneToast("请填写老师评语");
            return;
        }
        params.put("say", say);
        String mediaUrls;
        if (lstImg.size() > 0)
            mediaUrls = ListToString(lstImg);
        else if (!FirstImg.equals("")) {
            mediaUrls = Video;
        } else
            mediaUrls = VoiceUrl;
        if (say.equals("") && mediaUrls.equals("")) {
            showOneToast("请选择图片、视频或语音");
            return;
        }
        params.put("imagesUrl", mediaUrls);
        // Sent for every media type, not only voice.
        params.put("urlTime", VoiceLen);
        // Must use the same order as the choice of mediaUrls above, so the type matches the URL
        // that is sent.
        params.put("urlType", lstImg.size() > 0 ? "1" : !FirstImg.equals("") ? "2" : "3");//urlType:图片或视频链接类型 1，图片 2，视频 3，语音
        //videoFirstImg:视频首图地址
        params.put("videoFirstImg", FirstImg);
        Http.get().GetDataT("classAfter/addClassAfterAll", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onSuccess(pub bean) {
                try {
                    if (bean.code != 0) {
                        showOneToast(bean.msg, bean.code);
                        return;
                    } else {
                        showOneToast("在布班级课堂记录成功");
                        // The caller receives result 2 and the screen closes only when the server
                        // accepts the record.
                        setResult(2);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(String msg, Throwable e) {
                showOneToast(msg);

            }

            @Override
            public void onComplete() {
                dismissWaitingDialog();
            }
        });


    }

    /**
     * Wraps the index by one step in either direction. With 10 students, curStu -1 becomes 9 and
     * curStu 10 becomes 0. The name, studentId and headImg keys are read from the record with
     * toString.
     */
    private void setStudent() {
        if (curStu < 0) {
            curStu = ListRecordsStudent.size() - 1;
        } else if (curStu == ListRecordsStudent.size()) {
            curStu = 0;
        }
        LinkedTreeMap obj = (LinkedTreeMap) ListRecordsStudent.get(curStu);
        name.setText(obj.get("name").toString());
        studentId = obj.get("studentId").toString();
        // Head image paths are relative and are prefixed with net.ImgUrl.
        GlideUtil.setCirclePic(net.ImgUrl + obj.get("headImg").toString(), HeadImg);

    }

    /**
     * Uses request code 1. The reply arrives with RESULT_OK and is handled by the else-if branch
     * of onActivityResult, which does not check the request code.
     */
    private void chooseVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }


    /**
     * Passed to the picker as the already-selected set, and cleared after each picker result.
     */
    private ArrayList<ImageItem> selectImage = new ArrayList<>();
    /**
     * Request code that identifies the image picker's reply in onActivityResult.
     */
    private int IMAGE_PICKER = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a reply without an Intent, changes nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (data == null) {
            return;
        }
        // The image picker's reply is matched on its result code together with the picker's
        // request code. Its items come in the EXTRA_RESULT_ITEMS extra.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                try {
                    HttpParams params = new HttpParams();
                    List<File> lstf = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        lstf.add(new File(images.get(i).path));
                    }
                    // All picked files go into one multipart request under the single field name
                    // "files".
                    params.putFileParams("files", lstf);
                    showWaitingDialog("正在上传图片", false);
                    Http.get().PostData("file/uploads", params).subscribe(new OkObserver<pub>() {
                        @Override
                        public void onSuccess(pub bean) {
                            try {
                                if (bean.code != 0) {
                                    showOneToast(bean.msg, bean.code);
                                    return;
                                } else {
                                    // The server answers with comma-separated paths in imgPath,
                                    // and each is appended. Repeated picks therefore accumulate:
                                    // "a.jpg,b.jpg" after one earlier image gives three entries.
                                    String[] ar = ((LinkedTreeMap) bean.data).get("imgPath").toString().split(",");
                                    for (int i = 0; i < ar.length; i++) {
                                        lstImg.add(ar[i]);
                                    }
                                    // Once images are attached, the voice and video controls are
                                    // hidden, so only more images can be added.
                                    findViewById(R.id.addVoice).setVisibility(View.GONE);
                                    findViewById(R.id.UploadVido).setVisibility(View.GONE);
                                    findViewById(R.id.answerVedioImgs).setVisibility(View.GONE);
                                    findViewById(R.id.imgline).setVisibility(View.VISIBLE);
                                    SetImages();
                                    // Clearing FirstImg makes SaveData pick the image branch, and
                                    // keeps videoFirstImg empty.
                                    FirstImg = "";
                                }
                            } catch (Exception e) {
                                showOneToast(e.getMessage());
                            }

                        }

                        @Override
                        public void onFailure(String msg, Throwable e) {
                            showOneToast(msg);

                        }

                        @Override
                        public void onComplete() {
                            dismissWaitingDialog();

                        }
                    });

                } catch (Exception e) {

                }
                // Runs right after the upload request is started, without waiting for its result.
                selectImage.clear();
            }
        } else if (resultCode == RESULT_OK) {
            Uri uri = data.getData();

            // For a file: Uri the path is stored and shown, but the method returns before any
            // thumbnail or upload.
            if ("file".equalsIgnoreCase(uri.getScheme())) {//使用第三方应用打开
                path = uri.getPath();
                Toast.makeText(this, path + "11111", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The comparison is strict, so API 19 itself uses the MediaStore query in
                // getRealPathFromURI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {//4.4以上
                    path = video.getPath(this, uri);
                    Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
                } else {//4.4以下
                    path = getRealPathFromURI(uri);
                }
                //设置视频缩略图方法
                createVideoThumbnail(path);
            }
        }
    }

    String path = "";//视频拖径

    /**
     * Relative server paths of uploaded images, in upload order; they are prefixed with net.ImgUrl
     * when displayed.
     */
    List<String> lstImg = new ArrayList<>();

    /**
     * Rebuilds the grid from lstImg. totimg goes back to -1 so the first tile opens a new row, and
     * the add button is always the last tile. With 5 images, images 0 to 3 fill row one, and image
     * 4 plus the add button form row two.
     */
    private void SetImages() {
        imgline.removeAllViews();
        totimg = -1;
        for (int i = 0; i < lstImg.size(); i++) {
            setImg(lstImg.get(i), i);
        }
        setImg("", 0);

    }

    String FirstImg = "", Video = "";

    /**
     * Shows a MINI_KIND thumbnail at once, saves it as a file with net.saveBitmapFile, and uploads
     * video and thumbnail in one request. Any exception before the request ends the method
     * silently. The return value is always "".
     */
    public String createVideoThumbnail(String filePath) {
        try {
            Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            ImageView answerVedioImg = findViewById(R.id.answerVedioImg);
            answerVedioImg.setImageBitmap(videoThumb);
            String Filename = net.saveBitmapFile(videoThumb);
            HttpParams params = new HttpParams();
            List<File> lstf = new ArrayList<>();
            lstf.add(new File(filePath));
            lstf.add(new File(Filename));
            params.putFileParams("files", lstf);
            showWaitingDialog("正在上传视频", false);
            Http.get().PostData("file/uploads", params).subscribe(new OkObserver<pub>() {
                @Override
                public void onSuccess(pub bean) {
                    try {
                        if (bean.code != 0) {
                            showOneToast(bean.msg, bean.code);
                            return;
                        } else {
                            // Paths come back in the order the files were added, so index 0 is the
                            // video and index 1 is its thumbnail.
                            String[] ar = ((LinkedTreeMap) bean.data).get("imgPath").toString().split(",");
                            Video = ar[0];
                            FirstImg = ar[1];

                            findViewById(R.id.answerVedioImgs).setVisibility(View.VISIBLE);
                            imgline.removeAllViews();
                            // After a video is attached, the voice and image controls are hidden.
                            findViewById(R.id.addVoice).setVisibility(View.GONE);
                            addImage.setVisibility(View.GONE);

                            setImg("", 0);
                            // The corner radius scales with rate: 5 * 2 gives 10 px.
                            GlideUtil.setCornerPic(net.ImgUrl + FirstImg, findViewById(R.id.answerVedioImg), rate * 5);
                        }
                    } catch (Exception e) {
                        showOneToast(e.getMessage());
                    }
                }

                @Override
                public void onFailure(String msg, Throwable e) {
                    showOneToast(msg);

                }

                @Override
                public void onComplete() {
                    dismissWaitingDialog();

                }
            });
        } catch (Exception e) {

        }
        return "";
    }

    float rate = 0;

    /**
     * Filters out every lstImg entry equal to the path in removeView's tag, so duplicates all go,
     * then rebuilds the grid.
     */
    private void Del() {
        new deleteDialog(this, "", "").setOnSureListener(text -> {
            ViewGroup parent = (ViewGroup) removeView.getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                String Path = removeView.getTag().toString();
                List<String> lstImg0 = new ArrayList<>();
                for (int i = 0; i < lstImg.size(); i++) {
                    if (!lstImg.get(i).equals(Path)) {
                        lstImg0.add(lstImg.get(i));
                    }
                }
                lstImg = lstImg0;
                SetImages();
            }
            return false;
        }).show();

    }

    /**
     * Index of the last tile placed in the current grid; -1 means no tile has been placed yet.
     */
    int totimg = -1;
    ImageView addImage;
    View removeView;
    LinearLayout imgline, mLine;

    /**
     * Every fourth tile opens a new row: totimg 0, 4 and 8 each create one. Tiles have weight 1,
     * so the tiles in a row share its width equally.
     */
    private void setImg(String path, int index) {
        totimg++;
        if (totimg % 4 == 0) {
            mLine = new LinearLayout(this);
            LinearLayout.LayoutParams mLineParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLine.setLayoutParams(mLineParam);
            // The row gap scales with rate, for example 5 * 2 = 10 px.
            mLine.setPadding(0, (int) (5 * rate), 0, 0);
            imgline.addView(mLine);
        }

        RelativeLayout m = new RelativeLayout(this);
        LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        m.setLayoutParams(tileParams);
        mLine.addView(m);

        // An empty path means the add-button tile. addImage is detached from its previous parent
        // first, because Android throws IllegalStateException when adding a view that already has
        // a parent.
        if (path.equals("")) {
            ViewGroup p = (ViewGroup) addImage.getParent();
            if (p != null)
                p.removeView(addImage);
            m.addView(addImage);
            return;
        }

        // The tag holds the image's position in lstImg at the time the tile is built. The click
        // handler looks the path up when tapped, as earlier deletes shift the positions.
        m.setTag(index);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Reuses addImage's LayoutParams, so each image has the same size as the add button.
        imageView.setLayoutParams(addImage.getLayoutParams());
        imageView.setAdjustViewBounds(true);

        GlideUtil.setPicCenter(net.ImgUrl + path, imageView);

        m.addView(imageView);
        ImageView delimg = new ImageView(this);
        delimg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The delete badge is a square 20 * rate wide: 40 px when rate is 2.
        delimg.setLayoutParams(new LinearLayout.LayoutParams((int) (rate * 20), (int) (rate * 20)));
        delimg.setPadding((int) (rate * 1), (int) (rate * 1), 0, 0);
        delimg.setImageResource(R.drawable.ic_wrong);
        m.addView(delimg);
        m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new deleteDialog(act, "", "").setOnSureListener(text -> {
                    // Only the "ok" text from the dialog confirms the removal.
                    if (!text.equals("ok")) {
                        return false;
                    } else {
                        // The path is looked up at tap time, and indexOf removes only the first
                        // match if a path repeats. Only this tile is removed from its row; the
                        // grid is not rebuilt.
                        int i = lstImg.indexOf(path);
                        lstImg.remove(i);
                        ViewGroup p = (ViewGroup) view.getParent();
                        p.removeView(view);
                    }
                    return false;
                }).show();
            }
        });

    }

    /**
     * Reads the DATA column of the first row and returns null when the query gives no cursor or no
     * rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (null != cursor && cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }

    /**
     * The reply is matched in onActivityResult on IMAGE_PICKER together with
     * ImagePicker.RESULT_CODE_ITEMS.
     */
    private void SelectImage() {
        Intent picture = new Intent(this, ImageGridActivity.class);
        picture.putExtra(ImageGridActivity.EXTRAS_IMAGES, selectImage);//当前已经选中的图片集合
        startActivityForResult(picture, IMAGE_PICKER);
    }


    private void initImagePicker() {
        // Configures the picker's shared instance: multi-select of up to 9 images, camera shown,
        // cropping off.
        ImagePicker mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        mImagePicker.setShowCamera(true);                      //显示拍照按钮
        mImagePicker.setMultiMode(true);
        mImagePicker.setCrop(false);                           //是否允许裁剪（单选才有效）
        mImagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        int max_count = 9;
        mImagePicker.setSelectLimit(max_count);              //选中数量限制
        mImagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        mImagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        mImagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        mImagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        mImagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素

    }

//------------------------录音

    //定义录音对象
    MediaRecorder mMediaRecorder = null;

    /**
     * Name of the current recording file. It is built from a timestamp down to the second, so
     * recordings started in different seconds get different names.
     */
    String fileName = "";
    String filePath = "";

    /**
     * Returns at once while a recorder exists, so a second press cannot start a parallel
     * recording. The calls follow MediaRecorder's required order: source, format, encoder, output
     * file, prepare, start.
     */
    public void startRecord() {
        if (mMediaRecorder != null) {
            return;
        }
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            //---------------------------------新建文件路径
            //-------------------------------避免出现文件重复情况
            fileName = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".mp4";
            File destDir = new File(Environment.getExternalStorageDirectory() + "/xy/");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            filePath = Environment.getExternalStorageDirectory() + "/xy/" + fileName;
            //---------------------------------
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();

            // The timer view is shown before start. It is hidden again after a successful upload
            // or when stopping fails.
            findViewById(R.id.showtimes).setVisibility(View.VISIBLE);
            mMediaRecorder.start();
            isRecording = true;
            // Reset just before the timer thread starts, so each recording counts from zero.
            timeCount = 0;
            // Seconds are counted on a separate thread until isRecording turns false or a newer
            // recording's thread takes over.
            timeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    countTime();
                }
            });
            timeThread.start();
        } catch (Exception e1) {
            showOneToast("请在应用管理中打开录音及存储的权限");
        }
    }

    /**
     * Written on the UI thread and read by the timer thread, whose loop ends once it is false.
     */
    boolean isRecording;
    Thread timeThread;
    TextView textTime;
    int timeCount;
    final int TIME_COUNT = 0x101;


    //计时更新ui线程
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_COUNT) {
                int count = (int) msg.obj;
                textTime.setText(count + "");
            }
        }
    };

    TextView soundLengthText;

    /**
     * Stops and releases the recorder, stores the elapsed seconds, and uploads the file under
     * "files". For example, a hold of about 2.5 s leaves timeCount at 3, so VoiceLen becomes "3".
     */
    public void stopRecord() {
        try {
            // Clearing the flag first ends countTime's loop. That loop posts the final count and
            // keeps it; the next recording resets timeCount to 0.
            isRecording = false;
            if (mMediaRecorder == null) {
                return;
            }
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;

            VoiceLen = String.valueOf(timeCount);
            HttpParams params = new HttpParams();
            params.put("files", new File(filePath));

            showWaitingDialog("正在上传录音", false);
            Http.get().PostData("file/uploads", params).subscribe(new OkObserver<pub>() {
                @Override
                public void onSuccess(pub bean) {
                    try {
                        if (bean.code != 0) {
                            showOneToast(bean.msg, bean.code);
                            return;
                        } else {
                            // The timer label's final text becomes the shown length of the
                            // recording.
                            soundLengthText.setText(textTime.getText());
                            findViewById(R.id.showtimes).setVisibility(View.GONE);
                            findViewById(R.id.sound).setVisibility(View.VISIBLE);
                            VoiceUrl = ((LinkedTreeMap) bean.data).get("imgPath").toString();

                            // Once a recording is attached, the image and video buttons are
                            // hidden.
                            findViewById(R.id.uploadimg).setVisibility(View.GONE);
                            findViewById(R.id.UploadVido).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        showOneToast(e.getMessage());
                    }

                }

                @Override
                public void onFailure(String msg, Throwable e) {
                    showOneToast(msg);

                }

                @Override
                public void onComplete() {
                    dismissWaitingDialog();
                }
            });
        } catch (Exception e) {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example after a very short press. The recorder is then reset and released, and the
            // partial file is deleted.
            findViewById(R.id.showtimes).setVisibility(View.GONE);
            Log.i("【HTTP】", e.getMessage());
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null; // 这里再次进行冲置
            //删除录音文件
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * After the loop, the final count is posted once more so the label shows the last value. The
     * counter is reset when the next recording starts.
     */
    private void countTime() {
        // The loop also ends once timeThread points to a newer thread, so an older timer cannot
        // keep counting.
        while (isRecording && timeThread == Thread.currentThread()) {
            // The count is incremented before the first sleep, so the label shows 1 as soon as
            // recording starts.
            timeCount++;
            Message msg = Message.obtain();
            msg.what = TIME_COUNT;
            msg.obj = timeCount;
            myHandler.sendMessage(msg);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        Message msg = Message.obtain();
        msg.what = TIME_COUNT;
        msg.obj = timeCount;
        myHandler.sendMessage(msg);
    }
    ///////////////////////结束录音 end

}
