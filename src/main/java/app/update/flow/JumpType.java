package app.update.flow;

import android.util.SparseArray;

public enum JumpType {
    UNKNOWN(-1), GP(1), SHAREIT(2) ,MANUAL(3);

    public static SparseArray<JumpType> codeMap = new SparseArray<JumpType>();
    static {
        for(JumpType t : values()) {
            codeMap.put(t.code, t);
        }
    }

    public int code;

    JumpType(int code) {
        this.code = code;
    }

    /**
     * Codes other than 1, 2 and 3 give UNKNOWN: the -1 from missing upgrade info, and the 0 from a
     * missing or unknown jumpType.
     */
    public static JumpType fromCode(int code) {
        return codeMap.get(code, UNKNOWN);
    }
}
