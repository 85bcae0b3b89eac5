/*
 * Checks HPdfView's events for a local file, a downloaded file and a failed download, using a
 * three-page PDF written with PDFBox. Every event is recorded as "type params" in firing order.
 * Download tests poll the main looper, because results from the download come back through posted
 * tasks.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import fi.iki.elonen.NanoHTTPD;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HPdfViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The view is built with the page's instance and two nulls. Its events go to the list.
     */
    private final HPdfView view = new HPdfView(new UniSDKInstance(page, (type, params) -> events.add(type + " " + params)), null, null);

    /**
     * Each call writes a fresh three-page PDF in the test's temporary folder.
     */
    private File threePages() throws Exception {
        File file = tmp.newFile("three.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                document.addPage(new PDPage());
            }
            document.save(file);
        }
        return file;
    }

    @Test
    public void openLocalAndJumpFirePageEvents() throws Exception {
        view.openLocal(threePages().getPath());
        view.jump(2);
        // loadComplete has null params; pages are zero-based, so jump(2) reports the third of
        // three pages.
        assertEquals("[loadComplete null, pageChange {detail={page=0, allPage=3}}, pageChange {detail={page=2, allPage=3}}]",
                events.toString());
    }

    @Test
    public void openUrlDownloadsIntoFilesPdfThenOpens() throws Exception {
        File pdf = threePages();
        // Port 0 lets the system choose a free port. Every request gets the whole PDF, whatever
        // its path.
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    return newFixedLengthResponse(Response.Status.OK, "application/pdf", new FileInputStream(pdf), pdf.length());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        server.start();
        try {
            view.openUrl("http://127.0.0.1:" + server.getListeningPort() + "/docs/report.pdf");
            // The download is saved under filesDir/pdf using the last segment of the URL path.
            File saved = new File(page.getFilesDir(), "pdf/report.pdf");
            // Polls for at most 200 * 20 ms = 4 s, idling the main looper each time so posted
            // events can run.
            for (int i = 0; i < 200 && events.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(pdf.length(), saved.length());
            assertEquals("[loadComplete null, pageChange {detail={page=0, allPage=3}}]", events.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedDownloadFiresError() throws Exception {
        // Port 1 on localhost has no listener, so the connection is refused.
        view.openUrl("http://127.0.0.1:1/none.pdf");
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[error {detail={msg=Connection refused}}]", events.toString());
        // The pdf directory exists even though the download failed.
        assertTrue(new File(page.getFilesDir(), "pdf").isDirectory());
    }
}
