/*
 * File helpers that copy bytes from a content Uri, a descriptor or a path in 8 KiB chunks, read
 * and write whole text files, and store objects with Java serialization. Most readers and writers
 * first call touchFile, so a nonexistent file is created empty instead of failing; each boolean
 * method returns true whenever it returns normally, and failures surface only as IOException.
 */
package com.basic.file;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.basic.util.MediaFileUtils;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.Objects;

import org.apache.http.util.TextUtils;

@SuppressWarnings("all")
public class FileUtils {

    /**
     * Used only by the Okio readers; writeTextAppend goes through FileWriter and its default
     * charset.
     */
    private static final Charset charset = Charset.forName("utf-8");

    /**
     * @param uri  源文件Uri
     * @param path 保存路径
     * @return 是否保存成功
     * @throws IOException 流异常
     */
    public static boolean copyUriToFile(@NonNull Uri uri, @NonNull String path) throws IOException {
        FileDescriptor fd = MediaFileUtils.openFileDescriptorFromApp(uri);
        File file = new File(path);
        FileInputStream input = new FileInputStream(fd);
        // FileOutputStream without append truncates an existing destination before the copy
        // begins.
        FileOutputStream output = new FileOutputStream(file);
        byte[] bytes = new byte[8 * 1024];
        int length;
        while ((length = input.read(bytes)) != -1) {
            output.write(bytes, 0, length);
        }
        input.close();
        output.close();
        return true;
    }

    public static boolean copyDescriptorToFile(@NonNull FileDescriptor descriptor, @NonNull String path) throws IOException {
        File file = new File(path);
        FileInputStream input = new FileInputStream(descriptor);
        FileOutputStream output = new FileOutputStream(file);
        byte[] bytes = new byte[8 * 1024];
        int length;
        while ((length = input.read(bytes)) != -1) {
            output.write(bytes, 0, length);
        }
        input.close();
        output.close();
        return true;
    }

    public static boolean copyFile(String src, String dest) throws IOException {
        File srcF = new File(src);
        File destF = new File(dest);
        FileInputStream input = new FileInputStream(srcF);
        FileOutputStream output = new FileOutputStream(destF);
        byte[] bytes = new byte[8 * 1024];
        int length;
        while ((length = input.read(bytes)) != -1) {
            output.write(bytes, 0, length);
        }
        input.close();
        output.close();
        return true;
    }

    public static boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static File touchFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            // The createNewFile result is not checked; it throws IOException when the parent
            // directory does not exist, and an existing path, even a directory, is returned as is.
            file.createNewFile();
        }
        return file;
    }

    public static Object readObject(String path) throws IOException, ClassNotFoundException {
        File file = touchFile(path);
        // A file just created by touchFile is empty, and ObjectInputStream then throws
        // EOFException, an IOException, while reading the stream header.
        ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file.toString()));
        Object object = objectInputStream.readObject();
        objectInputStream.close();
        return object;
    }

    public static String readTextStream(InputStream stream) throws IOException {
        Source fileSource = Okio.source(stream);
        BufferedSource bufferedSource = Okio.buffer(fileSource);
        // Reads the whole stream into memory and decodes it as UTF-8.
        String text = bufferedSource.readString(charset);
        fileSource.close();
        bufferedSource.close();
        return text;
    }

    public static String readText(String path) throws IOException {
        //parameter nonnull
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("path is null");
        }

        // A nonexistent file is created first, so reading that path returns "" and leaves an empty
        // file behind.
        Source fileSource = Okio.source(touchFile(path));
        BufferedSource bufferedSource = Okio.buffer(fileSource);
        String text = bufferedSource.readString(charset);
        fileSource.close();
        bufferedSource.close();
        return text;
    }

    public static boolean saveUri(String savePath, Uri uri) throws IOException {
        InputStream inputStream = MediaFileUtils.openInputStreamFromApp(uri);
        return saveStream(savePath, inputStream);
    }

    public static boolean saveStream(String savePath, InputStream inputStream) throws IOException {
        //parameter nonnull
        if (TextUtils.isEmpty(savePath)) {
            throw new NullPointerException("savePath is null");
        }
        Objects.requireNonNull(inputStream, "inputStream is null");

        // Overwrites any existing content at savePath; the input stream is closed after a
        // successful copy, so callers must not reuse it.
        FileOutputStream outputStream = new FileOutputStream(touchFile(savePath));
        byte[] bytes = new byte[8 * 1024];
        int length = 0;
        while ((length = inputStream.read(bytes)) != -1) {
            outputStream.write(bytes, 0, length);
        }

        outputStream.flush();
        outputStream.close();
        inputStream.close();
        return true;
    }

    public static boolean writeText(String path, String content) throws IOException {
        return writeTextAppend(path, content, false);
    }

    public static boolean writeTextAppend(String path, String content, boolean append) throws IOException {
        //parameter nonnull
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("path is null");
        }
        touchFile(path);

        // append false replaces the file's contents, while true adds content at the end.
        FileWriter writer = new FileWriter(path, append);
        writer.write(content);
        writer.close();
        return true;
    }

    public static boolean writeObject(String path, Object object) throws IOException {
        //parameter nonnull
        Objects.requireNonNull(object, "object is null");

        File file = touchFile(path);
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
        // The object graph must be serializable, otherwise writeObject throws
        // NotSerializableException after the file has already been opened and emptied.
        objectOutputStream.writeObject(object);
        objectOutputStream.close();
        return true;
    }
}
