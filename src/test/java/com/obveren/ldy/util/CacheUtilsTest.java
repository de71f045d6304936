/*
 * Tests CacheUtils on real files in Robolectric's app directories. It covers recursive size
 * counting, formatting of byte counts in 1024-based units, clearing the cache directory together
 * with an extra folder, and recursive deletion.
 */
package com.obveren.ldy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    /**
     * Creates missing parent folders and writes that many zero bytes, so each file's size is
     * exact.
     */
    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void countsFormatsAndClearsTheCache() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File extra = new File(context.getFilesDir(), "images");
        write(new File(context.getCacheDir(), "a/b.bin"), 3000);
        write(new File(extra, "c.bin"), 2000);

        // 3000 bytes nested under a/ plus 2000 gives 5000, which only holds if getFolderSize
        // descends into subfolders.
        assertEquals(5000, CacheUtils.getFolderSize(context.getCacheDir()) + CacheUtils.getFolderSize(extra));
        // 5000 / 1024 ≈ 4.88, which is expected as "5KB", so this total rounds rather than
        // truncates.
        assertEquals("5KB", CacheUtils.getCacheSize(context, extra));

        CacheUtils.clearCache(context, extra);
        assertFalse(extra.exists());
        // A total of 0KB shows that clearCache emptied the cache directory as well as removing the
        // extra folder.
        assertEquals("0KB", CacheUtils.getCacheSize(context, extra));
    }

    @Test
    public void formatsEachUnit() {
        // 1023 bytes, just under one KB, is expected as "0KB", not a rounded "1KB".
        assertEquals("0KB", CacheUtils.formatSize(1023, "0"));
        // 1536 / 1024 = 1.5, shown with the given pattern.
        assertEquals("1.5KB", CacheUtils.formatSize(1536, "0.0"));
        assertEquals("3MB", CacheUtils.formatSize(3L * 1024 * 1024, "0"));
        // The gigabyte unit is "G", not "GB".
        assertEquals("2G", CacheUtils.formatSize(2L * 1024 * 1024 * 1024, "0"));
    }

    @Test
    public void deleteDirRemovesNestedFoldersAndRefusesNull() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "x");
        write(new File(dir, "y/z.bin"), 10);
        assertTrue(CacheUtils.deleteDir(dir));
        assertFalse(dir.exists());
        // A null directory gives false instead of throwing.
        assertFalse(CacheUtils.deleteDir(null));
    }
}
