package dordarix.minigames.shooter;

import zensatec.image.RegionSheet;
import zensatec.resource.Drawable;
import zensatec.resource.ResourceManager;
import zensatec.util.BitmapFont;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game HUD: top timer icon + time bar, bottom-left bottle cap + plug count, bottom-right actor + remaining
 * target count.
 * Layout is computed dynamically in {@link #layout(int, int)} so it adapts to the current screen size.
 */

public final class Hud
{
    private Drawable bottlecapSprite;
    private Drawable actorSprite;
    private Drawable timerSprite;
    private int bottlecapY;
    private int label1X;
    private int label1Y;
    private int actorX;
    private int actorY;
    private int label2X;
    private int label2Y;
    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;
    private int margin;
    private int fillWidth;
    private String label1;
    private String label2;
    private BitmapFont font;

    /**
     * Constructor.
     */

    protected Hud()
    {
    }

    /**
     * Loads the bundle images and font.
     */

    protected final void loadImages()
    {
        final RegionSheet sheet = (RegionSheet) ResourceManager.get( 2, "m2_bnk" );
        timerSprite = sheet.getRegion( "timer" );
        bottlecapSprite = sheet.getRegion( "bottlecap" );
        actorSprite = sheet.getRegion( "actor" );
        font = BitmapFont.get( "fw" );
    }

    /**
     * Computes bar geometry and label positions for the new
     * screen dimensions.
     *
     * @param screenWidth  Screen width.
     * @param screenHeight Screen height.
     */

    protected final void layout( int screenWidth, int screenHeight )
    {
        // Every HUD gap is a multiple of this margin, for example 8 px on a 240 px wide screen.
        margin = screenWidth / 30;
        // The bar is 5/12 of the timer icon's height and is centred against it below. For a 24 px
        // icon: barHeight 10, barY = margin + 7.
        barHeight = ( timerSprite.getHeight() * 5 ) / 12;
        // The bar starts after the icon with one margin on each side of it and runs to one margin
        // from the right edge.
        barX = ( margin * 2 ) + timerSprite.getWidth();
        barWidth = screenWidth - barX - margin;
        barY = margin + ( timerSprite.getHeight() - barHeight ) / 2;
        // The bottle cap sits one margin above the bottom edge, and label 1's top is at the cap's
        // vertical centre.
        bottlecapY = screenHeight - bottlecapSprite.getHeight() - margin;
        label1X = margin * 3 + bottlecapSprite.getWidth();
        label1Y = bottlecapY + bottlecapSprite.getHeight() / 2;
        actorX = screenWidth - actorSprite.getWidth() - margin;
        actorY = screenHeight - actorSprite.getHeight() - margin;
        // Label 2 is centred two margins to the left of the actor's left side, its top at the
        // actor's vertical centre.
        label2X = screenWidth - actorSprite.getWidth() - ( margin * 3 );
        label2Y = actorY + actorSprite.getHeight() / 2;
        // The bar shows full until the first setFillAmount call.
        fillWidth = barWidth;
    }

    /**
     * Sets label 1 (bottom-left = plugs).
     *
     * @param label String.
     */

    public final void setLabel1( String label )
    {
        label1 = label;
    }

    /**
     * Sets label 2 (bottom-right = targets).
     *
     * @param label String.
     */

    public final void setLabel2( String label )
    {
        label2 = label;
    }

    /**
     * Sets the timer bar fill (0..50000).
     *
     * @param value The value.
     */

    protected final void setFillAmount( int value )
    {
        // Multiplying before dividing keeps precision: value 25000 with barWidth 200 gives 100.
        // 50000 matches the scene's starting time, so a full timer fills the whole bar.
        fillWidth = barWidth * value / 50000;
    }

    /**
     * Renders the HUD.
     *
     * @param g The Graphics.
     */

    protected final void render( Graphics g )
    {
        timerSprite.draw( g, margin, margin );
        bottlecapSprite.draw( g, margin, bottlecapY );
        actorSprite.draw( g, actorX, actorY );
        g.setColor( 0xFFFFFF );
        g.drawRect( barX, barY, barWidth, barHeight );
        g.setColor( 0xFF0000 );
        // The fill is inset 2 px inside the outline drawn above.
        g.fillRect( barX + 2, barY + 2, fillWidth - 3, barHeight - 3 );
        font.drawString( g, label1, label1X, label1Y, 1, 3 );
        font.drawString( g, label2, label2X, label2Y, 1, 3 );
    }
}
