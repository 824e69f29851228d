package com.velleno.rasa.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * WeChat finds this activity by class name under the wxapi package; keep both.
 */
public class WXEntryActivity  extends WXCallbackActivity {
}
