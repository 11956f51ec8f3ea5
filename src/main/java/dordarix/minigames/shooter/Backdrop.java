package dordarix.minigames.shooter;

import zensatec.resource.Drawable;
import zensatec.resource.ResourceManager;
import zensatec.image.RegionSheet;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the scenery behind the shooting lanes: sky, ground edge, ground, and the lamps hanging across the top.
 * Coordinates adapt to the screen size via {@link #setSize(int, int)}.
 */

public final class Backdrop
{
    private Drawable lampSprite;
    private int width;
    private int height;

    /**
     * Constructor.
     * Acquires resources.
     */

    protected Backdrop()
    {
        final RegionSheet sheet = (RegionSheet) ResourceManager.get( 2, "m2_bnk" );
        lampSprite = sheet.getRegion( "lampada" );
    }

    /**
     * Sets the drawing area.
     *
     * @param width  Screen width.
     * @param height Screen height.
     */

    protected final void setSize( int width, int height )
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Renders the backdrop.
     *
     * @param g The Graphics.
     */

    protected final void render( Graphics g )
    {
        // Sky
        g.setColor( 0xF8B1B1 );
        g.fillRect( 0, 0, width, height );

        // Ground edge
        g.setColor( 0x5E350D );
        // The ground below is painted over most of this band, leaving an edge strip of height/10 -
        // height/15. For height 300: edge from 120, ground from 130, so a 10 px strip shows.
        g.fillRect( 0, height / 3 + height / 15, width, height * 2 / 3 );

        // Ground
        g.setColor( 0x834A12 );
        g.fillRect( 0, height / 3 + height / 10, width, height * 2 / 3 );

        // Lights
        final int step = width / 4;
        // The first lamp starts one sprite width in, and each next lamp is width/4 plus a sprite
        // width further. For width 240 and a 20 px lamp, lamps land at 20, 100 and 180.
        int x = lampSprite.getWidth();

        while ( x < width )
        {
            lampSprite.draw( g, x, height / 8 );
            x += ( step + lampSprite.getWidth() );
        }
    }
}
