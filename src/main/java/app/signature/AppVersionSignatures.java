/*
 * Builds a Glide Key from the app's package version code and caches one key per package name, so
 * callers in the process share the same key. getSignature looks in the cache and on a miss builds
 * the key through createSignature, getPackageInfo and getVersionString. It then stores the key
 * with putIfAbsent; clearCache empties the map.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class AppVersionSignatures {
    private static final String TAG = "AppVersionSignature";
    /**
     * Keyed by package name; the concurrent map lets getSignature run from several threads without
     * locking.
     */
    private static final ConcurrentMap<String, Key> signatureCache = new ConcurrentHashMap<>();

    private AppVersionSignatures() {
    }

    @Nullable
    private static PackageInfo getPackageInfo(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }

    @NonNull
    private static String getVersionString(@Nullable PackageInfo packageInfo) {
        // A missing PackageInfo yields a random UUID, so the key differs per process and stays
        // fixed only while it sits in the cache.
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    @NonNull
    public static Key getSignature(@NonNull Context context) {
        String packageName = context.getPackageName();
        Key result = signatureCache.get(packageName);
        if (result == null) {
            result = createSignature(context);
            // If another thread stored a key first, putIfAbsent returns that key and it wins, so
            // callers never get two keys for one package.
            Key alreadySet = signatureCache.putIfAbsent(packageName, result);
            if (alreadySet != null) {
                result = alreadySet;
            }
        }

        return result;
    }

    @NonNull
    private static Key createSignature(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        String versionCode = getVersionString(packageInfo);
        return new ObjectKey(versionCode);
    }

    @VisibleForTesting
    static void clearCache() {
        signatureCache.clear();
    }
}
