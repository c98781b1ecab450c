package com.jalrevex.math.ui;

import android.graphics.Bitmap;

/**
 * Interface the search activity implements so result views can read the current search: key,
 * finish state, raw image path, source URL, image and OCR sizes, bitmap, data type, subject, and
 * whether it was opened from history.
 */
public interface SearchHost {

    String getSearchKey();

    boolean isSearchFinished();

    String getRawImagePath();

    String getSrcUrl();

    int getImageWidth();

    int getOcrImageWidth();

    int getImageHeight();

    boolean isFromHistory();

    Bitmap getQuestionBitmap();

    int getSearchDataType();

    int getSubjectId();

    int getOcrImageHeight();
}
