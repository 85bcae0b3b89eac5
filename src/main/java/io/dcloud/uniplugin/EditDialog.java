/*
 * Builds an input dialog from a fixed layout. initDialog then applies one JSON object's size,
 * input type, texts, alignment and buttons, and binds the click listeners to that call's callback.
 * The constructor finds the views and keeps submit's layout-given params, which initDialog
 * restores whenever a cancel button is shown. The overridden show toggles the soft keyboard 200 ms
 * after the window appears. A second initDialog replaces the listeners and the given texts, but
 * never hides a title or subtitle that an earlier call made visible.
 */
package io.dcloud.uniplugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Input dialog configured from JSON. Submit and cancel send {"type"} (and "content" for submit) to
 * the JS callback, which is kept alive for each tap. They never close the dialog, so JS must call
 * dismiss.
 */
public class EditDialog extends Dialog {

    /**
     * JSON keys read by initDialog.
     */
    private static final String TITLE = "title";
    private static final String SUBTITLE = "subTitle";
    private static final String CONTENT = "content";
    private static final String PLACEHOLDER = "placeholder";
    private static final String INPUT_TYPE = "inputType";
    private static final String ALIGN = "align";
    private static final String CANCEL = "cancel";
    private static final String SUBMIT = "submit";

    private TextView title;
    private TextView subTitle;
    private EditText content;
    private Button cancel;
    private Button submit;
    private LinearLayout container;
    /** submit's place beside cancel, as the layout gives it */
    private ViewGroup.LayoutParams submitParams;

    public EditDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_edit);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        title = findViewById(R.id.title);
        subTitle = findViewById(R.id.sub_title);
        content = findViewById(R.id.content);
        cancel = findViewById(R.id.cancel);
        submit = findViewById(R.id.submit);
        container = findViewById(R.id.container);
        // Read before any initDialog replaces the params, so it holds the layout's own placement.
        submitParams = submit.getLayoutParams();
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        InputMethodManager inputManager =(InputMethodManager)content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This keyboard request is made before the window is shown. show makes its own request
        // after a delay.
        inputManager.showSoftInput(content,0);

    }

    /**
     * 初始化对话框
     *
     * @param param    参数
     * @param callback 回调函数
     */
    public void initDialog(JSONObject param, UniJSCallback callback) {
        Log.i("EditDialog",param.toJSONString());
        int w;
        int h;
        // The values are pixels. A missing key reads as 0, which falls back to a 400 px width and
        // a wrap-content height.
        int width = param.getIntValue("width");
        int height = param.getIntValue("height");
        String inputType = param.getString(INPUT_TYPE);
        // Any other value, including none, leaves the input type from the layout or from an
        // earlier call.
        if("number".equals(inputType)){
            content.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if("text".equals(inputType)){
            content.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (width == 0) {
            w = 400;
        } else {
            w = width;
        }
        if (height == 0) {
            h = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else{
            h = height;
        }
        // These params assume the container's parent is a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,h);
        container.setLayoutParams(lp);

        String t = param.getString(TITLE);
        // An empty or missing title leaves the view's visibility and text as they were.
        if (!TextUtils.isEmpty(t)) {
            title.setVisibility(View.VISIBLE);
            title.setText(t);
        }
        String st = param.getString(SUBTITLE);
        if (!TextUtils.isEmpty(st)) {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(st);
        }
        String c = param.getString(CONTENT);
        // Empty or missing content keeps the current text. Only clearTxt empties the field.
        if (!TextUtils.isEmpty(c)) {
            content.setText(c);
        }
        String placeholder = param.getString(PLACEHOLDER);
        if (!TextUtils.isEmpty(placeholder)) {
            content.setHint(placeholder);
        }
        String align = param.getString(ALIGN);
        // Anything other than "left" or "right", including a missing value, centres the text.
        if("left".equals(align)){
            content.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        }else if("right".equals(align)){
            content.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        }else{
            content.setGravity(Gravity.CENTER);
        }

        String can = param.getString(CANCEL);
        // With cancel text, submit returns to its place beside cancel. Without it, cancel is GONE
        // and submit spans the full width at 34 dp high, for example 68 px at density 2. Those
        // RelativeLayout params assume submit's parent is a RelativeLayout.
        if (!TextUtils.isEmpty(can)) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(can);
            submit.setLayoutParams(submitParams);
        }else {
            cancel.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(getContext(), 34));
            submit.setLayoutParams(lp1);
        }
        String su = param.getString(SUBMIT);
        // Submit is only made visible and relabelled when text is given. Otherwise it stays as the
        // layout or an earlier call left it.
        if (!TextUtils.isEmpty(su)) {
            submit.setVisibility(View.VISIBLE);
            submit.setText(su);
        }

        // Replacing the listener on each call makes taps reach the newest callback. The text is
        // read at tap time, not when the listener is set.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject param1 = new JSONObject();
                param1.put("type", "submit");
                param1.put("content", content.getText().toString());
                callback.invokeAndKeepAlive(param1);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject param1 = new JSONObject();
                param1.put("type", "cancel");
                callback.invokeAndKeepAlive(param1);
            }
        });

    }

    @Override
    public void show() {
        super.show();
        // A Handler built with no argument uses the current thread's looper. JS-called show runs
        // on the UI thread, which has one.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                // already shown.
                inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS );
            }
        }, 200);
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, int dpValue) {
        // The result is truncated. For example, 34 dp at density 2 gives 68 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * The only way to empty the field, since initDialog never clears existing text.
     */
    public void clearTxt() {
        content.setText("");
    }
}
