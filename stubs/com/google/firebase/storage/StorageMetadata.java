/*
 * Stand-in for Firebase Cloud Storage's StorageMetadata; not the real SDK.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * The custom metadata (key, value) of a stored file.
 */
public class StorageMetadata {

    final Map<String, String> customMetadata = new HashMap<>();

    StorageMetadata(Map<String, String> custom) {
        if (custom != null) {
            customMetadata.putAll(custom);
        }
    }

    /** The value kept under the key, or null. */
    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    /**
     * Makes metadata.
     */
    public static class Builder {
        private final Map<String, String> custom = new HashMap<>();

        public Builder setCustomMetadata(String key, String value) {
            custom.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(custom);
        }
    }
}
