/*
 * Stand-in for Firebase Cloud Storage's UploadTask; not the real SDK. Here only the holder of
 * TaskSnapshot: StorageReference.putFile returns a play-services Task of it.
 */
package com.google.firebase.storage;

/**
 * An upload.
 */
public class UploadTask {

    private UploadTask() {
    }

    /**
     * The outcome of a finished upload.
     */
    public static class TaskSnapshot {
        private final StorageMetadata metadata;
        private final long bytes;

        TaskSnapshot(StorageMetadata metadata, long bytes) {
            this.metadata = metadata;
            this.bytes = bytes;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
