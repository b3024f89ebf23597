/*
 * Checks the utility classes in three ways: command-line tools and the location manager's main run
 * in child JVMs through runMain and are judged by exit code and files; the location manager and
 * logger run in-process against system properties; the rest are in-memory calls. The location
 * manager singleton and the logging state are global to the JVM, so the tests that change them
 * reset the singleton and clear the properties in finally blocks. Every test gets its own
 * temporary folder.
 */
package com.raldemex.util;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

import com.raldemex.util.ProductLocationManager.ProductPath;
import com.raldemex.util.concurrent.RaldemexThread;
import com.raldemex.xml.jdom.ExternalEntityResolver;

public class UtilJobsTest
{
	/**
	 * A per-test rule, so each test starts with an empty folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs a main class in its own JVM, as its user would; returns the exit code. */
	static int runMain(Map<String, String> env, String mainClass, String... args) throws Exception
	{
		// Uses the running JVM's own java binary and class path; UTF-8 as the child's default
		// encoding keeps the non-ASCII arguments and file text intact.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
				"-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout and discarded, so the child can never stall on a full
		// output pipe; only the exit code is used.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		// The given variables are added on top of the inherited environment, not in place of it.
		pb.environment().putAll(env);
		return pb.start().waitFor();
	}

	@Test
	public void insertTextToFileInsertsOnceAfterOrBeforeTheMatch() throws Exception
	{
		File f = tmp.newFile("a.txt");
		Files.write(f.toPath(), "héllo wörld\nnext ünï\n".getBytes(StandardCharsets.UTF_8));
		String nl = System.lineSeparator();
		String cls = InsertTextToFile.class.getName();
		Map<String, String> env = Collections.emptyMap();
		assertEquals(0, runMain(env, cls, "-f", f.getPath(), "-r", "ünï", "-t", "+A\\nB", "-i"));
		// Running the same insertion a second time must leave the file unchanged, since the
		// expected text holds "+A" only once.
		assertEquals(0, runMain(env, cls, "-f", f.getPath(), "-r", "ünï", "-t", "+A\\nB", "-i"));
		// With -p the text goes before the match; the regex w.rld matches "wörld" because "."
		// matches the ö.
		assertEquals(0, runMain(env, cls, "-f", f.getPath(), "-r", "w.rld", "-t", "X ", "-p"));
		// The "\n" passed as two characters becomes the platform line separator, while the file's
		// own "\n" endings stay as they were.
		assertEquals("héllo X wörld\nnext ünï+A" + nl + "B\n", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		// Leaving out -f makes the tool exit with 1.
		assertEquals(1, runMain(env, cls, "-r", "x", "-t", "y"));
		// A pattern that is not found also makes the tool exit with 1.
		assertEquals(1, runMain(env, cls, "-f", f.getPath(), "-r", "absent", "-t", "y"));
	}

	@Test
	public void productLocationManagerMainCreatesTheWorkDirectories() throws Exception
	{
		// The work folder does not exist yet, so the logs folder can only come from main creating
		// it.
		File home = tmp.newFolder("home"), work = new File(tmp.getRoot(), "work");
		Map<String, String> env = new LinkedHashMap<String, String>();
		env.put("RALDEMEX_HOME", home.getPath());
		env.put("RALDEMEX_WORK", work.getPath());
		assertEquals(0, runMain(env, ProductLocationManager.class.getName()));
		assertTrue(new File(work, "logs").isDirectory());
	}

	@Test
	public void productLocationManagerResolvesPathsCopiesConfigurationAndConfiguresLogging() throws Exception
	{
		File home = tmp.newFolder("home"), work = new File(tmp.getRoot(), "work");
		System.setProperty("com.raldemex.HOME", home.getPath());
		System.setProperty("com.raldemex.WORK", work.getPath());
		System.setProperty("com.raldemex.DOC", "/elsewhere/doc");
		try {
			// Clearing the singleton makes getInstance read the properties just set, not values
			// from an earlier test.
			ProductLocationManager.instance = null;
			ProductLocationManager plm = ProductLocationManager.getInstance();
			assertEquals(new File(home, "adapters/catalogs/bundles"), plm.get(ProductPath.ADAPTER_BUNDLES));
			// The DOC property overrides the usual home-relative location.
			assertEquals(new File("/elsewhere/doc"), plm.get(ProductPath.DOC_HTML));
			assertEquals(new File(home, "monitors"), plm.get(ProductPath.PDE_MONITORS));
			assertTrue(new File(work, "logs").isDirectory());

			new File(home, "etc").mkdirs();
			Files.write(new File(home, "etc/x.properties").toPath(), "a=1".getBytes());
			File working = plm.getWorkingConfigurationFile("x.properties");
			// The working copy sits under work/etc, copied from home/etc.
			assertEquals(new File(work, "etc/x.properties").getAbsoluteFile(), working);
			Files.write(working.toPath(), "a=2".getBytes());
			// A second call must not recopy over the working file, so the edited "a=2" is kept.
			plm.getWorkingConfigurationFile("x.properties");
			assertEquals("a=2", new String(Files.readAllBytes(working.toPath())));
			// With false as the last argument, a missing sample file resolves against the current
			// directory.
			assertEquals(new File(".", "none.txt").getAbsoluteFile(), plm.getChildFile(ProductPath.SAMPLES, "none.txt", false));

			System.setProperty("RALDEMEX_LOG_LEVEL", "INFO");
			ProductLocationManager.configureLogging("unit");
			File log = new File(work, "logs/unit.log");
			// configureLogging publishes the log file path as a system property, under work/logs
			// and named for the given name.
			assertEquals(log.getAbsolutePath(), System.getProperty("RALDEMEX_LOG_FILE"));
			Logger.getLogger("unit").info("into the log file");
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("INFO [main] unit - into the log file"));
		} finally {
			// Also clears logging properties that the test never sets itself, so nothing left by
			// configureLogging reaches later tests.
			for (String p : new String[] {"com.raldemex.HOME", "com.raldemex.WORK", "com.raldemex.DOC", "RALDEMEX_LOG_FILE",
					"RALDEMEX_LOG_IMPL", "RALDEMEX_LOG_LEVEL", "log4j.configuration"})
				System.clearProperty(p);
			ProductLocationManager.instance = null;
			Logger.setLoggingEnabled(true);
		}
	}

	@Test
	public void loggerFollowsTheConfiguredLevel()
	{
		Logger logger = Logger.getLogger(UtilJobsTest.class);
		try {
			System.setProperty("RALDEMEX_LOG_LEVEL", "DEBUG");
			// Each level change is followed by setLoggingEnabled(true), which is when the test
			// expects the new level to take effect.
			Logger.setLoggingEnabled(true);
			assertTrue(logger.debugEnabled());
			System.setProperty("RALDEMEX_LOG_LEVEL", "WARN");
			Logger.setLoggingEnabled(true);
			assertFalse(logger.infoEnabled());
			assertTrue(logger.warnEnabled());
			System.setProperty("RALDEMEX_LOG_LEVEL", "OFF");
			Logger.setLoggingEnabled(true);
			// OFF disables even the critical level.
			assertFalse(logger.critEnabled());
			System.clearProperty("RALDEMEX_LOG_LEVEL");
			Logger.setLoggingEnabled(false);
			// With logging disabled and no level set, warnings are off.
			assertFalse(logger.warnEnabled());
		} finally {
			System.clearProperty("RALDEMEX_LOG_LEVEL");
			Logger.setLoggingEnabled(true);
		}
	}

	@Test
	public void stringUtilTokenizesComparesNaturallyAndJoins()
	{
		// A quoted group stays one token, without its quotes.
		assertEquals(Arrays.asList("a", "b c", "d"), StringUtil.tokenize("a \"b c\" d"));
		List<String> names = new ArrayList<String>(Arrays.asList("f10", "f9", "f123456789012", "f007", "f8", "f7"));
		Collections.sort(names, StringUtil.getNaturalStringComparator());
		// Digit runs compare by value: f7 and f007 are both 7, f9 sorts before f10, and
		// f123456789012, past the int range, still sorts last.
		assertEquals(Arrays.asList("f7", "f007", "f8", "f9", "f10", "f123456789012"), names);
		// joinNonEmptyStrings drops the empty part; joinStrings keeps it as an empty field.
		assertEquals("a,b", StringUtil.joinNonEmptyStrings(",", "a", "", "b"));
		assertEquals("a,,b", StringUtil.joinStrings(",", "a", "", "b"));
	}

	@Test
	public void numbersDatesAndReadersFollowI18N() throws Exception
	{
		assertEquals(1234L, I18N.parseNumber("1234", true).longValue());
		// Formatting and parsing go through the same locale, so 1.5 survives whatever the decimal
		// separator is.
		assertEquals(1.5, I18N.parseNumber(I18N.formatNumber(1.5), false).doubleValue(), 0);
		// Unparseable text gives the supplied default, 7.
		assertEquals(7, I18N.parseNumber("bad", true, 7).intValue());
		assertEquals(2.25, GUINumberHelper.parseNumber(GUINumberHelper.formatNumber(2.25)), 0);
		// The instant minus the zone offset at the epoch is local midnight of 1970-01-01; in a
		// zone at UTC+1 the offset is 3,600,000 ms, so the instant is 23:00 UTC the day before and
		// formats as 00:00 local.
		assertEquals("1970-01-01 00:00:00.000", I18N.formatDateUsingISO(new Date(-java.util.TimeZone.getDefault().getOffset(0))));
		for (String charset : new String[] {"UTF-8", "UTF-16LE", "UTF-16BE"}) {
			// The same text with a byte order mark in each of three encodings; the reader must
			// detect the encoding and drop the mark.
			byte[] text = "\uFEFFzé".getBytes(charset);
			Reader r = I18N.createReader(new ByteArrayInputStream(text), true);
			char[] buf = new char[8];
			assertEquals(charset, "zé", new String(buf, 0, r.read(buf)));
		}
	}

	@Test
	public void propertiesKeepTheirOrderThroughSaveAndLoad() throws Exception
	{
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("zeta", "1");
		map.put("alpha", "two words");
		// A value with a space and one starting with "=" check that saving escapes them so loading
		// gives them back exactly.
		map.put("mid", "=x");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PropertiesFileUtil.saveProperties(map, out, "c");
		LinkedHashMap<String, String> back = PropertiesFileUtil.loadPropertiesMaintainingOrder(new ByteArrayInputStream(out.toByteArray()));
		// Comparing the key lists checks order; the map equality on the next line checks the
		// values.
		assertEquals(new ArrayList<String>(map.keySet()), new ArrayList<String>(back.keySet()));
		assertEquals(map, back);
	}

	@Test
	public void serializationBeanSavesLoadsAndKeepsABackup() throws Exception
	{
		File file = new File(tmp.getRoot(), "model.ser");
		SerializationBean bean = new SerializationBean(new ArrayList<String>(Arrays.asList("one")), file);
		bean.setDirty(true);
		assertTrue(bean.save());
		bean.setModel(new ArrayList<String>(Arrays.asList("two")));
		bean.setDirty(true);
		assertTrue(bean.save());
		SerializationBean reader = new SerializationBean(null, file);
		assertTrue(reader.load());
		assertEquals(Arrays.asList("two"), reader.getModel());
		// The backup holds the version saved before the latest one.
		assertTrue(reader.loadBackup());
		assertEquals(Arrays.asList("one"), reader.getModel());

		// a failed save leaves the next one free to succeed
		bean.setModel(new ArrayList<Object>(Arrays.asList(new Object())));
		// A plain Object cannot be serialized, so this save must fail.
		bean.setDirty(true);
		assertFalse(bean.save());
		bean.setModel(new ArrayList<String>(Arrays.asList("three")));
		bean.setDirty(true);
		// After the failure a save of serializable data must succeed.
		assertTrue(bean.save());
	}

	@Test
	public void instancesEventsAndErrorsAreTracked() throws Exception
	{
		File lock = new File(tmp.getRoot(), "gui.lock");
		assertFalse(InstanceUtils.isAlreadyRunning(lock));
		// The first call takes the lock; a second call with the same lock file in the same JVM
		// must see it held.
		assertTrue(InstanceUtils.isAlreadyRunning(lock));

		final List<String> seen = new ArrayList<String>();
		PropertyChangeAdapter adapter = new PropertyChangeAdapter();
		adapter.addPropertyChangeListener(e -> seen.add(e.getPropertyName() + "=" + e.getNewValue()));
		adapter.propertyChange(new PropertyChangeEvent(this, "size", 1, 2));
		assertEquals(Arrays.asList("size=2"), seen);

		MessageErrorStore errors = new MessageErrorStore();
		errors.addError(5, 2, "bad");
		errors.addError(5, 1, "worse");
		assertEquals(2, errors.numErrors(5));
		assertEquals("worse", errors.getError(5, 1).getMessage());
		// No error is expected for (5, 2), though one was added with those numbers.
		assertNull(errors.getError(5, 2));
		errors.clearErrors(5);
		assertEquals(0, errors.numErrors(5));
	}

	@Test
	public void timestampSetAndWakeupHeap() throws Exception
	{
		TimestampSet set = new TimestampSet();
		set.addTime(2, 20.0);
		set.addTime(1, 10.0);
		set.addNow(3);
		assertEquals(3, set.size());
		assertEquals(10.0, set.findTimeAndRemove(1), 0);
		assertNull(set.findTime(1));
		// The bound is far above any count of milliseconds from 1970 until now.
		assertTrue(set.get(3) > 1e15);
		try {
			// A null key is rejected with TimestampSetException.
			set.put(null, 1.0);
			fail();
		} catch (TimestampSetException expected) {
		}

		final WakeupHeap heap = new WakeupHeap(0);
		final boolean[] woke = new boolean[1];
		Thread t = new Thread(() -> {
			try {
				// Blocks until the heap's value reaches 5 and records what blockUntil returned.
				woke[0] = heap.blockUntil(5);
			} catch (InterruptedException e) {
			}
		});
		t.start();
		while (heap.isEmpty()) Thread.sleep(5);
		// The waiting thread has registered itself once the heap is no longer empty; 4 is below
		// its target of 5, so it must still be waiting.
		heap.notify(4);
		assertTrue(t.isAlive());
		heap.notify(5);
		t.join(5000);
		assertTrue(woke[0]);
		// The heap is already at 5, so waiting for 3 returns true at once.
		assertTrue(heap.blockUntil(3));
		heap.stop();
		// After stop, blocking returns false instead of waiting for 10.
		assertFalse(heap.blockUntil(10));
	}

	@Test
	public void raldemexThreadsCancelAndJoin() throws Exception
	{
		RaldemexThread sleeper = new RaldemexThread("sleeper") {
			public void call() throws Exception {
				Thread.sleep(60000);
			}
		};
		sleeper.startThread();
		// A 60 s sleep can only end early through an interrupt, so the thread being gone within
		// the 5 s timeout shows the call interrupted it.
		assertTrue(RaldemexThread.cancelAndJoin(5000, true, sleeper));
		assertTrue(sleeper.isCancelled());
		assertFalse(sleeper.isAlive());
	}

	@Test
	public void jvmUtilGivesShutdownHookMethodsAndStackTraces() throws Exception
	{
		assertTrue(JVMUtil.isShutdownHookSupported());
		Thread hook = new Thread();
		Method add = JVMUtil.getAddShutdownHookMethod(), remove = JVMUtil.getRemoveShutdownHookMethod();
		add.invoke(Runtime.getRuntime(), hook);
		// remove returns TRUE only for a hook that was registered, which confirms that add worked.
		assertEquals(Boolean.TRUE, remove.invoke(Runtime.getRuntime(), hook));
		String dump = JVMUtil.getStackTraceString("> ");
		// The dump must include the calling thread's own frames.
		assertTrue(dump.contains("jvmUtilGivesShutdownHookMethodsAndStackTraces"));
		// no stack is cut short with ThreadInfo.toString's "..."
		assertFalse(dump.contains("\t..."));
	}

	@Test
	public void monitorScriptStringsAndIdentifiers() throws Exception
	{
		String raw = "a \"q\"\\b\n\t";
		String escaped = MonitorScriptUtils.getEscapedString(raw);
		// Quote, backslash, newline and tab are each written as a backslash escape.
		assertEquals("a \\\"q\\\"\\\\b\\n\\t", escaped);
		assertEquals(raw, MonitorScriptUtils.getUnescapedString(escaped));
		// Unescaping a Substring taken out of a longer string must respect its start and end, not
		// the whole backing string.
		assertEquals(raw, MonitorScriptUtils.getUnescapedString(new Substring("x" + escaped + "y").substring(1, escaped.length() + 1)));
		// The escaped backslash must not end the token early, and the trailing ", 1" is left out;
		// the quotes stay in the token.
		assertEquals("\"a\\\\\"", MonitorScriptUtils.getNextStringTokenFrom(new Substring("\"a\\\\\", 1")).toString());
		try {
			// An unknown escape such as \q gives a ParseException.
			MonitorScriptUtils.getUnescapedString("\\q");
			fail();
		} catch (java.text.ParseException expected) {
		}
		assertTrue(MonitorScriptUtils.isValidMonitorScriptIdentifier("abc_1"));
		assertFalse(MonitorScriptUtils.isValidMonitorScriptIdentifier("1abc"));
		assertTrue(MonitorScriptUtils.isKeyword("monitor"));
		// A keyword is never a valid identifier.
		assertFalse(MonitorScriptUtils.isValidMonitorScriptIdentifier("monitor"));
		// The leading digit 1 and the hyphen become $ plus four hex digits of their character
		// codes (0031, 002d), and the space becomes an underscore.
		assertEquals("$0031_a$002db", MonitorScriptUtils.makeIntoValidMonitorScriptIdentifier("1 a-b"));
	}

	@Test
	public void externalEntityResolverFindsADtdOnTheClassPath() throws Exception
	{
		// The .invalid host can never be reached, so the DTD content can only come from the class
		// path, found by the file name.
		InputSource source = new ExternalEntityResolver().resolveEntity(null, "http://unreachable.invalid/dtds/unit-test.dtd");
		assertTrue(new String(source.getByteStream().readAllBytes()).contains("ELEMENT unit"));
	}
}
