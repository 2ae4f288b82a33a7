package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.soldalio.usbtuner.UsbTunerDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command, not a test (surefire's default includes leave it out; run it alone):
 * mvn -q test -Dtest=AppStart
 * and for the USB build: mvn -q -Pusb test -Dtest=AppStart -Dtuner=dvbt (or isdbt, or none)
 * It plays the host's part, launches the app from its launcher and lets it go its own way, printing each screen it
 * reaches with the texts it shows and saving a picture of each as target/start/NN-Screen.png. It runs in a JVM of its
 * own, so it may take Robolectric's native graphics, which draw real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private final File pictures = new File("target/start");
	private Activity shown;
	private String texts = "";
	private int screens;

	/** The USB build's stick that -Dtuner names: dvbt (the default), isdbt, or none. */
	private final String tuner = System.getProperty("tuner", "dvbt");

	/**
	 * The phone's part; the engine stand-in serves the rest. Wi-Fi build: Wi-Fi on and joined to the tuner's network.
	 * USB build (-Pusb): the tuner stick stand-in of the family -Dtuner names plugged in, with the app's permission.
	 */
	protected void hostPart(AppHost host) throws Exception {
		if (!DeviceConfig.isUsbTuner()) {
			host.connectTunerWifi();
		} else if (!tuner.equals("none")) {
			int product = tuner.equals("isdbt") ? 0x9175 : 0x9135; // chip id = product id
			System.out.println("phone: the tuner stick plugged in (" + tuner + ", 048D:" + Integer.toHexString(product) + ")");
			host.attachTuner(new UsbTunerDevice(product, product), true);
		}
	}

	@Test
	public void start() throws Exception {
		pictures.mkdirs();
		for (File old : pictures.listFiles()) {
			old.delete();
		}
		try (AppHost host = new AppHost()) {
			host.watcher = this::show;
			host.turn(true); // the phone held sideways, as a TV player is watched
			hostPart(host);
			host.start();
			if (host.top() instanceof WelcomeActivity) {
				System.out.println("user: taps Later on the welcome screen");
				host.act(() -> host.top().findViewById(R.id.done_btn).performClick());
			}
			System.out.println("steps: " + host.log);
			Class<?> end = DeviceConfig.isUsbTuner() && tuner.equals("none") ? InsertTunerActivity.class : MainActivity.class;
			assertTrue(end.getSimpleName() + " is reached", end.isInstance(host.top()));
			System.out.println("reached " + end.getSimpleName() + "; pictures in " + pictures);
		}
	}

	/** Prints the screen on top and its texts whenever they change, and saves its picture. */
	private void show(Activity top) {
		View decor = top.getWindow().getDecorView();
		List<View> windows = new ArrayList<>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if (root == decor || (root.isShown() && (lp.token == decor.getWindowToken()
					|| lp.token == ((WindowManager.LayoutParams) decor.getLayoutParams()).token))) {
				windows.add(root); // the screen and its dialogs and pop-ups
			}
		}
		List<String> seen = new ArrayList<>();
		for (View window : windows) {
			collect(window, seen);
		}
		String now = String.join(" | ", seen);
		if (top == shown && now.equals(texts)) {
			return;
		}
		if (top != shown) {
			screens++;
			System.out.println("screen " + screens + ": " + top.getClass().getSimpleName());
		}
		System.out.println("  shows: " + now);
		shown = top;
		texts = now;
		if (decor.getWidth() == 0) {
			return;
		}
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		int[] at = new int[2];
		for (View window : windows) {
			window.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			window.draw(canvas);
			canvas.restore();
		}
		File png = new File(pictures, String.format("%02d-%s.png", screens, top.getClass().getSimpleName()));
		try (OutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void collect(View view, List<String> seen) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			seen.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), seen);
			}
		}
	}
}
