/*
 * Runs CameraActivity with native graphics, so the JPEGs built by jpeg are really decoded, drawn
 * and compressed. A picture is picked or captured, cropped, passed by path to ResultActivity,
 * uploaded to StandInServer, and its answer is put in a WebView through loadDataWithBaseURL. The
 * history row is looked up by the cropped path. The tests cover two searches in a row keeping
 * separate rows and pictures, a captured photo scaled to the screen and dropped on retake, a
 * gallery entry that cannot be read, and an upload that times out, shows the error view and works
 * when retried. Upload counts come from the server's log.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.TestSupport;
import com.jalrevex.math.content.HistoryTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * Photo search: pick a picture, crop it, upload it, show its answer page and keep it in the history.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Test
    public void photosOfTwoQuestionsAreEachAnsweredAndSavedWithTheirOwnPicture() throws Exception {
        TestSupport.startServer();
        String[] first = search("page1.jpg", "解方程：2x+3=7");
        // the first answer stays open behind the second search, taken a while later (photos are named by the second)
        Thread.sleep(1000);
        String[] second = search("page2.jpg", "水的化学式是什么？");
        // firstQuestion takes the first question id linked from each answer page, so each photo's
        // text must lead to its own question.
        assertEquals("q1", firstQuestion(first[1]));
        assertEquals("q5", firstQuestion(second[1]));
        // The whole log is joined and passed as the assert message, so a failure shows every
        // request that was made.
        String log = String.join("\n", StandInServer.log());
        assertTrue(log, log.contains("GET http://www.homework-app.example/security/7niutoken"));
        // the search with the phone number or user id goes over TLS
        assertTrue(log, log.contains("GET https://www.app-server.example/union?"));

        // The history rows may be written after the answer page shows, so the test waits for
        // exactly one row per cropped path.
        TestSupport.idleUntil(() -> historyRows(first[0]) == 1 && historyRows(second[0]) == 1
                && history(second[0]).contains("化学式"));
        // the first row keeps its own text and uploaded picture
        assertTrue(history(first[0]), history(first[0]).matches(".*2x\\+3=7\\|.*_" + new File(first[0]).getName()));
        assertTrue(history(second[0]), history(second[0]).matches(".*化学式.*\\|.*_" + new File(second[0]).getName()));
    }

    /** Picks a photo of the text, crops it and waits for its answer page: the cropped path and the page. */
    private static String[] search(String name, String text) throws Exception {
        File picture = new File(JalrevexApplication.getInstance().getCacheDir(), name);
        Files.write(picture.toPath(), jpeg(480, 640, text));
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(JalrevexApplication.getInstance(), CameraActivity.class)).setup().get();
        // The pick button must send ACTION_PICK. The reply hands back the file's Uri, as a gallery
        // would.
        camera.findViewById(R.id.btn_pick_image).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waiting until crop_view has a width means it has been laid out, so it can be drawn at
        // its real size.
        TestSupport.idleUntil(() -> camera.findViewById(R.id.btn_crop) != null
                && camera.findViewById(R.id.crop_view).getWidth() > 0);
        View cropView = camera.findViewById(R.id.crop_view);
        // the screen draws the mask once (the crop frame is set up on the first draw)
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));

        camera.findViewById(R.id.btn_crop).performClick();
        // nextStarted idles until the crop and upload lead to an intent for ResultActivity. Its
        // args-image-path points to a non-empty cropped file.
        Intent result = TestSupport.nextStarted(camera);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        String cropped = result.getStringExtra("args-image-path");
        assertTrue(new File(cropped).length() > 0);
        assertTrue(camera.isFinishing());

        ResultActivity answer = TestSupport.launch(result);
        final ShadowWebView web = shadowOf((WebView) answer.findViewById(R.id.web));
        TestSupport.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        // Returns the cropped path first and the answer page's HTML second.
        return new String[]{cropped, web.getLastLoadDataWithBaseURL().data};
    }

    /** The id of the first question that an answer page lists, or null. */
    static String firstQuestion(String page) {
        // Matches the URL-encoded "detail?id=" followed by q and digits, so "detail%3Fid%3Dq1"
        // gives "q1". Only the first match is used.
        Matcher m = Pattern.compile("detail%3Fid%3D(q\\d+)").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void capturedPhotoGoesToCropAndRetakeGoesBackToTheCamera() throws Exception {
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(JalrevexApplication.getInstance(), CameraActivity.class)).setup().get();
        camera.findViewById(R.id.btn_take_photo).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its photo where the app asked
        shadowOf(camera.getContentResolver()).registerInputStream(
                (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(jpeg(400, 300)));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        TestSupport.idleUntil(() -> camera.findViewById(R.id.btn_retake) != null);
        // scaled to the screen, keeping its shape
        assertEquals(camera.getResources().getDisplayMetrics().widthPixels, camera.getBitmap().getWidth());
        // Because 300/400 = 3/4, the height must be three quarters of the width. For example, a
        // width of 480 gives 360.
        assertEquals(camera.getBitmap().getWidth() * 3 / 4, camera.getBitmap().getHeight());

        camera.findViewById(R.id.btn_retake).performClick();
        // Retake removes the retake button, shows the take-photo button again and clears the
        // bitmap.
        TestSupport.idleUntil(() -> camera.findViewById(R.id.btn_retake) == null);
        assertTrue(camera.findViewById(R.id.btn_take_photo).isShown());
        assertEquals(null, camera.getBitmap());

        // a gallery entry that is gone leaves the camera as it is
        camera.findViewById(R.id.btn_pick_image).performClick();
        // No stream is registered for this content Uri, so the picture cannot be read. After
        // idling, the screen and bitmap must be unchanged.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/999999")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.findViewById(R.id.btn_take_photo).isShown());
        assertEquals(null, camera.getBitmap());
    }

    @Test
    public void uploadTimedOutShowsErrorAndRetryUploadsAgain() throws Exception {
        TestSupport.startServer();
        final String path = new File(JalrevexApplication.getInstance().getCacheDir(), "slow.jpg").getPath();
        Files.write(new File(path).toPath(), jpeg(300, 400));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(JalrevexApplication.getInstance(), CameraActivity.class)).setup().get();
        // The crop result is given directly, skipping the pick and crop steps.
        camera.onCropFinished(false, path);
        // the upload does not end within the network timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // The upload still starts ResultActivity, and that screen is what shows the error.
        ResultActivity answer = TestSupport.launch(shadowOf(camera).getNextStartedActivity());
        final View error = DetailActivityTest.errorView(answer);
        TestSupport.idleUntil(() -> error.isShown());
        final ShadowWebView web = shadowOf((WebView) answer.findViewById(R.id.web));
        assertEquals(null, web.getLastLoadDataWithBaseURL());

        // Uploads are counted before the retry click, so exactly one more upload line must follow
        // it.
        int uploads = uploads(path);
        error.performClick();
        TestSupport.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        // a photo with no text finds nothing
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("没有找到相关题目"));
        assertEquals(uploads + 1, uploads(path));
        assertTrue(answer.findViewById(R.id.web).isShown());
    }

    static int uploads(String path) {
        int n = 0;
        for (String line : StandInServer.log()) {
            // An upload line counts when it has "_" plus the file's name followed by a space. The
            // space keeps a name that merely starts with this one from matching.
            n += line.startsWith("upload ") && line.contains("_" + new File(path).getName() + " ") ? 1 : 0;
        }
        return n;
    }

    static byte[] jpeg(int width, int height) {
        // An empty text gives a plain white page.
        return jpeg(width, height, "");
    }

    /** A white page with the text in black across its middle. */
    static byte[] jpeg(int width, int height, String text) {
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40);
        // The text is drawn at size 40 from x = 20, with its baseline at half the height. For a
        // height of 640, that baseline is at y = 320.
        canvas.drawText(text, 20, height / 2, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The page is compressed at quality 90, and the stream's bytes are what the tests write to
        // files or serve as a captured photo.
        page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The keyword and uploaded picture of the history row of the image, "KEYWORD|URL". */
    static String history(String imagePath) {
        Cursor c = JalrevexApplication.getInstance().getContentResolver().query(HistoryTable.CONTENT_URI, null,
                "img_url=?", new String[]{imagePath}, null);
        // Rows are matched on img_url equal to the given path, and only the first row is read. It
        // gives "" when no row matches.
        String row = c.moveToFirst() ? c.getString(c.getColumnIndex("keyword")) + "|" + c.getString(c.getColumnIndex("img_raw_url")) : "";
        c.close();
        return row;
    }

    static int historyRows(String imagePath) {
        Cursor c = JalrevexApplication.getInstance().getContentResolver().query(HistoryTable.CONTENT_URI, null,
                "img_url=?", new String[]{imagePath}, null);
        // The number of history rows whose img_url equals the path. The first test expects exactly
        // one per search.
        int n = c.getCount();
        c.close();
        return n;
    }
}
