/*
 * Declares the single GET handler, for XML or JSON variants, that returns file content.
 */
package org.zensaria.mediabrowser.rest.resources;

import java.io.IOException;

import org.restlet.representation.InputRepresentation;
import org.restlet.resource.Get;

public interface MediaBrowserResource {
    @Get("xml|json")
    InputRepresentation deliver() throws IOException;
}
