/*
 * Stand-in for Firebase Cloud Storage's StorageReference; not the real SDK.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A path in a FirebaseStorage bucket. Each operation is done at once; its task's listeners run on
 * the main thread. A failing task holds an IOException (FileNotFoundException when nothing is
 * stored at the path).
 */
public class StorageReference {

    private final FirebaseStorage storage;
    /** Keys joined by '/', without a leading '/'; "" for the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The reference at this path below this one ('/' separates names). */
    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String name : pathString.split("/")) {
            if (!name.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(name);
            }
        }
        return new StorageReference(storage, sb.toString());
    }

    /** The full path, starting with '/'. */
    public String getPath() {
        return "/" + path;
    }

    /** Stores the bytes of the local file (a file: Uri) here with the metadata (may be null). */
    public Task<UploadTask.TaskSnapshot> putFile(Uri fileUri, StorageMetadata metadata) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            if (fileUri.getPath() == null) {
                throw new FileNotFoundException("Not a file: " + fileUri);
            }
            byte[] bytes = readAll(fileUri.getPath());
            StorageMetadata stored = new StorageMetadata(
                    metadata == null ? null : metadata.customMetadata);
            synchronized (storage.files) {
                storage.files.put(path, new FirebaseStorage.StoredFile(bytes, stored));
            }
            source.setResult(new UploadTask.TaskSnapshot(stored, bytes.length));
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** Writes the bytes stored here into the destination file. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            byte[] bytes = stored().bytes;
            try (OutputStream out = new FileOutputStream(destination)) {
                out.write(bytes);
            }
            source.setResult(new FileDownloadTask.TaskSnapshot(bytes.length));
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** The metadata of the file stored here. */
    public Task<StorageMetadata> getMetadata() {
        TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        try {
            source.setResult(stored().metadata);
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** Deletes the file stored here. */
    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (storage.files) {
            if (storage.files.remove(path) == null) {
                source.setException(notFound());
            } else {
                source.setResult(null);
            }
        }
        return source.getTask();
    }

    private FirebaseStorage.StoredFile stored() throws FileNotFoundException {
        synchronized (storage.files) {
            FirebaseStorage.StoredFile file = storage.files.get(path);
            if (file == null) {
                throw notFound();
            }
            return file;
        }
    }

    private FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location " + getPath());
    }

    private static byte[] readAll(String file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
