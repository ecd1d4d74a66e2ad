package com.syrelio.core;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.function.ThrowingConsumer;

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

	/**
	 * Answers the call's one request with "{}" on a plain socket, then waits for the client to
	 * close the connection; a connection left open fails on the read timeout.
	 */
	protected static void assertClosesConnection(ThrowingConsumer<String> call) throws Throwable {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			FutureTask<Void> answer = new FutureTask<>(() -> {
				try (Socket socket = listener.accept()) {
					socket.setSoTimeout(2000);
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					while (!in.readLine().isEmpty()) {
					}
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 2\r\n\r\n{}".getBytes(StandardCharsets.ISO_8859_1));
					while (in.read() != -1) {
					}
				}
				return null;
			});
			new Thread(answer).start();
			call.accept("http://127.0.0.1:" + listener.getLocalPort() + "/");
			answer.get();
		}
	}
}
