/*
 * Downloads each blog's HTML page to a local file and tells observers when an update attempt ends.
 * checkUpdate fetches on an io thread and writes the file only after the whole response has
 * arrived. Readers find the file through getAnnouncementFile and check isInitialized.
 */
package com.cynovik.sdk.core;

import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;

// Each blog's announcements are kept as announcements/{blogId}.html in the app's storage.
class AnnouncementManager implements LfyMaster.LfyAnnouncementManager {
    private static final String TAG = "AnnouncementManager";
    /**
     * The field initializers call LfyMaster.getInstance(), so this class must be built only after
     * LfyMaster.init has set the instance.
     */
    private final File mDir = new File(LfyMaster.getInstance().getContext().getFilesDir(), "announcements");
    /**
     * Serialized because onNext is called from io threads, possibly from several updates at once.
     */
    private final Subject<LfyMaster.LfyAnnouncementManager> mUpdates =
            PublishSubject.<LfyMaster.LfyAnnouncementManager>create().toSerialized();

    @Override
    public void checkUpdate(int blogId) {
        // Each call starts its own request; calling twice for the same id downloads twice and
        // notifies twice.
        Completable.fromAction(() -> LfyMaster.getInstance()
                .fetch("/announcements/" + blogId + "/", getAnnouncementFile(blogId)))
                .subscribeOn(Schedulers.io())
                .doOnError(e -> Log.e(TAG, "update of blog " + blogId + " failed", e))
                .onErrorComplete()
                // failed updates are announced too
                .subscribe(() -> mUpdates.onNext(this));
    }

    @Override
    public boolean isInitialized(int blogId) {
        // Presence of the file is the only test; its content is not read.
        return getAnnouncementFile(blogId).exists();
    }

    @Override
    public File getAnnouncementFile(int blogId) {
        return new File(mDir, blogId + ".html");
    }

    @Override
    public Observable<LfyMaster.LfyAnnouncementManager> observeUpdates() {
        // Observers get events on the main thread and only for updates that end after they
        // subscribe; a PublishSubject replays nothing.
        return mUpdates.observeOn(AndroidSchedulers.mainThread());
    }
}
