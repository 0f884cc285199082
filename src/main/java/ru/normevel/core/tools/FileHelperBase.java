/*
 * Static file and stream utilities: recursive file search with a trailing-name filter, recursive
 * deletion that falls back to delete-on-exit, pruning of empty folders up to a root, buffered
 * stream copying with optional progress, whole-stream reads and unique temp folders. Every copy
 * and read funnels into the six-argument copyInputStream, which by default closes both streams
 * when done, so callers hand over stream ownership.
 */
package ru.normevel.core.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.normevel.core.hash.ProgressListener;

public class FileHelperBase {

    public static final int LENGTH_1024 = 1024;
    /**
     * Read once at class load, so later changes to the java.io.tmpdir property do not affect
     * createTempDir.
     */
    private static final String tempFolder = System.getProperty("java.io.tmpdir");

    public static List<File> findFiles(File rootFolder, String[] dirs) {
        List<File> result = new ArrayList<File>();
        findFilesInternal(rootFolder, dirs, result);
        return result;
    }

    /**
     * Walks depth first and tests only non-directories; a folder whose listFiles returns null, for
     * example through an I/O error, is skipped.
     */
    private static void findFilesInternal(File folder, String[] dirs, List<File> container) {
        if (folder.isDirectory()) {
            File[] children = folder.listFiles();
            if (children != null) {
                for (File child : children) {
                    findFilesInternal(child, dirs, container);
                }
            }
        } else {
            // dirs lists trailing path names, compared from the end with the file's own name
            // first: for {"lib", "a.jar"}, .../lib/a.jar matches while .../bin/a.jar fails on
            // "bin". A null or empty dirs accepts every file.
            if (dirs != null) {
                File current = folder;
                for (int i = dirs.length - 1; i >= 0; i--) {
                    String name = current.getName();
                    if (!name.equals(dirs[i])) {
                        return;
                    }
                    current = current.getParentFile();
                }
            }
            container.add(folder);
        }
    }

    public static void delete(File path) {
        delete(path, null);
    }

    public static void delete(File path, FileFilter fileFilter) {
        delete(path, fileFilter, true);
    }

    /**
     * The filter applies at every level, and children are always removed with removeTopFolder
     * true. A folder that still holds filtered-out entries fails to delete and is reported on
     * stderr and scheduled for deletion at JVM exit.
     */
    public static void delete(File path, FileFilter fileFilter, boolean removeTopFolder) {
        if (path.exists()) {
            if (path.isDirectory()) {
                File[] files = path.listFiles(fileFilter);
                if (files != null) {
                    for (File f : files) {
                        delete(f, fileFilter, true);
                    }
                }
                if (removeTopFolder && !path.delete()) {
                    System.err.println("cannot delete folder " + path.getAbsolutePath());
                    path.deleteOnExit();
                }
            } else if (path.isFile()) {
                if (!path.delete()) {
                    System.err.println("cannot delete file " + path.getAbsolutePath());
                    path.deleteOnExit();
                }
            }
        }
    }

    public static final void copyInputStream(InputStream in, OutputStream out, int size) throws IOException {
        copyInputStream(in, out, size, true);
    }

    public static final void copyInputStream(InputStream in, OutputStream out, int size, boolean closeStream) throws IOException {
        copyInputStream(in, out, size, closeStream, -1, null);
    }

    /**
     * The FileInputStream is closed by the default copy once it is fully read or a read fails.
     */
    public static String readToString(File fromFile, String encoding) throws IOException {
        InputStream input = new FileInputStream(fromFile);
        return readStreamToString(input, encoding);
    }

    public static String readStreamToString(InputStream input, String encoding) throws IOException {
        byte[] bytes = readStreamToBuffer(input);
        return new String(bytes, encoding);
    }

    /**
     * The whole content is held in memory; the catch closes the wrapper again before rethrowing,
     * so the caller's stream is released on failure.
     */
    public static byte[] readStreamToBuffer(InputStream input) throws IOException {
        InputStream streamToClose = null;
        try {
            InputStream in = new BufferedInputStream(input);
            streamToClose = in;
            ByteArrayOutputStream bufOutput = new ByteArrayOutputStream();
            copyInputStream(in, bufOutput, 4096);
            return bufOutput.toByteArray();
        } catch (IOException e) {
            if (streamToClose != null) {
                try {
                    streamToClose.close();
                } catch (Exception e1) {
                }
            }
            throw e;
        }
    }

    public static void writeString(String content, Charset charset, File file) throws IOException {
        byte[] bytes = content.getBytes(charset);
        copyInputStream(new ByteArrayInputStream(bytes), file);
    }

    public static void copyInputStream(InputStream input, File file) throws IOException {
        OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
        copyInputStream(input, output, 4096);
    }

    /**
     * size is the buffer length in bytes; totalSize goes to the listener unchanged, and the
     * shorter overloads pass -1 with no listener.
     */
    public static final void copyInputStream(InputStream in, OutputStream out, int size, boolean closeStream, long totalSize, ProgressListener progress) throws IOException {
        InputStream realIn = in;
        try {
            if (!(in instanceof BufferedInputStream)) {
                realIn = new BufferedInputStream(in);
            }
            byte[] buffer = new byte[size];
            int len = 0;
            long iteratedSize = 0L;
            while ((len = realIn.read(buffer)) >= 0) {
                iteratedSize += len;
                if (progress != null) {
                    // The listener gets the running byte count before the chunk is written; if
                    // every read fills a 4096-byte buffer, a 10000-byte stream reports 4096, 8192,
                    // then 10000.
                    progress.update(iteratedSize, totalSize, 1);
                }
                out.write(buffer, 0, len);
            }
            // Flushing happens only after a complete copy; with closeStream false the caller still
            // owns both streams.
            out.flush();
        } finally {
            // Close failures are swallowed so they cannot mask an exception thrown from the copy
            // loop.
            if (closeStream) {
                try {
                    realIn.close();
                } catch (Exception e) {
                }
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Deletes dirToDelete and then each parent that becomes empty. It stops at root, which is
     * never deleted, or at the first folder that is non-empty or cannot be deleted. It does
     * nothing unless dirToDelete is root or lies inside it.
     */
    public static void deleteEmptyFolder(File dirToDelete, File root) {
        if (dirToDelete == null) {
            return;
        }
        if (root != null) {
            String path = dirToDelete.getAbsolutePath();
            String rootPath = root.getAbsolutePath();
            // Appending the separator keeps a sibling such as /data/app2 from passing as inside
            // /data/app. A null root skips this check.
            if (!path.equals(rootPath) && !path.startsWith(rootPath + File.separator)) {
                return;
            }
        }
        deleteEmptyFolderInner(dirToDelete, root);
    }

    private static void deleteEmptyFolderInner(File dirToDelete, File root) {
        // File.equals compares path strings, so root ends the climb only when its path form
        // matches a parent reached from dirToDelete.
        if (dirToDelete.equals(root)) {
            return;
        }
        String[] files = dirToDelete.list();
        if (files == null) {
            return;
        }
        if (files.length == 0) {
            // The parent is taken before deleting; a failed delete or a folder with any entry ends
            // the climb.
            File parent = dirToDelete.getParentFile();
            if (dirToDelete.delete()) {
                deleteEmptyFolderInner(parent, root);
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Возвращает уникальную директорию временного каталога<br/>
     * Пример директории: /tmp/3d8dba32-74fc-4e0f-851c-7538ec9ac521
     *
     * @return уникальная временная директория
     */
    public static File createTempDir() {
        // A random UUID name keeps separate calls from sharing a folder; mkdir creates only this
        // last level.
        File tmpDir = new File(tempFolder, UUID.randomUUID().toString());
        tmpDir.mkdir();
        return tmpDir;
    }

}
