/*
 * Parses a .bxm properties file into a HashResourceMap, storing the text of each entry tag under
 * that tag's key attribute.
 */
package zensatec.resource.loader;

import zensatec.resource.Resource;
import zensatec.resource.ResourceManager;
import zensatec.util.HashResourceMap;
import zensatec.util.XmlReader;

import java.io.InputStream;

/**
 * Loader delle proprieta'
 */
public final class PropertiesLoader implements ResourceLoader {
    /**
     * @param name
     *            nome della risorsa
     * @return risultato del parsing del file
     */
    public final Resource load(final String name) {
        final HashResourceMap map = new HashResourceMap();
        final InputStream is = ResourceManager.openStream(name + ".bxm");
        try {
            final XmlReader reader = new XmlReader(is);
            reader.seekStartTag("properties");
            while (reader.seekStartTag("entry")) {
                map.put(reader.getAttribute("key"), reader.getText());
            }
        } catch (final Exception e) {
            // Any parse error returns null rather than a partial map, unlike the animation and
            // sub-image loaders.
            return null;
        } finally {
            // The finally block still closes the stream after the early return, and a failure to
            // close is ignored.
            try {
                is.close();
            } catch (final Exception e) {
            }
        }
        return map;
    }
}
