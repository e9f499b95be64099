package de.daltatra.client.media;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * Reading a text file straight from the server, as a client that does not save files does.
 */
class MediaStreamReaderTest {
    /** A file whose first bytes arrive a moment after the server answered is still found. */
    @Test
    void fileWhoseBytesArriveLateIsFound() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/strings/late.txt", ex -> {
            ex.sendResponseHeaders(200, 0);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            try (OutputStream out = ex.getResponseBody()) {
                out.write("Hallo\nWelt\n".getBytes("ISO-8859-1"));
            }
        });
        server.start();
        try {
            MediaStreamReader.codeBase = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            MediaStreamReader.saveFiles = false;
            assertArrayEquals(new String[] {"Hallo", "Welt"}, MediaStreamReader.getTxtFile("strings", "late.txt"));
        } finally {
            server.stop(0);
        }
    }
}
