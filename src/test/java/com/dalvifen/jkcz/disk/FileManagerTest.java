/*
 * Checks how the file manager names files from image URLs, and where it places them by external
 * storage state and image type. It also checks how its two cleanups delete files, and how it
 * decodes a stored image at a requested size. Singletons are reset before each test so the manager
 * is built from this run's application context.
 */
package com.dalvifen.jkcz.disk;

import static org.junit.Assert.*;

import android.os.Environment;

import com.dalvifen.jkcz.image.ImagePoolTest;
import com.dalvifen.jkcz.util.Utilities;

import java.io.File;
import java.io.FileInputStream;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private static final long TWO_DAYS = 2L * 24 * 60 * 60 * 1000;
    private FileManager files;

    @Before
    public void setUp() throws Exception {
        ImagePoolTest.resetSingletons();
        files = FileManager.getInstance(RuntimeEnvironment.getApplication());
        // Storage is reported as mounted for each test; individual tests switch it to removed to
        // reach the cache-directory path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void urlsNameFilesInTheTypesFolderOrCacheDir() {
        String url = "http://img.sample-host.example/image/getimage/abc_300_300";
        // For this URL, getFilename yields the last segment up to its first underscore and
        // getBigFilename the whole segment. A segment that starts with an underscore, and a string
        // with no slash, both come back unchanged.
        assertEquals("abc", files.getFilename(url));
        assertEquals("abc_300_300", files.getBigFilename(url));
        assertEquals("_x.jpg", files.getFilename("http://h/a/_x.jpg"));
        assertEquals("abc_1", files.getFilename("abc_1"));

        File image = files.createFile("a", FileManager.TYPE_NORMAL_IMAGE);
        assertTrue(image.exists());
        assertEquals(image, files.getFile("a", FileManager.TYPE_NORMAL_IMAGE));
        assertTrue(image.getParent().endsWith("bjzs_hospital/normal_image"));
        assertTrue(files.createFile("a", FileManager.TYPE_TAG_IMAGE).getParent().endsWith("bjzs_hospital/tag_image"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), files.createFile("b", 0).getParentFile());
    }

    @Test
    public void cleanAllEmptiesTheFoldersAndImagesOlderThanTwoDaysGo() throws Exception {
        File image = files.createFile("a", FileManager.TYPE_NORMAL_IMAGE);
        File tag = files.createFile("a", FileManager.TYPE_TAG_IMAGE);
        files.cleanAll();
        assertFalse(image.exists() || tag.exists());

        long now = System.currentTimeMillis();
        File old = files.createFile("old", FileManager.TYPE_NORMAL_IMAGE);
        // TWO_DAYS is 172,800,000 ms; old sits one minute past that age and recent one minute
        // short of it, so only old is removed.
        old.setLastModified(now - TWO_DAYS - 60000);
        File recent = files.createFile("recent", FileManager.TYPE_NORMAL_IMAGE);
        recent.setLastModified(now - TWO_DAYS + 60000);
        files.cleanOutOfDateImg();
        assertFalse(old.exists());
        assertTrue(recent.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed the file lands in the cache directory, and cleanOutOfDateImg
        // deletes it there even though it was just created.
        File cached = files.createFile("recent", FileManager.TYPE_NORMAL_IMAGE);
        files.cleanOutOfDateImg();
        assertFalse(cached.exists());
    }

    @Test
    public void encodedFileDecodesAtItsSampleSize() throws Exception {
        File file = files.createFile("g", FileManager.TYPE_NORMAL_IMAGE);
        Utilities.encryptionImage(file, new FileInputStream("stubs/data/images/greens.png"));
        // The stored image decodes 64 pixels wide for a 100 by 100 request and 32 wide for 1000 by
        // 1000; a zero-length file yields null instead of throwing.
        assertEquals(64, files.decodeByteArraySample(file, 100, 100, 0).getWidth());
        assertEquals(32, files.decodeByteArraySample(file, 1000, 1000, 0).getWidth());
        assertNull(files.decodeByteArraySample(files.createFile("empty", 0), 100, 100, 0));
    }
}
