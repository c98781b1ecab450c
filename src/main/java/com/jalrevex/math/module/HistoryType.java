package com.jalrevex.math.module;

/**
 * The type of a result page, the number after "&&&" in its client_data; pages of type 2 are filed
 * under subject 16 (SaveHistoryTask).
 */
public enum HistoryType {
    /**
     * The codes are saved in history rows, so renumbering them changes how saved rows read back.
     */
    NONE(0), QUESTION(1), SPECIAL(2);

    public final int code;

    HistoryType(int code) {
        this.code = code;
    }

    /**
     * An unknown code gives NONE.
     */
    public static HistoryType fromCode(int code) {
        for (HistoryType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return NONE;
    }
}
