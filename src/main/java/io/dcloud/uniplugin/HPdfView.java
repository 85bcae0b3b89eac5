/*
 * Wraps a PDF viewer widget as a uni-app component that scripts can drive. openLocal renders a
 * file already on disk, openUrl first downloads the document on a worker thread and renders it on
 * the main thread, and jump moves to a page. Both open paths build a loader configurator and hand
 * it to initLoad. initLoad applies the shared display settings, attaches listeners that report
 * page changes and load completion to the script side as events, and starts loading. A failed
 * download is reported as an error event carrying the failure message.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HPdfView extends UniComponent<PDFView> {

    /**
     * Bound to the main looper so that download callbacks, which arrive on the worker thread, can
     * touch the view and fire events on the thread that owns them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public HPdfView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected PDFView initComponentHostView(Context context) {
        // The host view is created with no attribute set; zoom is limited to the 1x to 3x range,
        // with 2x as the intermediate level between them.
        PDFView pdfView = new PDFView(context, null);
        pdfView.setMinZoom(1f);
        pdfView.setMidZoom(2f);
        pdfView.setMaxZoom(3f);
        return pdfView;
    }


    @UniJSMethod
    public void openLocal(final String path) {
        Log.e("PDFView", "------openLocal-------> " + path);
        // The draw listener only logs the page size and page number each time a page layer is
        // drawn; loading itself starts in initLoad.
        final PDFView.Configurator configurator = getHostView().fromFile(new File(path)).onDraw(new OnDrawListener() {
            @Override
            public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                Log.e("HPdfView", "pageWidth：" + pageWidth + "," + "pageHeight：" + pageHeight + "," + "displayedPage：" + displayedPage);
            }
        });
        initLoad(configurator);
    }

    @UniJSMethod
    public void openUrl(final String url) {
        Log.e("PDFView", "------openUrl-------> " + url);
        // The download runs on a new thread so that the network work stays off the thread that
        // called this method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownLoadUtil.downloadFile(url, getContext(), new DownLoadUtil.DownLoadCallBack() {
                    @Override
                    public void onSucess(final String path) {
                        // Reposted to the main thread because the view is configured and loaded
                        // there.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PDFView hostView = getHostView();
                                Log.e("PDF", new File(path).getAbsolutePath());
                                PDFView.Configurator configurator = hostView.fromFile(new File(path)).onDraw(new OnDrawListener() {
                                    @Override
                                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                                        Log.e("HPdfView", "pageWidth：" + pageWidth + "," + "pageHeight：" + pageHeight + "," + "displayedPage：" + displayedPage);
                                    }
                                });
                                initLoad(configurator);
                            }
                        });
                    }

                    @Override
                    public void onFaile(final String msg) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The payload nests the message under detail, e.g. {detail: {msg:
                                // ...}}, the same shape the pageChange event uses.
                                Map<String, Object> params = new HashMap<>();
                                Map<String, Object> paramsEvent = new HashMap<>();
                                paramsEvent.put("msg", msg);
                                params.put("detail", paramsEvent);
                                fireEvent("error", params);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @UniJSMethod
    public void jump(int index) {
        Log.e("PDFView", "------jump-------> " + index);
        // The index goes straight to the viewer with no range check here.
        getHostView().jumpTo(index);
    }

    /**
     * Applied to each new document before load(): vertical scrolling, no gap between pages and no
     * annotation rendering. The listeners are registered on the configurator before load() is
     * called, so they are in place when rendering starts.
     */
    private void initLoad(PDFView.Configurator configurator) {
        configurator.swipeHorizontal(false);
        configurator.spacing(0);
        configurator.enableAnnotationRendering(false);
        configurator.onPageChange(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int index, int pageCount) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> paramsEvent = new HashMap<>();
                // The event reads {detail: {page: index, allPage: pageCount}}, with the index
                // passed on exactly as the viewer reports it.
                paramsEvent.put("allPage", pageCount);
                paramsEvent.put("page", index);
                params.put("detail", paramsEvent);
                fireEvent("pageChange", params);
            }
        });
        configurator.onLoad(new OnLoadCompleteListener() {
            @Override
            public void loadComplete(int pageCount) {
                // Fired with no payload, so the page count given here is not forwarded.
                fireEvent("loadComplete");
            }
        });
        configurator.load();
    }

    /**
     * These lifecycle hooks only delegate to the base component and add no behaviour of their own.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }
}
