/*
 * Lets a teacher write an after-class record for each student of a class, one student at a time.
 * LoadData fetches the student list and setStudentNext shows the student at curStu and clears the
 * form. The teacher picks a score with the stars, types a comment and attaches images, one video
 * with its thumbnail, or one voice clip. Each attachment is uploaded to file/uploads as soon as it
 * is picked, and only the returned server paths are kept. SaveData then posts the record. bNext
 * decides whether it next moves to another student or finishes with result 2.
 */
package com.ralvefen.xyteach.my;

import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class classrecordedit extends BaseActivity {
    TextView name;
    LinearLayout imgline;
    ImageView HeadImg;
    /**
     * Raw Gson list of LinkedTreeMap entries from the server's "records" array; setStudentNext
     * reads the keys name, studentId and headImg from each entry.
     */
    ArrayList ListRecordsStudent;
    String ClassId = "";
    /**
     * Score on a 0 to 10 scale where odd values are half stars; the initial 8 draws four stars as
     * star0 and the fifth as star2.
     */
    float iStar = 8;
    String VoiceUrl = "";
    /**
     * Page size sent to classStudentList; curPage is pre-incremented in LoadData, so 0 here means
     * the first request asks for page 1.
     */
    int limit = 200;
    int curPage = 0;
    /**
     * Index of the shown student; click and swipe handlers may push it one past either end, and
     * setStudentNext wraps it back into range.
     */
    int curStu = 0;
    String studentId = "";
    /**
     * True when SaveData runs as part of switching student, so a successful save moves on instead
     * of closing the activity.
     */
    boolean bNext = false;
    String path = "";
    /**
     * Server paths of uploaded images; SaveData joins them with commas and sends them as imagesUrl
     * with urlType 1.
     */
    List<String> lstImg = new ArrayList<>();
    /**
     * Server path of the uploaded video thumbnail; a non-empty value is what makes SaveData choose
     * urlType 2 and send Video.
     */
    String FirstImg = "";
    String Video = "";
    /**
     * Index of the last cell placed by setImg; it starts at -1 so the first cell gets 0 and opens
     * a new row.
     */
    int totimg = -1;
    ImageView addImage;
    /**
     * Star view ids in display order; star number i is stars[i - 1].
     */
    private int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
    View removeView;
    /**
     * Scale factor derived from the add-image button, its declared pixel height divided by 65; for
     * a 130 px button rate is 2, so a padding of 5 * rate becomes 10 px.
     */
    float rate;
    /**
     * Row currently being filled by setImg; it holds up to four cells.
     */
    LinearLayout mLine;
    private ArrayList<ImageItem> selectImage = new ArrayList<>();
    /**
     * Request code for the image picker; chooseVideo uses 1, and onActivityResult tells the two
     * apart by result code and request code.
     */
    private int IMAGE_PICKER = 0x0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classrecordedit);
        // ConClick ignores a null view, so an id missing from the layout leaves that control
        // without a handler instead of failing.
        ConClick(findViewById(R.id.star1));
        ConClick(findViewById(R.id.star2));
        ConClick(findViewById(R.id.star3));
        ConClick(findViewById(R.id.star4));
        ConClick(findViewById(R.id.star5));
        ConClick(findViewById(R.id.btnok));
        ConClick(findViewById(R.id.uploadimg));
        ConClick(findViewById(R.id.UploadVido));
        ConClick(findViewById(R.id.answerVedioImg));
        ConClick(findViewById(R.id.leftar1));
        ConClick(findViewById(R.id.btnnext));
        ConClick(findViewById(R.id.ljts));
        ConClick(findViewById(R.id.rjts));
        ConClick(findViewById(R.id.sound));
        ConClick(findViewById(R.id.sound_del));
        ConClick(findViewById(R.id.vedio_del));
        textTime = findViewById(R.id.times);
        TextView say = findViewById(R.id.say);
        say.setBackground(net.getRadiusBorder(10, "#E2E2E2"));
        HeadImg = findViewById(R.id.HeadImg);
        name = findViewById(R.id.name);
        imgline = findViewById(R.id.imgline);
        ClassId = net.getSerializableExtra("ClassId", this);
        addImage = findViewById(R.id.uploadimg);
        // Uses the height in the layout params, which is known before the first layout pass,
        // rather than a measured height.
        rate = addImage.getLayoutParams().height / 65f;
        setStars();
        initImagePicker();
        // Reset so LoadData requests page 1, which replaces ListRecordsStudent instead of
        // appending to it.
        curPage = 0;
        LoadData();
        TextView today = findViewById(R.id.today);
        CharSequence sb = DateFormat.format("yyyy年MM月dd日", Calendar.getInstance(Locale.CHINA));
        today.setText(sb.toString());
        int REQUEST_EXTERNAL_STORAGE = 1;
        String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        //检测是否有写的权限
        int permission = ContextCompat.checkSelfPermission(this,"android.permission.WRITE_CONTACTS");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        // Press and hold records a voice clip: ACTION_DOWN starts recording, and ACTION_UP or
        // ACTION_CANCEL stops it and starts the upload. Returning true keeps the rest of the
        // gesture coming to this listener.
        findViewById(R.id.addVoice).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The length label is looked up next to the pressed view on every touch, so
                // stopRecord's upload callback writes into the label beside that button.
                soundLengthText = ((View) view.getParent()).findViewById(R.id.soundlen);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord();
                        break;
                }
                return true;
            }
        });
    }


    /**
     * Resets the form for a newly shown student; the score in iStar is not touched and carries
     * over to the next student.
     */
    private void ClearData() {
        EditText say = findViewById(R.id.say);
        say.setText("");
        ClearDataOth();
    }

    /**
     * Drops every attachment and the recorded length, rebuilds the image grid so it holds only the
     * add button, and shows the voice, image and video controls again.
     */
    private void ClearDataOth() {

        Video = "";
        FirstImg = "";
        VoiceUrl = "";
        timeCount = 0;
        VoiceLen = "";
        lstImg = new ArrayList<>();
        SetImages();
        findViewById(R.id.addVoice).setVisibility(View.VISIBLE);
        findViewById(R.id.imgline).setVisibility(View.VISIBLE);
        findViewById(R.id.sound).setVisibility(View.GONE);
        findViewById(R.id.photolabel).setVisibility(View.VISIBLE);
        findViewById(R.id.UploadVido).setVisibility(View.VISIBLE);
    }

    /**
     * One shared listener dispatches on the view id; any exception thrown by a branch is caught
     * and dropped, so a failing action does nothing visible.
     */
    public void ConClick(View view) {
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    switch (view.getId()) {
                        case R.id.btnok:
                            // Plain save: with bNext false, a successful SaveData sets result 2
                            // and closes the activity.
                            bNext = false;
                            SaveData();
                            break;
                        case R.id.uploadimg:
                            SelectImage();
                            // After choosing images the video and voice buttons are hidden, so a
                            // record carries only one kind of media.
                            findViewById(R.id.UploadVido).setVisibility(View.GONE);
                            findViewById(R.id.addVoice).setVisibility(View.GONE);
                            break;
                        case R.id.answerVedioImg:
                            // Nothing to play until a video upload has succeeded and set Video.
                            if (Video.equals("")) return;
                            net.VideoPlay(Video);
                            break;
                        case R.id.UploadVido:
                            chooseVideo();
                            break;
                        case R.id.btnnext:
                            // Moves forward through setStudent, which saves first when a comment
                            // has been typed.
                            curStu++;
                            setStudent();
                            break;
                        case R.id.sound_del:
                            findViewById(R.id.sound).setVisibility(View.GONE);
                            ClearDataOth();
                            break;
                        case R.id.vedio_del:
                            ClearDataOth();
                            break;
                        case R.id.sound:
                            // Plays the uploaded clip from the server base URL joined with the
                            // stored relative path.
                            new net(act).audionplaynet(net.ImgUrl + VoiceUrl, findViewById(R.id.soundlen), findViewById(R.id.voiceimg));
                            break;
                        case R.id.leftar1:
                            setResult(2);
                            finish();
                            break;
                        // These two arrows change student without saving; setStudentNext wraps the
                        // index, so going past either end lands on the other end.
                        case R.id.ljts:
                            curStu++;
                            setStudentNext();
                            break;
                        case R.id.rjts:
                            curStu--;
                            setStudentNext();
                            break;
                        // Each star k toggles between the half value 2k - 1 and the full value 2k;
                        // for example tapping star3 gives 5, and tapping it again while the score
                        // is 5 gives 6.
                        case R.id.star1:
                            iStar = iStar == 1 ? 2f : 1f;
                            setStars();
                            break;
                        case R.id.star2:
                            iStar = iStar == 3 ? 4f : 3f;
                            setStars();
                            break;
                        case R.id.star3:
                            iStar = iStar == 5 ? 6f : 5f;
                            setStars();
                            break;
                        case R.id.star4:
                            iStar = iStar == 7 ? 8f : 7f;
                            setStars();
                            break;
                        case R.id.star5:
                            iStar = iStar == 9 ? 10f : 9f;
                            setStars();
                            break;
                        default:
                            removeView = (View) view.getParent();
                            Del();
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Fetches one page of the class's students and then shows the student at curStu. Page 1
     * replaces the list, and later pages are appended. An empty later page sets curPage to -1. The
     * waiting dialog is dismissed in onComplete.
     */
    private void LoadData() {
        HttpParams params = new HttpParams();
        params.put("page", ++curPage);
        params.put("limit", limit);
        params.put("id", ClassId);
        Http.get().GetDataT("classAfter/classStudentList", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onSuccess(pub bean) {
                try {
                    if (bean.code != 0) {
                        showOneToast(bean.msg, bean.code);
                    } else {
                        // Gson has parsed the untyped JSON body into maps and lists, so fields are
                        // read by key and cast.
                        LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                        if (curPage == 1) {
                            ListRecordsStudent = (ArrayList) obj.get("records");
                        } else {
                            ArrayList ls = (ArrayList) obj.get("records");
                            if (ls.size() == 0) curPage = -1;
                            for (int i = 0; i < ls.size(); i++) {
                                ListRecordsStudent.add(ls.get(i));
                            }
                        }
                        // An exception here, such as a student entry lacking one of the keys read,
                        // is caught below and only printed.
                        setStudentNext();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message, Throwable tr) {
                showOneToast(message);
            }

            @Override
            public void onComplete() {
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Joins the items with commas and no trailing separator, for example ["a", "b"] gives "a,b"
     * and an empty list gives "".
     */
    private String ListToString(List<String> lst) {
        String s = "";
        for (int i = 0; i < lst.size(); i++) {
            s += (i > 0 ? "," : "") + lst.get(i);
        }
        return s;
    }

    /**
     * Posts the record for the current student and, on success, either shows the next student or
     * closes the activity, depending on bNext. The score, comment, recorded length and one media
     * type are sent together.
     */
    private void SaveData() {
        HttpParams params = new HttpParams();
        params.put("studentId", studentId);
        // The float score prints as "8.0", and removing ".0" sends "8"; a half score such as 7f is
        // sent as "7".
        params.put("score", ("" + iStar).replace(".0", ""));
        EditText say = findViewById(R.id.say);
        String sTxt = say.getText().toString();
        // An empty comment stops the save here, before any request is made, and shows a toast.
        if (sTxt.equals("")) {
            showOneToast("请填写老师评语");
            return;
        }
        params.put("say", sTxt);
        params.put("id", ClassId);
        params.put("urlTime", VoiceLen);
        // Media priority: uploaded images first, then the video if a thumbnail exists, otherwise
        // the voice path, which may be empty.
        String mediaUrls = lstImg.size() > 0 ? ListToString(lstImg) : !FirstImg.equals("") ? Video : VoiceUrl;
        if (sTxt.equals("") && mediaUrls.equals("")) {
            showOneToast("请选择图片、视频或语音");
            return;
        }
        // The type code follows the same priority: "1" for images, "2" for a video, and "3" in
        // every other case.
        String sType = lstImg.size() > 0 ? "1" : !FirstImg.equals("") ? "2" : "3";
        params.put("urlType", sType);
        params.put("videoFirstImg", FirstImg);
        params.put("imagesUrl", mediaUrls);
        Http.get().GetDataT("classAfter/addClassAfter", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onSuccess(pub bean) {
                try {
                    if (bean.code != 0) {
                        showOneToast(bean.msg, bean.code);
                    } else {
                        showOneToast("课堂记录提交成功");
                        if (bNext) {
                            setStudentNext();
                        } else {
                            setResult(2);
                            finish();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message, Throwable tr) {
                showOneToast(message);
            }

            @Override
            public void onComplete() {
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Touch-down and touch-up coordinates used by the swipe listener in toucher.
     */
    float x1, x2, y1, y2;

    /**
     * Turns a horizontal swipe of more than 10 px into a student change: right to left goes
     * forward and left to right goes back, both through setStudent.
     */
    private void toucher(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    x2 = event.getX();
                    y2 = event.getY();
                    if (x1 - x2 > 10) {
                        curStu++;
                        setStudent();
                    } else if (x2 - x1 > 10) {
                        curStu--;
                        setStudent();
                    }
                }
                return true;
            }
        });
    }
    /**
     * Marks the switch as a save-and-move. With a comment typed, SaveData saves and its success
     * callback calls setStudentNext. Otherwise the next student is shown at once.
     */
    private void setStudent() {
        bNext = true;
        EditText say = findViewById(R.id.say);
        if (!say.getText().toString().equals(""))
            SaveData();
        else
            setStudentNext();
    }

    private void setStudentNext() {
        bNext = false;
        // Wraps the index into range; with 3 students, curStu 3 becomes 0 and -1 becomes 2.
        if (curStu < 0) curStu = ListRecordsStudent.size() - 1;
        else if (curStu >= ListRecordsStudent.size())
            curStu = 0;
        LinkedTreeMap obj = (LinkedTreeMap) ListRecordsStudent.get(curStu);
        // A missing key gives null from get, and toString on it throws NullPointerException.
        name.setText(obj.get("name").toString());
        studentId = obj.get("studentId").toString();
        // Clearing here means any unsaved attachments for the previous student are dropped.
        ClearData();
        GlideUtil.setCirclePic(net.ImgUrl + obj.get("headImg").toString(), HeadImg);
    }

    /**
     * Opens the system content picker for any video; the choice comes back to onActivityResult
     * with RESULT_OK and request code 1.
     */
    private void chooseVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results with no data are ignored before either branch looks at the
        // result.
        if (resultCode == RESULT_CANCELED) return;
        if (data == null) return;
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == IMAGE_PICKER) {
                // All selected images go up in one multipart request under the field name "files".
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                try {
                    HttpParams params = new HttpParams();
                    List<File> lstf = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        lstf.add(new File(images.get(i).path));
                    }
                    params.putFileParams("files", lstf);
                    showWaitingDialog("正在上传图片", false);
                    Http.get().PostData("file/uploads", params).subscribe(new OkObserver<pub>() {
                        @Override
                        public void onSuccess(pub bean) {
                            try {
                                if (bean.code != 0) {
                                    showOneToast(bean.msg, bean.code);
                                } else {
                                    LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                                    // The server returns the stored paths as one comma-separated
                                    // imgPath, and each path is appended to the images already
                                    // held.
                                    String[] ar = obj.get("imgPath").toString().split(",");
                                    for (int i = 0; i < ar.length; i++) {
                                        lstImg.add(ar[i]);
                                    }
                                    if(ar.length>0) {
                                        findViewById(R.id.answerVedioImgs).setVisibility(View.GONE);
                                        findViewById(R.id.imgline).setVisibility(View.VISIBLE);
                                        findViewById(R.id.photolabel).setVisibility(View.VISIBLE);
                                    }
                                    SetImages();
                                    // Cleared so SaveData treats the record as an image record
                                    // (urlType 1) rather than a video record.
                                    FirstImg = "";
                                }
                            } catch (Exception ex) {
                                showOneToast(ex.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String message, Throwable tr) {
                            showOneToast(message);
                        }

                        @Override
                        public void onComplete() {
                            dismissWaitingDialog();
                        }
                    });
                } catch (Exception x) {
                }
                // Runs as soon as the upload request is sent, not when it finishes, so the picker
                // opens with nothing preselected next time.
                selectImage.clear();
            }
        } else if (resultCode == RESULT_OK) {
            // Any other successful result here is a chosen video.
            Uri uri = data.getData();

            // For a file: URI only the path is stored; no thumbnail is made and nothing is
            // uploaded.
            if ("file".equalsIgnoreCase(uri.getScheme())) {//使用第三方应用打开
                path = uri.getPath();
                return;
            }
            // Newer systems resolve the content URI through the video helper; older ones query the
            // MediaStore DATA column. Either path then goes to createVideoThumbnail, which also
            // uploads the video.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                path = video.getPath(this, uri);
            } else {//4.4以下下系统调用方法
                path = getRealPathFromURI(uri);
            }
            createVideoThumbnail(path);
        }
    }

    /**
     * Rebuilds the image grid from lstImg: one cell per image, tagged with its list index, then
     * the add button in the last cell. With 5 images, cells 0 to 3 fill the first row, and image 5
     * and the add button start the second row.
     */
    private void SetImages() {
        totimg = -1;
        imgline.removeAllViews();
        for (int i = 0; i < lstImg.size(); i++) {
            setImg(lstImg.get(i), i);
        }
        setImg("", 0);
    }

    /**
     * Makes a MINI_KIND thumbnail of the video, shows it, saves it to a file and uploads the video
     * and the thumbnail in one request. The result is always "", and any exception is shown as a
     * toast.
     */
    public String createVideoThumbnail(String filePath) {
        try {
            Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            ImageView answerVedioImg = findViewById(R.id.answerVedioImg);
            answerVedioImg.setImageBitmap(videoThumb);
            String thumbPath = net.saveBitmapFile(videoThumb);
            HttpParams params = new HttpParams();
            List<File> lstf = new ArrayList<>();
            lstf.add(new File(filePath));
            lstf.add(new File(thumbPath));
            params.putFileParams("files", lstf);
            showWaitingDialog("正在上传视频", false);
            Http.get().PostData("file/uploads", params).subscribe(new OkObserver<pub>() {
                @Override
                public void onSuccess(pub bean) {
                    try {
                        if (bean.code != 0) {
                            showOneToast(bean.msg, bean.code);
                        } else {
                            LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                            String[] ar = obj.get("imgPath").toString().split(",");
                            // The code takes the paths in the same order the files were added to
                            // the request, so the first path is the video and the second is the
                            // thumbnail.
                            Video = ar[0];
                            // The server path of the thumbnail; FirstImg is set only once the upload
                            // succeeds.
                            FirstImg = ar[1];
                            findViewById(R.id.answerVedioImgs).setVisibility(View.VISIBLE);
                            findViewById(R.id.photolabel).setVisibility(View.GONE);
                            // The grid is reduced to the add button and then hidden, so no images
                            // can be added next to a video.
                            imgline.removeAllViews();
                            setImg("", 0);
                            GlideUtil.setCornerPic(net.ImgUrl + FirstImg, findViewById(R.id.answerVedioImg), 5 * rate);
                            addImage.setVisibility(View.GONE);
                            findViewById(R.id.addVoice).setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        showOneToast(ex.getMessage());
                    }
                }

                @Override
                public void onFailure(String message, Throwable tr) {
                    showOneToast(message);
                }

                @Override
                public void onComplete() {
                    dismissWaitingDialog();
                }
            });
        } catch (Exception ex) {
            showOneToast(ex.getMessage());
        }
        return "";
    }

    /**
     * Asks for confirmation, then removes removeView from its parent; removeView is set by the
     * click that opened the dialog.
     */
    private void Del() {
        new deleteDialog(classrecordedit.this, "", "").setOnSureListener(text -> {
            ViewGroup viewParent = (ViewGroup) removeView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup)
                viewParent.removeView(removeView);
            return false;
        }).show();
    }

    /**
     * Adds one cell to the image grid, starting a new row whenever totimg reaches a multiple of 4,
     * such as 0, 4 or 8. An empty path places the shared add button in the cell. Any other path
     * places a thumbnail with a delete badge.
     */
    private void setImg(String path, int index) {
        totimg++;
        if (totimg % 4 == 0) {
            mLine = new LinearLayout(this);
            mLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mLine.setPadding(0, (int) (5 * rate), 0, 0);
            imgline.addView(mLine);
        }
        RelativeLayout m = new RelativeLayout(this);
        // A weight of 1 with MATCH_PARENT width makes every cell in a row take an equal share of
        // the width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        m.setLayoutParams(lp);
        mLine.addView(m);
        if (path.equals("")) {
            // A view can have only one parent, and addView throws IllegalStateException otherwise,
            // so the add button is first detached from its previous cell.
            ViewGroup p = (ViewGroup) addImage.getParent();
            if (p != null) p.removeView(addImage);
            m.addView(addImage);
            addImage.setVisibility(View.VISIBLE);
            return;
        }
        m.setTag(index);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The thumbnail uses the add button's own LayoutParams object, so both are the same size.
        image.setLayoutParams(addImage.getLayoutParams());
        image.setPadding((int) (2 * rate), (int) (2 * rate), 0, 0);
        image.setAdjustViewBounds(true);
        GlideUtil.setCornerPic(net.ImgUrl + path, image,5);
        m.addView(image);

        ImageView delimg = new ImageView(this);
        delimg.setScaleType(ImageView.ScaleType.FIT_XY);
        delimg.setLayoutParams(new LinearLayout.LayoutParams((int) (20 * rate), (int) (20 * rate)));
        delimg.setPadding((int) (1 * rate), (int) (1 * rate), 0, 0);
        delimg.setImageResource(R.drawable.ic_wrong);
        m.addView(delimg);
        m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new deleteDialog(act, "", "").setOnSureListener(text -> {
                    // Only an "ok" reply from the dialog deletes the image; the tag holds this
                    // image's position in lstImg.
                    if (!text.equals("ok")) return false;
                    int i = Integer.valueOf(view.getTag().toString());
                    lstImg.remove(i);
                    // rebuild so the remaining images get their new indices
                    SetImages();
                    return false;
                }).show();
            }
        });
    }

    /**
     * Returns the DATA column of the first row for the URI, or null when the query gives no cursor
     * or no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (null != cursor && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }

    /**
     * Draws star i as star0 when 2i <= iStar, as star1 when iStar lies strictly between 2(i - 1)
     * and 2i, and as star2 otherwise. For iStar 7, stars 1 to 3 are star0, star4 is star1 and
     * star5 is star2.
     */
    private void setStars() {
        for (int i = 1; i < 6; i++) {
            ImageView star = findViewById(stars[i - 1]);
            star.setImageResource((i - 1) * 2 < iStar && i * 2 > iStar ? R.drawable.star1 : (i * 2 <= iStar ? R.drawable.star0 : R.drawable.star2));
        }
    }

    /**
     * Opens the picker with the current selectImage list passed as the preselected images; the
     * result returns under IMAGE_PICKER.
     */
    private void SelectImage() {
        Intent picture = new Intent(this, ImageGridActivity.class);
        picture.putExtra(ImageGridActivity.EXTRAS_IMAGES, selectImage);
        startActivityForResult(picture, IMAGE_PICKER);
    }

    /**
     * Sets up the picker for multi-select of up to 9 images with a camera button and no cropping;
     * it must run before SelectImage opens the picker.
     */
    private void initImagePicker() {
        ImagePicker mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new GlideImageLoader());
        mImagePicker.setShowCamera(true);     //显示拍照按钮
        mImagePicker.setMultiMode(true); //多选
        mImagePicker.setCrop(false);        //不进行裁剪
        mImagePicker.setSaveRectangle(true);//是否按矩形区域保存
        int max_count = 9;
        mImagePicker.setSelectLimit(max_count);//选中数量限制
        mImagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪的样式，矩形
        mImagePicker.setFocusWidth(800);  //裁剪框的宽度
        mImagePicker.setFocusHeight(800); //裁剪框的高度
        mImagePicker.setOutPutX(1000);    //保存文件的宽度
        mImagePicker.setOutPutY(1000);    //保存文件的高度
    }

    //开始录音
    MediaRecorder mMediaRecorder = null;
    final int TIME_COUNT = 0x101;
    String filePath = "";
    String fileName = "";
    /**
     * Recorded length in seconds as a string; SaveData sends it as urlTime.
     */
    String VoiceLen = "";
    TextView soundLengthText;
    boolean isRecording;
    Thread timeThread;
    int timeCount;
    TextView textTime;
    /**
     * Sets up the recorder in the order MediaRecorder requires: source, then format, encoder and
     * output file, then prepare and start. The file name is a timestamp to the second, so two
     * recordings in the same second share one file under /xy/ on external storage.
     */
    public void startRecord() {
        if (mMediaRecorder != null) {
            return;
        }
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 格式
            fileName = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".mp4";
            File destDir = new File(Environment.getExternalStorageDirectory() + "/xy/");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            filePath = Environment.getExternalStorageDirectory() + "/xy/" + fileName;
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            findViewById(R.id.showtimes).setVisibility(View.VISIBLE);
            mMediaRecorder.start();
            // Set before the counter thread starts so its loop runs; each recording counts from 0.
            isRecording = true;
            // Each recording counts from 0.
            timeCount = 0;
            timeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    countTime();
                }
            });
            timeThread.start();
        } catch (Exception e) {
            showOneToast("请在应用管理中打开录音及存储的权限");
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        try {

            // 停止录音
            isRecording = false;
            // A release with no active recorder, for example after startRecord failed to create
            // one, does nothing more.
            if (mMediaRecorder == null) {
                return;
            }
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            // VoiceLen is set even when the clip is too short to upload.
            VoiceLen = timeCount+"";
            if (timeCount < 2) {
                return;
            }
            HttpParams params = new HttpParams();
            params.put("files", new File(filePath));
            showWaitingDialog("正在上传录音", false);
            Http.get().PostData("file/uploads", params).subscribe(new OkObserver<pub>() {
                @Override
                public void onSuccess(pub bean) {
                    try {
                        if (bean.code != 0) {
                            showOneToast(bean.msg, bean.code);
                        } else {
                            showOneToast("语音上传成功");
                            // Copies the timer's last shown value into the length label beside the
                            // record button.
                            soundLengthText.setText(textTime.getText());
                            findViewById(R.id.showtimes).setVisibility(View.GONE);
                            findViewById(R.id.photolabel).setVisibility(View.GONE);
                            findViewById(R.id.sound).setVisibility(View.VISIBLE);
                            LinkedTreeMap obj = (LinkedTreeMap) bean.data;
                            // The uploaded path becomes VoiceUrl, which SaveData uses as the media
                            // of a voice record (urlType 3).
                            VoiceUrl = obj.get("imgPath").toString();
                        }
                    } catch (Exception ex) {
                        showOneToast(ex.getMessage());
                    }
                }

                @Override
                public void onFailure(String message, Throwable tr) {
                    showOneToast(message);
                }

                @Override
                public void onComplete() {
                    dismissWaitingDialog();
                }
            });

        } catch (Exception e) {
            // Reached when stop or the upload setup throws; the recorder is reset and released,
            // and the partial file is deleted.
            findViewById(R.id.showtimes).setVisibility(View.GONE);
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            // 删除该文件
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 录音时间
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_COUNT:
                    int time = (int) msg.obj;
                    textTime.setText(time + "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the background thread and posts one tick per second while it is the current timer
     * thread. After recording ends it posts the final count once more; the count is kept for
     * stopRecord and reset when the next recording starts.
     */
    private void countTime() {
        // Comparing against timeThread makes an older timer thread exit once a newer recording has
        // replaced it, so only one thread advances timeCount.
        while (isRecording && timeThread == Thread.currentThread()) {
            // The count is raised before the first sleep, so the display shows 1 at once when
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


}
