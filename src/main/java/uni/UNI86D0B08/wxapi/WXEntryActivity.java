/*
 * Adds no code; all WeChat OAuth callback behaviour comes from its parent class.
 */
package uni.UNI86D0B08.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
