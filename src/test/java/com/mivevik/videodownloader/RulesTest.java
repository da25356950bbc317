/*
 * Checks helper rules without any screen: picking a player URL by quality from JSON, making file
 * names and URLs usable, the grid's column count, and the stored list of download folders.
 */
package com.mivevik.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivevik.vda.database.SettingsStore;
import com.mivevik.vda.util.AppUtils;
import com.mivevik.vda.util.FileNameUtils;
import com.mivevik.vda.util.GridSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void playerQualityIsPickedInItsFixedOrder() {
        String files = "[{\"quality\":\"1080p\",\"url\":\"u1080\"},{\"quality\":\"720p\",\"url\":\"u720\"},"
                + "{\"quality\":\"360p\",\"url\":\"u360\"}]";
        // 360p wins over 720p and 1080p, and without 360p, 720p is picked. An empty array gives
        // "", but trailing text after the array gives null.
        assertEquals("u360", AppUtils.pickQualityUrl(files));
        assertEquals("u720", AppUtils.pickQualityUrl(files.replace("360p", "240p")));
        assertEquals("", AppUtils.pickQualityUrl("[]"));
        assertNull(AppUtils.pickQualityUrl("[{\"quality\":\"540p\",\"url\":\"u\"}] 360p"));
    }

    @Test
    public void fileNamesAndUrlsAreMadeSafe() {
        assertEquals("MP4", FileNameUtils.getExtension("clip.MP4"));
        // A dot followed by a space does not start an extension.
        assertEquals("", FileNameUtils.getExtension("Mr. Smith"));
        assertEquals("3gp", FileNameUtils.normalizeExtension("3GPP"));
        // The slash, the colon and the question mark each become an underscore.
        assertEquals("a_b_ c_.mp4", FileNameUtils.sanitizeFileName("a/b: c?.mp4"));
        // Surrounding spaces and quotes are trimmed, \/ becomes / and &amp; becomes &. null gives
        // "".
        assertEquals("https://x.example/v.mp4?a=1&b=2", FileNameUtils.cleanUrl(" \"https:\\/\\/x.example\\/v.mp4?a=1&amp;b=2\" "));
        assertEquals("", FileNameUtils.cleanUrl(null));
    }

    @Test
    public void gridColumnsFollowTheScreenWidth() {
        // A width of 720 gives 3 columns and 360 gives 1. A width of 100, narrower than one item,
        // still gives 1.
        assertEquals(1, new GridSpec().calculate(360, 200, 10).columnCount);
        assertEquals(3, new GridSpec().calculate(720, 200, 10).columnCount);
        assertEquals(1, new GridSpec().calculate(100, 200, 10).columnCount);
    }

    @Test
    public void downloadFoldersAreKeptOnceInTheirOrder() {
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        String first = AppUtils.getDefaultDownloadDir(RuntimeEnvironment.getApplication());
        store.addDownloadDir("/b");
        // Adding the default folder again does not duplicate it. The default stays first, and a
        // new store reads the same list back.
        store.addDownloadDir(first);
        assertEquals(Arrays.asList(first, "/b"),
                new SettingsStore(RuntimeEnvironment.getApplication()).getDownloadDirs());
    }
}
