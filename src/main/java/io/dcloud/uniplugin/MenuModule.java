/*
 * Holds a list of menu titles that the script side replaces through initMenus, and shows them in a
 * text action mode and as a submenu of the options menu. initMenus stores its callback and keeps
 * it alive, so the same callback first reports success and later receives the title of each
 * submenu entry the user taps. The options menu reads the list when it is created, so it shows the
 * titles from the latest initMenus call made before that.
 */
package io.dcloud.uniplugin;

import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;

public class MenuModule extends UniModule {
    private UniJSCallback mCallBack;

    final String TAG = "MenuModule";
    /**
     * Starts with three placeholder titles until initMenus replaces them.
     */
    ArrayList<String> menus = new ArrayList<>();

    public MenuModule() {
        menus.add("test1");
        menus.add("test2");
        menus.add("test3");
    }

    @UniJSMethod()
    public void initMenus(JSONObject data, final UniJSCallback callback) {
        mCallBack = callback;
        Log.e(TAG, data.toJSONString());
        // The list is cleared first, so the menus array fully replaces it; an empty array leaves
        // no titles, and the options menu is then skipped.
        menus.clear();
        JSONArray menuJsonArray = data.getJSONArray("menus");
        for (int i = 0; i < menuJsonArray.size(); i++) {
            menus.add(menuJsonArray.getString(i));
        }

        JSONObject responseData = new JSONObject();
        responseData.put("success",true);
        // kept alive: the same callback later reports the chosen entries
        callback.invokeAndKeepAlive(responseData);

        TextView textView = new TextView(mUniSDKInstance.getContext());
        // Each title gets item id and order i + 1 from its list position, e.g. the first title
        // gets id 1.
        textView.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                for (int i = 0; i < menus.size(); i++) {
                    menu.add(0, i + 1, i + 1, menus.get(i));
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /**
     * Shared by every submenu entry: it answers with the tapped title under key and keeps the
     * callback alive for further taps. It relies on initMenus having stored mCallBack beforehand.
     */
    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", item.getTitle());
            mCallBack.invokeAndKeepAlive(jsonObject);
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menus.isEmpty()) {
            return false;
        }
        // The submenu is titled with the first entry and then lists all entries, including that
        // first one again.
        SubMenu subMenu = menu.addSubMenu(menus.get(0));
        for (int i = 0; i < menus.size(); i++) {
            MenuItem item = subMenu.add(menus.get(i));
            item.setOnMenuItemClickListener(listener);
        }
        return true;
    }
}
