/*
 * Passes raw event rows to a CiplContainer and checks what the default session's stream listener
 * hears. A dynamic proxy records each listener call as a line of text. setUp initialises
 * DeviceConfig before any container is built, as the app does at start. After each test, release
 * destroys the container's manager, so each test must assign container.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
public class CiplContainerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** What the listeners heard, as "method arg arg...". */
    private final Queue<String> heard = new ArrayDeque<>();
    private CiplContainer container;

    /**
     * Every call on the proxy adds one line to heard and returns null. A call with no arguments
     * arrives with args null, so an empty array takes its place.
     */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                call.append(' ').append(arg);
            }
            heard.add(call.toString());
            return null;
        }));
    }

    @Before
    public void setUp() {
        // as SysApplication.onCreate does
        new DeviceConfig(context).init(context);
    }

    @After
    public void release() {
        container.getCiplMgr().destroyManager(); // the engine thread of the test's container ends
    }

    @Test
    public void eventsWithMissingColumnsKeepTheirDocumentedMeaning() {
        container = new CiplContainer(context, CiplContainer.mDefSessionStr);
        container.getSession(CiplContainer.mDefSessionStr).setStreamListener(listener(SessionCallback.class));

        container.eventCallback(new String[] {"sessionA", "CIPL_MPL_VideoSrcChanged\u001a720", ""});
        container.eventCallback(new String[] {"sessionA", "CIPL_TVC_InitialEnd\u001a1", ""});
        container.eventCallback(new String[] {"sessionA", "CIPL_TVC_InitialEnd", ""});
        container.eventCallback(new String[] {"sessionA", "CIPL_TVC_InitialEnd\u001a0", ""});

        // With the second size column absent, the height comes out as 0 beside the width 720.
        assertEquals("onVideoSizeChanged 720 0", heard.poll());
        // InitialEnd with the value 1 reaches the listener as false, and one with no value reaches
        // it as true. Only the first three calls heard are checked.
        assertEquals("onInitEnd false sessionA", heard.poll());
        assertEquals("onInitEnd true sessionA", heard.poll());
    }
}
