/*
 * A uni-app JS module that wraps one EditDialog, created on the first show and reused afterwards.
 * Each show applies that call's JSON and callback again before displaying the dialog. dismiss,
 * clearTxt and destroy act only when a dialog exists.
 */
package io.dcloud.uniplugin;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

public class DialogModule extends UniDestroyableModule {
    EditDialog dialog;

    @UniJSMethod(uiThread = true)
    public void show(JSONObject param, UniJSCallback cb) {
        // When the dialog is reused, settings a later JSON omits stay as they were. For example, a
        // title made visible earlier stays visible.
        if (dialog == null) {
            dialog = new EditDialog(mUniSDKInstance.getContext());
        }
        dialog.initDialog(param, cb);
        dialog.show();
    }

    @UniJSMethod(uiThread = true)
    public void dismiss() {
        destroy();
    }
    @UniJSMethod(uiThread = true)
    public void clearTxt() {
        if (dialog != null) {
            dialog.clearTxt();
        }
    }

    @Override
    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
