/*
 * Starts a Restlet HTTP server on the port given as the first argument, or 8080, and mounts the
 * media browser application at its context path.
 */
package org.zensaria.mediabrowser.rest;

import org.restlet.Component;
import org.restlet.data.Protocol;

public class MediaBrowserMain {

    public static final int DEFAULT_PORT = 8080;

    public static void main(String[] args) throws Exception {
        // A non-numeric argument makes parseInt throw before any server is created.
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Component component = new Component();
        component.getServers().add(Protocol.HTTP, port);
        component.getDefaultHost().attach(MediaBrowserRestletApplication.APP_CONTEXT, new MediaBrowserRestletApplication());
        component.start();
    }
}
