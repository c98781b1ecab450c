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
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;

/**
 * Photo search: pick a picture, crop it, upload it, show its answer page and keep it in the history.
 */
@RunWith(RobolectricTestRunner.class)

public class CameraActivityTest {

    @Test
    public void pickedPhotoIsCroppedUploadedAnsweredAndSaved() throws Exception {
        TestSupport.startServer();
        File picture = new File(JalrevexApplication.getInstance().getCacheDir(), "page.jpg");
        Files.write(picture.toPath(), jpeg(300, 400));

        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(JalrevexApplication.getInstance(), CameraActivity.class)).setup().get();
        camera.findViewById(R.id.btn_pick_image).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.idleUntil(() -> camera.findViewById(R.id.btn_crop) != null
                && camera.findViewById(R.id.crop_view).getWidth() > 0);
        View cropView = camera.findViewById(R.id.crop_view);
        // the screen draws the mask once (the crop frame is set up on the first draw)
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));

        camera.findViewById(R.id.btn_crop).performClick();
        Intent result = TestSupport.nextStarted(camera);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        final String cropped = result.getStringExtra("args-image-path");
        assertTrue(new File(cropped).length() > 0);
        assertTrue(camera.isFinishing());

        ResultActivity answer = TestSupport.launch(result);
        final ShadowWebView web = shadowOf((WebView) answer.findViewById(R.id.web));
        TestSupport.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("client_data"));
        String log = String.join("\n", StandInServer.log());
        assertTrue(log, log.contains("GET www.homework-app.example/security/7niutoken"));
        assertTrue(log, log.matches("(?s).*upload \\S+_" + new File(cropped).getName() + " .*"));
        assertTrue(log, log.contains("GET www.app-server.example/union?"));

        TestSupport.idleUntil(() -> historyRows(cropped) == 1);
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
        assertEquals(camera.getBitmap().getWidth() * 3 / 4, camera.getBitmap().getHeight());

        camera.findViewById(R.id.btn_retake).performClick();
        TestSupport.idleUntil(() -> camera.findViewById(R.id.btn_retake) == null);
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
        camera.onCropFinished(false, path);
        // the upload does not end within the network timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        ResultActivity answer = TestSupport.launch(shadowOf(camera).getNextStartedActivity());
        final View error = DetailActivityTest.errorView(answer);
        TestSupport.idleUntil(() -> error.isShown());
        final ShadowWebView web = shadowOf((WebView) answer.findViewById(R.id.web));
        assertEquals(null, web.getLastLoadDataWithBaseURL());

        int uploads = uploads(path);
        error.performClick();
        TestSupport.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals(uploads + 1, uploads(path));
        assertTrue(answer.findViewById(R.id.web).isShown());
    }

    static int uploads(String path) {
        int n = 0;
        for (String line : StandInServer.log()) {
            n += line.startsWith("upload ") && line.contains("_" + new File(path).getName() + " ") ? 1 : 0;
        }
        return n;
    }

    static byte[] jpeg(int width, int height) {
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(page).drawColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static int historyRows(String imagePath) {
        Cursor c = JalrevexApplication.getInstance().getContentResolver().query(HistoryTable.CONTENT_URI, null,
                "img_url=?", new String[]{imagePath}, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
