package com.cynovik.guide;

/**
 * Build switches (no Gradle here to generate them).
 */
public final class BuildConfig {
    public static final boolean USE_NEW_GUIDE_DETAIL = false;
    public static final boolean ENABLE_DIRECTIONS = true;
    /** Address of the drawer's feedback entry; null hides that entry. */
    public static final String CONTACT_EMAIL = "info@example.com";
    public static final boolean SHOW_REDEEM_AT_BOTTOM = true;
    public static final boolean UI_USE_MAP_FRONTPAGE = false;

    private BuildConfig() {
    }
}
