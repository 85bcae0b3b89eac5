/*
 * Runs an embedded HTTP server that shares one directory on the device. POST and PUT requests
 * delete a file (/delete), rename one (/move) or, for any other path, store an uploaded multipart
 * file. Other methods list the directory (/list), return a file as an attachment (/download) or
 * serve static pages from the app's assets under resources. Client-supplied names go through
 * resolveFile, which only yields files located beneath the shared directory. The directory (path)
 * and the permitted extensions (allowTypes) are set before start, because the handlers read them
 * on each request.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService extends NanoHTTPD {

    public static final String TAG = "HttpService";

    /**
     * Context used only to open the static pages from the app's assets; the hostname constructor
     * leaves it unset.
     */
    Context activity;

    /**
     * Root of the shared directory; the list, upload, download, move and delete handlers resolve
     * files against it.
     */
    private String path;

    /**
     * Upload filter: an empty list accepts every extension. Otherwise the last dot-separated part
     * of the file name must appear in it, compared case-sensitively.
     */
    private List<String> allowTypes;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<String> getAllowTypes() {
        return allowTypes;
    }

    public void setAllowTypes(List<String> allowTypes) {
        this.allowTypes = allowTypes;
    }

    public HttpService(Context activity, int port) {
        super(port);
        this.activity = activity;
    }

    /**
     * Binds the server to the given host and leaves the context unset.
     */
    public HttpService(String hostname, int port) {
        super(hostname, port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Method method = session.getMethod();
        // Receives the temporary file paths of multipart parts, keyed by form field name, once
        // parseBody runs.
        Map<String, String> files = new HashMap<>();
        if (Method.POST.equals(method) || Method.PUT.equals(method)) {
            Log.d(TAG, "POST" + "OnRequest:" + session.getUri());
            try {
                // parseBody runs first: it fills parms with the form fields, and files with the
                // temp paths that the upload branch copies from.
                session.parseBody(files);
                Map<String, String> parms = session.getParms();
                String uri = session.getUri();
                /**
                 * 删除文件
                 */
                if ("/delete".equals(uri)) {
                    String filePath = parms.get("path");
                    Log.d(TAG, "filePath   :" + filePath);
                    // resolveFile returns null for names that escape the shared directory. In that
                    // case, and when the file is absent, deleted stays true and the reply reports
                    // 200.
                    File file = resolveFile(filePath);
                    boolean deleted = true;
                    if (file != null && file.exists()) {
                        deleted = file.delete();
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("code", deleted ? 200 : 500);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The outcome is carried in the JSON code while the HTTP status stays 200.
                    return newFixedLengthResponse(Response.Status.OK, "text/plain", object.toString());
                }
                /**
                 * 移动文件
                 */
                else if ("/move".equals(uri)) {
                    JSONObject object = new JSONObject();
                    String oldPath = parms.get("oldPath");
                    String newPath = parms.get("newPath");
                    File oldFile = resolveFile(oldPath);
                    File newFile = resolveFile(newPath);
                    try {
                        // Gives 400 when either name resolves outside the shared directory. The
                        // rename is only attempted when the target does not exist, so an existing
                        // file is never overwritten (403 instead).
                        if (oldFile == null || newFile == null) {
                            object.put("code", 400);
                        } else if (!newFile.exists()) {
                            boolean b = oldFile.renameTo(newFile);
                            Log.e(TAG, "renameTo   :" + b);
                            object.put("code", b ? 200 : 500);
                        } else {
                            object.put("code", 403);
                            object.put("msg", "文件已存在");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return newFixedLengthResponse(Response.Status.OK, "text/plain", object.toString());
                }
                /**
                 * 上传文件
                 */
                else {
                    // Only the first form field whose name contains file is handled: every branch
                    // below returns, so later file fields are ignored. With no such field the
                    // request ends in a 404.
                    for (Map.Entry<String, String> entry : parms.entrySet()) {
                        String key = entry.getKey();
                        if (key.contains("file")) {
                            String tmpFilePath = files.get(key);
                            // The default name is the form field value, which parseBody sets to
                            // the uploaded file's name; a non-empty query string overrides it.
                            String fileName = entry.getValue();
                            String queryParameterString = session.getQueryParameterString();
                            if (!TextUtils.isEmpty(queryParameterString)) {
                                // The query string is URL-decoded, its first seven characters are
                                // dropped, and the rest is parsed as JSON holding a files array;
                                // only the fileName of files[0] is used.
                                String parameterJson = URLDecoder.decode(queryParameterString);
                                Log.e(TAG, "getQueryParameterString   :" + parameterJson.substring(7));
                                // 只取files[0]的文件名
                                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(parameterJson.substring(7));
                                com.alibaba.fastjson.JSONArray fileArray = jsonObject.getJSONArray("files");
                                com.alibaba.fastjson.JSONObject firstFile = fileArray.getJSONObject(0);
                                fileName = firstFile.getString("fileName");
                            }


                            JSONObject object = new JSONObject();
                            if (!allowTypes.isEmpty()) {
                                // The extension is the part after the last dot, e.g.
                                // report.final.pdf gives pdf; a name without a dot yields the
                                // whole name.
                                String[] split = fileName.split("\\.");
                                String fileType = split[split.length - 1];
                                if (!allowTypes.contains(fileType)) {
                                    try {
                                        object.put("code", 400);
                                        object.put("msg", "不支持的文件类型");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json;charset=UTF-8", object.toString());
                                }
                            }
                            Log.e(TAG, "tmpFilePath---> " + tmpFilePath);
                            Log.e(TAG, "fileName--> " + fileName);
                            File sourceFile = new File(tmpFilePath);
                            File pPath = new File(path);
                            // Recreates the shared directory if it is missing at upload time.
                            if (!pPath.exists()) {
                                pPath.mkdirs();
                            }
                            // On a name collision a numbered suffix goes on the part before the
                            // first dot, retried until a free name is found. For example, if a.pdf
                            // exists the tries are a(1).pdf, a(2).pdf and so on, and a.tar.gz
                            // becomes a(1).tar.gz.
                            File targetFile = resolveFile(fileName);
                            for (int n = 1; targetFile != null && targetFile.exists(); n++) {
                                String[] split = fileName.split("[.]");
                                split[0] = split[0] + "(" + n + ")";
                                String join = TextUtils.join(".", split);
                                targetFile = resolveFile(join);
                            }
                            // A null target means the name pointed outside the shared directory,
                            // so nothing is written.
                            if (targetFile == null) {
                                try {
                                    object.put("code", 400);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json;charset=UTF-8", object.toString());
                            }
                            Log.d(TAG, "copy file now, source file path<>target file path，"
                                    + sourceFile.getAbsoluteFile() + "<>" + targetFile.getAbsoluteFile());
                            boolean copied = copyFile(sourceFile, targetFile);
                            try {
                                object.put("code", copied ? 200 : 500);
                                object.put("msg", copied ? "上传成功" : "上传失败");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Success and failure change both the JSON code and the HTTP status,
                            // 200 or 500.
                            return newFixedLengthResponse(copied ? Response.Status.OK : Response.Status.INTERNAL_ERROR, "application/json;charset=UTF-8", object.toString());
                        }
                    }

                }
            } catch (IOException ioe) {
                // IO failures while parsing or resolving return an HTML error page through
                // getResponse; request errors raised by NanoHTTPD keep their own status.
                return getResponse("Internal Error IO Exception: " + ioe.getMessage());
            } catch (ResponseException re) {
                return newFixedLengthResponse(re.getStatus(), MIME_PLAINTEXT, re.getMessage());
            }

        } else {
            Log.d(TAG, "OnRequest:" + session.getUri());
            String url = session.getUri();
            /**
             * 得到指定目录下的所有所有文件
             */
            if ("/list".equals(url)) {
                JSONArray array = new JSONArray();
                // Lists only the direct entries of the shared directory, subdirectories included,
                // with path relative to the root, e.g. {name: a.pdf, path: /a.pdf, size: 1024}. A
                // missing, unreadable or empty directory yields [].
                File file = new File(path);
                File[] files1 = file.listFiles();
                if (files1 != null && files1.length > 0) {
                    for (int loop = 0; loop < files1.length; loop++) {
                        File file1 = files1[loop];
                        JSONObject object = new JSONObject();
                        try {
                            object.put("name", file1.getName());
                            object.put("path", "/" + file1.getName());
                            object.put("size", file1.length());
                            array.put(loop, object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json;charset=UTF-8", array.toString());
            }
            /**
             * 下载文件
             */
            else if ("/download".equals(url)) {
                try {
                    // After parseBody, parms also holds the URL query parameters, so path can come
                    // from the query string of a GET.
                    session.parseBody(files);
                    Map<String, String> parms = session.getParms();
                    String fileName = parms.get("path");
                    File file = resolveFile(fileName);
                    if (file != null && file.exists()) {
                        InputStream fis = new FileInputStream(file);
                        // fis.available() gives the length sent for the stream. The file name goes
                        // into Content-Disposition in both the plain and the UTF-8 filename*
                        // forms.
                        Response res = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", fis, fis.available());
                        res.addHeader("Content-Disposition", "attachment; filename=" + file.getName() + ";filename*=UTF-8''" + file.getName());
                        return res;
                    } else {
                        // Missing files and names outside the shared directory get a 404 naming
                        // the requested path.
                        return response404(session, fileName);
                    }
                } catch (IOException | ResponseException e) {
                    // After an exception the request falls through to the static asset lookup
                    // below.
                    e.printStackTrace();
                }
            }
            String mimeType = "text/html";
            try {
                if (url.endsWith("css")) {
                    mimeType = "text/css";
                }
                InputStream inputStream = activity.getAssets().open("resources" + url);
                return newChunkedResponse(Response.Status.OK, mimeType, inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Reached for unknown asset paths, a download that fell through, and POST or PUT bodies
        // with no file field.
        return response404(session, null);
    }


    /**
     * Both paths are canonicalized, which resolves . and .. and symbolic links, and then the
     * candidate's ancestors are walked upward. The file is returned only if one of them equals the
     * shared root: docs/a.pdf is accepted, while ../x or the root itself gives null.
     */
    private File resolveFile(String name) throws IOException {
        File base = new File(path, "").getCanonicalFile();
        File file = new File(path, name).getCanonicalFile();
        for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(base)) {
                return file;
            }
        }
        return null;
    }

    /**
     * The url is HTML-escaped before it goes into the page, and a null url is shown as the text
     * null.
     */
    public Response response404(IHTTPSession session, String url) {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html>");
        builder.append("<html>");

        builder.append("<body>");
        builder.append("404 Not Found" + TextUtils.htmlEncode(String.valueOf(url)) + " !");
        builder.append("</body>");
        builder.append("</html>\n");
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_HTML, builder.toString());
    }

    /**
     * Unlike response404, str is inserted without escaping, and the reply is a 200 with an HTML
     * body.
     */
    public Response getResponse(String str) {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html>");
        builder.append("<html>");

        builder.append("<body>");
        builder.append(str + " !");
        builder.append("</body>");
        builder.append("</html>\n");
        return newFixedLengthResponse(builder.toString());
    }


    /**
     * Copies in 1 KB chunks and returns true only after the whole source is written. A missing
     * source, an open failure or a read or write error returns false, and the finally block closes
     * whichever streams were opened.
     */
    public boolean copyFile(File sourceFile, File targetFile) {
        // 文件输入流
        InputStream input = null;
        // 文件输出流
        OutputStream output = null;
        try {
            if (!sourceFile.exists()) {
                System.err.println("File not exists!");
                return false;
            }
            input = new FileInputStream(sourceFile);
            output = new FileOutputStream(targetFile);
            // 开始读取输入流中的字节
            byte[] b = new byte[1024];
            int len;
            while ((len = input.read(b)) != -1) {
                // 将读取的输入流中的字节写入到输出流
                output.write(b, 0, len);
                output.flush();
            }
            return true;
        } catch (FileNotFoundException e) {
            Logger.getLogger(HttpService.class.getName()).log(Level.SEVERE, null, e);
        } catch (IOException ex) {
            Logger.getLogger(HttpService.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(HttpService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return false;
    }

    /**
     * Streams a file by absolute path in chunks, with the MIME type guessed from its extension. If
     * the file cannot be opened it returns a 404 naming the path.
     */
    public Response FileStream(IHTTPSession session, String filePath) {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            Log.d(TAG, filePath);
            return newChunkedResponse(Response.Status.OK, getMimeTypeForFile(filePath), fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return response404(session, filePath);
        }
    }

    /**
     * Reads a UTF-8 file and joins its lines with the line breaks dropped. On a read failure it
     * returns whatever was read so far, which may be an empty string.
     */
    private String readHtml(String path) {
        StringBuffer htmlSb = new StringBuffer();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                htmlSb.append(line);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Missing operating system!");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "write error!");
            e.printStackTrace();
        }
        Log.d(TAG, htmlSb.toString());
        return htmlSb.toString();
    }


}
