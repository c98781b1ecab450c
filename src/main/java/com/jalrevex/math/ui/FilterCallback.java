/*
 * Decides, item by item, whether ListFilter keeps a source item; it is also called once more with
 * a null item at the end.
 */
package com.jalrevex.math.ui;

import java.util.List;

public interface FilterCallback {
    boolean accept(List dest, Object src, String constraint);
}
