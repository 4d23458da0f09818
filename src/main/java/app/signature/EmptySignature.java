/*
 * Singleton Key that adds no bytes to the disk cache digest, for requests that need no extra
 * signature; getInstance returns the one shared instance.
 */
package app.signature;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {
    private static final EmptySignature EMPTY = new EmptySignature();

    private EmptySignature() {
    }

    @NonNull
    public static EmptySignature getInstance() {
        return EMPTY;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
