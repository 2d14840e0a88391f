package com.gardenia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Stands for the manual web server band-support.example (HTTP, port 80), from which manual_pdf
 * downloads http://band-support.example/images/manual/quickguide.pdf and manual.pdf.
 * The JDK's HttpServer on 127.0.0.1:80 serves the folder stubs/web by request path (GET of
 * /images/manual/manual.pdf sends stubs/web/images/manual/manual.pdf; any other path is a 404);
 * stubs/hosts maps the host name to this machine. The two PDFs there are stub data.
 *
 * Port 80 is one for the whole machine, and test runs from other build folders may want it at the
 * same moment. start() and down() therefore first take the lock file
 * ${java.io.tmpdir}/gardenia-manual-web.lock (waiting while another run holds it); start() then
 * binds, retrying while the port is still busy. stop() gives both back.
 */
public final class ManualWebServer {

	/** The folder served, as the tests run from the project's base folder. */
	public static final File ROOT = new File(System.getProperty("basedir", "."), "stubs/web");

	private final FileChannel LockChannel;
	private final FileLock Lock;
	private HttpServer Server;

	private ManualWebServer() throws IOException {
		LockChannel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "gardenia-manual-web.lock"),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		Lock = LockChannel.lock();
	}

	/** Serves ROOT on 127.0.0.1:80 until stop(). */
	public static ManualWebServer start() throws IOException, InterruptedException {
		ManualWebServer web = new ManualWebServer();
		long giveUp = System.currentTimeMillis() + 30000;
		while (web.Server == null) {
			try {
				web.Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			} catch (BindException busy) {
				if (System.currentTimeMillis() > giveUp) {
					web.stop();
					throw busy;
				}
				Thread.sleep(200);
			}
		}
		web.Server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(ROOT, exchange.getRequestURI().getPath());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type",
						file.getName().endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		web.Server.start();
		return web;
	}

	/** The server down: holds the lock only, so no other run serves port 80 meanwhile. */
	public static ManualWebServer down() throws IOException {
		return new ManualWebServer();
	}

	public void stop() throws IOException {
		if (Server != null)
			Server.stop(0);
		Lock.release();
		LockChannel.close();
	}
}
