package zensatec.resource.loader;

import zensatec.image.ImageSprite;
import zensatec.image.RegionSheet;
import zensatec.image.RegionSprite;
import zensatec.math.MathUtil;
import zensatec.resource.Resource;
import zensatec.resource.ResourceManager;
import zensatec.util.XmlReader;

import java.io.InputStream;

/**
 * Loader delle sub-image.
 */
public final class SubImageLoader implements ResourceLoader {
    /**
     * Legge il file .bxm e costruisce il RegionSheet
     * 
     * @param name
     *            nome del file .bxm da processare
     * @return risultato del parsing del file
     */
    public final Resource load(final String name) {
        // Errors are swallowed. The result is null if one occurs before the sheet is built;
        // otherwise it is a sheet holding only the rects read so far.
        RegionSheet sheet = null;
        final InputStream is = ResourceManager.openStream(name + ".bxm");
        try {
            final XmlReader reader = new XmlReader(is);
            // cerco e carico la risorsa immagine
            reader.seekStartTag("subImage");
            reader.seekStartTag("image");
            // Type 1 is the image type in ResourceManager, so the image is shared through its
            // cache.
            final ImageSprite resource = (ImageSprite) ResourceManager.get(1, reader.getText());
            // ne leggo il numero di rettangoli e creo il RegionSheet
            reader.seekStartTag("clipRects");
            sheet = new RegionSheet(resource, Integer.parseInt(reader.getText()));
            // legge tutti i rettangoli di ritaglio
            int index = 0;
            while (reader.seekStartTag("clipRect")) {
                SubImageLoader.parseClipRect(sheet, index++, reader);
            }
        } catch (final Exception e) {
        } finally {
            try {
                is.close();
            } catch (final Exception e) {
            }
        }
        return sheet;
    }

    /**
     * Processa un tag di un rettangolo di ritaglio
     * 
     * @param sheet
     *            l'istanza di RegionSheet di cui il rettangolo è parte
     * @param index
     *            posizione nella sprite-sheet
     * @param reader
     *            lettore di XML
     */
    private static void parseClipRect(final RegionSheet sheet, final int index, final XmlReader reader) {
        final RegionSprite rect = new RegionSprite(sheet);
        final int width = sheet.getWidth();
        final int height = sheet.getHeight();
        // 1 nome del rettangolo
        reader.seekStartTag("name");
        rect.setName(reader.getText());
        // 2-3 semi-punti iniziale e finale del rettangolo
        reader.seekStartTag("x1");
        // Coordinates in the file are fractions of the sheet size in 10-bit fixed point. Example:
        // x1 = 512 on a 200-pixel-wide sheet gives 512 * 200 = 102400, which rounds to 100.
        final int x = MathUtil.roundShift(Integer.parseInt(reader.getText()) * width);
        reader.seekStartTag("y1");
        final int y = MathUtil.roundShift(Integer.parseInt(reader.getText()) * height);
        reader.seekStartTag("x2");
        final int x2 = MathUtil.roundShift(Integer.parseInt(reader.getText()) * width);
        reader.seekStartTag("y2");
        final int y2 = MathUtil.roundShift(Integer.parseInt(reader.getText()) * height);
        // The region is stored as origin plus size, so x2 and y2 become a width and a height.
        rect.setRegion(x, y, x2 - x, y2 - y);
        // 4-5 punto da usare come riferimento
        reader.seekStartTag("hot_x");
        final int hotX = MathUtil.roundShift(Integer.parseInt(reader.getText()) * width);
        reader.seekStartTag("hot_y");
        final int hotY = MathUtil.roundShift(Integer.parseInt(reader.getText()) * height);
        rect.setOffset(hotX, hotY);
        // 6 ruotato orizzontalmente
        reader.seekStartTag("flip_h");
        // Only the exact value 1 sets a flip; any other number leaves it off.
        final boolean flipH = (Integer.parseInt(reader.getText()) == 1);
        // 7 ruotato verticalmente
        reader.seekStartTag("flip_v");
        final boolean flipV = (Integer.parseInt(reader.getText()) == 1);
        rect.setFlip(flipH, flipV);
        sheet.putRegion(rect, index);
    }
}
