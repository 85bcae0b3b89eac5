// Stand-in for the host runtime that loads these plug-ins: the script page, made over an Activity.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;
import java.util.function.BiConsumer;

public class UniSDKInstance {
    private final Context context;
    /** The host's receiver of component events: event type and its parameters (null for none). */
    private final BiConsumer<String, Map<String, Object>> eventReceiver;

    public UniSDKInstance(Context context, BiConsumer<String, Map<String, Object>> eventReceiver) {
        this.context = context;
        this.eventReceiver = eventReceiver;
    }

    public Context getContext() {
        return context;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        if (eventReceiver != null) {
            eventReceiver.accept(type, params);
        }
    }
}
