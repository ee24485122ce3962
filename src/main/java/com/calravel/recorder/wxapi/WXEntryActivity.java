/*
 * Entry activity whose behaviour comes entirely from the inherited WXCallbackActivity.
 */
package com.calravel.recorder.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
