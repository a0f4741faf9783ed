/*
 * Runs an in-process HTTP server for the tests, handling every request in one handler that serves
 * from files by path and logs the method and URI.
 */
package com.zalrilin.sdk;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The tests' server on 127.0.0.1: answers each path put in files, 404 for the rest, and records what it was asked. */
class LocalServer implements HttpHandler {
	final HttpServer server;
	final String url;
	/**
	 * Concurrent collections, because the server's threads write while the test thread reads.
	 */
	final Map<String, String> files = new ConcurrentHashMap<String, String>();
	final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * headers and body hold only the most recent request's.
	 */
	volatile Headers headers;
	volatile String body;

	LocalServer() throws IOException {
		// Port 0 lets the system choose a free port, and url is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		headers = exchange.getRequestHeaders();
		body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// Lookup uses the path alone, so queries such as ?7 appear in requests but are ignored
		// when serving.
		String file = files.get(exchange.getRequestURI().getPath());
		if (file == null) {
			// A length of -1 sends no response body.
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] data = file.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
		}
		exchange.close();
	}
}
