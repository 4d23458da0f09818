/*
 * Glide Key made from a MIME type, a modification time and a version number; the disk digest,
 * equals and hashCode all use these three fields.
 */
package app.signature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class MediaStoreSignature implements Key {
    @NonNull
    private final String mimeType;
    private final long dateModified;
    private final int version;

    public MediaStoreSignature(@Nullable String mimeType, long dateModified, int version) {
        // Null becomes the empty string, so null and "" give equal keys and mimeType is never null
        // afterwards.
        this.mimeType = mimeType == null ? "" : mimeType;
        this.dateModified = dateModified;
        this.version = version;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Twelve bytes: the 8-byte long, then the 4-byte int, big-endian by ByteBuffer default;
        // e.g. dateModified 1 and version 2 give seven zero bytes, 01, three zero bytes, 02.
        byte[] dateModifiedBytes = ByteBuffer.allocate(12).putLong(this.dateModified).putInt(this.version).array();
        messageDigest.update(dateModifiedBytes);
        messageDigest.update(this.mimeType.getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Same object short-circuits; otherwise the exact class must match, so a subclass instance
        // never equals this one.
        if (this == o) {
            return true;
        } else if (o != null && MediaStoreSignature.class == o.getClass()) {
            MediaStoreSignature other = (MediaStoreSignature) o;
            if (this.dateModified != other.dateModified) {
                return false;
            } else if (this.version != other.version) {
                return false;
            } else {
                return this.mimeType.equals(other.mimeType);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.mimeType.hashCode();
        // Folds the long's high and low halves with XOR; e.g. 0x100000002 contributes 1 ^ 2 = 3.
        result = 31 * result + (int) (this.dateModified ^ this.dateModified >>> 32);
        result = 31 * result + this.version;
        return result;
    }
}
