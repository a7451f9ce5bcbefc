package com.ralvefen.xyteach.unit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dlc.commonlibrary.utils.PrefUtil;

import com.ralvefen.xyteach.unit.image.GlideImageLoader;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers. Server times are "yyyy-MM-dd HH:mm:ss"; stored files are served under ImgUrl.
 */
public class net {
    public static String ImgUrl = System.getProperty("xyteach.host", "https://api.example/") + "img/";

    /**
     * The clip playing now and how to stop it; starting another clip stops this one first.
     */
    private static MediaPlayer player;
    private static Runnable stopper;

    private Context mContext;

    public net(Context context) {
        mContext = context;
    }

    /**
     * The text extra of the activity's intent, or "" when absent.
     */
    public static String getSerializableExtra(String name, Activity act) {
        Object v = act.getIntent().getSerializableExtra(name);
        return v == null ? "" : v.toString();
    }

    /**
     * Missing fields read as an empty string instead of null.
     */
    public static String getv(Map obj, String Field) {
        return obj.get(Field) != null ? obj.get(Field).toString() : "";
    }

    public static GradientDrawable getRadius(int radius, String color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.parseColor(color));
        d.setCornerRadius(radius);
        return d;
    }

    /**
     * radii holds x/y pairs for the top-left, top-right, bottom-right and bottom-left corners.
     */
    public static GradientDrawable getRadius(float[] radii, String color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.parseColor(color));
        d.setCornerRadii(radii);
        return d;
    }

    /**
     * Rounded outline in color, with a white inside.
     */
    public static GradientDrawable getRadiusBorder(int radius, String color) {
        GradientDrawable d = getRadius(radius, "#FFFFFF");
        d.setStroke(2, Color.parseColor(color));
        return d;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A server time in the given form; "" gives "yyyy-MM-dd". Text that is no such time comes back
     * unchanged.
     */
    public static String toDataDay(String time, String format) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            return new SimpleDateFormat(format.equals("") ? "yyyy-MM-dd" : format, Locale.CHINA).format(d);
        } catch (Exception e) {
            return time;
        }
    }

    /*当前时间，用作文件名*/
    public static String formatDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * Keeps the teacher's profile (the getTeacherInfo map) for screens that show it.
     */
    public static void SetCurUser(Map user) {
        PrefUtil.getDefault().saveString("curUser", new Gson().toJson(user));
    }

    /**
     * A field of the kept profile, "" when absent. Whole numbers read without ".0", e.g. sex "2".
     */
    public static String getCurUser(String key) {
        Map user = new Gson().fromJson(PrefUtil.getDefault().getString("curUser", ""), Map.class);
        Object v = user == null ? null : user.get(key);
        if (v instanceof Double && (Double) v % 1 == 0) {
            return String.valueOf(((Double) v).longValue());
        }
        return v == null ? "" : v.toString();
    }

    /*手机号：1开头的11位数字*/
    public static boolean isMobileNO(String mobile) {
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * Opens a video player on a stored video; a path without "http" is taken as relative to ImgUrl.
     */
    public static void VideoPlay(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url.startsWith("http") ? url : ImgUrl + url), "video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.instance().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(App.instance(), "没有可以播放视频的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays a voice clip from the server. The first number in tv's text is taken as the length in
     * seconds and counts down while it plays; the text and img come back when it ends.
     */
    public void audionplaynet(String url, final TextView tv, final ImageView img) {
        stopVoice();
        final String old = tv == null ? "" : tv.getText().toString();
        Matcher m = Pattern.compile("\\d+").matcher(old);
        final int[] left = {m.find() ? Integer.parseInt(m.group()) : 0};
        final MediaPlayer mp = new MediaPlayer();
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (tv != null && left[0] >= 0) {
                    tv.setText(old.replaceFirst("\\d+", String.valueOf(left[0]--)));
                }
                handler.postDelayed(this, 1000);
            }
        };
        player = mp;
        stopper = () -> {
            handler.removeCallbacks(tick);
            if (tv != null) tv.setText(old);
            if (img != null) img.setAlpha(1f);
            mp.release();
        };
        try {
            mp.setDataSource(url);
            mp.setOnPreparedListener(p -> {
                if (player != mp) return;
                p.start();
                if (img != null) img.setAlpha(0.5f);
                tick.run();
            });
            mp.setOnCompletionListener(p -> {
                if (player == mp) stopVoice();
            });
            mp.setOnErrorListener((p, what, extra) -> {
                if (player == mp) stopVoice();
                return true;
            });
            mp.prepareAsync();
        } catch (Exception e) {
            stopVoice();
            Toast.makeText(mContext, "语音播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    private static void stopVoice() {
        if (stopper != null) {
            Runnable r = stopper;
            stopper = null;
            player = null;
            r.run();
        }
    }

    /**
     * Writes the bitmap as a JPEG in the app's folder and returns its path, or null on failure.
     */
    public static String saveBitmapFile(Bitmap bitmap) {
        String dir = FileManager.getFileManager().commonCreateDir("/img");
        if (dir == null) return null;
        File f = new File(dir + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return null;
        }
        return f.getAbsolutePath();
    }

    //获取SD地址，没有SD卡返回null
    public static String getSDPath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Sizes a ListView to all its rows, for lists inside a ScrollView. Call after setAdapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int width = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY) : 0;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Opens the share sheet; the chosen target (0 WeChat, 1 Moments, 2 QQ) goes on to the system
     * share chooser with title and url as text, and for type "img" the picture too.
     */
    public static void showShare(final Activity act, final String title, final String url, final String type, final Bitmap img) {
        new ShareDialog(act, target -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TEXT, title + " " + url);
            send.setType("text/plain");
            if ("img".equals(type) && img != null) {
                // Other apps read the picture through the media store.
                String uri = MediaStore.Images.Media.insertImage(act.getContentResolver(), img, title, url);
                if (uri != null) {
                    send.setType("image/*");
                    send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                }
            }
            act.startActivity(Intent.createChooser(send, title));
        }).show();
    }

    /**
     * Sets up the shared image picker; more than one allowed picks turns on multi-select.
     */
    public static void initImagePicker(int maxCount) {
        ImagePicker picker = ImagePicker.getInstance();
        picker.setImageLoader(new GlideImageLoader());
        picker.setShowCamera(true);
        picker.setMultiMode(maxCount > 1);
        picker.setCrop(false);
        picker.setSelectLimit(maxCount);
    }

    public static void makeEventToast(Context context, String msg, boolean isLong) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /*录像，存到path*/
    public static void video(Activity act, String path) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        act.startActivityForResult(intent, 601);
    }

    /*拍照，存到path*/
    public static void takePicture(Activity act, int requestCode, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        act.startActivityForResult(intent, requestCode);
    }
}
