/*
 * Wraps the announcement manager for one fixed blog id, 0. checkUpdate starts a background
 * download of that blog, and isBlogAvailable reports whether any copy of it is already on disk.
 */
package com.cynovik.guide.manager;

import com.cynovik.sdk.core.LfyMaster;

/**
 * The app's own blog: announcement 0, shown by BlogActivity.
 */
public class BlogManager {
    private static final BlogManager INSTANCE = new BlogManager();
    private static final int BLOG_ID = 0;

    public static BlogManager getInstance() {
        return INSTANCE;
    }

    public void checkUpdate() {
        LfyMaster.getInstance().getAnnouncementManager().checkUpdate(BLOG_ID);
    }

    public boolean isBlogAvailable() {
        // This stays true after a failed update if an earlier download left the file, so the page
        // shown may be an old one.
        return LfyMaster.getInstance().getAnnouncementManager().isInitialized(BLOG_ID);
    }
}
