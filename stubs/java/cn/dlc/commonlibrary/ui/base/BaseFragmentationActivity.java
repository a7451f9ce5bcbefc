// Stand-in for the common library's base activity.
package cn.dlc.commonlibrary.ui.base;

import android.app.Activity;

public class BaseFragmentationActivity extends Activity {
}
