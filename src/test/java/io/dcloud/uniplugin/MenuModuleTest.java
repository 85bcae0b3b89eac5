/*
 * Checks that MenuModule turns a list of names into one submenu and calls back each entry's name
 * when it is chosen. The test hands the module a MenuBuilder, as the host page does with its
 * options menu, and fires item actions directly.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.SubMenu;

import com.alibaba.fastjson.JSONObject;
import com.android.internal.view.menu.MenuBuilder;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuModuleTest {

    @Test
    public void menuEntriesCallBackTheirKeys() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MenuModule module = new MenuModule();
        module.mUniSDKInstance = new UniSDKInstance(page, null);
        RecordingCallback callback = new RecordingCallback();
        // The first name, "Sort", becomes the submenu title. The submenu then holds all three
        // names, including "Sort".
        module.initMenus(JSONObject.parseObject("{\"menus\":[\"Sort\",\"By name\",\"By size\"]}"), callback);

        // the page's options menu, handed to the module as the host does
        MenuBuilder menu = new MenuBuilder(page);
        assertTrue(module.onCreateOptionsMenu(menu));
        assertEquals(1, menu.size());
        SubMenu sub = menu.getItem(0).getSubMenu();
        assertEquals("Sort", menu.getItem(0).getTitle().toString());
        assertEquals(3, sub.size());
        assertEquals("By size", sub.getItem(2).getTitle().toString());

        // Choosing entries 1 and 2 sends their names back as keys after the initial success
        // payload, all through the kept-alive path.
        for (int i : new int[]{1, 2}) {
            MenuItem item = sub.getItem(i);
            ((MenuBuilder) sub).performItemAction(item, 0);
        }
        assertEquals("[kept {\"success\":true}, kept {\"key\":\"By name\"}, kept {\"key\":\"By size\"}]", callback.payloads.toString());

        // An empty list adds nothing, and onCreateOptionsMenu returns false.
        module.initMenus(JSONObject.parseObject("{\"menus\":[]}"), callback);
        assertFalse(module.onCreateOptionsMenu(new MenuBuilder(page)));
    }
}
