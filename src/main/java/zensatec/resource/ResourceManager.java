package zensatec.resource;

import zensatec.framework.adventure.engine.GameLoader;
import zensatec.resource.loader.AnimationLoader;
import zensatec.resource.loader.ImageLoader;
import zensatec.resource.loader.PropertiesLoader;
import zensatec.resource.loader.ResourceLoader;
import zensatec.resource.loader.SubImageLoader;
import zensatec.util.ResourceCache;
import zensatec.util.StringUtil;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Gestore risorse dell'applicazione
 */
public final class ResourceManager {
    /** Nomi delle tipologie di risorse */
    private static final String[] TYPE_NAMES = { "properties", "image", "subimage", "animation", "adventure", };

    /** Loader per ogni tipologia */
    private static ResourceLoader[] LOADERS = { new PropertiesLoader(), new ImageLoader(), new SubImageLoader(), new AnimationLoader(),
            new GameLoader(), };

    /**
     * Carica e restituisce una risorsa
     * 
     * @param type
     *            tipologia
     * @param resourceName
     *            nome
     * @return la risorsa
     */
    public static Resource get(final int type, final String resourceName) {
        // Any failure, including a type outside 0-4, yields null instead of an exception.
        try {
            if (StringUtil.trimToNull(resourceName) == null) {
                return null;
            }
            // Type and name together form the cache key: type 1 and "hero" give "1hero". Types are
            // single digits, so keys of different types never collide.
            final String key = type + resourceName;
            Resource resource = (Resource) ResourceCache.get(key);
            if (resource == null) {
                Runtime r = Runtime.getRuntime();
                r.freeMemory();
                // LOADERS and TYPE_NAMES share indexes, so type 1 goes through ImageLoader with
                // the path "image/hero".
                resource = LOADERS[type].load(TYPE_NAMES[type] + "/" + resourceName);
                System.gc();
                r.freeMemory();
                ResourceCache.put(key, resource);
            }
            return resource;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Apre l'InputStream di un file della directory principale dell'applicazione
     * 
     * @param filename
     *            percorso relativo del file
     * @return l'InputStream
     */
    public static InputStream openStream(final String filename) {
        // The leading slash resolves the name from the root of the application archive, not from a
        // package.
        return Runtime.getRuntime().getClass().getResourceAsStream("/" + filename);
    }

    /**
     * Carica un'immagine dal device
     * 
     * @param filename
     *            percorso relativo del file
     * @return l'istanza di Image
     */
    public static Image loadImage(final String filename) {
        Image image = null;
        try {
            // Any failure to create the image yields null.
            image = Image.createImage("/" + filename);
        } catch (final Throwable e) {
        }
        return image;
    }
}
