/*
 * Draws text either from a bitmap glyph sheet or with a device Font, choosing by the type field.
 * Fonts built through load and create are kept in a static registry by name and fetched later with
 * get. load takes the sheet through ResourceManager, splits it into a 16 by 4 grid and registers
 * it. Every sizing and drawing call then branches on type, using the Font's metrics and anchors
 * when type is 1 and fixed-size cells otherwise. In the cell path each character counts as one
 * cell width.
 */
package zensatec.util;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import zensatec.image.ImageSprite;
import zensatec.resource.Drawable;
import zensatec.resource.ResourceManager;

/**
 *  Wrapper for system font and bitmap font. Allow to use a common font-interface, simpler interface for bitmap font.
 *  
 */

public final class BitmapFont {
     
    /**
     * Selects rendering: 1 uses the device Font, any other value the glyph sheet; create sets 0.
     */
    private int                 type ;
    private Image               image ;
    /**
     * Glyphs per sheet row; a glyph index c sits at column c % columns and row c / columns.
     */
    private int                 columns = 16 ;
    private int                 cellWidth ;
    private int                 cellHeight ;
    /**
     * Extra pixels placed after each drawn glyph; getStringWidth does not count them.
     */
    private int                 spacing = 0 ;
    /**
     * Code of the character stored in the sheet's first cell; characters below it are not drawn.
     */
    private int                 firstChar = 0x20 ;
    
    private Font                font ;
    private int				    color;
    
    /**
     * Shared by all callers and keyed by the name given to load; loading again under the same name
     * replaces the earlier font.
     */
    private static Hashtable    fonts = new Hashtable() ;

    
    private BitmapFont(int type) {
        this.type = type ;
    }
    
    /**
     * Assumes a sheet of 16 columns by 4 rows: a 128x32 image gives 8x8 cells, with integer
     * division dropping any leftover pixels. The first cell is taken as 0x21, so a space has no
     * glyph.
     */
    public static BitmapFont load(String name, String path) {
    	Drawable drawable = (Drawable)ResourceManager.get(1, path);
    	int cwidth = drawable.getWidth() / 16, cheight = drawable.getHeight() / 4;
        return create(name, path, 16, cwidth, cheight, 0, 0x21);
    }
    
    private static BitmapFont create(String name, String path, int columns, int cellWidth, int cellHeight, int spacing, int firstChar) {
    	// Fetches the same path again, this time as an ImageSprite, to get the image the glyphs
    	// are cut from.
    	ImageSprite sprite = (ImageSprite)ResourceManager.get(1, path);
        BitmapFont font = new BitmapFont(0) ;
        font.image = sprite.getImage();
        font.columns = columns ;
        font.cellWidth = cellWidth ;
        font.cellHeight = cellHeight ;
        font.spacing = spacing ;
        font.firstChar = firstChar ;
        fonts.put(name, font) ;
        return font ;
    }
    
    /**
     * Returns null when no font was registered under name.
     */
    public static BitmapFont get(String name) {
        return (BitmapFont)fonts.get(name) ;
    }

    public final int getHeight() {
        if(type == 1)
            return font.getHeight() ;
        // else
        return cellHeight ;
    }

    public final int getStringWidth(String str) {
        if(type == 1)
            return font.stringWidth(str) ;
        // else
        return str.length() * cellWidth ;
    }

    /**
     * In the cell path the width depends only on len: offset 2 and len 3 give 3 * cellWidth.
     */
    public final int getSubstringWidth(String str, int offset, int len) {
        if(type == 1)
            return font.substringWidth(str, offset, len) ;
        // else
        return getStringWidth(str.substring(offset, offset + len)) ;
    }

    /**
     * In the cell path x and y are first moved so the text block lands where the alignment asks,
     * then glyphs are drawn left to right from that top-left corner.
     */
    public final void drawString(Graphics g, String str, int x, int y, int halign, int valign) {
        if(type == 1) {
            g.setFont(font);
            g.setColor(color);

            // halign: 1 = center, 2 = right; valign: 4 = middle, 5 = bottom
            int hanchor = Graphics.LEFT ;
            int vanchor = Graphics.TOP ;
            switch(halign) {
            case 1:    hanchor = Graphics.HCENTER ;   break ;
            case 2:    hanchor = Graphics.RIGHT ;     break ;
            }
            switch(valign) {
            // For the device Font valign 4 anchors on the baseline, while the cell path below
            // centres on half the cell height.
            case 4:    vanchor = Graphics.BASELINE ;  break ;
            case 5:    vanchor = Graphics.BOTTOM ;    break ;
            }

            g.drawString(str, x, y, hanchor | vanchor) ;
            return ;
        }
        
        // else
        
        int len = str.length() ;
        
        switch(halign) {
        // Example: 5 characters with 8-pixel cells centred at x=100 start at 100 - (20 + spacing);
        // spacing is subtracted once, not per glyph.
        case 1:    x -= len * cellWidth / 2 + spacing ;    break ;
        case 2:    x -= len * cellWidth + spacing ;        break ;
        }
        switch(valign) {
        // With 16-pixel cells y moves up by 8.
        case 4:    y -= getHeight() / 2 ;                  break ;
        case 5:    y -= getHeight() ;                      break ;
        }

        // Glyph position uses i, so a skipped character still leaves a gap of one cell plus
        // spacing.
        for(int i = 0 ; i < len ; i++) {
            int c = str.charAt(i) ;
            // Only codes from firstChar through 0x7a ('z') are drawn.
            if(c < firstChar || c > 0x7a)
                continue ;
            // lower case letters use the upper case glyphs
            if(c > 0x60)
                c -= 32 ;
            // Example: 'a' (0x61) becomes 'A' (0x41), minus firstChar 0x21 gives 32, so with 16
            // columns the glyph is read from column 0, row 2.
            c -= firstChar ;
            int ix = c % columns, iy = c / columns ;
            g.drawRegion(image, ix * cellWidth, iy * cellHeight, cellWidth, cellHeight, 
                         Sprite.TRANS_NONE, x + i * (cellWidth + spacing), y, Graphics.TOP | Graphics.LEFT) ;
        }

    }
}
