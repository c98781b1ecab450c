package com.jalrevex.math.module;

import java.io.Serializable;
import java.util.List;

/**
 * A favourite question. Two favourites are the same when their detail-page URLs (entryId) are.
 */
public class Favorite implements Serializable {

    /**
     * This is fixed so that the serialized form read back from an intent extra keeps matching this
     * class.
     */
    private static final long serialVersionUID = 1L;

    public long id;
    /**
     * The detail page's URL.
     */
    public String entryId;
    /**
     * The question's HTML.
     */
    public String question;
    public List<String> options;
    /**
     * The subject's code, such as "math".
     */
    public String subjectCode;
    public int subjectId;
    public long timeMillis;

    @Override
    public boolean equals(Object o) {
        // Only entryId counts. Favourites with different ids but the same URL are equal, in line
        // with the UNIQUE url column.
        return o instanceof Favorite && (entryId == null ? ((Favorite) o).entryId == null
                : entryId.equals(((Favorite) o).entryId));
    }

    @Override
    public int hashCode() {
        // This matches equals: a null entryId hashes to 0.
        return entryId == null ? 0 : entryId.hashCode();
    }
}
