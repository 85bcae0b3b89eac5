/*
 * Lets the script side start and stop the file-sharing HTTP server. initServe reads the shared
 * directory and an optional list of allowed extensions. initHttpService then stops any running
 * server, starts a new one on port 9100 over that directory, and answers with the address of its
 * index page built from the device's local IP. stop and the module's destroy hook both shut the
 * server down and clear the reference, so a later initServe starts fresh.
 */
package io.dcloud.uniplugin;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WifiTransferModule extends UniDestroyableModule {
    private static final String TAG = "WifiTransferModule";

    /**
     * The running server, or null when none is started; it is replaced on every initServe.
     */
    HttpService http;

    @UniJSMethod(uiThread = true)
    public void initServe(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "initServe--" + options);
        String rootFilePath = options.getString("rootFilePath");
        // A missing or empty extension list gives an empty allowedTypes, which the server treats
        // as accepting every file type.
        JSONArray allowedFileExtensions = options.getJSONArray("allowedFileExtensions");
        Log.d(TAG, "allowedFileExtensions");
        List<String> allowedTypes = new ArrayList<>();
        if (allowedFileExtensions != null && !allowedFileExtensions.isEmpty()) {
            for (int i = 0; i < allowedFileExtensions.size(); i++) {
                allowedTypes.add(allowedFileExtensions.getString(i));
            }
        }
        initHttpService(rootFilePath,allowedTypes,callback);
    }

    private String initHttpService(String rootPath, List<String> allowedTypes, UniJSCallback callback) {
        Log.d(TAG, "initHttpService1111111111111111111111");

        try {
            Log.d(TAG, "initHttpService1eeeeeeeeee111");
            // a server from an earlier call gives up the port first
            destroy();
            // The port is fixed, and the address returned to the script side is built with the
            // same 9100.
            http = new HttpService(mUniSDKInstance.getContext(), 9100);
            Log.d(TAG, "HttpService22222222222222222222");

            File file = new File(rootPath);
            // The shared directory is created up front so that the server lists and stores files
            // in an existing folder.
            if (!file.exists()) {
                file.mkdirs();
            }
            http.setPath(rootPath);
            http.setAllowTypes(allowedTypes);
            Log.d(TAG, "http.start();");
            http.start();
            Log.d(TAG, "getLocalIpAddress");
            String localIpAddress = NetWorkUtils.getLocalIpAddress(mUniSDKInstance.getContext());
            Log.d("localIpAddress:", "服务启动完成");
            Log.d("localIpAddress:", localIpAddress);
            // The address is the local IP followed by :9100/index.html, a page the server serves
            // from the app assets.
            String address = "http://" + localIpAddress + ":9100/index.html";

            JSONObject ret = new JSONObject();
            ret.put("data", address);
            callback.invoke(ret);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject ret = new JSONObject();
            ret.put("error", e.toString());
            callback.invoke(ret);
        }
        // The returned string is always empty; results go through the callback.
        return "";

    }


    @UniJSMethod(uiThread = true)
    public void stop(UniJSCallback callback) {
        Log.e(TAG, "stop--");
        destroy();
        JSONObject ret = new JSONObject();
        ret.put("data", "success");
        callback.invoke(ret);
    }


    @Override
    public void destroy() {
        // Only clears the field when no server was started.
        if (null != http) {
            http.stop();
        }
        http = null;
    }
}
