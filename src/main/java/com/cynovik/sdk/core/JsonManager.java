package com.cynovik.sdk.core;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// A server JSON document kept on disk: the last good copy loads at start, checkUpdate replaces it.
abstract class JsonManager<T> {
    private static final String TAG = "JsonManager";
    private final String mPath;
    private final File mFile;
    private final Subject<T> mUpdates = PublishSubject.<T>create().toSerialized();

    JsonManager(String path, String fileName) {
        mPath = path;
        mFile = new File(LfyMaster.getInstance().getContext().getFilesDir(), fileName);
        // parse runs before the subclass constructor, so subclass fields have no initializers
        if (mFile.exists()) {
            try {
                parse(new JSONObject(new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8)), false);
            } catch (Exception e) {
                Log.e(TAG, "loading " + mFile + " failed", e);
            }
        }
    }

    // sets the state only once all of json is read; fresh is true for a server answer
    abstract void parse(JSONObject json, boolean fresh) throws JSONException;

    @SuppressWarnings("unchecked")
    public void checkUpdate() {
        Completable.fromAction(() -> {
            byte[] data = LfyMaster.getInstance().get(mPath);
            parse(new JSONObject(new String(data, StandardCharsets.UTF_8)), true);
            LfyMaster.write(mFile, data);
        }).subscribeOn(Schedulers.io())
                .doOnError(e -> Log.e(TAG, "update of " + mPath + " failed", e))
                .onErrorComplete()
                // failed updates are announced too
                .subscribe(() -> mUpdates.onNext((T) this));
    }

    public Observable<T> observeUpdates() {
        return mUpdates.observeOn(AndroidSchedulers.mainThread());
    }
}
