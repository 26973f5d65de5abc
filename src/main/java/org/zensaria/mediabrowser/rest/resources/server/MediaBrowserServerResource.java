/*
 * Serves static files stored on the classpath under the application path. deliver takes the part
 * of the request path after APP_CONTEXT and redirects an empty remainder to the trailing-slash
 * root. It maps the root to index.html, reads the whole file into memory and wraps it with a media
 * type chosen by file extension. Cache headers follow: index.html gets no-cache and every other
 * file gets private caching for CACHE_SECONDS. A file missing from the classpath ends deliver with
 * FileNotFoundException.
 */
package org.zensaria.mediabrowser.rest.resources.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import org.restlet.Request;
import org.restlet.data.CacheDirective;
import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;
import org.restlet.resource.ServerResource;
import org.zensaria.mediabrowser.rest.MediaBrowserRestletApplication;
import org.zensaria.mediabrowser.rest.resources.MediaBrowserResource;

public class MediaBrowserServerResource extends ServerResource implements MediaBrowserResource {

    public static final String RESOURCE_CONTEXT = "/";

    /**
     * Used both as the file served for the root page and as the name that gets no-cache.
     */
    public static final String INDEX_HTML = "/index.html";
    // Amount of time in seconds we ask the browser to cache any returned file content
    private static final int CACHE_SECONDS = 36000; // 10 hours

    @Override
    public InputRepresentation deliver() throws IOException {
        Request request = getRequest();
        String requestPath = request.getOriginalRef().getPath();
        // The first occurrence of APP_CONTEXT is cut off, so "/mediabrowser/css/a.css" gives index
        // 0 plus length 13, leaving "/css/a.css".
        String resourcePath = requestPath.substring(requestPath.indexOf(MediaBrowserRestletApplication.APP_CONTEXT) + MediaBrowserRestletApplication.APP_CONTEXT.length());
        // A request for "/mediabrowser" with nothing after it lands here; the redirect target then
        // matches the root-page check below.
        if ((resourcePath == null) || (resourcePath.trim().length() == 0)) {
            // redirect to root page if no file is requested
            getResponse().redirectTemporary(MediaBrowserRestletApplication.APP_CONTEXT+"/");
            // No body is returned; the response carries only the redirect.
            return null;
        }
        // serve index.html if the root page is requested
        if (isRootPageRequested(resourcePath)) resourcePath = INDEX_HTML;

        InputStream contentFileStream = null;
        try {
            // The leading slash makes this an absolute classpath name, so it does not resolve
            // relative to this class's package.
            contentFileStream = getStreamFromClasspath("/org/zensaria/mediabrowser" + resourcePath, getClass());
            byte[] contentBytes = readFileBytes(contentFileStream);
            // Lowercasing with a fixed locale lets ".PNG" match ".png" without locale-specific
            // case rules; the byte count is passed as the size.
            InputRepresentation rep = new InputRepresentation(new ByteArrayInputStream(contentBytes), getMediaType(resourcePath.toLowerCase(Locale.ENGLISH)),
                    contentBytes.length);
            setCacheDirectives(resourcePath);
            return rep;
        } finally {
          // Close failures are ignored so they cannot replace the returned representation or an
          // earlier exception.
          if (contentFileStream != null) {
              try {
                  contentFileStream.close();
              } catch (IOException exception) {}
          }
        }
    }

    /**
     * The check ignores case, so "/INDEX.HTML" also gets no-cache.
     */
    private void setCacheDirectives(String resourcePath) {
        if (resourcePath.equalsIgnoreCase(INDEX_HTML)) {
            getResponse().setCacheDirectives(Arrays.asList(new CacheDirective("no-cache")));
        } else {
            // Produces the single directive text "private, max-age=36000".
            getResponse().setCacheDirectives(Arrays.asList(new CacheDirective(String.format("private, max-age=%s", CACHE_SECONDS))));
        }
    }

    /**
     * Returns an open stream that the caller must close, or throws if the resource is absent
     * instead of returning null.
     */
    private InputStream getStreamFromClasspath(String filePath, Class<?> clazz) throws FileNotFoundException {
        InputStream is = clazz.getResourceAsStream(filePath);
        if (is == null) {
            throw new FileNotFoundException(String.format("File %s doesn't exist on the classpath", filePath));
        }
        return is;
    }

    /**
     * Copies the stream up to 2048 bytes per read until read returns -1, then closes the input and
     * output streams even if reading fails.
     */
    private byte[] readFileBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            byte[] buffer = new byte[2048];
            int l;
            while ((l = is.read(buffer)) != -1) {
                out.write(buffer, 0, l);
            }
            return out.toByteArray();
        }
        finally
        {
            is.close();
            out.close();
        }
    }

    /**
     * Trimming counts a whitespace-only path as the root too.
     */
    private boolean isRootPageRequested(String path) {
        String p = path.trim();
        return (p.equals("")) || (p.equals("/"));
    }

    /**
     * Expects a lowercased name. Suffixes are checked in order and the first match wins, so swf,
     * flv and any unknown extension all become application/octet-stream.
     */
    private org.restlet.data.MediaType getMediaType(String fileName) {
        if ((fileName.endsWith(".jpg")) || (fileName.endsWith(".jpeg")))
            return org.restlet.data.MediaType.IMAGE_JPEG;
        if (fileName.endsWith(".png"))
            return org.restlet.data.MediaType.IMAGE_PNG;
        if (fileName.endsWith(".js"))
            return org.restlet.data.MediaType.TEXT_JAVASCRIPT;
        if ((fileName.endsWith(".swf")) || (fileName.endsWith(".flv")))
            return org.restlet.data.MediaType.APPLICATION_OCTET_STREAM;
        if (fileName.endsWith(".css"))
            return org.restlet.data.MediaType.TEXT_CSS;
        if ((fileName.endsWith(".html")) || (fileName.endsWith(".htm")))
            return org.restlet.data.MediaType.TEXT_HTML;
        if (fileName.endsWith(".ico"))
            return org.restlet.data.MediaType.IMAGE_ICON;
        if (fileName.endsWith(".woff"))
            return new org.restlet.data.MediaType("application/font-woff");
        if (fileName.endsWith(".eot"))
            return new org.restlet.data.MediaType("application/vnd.ms-fontobject");
        if (fileName.endsWith(".ttf"))
            return new org.restlet.data.MediaType("application/x-font-ttf");
        return org.restlet.data.MediaType.APPLICATION_OCTET_STREAM;
    }
}
