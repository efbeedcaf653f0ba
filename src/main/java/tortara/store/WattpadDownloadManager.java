/*
 * Stores Wattpad stories on the memory card and downloads their parts one job at a time. Each
 * story gets a directory under the base path, holding story.json (id, title, part list) and one
 * .txt file per part. Two in-memory caches sit in front of the file system: story metadata keyed
 * by id, and chapter existence keyed by "storyId/partId". download() writes the metadata, counts
 * the missing parts and hands a DownloadJob to a DownloadThread. runJob then fetches each missing
 * part and updates shared counters under the instance lock. It posts progress, completion and
 * summary work to the UI thread through Navigator.callSerially, and commands on the progress Alert
 * minimize or cancel the job.
 */
package tortara.store;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

import tortara.net.WattpadApi;
import tortara.net.WattpadChapterOperation;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;
import tortara.util.Utils;

import unnamed.DownloadFinishedNotifier;
import unnamed.DownloadJob;
import unnamed.DownloadSummaryTask;
import unnamed.DownloadThread;
import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;
import unnamed.ProgressUpdateTask;
import unnamed.StoryInfo;

/**
 * Singleton that is also the CommandListener of its own progress alert, so minimize and cancel
 * arrive in commandAction.
 */
public final class WattpadDownloadManager implements CommandListener {
	/**
	 * Called through DownloadFinishedNotifier after every job that reaches finishJob, cancelled
	 * ones included, as long as the job had a navigator.
	 */
	public interface Listener {
		/**
		 * done is the job's done counter, which also counts parts that were already on disk and
		 * parts that failed.
		 */
		void onDownloadFinished(String storyId, int done, int failed);
	}

	private static final String METADATA_FILE = "story.json";
	private static final String CHAPTER_SUFFIX = ".txt";
	/**
	 * Suffix of the temporary file that writeChapter fills before renaming it onto the chapter
	 * file.
	 */
	private static final String TEMP_SUFFIX = ".part";
	private static final Command MINIMIZE_COMMAND = new Command(
			Lang.tr("download.minimize"), Command.SCREEN, 1);

	/**
	 * Created lazily in getInstance; the method is synchronized so two threads cannot each create
	 * one.
	 */
	private static WattpadDownloadManager instance;

	/**
	 * storyId to StoryInfo, filled by story() from disk and by writeStory; entries are removed
	 * only by deleteStory.
	 */
	private final Hashtable storyCache = new Hashtable();
	/**
	 * Key "storyId/partId" to Boolean. Negative results are cached too, so a FALSE entry stays
	 * until writeChapter or readChapter sets TRUE or deleteStory clears the map.
	 */
	private final Hashtable chapterCache = new Hashtable();
	/**
	 * Non-null exactly while a download is active; read and written under the instance lock.
	 */
	private DownloadJob job;
	private Alert progressAlert;
	private Gauge progressGauge;
	private boolean minimized;
	/**
	 * Counts every part the job has visited, including parts already on disk and failed ones;
	 * progressMessage and percent read it.
	 */
	private int done;
	/**
	 * Counts only parts whose download or write threw.
	 */
	private int failed;
	/**
	 * Title of the part being processed, appended to the progress text; written on the download
	 * thread under the lock.
	 */
	private String currentChapter = "";

	public static synchronized WattpadDownloadManager getInstance() {
		if (instance == null) {
			instance = new WattpadDownloadManager();
		}
		return instance;
	}

	private WattpadDownloadManager() {
	}

	public String getBasePath() {
		String path = SettingsManager.getInstance().getWattpadPath();
		// An unset or empty setting falls back to the built-in card path.
		if (path == null || path.length() == 0) {
			path = "file:///SDCard/TortaRa/Wattpad/";
		}
		// The trailing slash lets storyDir and chapterPath append names directly.
		return path.endsWith("/") ? path : path + "/";
	}

	private String storyDir(String storyId) {
		return getBasePath() + sanitize(storyId) + "/";
	}

	private String chapterPath(String storyId, String partId) {
		return storyDir(storyId) + sanitize(partId) + CHAPTER_SUFFIX;
	}

	/**
	 * Keeps ASCII letters, digits, '-' and '_', turns every other character into '_' and stops at
	 * 64 characters. For example "12 ab/c" becomes "12_ab_c", and null or "" becomes "unknown". A
	 * sanitized name sanitizes to itself, which findStoryForPart depends on.
	 */
	private static String sanitize(String value) {
		if (value == null) {
			return "unknown";
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length() && sb.length() < 64; i++) {
			char c = value.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9') || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append('_');
			}
		}
		return sb.length() == 0 ? "unknown" : sb.toString();
	}

	/**
	 * Returns the cached Vector itself; for a story just passed to download it is the caller's own
	 * Vector.
	 */
	public Vector getLocalParts(String storyId) {
		StoryInfo story = story(storyId);
		return story == null ? null : story.parts;
	}

	public String getLocalTitle(String storyId) {
		StoryInfo story = story(storyId);
		return story == null || story.title == null ? "" : story.title;
	}

	/**
	 * Only a cache miss opens a FileConnection, and the answer is cached whether it is true or
	 * false.
	 */
	public boolean isChapterDownloaded(String storyId, String partId) {
		if (storyId == null || partId == null) {
			return false;
		}
		String key = storyId + "/" + partId;
		Object cached = chapterCache.get(key);
		if (cached != null) {
			return ((Boolean) cached).booleanValue();
		}
		boolean exists = exists(chapterPath(storyId, partId));
		chapterCache.put(key, exists ? Boolean.TRUE : Boolean.FALSE);
		return exists;
	}

	public String readChapter(String storyId, String partId) {
		if (storyId == null || partId == null) {
			return null;
		}
		String path = chapterPath(storyId, partId);
		try {
			if (!exists(path)) {
				return null;
			}
			String text = readFile(path);
			// An empty file counts as not downloaded, but the cache entry is left untouched.
			if (text == null || text.length() == 0) {
				return null;
			}
			// A successful read confirms the file, so the cache is set to TRUE.
			chapterCache.put(storyId + "/" + partId, Boolean.TRUE);
			return text;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each part is checked through isChapterDownloaded, so after the first call this is mostly
	 * cache lookups.
	 */
	public int getDownloadedCount(String storyId) {
		StoryInfo story = story(storyId);
		if (story == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < story.parts.size(); i++) {
			String partId = ((String[]) story.parts.elementAt(i))[WattpadApi.PART_ID];
			if (isChapterDownloaded(storyId, partId)) {
				count++;
			}
		}
		return count;
	}

	public boolean isStoryDownloaded(String storyId) {
		StoryInfo story = story(storyId);
		// A story with no parts never counts as downloaded.
		return story != null && story.parts.size() > 0
				&& getDownloadedCount(storyId) >= story.parts.size();
	}

	/**
	 * Scans each subdirectory of the base path and treats its name as a story id. It loads that
	 * directory's story.json and returns the first story whose part list contains partId. Every
	 * story it loads is cached under its directory name.
	 */
	public String findStoryForPart(String partId) {
		if (partId == null || partId.length() == 0) {
			return null;
		}
		String basePath = getBasePath();
		FileConnection connection = null;
		try {
			if (!exists(basePath)) {
				return null;
			}
			connection = (FileConnection) Connector.open(basePath,
					Connector.READ);
			Enumeration dirs = connection.list();
			while (dirs.hasMoreElements()) {
				String entry = (String) dirs.nextElement();
				// FileConnection.list marks directories with a trailing '/', so plain files are
				// skipped.
				if (!entry.endsWith("/")) {
					continue;
				}
				// Strips the '/' to get the directory name, which storyDir maps back to the same
				// directory.
				String candidate = entry.substring(0, entry.length() - 1);
				StoryInfo story = story(candidate);
				if (story == null) {
					continue;
				}
				for (int i = 0; i < story.parts.size(); i++) {
					String storyPartId = ((String[]) story.parts.elementAt(i))[WattpadApi.PART_ID];
					if (partId.equals(storyPartId)) {
						// Prefers the id recorded in story.json and falls back to the directory
						// name.
						return story.id != null && story.id.length() != 0
								? story.id
								: candidate;
					}
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			closeQuietly(connection);
		}
	}

	public void deleteStory(String storyId) {
		if (storyId == null) {
			return;
		}
		String dirPath = storyDir(storyId);
		FileConnection connection = null;
		try {
			connection = (FileConnection) Connector
					.open(dirPath, Connector.READ_WRITE);
			if (connection.exists() && connection.isDirectory()) {
				Enumeration files = connection.list();
				while (files.hasMoreElements()) {
					String name = (String) files.nextElement();
					// Only plain files are removed, and the directory itself is removed after
					// them, because a non-empty directory cannot be deleted.
					if (!name.endsWith("/")) {
						deleteFile(dirPath + name);
					}
				}
			}
			if (connection.exists()) {
				connection.delete();
			}
		} catch (Exception e) {
		} finally {
			closeQuietly(connection);
		}
		// The caches are updated even if deletion failed. chapterCache is cleared whole, so other
		// stories' parts are read from disk again on the next check.
		storyCache.remove(storyId);
		chapterCache.clear();
	}

	public synchronized boolean isDownloading(String storyId) {
		return job != null && storyId != null && storyId.equals(job.storyId);
	}

	/**
	 * Returns silently on null arguments or an empty part list. Otherwise it refuses to start
	 * while another job exists, and it persists the metadata before anything is downloaded.
	 */
	public synchronized void download(Navigator navigator, String storyId,
			String title, Vector parts, Listener listener) {
		if (navigator == null || storyId == null || parts == null
				|| parts.size() == 0) {
			return;
		}
		if (job != null) {
			navigator.showAlert(Lang.tr("download.in_progress"),
					AlertType.INFO);
			return;
		}
		if (!ensureDirectories(storyDir(storyId))
				|| !writeStory(storyId, title, parts)) {
			navigator.showAlert(Lang.tr("wattpad.download_error"),
					AlertType.ERROR);
			return;
		}
		// Missing parts only decide whether a job starts; when none are missing the user gets an
		// alert and no job exists.
		int missing = 0;
		for (int i = 0; i < parts.size(); i++) {
			String partId = ((String[]) parts.elementAt(i))[WattpadApi.PART_ID];
			if (!isChapterDownloaded(storyId, partId)) {
				missing++;
			}
		}
		if (missing == 0) {
			navigator.showAlert(Lang.tr("wattpad.download_none"),
					AlertType.INFO);
			return;
		}
		DownloadJob current = new DownloadJob();
		current.storyId = storyId;
		current.parts = parts;
		current.listener = listener;
		current.navigator = navigator;
		// total is every part, not just the missing ones. With 10 parts and 4 on disk, the first
		// visited part already gives 1/10 and 10 percent.
		current.total = parts.size();
		// The job and counters are set while download holds the lock, before the thread starts, so
		// the first alert reads 0/total.
		job = current;
		done = 0;
		failed = 0;
		minimized = false;
		currentChapter = "";
		progressAlert = null;
		progressGauge = null;
		showProgress();
		new DownloadThread(this, current).start();
	}

	/**
	 * Runs on the download thread. The cancelled flag is checked only between parts, so a chapter
	 * already being fetched still finishes. A failure is counted and the loop goes on to the next
	 * part.
	 */
	private void runJob(DownloadJob current) {
		try {
			for (int i = 0; i < current.parts.size() && !current.cancelled; i++) {
				String[] pair = (String[]) current.parts.elementAt(i);
				String partId = pair[WattpadApi.PART_ID];
				String title = pair[WattpadApi.PART_TITLE];
				synchronized (this) {
					currentChapter = title == null ? "" : title;
				}
				// The part is checked again, so a file written since download() counted it is not
				// fetched twice.
				if (!isChapterDownloaded(current.storyId, partId)) {
					try {
						String text = WattpadChapterOperation
								.downloadChapter(partId);
						writeChapter(current.storyId, partId, text);
					} catch (Exception e) {
						synchronized (this) {
							failed++;
						}
					}
				}
				synchronized (this) {
					done++;
				}
				updateProgressAsync();
			}
		} finally {
			// The finally block ensures finishJob runs and clears job even when an unchecked
			// exception ends the loop.
			finishJob(current);
		}
	}

	private void finishJob(DownloadJob current) {
		Navigator navigator = current.navigator;
		int doneCopy;
		int failedCopy;
		synchronized (this) {
			// If another job has replaced this one, this one must not clear its state or post
			// notifications.
			if (job != current) {
				return;
			}
			job = null;
			progressAlert = null;
			progressGauge = null;
			// The counters are copied under the lock so the posted tasks see one consistent pair.
			doneCopy = done;
			failedCopy = failed;
		}
		boolean cancelled = current.cancelled;
		if (current.listener != null && navigator != null) {
			navigator.callSerially(new DownloadFinishedNotifier(this, current,
					doneCopy, failedCopy));
		}
		// A cancelled job still notifies the listener but gets no summary alert.
		if (navigator != null && !cancelled) {
			navigator
					.callSerially(new DownloadSummaryTask(this, navigator,
							failedCopy));
		}
	}

	/**
	 * Builds the alert under the lock but calls forward outside it. The FOREVER timeout keeps the
	 * alert up until minimize, cancel or the job's end dismisses it.
	 */
	private void showProgress() {
		Navigator navigator;
		Alert alert;
		synchronized (this) {
			navigator = job == null ? null : job.navigator;
			if (navigator == null) {
				return;
			}
			alert = new Alert(null, progressMessage(), null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			alert.addCommand(MINIMIZE_COMMAND);
			alert.addCommand(Commands.cancel());
			alert.setCommandListener(this);
			// A non-interactive gauge from 0 to 100 starts at the current percent.
			Gauge gauge = new Gauge(null, false, 100, percent());
			try {
				alert.setIndicator(gauge);
			} catch (IllegalArgumentException e) {
				// MicroEmulator 2.0.4 refuses every indicator gauge; the alert text still shows
				// the progress.
			}
			progressAlert = alert;
			progressGauge = gauge;
		}
		navigator.forward(alert);
	}

	/**
	 * The message and percent are taken as a snapshot under the lock. After a minimize nothing is
	 * posted, so the alert is not brought back for this job.
	 */
	private void updateProgressAsync() {
		Navigator navigator;
		String message;
		int percent;
		synchronized (this) {
			navigator = minimized || job == null ? null : job.navigator;
			message = progressMessage();
			percent = percent();
		}
		if (navigator == null) {
			return;
		}
		navigator.callSerially(new ProgressUpdateTask(this, message, percent));
	}

	/**
	 * Integer division truncates: 3 of 7 parts gives 300 / 7 = 42. Callers hold the lock.
	 */
	private int percent() {
		int total = job == null ? 0 : job.total;
		return total <= 0 ? 0 : done * 100 / total;
	}

	/**
	 * Produces e.g. "<downloading> 3/10 - Part title", leaving out the dash when no title is
	 * known.
	 */
	private String progressMessage() {
		int total = job == null ? 0 : job.total;
		StringBuffer sb = new StringBuffer();
		sb.append(Lang.tr("wattpad.downloading")).append(' ')
				.append(done).append('/').append(total);
		if (currentChapter != null && currentChapter.length() > 0) {
			sb.append(" - ").append(currentChapter);
		}
		return sb.toString();
	}

	/**
	 * Commands are compared by identity, so Commands.cancel() must return the same instance that
	 * showProgress added.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == MINIMIZE_COMMAND) {
			Navigator navigator;
			synchronized (this) {
				// Minimizing only hides the alert; the job keeps running and still posts its
				// completion tasks.
				minimized = true;
				progressAlert = null;
				progressGauge = null;
				navigator = job == null ? null : job.navigator;
			}
			if (navigator != null) {
				navigator.dismissAlert();
			}
		} else if (command == Commands.cancel()) {
			cancelDownload();
		}
	}

	/**
	 * Only sets the flag; runJob stops before its next part and then finishJob skips the summary.
	 */
	private void cancelDownload() {
		Navigator navigator;
		synchronized (this) {
			DownloadJob current = job;
			if (current != null) {
				current.cancelled = true;
			}
			navigator = current == null ? null : current.navigator;
			progressAlert = null;
			progressGauge = null;
		}
		if (navigator == null) {
			return;
		}
		navigator.dismissAlert();
		navigator.showAlert(Lang.tr("wattpad.download_cancelled"),
				AlertType.INFO);
	}

	/**
	 * A failed read is not cached, so the next call tries the disk again.
	 */
	private StoryInfo story(String storyId) {
		if (storyId == null) {
			return null;
		}
		Object cached = storyCache.get(storyId);
		if (cached != null) {
			return (StoryInfo) cached;
		}
		StoryInfo story = readStory(storyId);
		if (story != null) {
			storyCache.put(storyId, story);
		}
		return story;
	}

	private StoryInfo readStory(String storyId) {
		String path = storyDir(storyId) + METADATA_FILE;
		try {
			if (!exists(path)) {
				return null;
			}
			JsonObject root = JsonParser.parse(readFile(path));
			StoryInfo story = new StoryInfo();
			// A missing or empty id in the file falls back to the requested id.
			String id = root.getString("id", storyId);
			story.id = id == null || id.length() == 0 ? storyId : id;
			String title = root.getString("title", "");
			story.title = title == null ? "" : title;
			story.parts = new Vector();
			JsonArray parts = root.getArray("parts");
			if (parts != null) {
				for (int i = 0; i < parts.size(); i++) {
					JsonObject part = parts.getObject(i);
					String partId = part.getString("id", "");
					// Parts without an id are dropped, so the part count can be lower than the
					// file's array.
					if (partId.length() == 0) {
						continue;
					}
					String partTitle = part.getString("title", "");
					story.parts.addElement(new String[] {
							partId,
							partTitle == null ? "" : partTitle
					});
				}
			}
			return story;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns false if the write fails and then leaves the cache unchanged. On success the cache
	 * holds the caller's Vector, not a copy.
	 */
	private boolean writeStory(String storyId, String title, Vector parts) {
		JsonObject root = new JsonObject();
		root.put("id", storyId);
		root.put("title", title == null ? "" : title);
		JsonArray array = new JsonArray();
		for (int i = 0; i < parts.size(); i++) {
			String[] pair = (String[]) parts.elementAt(i);
			JsonObject object = new JsonObject();
			object.put("id", pair[WattpadApi.PART_ID]);
			object.put("title", pair[WattpadApi.PART_TITLE] == null ? "" : pair[WattpadApi.PART_TITLE]);
			array.add(object);
		}
		root.put("parts", array);
		try {
			writeFile(storyDir(storyId) + METADATA_FILE, root.toString());
			StoryInfo story = new StoryInfo();
			story.id = storyId;
			story.title = title == null ? "" : title;
			story.parts = parts;
			storyCache.put(storyId, story);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Writes to a temporary file first, then renames it over the chapter file;
	// falls back to a direct write if the rename fails.
	private void writeChapter(String storyId, String partId, String text)
			throws IOException {
		String path = chapterPath(storyId, partId);
		String temp = path + TEMP_SUFFIX;
		// Removes a temporary file left by an earlier failed attempt.
		deleteFile(temp);
		writeFile(temp, text);
		boolean moved = false;
		FileConnection connection = null;
		try {
			connection = (FileConnection) Connector.open(temp,
					Connector.READ_WRITE);
			// The target is deleted first because rename fails when a file with the new name
			// exists; rename takes a bare name, hence fileNameOf.
			deleteFile(path);
			connection.rename(fileNameOf(path));
			moved = true;
		} catch (Exception e) {
		} finally {
			closeQuietly(connection);
		}
		// Exceptions from this direct write reach runJob, where they count as a failed part.
		if (!moved) {
			writeFile(path, text);
			deleteFile(temp);
		}
		// Reached only after one of the writes succeeded.
		chapterCache.put(storyId + "/" + partId, Boolean.TRUE);
	}

	private static String fileNameOf(String path) {
		int index = path.lastIndexOf('/');
		return index >= 0 ? path.substring(index + 1) : path;
	}

	/**
	 * Reads the whole file into memory in 2048-byte chunks and decodes it as UTF-8; the stream is
	 * closed before the connection.
	 */
	private static String readFile(String path) throws IOException {
		FileConnection connection = null;
		DataInputStream input = null;
		try {
			connection = (FileConnection) Connector.open(path, Connector.READ);
			input = new DataInputStream(connection.openInputStream());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int read;
			while ((read = input.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
			}
			return Utils.bytesToUtf8(baos.toByteArray());
		} finally {
			Utils.closeQuietly(input);
			closeQuietly(connection);
		}
	}

	private static void writeFile(String path, String content)
			throws IOException {
		FileConnection connection = null;
		OutputStream output = null;
		try {
			connection = (FileConnection) Connector.open(path,
					Connector.READ_WRITE);
			// Truncating an existing file keeps a shorter text from leaving the old file's tail
			// behind.
			if (!connection.exists()) {
				connection.create();
			} else {
				connection.truncate(0);
			}
			output = connection.openOutputStream();
			byte[] bytes = Utils.utf8ToBytes(content);
			output.write(bytes, 0, bytes.length);
			output.flush();
		} finally {
			Utils.closeQuietly(output);
			closeQuietly(connection);
		}
	}

	/**
	 * Any exception, such as a malformed URL or a denied permission, is reported as false.
	 */
	private static boolean exists(String path) {
		FileConnection connection = null;
		try {
			connection = (FileConnection) Connector.open(path, Connector.READ);
			return connection.exists();
		} catch (Exception e) {
			return false;
		} finally {
			closeQuietly(connection);
		}
	}

	/**
	 * Failures are ignored, so callers can use it on paths that may not exist.
	 */
	private static void deleteFile(String path) {
		FileConnection connection = null;
		try {
			connection = (FileConnection) Connector.open(path,
					Connector.READ_WRITE);
			if (connection.exists()) {
				connection.delete();
			}
		} catch (Exception e) {
		} finally {
			closeQuietly(connection);
		}
	}

	private static void closeQuietly(FileConnection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	private static boolean ensureDirectories(String url) {
		String prefix = "";
		String path = url;
		if (path.startsWith("file:///")) {
			path = path.substring("file:///".length());
			prefix = "file:///";
		} else if (path.startsWith("file://")) {
			path = path.substring("file://".length());
			prefix = "file:///";
		}
		String current = prefix;
		StringBuffer part = new StringBuffer();
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '/') {
				if (part.length() > 0) {
					current += part.toString() + "/";
					if (!ensureDirExists(current)) {
						return false;
					}
					part.setLength(0);
				}
			} else {
				part.append(c);
			}
		}
		if (part.length() > 0
				&& !ensureDirExists(current + part.toString() + "/")) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the directory already exists or mkdir succeeds, and false on any
	 * exception.
	 */
	private static boolean ensureDirExists(String path) {
		FileConnection connection = null;
		try {
			connection = (FileConnection) Connector.open(path,
					Connector.READ_WRITE);
			if (!connection.exists()) {
				connection.mkdir();
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			closeQuietly(connection);
		}
	}

	// Entry points for the download thread and the progress update task.
	public static void executeJob(WattpadDownloadManager manager,
			DownloadJob current) {
		manager.runJob(current);
	}

	/**
	 * Returns null after a minimize, a cancel or the job's end, since each of those clears the
	 * field.
	 */
	public static Alert getProgressAlert(WattpadDownloadManager manager) {
		return manager.progressAlert;
	}

	public static Gauge getProgressGauge(WattpadDownloadManager manager) {
		return manager.progressGauge;
	}
}
