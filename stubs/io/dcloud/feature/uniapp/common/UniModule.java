// Stand-in for the host runtime that loads these plug-ins: the base of a script module.
package io.dcloud.feature.uniapp.common;

import android.view.Menu;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    /** Set by the host when it makes the module. */
    public UniSDKInstance mUniSDKInstance;

    /** The host hands the page's options menu to each module; true when the module added to it. */
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
