/*
 * Tests a URL content provider under Robolectric by going through the application's
 * ContentResolver. The urls helper reads the single "url" column into a list, passing selection,
 * arguments and sort order straight to the provider. The tests then compare that list with the
 * lines of the bundled asset, check the MIME type given for each path, and check the exceptions
 * thrown for another path and for writes.
 */
package com.amazon.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Queries the provider through the application's ContentResolver, as the host joins it. */
@RunWith(RobolectricTestRunner.class)
public class WhiteListedUrlProviderTest {

    private static final Uri URI = WhiteListedUrlProvider.CONTENT_URI;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Keeps the cursor's row order. The try-with-resources closes the cursor even if an assertion
     * later fails.
     */
    private List<String> urls(String selection, String[] selectionArgs, String sortOrder) {
        List<String> urls = new ArrayList<>();
        try (Cursor c = resolver.query(URI, new String[] {"url"}, selection, selectionArgs, sortOrder)) {
            while (c.moveToNext()) {
                urls.add(c.getString(0));
            }
        }
        return urls;
    }

    @Test
    public void lookUpReturnsTheAssetLinesAndHonoursSelectionAndSortOrder() throws Exception {
        List<String> lines = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("WhiteListedUrls.txt")))) {
            for (String line; (line = br.readLine()) != null; ) {
                lines.add(line);
            }
        }
        // List equality checks order and count, so the unfiltered query must return every asset
        // line in file order.
        assertEquals(lines, urls(null, null, null));
        // The asset needs at least one line, or get throws here.
        String last = lines.get(lines.size() - 1);
        // Expects exactly one match, so the last line must not appear twice in the asset.
        assertEquals(List.of(last), urls("url = ?", new String[] {last}, null));
        // Sorts in place, descending by String.compareTo, which the test expects "url DESC" to
        // reproduce.
        Collections.sort(lines, Collections.reverseOrder());
        assertEquals(lines, urls(null, null, "url DESC"));
    }

    @Test
    public void getTypeNamesTheDirectoryOnlyForTheUrlPath() {
        assertEquals("vnd.android.cursor.dir/vnd.com.amazon.providers.whitelistedurlprovider.whitelistedurls",
                resolver.getType(URI));
        // A child path gets a null type rather than an exception, unlike query below.
        assertNull(resolver.getType(Uri.withAppendedPath(URI, "1")));
    }

    @Test
    public void queryOfAnotherPathIsRejected() {
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(Uri.withAppendedPath(URI, "1"), null, null, null, null));
    }

    @Test
    public void writesAreNotAllowed() {
        ContentValues values = new ContentValues();
        values.put("url", "https://example.com/other");
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(URI, values));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(URI, values, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(URI, null, null));
    }
}
