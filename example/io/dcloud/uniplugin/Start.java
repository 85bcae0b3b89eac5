/*
 * Replays a calls file as the host app would under Robolectric, and prints each callback payload
 * and component event as one JSON line. Each line is split into a command and its rest: "sleep"
 * runs queued work for a while, "intent" starts an activity by class name, and anything else calls
 * a @UniJSMethod on a plugin. Plugins are created on first use and kept in the Page's map, so
 * later lines reach the same instance. After the last line the options menu is rebuilt from every
 * module and printed.
 */
package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The start: does the host app's part under Robolectric. It reads the calls file named by the
 * system property "calls", one call a line, "ClassName.method [JSON arguments]", "sleep N" or
 * "intent ActivityClassName", and prints each callback payload and component event as a JSON
 * line. Run it with
 * mvn -B -q test -Dtest=Start -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /** The host page: hands its options menu to the modules on it, as the host app does. */
    public static class Page extends Activity {
        /**
         * Plugins keyed by the class name used in the calls file, such as "MenuModule"; filled by
         * run() and read when the options menu is built.
         */
        final Map<String, Object> plugins = new HashMap<>();

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // through super, Robolectric keeps the menu for printing at the end
            boolean added = super.onCreateOptionsMenu(menu);
            // Components are in this map as well but are skipped; the menu is shown if any module
            // adds to it.
            for (Object plugin : plugins.values()) {
                if (plugin instanceof UniModule) {
                    added |= ((UniModule) plugin).onCreateOptionsMenu(menu);
                }
            }
            return added;
        }
    }

    /**
     * The callback handed to every UniJSCallback parameter. It prints the payload as a single JSON
     * line.
     */
    private static final UniJSCallback PRINT = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            System.out.println(JSON.toJSONString(data));
        }

        // A kept-alive callback prints exactly as a one-shot one does, so the output does not show
        // which kind the plugin used.
        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };

    @Test
    public void run() throws Exception {
        // The page is created, resumed and made visible before any plugin is built, so plugins get
        // a live Activity.
        Page page = Robolectric.buildActivity(Page.class).setup().visible().get();
        FrameLayout root = new FrameLayout(page);
        page.setContentView(root);
        // Component events print as {"event": type, ...params}; with null params only the event
        // key is printed.
        UniSDKInstance instance = new UniSDKInstance(page, (type, params) -> {
            JSONObject event = new JSONObject();
            event.put("event", type);
            if (params != null) {
                event.putAll(params);
            }
            System.out.println(event.toJSONString());
        });
        // The file path comes from the system property "calls". Lines are trimmed, and blank lines
        // or lines starting with "#" are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Only the first space splits: "MenuModule.initMenus [{...}]" gives call
            // "MenuModule.initMenus" and the JSON array as rest.
            int space = line.indexOf(' ');
            String call = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1).trim();
            if (call.equals("sleep")) {
                // The seconds may be fractional: "sleep 1.5" keeps settling for 1500 ms, so timers
                // and background work can finish meanwhile.
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(rest) * 1000);
                while (System.currentTimeMillis() < end) {
                    settle();
                }
                continue;
            }
            if (call.equals("intent")) {
                // an app outside, such as Weixin, starts an activity of this app by its name
                Intent intent = new Intent().setClassName(page.getPackageName(), rest);
                JSONObject started = new JSONObject();
                started.put("intent", rest);
                // An activity that is not declared for this package does not resolve; it is then
                // not built, and "finished" is left out of the line.
                boolean resolved = page.getPackageManager().resolveActivity(intent, 0) != null;
                started.put("resolved", resolved);
                if (resolved) {
                    // "finished" reports whether the activity called finish() during create, start
                    // and resume.
                    Activity activity = Robolectric.buildActivity(Class.forName(rest).asSubclass(Activity.class), intent).setup().get();
                    started.put("finished", activity.isFinishing());
                }
                System.out.println(started.toJSONString());
                continue;
            }
            // An empty rest gives no arguments; otherwise the rest must be a JSON array.
            JSONArray args = rest.isEmpty() ? new JSONArray() : JSON.parseArray(rest);
            // The class name is everything before the first dot, so each call needs a dot.
            int dot = call.indexOf('.');
            String className = call.substring(0, dot);
            Object plugin = page.plugins.get(className);
            if (plugin == null) {
                Class<?> type = Class.forName("io.dcloud.uniplugin." + className);
                if (UniComponent.class.isAssignableFrom(type)) {
                    // Components get their first public constructor called with the shared
                    // instance and two nulls, and their host view fills the root.
                    UniComponent<?> component = (UniComponent<?>) type.getConstructors()[0].newInstance(instance, null, null);
                    root.addView(component.getHostView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    plugin = component;
                } else {
                    // Modules need a public no-argument constructor; the instance is set
                    // afterwards, before any method is called.
                    UniModule module = (UniModule) type.getConstructor().newInstance();
                    module.mUniSDKInstance = instance;
                    plugin = module;
                }
                page.plugins.put(className, plugin);
            }
            Method method = null;
            // Public methods, inherited ones included, are scanned by name. If several annotated
            // overloads match, the last one found wins.
            for (Method m : plugin.getClass().getMethods()) {
                if (m.getName().equals(call.substring(dot + 1)) && m.isAnnotationPresent(UniJSMethod.class)) {
                    method = m;
                }
            }
            if (method == null) {
                throw new IllegalArgumentException("no @UniJSMethod " + call);
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // Callback parameters take PRINT and use up no JSON argument. For show(JSONObject,
            // UniJSCallback) with [{"x":0}], values become [{"x":0}, PRINT].
            for (int i = 0, a = 0; i < types.length; i++) {
                values[i] = types[i] == UniJSCallback.class ? PRINT : args.getObject(a++, types[i]);
            }
            method.invoke(plugin, values);
            // Settling after each call lets posted UI work and background threads finish before
            // the next line runs.
            settle();
        }
        // Invalidating and then settling makes Page.onCreateOptionsMenu run again with every
        // plugin created so far.
        page.invalidateOptionsMenu();
        settle();
        Menu menu = shadowOf(page).getOptionsMenu();
        if (menu != null && menu.size() > 0) {
            System.out.println(JSON.toJSONString(Collections.singletonMap("menu", entries(menu))));
        }
    }

    /**
     * A plain item becomes its title. An item with a submenu becomes {title: [children]}, built by
     * recursion, so nesting keeps its shape.
     */
    private static Object entries(Menu menu) {
        JSONArray entries = new JSONArray();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            entries.add(item.hasSubMenu()
                    ? Collections.singletonMap(String.valueOf(item.getTitle()), entries(item.getSubMenu()))
                    : String.valueOf(item.getTitle()));
        }
        return entries;
    }

    /** Runs the page's due work until no background thread is at work (30 s at most). */
    private static void settle() throws InterruptedException {
        // The loop runs at least once, even with no workers; the 30 s limit ends it when a thread
        // never goes idle.
        long end = System.currentTimeMillis() + 30_000;
        do {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Thread.sleep(50);
        } while (!workers().isEmpty() && System.currentTimeMillis() < end);
        // A last pass runs the tasks that the final workers posted to the main looper.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** The threads still at work; an idle pool or looper thread waits and is not counted. */
    private static Set<Thread> workers() {
        // Threads in WAITING or TIMED_WAITING, such as idle pools, are left out; daemon threads
        // and the caller are left out too.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !t.isDaemon() && t != Thread.currentThread()
                        && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED))
                .collect(Collectors.toSet());
    }
}
