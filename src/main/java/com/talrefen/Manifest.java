/*
 * Holds one custom permission name, MAPS_RECEIVE, as a constant string.
 */
package com.talrefen;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.talrefen.Chat.permission.MAPS_RECEIVE";
    }
}
