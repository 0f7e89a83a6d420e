// Stand-in for the streaming cloud (README): on free loopback ports, an app server that answers each POST with a new
// publish URL, rtmp://127.0.0.1:<ingest port>/live/<stream name>, and an ingest that counts the streams' connections.
package com.welrorix.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StreamingCloud implements Closeable {
    private final ServerSocket ingest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final List<Socket> streams = new CopyOnWriteArrayList<>();
    private final AtomicInteger streamNames = new AtomicInteger();
    private final HttpServer appServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

    public StreamingCloud() throws IOException {
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    // Each accepted connection is only kept and counted. Nothing is read from it
                    // or written back, so unlike a real RTMP ingest, this one never answers the
                    // RTMP handshake or receives the stream.
                    streams.add(ingest.accept());
                }
            } catch (IOException closed) {
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        appServer.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                byte[] body = newPublishUrl().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        appServer.start();
    }

    public String appServerUrl() {
        return "http://127.0.0.1:" + appServer.getAddress().getPort() + "/publish";
    }

    public String newPublishUrl() {
        return "rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live/stream" + streamNames.incrementAndGet();
    }

    /** The connections accepted, after waiting up to ten seconds for the expected ones. */
    public int connections(int expected) throws InterruptedException {
        for (int i = 0; i < 100 && streams.size() < expected; i++) {
            Thread.sleep(100);
        }
        return streams.size();
    }

    @Override
    public void close() throws IOException {
        appServer.stop(0);
        ingest.close();
        for (Socket stream : streams) {
            stream.close();
        }
    }
}
