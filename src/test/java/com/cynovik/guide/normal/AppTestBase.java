package com.cynovik.guide.normal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.AfterClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Starts the content server stand-in and points the app at it; helpers to wait for the app's background work. */
public abstract class AppTestBase {
    protected static ContentServer sServer;

    protected static void startServer(String catalogFile) throws Exception {
        sServer = ContentServer.start(0, catalogFile);
        System.setProperty("cynovik.server", sServer.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Runs the main looper until the condition holds (network work runs on io threads). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A first start: the catalog and markers download, then Play services' dialog is answered OK. */
    protected static MainActivity startMain() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("download") == null
                || com.cynovik.sdk.core.LfyMaster.getInstance().getMarkerManager().isInitialized());
        activity.onActivityResult(MainActivity.REQUEST_CODE_GOOGLE_PLAY, Activity.RESULT_OK, null);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("list") != null
                || activity.getSupportFragmentManager().findFragmentByTag("map") != null);
        return activity;
    }
}
