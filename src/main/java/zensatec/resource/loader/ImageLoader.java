/*
 * Loads name plus ".png" through ResourceManager.loadImage and wraps the image in an ImageSprite.
 */
package zensatec.resource.loader;

import zensatec.image.ImageSprite;
import zensatec.resource.Resource;
import zensatec.resource.ResourceManager;

import javax.microedition.lcdui.Image;

/**
 * Loader delle immagini
 */
public final class ImageLoader implements ResourceLoader {
    /**
     * @param name
     *            nome del file da caricare
     */
    public final Resource load(final String name) {
        ImageSprite resource = null;
        final Image image = ResourceManager.loadImage(name + ".png");
        // When the image cannot be created, loadImage gives null and this loader returns null.
        if (image != null) {
            resource = new ImageSprite();
            resource.setImage(image);
        }
        return resource;
    }
}
