/*
 * Shared string keys, action names and tags used across screens, plus the request code for getting
 * a filter and the text labels for the debug and system types.
 */
package com.teldario.myapps.model;

public class Consts {
    public static final String PACKAGE = "PACKAGE";
    public static final String SEPARATOR = ":";
    public static final String EN_LABEL = "EN_LABEL";
    public static final String LABEL = "LABEL";
    public static final String INSTALL = "INSTALL";
    public static final String UPDATE = "UPDATE";
    public static final String UNSORTED = "UNSORTED";

    public static final String ACT_FILTER = "FILTER";
    public static final String ACT_SORT = "SORT";

    public static final int GET_FILTER_REQUEST = 123;
    public static final String INTENT_KEY_NEW_FILTER = "INTENT_KEY_NEW_FILTER";
    public static final String FILTER_FRAGMENT_TAG = "FILTER_FRAGMENT_TAG";

    public static final String APP_TYPE_STR_DEBUG = "Debug";
    public static final String APP_TYPE_STR_SYSTEM = "System";

}
