/*
 * Stores downloaded guide contents as files named after the guide id and signals observers when
 * that set changes. Whether a guide is downloaded is decided only by whether its file exists.
 * download, deleteAll and observeCacheStatus work together through the same subject.
 */
package com.cynovik.sdk.core;

import com.cynovik.sdk.core.model.LfyCatalogItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;

// A downloaded guide is the file guides/{id} in the app's storage.
class DownloadManager implements LfyMaster.LfyDownloadManager {
    /**
     * Built from LfyMaster.getInstance(), so it needs LfyMaster.init to have set the instance
     * first.
     */
    private final File mDir = new File(LfyMaster.getInstance().getContext().getFilesDir(), "guides");
    private final Subject<LfyMaster.LfyDownloadManager> mCacheStatus =
            PublishSubject.<LfyMaster.LfyDownloadManager>create().toSerialized();

    private File getFile(LfyCatalogItem item) {
        return new File(mDir, item.getId());
    }

    @Override
    public boolean isDownloadedItem(LfyCatalogItem item) {
        return getFile(item).exists();
    }

    @Override
    public boolean hasCachedAnyGuide() {
        // list() returns null when the directory was never created, which counts as no cached
        // guide.
        String[] names = mDir.list();
        return names != null && names.length > 0;
    }

    @Override
    public Observable<LfyMaster.LfyDownloadManager> observeCacheStatus() {
        // Events arrive on the main thread. Nothing is replayed to late subscribers.
        return mCacheStatus.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable download(LfyCatalogItem item) {
        // The returned Completable is lazy: nothing is fetched until the caller subscribes.
        return Completable.fromAction(() -> {
            LfyMaster.getInstance().fetch("/guides/" + item.getId() + "/content/", getFile(item));
            // Reached only after the file is written, so a failed download sends no cache event
            // and the error goes to the subscriber.
            mCacheStatus.onNext(this);
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void deleteAll() {
        // This runs on the calling thread; from the delete dialog, that is the main thread.
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // Observers are notified even when the directory was empty or missing.
        mCacheStatus.onNext(this);
    }
}
