/*
 * Builds an Animation from a .bxm file read with XmlReader: first the header (size, frame rate,
 * length, layer count and an optional background), then layer, object and frame tags. Each object
 * becomes an Element wrapper held by a Track with its keyframes. The tracks of each layer are
 * gathered into a LayerList and added to the animation. Images, sub-images and nested animations
 * are fetched through ResourceManager, so they share its cache.
 */
package zensatec.resource.loader;

import zensatec.animation.Animation;
import zensatec.animation.Keyframe;
import zensatec.animation.LayerList;
import zensatec.animation.Track;
import zensatec.animation.wrapper.AnimationWrapper;
import zensatec.animation.wrapper.Element;
import zensatec.animation.wrapper.EventWrapper;
import zensatec.animation.wrapper.ImageRegionWrapper;
import zensatec.animation.wrapper.ImageWrapper;
import zensatec.animation.wrapper.JumpWrapper;
import zensatec.animation.wrapper.RectangleWrapper;
import zensatec.framework.GameView;
import zensatec.math.MathUtil;
import zensatec.resource.Resource;
import zensatec.resource.ResourceManager;
import zensatec.util.XmlReader;

import java.io.InputStream;

/**
 * Loader delle animazioni
 */
public final class AnimationLoader implements ResourceLoader {
    /**
     * @param name
     *            nome della risorsa
     * @return risultato del parsing del file
     */
    public final Resource load(final String name) {
        Animation anim = null;
        // The stream is closed in the finally block whatever the outcome of the parse.
        final InputStream is = ResourceManager.openStream(name + ".bxm");
        try {
            final XmlReader reader = new XmlReader(is);
            reader.seekStartTag("animation");
            // 1-2 larghezza e altezza, riscalate rispetto a una base di 240
            reader.seekStartTag("width");
            final int w = Integer.parseInt(reader.getText());
            // Sizes are written for a 240-pixel-wide screen and scaled by the real screen width,
            // with integer division truncating; for example w = 120 on a 480-pixel screen gives
            // 240.
            int width = (GameView.screenWidth() * w) / 240;
            reader.seekStartTag("height");
            final int h = Integer.parseInt(reader.getText());
            // Height is scaled by the screen width too, so both sides use the same factor and the
            // written aspect ratio is kept.
            int height = (GameView.screenWidth() * h) / 240;
            // 3 frame rate
            reader.seekStartTag("fps");
            int frameRate = Integer.parseInt(reader.getText());
            // 4 lunghezza
            reader.seekStartTag("length");
            int length = Integer.parseInt(reader.getText());
            // 5 numero di layer
            reader.seekStartTag("layers");
            final int layers = Integer.parseInt(reader.getText());
            // costruisce l'animazione
            anim = new Animation(layers);
            anim.width = width;
            anim.height = height;
            anim.frameRate = frameRate;
            anim.frameCount = length;
            anim.setName(name);
            // 6 colore di sfondo
            if (reader.seekStartTag("background")) {
                anim.backgroundRed = Integer.parseInt(reader.getAttribute("r"));
                anim.backgroundGreen = Integer.parseInt(reader.getAttribute("g"));
                anim.backgroundBlue = Integer.parseInt(reader.getAttribute("b"));
            } else {
                // Without a background tag every colour channel is set to -1.
                anim.backgroundRed = -1;
                anim.backgroundGreen = -1;
                anim.backgroundBlue = -1;
            }
            // legge tutti i layer
            while (reader.seekStartTag("layer")) {
                final LayerList layer = new LayerList();
                // legge tutti gli oggetti
                while (reader.seekStartTag("object")) {
                    final int startFrame = Integer.parseInt(reader.getAttribute("start"));
                    final int duration = Integer.parseInt(reader.getAttribute("length"));
                    final String objectName = reader.getAttribute("name");
                    final String type = reader.getAttribute("type");
                    Element element = null;
                    // crea l'elemento in base al tipo dell'oggetto
                    if (type.equals("image")) {
                        element = new ImageWrapper(ResourceManager.get(1, objectName));
                    } else if (type.equals("subimage")) {
                        reader.seekStartTag("extra_info");
                        final String regionName = reader.getText();
                        element = new ImageRegionWrapper(ResourceManager.get(2, objectName), regionName);
                    } else if (type.equals("animation")) {
                        element = new AnimationWrapper(ResourceManager.get(3, objectName));
                    } else if (type.equals("_filledrect")) {
                        reader.seekStartTag("extra_info");
                        reader.seekStartTag("width");
                        // Rectangle sizes are fractions of the animation size with 10 fractional
                        // bits. A width of 512 in an animation 200 wide gives 512 * 200 = 102400,
                        // which roundShift turns into 100.
                        final int rw = MathUtil.roundShift(Integer.parseInt(reader.getText()) * anim.width);
                        reader.seekStartTag("height");
                        final int rh = MathUtil.roundShift(Integer.parseInt(reader.getText()) * anim.height);
                        reader.seekStartTag("color");
                        final int rred = Integer.parseInt(reader.getAttribute("r"));
                        final int rgreen = Integer.parseInt(reader.getAttribute("g"));
                        final int rblue = Integer.parseInt(reader.getAttribute("b"));
                        element = new RectangleWrapper(rw, rh, rred, rgreen, rblue);
                    } else if (type.equals("_event")) {
                        element = new EventWrapper();
                    } else if (type.equals("_jump")) {
                        reader.seekStartTag("extra_info");
                        reader.seekStartTag("loopCounter");
                        final int loopCounter = Integer.parseInt(reader.getText());
                        reader.seekStartTag("jumpFrames");
                        final int jumpFrames = Integer.parseInt(reader.getText());
                        element = new JumpWrapper(loopCounter, jumpFrames);
                    }
                    // An unrecognised type leaves element null, and the Track below is still built
                    // and added to the layer with that null element.
                    if (element != null) {
                        element.setEventName(objectName);
                        element.setAnimation(anim);
                    }
                    final Track track = new Track(element, startFrame, duration);
                    // legge tutti i keyframe
                    while (reader.seekStartTag("frame")) {
                        final Keyframe k = new Keyframe();
                        final int index = Integer.parseInt(reader.getAttribute("index"));
                        final int interpolation = Integer.parseInt(reader.getAttribute("interpolation"));
                        // Positions use the same fixed point scaling as rectangle sizes, against
                        // the animation's pixel width and height.
                        final int posx = MathUtil.roundShift(Integer.parseInt(reader.getAttribute("pos_x")) * anim.width);
                        final int posy = MathUtil.roundShift(Integer.parseInt(reader.getAttribute("pos_y")) * anim.height);
                        k.interpolation = interpolation;
                        k.position.x = posx;
                        k.position.y = posy;
                        track.setKeyframe(k, index);
                    }
                    layer.add(track);
                }
                anim.addLayer(layer);
            }
        } catch (final Exception e) {
        } finally {
            try {
                is.close();
            } catch (final Exception e) {
            }
        }
        // Parse exceptions are swallowed, so a caller can receive a partly filled animation
        // instead of an error.
        return anim;
    }
}
