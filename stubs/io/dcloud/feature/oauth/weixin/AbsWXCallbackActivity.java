// Stand-in for the host's Weixin sign-in part, which is not rebuilt: the activity that Weixin
// returns login results to. It finishes at once and reports nothing.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
