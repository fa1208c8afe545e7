package com.cynovik.guide;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.cynovik.sdk.core.LfyMaster;

public class GuideApp extends Application {
    public static boolean sIsDarkNavBar;
    /** Set from a launching link; the guide list opens or redeems it, then clears it. */
    public static String sBranchOpenGuideId;
    public static String sBranchInvitation;

    public static boolean isLauschtour() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Placeholder options: there is no Firebase project; Crashlytics collection is off in the manifest.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setApiKey("A00000000000000000000000000000000000000")
                    .setProjectId("cynovik-guide")
                    .build());
        }
        // No native code: the Java decoders are enough here.
        Fresco.initialize(this, null, null, false);
        LfyMaster.init(this, System.getProperty("cynovik.server", getString(R.string.server_path)));
    }

    /**
     * Reads a link such as cynovik://open?guide=g1 or cynovik://open?invitation=CODE.
     */
    public static void readLink(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null && uri.isHierarchical()) {
            sBranchOpenGuideId = uri.getQueryParameter("guide");
            sBranchInvitation = uri.getQueryParameter("invitation");
        }
    }
}
