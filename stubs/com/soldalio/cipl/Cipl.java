package com.soldalio.cipl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Stand-in for the maker's native TV engine (its manager) and the tuner behind it, which can't be had.
 * It renders no video and decodes nothing, but keeps the state a real engine keeps (devices, sources,
 * service lists, scans, playback, recording, values) and answers from it. What is on the air comes
 * from broadcasts.txt beside this class, or from the file named by the system property
 * cipl.broadcasts. Events reach the CiplCallback from the engine's own thread, as the native ones do.
 */
public class Cipl {
	static final String DATA_PROPERTY = "cipl.broadcasts";
	/** Rate of the stream files it records and plays, in bytes per second of play. */
	static final int BYTES_PER_SECOND = 1880;
	static final int SCAN_STEP_MS = 40;
	static final String FILE_TAG = "#CIPL ";

	static class Mux {
		final String standard, network, tsid, onid;
		final int freq, bw, level;
		final List<Service> services = new ArrayList<>();

		Mux(String[] f) {
			standard = f[1];
			freq = Integer.parseInt(f[2]);
			bw = Integer.parseInt(f[3]);
			level = Integer.parseInt(f[4]);
			network = f[5];
			tsid = f[6];
			onid = f[7];
		}
	}

	static class Service {
		final Mux mux;
		final String path, sid, name, lcn, type, ca, vpid, apid, video, audio, subs, provider;
		final int rating;
		final List<String[]> events = new ArrayList<>();

		Service(Mux mux, String path, String[] f) {
			this.mux = mux;
			this.path = path;
			sid = f[1];
			name = f[2];
			lcn = f[3];
			type = f[4];
			ca = f[5];
			vpid = f[6];
			apid = f[7];
			video = f[8];
			rating = Integer.parseInt(f[9]);
			audio = f[10];
			subs = f[11];
			provider = f[12];
		}

		String key() {
			return mux != null ? mux.freq + " " + sid : "file " + path;
		}
	}

	/** One session: its source ("none", "living" for a device, "file"), services and play state. */
	static class State {
		final String name;
		String origin = "none", file, cachePath, recordPath, streamTime;
		String[] device;
		List<Service> services = new ArrayList<>();
		int selected = -1, scanGen;
		boolean ready, playing, paused, blocked;
		long position, duration;
		OutputStream record;
		final Map<String, Integer> values = new HashMap<>();
		final Map<String, String> strings = new HashMap<>();

		State(String name, int parentalAge) {
			this.name = name;
			values.put("csubtitle", -1);
			values.put("parentalage", parentalAge);
			strings.put("audiomode", "Stereo");
		}
	}

	String[] license;
	final List<String[]> devices = new ArrayList<>();
	final List<String[]> countries = new ArrayList<>();
	final List<String[]> regions = new ArrayList<>();
	final List<String[]> presets = new ArrayList<>();
	final List<Mux> muxes = new ArrayList<>();
	int parentalAge;

	private final Map<String, State> sessions = new HashMap<>();
	private final Map<String, String> env = new HashMap<>();
	private String current;
	char sep = '\u001a';
	private CiplCallback callback;
	ScheduledExecutorService engine;

	/** The "library" is what the tuner receives: the simulated broadcasts. */
	public CiplError loadLibrary(String libPath) {
		String path = System.getProperty(DATA_PROPERTY);
		try (InputStream in = path != null ? new FileInputStream(path) : Cipl.class.getResourceAsStream("broadcasts.txt")) {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			Mux mux = null;
			Service service = null;
			for (String line; (line = r.readLine()) != null; ) {
				String[] f = line.split("\\|", -1);
				switch (line.startsWith("#") ? "" : f[0]) {
				case "license": license = f; break;
				case "device": devices.add(f); break;
				case "country": countries.add(f); break;
				case "region": regions.add(f); break;
				case "preset": presets.add(f); break;
				case "parentalage": parentalAge = Integer.parseInt(f[1]); break;
				case "mux": muxes.add(mux = new Mux(f)); break;
				case "service": mux.services.add(service = new Service(mux, null, f)); break;
				case "event": service.events.add(f); break;
				default: break;
				}
			}
			return CiplError.CI_SOK;
		} catch (Exception e) {
			return new CiplError("CI_ELOADLIB: " + e);
		}
	}

	public CiplError createManager() {
		engine = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "cipl-engine");
			t.setDaemon(true);
			return t;
		});
		engine.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
		return CiplError.CI_SOK;
	}

	public CiplError freeLibrary() {
		return CiplError.CI_SOK;
	}

	public CiplError setMgrEnv(String key, String val) {
		env.put(key, val);
		return CiplError.CI_SOK;
	}

	public String getMgrEnv(String key) {
		return env.get(key);
	}

	public CiplError openManager(int mode, char sep) {
		this.sep = sep;
		return CiplError.CI_SOK;
	}

	public CiplError destroyManager() {
		engine.shutdownNow();
		return CiplError.CI_SOK;
	}

	public CiplError setEventCallback(CiplCallback cb) {
		callback = cb;
		return CiplError.CI_SOK;
	}

	/** A name already in use gets a fresh session. */
	public synchronized CiplError createSession(String name, int flags) {
		State old = sessions.put(name, new State(name, parentalAge));
		if (old != null) {
			close(old);
		}
		return CiplError.CI_SOK;
	}

	public synchronized CiplError destroySession(String name) {
		State s = sessions.remove(name);
		if (s == null) {
			return new CiplError("CI_ENOSESSION");
		}
		close(s);
		return CiplError.CI_SOK;
	}

	/** "show" on the manager acts on the current session ("select session ..."). */
	public CSplitBlob show(String what) {
		return new CiplSession(current, this, sep).show(what);
	}

	/**
	 * The text command dispatcher. A null session name means the current session. Returns
	 * {result name, reply blob or null}.
	 */
	public synchronized String[] execute(String sessionName, String cmd) {
		State s = sessions.get(sessionName == null ? current : sessionName);
		String[] t = cmd.trim().split("\\s+");
		String reply = null;
		CiplError e = CiplError.CI_SOK;
		switch (t[0]) {
		case "select": current = t[2]; break;
		case "wait": break; // "wait device manager": the devices are known once the library is loaded
		case "show": reply = show(s, t); break;
		case "startscan": e = startScan(s, t, rest(cmd, 2)); break;
		case "restorescan": e = restore(s, rest(cmd, 1)); break;
		case "load": e = loadPreset(s, t[2], t[3]); break;
		case "thumbnail": e = thumbnail(s); break;
		default: e = new CiplError("CI_EUNKNOWNCMD"); break;
		}
		return new String[] {e.errname(), reply};
	}

	private String show(State s, String[] t) {
		List<String> rows = new ArrayList<>();
		String what = t.length > 1 ? t[1] : "";
		Service v = (s == null || t.length < 3) ? null : service(s, t[2]);
		switch (what) {
		case "device":
			for (int i = 0; i < devices.size(); i++) {
				String[] d = devices.get(i);
				rows.add(row(i, d[1], d[3], d[4], d[2]));
			}
			break;
		case "license":
			rows.add(row(license[1], license[2], license[3], license[4], "Expiration:" + license[5]));
			break;
		case "country":
			for (String[] c : countries) {
				rows.add(row(rows.size(), c[1], c[2]));
			}
			break;
		case "region":
			for (String[] r : regions) {
				if (r[1].equals(t[2])) {
					rows.add(row(rows.size(), r[2], r[3]));
				}
			}
			return rows.isEmpty() ? null : String.join("\n", rows);
		case "service":
			if (s == null || (t.length > 2 && v == null)) {
				return null;
			}
			for (int i = 0; i < s.services.size(); i++) {
				if (t.length < 3 || s.services.get(i) == v) {
					rows.add(serviceRow(i, s.services.get(i)));
				}
			}
			break;
		case "programpresent":
		case "programfollow": {
			if (v == null) {
				return null;
			}
			Calendar day = midnight(new Date());
			List<long[]> events = day(v, day);
			day.add(Calendar.DATE, 1);
			events.addAll(day(v, day));
			long now = System.currentTimeMillis();
			for (int k = 0; k < events.size(); k++) {
				int i = what.equals("programpresent") ? k : k + 1;
				if (events.get(k)[0] <= now && now < events.get(k)[1] && i < events.size()) {
					rows.add(eventRow(v, events.get(i)));
				}
			}
			return rows.isEmpty() ? null : String.join("\n", rows);
		}
		case "programex": {
			if (v == null || t.length < 4) {
				return null;
			}
			String[] ymd = t[3].split("[/-]");
			Calendar day = midnight(new Date());
			day.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			for (long[] e : day(v, day)) {
				rows.add(eventRow(v, e));
			}
			break;
		}
		case "audio":
		case "subtitle":
			for (String track : tracks(s, what)) {
				rows.add(track);
			}
			return rows.isEmpty() ? null : String.join("\n", rows);
		default:
			return null;
		}
		return String.join("\n", rows);
	}

	private String serviceRow(int i, Service v) {
		Mux m = v.mux;
		String param = m == null ? ""
				: String.join("/", m.standard, m.network, m.freq + "KHz", m.bw / 1000 + "MHz", m.tsid, m.onid, v.sid);
		return row(i, v.name, v.provider, v.lcn, param, v.type, v.ca, m == null ? "" : m.level,
				"VPID:" + v.vpid, "APID:" + v.apid);
	}

	private String eventRow(Service v, long[] e) {
		String[] f = v.events.get((int) e[2]);
		return row(f[1], f[2], time(e[0]), time(e[1]));
	}

	/** The events of a day, from its midnight: each {start ms, end ms, event index}. */
	private static List<long[]> day(Service v, Calendar midnight) {
		List<long[]> out = new ArrayList<>();
		long t = midnight.getTimeInMillis();
		Calendar next = (Calendar) midnight.clone();
		next.add(Calendar.DATE, 1);
		long end = next.getTimeInMillis();
		for (int i = 0; !v.events.isEmpty() && t < end; i++) {
			int k = i % v.events.size();
			long e = Math.min(end, t + Long.parseLong(v.events.get(k)[3]) * 60000);
			out.add(new long[] {t, e, k});
			t = e;
		}
		return out;
	}

	private CiplError startScan(State s, String[] t, String path) {
		if (s == null || !"living".equals(s.origin)) {
			return new CiplError("CI_ENOSOURCE");
		}
		List<int[]> steps = new ArrayList<>(); // {value shown in the progress, frequency kHz (-1: the file)}
		int bw = 0;
		if (t[1].equals("file")) {
			steps.add(new int[] {0, -1});
		} else if (t[1].equals("region")) {
			String[] r = null;
			for (String[] x : regions) {
				r = (x[1].equals(t[2]) && x[2].equals(t[3])) ? x : r;
			}
			if (r == null) {
				return new CiplError("CI_EINVALIDARG");
			}
			bw = Integer.parseInt(r[6]);
			for (int ch = Integer.parseInt(r[4]); ch <= Integer.parseInt(r[5]); ch++) {
				int f = channelFreq(r, ch, bw);
				steps.add(new int[] {f, f});
			}
		} else {
			int a = Integer.parseInt(t[1]), b = Integer.parseInt(t[2]);
			bw = Integer.parseInt(t[3]);
			bw = bw >= 100000 ? bw / 1000 : bw; // Hz or kHz
			if (a < 1000) {
				// channel numbers, on the channel table of the country whose standard the device has
				String[] r = null;
				for (String[] c : countries) {
					for (String[] x : regions) {
						r = (r == null && c[3].equals(s.device[2]) && x[1].equals(c[1])) ? x : r;
					}
				}
				for (int ch = a; r != null && ch <= b; ch++) {
					steps.add(new int[] {ch, channelFreq(r, ch, bw)});
				}
			} else {
				for (int f = a; f <= b; f += bw) {
					steps.add(new int[] {f, f});
				}
			}
		}
		clear(s);
		int gen = ++s.scanGen, width = bw;
		for (int i = 0; i < steps.size(); i++) {
			int[] step = steps.get(i);
			int percent = (i + 1) * 100 / steps.size();
			boolean last = i == steps.size() - 1;
			engine.schedule(() -> {
				synchronized (this) {
					if (s.scanGen != gen) {
						return;
					}
					List<Service> found = step[1] < 0 ? fileServices(path) : receive(s.device, step[1], width);
					s.services.addAll(found);
					post(s, row(percent, step[0]), "CIPL_TVC_ScanProgress", found.isEmpty() ? "1" : "0");
					if (last) {
						post(s, "", "CIPL_TVC_ScanEnd", "0");
					}
				}
			}, (i + 1) * SCAN_STEP_MS, TimeUnit.MILLISECONDS);
		}
		return CiplError.CI_SOK;
	}

	private static int channelFreq(String[] region, int ch, int bw) {
		return Integer.parseInt(region[7]) + (ch - Integer.parseInt(region[4])) * bw;
	}

	/** A DVB-T2 front end also receives DVB-T; the others only their own standard. */
	private List<Service> receive(String[] device, int freq, int bw) {
		for (Mux m : muxes) {
			if (Math.abs(m.freq - freq) < 500 && m.bw == bw && (m.standard.equals(device[2])
					|| device[2].equals("DVB-T2") && m.standard.equals("DVB-T"))) {
				return m.services;
			}
		}
		return Collections.emptyList();
	}

	/** A file it recorded carries the recorded service; any other file one service named after it. */
	List<Service> fileServices(String path) {
		File f = new File(path);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.ISO_8859_1))) {
			String line = r.readLine();
			Service v = (line != null && line.startsWith(FILE_TAG)) ? lookup(line.substring(FILE_TAG.length())) : null;
			return Arrays.asList(v != null ? v : new Service(null, path,
					new String[] {"", "1", f.getName(), "0", "Digital Television", "Free", "", "", "", "0", "", "", ""}));
		} catch (IOException e) {
			return new ArrayList<>();
		}
	}

	/** The service a key() names, or null when it is not on the air. */
	private Service lookup(String key) {
		String[] k = key.split(" ", 2);
		if (k[0].equals("file")) {
			List<Service> l = fileServices(k[1]);
			return l.isEmpty() ? null : l.get(0);
		}
		for (Mux m : muxes) {
			for (Service v : m.services) {
				if (m.freq == Integer.parseInt(k[0]) && v.sid.equals(k[1])) {
					return v;
				}
			}
		}
		return null;
	}

	static File cacheFile(String path) {
		File f = new File(path);
		return f.isDirectory() ? new File(f, "services.txt") : f;
	}

	CiplError store(State s) {
		if (s.cachePath == null) {
			return new CiplError("CI_ENOCACHEPATH");
		}
		File f = cacheFile(s.cachePath);
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (PrintWriter w = new PrintWriter(f, "UTF-8")) {
			for (Service v : s.services) {
				w.println(v.key());
			}
			return w.checkError() ? new CiplError("CI_EWRITE") : CiplError.CI_SOK;
		} catch (IOException e) {
			return new CiplError("CI_EWRITE");
		}
	}

	/** Synchronous: the list is back when it returns. A missing file leaves no services. */
	private CiplError restore(State s, String path) {
		if (s == null) {
			return new CiplError("CI_ENOSESSION");
		}
		clear(s);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile(path)), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null; ) {
				Service v = lookup(line);
				if (v != null) {
					s.services.add(v);
				}
			}
			return CiplError.CI_SOK;
		} catch (IOException e) {
			return new CiplError("CI_ENOFILE");
		}
	}

	/** A preset is the services of its multiplexes, loaded without a scan. */
	private CiplError loadPreset(State s, String type, String id) {
		for (String[] p : presets) {
			if (s != null && p[1].equals(type) && p[2].equals(id)) {
				clear(s);
				for (String freq : p[3].split(",")) {
					for (Mux m : muxes) {
						if (m.freq == Integer.parseInt(freq)) {
							s.services.addAll(m.services);
						}
					}
				}
				return CiplError.CI_SOK;
			}
		}
		return new CiplError("CI_ENOPRESET");
	}

	/** "thumbnail bmp 0": a frame image of the open file, written beside it. */
	private CiplError thumbnail(State s) {
		if (s == null || s.file == null) {
			if (s != null) {
				post(s, "", "CIPL_MSS_ThumbnailCancel", "0");
			}
			return new CiplError("CI_ENOSOURCE");
		}
		File f = new File(s.file + ".bmp");
		if (!writeBmp(f)) {
			post(s, "", "CIPL_MSS_ThumbnailCancel", "0");
			return new CiplError("CI_EWRITE");
		}
		post(s, f.getPath(), "CIPL_MSS_ThumbnailEnd", "0");
		return CiplError.CI_SOK;
	}

	/** A plain grey frame: it decodes no video, so an image has nothing else to show. */
	static boolean writeBmp(File f) {
		int w = 64, h = 36, size = 54 + w * 3 * h;
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54).putInt(40).putInt(w).putInt(h)
				.putShort((short) 1).putShort((short) 24).putInt(0).putInt(w * 3 * h).putInt(2835).putInt(2835)
				.putInt(0).putInt(0);
		while (b.hasRemaining()) {
			b.put((byte) 0x60);
		}
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(b.array());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Once a second: stream time on live services, file position and end, recording up to its file limit. */
	private synchronized void tick() {
		for (State s : sessions.values()) {
			if (current(s) == null) {
				continue;
			}
			if (s.origin.equals("living")) {
				s.streamTime = time(System.currentTimeMillis());
				post(s, s.streamTime, "CIPL_TVC_StreamTimeGet", "0");
			}
			if (!s.playing || s.paused) {
				continue;
			}
			if (s.record != null) {
				Integer limit = s.values.get("recordfilelimit"); // MB
				try {
					s.record.write(new byte[BYTES_PER_SECOND]);
					if (limit != null && new File(s.recordPath).length() >= limit * 1048576L) {
						endRecord(s);
						post(s, s.recordPath, "CIPL_MRE_OutOfFileLmt", "0");
					}
				} catch (IOException e) {
					endRecord(s);
					post(s, s.recordPath, "CIPL_MRE_NoDiskSpace", "0");
				}
			}
			if (s.origin.equals("file") && (s.position += 1000) >= s.duration) {
				s.position = s.duration;
				s.playing = false;
				post(s, "", "CIPL_MPL_CurrFileEOF", "0");
			}
		}
	}

	State state(String name) {
		return sessions.get(name);
	}

	Service current(State s) {
		return (s.origin.equals("none") || s.selected < 0 || s.selected >= s.services.size()) ? null
				: s.services.get(s.selected);
	}

	List<String> tracks(State s, String what) {
		Service v = s == null ? null : current(s);
		String list = v == null ? "" : what.equals("audio") ? v.audio : v.subs;
		return list.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(list.split(","));
	}

	private Service service(State s, String index) {
		try {
			int i = Integer.parseInt(index);
			return (i < 0 || i >= s.services.size()) ? null : s.services.get(i);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	void halt(State s) {
		s.playing = false;
		s.paused = false;
		s.blocked = false;
	}

	/** Stops play and empties the service list, for a new one. */
	void clear(State s) {
		halt(s);
		s.services = new ArrayList<>();
		s.selected = -1;
	}

	void close(State s) {
		s.scanGen++;
		halt(s);
		if (s.record != null) {
			endRecord(s);
		}
		s.origin = "none";
		s.device = null;
		s.file = null;
		s.ready = false;
	}

	void endRecord(State s) {
		try {
			s.record.close();
		} catch (IOException e) {
			// the file ends where the last write ended
		}
		s.record = null;
		post(s, s.recordPath, "CIPL_MRE_FileFinished", "0");
	}

	/** The first frames once nothing blocks the service. */
	void frames(State s, Service v) {
		if (!v.video.isEmpty()) {
			post(s, "", "CIPL_MPL_FirstVideoFrame", "0");
		}
		post(s, "", "CIPL_MPL_FirstAudioFrame", "0");
	}

	/** Queues an event to the callback on the engine thread: {session, event and its arguments, payload}. */
	void post(State s, String payload, String... event) {
		String[] pkt = {s.name, String.join(String.valueOf(sep), event), payload};
		engine.execute(() -> {
			CiplCallback cb = callback;
			if (cb != null) {
				cb.eventCallback(pkt);
			}
		});
	}

	String row(Object... cols) {
		return Arrays.stream(cols).map(String::valueOf).collect(Collectors.joining(String.valueOf(sep)));
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(ms));
	}

	static Calendar midnight(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** The text of cmd after its first n words, without surrounding quotes. */
	static String rest(String cmd, int n) {
		String[] p = cmd.trim().split("\\s+", n + 1);
		return p.length > n ? p[n].replaceAll("^\"|\"$", "") : "";
	}
}
