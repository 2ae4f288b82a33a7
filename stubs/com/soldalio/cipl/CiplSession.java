package com.soldalio.cipl;

import android.view.Surface;

import com.soldalio.usbtuner.Bridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the TV engine's session handle (the maker's native engine can't be had): the calls
 * for one named session of a Cipl manager, which holds the session's state.
 */
public class CiplSession {
	private final String name;
	private final Cipl mgr;
	private final char sep;

	public CiplSession(String name, Cipl mgr, char sep) {
		this.name = name;
		this.mgr = mgr;
		this.sep = sep;
	}

	private static CiplError error(String name) {
		return new CiplError(name);
	}

	/** A new recording's or snapshot's name: the service's, then the time. */
	private static String fileName(Cipl.Service v) {
		return v.name.replaceAll("\\W+", "_") + new SimpleDateFormat("_yyyyMMdd_HHmmss").format(new Date());
	}

	public String[] execute(String cmd) {
		return mgr.execute(name, cmd);
	}

	/** null when there is no such list or item. */
	public CSplitBlob show(String what) {
		String reply = mgr.execute(name, "show " + what)[1];
		return reply == null ? null : new CSplitBlob(reply, sep);
	}

	public CSplitBlob show(String what, String arg) {
		return show(what + " " + arg);
	}

	/** A device (index into "show device") or a file (its path, maybe quoted); ends with CIPL_TVC_InitialEnd. */
	public CiplError openSource(String type, String arg) {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s == null) {
				return error("CI_ENOSESSION");
			}
			mgr.close(s);
			if (type.equals("device")) {
				int i = Integer.parseInt(arg.trim());
				if (i < 0 || i >= mgr.devices.size()) {
					return error("CI_ENODEVICE");
				}
				s.device = mgr.devices.get(i);
				// a USB tuner is reached through the app's bridge: it opens once Bridge.Init brought a stick up
				if (s.device[3].equals("usb") && Bridge.getBridge().GetDeviceType() == Bridge.TUNER_TYPE_ERROR) {
					s.device = null;
					mgr.post(s, "", "CIPL_TVC_InitialEnd", "1");
					return CiplError.CI_SOK;
				}
				s.origin = "living";
				mgr.clear(s); // a tuner opens with no services: a scan or "restorescan" brings them
			} else {
				String path = Cipl.rest(arg, 0);
				File f = new File(path);
				if (!f.isFile()) {
					return error("CI_ENOFILE");
				}
				s.file = path;
				s.origin = "file";
				s.services = mgr.fileServices(path);
				s.selected = 0;
				s.position = 0;
				s.duration = f.length() * 1000 / Cipl.BYTES_PER_SECOND;
			}
			mgr.post(s, "", "CIPL_TVC_InitialEnd", "0");
			mgr.engine.execute(() -> {
				synchronized (mgr) {
					s.ready = true;
					mgr.notifyAll();
				}
			});
			if (s.file != null) {
				mgr.post(s, "", "CIPL_TVC_ServiceChanging", "0");
				mgr.post(s, "", "CIPL_TVC_ServiceChanged", "0");
			} else if (!s.device[4].isEmpty()) {
				mgr.post(s, "", "CIPL_TVC_SDBatteryChanged", s.device[4], "0");
			}
			return CiplError.CI_SOK;
		}
	}

	public CiplError closeSource() {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s != null) {
				mgr.close(s);
			}
			return CiplError.CI_SOK;
		}
	}

	/** Waits (at most 3 s) until the source opened last is ready. */
	public CiplError waitFor(String what) {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			long end = System.currentTimeMillis() + 3000;
			try {
				while (s != null && !s.origin.equals("none") && !s.ready && System.currentTimeMillis() < end) {
					mgr.wait(Math.max(1, end - System.currentTimeMillis()));
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return (s != null && s.ready) ? CiplError.CI_SOK : error("CI_ETIMEOUT");
		}
	}

	/**
	 * "service" i tunes to service i (a negative i leaves it), whose subtitle list then comes with
	 * CIPL_TVC_SubtitleChanged; "audio" and "subtitle" pick a track (-1: subtitles off).
	 */
	public CiplError select(String what, int idx) {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s == null) {
				return error("CI_ENOSESSION");
			}
			if (what.equals("service")) {
				mgr.halt(s);
				if (idx < 0) {
					s.selected = -1;
					return CiplError.CI_SOK;
				}
				if (s.origin.equals("none") || idx >= s.services.size()) {
					return error("CI_EINVALIDARG");
				}
				s.selected = idx;
				s.values.put("caudio", 0);
				s.values.put("csubtitle", -1);
				mgr.post(s, "", "CIPL_TVC_ServiceChanging", "0");
				mgr.post(s, "", "CIPL_TVC_ServiceChanged", "0");
				if (!s.services.get(idx).subs.isEmpty()) {
					mgr.post(s, "", "CIPL_TVC_SubtitleChanged", "0");
				}
				Cipl.Mux m = s.services.get(idx).mux;
				if (s.origin.equals("living") && m != null) {
					mgr.post(s, "", "CIPL_TVC_SignalChanged", "0", String.valueOf(m.level));
					mgr.post(s, "", "CIPL_PGD_ProgramUpdate", String.valueOf(idx), "0");
				}
				return CiplError.CI_SOK;
			}
			if (idx < (what.equals("subtitle") ? -1 : 0) || idx >= mgr.tracks(s, what).size()) {
				return error("CI_EINVALIDARG");
			}
			s.values.put(what.equals("audio") ? "caudio" : "csubtitle", idx);
			return CiplError.CI_SOK;
		}
	}

	/** "position" seeks a file (ms); "parentalage" can lift a block; other keys are kept. */
	public CiplError setValue(String key, int v) {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s == null || (key.equals("position") && !s.origin.equals("file"))) {
				return error("CI_EINVALIDARG");
			}
			if (key.equals("position")) {
				s.position = Math.max(0, Math.min(v, s.duration));
				return CiplError.CI_SOK;
			}
			s.values.put(key, v);
			Cipl.Service cur = mgr.current(s);
			if (key.equals("parentalage") && s.blocked && (v == 0 || cur.rating <= v)) {
				s.blocked = false;
				mgr.post(s, "", "CIPL_TVC_ParentalPass", "0");
				mgr.frames(s, cur);
			}
			return CiplError.CI_SOK;
		}
	}

	/** "nservice", "position" and "duration" (ms) come from the state; unknown keys give null. */
	public Integer getValue(String key) {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s == null) {
				return null;
			}
			switch (key) {
			case "nservice": return s.services.size();
			case "position": return (int) s.position;
			case "duration": return (int) s.duration;
			default: return s.values.get(key);
			}
		}
	}

	public CiplError setString(String key, String v) {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s == null) {
				return error("CI_ENOSESSION");
			}
			s.strings.put(key, v);
			return CiplError.CI_SOK;
		}
	}

	/**
	 * "origin" is "living", "file" or "none"; "videoinfo" describes the playing video in rows (video PID,
	 * width, height, display width, display height, display aspect ratio), empty while none plays.
	 */
	public String getString(String key) {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s == null) {
				return null;
			}
			Cipl.Service v = mgr.current(s);
			if (key.equals("videoinfo")) {
				if (v == null || !s.playing || v.video.isEmpty()) {
					return "";
				}
				String[] size = v.video.split("x");
				return String.join("\n", v.vpid, size[0], size[1], size[0], size[1],
						String.valueOf(Float.parseFloat(size[0]) / Float.parseFloat(size[1])));
			}
			return key.equals("origin") ? s.origin : s.strings.get(key);
		}
	}

	public CiplError setCachePath(String path) {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s == null) {
				return error("CI_ENOSESSION");
			}
			s.cachePath = path;
			return CiplError.CI_SOK;
		}
	}

	/** Writes the service list to the cache path, for "restorescan". */
	public CiplError storeScan() {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			return s == null ? error("CI_ENOSESSION") : mgr.store(s);
		}
	}

	public CiplError stopScan() {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s != null) {
				s.scanGen++;
			}
			return CiplError.CI_SOK;
		}
	}

	/** Plays the selected service (a file's own one); a service rated above "parentalage" stays blocked. */
	public CiplError play() {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			Cipl.Service v = s == null ? null : mgr.current(s);
			if (v == null) {
				return error("CI_ENOSERVICE");
			}
			if (s.position >= s.duration) {
				s.position = 0;
			}
			s.playing = true;
			s.paused = false;
			if (!v.video.isEmpty()) {
				String[] size = v.video.split("x");
				mgr.post(s, "", "CIPL_MPL_VideoSrcChanged", size[0], size[1]);
				mgr.post(s, "", "CIPL_MPL_VideoInfoReady", "0");
			}
			int age = s.values.get("parentalage");
			s.blocked = age > 0 && v.rating > age;
			if (s.blocked) {
				mgr.post(s, "", "CIPL_TVC_ParentalBlock", "0");
			} else {
				mgr.frames(s, v);
			}
			return CiplError.CI_SOK;
		}
	}

	public CiplError pause() {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s == null || !s.playing || !s.origin.equals("file")) {
				return error("CI_ENOTPLAYING");
			}
			s.paused = true;
			return CiplError.CI_SOK;
		}
	}

	public CiplError resume() {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s == null || !s.playing) {
				return error("CI_ENOTPLAYING");
			}
			s.paused = false;
			return CiplError.CI_SOK;
		}
	}

	public CiplError stop() {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s != null) {
				mgr.halt(s);
			}
			return CiplError.CI_SOK;
		}
	}

	/** "record": ends the recording (CIPL_MRE_FileFinished). */
	public CiplError stop(String what) {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			if (s == null || s.record == null) {
				return error("CI_ENOTRECORDING");
			}
			mgr.endRecord(s);
			return CiplError.CI_SOK;
		}
	}

	/**
	 * "record": records the playing live service into a new file in dir (CIPL_MRE_CreateNewFile);
	 * the file grows while the service plays.
	 */
	public CiplError start(String what, String dir) {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			Cipl.Service v = s == null ? null : mgr.current(s);
			if (v == null || v.mux == null || !s.playing || s.record != null) {
				return error("CI_ENOTPLAYING");
			}
			File d = new File(dir);
			d.mkdirs();
			String ext = "mp4".equals(s.strings.get("recordformat")) ? ".mp4" : ".ts";
			File f = new File(d, fileName(v) + ext);
			try {
				s.record = new FileOutputStream(f);
				s.record.write((Cipl.FILE_TAG + v.key() + "\n").getBytes(StandardCharsets.ISO_8859_1));
			} catch (IOException e) {
				s.record = null;
				return error("CI_EWRITE");
			}
			s.recordPath = f.getPath();
			mgr.post(s, s.recordPath, "CIPL_MRE_CreateNewFile", "0");
			return CiplError.CI_SOK;
		}
	}

	/** Saves an image of the playing video to path (a folder gets a new file); CIPL_MSS_FileSaveEnd names it. */
	public CiplError snapshot(String fmt, String path) {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			Cipl.Service v = s == null ? null : mgr.current(s);
			if (v == null || !s.playing || v.video.isEmpty()) {
				return error("CI_ENOTPLAYING");
			}
			File f = new File(path);
			if (f.isDirectory()) {
				f = new File(f, fileName(v) + "." + fmt);
			}
			boolean saved = Cipl.writeBmp(f);
			mgr.post(s, saved ? f.getPath() : "", "CIPL_MSS_FileSaveEnd", "0");
			return saved ? CiplError.CI_SOK : error("CI_EWRITE");
		}
	}

	/** Nothing is drawn on it: the stand-in renders no video. */
	public CiplError setSurface(Surface surface) {
		return CiplError.CI_SOK;
	}

	/** The broadcast time of the live service, "yyyy/MM/dd HH:mm:ss"; null before one is tuned. */
	public String getStreamTime() {
		synchronized (mgr) {
			Cipl.State s = mgr.state(name);
			return s == null ? null : s.streamTime;
		}
	}
}
