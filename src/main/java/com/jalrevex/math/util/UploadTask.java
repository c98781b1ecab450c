/*
 * Background upload of one file, run by UploadManager. uploadFile waits briefly for the file to
 * appear and asks the backend for an upload token. It then posts the file to the storage service
 * with that token, or to a fallback endpoint when no token comes back, and takes the file URL from
 * a JSON reply with result and file fields. Cancellation is checked after each blocking step.
 * deliverResult clears the manager's timeout, records the outcome in the daily upload statistics
 * and posts it to the current listener.
 */
package com.jalrevex.math.util;

import android.text.TextUtils;
import android.util.Base64;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.analysis.DailyReportManager;
import com.zyt.common.content.BaseAsyncTask;
import com.zyt.common.util.StringUtils;

import java.io.File;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class UploadTask extends BaseAsyncTask {

    final UploadManager manager;

    /**
     * Upload key taken from the token reply; uploadFile passes this, not the key it generated, to
     * uploadQiniu.
     */
    String upKey;

    /**
     * The file URL, or null, from the last run, kept so UploadManager.deliverResult can hand it to
     * a listener that attaches later.
     */
    String result;

    UploadTask(UploadManager manager) {
        super();
        this.manager = manager;
    }

    private String getQiniuToken(String key, String params) {
        String token = "";
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // params is the extra query text chosen by upload type, e.g. &is_avatar=true for avatars,
        // appended after the generated key.
        String url = "http://www.homework-app.example/security/7niutoken?v=1&key=" + key + params;
        try {
            HttpResponse response = httpclient.execute(new HttpGet(url));
            int status = response.getStatusLine().getStatusCode();
            // A 200 reply must be JSON whose result field is the token, and upKey is only updated
            // when it also has a time field; any other status returns the empty string and any
            // exception returns null.
            if (status == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    token = EntityUtils.toString(entity);
                }
                JSONObject jObj = new JSONObject(token);
                if (jObj.has("time")) {
                    try {
                        upKey = jObj.getString("key");
                    } catch (Exception e) {
                        ;
                    }
                }
                token = jObj.getString("result");
            }
        } catch (Exception e) {
            return null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return token;
    }

    private String uploadQiniu(String image, String key, String token) {
        String result = null;
        HttpClient httpclient = new DefaultHttpClient();
        //设置参数
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost httpost = new HttpPost("http://upload.qiniu.com");
        try {
            File file = new File(image);
            MultipartEntity mpe = new MultipartEntity();
            ContentBody cbFile = new FileBody(file);
            mpe.addPart("file", cbFile);
            mpe.addPart("key", new StringBody(key));
            mpe.addPart("token", new StringBody(token));
            httpost.setEntity(mpe);
            HttpResponse response = httpclient.execute(httpost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                result = EntityUtils.toString(resEntity);
            }
            JSONObject jObj = new JSONObject(result);
            // A reply with a key means success: one of three fixed file hosts is chosen by
            // manager.uploadType (1, 2 or anything else), the key is appended, and result 1 and
            // file are added so uploadFile reads this reply and the fallback's the same way.
            if (jObj.has("key")) {
                String file_url;
                if (manager.uploadType == 1) {//非题目上传
                    file_url = "http://7xjd7j.com2.z0.glb.qiniucdn.com/" + jObj.getString("key");
                } else if (manager.uploadType == 2) {//头像上传
                    file_url = "http://7xjfrp.com2.z0.glb.qiniucdn.com/" + jObj.getString("key");
                } else {
                    file_url = "http://7tsz16.com2.z0.glb.qiniucdn.com/" + jObj.getString("key");
                }
                jObj.accumulate("result", 1);
                jObj.accumulate("file", file_url);
            } else {
                jObj.accumulate("result", 0);
            }
            result = jObj.toString();
        } catch (Exception e) {
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    private String generateKey(String userImage) {
        String key = UUID.randomUUID().toString();
        // The key is a random UUID plus the file extension, so /sdcard/a.jpg gives <uuid>.jpg; the
        // path must contain a dot, since lastIndexOf returns -1 otherwise and substring(-1)
        // throws.
        key += userImage.substring(userImage.lastIndexOf('.'));
        return key;
    }

    private String uploadTokenExpired(String url, String image) {
        String result = null;
        HttpClient httpclient = new DefaultHttpClient();
        //设置参数
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost httpost = new HttpPost(url);
        try {
            File file = new File(image);
            MultipartEntity mpe = new MultipartEntity();
            ContentBody cbFile = new FileBody(file);
            mpe.addPart("file", cbFile);
            mpe.addPart("uid", new StringBody(JalrevexApplication.getInstance().getUid()));
            // The session is Base64-encoded and '=', '/' and '\n' are swapped for 1, 2 and 3;
            // Base64.DEFAULT inserts line breaks, a trailing one included, so the newline swap
            // matters.
            String session = Base64.encodeToString(JalrevexApplication.getInstance().getSession().getBytes(), Base64.DEFAULT);
            session = session.replace('=', '1');
            session = session.replace('/', '2');
            session = session.replace('\n', '3');
            mpe.addPart("key", new StringBody(session));
            httpost.setEntity(mpe);
            HttpResponse response = httpclient.execute(httpost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                result = EntityUtils.toString(resEntity);
            }
        } catch (Exception e) {
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    protected String uploadFile(String... p) {
        int t = 0;
        String filename = p[0];
        String param = p[1];

        // 检查文件是否存在，不存在的话等待一下
        File file = new File(filename);
        // Polls up to five times at 300 ms, about 1.5 seconds at most, and stops early if
        // interrupted.
        if (!file.exists()) {
            do {
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException ie) {
                    break;
                }
            } while (!file.exists() && ++t < 5);
        }

        // Returning null here skips the network calls that follow.
        if (isCancelled()) {
            return null;
        }

        String key = generateKey(filename);
        String token = getQiniuToken(key, param);
        if (isCancelled()) {
            return null;
        }

        String result = null;
        // A token that StringUtils.isEmpty rejects sends the file to the fallback endpoint, which
        // authenticates with uid and session instead.
        if (StringUtils.isEmpty(token)) {
            result = uploadTokenExpired("http://ocr.upload-service.example/upload/upload.php", filename);
        } else {
            result = uploadQiniu(filename, upKey, token);
        }
        if (isCancelled()) {
            return null;
        }

        String fileUrl = null;
        try {
            JSONObject jObject = new JSONObject(result);
            // Only a positive result yields a URL; result 0, a reply without file, or null or
            // malformed text all give null.
            if (jObject.optInt("result") > 0) {
                fileUrl = jObject.getString("file");
            }
        } catch (Exception e) {
            ;
        }

        return fileUrl;
    }

    @Override
    protected void onResult(Object obj) {
        deliverResult((String) obj);
    }

    protected void deliverResult(String result) {
        // Removing the timeout first stops the runnable armed in startUpload from running after a
        // result has arrived.
        manager.handler.removeCallbacks(manager.timeoutRunnable);
        this.result = result;
        // Success means a non-empty URL; with no listener attached, the result only stays in
        // this.result for UploadManager.deliverResult.
        boolean success = !TextUtils.isEmpty(result);
        DailyReportManager.getInstance().getBaseRecord().getUploadRecord().onUploadFinish(success);
        UploadListener listener = manager.getListener();
        if (listener != null) {
            manager.handler.post(new UploadResultRunnable(this, result, listener));
        }
    }

    @Override
    protected Object doInBackground(Object[] p) {
        return uploadFile((String[]) p);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Pairs with onUploadFinish in deliverResult for the daily upload statistics.
        DailyReportManager.getInstance().getBaseRecord().getUploadRecord().onUploadStart();
    }
}
