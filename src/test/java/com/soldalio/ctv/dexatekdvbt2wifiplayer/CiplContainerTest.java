package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CiplContainerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** What the listeners heard, as "method arg arg...". */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private CiplContainer container;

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

    private String await(String prefix) throws InterruptedException {
        for (String call; (call = heard.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (call.startsWith(prefix)) {
                return call;
            }
        }
        throw new AssertionError("no " + prefix);
    }

    /** A live session on the tuner the app is built for, with the UK scan of the simulated broadcasts done. */
    private CiplSession openAndScan() throws InterruptedException {
        CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT2);
        ListenerRegistry registry = container.getSession(CiplContainer.mDefSessionStr);
        registry.setStreamListener(listener(SessionCallback.class));
        registry.setStatusListener(listener(StatusListener.class));
        int device = CiplContainer.getDeviceIndex(context, container.getCiplMgr());
        CiplSession session = container.getCiplSession();
        assertSame(CiplError.CI_SOK, session.openSource("device", String.valueOf(device)));
        assertEquals("onInitEnd true sessionA", await("onInitEnd"));
        session.execute("startscan region 1 1");
        return session;
    }

    @Before
    public void setUp() {
        // as SysApplication.onCreate does
        new DeviceConfig(context).init(context);
    }

    @After
    public void release() {
        // MainActivity's release: leave the service and close the source; listeners detached.
        ListenerRegistry registry = container.getSession(CiplContainer.mDefSessionStr);
        registry.setStreamListener(null);
        registry.setStatusListener(null);
        container.getCiplSession().select("service", -1);
        container.getCiplSession().closeSource();
        CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_UNDEFINE);
    }

    @Test
    public void containerListsOpensAndScansTheTunerAndListsTheServicesFound() throws InterruptedException {
        container = CiplContainer.getCiplContainerInstance(context, CiplContainer.mDefSessionStr);
        assertEquals("2027/06/30", container.getExpirationTime());
        CiplSession session = openAndScan();

        assertEquals("onStatus false 4 482000 true", await("onStatus false 4 "));
        assertEquals("onStatus true 0 0 false", await("onStatus true"));
        assertEquals(7, (int) session.getValue("nservice"));
        CSplitBlob service = session.show("service 4");
        assertEquals("Pay Sports", service.getItem(0, 1));
        assertEquals("514000KHz", service.getItem(0, 4).split("/")[2]);
        assertEquals("Conax", service.getItem(0, 6));
    }

    @Test
    public void eventsWithMissingColumnsKeepTheirDocumentedMeaning() throws InterruptedException {
        container = new CiplContainer(context, CiplContainer.mDefSessionStr);
        container.getSession(CiplContainer.mDefSessionStr).setStreamListener(listener(SessionCallback.class));

        container.eventCallback(new String[] {"sessionA", "CIPL_MPL_VideoSrcChanged\u001a720", ""});
        container.eventCallback(new String[] {"sessionA", "CIPL_TVC_InitialEnd\u001a1", ""});
        container.eventCallback(new String[] {"sessionA", "CIPL_TVC_InitialEnd", ""});
        container.eventCallback(new String[] {"sessionA", "CIPL_TVC_InitialEnd\u001a0", ""});

        assertEquals("onVideoSizeChanged 720 0", heard.poll());
        assertEquals("onInitEnd false sessionA", heard.poll());
        assertEquals("onInitEnd true sessionA", heard.poll());
    }
}
