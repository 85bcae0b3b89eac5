/*
 * Runs WifiTransferModule's HTTP file server on fixed port 9100 and drives it with
 * HttpURLConnection: listing, multipart upload, download, move, delete and the index page. Each
 * test calls initServe with a root under a temporary folder, and @After stops the server so the
 * next test can bind the port again. Results are checked both in response text and on disk.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WifiTransferModuleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final WifiTransferModule module = new WifiTransferModule();
    private final RecordingCallback callback = new RecordingCallback();
    /**
     * The shared folder the server is serving; set by initServe.
     */
    private File root;

    private void initServe(String allowed) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        module.mUniSDKInstance = new UniSDKInstance(page, null);
        root = new File(tmp.getRoot(), "shared");
        // The root path and the extension list are put as raw JSON; an empty list allows every
        // extension.
        module.initServe(JSONObject.parseObject("{\"rootFilePath\":\"" + root + "\",\"allowedFileExtensions\":" + allowed + "}"), callback);
    }

    @After
    public void stop() {
        // Stop runs after every test, also after destroy or a failed start, and its payload is
        // added to the callback too.
        module.stop(callback);
    }

    /** Sends a request to the server; returns the status, a space, then the body. */
    private static String send(String method, String path, String type, byte[] body) throws IOException {
        // The port is fixed at 9100, matching the URL the server reports in its first payload.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9100" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int code = c.getResponseCode();
        // Error statuses (400 and above) have their body in the error stream, so both kinds come
        // back as "code body".
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String upload(String name, String text) throws IOException {
        // One multipart part named "file" with boundary XX; the file name is taken from the
        // filename parameter.
        String body = "--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: text/plain\r\n\r\n" + text + "\r\n--XX--\r\n";
        return send("POST", "/upload", "multipart/form-data; boundary=XX", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String post(String path, String form) throws IOException {
        return send("POST", path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void browserListsUploadsDownloadsRenamesAndDeletes() throws Exception {
        initServe("[]");
        // The first payload gives the index page URL on this device's address; initServe also
        // creates the root.
        assertTrue(callback.payloads.get(0), callback.payloads.get(0).matches("\\{\"data\":\"http://[0-9.]+:9100/index.html\"}"));
        assertTrue(root.isDirectory());

        assertEquals("200 {\"code\":200,\"msg\":\"上传成功\"}", upload("a.txt", "alpha"));
        assertTrue(upload("b.txt", "beta").startsWith("200 "));
        String list = send("GET", "/list", null, null);
        // The path in the list is written with an escaped slash, "\/a.txt", and size is the byte
        // count: "alpha" is 5.
        assertTrue(list, list.contains("{\"name\":\"a.txt\",\"path\":\"\\/a.txt\",\"size\":5}") && list.contains("b.txt"));
        assertEquals("200 alpha", send("GET", "/download?path=/a.txt", null, null));

        // Move and delete take form-encoded fields, and paths are relative to the root.
        assertEquals("200 {\"code\":200}", post("/move", "oldPath=/a.txt&newPath=/c.txt"));
        assertEquals("alpha", Files.readString(new File(root, "c.txt").toPath()));
        assertEquals("200 {\"code\":200}", post("/delete", "path=/b.txt"));
        assertArrayEquals(new String[]{"c.txt"}, root.list());

        assertTrue(send("GET", "/index.html", null, null).startsWith("200 <!DOCTYPE html>"));
        module.stop(callback);
        assertEquals("{\"data\":\"success\"}", callback.payloads.get(1));
    }

    @Test
    public void uploadAndMoveRules() throws Exception {
        initServe("[\"txt\"]");
        // With the root removed, listing answers an empty array rather than an error.
        assertTrue(root.delete());
        assertEquals("200 []", send("GET", "/list", null, null));
        // A name without a dot has no extension, so it fails the "txt" rule; the rejected file is
        // not written.
        assertEquals("400 {\"code\":400,\"msg\":\"不支持的文件类型\"}", upload("README", "x"));
        assertFalse(new File(root, "README").exists());
        // The extension is the part after the last dot, so "my.notes.txt" counts as "txt".
        assertTrue(upload("my.notes.txt", "n").startsWith("200 "));
        assertTrue(new File(root, "my.notes.txt").exists());

        upload("a.txt", "first");
        // A taken name gets the first free "(n)" before the extension: the second upload becomes
        // a(1).txt, the third a(2).txt, and earlier files stay as they are.
        upload("a.txt", "second");
        assertEquals("second", Files.readString(new File(root, "a(1).txt").toPath()));
        assertEquals("first", Files.readString(new File(root, "a.txt").toPath()));
        upload("a.txt", "third");
        assertEquals("second", Files.readString(new File(root, "a(1).txt").toPath()));
        assertEquals("third", Files.readString(new File(root, "a(2).txt").toPath()));

        // Refusals come as HTTP 200 with a code in the body: 403 when the target name exists, 400
        // for a target outside the root.
        assertEquals("200 {\"code\":403,\"msg\":\"文件已存在\"}", post("/move", "oldPath=/a(1).txt&newPath=/a.txt"));
        assertEquals("200 {\"code\":400}", post("/move", "oldPath=/a.txt&newPath=/../a.txt"));
        assertTrue(new File(root, "a.txt").exists());
        // A download path that leaves the root gets a 404 page.
        assertTrue(send("GET", "/download?path=/../shared/../x", null, null).contains("404 Not Found"));
        // The 404 page shows the decoded path with & escaped as &amp;, so "%26" appears as
        // "&amp;".
        assertEquals("404 <!DOCTYPE html><html><body>404 Not Found/R&amp;D.txt !</body></html>\n",
                send("GET", "/download?path=/R%26D.txt", null, null));
    }

    @Test
    public void serveAgainReplacesTheServerDestroyStopsItAndAFailedStartCallsBack() throws Exception {
        initServe("[]");
        File other = tmp.newFolder("other");
        assertTrue(new File(other, "b.txt").createNewFile());
        JSONObject options = JSONObject.parseObject("{\"rootFilePath\":\"" + other + "\"}");
        // Serving again with another root replaces the running server; the new one lists only that
        // root's files.
        module.initServe(options, callback);
        assertTrue(callback.payloads.get(1), callback.payloads.get(1).startsWith("{\"data\":\"http://"));
        assertTrue(send("GET", "/list", null, null).contains("b.txt"));

        module.destroy();
        // After destroy nothing listens on 9100, so connecting fails.
        assertThrows(ConnectException.class, () -> send("GET", "/list", null, null));
        try (ServerSocket busy = new ServerSocket(9100)) {
            // With 9100 already taken, initServe calls back an error payload holding the
            // BindException text instead of throwing.
            module.initServe(options, callback);
        }
        assertTrue(callback.payloads.get(2), callback.payloads.get(2).startsWith("{\"error\":\"java.net.BindException"));
    }
}
