/*
 * STAND-IN, not the product: a plain replacement for the remote component that the management
 * client (GenericComponentManagementClient, the beans, GenericComponentManagementBean) talks to.
 * The real component is a separate server program that can't be had here. This one serves the
 * component's HTTP management interface on 127.0.0.1 from its own live state: its info from its
 * own process, a log level that can be changed, the senders, receivers and info categories it is
 * started with, disconnects, requests (answered by echoing the request text) and shutdown.
 * JDK only; run it with: java stubs/com/raldemex/stub/StubComponent.java PORT [option ...]
 */
package com.raldemex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubComponent
{
	static final String USAGE = "Usage: StubComponent PORT [name=NAME] [loglevel=LEVEL]"
			+ " [sender=ID@HOST:PORT] [receiver=ID@HOST:PORT/CHANNEL,CHANNEL...]"
			+ " [info=CATEGORY/KEY=VALUE,KEY=VALUE...]";

	/** A sender or receiver connection. */
	static class Connection
	{
		final long id;
		final String host;
		final int port;
		final List<String> channels = new ArrayList<String>();

		Connection(String spec)
		{
			String[] idRest = spec.split("@", 2);
			String[] addrChannels = idRest[1].split("/", 2);
			id = Long.parseLong(idRest[0]);
			host = addrChannels[0].substring(0, addrChannels[0].lastIndexOf(':'));
			port = Integer.parseInt(addrChannels[0].substring(addrChannels[0].lastIndexOf(':') + 1));
			if (addrChannels.length > 1 && addrChannels[1].length() > 0) {
				for (String c : addrChannels[1].split(",")) channels.add(c);
			}
		}
	}

	private final HttpServer server;
	private final CountDownLatch stopped = new CountDownLatch(1);
	private String name = "stub";
	private volatile String logLevel = "INFO";
	private final Map<Long, Connection> senders = new LinkedHashMap<Long, Connection>();
	private final Map<Long, Connection> receivers = new LinkedHashMap<Long, Connection>();
	private final Map<String, Map<String, String>> info = new LinkedHashMap<String, Map<String, String>>();
	private final long physicalId = ProcessHandle.current().pid() * 1000 + 1;

	/** Binds to 127.0.0.1:port (0 for any free port) and starts serving. */
	public StubComponent(int port, String... options) throws IOException
	{
		for (String option : options) {
			String[] kv = option.split("=", 2);
			if (kv.length < 2) throw new IllegalArgumentException(USAGE);
			switch (kv[0]) {
				case "name": name = kv[1]; break;
				case "loglevel": logLevel = kv[1]; break;
				case "sender": Connection s = new Connection(kv[1]); senders.put(s.id, s); break;
				case "receiver": Connection r = new Connection(kv[1]); receivers.put(r.id, r); break;
				case "info":
					String[] catValues = kv[1].split("/", 2);
					Map<String, String> values = new LinkedHashMap<String, String>();
					if (catValues.length > 1 && catValues[1].length() > 0) {
						for (String pair : catValues[1].split(",")) {
							String[] p = pair.split("=", 2);
							values.put(p[0], p.length > 1 ? p[1] : "");
						}
					}
					info.put(catValues[0], values);
					break;
				default: throw new IllegalArgumentException(USAGE);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** Stops serving; those waiting in awaitStop return. */
	public void stop()
	{
		server.stop(0);
		stopped.countDown();
	}

	public void awaitStop() throws InterruptedException
	{
		stopped.await();
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try {
			String path = ex.getRequestURI().getPath();
			boolean put = "PUT".equals(ex.getRequestMethod());
			Map<String, String> body = put ? readProps(ex) : new LinkedHashMap<String, String>();
			if (path.equals("/ping") || path.equals("/deepPing")) {
				reply(ex, 204, null);
			} else if (path.equals("/info")) {
				reply(ex, 200, map("info", infoProps()));
			} else if (path.equals("/info/categories")) {
				StringBuilder xml = new StringBuilder("<list name=\"categories\">");
				for (String category : info.keySet()) xml.append(prop("category", category));
				reply(ex, 200, xml.append("</list>").toString());
			} else if (path.startsWith("/info/")) {
				String category = path.substring("/info/".length());
				Map<String, String> values = info.get(category);
				if (values == null) {
					error(ex, 404, "Unknown info category \"" + category + "\"");
					return;
				}
				StringBuilder xml = new StringBuilder("<list name=\"" + escape(category) + "\">");
				for (Map.Entry<String, String> e : values.entrySet()) xml.append(prop(e.getKey(), e.getValue()));
				reply(ex, 200, xml.append("</list>").toString());
			} else if (path.equals("/logLevel")) {
				if (put) {
					logLevel = body.get("logLevel");
					reply(ex, 204, null);
				} else {
					reply(ex, 200, map("logLevel", prop("logLevel", logLevel)));
				}
			} else if (path.equals("/connections")) {
				reply(ex, 200, connections());
			} else if (put && path.matches("/connections/-?\\d+/(sender|receiver)/")) {
				String[] parts = path.split("/");
				Map<Long, Connection> set = parts[3].equals("sender") ? senders : receivers;
				boolean success;
				synchronized (this) {
					success = set.remove(Long.parseLong(parts[2])) != null;
				}
				reply(ex, 200, map("result", prop("success", String.valueOf(success))));
			} else if (put && path.equals("/request")) {
				reply(ex, 200, map("response", prop("response", "echo: " + body.get("request"))));
			} else if (put && path.equals("/shutdown")) {
				reply(ex, 204, null);
				new Thread(this::stop).start();
			} else {
				error(ex, 404, "No such resource: " + ex.getRequestMethod() + " " + path);
			}
		} catch (Exception e) {
			error(ex, 400, String.valueOf(e.getMessage()));
		}
	}

	private String infoProps() throws IOException
	{
		StringBuilder xml = new StringBuilder();
		xml.append(prop("name", name)).append(prop("type", "stub"));
		xml.append(prop("pid", String.valueOf(ProcessHandle.current().pid())));
		xml.append(prop("physicalId", String.valueOf(physicalId))).append(prop("logicalId", String.valueOf(physicalId + 1)));
		xml.append(prop("componentVersion", "stub-component-1.0")).append(prop("productVersion", "stub-product-1.0"));
		xml.append(prop("buildNumber", "0")).append(prop("buildPlatform", System.getProperty("os.name") + " " + System.getProperty("os.arch")));
		xml.append(prop("hostname", InetAddress.getLocalHost().getHostName())).append(prop("username", System.getProperty("user.name")));
		xml.append(prop("currentDirectory", System.getProperty("user.dir"))).append(prop("port", String.valueOf(getPort())));
		return xml.toString();
	}

	private synchronized String connections()
	{
		StringBuilder xml = new StringBuilder("<map name=\"connections\"><list name=\"senders\">");
		for (Connection c : senders.values()) xml.append(connection("sender", c, false));
		xml.append("</list><list name=\"receivers\">");
		for (Connection c : receivers.values()) xml.append(connection("receiver", c, true));
		return xml.append("</list></map>").toString();
	}

	private static String connection(String kind, Connection c, boolean receiver)
	{
		StringBuilder xml = new StringBuilder("<map name=\"" + kind + c.id + "\">");
		xml.append(prop("remoteHost", c.host)).append(prop("remotePort", String.valueOf(c.port)));
		xml.append(prop("physicalId", String.valueOf(c.id))).append(prop("logicalId", String.valueOf(c.id)));
		if (receiver) {
			xml.append(prop("slow", "false")).append(prop("disconnectIfSlow", "false")).append("<list name=\"channels\">");
			for (String channel : c.channels) xml.append(prop("channel", channel));
			xml.append("</list>");
		}
		return xml.append("</map>").toString();
	}

	/** The props of a request body: a map of prop elements. */
	private static Map<String, String> readProps(HttpExchange ex) throws Exception
	{
		Map<String, String> props = new LinkedHashMap<String, String>();
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody())
				.getElementsByTagName("prop");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			props.put(e.getAttribute("name"), e.getTextContent());
		}
		return props;
	}

	private static String map(String name, String content)
	{
		return "<map name=\"" + escape(name) + "\">" + content + "</map>";
	}

	private static String prop(String name, String value)
	{
		return "<prop name=\"" + escape(name) + "\">" + escape(value) + "</prop>";
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void error(HttpExchange ex, int status, String message) throws IOException
	{
		reply(ex, status, map("error", prop("message", message)));
	}

	private static void reply(HttpExchange ex, int status, String xml) throws IOException
	{
		if (xml == null) {
			ex.sendResponseHeaders(status, -1);
		} else {
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
		ex.close();
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length == 0) {
			System.err.println(USAGE);
			System.exit(1);
		}
		String[] options = new String[args.length - 1];
		System.arraycopy(args, 1, options, 0, options.length);
		StubComponent component = new StubComponent(Integer.parseInt(args[0]), options);
		System.out.println("Stand-in component listening on 127.0.0.1:" + component.getPort());
		component.awaitStop();
		System.out.println("Stand-in component shut down");
	}
}
