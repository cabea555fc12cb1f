/*
 * Checks that ApiEndpoints builds a full URL from a path constant and that the query builder
 * form-encodes each value and appends siteId, writing siteId into the caller's map as well.
 */
package com.android.wslibrary.endpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.wslibrary.LibraryTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * Every request names the site: the builders add siteId (the session token given to Mellevo.init)
 * and encode the caller's values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiEndpointsTest {

    @Before
    public void setUp() {
        // Starts the library for this test; the base URL and the siteId of 1 asserted below come
        // from this setup.
        LibraryTestSupport.start();
    }

    @Test
    public void theBuildersAddTheSiteIdAndEncodeTheValues() {
        ApiEndpoints endpoints = ApiEndpoints.getInstance();
        assertEquals("https://api.example.com/log/login?siteId=1", endpoints.buildEndpointUrl(ApiEndpoints.LOGIN));

        HashMap<String, String> params = new HashMap<>();
        params.put("searchString", "physics & maths");
        // A null value is not dropped: it is written as the text null, as the assertion on level
        // shows.
        params.put("level", null);
        String url = endpoints.buildQueryUrl(ApiEndpoints.SEARCH, params);

        assertTrue(url, url.startsWith("https://api.example.com/api/search?"));
        // Form encoding turns spaces into + and the ampersand into %26, so the value cannot split
        // into a second parameter.
        assertTrue(url, url.contains("searchString=physics+%26+maths"));
        assertTrue(url, url.contains("level=null"));
        assertTrue(url, url.contains("siteId=1"));
        // The builder adds siteId to the caller's own map, so a map reused for another call
        // already carries it.
        assertEquals("1", params.get("siteId"));
    }
}
