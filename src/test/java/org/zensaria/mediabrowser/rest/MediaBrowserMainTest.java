/*
 * Starts the real server once on a free port, then sends HTTP requests with the JDK client and
 * checks status codes, headers and bodies. main returns once the component has started, so every
 * test runs against the same live server through the shared base URL.
 */
package org.zensaria.mediabrowser.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class MediaBrowserMainTest {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static String baseUrl;

    @BeforeAll
    public static void startServer() throws Exception {
        int port;
        // Binding to port 0 lets the OS choose a free port, and closing the socket releases it so
        // the server can bind it next.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        MediaBrowserMain.main(new String[]{String.valueOf(port)});
        baseUrl = "http://localhost:" + port + MediaBrowserRestletApplication.APP_CONTEXT;
    }

    private static HttpResponse<byte[]> get(String path) throws Exception {
        return CLIENT.send(HttpRequest.newBuilder(URI.create(baseUrl + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static String header(HttpResponse<?> response, String name) {
        // Yields null for an absent header, so assertEquals reports a value mismatch instead of
        // throwing.
        return response.headers().firstValue(name).orElse(null);
    }

    @Test
    public void appContextRedirectsToRootPage() throws Exception {
        HttpResponse<byte[]> response = get("");
        // The bare context path, with no trailing slash, is expected to answer a 307 whose
        // Location adds the slash.
        assertEquals(307, response.statusCode());
        assertEquals(baseUrl + "/", header(response, "Location"));
    }

    @Test
    public void rootPageAndIndexServeIndexHtmlUncached() throws Exception {
        for (String path : new String[]{"/", "/index.html"}) {
            HttpResponse<byte[]> response = get(path);
            assertEquals(200, response.statusCode());
            assertEquals("text/html", header(response, "Content-Type"));
            assertEquals("no-cache", header(response, "Cache-Control"));
            assertTrue(new String(response.body()).contains("<title>Media Browser</title>"));
        }
    }

    @Test
    public void otherFileServesItsBytesWithTypeFromExtensionCached() throws Exception {
        // The upper-case extension checks that the content type still resolves to text/css, and
        // the body must match the classpath resource byte for byte.
        HttpResponse<byte[]> response = get("/style.CSS");
        assertEquals(200, response.statusCode());
        assertEquals("text/css", header(response, "Content-Type"));
        assertEquals("private, max-age=36000", header(response, "Cache-Control"));
        assertArrayEquals(getClass().getResourceAsStream("/org/zensaria/mediabrowser/style.CSS").readAllBytes(), response.body());
    }

    @Test
    public void missingFileAnswersServerError() throws Exception {
        // A file that is not on the classpath is expected to give 500, not 404.
        assertEquals(500, get("/missing.png").statusCode());
    }
}
