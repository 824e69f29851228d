// Stand-in for Umeng Share's WeChat callback activity (com.umeng.socialize.weixin.view,
// umeng-share-wechat), which is not in the build. Not the Umeng class: a plain Activity base for
// wxapi.WXEntryActivity that, like a callback entry, shows nothing and closes itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** The WeChat reply would be handed to the share SDK here; the stand-in only closes. */
    protected void handleIntent(Intent intent) {
        finish();
    }
}
