package com.ralvefen.xyteach.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts pictures into ImageViews: URLs are fetched on a background thread and set on the main
 * thread, drawable ids at once. An empty url, or a bare folder such as net.ImgUrl alone, leaves the
 * view as it is; so does a failed fetch.
 */
public class GlideUtil {
    /**
     * The picture loadIntoUseFitWidth showed last, kept as a file for sharing.
     */
    public static Uri pubUri;

    private static final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    /**
     * The url each view waits for, so a recycled row shows only the picture asked for last.
     */
    private static final Map<ImageView, String> wanted = new WeakHashMap<>();

    public static void setPic(String url, ImageView view) {
        load(url, view, 0, -1);
    }

    public static void setPic(String url, ImageView view, int placeholder) {
        view.setImageResource(placeholder);
        load(url, view, 0, -1);
    }

    public static void setPicCenter(String url, ImageView view) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        load(url, view, 0, -1);
    }

    public static void setPicCenter(String url, ImageView view, int placeholder) {
        view.setImageResource(placeholder);
        setPicCenter(url, view);
    }

    public static void setCirclePic(String url, ImageView view) {
        load(url, view, -1, -1);
    }

    public static void setCornerPic(String url, ImageView view, float radius) {
        load(url, view, radius, -1);
    }

    public static void setCornerPic(int resId, ImageView view, float radius) {
        synchronized (wanted) {
            wanted.remove(view);
        }
        Bitmap b = BitmapFactory.decodeResource(view.getResources(), resId);
        if (b != null) view.setImageBitmap(round(b, radius * scale(b, view)));
    }

    public static void loadIntoUseFitWidth(String url, ImageView view) {
        loadIntoUseFitWidth(url, view, 0);
    }

    /**
     * Shows the picture at the given width (the view's own width when 0) with its height kept in
     * proportion, and keeps a copy in pubUri.
     */
    public static void loadIntoUseFitWidth(String url, ImageView view, int width) {
        load(url, view, 0, width);
    }

    /**
     * radius: 0 none, below 0 a circle, above 0 rounded corners. fitWidth below 0 leaves the size
     * alone.
     */
    private static void load(final String url, final ImageView view, final float radius, final int fitWidth) {
        if (url == null || url.equals("") || url.endsWith("/")) return;
        synchronized (wanted) {
            wanted.put(view, url);
        }
        final Context ctx = view.getContext().getApplicationContext();
        pool.execute(() -> {
            Bitmap b = null;
            try (InputStream in = new URL(url).openStream()) {
                b = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.i("【HTTP】", url + " " + e);
            }
            if (b == null) return;
            if (radius != 0) b = round(b, radius * scale(b, view));
            if (fitWidth >= 0) {
                File f = new File(ctx.getCacheDir(), "share.jpg");
                try (FileOutputStream out = new FileOutputStream(f)) {
                    b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    pubUri = Uri.fromFile(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final Bitmap bmp = b;
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (wanted) {
                    if (!url.equals(wanted.get(view))) return;
                    wanted.remove(view);
                }
                view.setImageBitmap(bmp);
                int w = fitWidth > 0 ? fitWidth : view.getWidth();
                if (fitWidth >= 0 && w > 0) {
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.width = w;
                    lp.height = w * bmp.getHeight() / bmp.getWidth();
                    view.setLayoutParams(lp);
                }
            });
        });
    }

    /**
     * Picture pixels per view pixel, so a corner radius looks the same whatever the picture size.
     */
    private static float scale(Bitmap b, ImageView view) {
        return view.getWidth() > 0 ? (float) b.getWidth() / view.getWidth() : 1f;
    }

    /**
     * radius below 0 crops to a centred square and makes it a circle.
     */
    private static Bitmap round(Bitmap src, float radius) {
        int w = src.getWidth(), h = src.getHeight();
        if (radius < 0) {
            int s = Math.min(w, h);
            src = Bitmap.createBitmap(src, (w - s) / 2, (h - s) / 2, s, s);
            w = h = s;
            radius = s / 2f;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return out;
    }
}
