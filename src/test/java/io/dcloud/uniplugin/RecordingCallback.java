package io.dcloud.uniplugin;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

/** The script page's side of a callback in the tests: keeps each payload as JSON text. */
class RecordingCallback implements UniJSCallback {
    final List<String> payloads = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        payloads.add(JSON.toJSONString(data));
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        payloads.add("kept " + JSON.toJSONString(data));
    }
}
