/*
 * Sets up and holds the single SDK instance. This includes the server base path, a shared HTTP
 * client, an installation id, and the catalog, marker, download, announcement and payment
 * managers. init must run before any getInstance call, because getInstance simply returns the
 * stored field and the managers' constructors read it. get and fetch perform blocking HTTP GETs
 * against the base path, so callers run them off the main thread. The managers reach the network
 * and files through them.
 */
package com.cynovik.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.cynovik.sdk.core.model.MapMarker;
import com.cynovik.sdk.core.model.MenuItem;
import com.cynovik.sdk.core.payment.IPaymentResultDelegate;

import org.apache.commons.lang3.StringUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LfyMaster {
    /**
     * Null until init runs; calling init again replaces the instance and all of its managers.
     */
    private static LfyMaster sInstance;
    private Context mContext;
    private String mServerPath;
    private OkHttpClient mOkHttpClient;
    private String mUserId;
    private LfyCatalogManager mCatalogManager;
    private LfyMarkerManager mMarkerManager;
    private LfyDownloadManager mDownloadManager;
    private LfyAnnouncementManager mAnnouncementManager;
    private LfyPaymentManager mPaymentManager;

    public static void init(Context context, String serverPath) {
        LfyMaster master = new LfyMaster();
        // The application context is kept so that the long-lived managers never hold an activity.
        master.mContext = context.getApplicationContext();
        // A trailing slash is removed so that paths that start with "/" join cleanly. For example,
        // "x/" becomes "x", and get("/catalog/") then requests "x/catalog/".
        master.mServerPath = StringUtils.removeEnd(serverPath, "/");
        master.mOkHttpClient = new OkHttpClient();
        // installation id, kept across starts
        SharedPreferences prefs = master.mContext.getSharedPreferences("lfy", Context.MODE_PRIVATE);
        // The id is read back on every start; a new random UUID is made only when none is stored
        // yet.
        master.mUserId = prefs.getString("user_id", null);
        if (master.mUserId == null) {
            master.mUserId = UUID.randomUUID().toString();
            // apply() writes in the background, and the id is already in memory for this run.
            prefs.edit().putString("user_id", master.mUserId).apply();
        }
        // the managers look the master up, so it is set first
        sInstance = master;
        // Creating CatalogManager and MarkerManager can parse their saved JSON files on this
        // thread, inside these constructors.
        master.mAnnouncementManager = new AnnouncementManager();
        master.mCatalogManager = new CatalogManager();
        master.mMarkerManager = new MarkerManager();
        master.mDownloadManager = new DownloadManager();
        // BraintreeManager asks for the payment manager on an io thread while it is built;
        // getPaymentManager waits for this block
        synchronized (master) {
            master.mPaymentManager = new PaymentManager(master.mContext);
        }
    }

    public static LfyMaster getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public LfyCatalogManager getCatalogManager() {
        return mCatalogManager;
    }

    public LfyMarkerManager getMarkerManager() {
        return mMarkerManager;
    }

    public LfyDownloadManager getDownloadManager() {
        return mDownloadManager;
    }

    public LfyAnnouncementManager getAnnouncementManager() {
        return mAnnouncementManager;
    }

    /**
     * Synchronized on the same object as init's block, so a caller blocks until mPaymentManager is
     * assigned.
     */
    public synchronized LfyPaymentManager getPaymentManager() {
        return mPaymentManager;
    }

    /**
     * Always "en"; LfyCatalogItem.getDefaultLocale picks resources by this key.
     */
    public String getDefaultLocale() {
        return "en";
    }

    public String getServerPath() {
        return mServerPath;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public String getUserId() {
        return mUserId;
    }

    // GET {base}{path}; a non-2xx answer fails
    byte[] get(String path) throws IOException {
        // The path is appended to the base as given, so it must start with "/".
        Request request = new Request.Builder().url(mServerPath + path).build();
        try (Response response = mOkHttpClient.newCall(request).execute()) {
            // An HTTP error such as 404 turns into an IOException, which the managers' error
            // handlers log.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + path);
            }
            // The whole body is read into memory before the response closes.
            return response.body().bytes();
        }
    }

    // GET {base}{path} into file; a failed request leaves the file as it was
    void fetch(String path, File file) throws IOException {
        // write runs only after get has returned the whole body, so an error leaves the old file
        // untouched.
        write(file, get(path));
    }

    static void write(File file, byte[] data) throws IOException {
        // Creates the managers' directories on first use. Files.write then replaces any old
        // content.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    public interface LfyCatalogManager {
        boolean isInitialized();
        void checkUpdate();
        List<LfyCatalogItem> getCatalogItems();
        List<MenuItem> getMenus();
        Observable<LfyCatalogManager> observeUpdates();
        LfyCatalogItem findGuideById(String id);
        LfyCatalogItem.Category getCategory(int id);
    }

    public interface LfyMarkerManager {
        boolean isInitialized();
        void checkUpdate();
        List<MapMarker> getMarkers();
        Observable<LfyMarkerManager> observeUpdates();
    }

    public interface LfyDownloadManager {
        boolean isDownloadedItem(LfyCatalogItem item);
        boolean hasCachedAnyGuide();
        Observable<LfyDownloadManager> observeCacheStatus();
        Completable download(LfyCatalogItem item);
        void deleteAll();
    }

    public interface LfyAnnouncementManager {
        void checkUpdate(int blogId);
        boolean isInitialized(int blogId);
        File getAnnouncementFile(int blogId);
        Observable<LfyAnnouncementManager> observeUpdates();
    }

    public interface LfyPaymentManager {
        String getStoreName();
        boolean isGuideBought(LfyCatalogItem item);
        String getPrice(LfyCatalogItem item);
        String getCurrency(LfyCatalogItem item);
        void pay(Activity activity, LfyCatalogItem item, IPaymentResultDelegate delegate);
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
