/*
 * Checks that EventDispatcher hands a notified code and its payload to a listener registered for
 * that code, skips codes the listener did not register for, and stops delivering once the owning
 * object is unregistered. Deliveries are only checked after the main looper has been idled.
 */
package org.valdara.ValdaraUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.valdara.ValdaraModel.Wallet;

import java.util.ArrayList;
import java.util.List;

/** The app's event bus: screens hear the codes (wallet created, user loaded, ...) they registered for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventDispatcherTest {

    @Test
    public void registeredListenerGetsCodeWithDataUntilItUnregisters() {
        // Initialized with the application before any register or notify call in this test.
        EventDispatcher.init(RuntimeEnvironment.getApplication());
        final List<Object[]> received = new ArrayList<>();
        Object screen = new Object();
        EventDispatcher.register(EventDispatcher.MSG_WALLET_CREATE_COMPLETE, screen, new EventDispatcher.EventListener() {
            @Override
            public void onReceive(int msgType, int arg1, int arg2, Object obj) {
                received.add(new Object[]{msgType, obj});
            }
        });
        Wallet wallet = new Wallet("0xabc");

        EventDispatcher.notify(EventDispatcher.MSG_WALLET_CREATE_COMPLETE, wallet);
        EventDispatcher.notify(EventDispatcher.MSG_USER_GET_COMPLETE);
        // The assertions come only after the main looper's queue has been drained, so any posted
        // delivery has run by then.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(EventDispatcher.MSG_WALLET_CREATE_COMPLETE, received.get(0)[0]);
        assertSame(wallet, received.get(0)[1]);

        // unRegister is keyed by the owner object, not the listener, and reports 1 here for the
        // single registration it removed.
        assertEquals(1, EventDispatcher.unRegister(screen));
        EventDispatcher.notify(EventDispatcher.MSG_WALLET_CREATE_COMPLETE, new Wallet("0xdef"));
        shadowOf(Looper.getMainLooper()).idle();

        // Still one entry: the second wallet notification reached no listener.
        assertEquals(1, received.size());
    }
}
