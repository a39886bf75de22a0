package org.cocos2dx.lib;

public final class R {

    public static final class string {
        static {
            done = 0x7f0a002f;
            go = 0x7f0a0030;
            next = 0x7f0a0036;
            search = 0x7f0a003e;
            send = 0x7f0a003f;
        }

        public static final int done;
        public static final int go;
        public static final int next;
        public static final int search;
        public static final int send;
    }
}
