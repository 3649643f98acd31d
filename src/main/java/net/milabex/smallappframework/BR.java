package net.milabex.smallappframework;

/**
 * The framework's bindable ids, with the same numbers as the app's BR.
 */
public class BR {
    public static final int _all = 0;
    public static final int data = 3;
    public static final int focusable = 5;
}
