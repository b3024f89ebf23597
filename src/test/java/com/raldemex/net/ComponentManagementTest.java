/*
 * Each test runs against a StubComponent built from OPTIONS. The tests query and command it
 * through the management bean's main in a child JVM and through the library clients. They also
 * follow the beans as the component stops and restarts, and round-trip documents through
 * StaxWriterHelper and StaxReaderHelper.
 */
package com.raldemex.net;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.raldemex.net.beans.GenericComponentManagementBean;
import com.raldemex.net.beans.PingBean;
import com.raldemex.net.interfaces.GenericComponentManagement;
import com.raldemex.net.interfaces.GenericComponentManagement.GenericComponentConnectionSet;
import com.raldemex.net.interfaces.GenericComponentManagement.GenericComponentLogLevel;
import com.raldemex.net.interfaces.GenericComponentManagementException;
import com.raldemex.net.interfaces.GenericComponentManagementFactory;
import com.raldemex.net.interfaces.PingableClientFactory;
import com.raldemex.stub.StubComponent;
import com.raldemex.util.CompoundException;
import com.raldemex.util.ObjectPair;
import com.raldemex.xml.stax.StaxList;
import com.raldemex.xml.stax.StaxMap;
import com.raldemex.xml.stax.StaxReaderHelper;
import com.raldemex.xml.stax.StaxWriterHelper;

public class ComponentManagementTest
{
	/**
	 * Senders and receivers have physical ids 11 and 12, which the disconnect calls use; the info
	 * categories are memory and threads.
	 */
	static final String[] OPTIONS = {"name=corr", "sender=11@localhost:4000", "receiver=12@localhost:4001/chA,chB",
			"info=memory/used=10,free=20", "info=threads/count=4"};

	StubComponent stub;

	@Before
	public void start() throws Exception
	{
		// Built with port 0; the tests read the port in use through getPort.
		stub = new StubComponent(0, OPTIONS);
	}

	@After
	public void stop()
	{
		stub.stop();
	}

	/**
	 * Binds port 0 to learn a free port and then closes it, so the port is only likely, not
	 * certain, to be free later.
	 */
	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Runs the bean's main in its own JVM; returns exit code and output. */
	static ObjectPair<Integer, String> runBean(String... args) throws Exception
	{
		// Runs the bean class's main with the same java binary and classpath as the test, with the
		// log level property set to OFF.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-DRALDEMEX_LOG_LEVEL=OFF", "-cp", System.getProperty("java.class.path"), GenericComponentManagementBean.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// Stderr is merged, so error text shows up in the captured output.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The output is read in full before waitFor, so the child never blocks on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		return new ObjectPair<Integer, String>(p.waitFor(), out);
	}

	@Test
	public void commandLineQueriesAndCommandsTheComponent() throws Exception
	{
		String port = String.valueOf(stub.getPort());
		String all = runBean("-p", port, "-a", "-v").object2;
		for (String line : new String[] {"Component name:    corr", "Component type:    stub", "Log level:         INFO",
				"Component version: stub-component-1.0", "Product version:   stub-product-1.0",
				"Process ID:        " + ProcessHandle.current().pid(), "Remote port:       " + port})
			assertTrue(line + " in\n" + all, all.contains(line));
		assertTrue(runBean("-p", port, "-d").object2.contains("Deep ping:         SUCCEEDED"));
		assertTrue(runBean("-p", port, "-I", "").object2.contains("\"category\"=\"threads\""));
		assertTrue(runBean("-p", port, "-I", "memory").object2.contains("\"free\"=\"20\""));
		// The new level is checked by the -O query that follows.
		runBean("-p", port, "-l", "DEBUG");
		assertTrue(runBean("-p", port, "-O").object2.contains("Log level:         DEBUG"));
		String connections = runBean("-p", port, "-c").object2;
		assertTrue(connections, connections.contains("Sender: sender11") && connections.contains("listening on \"chA\", \"chB\""));
		// One run disconnects receiver 12 and sender 11, each with a reason.
		runBean("-p", port, "-xr", "12", "gone", "-xs", "11", "bye");
		assertFalse(runBean("-p", port, "-c").object2.contains("from localhost"));
		assertEquals("echo: hi there\n", runBean("-p", port, "-r", "hi there").object2);
		// An unknown option makes the process exit with 255.
		assertEquals(255, (int) runBean("-p", port, "-bogus").object1);
		runBean("-p", port, "-s", "done");
		stub.awaitStop();

		long start = System.currentTimeMillis();
		// Once the component is gone, -W 2 must wait at least 2000 ms before reporting the refused
		// connection.
		assertTrue(runBean("-p", port, "-W", "2").object2.contains("Connection refused"));
		assertTrue(System.currentTimeMillis() - start >= 2000);
	}

	@Test
	public void libraryClientsAnswerFromTheComponent() throws Exception
	{
		GenericComponentManagement gcm = GenericComponentManagementFactory.createGenericComponentManagement("localhost", stub.getPort());
		gcm.ping();
		assertTrue(gcm.deepPing());
		assertEquals("corr", gcm.getName());
		assertEquals(ProcessHandle.current().pid(), gcm.getPID());
		assertEquals(stub.getPort(), gcm.getRemotePort());
		assertEquals(System.getProperty("user.dir"), gcm.getCurrentDirectory());
		gcm.setLogLevel(GenericComponentLogLevel.LOGLEVEL_WARN);
		assertEquals(GenericComponentLogLevel.LOGLEVEL_WARN, gcm.getLogLevel());
		assertEquals("4", gcm.getInfo("threads").getData()[0].getValue());
		// A null category returns both categories.
		assertEquals(2, gcm.getInfo(null).getData().length);
		GenericComponentConnectionSet set = gcm.getConnections();
		assertEquals(4000, set.getSenders().get(0).getRemotePort());
		assertEquals(Arrays.asList("chA", "chB"), set.getReceivers().get(0).getChannels());
		assertTrue(gcm.disconnectReceiverByPhysicalId(12, "why"));
		// A second disconnect of the same id returns false.
		assertFalse(gcm.disconnectReceiverByPhysicalId(12, "again"));
		assertTrue(gcm.disconnectSenderByPhysicalId(11, "why"));
		assertTrue(gcm.getConnections().getReceivers().isEmpty());
		// XML special characters must come back unchanged.
		assertEquals("echo: <x & y>", gcm.doRequest("<x & y>"));
		try {
			gcm.getInfo("nope");
			fail();
		} catch (GenericComponentManagementException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Unknown info category \"nope\""));
		}

		PingableClientFactory.connectToServer("localhost", stub.getPort()).ping();
		gcm.shutdown("test");
		stub.awaitStop();
		try {
			// After shutdown, connecting must throw CompoundException.
			PingableClientFactory.connectToServer("localhost", stub.getPort());
			fail();
		} catch (CompoundException expected) {
		}
	}

	@Test
	public void beansFollowTheComponentGoingAndComing() throws Exception
	{
		// A fixed port is needed so the restarted stub can be reached at the same address as
		// before.
		int port = freePort();
		stub.stop();
		stub = new StubComponent(port, OPTIONS);
		PingBean ping = new PingBean("localhost", port, "test");
		GenericComponentManagementBean management = new GenericComponentManagementBean("localhost", port, "test");
		BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		ping.addPropertyChangeListener(e -> record(events, "ping", e));
		management.addPropertyChangeListener(e -> record(events, "management", e));
		// 50 ms polling lets the beans notice the drop and the return quickly.
		ping.setConnectionPollingInterval(50);
		management.setConnectionPollingInterval(50);
		assertTrue(ping.isBeanConnected());
		assertEquals("corr", management.getName());

		stub.stop();
		// The two beans may report in either order, so containsAll is used.
		List<Object> down = Arrays.asList(events.poll(10, TimeUnit.SECONDS), events.poll(10, TimeUnit.SECONDS));
		assertTrue(down.toString(), down.containsAll(Arrays.asList("ping=false", "management=false")));
		stub = new StubComponent(port, OPTIONS);
		List<Object> up = Arrays.asList(events.poll(10, TimeUnit.SECONDS), events.poll(10, TimeUnit.SECONDS));
		assertTrue(up.toString(), up.containsAll(Arrays.asList("ping=true", "management=true")));
		ping.disconnect();
		management.disconnect();
	}

	static void record(BlockingQueue<Object> events, String bean, PropertyChangeEvent e)
	{
		// Records only beanConnected changes, as "bean=newValue".
		if ("beanConnected".equals(e.getPropertyName())) events.add(bean + "=" + e.getNewValue());
	}

	@Test
	public void staxDocumentsReadBackWithTheSameContent() throws Exception
	{
		Map<String, String> props = new LinkedHashMap<String, String>();
		props.put("a", "1 < 2");
		// Checks that an empty value survives the round trip.
		props.put("b", "");
		XMLStreamReader reader = root(StaxWriterHelper.writeMapDocument("m", props));
		StaxMap map = StaxReaderHelper.parseMap(reader);
		assertEquals("m", map.getName());
		assertEquals(props, map.getPropertyMap());

		// A list keeps both items even though they share the name x.
		List<ObjectPair<String, String>> items = Arrays.asList(new ObjectPair<String, String>("x", "one"),
				new ObjectPair<String, String>("x", "two"));
		StaxList list = StaxReaderHelper.parseList(root(StaxWriterHelper.writeList("things", items)));
		assertEquals(2, list.size());
		assertEquals("two", list.getProperty(1).getValue());

		assertEquals("1 < 2", StaxReaderHelper.readProperty(root(StaxWriterHelper.writeMapDocument("m", props)), "a"));
		assertNull(StaxReaderHelper.readProperty(root(StaxWriterHelper.writeProperty("r", "k", "v")), "missing"));
		// Hand-written XML with a map inside a list and an empty map.
		StaxMap nested = StaxReaderHelper.parseMap(root(("<map name='c'><list name='l'><map name='s'><prop name='p'>v</prop></map></list>"
				+ "<map name='m'/></map>").getBytes()));
		assertEquals("v", nested.getList("l").getMap(0).getPropValue("p"));
		assertTrue(nested.getMap("m").getPropertyMap().isEmpty());
	}

	static XMLStreamReader root(byte[] xml) throws Exception
	{
		XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(xml));
		// nextTag leaves the reader on the root start element, where the helper methods expect to
		// start.
		reader.nextTag();
		return reader;
	}
}
