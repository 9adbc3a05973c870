/*
 * Checks that BaseActivity registers with the default EventBus once it is set up, hands each
 * posted EventMessage to onEventCallback, and stops receiving after destroy. ScreenActivity counts
 * the calls and keeps the last message so the test can see what was delivered.
 */
package com.nornenix.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.nornenix.ebook.app.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityEventTest {

    public static class ScreenActivity extends BaseActivity {
        int calls;
        EventMessage last;

        @Override
        protected void onEventCallback(EventMessage message) {
            calls++;
            last = message;
        }
    }

    @Test
    public void postedMessageReachesOnEventCallbackUntilDestroyed() {
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity screen = controller.get();

        EventMessage<Boolean> message = new EventMessage<>();
        message.setAction("login_action");
        EventBus.getDefault().post(message);
        // The assertion right after post depends on delivery happening inside the post call
        // itself.
        assertSame(message, screen.last);
        // The value given to setAction is read back through getType.
        assertEquals("login_action", screen.last.getType());

        controller.destroy();
        EventBus.getDefault().post(new EventMessage<String>());
        // The message posted after destroy must not arrive, so the count stays at the first
        // delivery's 1.
        assertEquals(1, screen.calls);
    }
}
