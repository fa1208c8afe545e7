/*
 * Wraps the fused location client's last-location task in an RxJava Maybe, so callers get one
 * location, nothing, or an error.
 */
package com.cynovik.guide.util;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;

import io.reactivex.Maybe;

public final class LocationUtil {
    private LocationUtil() {
    }

    /**
     * The last known location; completes empty when there is none. Needs the location permission.
     */
    @SuppressWarnings("MissingPermission")
    public static Maybe<Location> currentLocation(FusedLocationProviderClient client) {
        // Maybe.create is lazy: the location request runs only when the Maybe is subscribed, and
        // again for each subscription.
        return Maybe.create(emitter -> client.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        emitter.onSuccess(location);
                    } else {
                        // A null result means there is no last fix; completing empty lets callers
                        // tell this apart from a failure.
                        emitter.onComplete();
                    }
                })
                .addOnFailureListener(emitter::onError));
    }
}
