/*
 * Shows one organisation's page for the liaisonId passed in the launching intent. onCreate wires
 * the share and phone buttons, then LoadData fetches the record, loads its introduction image
 * scaled to the screen width and fills in the hotline. Url and phone start empty and only a
 * successful reply sets them, so sharing or dialling before that uses empty values. Sharing
 * decodes the bitmap found at GlideUtil.pubUri rather than fetching Url again, and sends Url along
 * with it.
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.bean.ContextHolder;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.net;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class org_2 extends BaseActivity {
    String liaisonId = "";
    int ScreenWidth=0;
    String phone="";
    String Url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org);
        liaisonId=net.getSerializableExtra("liaisonId",this);
        // Screen width in pixels, passed to GlideUtil so the introduction image is fitted to the
        // full width.
        ScreenWidth= getWindowManager().getDefaultDisplay().getWidth();
        // LoadData only starts the request; Url and phone stay empty until its success callback
        // sets them.
        LoadData();
        ConClick(findViewById(R.id.share));
        ConClick(findViewById(R.id.phone));

        // The radii array holds x/y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. Only the left corners get cornerRadius (20dp), so the button is
        // rounded on its left side only.
        int cornerRadius=net.dp2px(this,20);
        float[] radii = {cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
        findViewById(R.id.phone).setBackground(net.getRadius(radii,"#A0D468"));
    }

    private void ConClick(View view) {

        // findViewById gives null for an id missing from the layout; such a view is skipped
        // instead of throwing.
        if (view == null) return;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener dispatches on the clicked view's id; only share and phone are wired
                // here, so the default branch is reached only if ConClick is handed some other
                // view.
                switch (view.getId()) {
                    case R.id.phone:
                        callPhone(phone);
                        break;
                    case R.id.share:

                        // openInputStream throws an IOException subclass when pubUri cannot be
                        // opened; it is printed and no share is shown.
                        try {
                            allShare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        Snackbar.make(view, "Replace with your own action" + view.getId(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        break;
                }
            }
        });

    }

    public void callPhone(String phoneNum){
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // With an empty phone the URI is just "tel:" and the dialer opens with no number.
        Uri  data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    public void allShare() throws IOException {
        Uri uri = GlideUtil.pubUri;
        Bitmap img = null;
        // try-with-resources closes the stream even if decoding throws; decodeStream returns null
        // for data it cannot decode, and img is passed on as is.
        try (InputStream in = ContextHolder.getContext().getContentResolver().openInputStream(uri)) {
            img=BitmapFactory.decodeStream(in);
        }
        net.showShare(this,"示例机构", Url,"img",img);
    }

    private static String insertImageToSystem(Context context, String imagePath) {
        String url = "";
        try {
            // The file is copied into the media store with a fixed title and description; on any
            // exception the empty string set above is returned.
            url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, "xyjy", "机构图");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private void LoadData() {
        HttpParams params = new HttpParams();
        params.put("liaisonId", liaisonId);
        showWaitingDialog("正在获取数据", false);
        Http.get().GetData("tcClass/teacherLiaison", params).subscribe(new OkObserver<pub>() {
            @Override
            public void onSuccess(pub bean) {
                try {

                    // A nonzero code shows the server's message with its code and leaves the image
                    // and phone empty.
                    if (bean.code != 0) {
                        showOneToast(bean.msg, bean.code);
                        return;
                    }
                    // introduce holds a path relative to net.ImgUrl; the full address is kept in
                    // Url so sharing can send it.
                    Url = net.ImgUrl + ((LinkedTreeMap) bean.data).get("introduce").toString();
                    GlideUtil.loadIntoUseFitWidth(Url, findViewById(R.id.orgimg), ScreenWidth);

                    // Gson reads untyped JSON objects into LinkedTreeMap; a missing key gives
                    // null, toString then throws, and the catch below leaves whatever was already
                    // set.
                    phone = ((LinkedTreeMap) bean.data).get("hotPhone").toString();
                    ((TextView) findViewById(R.id.iphone)).setText(phone);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message, Throwable tr) {
                showOneToast(message);
            }

            @Override
            public void onComplete() {
                dismissWaitingDialog();//去除加载框
            }
        });
    }

    /**
     * Writes a JPEG to TestCameraFile under the SD path, named by the second, e.g.
     * "yyyyMMdd_HHmmss.jpg".
     * A file from the same second is replaced. Returns null on any write error.
     */
    public static String bitmap2File(Bitmap bitmap) {
        String timeStamp =
                DateFormat.format("yyyyMMdd_HHmmss", Calendar
                        .getInstance(Locale.CHINA)).toString();


        String path = net.getSDPath() + "/TestCameraFile";
        if (path != null) {
            File file = new File(path);
            // mkdir creates only the last directory, so this needs the SD path itself to exist.
            if (!file.exists()) {
                file.mkdir();
            }
        }

        File f = new File(path + "/" + timeStamp + ".jpg");
        if (f.exists()) {
            f.delete();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            return null;
        }
        return f.getAbsolutePath();
    }
}
