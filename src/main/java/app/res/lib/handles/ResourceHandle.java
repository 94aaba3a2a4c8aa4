package app.res.lib.handles;

import java.io.Closeable;
import java.io.IOException;

/**
 * Holds a resource (stream, database, player wrapper...) until its owner releases it
 */
public class ResourceHandle {
    private Closeable resource;

    public ResourceHandle(Closeable resource) {
        this.resource = resource;
    }

    public void release() throws IOException {
        if (resource != null) {
            resource.close();
            resource = null;
        }
    }
}
