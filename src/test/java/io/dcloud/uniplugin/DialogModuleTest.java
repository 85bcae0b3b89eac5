/*
 * Checks DialogModule's input dialog against the dialogs Robolectric records. show() builds or
 * reuses one dialog and applies the options, the buttons call back through the kept-alive path,
 * and dismiss() and clearTxt() act on that same dialog. Each test gets a new module bound to a
 * created page.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class DialogModuleTest {
    private final DialogModule module = new DialogModule();
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        module.mUniSDKInstance = new UniSDKInstance(page, null);
    }

    /**
     * Returns the most recently shown dialog, which is the one this show() call displayed or
     * displayed again.
     */
    private Dialog show(String param) {
        module.show(JSONObject.parseObject(param), callback);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void submitAndCancelCallBack() {
        Dialog dialog = show("{\"title\":\"Name\",\"cancel\":\"No\",\"submit\":\"OK\"}");
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.content)).setText("Ann");
        Button submit = dialog.findViewById(R.id.submit);
        assertEquals("OK", submit.getText().toString());
        // Both clicks use invokeAndKeepAlive, so one callback receives submit and cancel in order.
        // Submit carries the text typed into the content field.
        submit.performClick();
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals("[kept {\"type\":\"submit\",\"content\":\"Ann\"}, kept {\"type\":\"cancel\"}]", callback.payloads.toString());

        module.dismiss();
        assertFalse(dialog.isShowing());
        // After dismiss, show() displays the same Dialog object again rather than building a new
        // one.
        assertSame(dialog, show("{}"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void alignAndInputType() {
        // The EditText from the first show is kept and checked after later shows, which works only
        // because the dialog is reused.
        EditText content = show("{\"align\":\"left\",\"inputType\":\"number\"}").findViewById(R.id.content);
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, content.getGravity());
        assertEquals(InputType.TYPE_CLASS_NUMBER, content.getInputType());
        show("{\"align\":\"right\",\"inputType\":\"text\"}");
        // Each show re-applies alignment: "right" gives END, and "middle" gives CENTER on both
        // axes.
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, content.getGravity());
        assertEquals(InputType.TYPE_CLASS_TEXT, content.getInputType());
        show("{\"align\":\"middle\"}");
        assertEquals(Gravity.CENTER, content.getGravity());
        // Without an inputType option the field falls back to plain text, even after an earlier
        // "number".
        assertEquals(InputType.TYPE_CLASS_TEXT, content.getInputType());
    }

    @Test
    public void labelsSizeAndClearTxt() {
        Dialog dialog = show("{\"content\":\"draft\",\"submit\":\"OK\",\"width\":600}");
        // Title and cancel are hidden when their option is missing.
        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        // A lone submit button fills the row; with cancel shown, submit wraps its label.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.findViewById(R.id.submit).getLayoutParams().width);
        ViewGroup.LayoutParams size = dialog.findViewById(R.id.container).getLayoutParams();
        // The width option sizes the container directly; its height wraps the content.
        assertEquals(600, size.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, size.height);

        EditText content = dialog.findViewById(R.id.content);
        assertEquals("draft", content.getText().toString());
        module.clearTxt();
        assertEquals("", content.getText().toString());

        show("{\"cancel\":\"No\"}");
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, dialog.findViewById(R.id.submit).getLayoutParams().width);
        show("{}");
        // Options do not carry over between shows: cancel from the previous call is hidden again
        // when no cancel label is given.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
    }
}
