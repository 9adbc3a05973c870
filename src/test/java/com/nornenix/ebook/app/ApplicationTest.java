package com.nornenix.ebook.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.tinker.SampleApplicationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void manifestApplicationStartsAndIsTheGlobalOne() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SampleApplicationLike);
        assertSame(RuntimeEnvironment.getApplication(), AppGlobals.getApplication());
        assertSame(AppGlobals.getApplication(), SampleApplicationLike.getAppClient());
    }
}
