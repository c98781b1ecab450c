/*
 * Checks HistoryActivity against rows written straight into HistoryTable through the content
 * resolver. The first test stores three searches, reads the list through rows(), filters it by
 * typing in the search field and clicks each row to check the intent it starts; it leaves its rows
 * behind. The second runs SaveHistoryTask on a page that yields no keyword and then deletes every
 * history row.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.TestSupport;
import com.jalrevex.math.content.HistoryTable;
import com.jalrevex.math.module.History;
import com.jalrevex.math.module.HistoryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/**
 * History: lists the searches made (as the typed and photo searches store them), filters them by
 * keyword and reopens one.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    static void store(History history) {
        JalrevexApplication.getInstance().getContentResolver().insert(HistoryTable.CONTENT_URI, history.toContentValues());
    }

    /**
     * Waits until both the adapter count and the ListView's laid-out children reach count, since
     * the adapter can change before the rows are drawn; texts are joined with '|'. Each row gives
     * two texts, so for three rows the keywords sit at 0, 2 and 4 and the third row's second text
     * at 5.
     */
    static String rows(final ListView list, final int count) throws Exception {
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == count && list.getChildCount() == count);
        return String.join("|", TestSupport.texts(list));
    }

    @Test
    public void listsFiltersAndReopensSearches() throws Exception {
        long now = System.currentTimeMillis();
        Calendar march5 = Calendar.getInstance();
        march5.set(2020, Calendar.MARCH, 5, 10, 0);
        // Set at a fixed past day, with 99 in its seventh argument; its row is the one that later
        // opens CompositionActivity.
        store(new History(1, "春眠不觉晓", "", "", 0, march5.getTimeInMillis(), 99, HistoryType.NONE));
        store(new History(1, "2x+3=7", "", "", 0, now - 1000, 0, HistoryType.NONE));
        store(new History(2, "解方程：2x+3=7", "/sdcard/studyapp/Camera/a1.jpg",
                "http://ocr.upload-service.example/upload/files/a1.jpg", 0, now, 1, HistoryType.fromCode(1)));

        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(JalrevexApplication.getInstance(), HistoryActivity.class)).setup();
        HistoryActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.content);
        // Stored out of order but listed newest first: the photo search (now), the typed one (now
        // - 1000), then the dated one.
        String[] rows = rows(list, 3).split("\\|");
        assertEquals("解方程：2x+3=7", rows[0]);
        assertEquals("2x+3=7", rows[2]);
        assertEquals("春眠不觉晓|三月5日", rows[4] + "|" + rows[5]);

        // typing in the header filters, and a reload while filtering keeps the filtered list
        EditText search = (EditText) activity.findViewById(R.id.search);
        search.setText("2x");
        assertEquals("解方程：2x+3=7", rows(list, 2).split("\\|")[0]);
        // After pause and resume, waiting until the wall clock passes one more second gives a
        // reload time to land, and the list must still hold the two filtered rows.
        controller.pause().resume();
        final long later = System.currentTimeMillis() + 1000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > later);
        rows(list, 2);
        search.setText("");
        rows(list, 3);

        // a photo search reopens its answer page from the history, a typed one its answer list
        list.getChildAt(0).performClick();
        // Child 0 is the photo search: its intent marks isHistory and carries both the local image
        // path and the upload address.
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getBooleanExtra("isHistory", false));
        assertEquals("/sdcard/studyapp/Camera/a1.jpg", photo.getStringExtra("args-image-path"));
        assertEquals("http://ocr.upload-service.example/upload/files/a1.jpg", photo.getStringExtra("args-raw-image-path"));
        list.getChildAt(1).performClick();
        Intent typed = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals("2x+3=7", typed.getStringExtra("search_key"));
        list.getChildAt(2).performClick();
        assertEquals(CompositionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** An answer page without its hidden keyword still stores its search, with no keyword. */
    @Test
    public void answerPageWithoutItsKeywordIsStoredWithNone() throws Exception {
        // The HTML holds only an empty-result paragraph; the task is still expected to write one
        // row for the image path.
        new SaveHistoryTask().start("<html><body><p class=\"empty\">没有找到相关题目</p></body></html>",
                "/sdcard/studyapp/Camera/b1.jpg", 1, "http://ocr.upload-service.example/upload/files/b1.jpg");
        TestSupport.idleUntil(() -> CameraActivityTest.historyRows("/sdcard/studyapp/Camera/b1.jpg") == 1);
        // Nothing stands before the '|', so the stored keyword is empty while the upload address
        // is kept.
        assertEquals("|http://ocr.upload-service.example/upload/files/b1.jpg",
                CameraActivityTest.history("/sdcard/studyapp/Camera/b1.jpg"));
        // Deletes every history row, not only this one, so no later test sees them.
        JalrevexApplication.getInstance().getContentResolver().delete(HistoryTable.CONTENT_URI, null, null);
    }
}
