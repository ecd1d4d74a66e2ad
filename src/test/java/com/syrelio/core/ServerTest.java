package com.syrelio.core;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import stubs.EchoServer;

/**
 * Runs the stand-in server in stubs/ on a free port around each test class.
 */
public abstract class ServerTest {

	protected static HttpServer server;
	protected static String url;

	@BeforeAll
	static void startServer() throws IOException {
		server = EchoServer.start(0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}
}
