/*
 * Adds no code; all WeChat payment callback behaviour comes from its parent class.
 */
package uni.UNI86D0B08.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
