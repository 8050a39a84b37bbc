/*
 * Starts the JDK's built-in HTTP server on loopback and drives HttpClientHelper's builder-style
 * calls and HttpProtocolUtil's static posts against it. The echo reply lets each test check what
 * the client actually sent: method, query string, Content-Type and the encoded form or multipart
 * body. Error statuses are checked through the 404 handler.
 */
package cn.com.zalneza.fall.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * HttpClientHelper and HttpProtocolUtil against the JDK's HTTP server on loopback. /echo answers
 * "METHOD query content-type" on one line and the request body below it; /missing answers 404.
 */
class HttpClientHelperTest {

    /**
     * One server is shared by all tests. It is started once before them and stopped once after.
     */
    static HttpServer server;

    static String base;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, so base is built from the bound address only
        // after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // getRawQuery is null when the URL has no query, which is why the POST cases expect
            // "null".
            String head = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n";
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
            // A length of 0 tells the server to stream the reply without a fixed length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            // -1 means the response has no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void getSendsTheParametersInTheQuery() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x y");
        // The entry with an empty key is left out, a null value is sent as "c=", and the space in
        // "x y" is form-encoded as "+".
        params.put("", "skipped");
        params.put("c", null);
        String result = HttpClientHelper.create().setRequestURL(base + "/echo").setGetParams(params).sendGet();
        assertTrue(result.startsWith("GET a=1&b=x+y&c= "), result);
        // A query already in the URL is kept, and the parameters are appended after it with "&".
        result = HttpClientHelper.create().setRequestURL(base + "/echo?x=0").setGetParams(params).sendGet();
        assertTrue(result.startsWith("GET x=0&a=1&b=x+y&c= "), result);
    }

    @Test
    void postSendsAForm() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        // The value is trimmed and then percent-encoded as UTF-8. The Integer is sent as its text
        // "30".
        params.put("name", " 张三 ");
        params.put("age", 30);
        HttpClientHelper helper = HttpClientHelper.create().setRequestURL(base + "/echo").setPostParams(params);
        String result = helper.sendPost();
        assertTrue(result.startsWith("POST null application/x-www-form-urlencoded"), result);
        assertTrue(result.endsWith("\nname=%E5%BC%A0%E4%B8%89&age=30"), result);
        // the same instance sent again without params sends no body
        assertEquals("POST null null\n", helper.setPostParams(null).sendPost());
    }

    @Test
    void postWithAFileSendsMultipart() throws Exception {
        // A File value switches the request to multipart, and the part's filename comes from the
        // File's name.
        File file = dir.resolve("data.bin").toFile();
        Files.write(file.toPath(), "file-bytes-123".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("upload", file);
        params.put("title", "t1");
        String result = HttpClientHelper.create().setRequestURL(base + "/echo").setPostParams(params).sendPost();
        assertTrue(result.startsWith("POST null multipart/form-data; boundary="), result);
        assertTrue(result.contains("name=\"upload\"; filename=\"data.bin\""), result);
        assertTrue(result.contains("file-bytes-123"), result);
        assertTrue(result.contains("name=\"title\""), result);
    }

    @Test
    void postRefusesAValueItCannotSend() {
        Map<String, Object> params = new LinkedHashMap<>();
        // A list value cannot be sent and makes the post throw. A blank URL is rejected as soon as
        // it is set.
        params.put("list", new java.util.ArrayList<String>());
        assertThrows(Exception.class, () -> HttpClientHelper.create().setRequestURL(base + "/echo").setPostParams(params).sendPost());
        assertThrows(IllegalArgumentException.class, () -> HttpClientHelper.create().setRequestURL(" "));
    }

    @Test
    void statusOtherThan200GivesTheErrorText() throws Exception {
        // A status other than 200 returns this error text instead of throwing, and both helpers
        // use the same text.
        assertEquals("{\"error\":\"get information failed,statusCode is [404]\"}",
                HttpClientHelper.create().setRequestURL(base + "/missing").sendGet());
        assertEquals("{\"error\":\"get information failed,statusCode is [404]\"}",
                HttpProtocolUtil.requestPost(base + "/missing", null, null, "UTF-8"));
    }

    @Test
    void protocolUtilPostsAForm() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        // The username is trimmed and the null password is sent empty. The Content-Type sent
        // carries the UTF-8 charset.
        params.put("username", " admin ");
        params.put("password", null);
        Map<String, Integer> timeouts = new LinkedHashMap<>();
        // The timeouts map is keyed by the library's constant names.
        timeouts.put(HttpProtocolUtil.SOCKET_TIMEOUT, 5);
        String result = HttpProtocolUtil.requestPostWithUTF8(base + "/echo", params, timeouts);
        // lines are joined without their line breaks
        assertEquals("POST null application/x-www-form-urlencoded; charset=UTF-8username=admin&password=", result);
    }

    @Test
    void splitParamsJoinsThePairs() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "2");
        // A null separator falls back to "&", and an empty map gives null.
        assertEquals("a=1&b=2", HttpProtocolUtil.splitParams(params, null));
        assertEquals("a=1;b=2", HttpProtocolUtil.splitParams(params, ";"));
        assertEquals(null, HttpProtocolUtil.splitParams(new LinkedHashMap<>(), "&"));
    }
}
