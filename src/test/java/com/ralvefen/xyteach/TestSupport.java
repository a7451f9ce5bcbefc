package com.ralvefen.xyteach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import cn.dlc.commonlibrary.utils.PrefUtil;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared fixture: one backend stand-in on a free loopback port for the whole run, reset before each test. */
public final class TestSupport {
    private static Backend backend;

    private TestSupport() {
    }

    /** Starts the stand-in once, points the app at it and gives every test the seed state and no Token. */
    public static Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0, "stubs/backend/seed.json");
            System.setProperty("xyteach.host", "http://127.0.0.1:" + backend.port() + "/");
        }
        backend.reset();
        PrefUtil.init(RuntimeEnvironment.getApplication());
        PrefUtil.getDefault().saveString("Token", "");
        return backend;
    }

    /** Logs in through the backend's own login endpoint and stores the Token as the app does. */
    public static String login(String mobile, String password) throws Exception {
        JSONObject body = new JSONObject().put("mobile", mobile).put("password", password)
                .put("devToken", "").put("platformType", "1");
        Request request = new Request.Builder().url(System.getProperty("xyteach.host") + "api/teacher/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        String reply = new OkHttpClient().newCall(request).execute().body().string();
        String token = new JSONObject(reply).getJSONObject("data").getString("token");
        PrefUtil.getDefault().saveString("Token", token);
        return token;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds, so replies from the io thread reach the screen. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** The texts of every visible TextView under the view, in order, joined by newlines. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
