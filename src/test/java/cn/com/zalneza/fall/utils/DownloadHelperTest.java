/*
 * Starts an embedded Jetty server whose single servlet sends one stored file through
 * DownloadHelper. The request path chooses between attachment and inline. Each test fetches it
 * with HttpURLConnection under a chosen User-Agent and checks the body, caching headers and how
 * the download name is encoded.
 */
package cn.com.zalneza.fall.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DownloadHelper in a servlet on Jetty, on loopback: /attachment sends the file as an attachment
 * named "报告 2024.txt", /inline sends it without a name.
 */
class DownloadHelperTest {

    @TempDir
    static Path dir;

    static Server server;

    static File file;

    static byte[] bytes = "download bytes".getBytes(StandardCharsets.UTF_8);

    @SuppressWarnings("serial")
    @BeforeAll
    static void start() throws Exception {
        // The stored file name differs from the download name, so any name in the header must come
        // from the argument.
        file = dir.resolve("stored.bin").toFile();
        Files.write(file.toPath(), bytes);
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // The server binds to loopback with no port set, so the system picks one. get() reads that
        // port back after start.
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                try {
                    // The attachment flag is true only for the path /attachment, and every other
                    // path is sent inline.
                    DownloadHelper.create().download(req, resp, file, "报告 2024.txt", "/attachment".equals(req.getPathInfo()));
                } catch (Exception e) {
                    // doGet may only throw IOException or ServletException, so other exceptions
                    // are wrapped.
                    throw new IOException(e);
                }
            }
        }), "/*");
        server.setHandler(context);
        server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static HttpURLConnection get(String path, String userAgent) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // The User-Agent is what decides how the file name is encoded in Content-Disposition.
        conn.setRequestProperty("User-Agent", userAgent);
        return conn;
    }

    private static byte[] body(HttpURLConnection conn) throws Exception {
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    void otherBrowsersGetTheRawUtf8Name() throws Exception {
        HttpURLConnection conn = get("/attachment", "Mozilla/5.0 Chrome/120.0");
        assertArrayEquals(bytes, body(conn));
        assertEquals("application/octet-stream", conn.getContentType());
        assertEquals(String.valueOf(bytes.length), conn.getHeaderField("Content-Length"));
        assertEquals("no-cache", conn.getHeaderField("Pragma"));
        assertEquals("-1", conn.getHeaderField("Expires"));
        // HttpURLConnection reads header bytes as ISO-8859-1. Turning them back into bytes and
        // decoding them as UTF-8 recovers the raw UTF-8 name the server wrote.
        String disposition = new String(conn.getHeaderField("Content-Disposition").getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
        assertEquals("attachment;filename=\"报告 2024.txt\"", disposition);
    }

    @Test
    void ieGetsTheUrlEncodedName() throws Exception {
        // The Trident token marks an Internet Explorer agent. Its name is percent-encoded in
        // UTF-8, but the space stays a literal space.
        HttpURLConnection conn = get("/attachment", "Mozilla/5.0 (Windows NT 6.1; Trident/7.0; rv:11.0)");
        assertArrayEquals(bytes, body(conn));
        assertEquals("attachment;filename=\"%E6%8A%A5%E5%91%8A 2024.txt\"", conn.getHeaderField("Content-Disposition"));
    }

    @Test
    void inlineHasNoName() throws Exception {
        HttpURLConnection conn = get("/inline", "Mozilla/5.0 Chrome/120.0");
        assertArrayEquals(bytes, body(conn));
        // Inline sends no Content-Disposition header at all, not merely one without a name.
        assertNull(conn.getHeaderField("Content-Disposition"));
    }
}
