package com.amazon.providers;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays an app that looks white-listed URLs up in the host, which Robolectric stands
 * in for. Prints each url row, or with -Durl=... only the rows that match it.
 * Run it with: mvn -q test -Dtest=LookUpUrls [-Durl=...]
 */
@RunWith(RobolectricTestRunner.class)
public class LookUpUrls {

    @Test
    public void printUrls() {
        String url = System.getProperty("url");
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                WhiteListedUrlProvider.CONTENT_URI, new String[] {"url"},
                url == null ? null : "url = ?", url == null ? null : new String[] {url}, null)) {
            while (c.moveToNext()) {
                System.out.println(c.getString(0));
            }
        }
    }
}
