package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.soldalio.usbtuner.ShadowTunerUsbManager;
import com.soldalio.usbtuner.UsbTunerDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Runs the app under Robolectric as a phone runs it, from the launcher its manifest names. It plays the
 * phone's part (for the Wi-Fi build: Wi-Fi on and joined to the tuner's network, dropped or off; for the USB
 * build: the tuner stick plugged in or pulled out; Home; turning) and keeps the activity stack that Robolectric
 * lacks: each activity the app starts is created, brought back or
 * reordered as its flags and launch mode say, pause/resume/stop/destroy come in Android's order, finished
 * activities are dropped and the one below resumes, and the main looper runs (through posted delays) while
 * the engine stand-in's events arrive from its own thread, until things settle. SysApplication's exits end
 * in System.exit: while the host is open, a SecurityManager of its own turns that into a reported exit.
 */
public class AppHost implements AutoCloseable {
	/** A network name the code accepts as the tuner's (it contains one of WifiTunerConnectActivity.DEVICE_SSIDS). */
	public static final String TUNER_SSID = "iDTV_WiFi_0001";
	static final long STEP_MS = 100, QUIET_MS = 1000, SOON_MS = 5000, REAL_QUIET_MS = 300;

	public final Application app = RuntimeEnvironment.getApplication();
	/** What happened, step by step: "start X", "back to X", "finish X", "outside ACTION", "exit N". */
	public final List<String> log = new ArrayList<>();
	/** Called with the top activity after each step the app takes while it settles (e.g. to show each screen). */
	public Consumer<Activity> watcher;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<SurfaceView, SurfaceHolder> surfaces = new HashMap<>();
	private final SecurityManager previous = System.getSecurityManager();
	private Integer exitStatus;
	private boolean exited, changed, away, wifiOn = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();

	/** Each host is a new process of the app: the app's static state goes with the old one. */
	public AppHost() throws Exception {
		newProcess();
	}

	/**
	 * Drops what a new process of the app would not have (Robolectric keeps static fields from one run to
	 * the next): the engine and its container, the tuner type, the store and its restore-once flag.
	 */
	public static void newProcess() throws Exception {
		Field engine = CiplContainer.class.getDeclaredField("mCiplContainer");
		engine.setAccessible(true);
		CiplContainer container = (CiplContainer) engine.get(null);
		if (container != null) {
			container.getCiplMgr().destroyManager();
			engine.set(null, null);
		}
		CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_UNDEFINE);
		PrefsManager.release();
		PrefsManager.channelListInitialized = false;
		TunerInitialActivity.initialized = false;
	}

	/** The phone's Wi-Fi on and connected to the tuner's network (its scan lists that network too). */
	public void connectTunerWifi() throws Exception {
		setWifi(true, true);
	}

	/** The phone's Wi-Fi stays on but is no longer connected to any network. */
	public void disconnectWifi() throws Exception {
		setWifi(true, false);
	}

	/** The USB build's tuner stick plugged into the phone, with the app's permission to use it or without. */
	public void attachTuner(UsbTunerDevice tuner, boolean permission) {
		ShadowTunerUsbManager.attach((UsbManager) app.getSystemService(Context.USB_SERVICE), tuner, permission);
		if (!stack.isEmpty()) {
			settle();
		}
	}

	/** The stick pulled out: gone from the phone's USB devices, which tells the app so. */
	public void detachTuner(UsbTunerDevice tuner) {
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(tuner.device);
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, tuner.device));
		if (!stack.isEmpty()) {
			settle();
		}
	}

	/** The phone's Wi-Fi switched off. */
	public void switchWifiOff() throws Exception {
		setWifi(false, false);
	}

	private void setWifi(boolean on, boolean connected) throws Exception {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(on);
		announceWifiState();
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (connected) {
			shadowOf(info).setSSID(TUNER_SSID);
			shadowOf(info).setNetworkId(1);
			shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 2}));
		}
		shadowOf(wm).setConnectionInfo(info);
		shadowOf(wm).setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance(TUNER_SSID, "02:00:00:00:00:01", "[ESS]", -50, 2412)));
		NetworkInfo net = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? net : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
		if (!stack.isEmpty()) {
			settle();
		} else { // the app's receivers hear of it now, not when it starts
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The phone tells the app when Wi-Fi was switched on or off (also when the app itself switched it). */
	private void announceWifiState() {
		boolean on = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
		if (on != wifiOn) {
			wifiOn = on;
			changed = true;
			app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
					on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
		}
	}

	/** Launches the launcher activity the manifest names and lets the app go its own way until it settles. */
	public Activity start() {
		trapExit();
		act(() -> push(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		return top();
	}

	private void trapExit() {
		System.setSecurityManager(new SecurityManager() { // allows everything but System.exit
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
	}

	/**
	 * A first run with the tuner's Wi-Fi connected, through the screens a user takes to scan the default
	 * region: welcome, Scan, scan preparation, Scan, the scan to its end, Watch. Returns the main screen.
	 */
	public Activity startAndScan() throws Exception {
		connectTunerWifi();
		start();
		act(() -> top().findViewById(R.id.next_btn).performClick());
		act(() -> top().findViewById(R.id.scan_btn).performClick());
		for (int i = 0; i < 10 && !top().findViewById(R.id.done_btn).isShown(); i++) {
			settle();
		}
		act(() -> top().findViewById(R.id.done_btn).performClick());
		return top();
	}

	/** The activity on top, or null when none is left. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The status the app passed to System.exit, or null while it hasn't exited. */
	public Integer exitStatus() {
		return exitStatus;
	}

	/** A user's action on the app (a click, a key...), after which the app settles. */
	public void act(Runnable action) {
		trapped(action);
		settle();
	}

	/** The Home key: the app leaves the front (its process is no longer in the foreground) and the top activity stops. */
	public void home() {
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		foreground(false);
		away = true;
		act(() -> c.pause().stop());
	}

	/** The user opens the app again: it is in the foreground and the activity on top comes back. */
	public void reopen() {
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		foreground(true);
		away = false;
		act(() -> c.restart().resume());
	}

	private void foreground(boolean front) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), Process.myPid(), null);
		process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	/** The phone turned to landscape or portrait: the open screens get the new configuration. */
	public void turn(boolean landscape) {
		RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
		act(() -> {
			for (ActivityController<? extends Activity> c : stack) {
				c.configurationChange(app.getResources().getConfiguration());
			}
		});
	}

	/** The Back key pressed and released on the top activity. */
	public void back() {
		act(() -> {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		});
	}

	/**
	 * Runs the app until nothing has happened for a second of its time and 0.3 s of real time (the engine's
	 * thread answers in real time) and nothing is due in the next 5 s; at most 30 s of its time.
	 */
	public void settle() {
		settle(30000);
	}

	public void settle(long maxMillis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long quiet = 0, quietSince = System.currentTimeMillis();
		for (long t = 0; t < maxMillis && exitStatus == null; t += STEP_MS) {
			long when = looper.getNextScheduledTaskTime().toMillis(), next = when - SystemClock.uptimeMillis();
			if (quiet >= QUIET_MS && System.currentTimeMillis() - quietSince >= REAL_QUIET_MS && looper.isIdle()
					&& (when == 0 || next > SOON_MS)) {
				return;
			}
			changed = !looper.isIdle() || (when != 0 && next < STEP_MS);
			trapped(() -> looper.idleFor(Duration.ofMillis(STEP_MS)));
			trapped(this::takeStarted);
			trapped(this::dropFinished);
			trapped(this::showSurfaces);
			announceWifiState();
			if (watcher != null && top() != null) {
				watcher.accept(top());
			}
			quiet = changed ? 0 : quiet + STEP_MS;
			quietSince = changed ? System.currentTimeMillis() : quietSince;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Runs app code; an exit it ends in is reported once, and the process it ends leaves no activity. */
	private void trapped(Runnable code) {
		try {
			code.run();
		} catch (RuntimeException e) {
			if (exitStatus == null) {
				throw e;
			}
		}
		if (exitStatus != null && !exited) {
			exited = true;
			stack.clear();
			log.add("exit " + exitStatus);
		}
	}

	/** Takes the activities the app started, in the order it started them (Robolectric hands out the latest first). */
	private void takeStarted() {
		List<Intent> queue = new ArrayList<>();
		while (exitStatus == null) {
			int at = queue.size();
			for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
				queue.add(at, intent);
			}
			if (queue.isEmpty()) {
				return;
			}
			push(queue.remove(0));
			changed = true;
		}
	}

	private void dropFinished() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) {
				continue;
			}
			stack.remove(i);
			log.add("finish " + name(c));
			changed = true;
			if (i == stack.size()) {
				c.pause();
				if (!stack.isEmpty()) {
					stack.get(i - 1).restart().resume();
					log.add("back to " + name(stack.get(i - 1)));
				}
				showSurfaces();
				c.stop();
			}
			c.destroy();
		}
	}

	/** Android's answer to a startActivity: a new instance, or an existing one brought to the top. */
	private void push(Intent intent) {
		ComponentName cn = intent.getComponent();
		if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
			log.add("outside " + intent.getAction());
			return;
		}
		int mode = intent.resolveActivityInfo(app.getPackageManager(), 0).launchMode, flags = intent.getFlags();
		int at = stack.size() - 1;
		while (at >= 0 && !stack.get(at).get().getClass().getName().equals(cn.getClassName())) {
			at--;
		}
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		boolean single = mode != ActivityInfo.LAUNCH_MULTIPLE || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		boolean clear = at >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				|| mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE);
		boolean reuse = at >= 0 && (clear ? single : ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
				|| (single && at == stack.size() - 1)));
		// with CLEAR_TOP a standard activity goes too and is made anew
		List<ActivityController<? extends Activity>> gone = new ArrayList<>(
				clear ? stack.subList(reuse ? at + 1 : at, stack.size()) : Collections.emptyList());
		for (ActivityController<? extends Activity> c : gone) {
			c.get().finish();
		}
		if (top != null) {
			top.pause();
		}
		stack.removeAll(gone);
		if (reuse) {
			ActivityController<? extends Activity> c = stack.remove(at);
			stack.add(c);
			if (c != top) {
				c.restart();
			}
			c.newIntent(intent).resume();
			log.add("back to " + name(c));
		} else {
			ActivityController<? extends Activity> c;
			try {
				c = Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			stack.add(c);
			log.add("start " + name(c));
			c.create();
			if (c.get().isFinishing()) { // finished in onCreate: Android stops there
				stack.remove(c);
				c.destroy();
				log.add("finish " + name(c));
				if (top != null && !gone.contains(top)) {
					top.resume();
				}
			} else {
				c.start().postCreate(null).resume().visible();
			}
		}
		showSurfaces();
		for (ActivityController<? extends Activity> c : gone) {
			if (c == top) {
				c.stop();
			}
			c.destroy();
			log.add("finish " + name(c));
		}
		if (top != null && !gone.contains(top) && stack.contains(top) && top != stack.get(stack.size() - 1)) {
			top.stop();
		}
	}

	/**
	 * The window's part for SurfaceViews, which Robolectric leaves out: a SurfaceView shown in the top activity
	 * gets its surface (surfaceCreated, then surfaceChanged with its size); one no longer shown loses it
	 * (surfaceDestroyed).
	 */
	private void showSurfaces() {
		List<SurfaceView> shown = new ArrayList<>();
		if (!stack.isEmpty()) {
			collectShown(top().getWindow().getDecorView(), shown);
		}
		for (SurfaceView v : new ArrayList<>(surfaces.keySet())) {
			if (!shown.contains(v)) {
				SurfaceHolder holder = surfaces.remove(v);
				for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks())) {
					cb.surfaceDestroyed(holder);
				}
			}
		}
		for (SurfaceView v : shown) {
			if (!surfaces.containsKey(v)) {
				ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(v).getFakeSurfaceHolder();
				Surface surface = new Surface(new SurfaceTexture(0));
				SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] {SurfaceHolder.class},
						(p, m, args) -> m.getName().equals("getSurface") ? surface : m.invoke(fake, args));
				surfaces.put(v, holder);
				for (SurfaceHolder.Callback cb : new ArrayList<>(fake.getCallbacks())) {
					cb.surfaceCreated(holder);
					cb.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
				}
				changed = true;
			}
		}
	}

	private static void collectShown(View v, List<SurfaceView> out) {
		if (v instanceof SurfaceView && v.isShown()) {
			out.add((SurfaceView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collectShown(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static String name(ActivityController<? extends Activity> c) {
		return c.get().getClass().getSimpleName();
	}

	/**
	 * Takes the host's exit trap away again. The app's process ends here: the screens still open go (and with
	 * them the timers and threads they keep running), as does the store that the process keeps (PrefsManager's
	 * instance), which later tests in this JVM would otherwise be handed.
	 */
	@Override
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (i == stack.size() - 1 && !away) {
				c.pause().stop();
			}
			c.destroy();
		}
		stack.clear();
		System.setSecurityManager(previous);
		PrefsManager.release();
	}
}
