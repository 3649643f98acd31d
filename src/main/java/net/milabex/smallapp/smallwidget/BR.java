package net.milabex.smallapp.smallwidget;

/**
 * Ids of the bindable properties and layout variables, in the data-binding compiler's alphabetical
 * order.
 */
public class BR {
    public static final int _all = 0;
    public static final int adLimit = 1;
    public static final int adReady = 2;
    public static final int data = 3;
    public static final int editMode = 4;
    public static final int focusable = 5;
    public static final int icon = 6;
    public static final int name = 7;
    public static final int vm = 8;
}
