/*
 * Stand-in for Firebase Cloud Storage, used by MainActivity and CommentDialog; not the real SDK.
 * A small working in-memory replacement of the server, one store per URL, kept for the life of
 * the process.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * One storage bucket: stored files by path, each with its metadata.
 */
public class FirebaseStorage {

    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    /** Stored files by path (no leading '/'). */
    final Map<String, StoredFile> files = new HashMap<>();

    private FirebaseStorage() {
    }

    /** The bucket at this URL; the same instance for the same URL. */
    public static synchronized FirebaseStorage getInstance(String url) {
        FirebaseStorage storage = INSTANCES.get(url);
        if (storage == null) {
            storage = new FirebaseStorage();
            INSTANCES.put(url, storage);
        }
        return storage;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /**
     * The bytes and metadata of one stored file.
     */
    static class StoredFile {
        final byte[] bytes;
        final StorageMetadata metadata;

        StoredFile(byte[] bytes, StorageMetadata metadata) {
            this.bytes = bytes;
            this.metadata = metadata;
        }
    }
}
