/*
 * Settings screen that shows how much space the "xy" folder on external storage takes, clears that
 * folder on request, logs the teacher out through the server and opens the password screen.
 * onCreate hands three views to ConClick, and each listener switches on the clicked view's id.
 * getDirSize and deleteDirectory both walk the folder tree recursively. deleteDirectory removes
 * plain files through delFile and removes each directory only after it has been emptied. A storage
 * error in either walk is caught and shown as a toast asking the user to grant storage permission.
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.unit.Http;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import org.json.JSONObject;

public class set extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        ((TextView) findViewById(R.id.title_tv)).setText("设 置");

        // All three views get the same id-switching handler, so any new button wired here also
        // needs its own case in ConClick.
        ConClick(findViewById(R.id.loginExit));
        ConClick(findViewById(R.id.pswSet));
        ConClick(findViewById(R.id.cleardata));

        // The cleardata case builds this same path again, so a change to the folder must be made
        // in both places.
        File file = new File(Environment.getExternalStorageDirectory() + "/xy/");
        // Sizes under 1000 K are shown in kilobytes, larger ones in megabytes, and integer
        // division truncates both. For example, 512000 bytes is 500 K and shows "500K", while
        // 2000000 bytes is 1953 K, which is not under 1000, so 2000000/1024/1024 = 1 shows "1M".
        long cacheBytes = getDirSize(file);
        ((TextView) findViewById(R.id.ylsize)).setText(cacheBytes / 1024 < 1000 ? String.valueOf(cacheBytes / 1024) + "K" : String.valueOf(cacheBytes / 1024 / 1024) + "M");
    }

    /**
     * A null path or a path with nothing on it returns true, so an absent file counts as deleted.
     * False comes only from an existing entry that File.delete fails to remove, such as a
     * directory that is not empty.
     */
    public static boolean delFile(String sPath) {
        if (sPath != null) {
            File file = new File(sPath);
            // 路径为文件且不为空，则进行删除
            if (file.exists()) {
                if (file.delete()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Deletes bottom-up: it first adds a trailing separator, then returns false if the path is
     * missing or is not a directory. Each child file goes through delFile and each subdirectory
     * through a recursive call, and only then is the emptied directory itself deleted. True means
     * the top directory is gone. Any exception shows the storage-permission toast and returns
     * false.
     */
    public boolean deleteDirectory(String dir) {
        try {
            if (!dir.endsWith(File.separator))
                dir = dir + File.separator;
            File dirFile = new File(dir);
            if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
                System.out.println("删除目录失败：" + dir + "不存在！");
                return false;
            }
            boolean flag = true;
            File files[] = dirFile.listFiles();
            // The loop stops at the first failed child, because the parent can no longer become
            // empty and so cannot be deleted anyway.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    flag = delFile(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                } else if (files[i].isDirectory()) {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                }
            }
            if (!flag) {
                System.out.println("删除目录失败！");
                return false;
            }
            // File.delete removes a directory only when it is empty, which is why every child is
            // handled first.
            if (dirFile.delete()) {
                System.out.println("删除目录" + dir + "成功！");
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            showToast("请在应用管理中设置存储权限");
        }
        return false;
    }


    /**
     * Adds up the lengths of all regular files below dir, recursing into subdirectories. A null
     * path, a missing path or a non-directory gives 0. An exception also shows the permission
     * toast and returns 0, so to the caller an error looks like an empty folder.
     */
    public long getDirSize(File dir) {
        if (dir == null) {
            return 0;
        }
        try {
            if (!dir.isDirectory()) {
                return 0;
            }
            long dirSize = 0;
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    dirSize += file.length();
                } else if (file.isDirectory()) {
                    dirSize += getDirSize(file); // 递归调用继续统计
                }
            }
            return dirSize;
        } catch (Exception e) {
            showToast("请在应用管理中设置存储权限");
        }
        return 0;
    }

    /**
     * A null view is skipped, so a layout without one of these ids does not make onCreate throw.
     */
    private void ConClick(View view) {
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.loginExit:
                        JSONObject values = new JSONObject();
                        // Posts an empty JSON body. On success the login screen starts as the root
                        // of a new task, since NEW_TASK together with CLEAR_TASK removes every
                        // activity in the current task, and this screen finishes. On failure the
                        // message is shown and the user stays here.
                        Http.get().PostData("teacher/logout", values)
                                .subscribe(new OkObserver<pub>() {
                                    @Override
                                    public void onSuccess(pub bean) {
                                        Context context = view.getContext();
                                        Intent intent = new Intent(context, fchklogin.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(String msg, Throwable e) {
                                        showOneToast(msg);
                                    }
                                });
                        break;
                    case R.id.pswSet:
                        Context context = view.getContext();
                        Intent intent = new Intent(context, setpsw.class);
                        // REORDER_TO_FRONT brings an existing password screen forward instead of
                        // stacking a second one, and finish() then removes this screen from the
                        // back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        finish();
                        break;
                    case R.id.cleardata:
                        // The label and the success toast are set only when the folder is gone,
                        // whether deleted now or never there.
                        if (deleteDirectory(Environment.getExternalStorageDirectory() + "/xy/")
                                || !new File(Environment.getExternalStorageDirectory() + "/xy/").exists()) {
                            ((TextView) findViewById(R.id.ylsize)).setText("0M");
                            showToast("清除缓存成功");
                        }
                        break;

                    // Reached only for ids that have no case above; all three ids wired in
                    // onCreate have cases.
                    default:
                        Snackbar.make(view, "Replace with your own action" + view.getId(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                }
            }
        });
    }
}
