// Stand-in for the host's Weixin payment part, which is not rebuilt: the activity that Weixin
// returns payment results to. It finishes at once and reports no payment.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
