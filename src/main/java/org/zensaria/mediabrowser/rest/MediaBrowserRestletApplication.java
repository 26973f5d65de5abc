/*
 * Routes every request reaching this application to MediaBrowserServerResource, with APP_CONTEXT
 * as the path prefix that the resource strips from each request.
 */
package org.zensaria.mediabrowser.rest;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.routing.Router;
import org.restlet.routing.Template;
import org.zensaria.mediabrowser.rest.resources.server.MediaBrowserServerResource;

public class MediaBrowserRestletApplication extends Application {

    public static final String APP_CONTEXT = "/mediabrowser";


    @Override
    public Restlet createInboundRoot() {
        Router router = new Router(getContext());
        // Prefix matching lets any deeper path, such as /css/a.css, still reach the default route.
        router.setDefaultMatchingMode(Template.MODE_STARTS_WITH);
        router.attachDefault(MediaBrowserServerResource.class);
        return router;
    }
}
