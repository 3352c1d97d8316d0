/*
 * Holds the push-message permission name as a compile-time constant.
 */
package com.jy.wuliu;

public final class Manifest {
    public static final class permission {
        /**
         * jpush
         */
        public static final String JPUSH_MESSAGE="com.jy.wuliu.permission.JPUSH_MESSAGE";
    }
}
