package com.nornenix.ebook.app.display;

import static org.junit.Assert.assertEquals;

import com.nornenix.ebook.app.app.ApiUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @After
    public void clearHost() {
        AppConfig.getInstance().setApiHost(null);
    }

    @Test
    public void configuredApiHostIsTheBaseOfTheUrls() {
        AppConfig.getInstance().setApiHost("http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080", ApiUrls.getBaseUrl());
        assertEquals("http://127.0.0.1:8080/Login.aspx", ApiUrls.getLoginUrl());
    }

    @Test
    public void withoutAHostTheBuiltInOneApplies() {
        AppConfig.getInstance().setApiHost("");
        assertEquals("https://book-api.example", ApiUrls.getBaseUrl());
    }
}
