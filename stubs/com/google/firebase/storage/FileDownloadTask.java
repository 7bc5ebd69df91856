/*
 * Stand-in for Firebase Cloud Storage's FileDownloadTask; not the real SDK. Here only the holder
 * of TaskSnapshot: StorageReference.getFile returns a play-services Task of it.
 */
package com.google.firebase.storage;

/**
 * A download into a local file.
 */
public class FileDownloadTask {

    private FileDownloadTask() {
    }

    /**
     * The outcome of a finished download.
     */
    public static class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
