package com.cynovik.guide;

public final class Constants {
    /** Shows the drawer's redeem entry. */
    public static final boolean SHOW_REDEEM = true;

    private Constants() {
    }
}
