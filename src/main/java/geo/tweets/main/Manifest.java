/*
 * Permission name strings for this app's GCM C2D_MESSAGE and MAPS_RECEIVE permissions, grouped in
 * a nested class.
 */
package geo.tweets.main;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="geo.tweets.main.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="geo.tweets.main.permission.MAPS_RECEIVE";
    }
}
