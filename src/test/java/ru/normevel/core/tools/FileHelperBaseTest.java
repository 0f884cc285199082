/*
 * Exercises FileHelperBase's file utilities on folders made under a JUnit TemporaryFolder. It
 * covers finding files by path parts, copying with progress callbacks, reading, recursive and
 * filtered deletes, and removing empty folders up to a root. One test feeds a stream that throws
 * on read to check that both streams are closed and the IOException reaches the caller. Test files
 * are written in UTF-8 through writeString after their parent folders are made.
 */
package ru.normevel.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHelperBaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileHelperBase.writeString(text, StandardCharsets.UTF_8, file);
        return file;
    }

    @Test
    public void findsCopiesWithProgressReadsAndDeletes() throws Exception {
        File root = tmp.newFolder("root");
        File app = write(new File(root, "x/conf/app.xml"), "привет, 0123");
        write(new File(root, "x/lib/app.xml"), "");
        // The path parts match conf/app.xml, so the same-named file under lib is left out; a null
        // filter returns both files.
        assertEquals(Collections.singletonList(app), FileHelperBase.findFiles(root, new String[]{"conf", "app.xml"}));
        assertEquals(2, FileHelperBase.findFiles(root, null).size());

        final List<String> progress = new ArrayList<>();
        File copy = new File(root, "copy.xml");
        // An 8-byte buffer over an 18-byte file: the six Cyrillic letters take 2 bytes each in
        // UTF-8, plus 6 bytes for the rest, so the callbacks report 8, 16, then 18.
        FileHelperBase.copyInputStream(new FileInputStream(app), new FileOutputStream(copy), 8, true, app.length(),
                (done, total, step) -> progress.add(done + "/" + total));
        assertEquals(Arrays.asList("8/18", "16/18", "18/18"), progress);
        assertEquals("привет, 0123", FileHelperBase.readToString(copy, "UTF-8"));

        FileHelperBase.delete(root);
        assertFalse(root.exists());
        // A second delete on a folder that no longer exists must not throw.
        FileHelperBase.delete(root);
    }

    @Test
    public void failedCopyClosesBothStreamsAndRethrows() throws Exception {
        final boolean[] closed = new boolean[2];
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("disk");
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[1] = true;
            }
        };
        try {
            // The read error must come through unchanged, and the input must still be closed.
            FileHelperBase.readStreamToBuffer(broken);
            fail();
        } catch (IOException e) {
            assertEquals("disk", e.getMessage());
        }
        assertTrue(closed[0]);
        try {
            // The closed input still throws on read, and the output must be closed on this failure
            // too.
            FileHelperBase.copyInputStream(broken, out, 4);
            fail();
        } catch (IOException expected) {
        }
        assertTrue(closed[1]);
    }

    @Test
    public void filteredDeleteKeepsWhatTheFilterRejects() throws Exception {
        File top = tmp.newFolder("top");
        File log = write(new File(top, "a.log"), "1");
        File txt = write(new File(top, "a.txt"), "1");
        File nested = write(new File(top, "sub/b.log"), "1");
        // The filter picks .log names; with false as the last argument, the nested b.log is kept
        // even though it matches, and the top folder stays.
        FileHelperBase.delete(top, f -> f.getName().endsWith(".log"), false);
        assertFalse(log.exists());
        assertTrue(txt.exists());
        assertTrue(nested.exists());
        assertTrue(top.exists());
    }

    @Test
    public void deleteEmptyFolderClimbsToTheFirstNonEmptyFolderOrRoot() throws Exception {
        File root = tmp.newFolder("root");
        File keep = write(new File(root, "a/keep.txt"), "1");
        File c = new File(root, "a/b/c");
        c.mkdirs();
        // Starting from the empty folder c, deletion climbs through b and stops at a, which still
        // holds keep.txt.
        FileHelperBase.deleteEmptyFolder(c, root);
        assertFalse(new File(root, "a/b").exists());
        assertTrue(keep.exists());

        keep.delete();
        // Once a is empty it is removed too, but root itself is kept.
        FileHelperBase.deleteEmptyFolder(keep.getParentFile(), root);
        assertFalse(keep.getParentFile().exists());
        assertTrue(root.exists());

        File outside = tmp.newFolder("outside");
        // A folder that is not under root is left in place.
        FileHelperBase.deleteEmptyFolder(outside, root);
        assertTrue(outside.exists());
    }
}
