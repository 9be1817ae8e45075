// Stand-in for the Umeng social share SDK, which no registry serves: the screen WeChat returns to after a share.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
