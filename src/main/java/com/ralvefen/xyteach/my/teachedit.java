/*
 * Edits the teacher's profile: it loads the current profile into the form, lets the user pick and
 * crop a new head image that is uploaded at once, and then saves the nickname together with the
 * head image path. HeadimgUrl is the state these steps share. It starts as the "headImg" intent
 * extra, is replaced by the value LoadData returns and by each successful upload, and is what
 * SaveData sends and stores in preferences. The image steps run SelectImage, then the picker
 * result, then the crop screen, then the upload, all through onActivityResult.
 */
package com.ralvefen.xyteach.my;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;
import cn.dlc.commonlibrary.utils.PrefUtil;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.image.imageround;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.ArrayList;

public class teachedit extends BaseActivity {
    /**
     * Server-relative image path. Every display prefixes it with net.ImgUrl, and SaveData sends it
     * unchanged, so it must always hold a path the server returned, never a local file.
     */
    String HeadimgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        // Showing the extra right away puts a head image on screen before LoadData's response
        // replaces it.
        HeadimgUrl = net.getSerializableExtra("headImg", this);
        GlideUtil.setCirclePic(net.ImgUrl + HeadimgUrl, findViewById(R.id.headImg));
        ConClick(findViewById(R.id.headImg));
        ConClick(findViewById(R.id.btnok));
        net.initImagePicker(1);
        // LoadData runs asynchronously and writes the nickname field when it returns, so anything
        // typed before the response arrives is overwritten.
        LoadData();
    }

    String path = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored at both steps of the image flow.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (data == null) {
            return;
        }
        // This is a two-step flow. The picker returns ImagePicker.RESULT_CODE_ITEMS, and the first
        // image is then sent to imageround with request code 32. imageround comes back here with
        // result code 32 and an "ImgFile" path, which is uploaded. This branch tests the result
        // code, not the request code.
        if (resultCode == 32) {
            try {
                // If the crop screen returns no "ImgFile" extra, this line throws before the
                // waiting dialog appears, and the empty catch below ends the flow with nothing
                // shown.
                String croppedFile = data.getSerializableExtra("ImgFile").toString();
                HttpParams httpParams = new HttpParams();
                // The cropped image goes to the server as a file part under the field name
                // "files".
                httpParams.put("files", new File(croppedFile));
                showWaitingDialog("正在上传图片", false);
                Http.get().PostData("file/uploads", httpParams)
                        .subscribe(new OkObserver<pub>() {
                            @Override
                            public void onSuccess(pub bean) {
                                try {
                                    if (bean.code != 0) {
                                        showOneToast(bean.msg, bean.code);
                                    } else {
                                        // Gson decodes an untyped JSON object as a LinkedTreeMap.
                                        // Its "imgPath" replaces HeadimgUrl, so the next save
                                        // sends the uploaded image. The profile itself is not
                                        // changed until SaveData runs.
                                        LinkedTreeMap res = (LinkedTreeMap) bean.data;
                                        HeadimgUrl = res.get("imgPath").toString();
                                        GlideUtil.setCirclePic(net.ImgUrl + HeadimgUrl, findViewById(R.id.headImg));
                                    }
                                } catch (Exception ex) {
                                    showOneToast(ex.getMessage());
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
            } catch (Exception ex) {

            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // IMAGE_PICKER is 0, the request code SelectImage uses, so only the picker's own
            // result reaches the crop step.
            if (data != null && requestCode == IMAGE_PICKER) {
                //添加图片返回
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                Intent intent = new Intent(this, imageround.class);
                // Only the first picked image goes on to be cropped.
                intent.putExtra("image", images.get(0).path);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 32);
                return;
            }

        }

    }

    /**
     * Handed to the picker as its list of already-selected images. Nothing in this class adds to
     * the list.
     */
    private ArrayList<ImageItem> selectImage = new ArrayList<>();    //当前选择的所有图片
    /**
     * Request code for the picker step, checked in onActivityResult; the crop step uses 32
     * instead.
     */
    private int IMAGE_PICKER = 0;

    /**
     * There is no null check here, so both headImg and btnok must exist in activity_family or
     * onCreate throws.
     */
    public void ConClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions from either action are swallowed without any message.
                try {
                    int id = view.getId();
                    if (id == R.id.headImg) {
                        SelectImage();
                    }
                    if (id == R.id.btnok) {
                        SaveData();
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    private void SelectImage() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, selectImage);  //传递已选中的图片集合
        startActivityForResult(intent, IMAGE_PICKER);
    }

    /**
     * Sends the nickname and the current HeadimgUrl. On a code of 0 the path is stored under
     * "headImg" in the default preferences, a toast confirms the update, and the screen closes.
     * Any other code shows the server's message and leaves the form open.
     */
    private void SaveData() {
        HttpParams values = new HttpParams();
        String nickName = ((EditText) findViewById(R.id.nickName)).getText().toString();
        values.put("nickName", nickName);
        // If LoadData has not returned yet, this is still the path from the intent extra or from
        // the last upload.
        values.put("headImg", HeadimgUrl);
        showWaitingDialog("正在保存。。。", false);
        Http.get().GetDataT("teacher/updateTeacherInfo", values)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        try {
                            if (bean.code != 0) {
                                showOneToast(bean.msg, bean.code);
                            } else {
                                PrefUtil.getDefault().saveString("headImg", HeadimgUrl);
                                showOneToast("更新成功");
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
     * Fetches the profile and fills the head image, the name, both nickname views (the editable
     * field and the read-only label), the phone number and the sex label. HeadimgUrl takes the
     * server's value here.
     */
    private void LoadData() {
        HttpParams values = new HttpParams();
        Http.get().GetDataT("teacher/getTeacherInfo", values)
                .subscribe(new OkObserver<pub>() {
                    @Override
                    public void onSuccess(pub bean) {
                        try {
                            if (bean.code != 0) {
                                showOneToast(bean.msg, bean.code);
                            } else {
                                LinkedTreeMap res = (LinkedTreeMap) bean.data;
                                HeadimgUrl = net.getv(res, "headImg");
                                GlideUtil.setCirclePic(net.ImgUrl + HeadimgUrl, findViewById(R.id.headImg));
                                ((TextView) findViewById(R.id.name)).setText(net.getv(res, "name"));
                                ((EditText) findViewById(R.id.nickName)).setText(net.getv(res, "nickName"));
                                ((TextView) findViewById(R.id.nickName1)).setText(net.getv(res, "nickName"));
                                ((TextView) findViewById(R.id.phone)).setText(net.getv(res, "phone"));
                                // Gson numbers arrive as doubles, so a sex of 1 reads "1.0" and
                                // becomes "1" once ".0" is removed. "1" gives the male label, "2"
                                // the female label, and any other value, including empty, gives
                                // "保密".
                                String sex = net.getv(res, "sex").replace(".0", "");
                                ((TextView) findViewById(R.id.sex)).setText(sex.equals("1") ? "男" : (sex.equals("2") ? "女" : "保密"));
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
     * Queries the MediaStore DATA column for the given uri and returns the first row's value. It
     * returns null when there is no cursor or no row, and the cursor is closed in both branches.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return res;
    }
}
