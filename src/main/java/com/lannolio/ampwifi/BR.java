/*
 * Holds the integer ids under which layout variables and observable properties are registered with
 * bindings. IconHeadingBinding.setVariable compares incoming ids against model and handler.
 */
package com.lannolio.ampwifi;

/**
 * What the data-binding compiler would generate: the ids of the bindable properties and layout
 * variables. The values are those the code uses as literals. Where bindings give one id to
 * variables of different names, each name is listed with that id.
 */
public class BR {
    /**
     * 0 stands for all properties at once.
     */
    public static final int _all = 0;
    public static final int actionText1 = 1;
    public static final int actionText2 = 2;
    /**
     * aboutHandler equals host, and nexusHandler equals noResultsHandler, so a check against one
     * name also matches the other.
     */
    public static final int aboutHandler = 3;
    public static final int host = 3;
    public static final int body = 4;
    public static final int nexusHandler = 5;
    public static final int noResultsHandler = 5;
    public static final int cardBackgroundColor = 6;
    public static final int heading = 7;
    public static final int endpoint = 8;
    public static final int icon = 9;
    public static final int iconRes = 10;
    public static final int presenter = 11;
    public static final int active = 12;
    public static final int online = 13;
    public static final int connectionState = 14;
    public static final int line1 = 15;
    public static final int line2 = 16;
    public static final int line3 = 17;
    /**
     * Three names share 18, so a setVariable check against viewModel also matches connection and
     * info.
     */
    public static final int viewModel = 18;
    public static final int connection = 18;
    public static final int info = 18;
    public static final int title = 19;
    public static final int subheading = 20;
    public static final int handler = 21;
    public static final int model = 22;
}
