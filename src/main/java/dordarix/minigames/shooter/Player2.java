package dordarix.minigames.shooter;

import zensatec.animation.AnimationPlayer;

import javax.microedition.lcdui.Graphics;

/**
 * The gunner.
 * The player's sprites follow the crosshair's horizontal position.
 */

public final class Player2
{
    private AnimationPlayer fireSprite;
    private AnimationPlayer bottleSprite;
    private int width;
    private int height;

    /**
     * Y of the upper lane, in screen pixels.
     */

    private int laneUpper;

    /**
     * Y of the lower lane, in screen pixels.
     */

    private int laneLower;

    /**
     * Crosshair position. {@code aimX} drives the player's horizontal position.
     */

    private int aimX;
    private int aimY;

    /**
     * Vertical offset between a lane and the crosshair aimed at it.
     */

    private int bottleOffset;

    /**
     * Constructor.
     */

    protected Player2()
    {
    }

    /**
     * Loads the player's sprites. Call once from {@code onStart}.
     */

    protected final void loadSprites()
    {
        fireSprite = new AnimationPlayer();
        fireSprite.load( "caleb_fiamma" );
        fireSprite.play( -1 );
        bottleSprite = new AnimationPlayer();
        bottleSprite.load( "bottiglia" );
    }

    /**
     * Sets the screen bounds and recomputes the lane and crosshair positions, which are proportional to the screen size.
     *
     * @param width  Screen width.
     * @param height Screen height.
     */

    protected final void setBounds( int width, int height )
    {
        this.width = width;
        this.height = height;
        // For height 300: bottleOffset 50, laneUpper 150, laneLower 210, and the aim starts at
        // 160, which is bottleOffset above the lower lane.
        bottleOffset = height / 6;
        laneUpper = height / 3 + height / 6;
        laneLower = laneUpper + ( height / 5 );
        aimX = width / 2;
        aimY = laneLower - bottleOffset;
    }

    /**
     * Aims the crosshair at the given lane.
     *
     * @param value The lane's y value.
     */

    protected final void setAimY( int value )
    {
        aimY = value - bottleOffset;
    }

    /**
     * Moves the crosshair horizontally, clamped to the screen.
     *
     * @param dx Delta X.
     */

    protected final void moveAimX( int dx )
    {
        // The bound is tested on the new aim, so it stops at the edge. For width 240: 236 + 8 goes
        // to 240.
        aimX = aimX + dx > width ? width : ( aimX + dx < 0 ? 0 : aimX + dx );
    }

    public final AnimationPlayer getBottleSprite()
    {
        return bottleSprite;
    }

    /**
     * Updates the player's internal data.
     *
     * @param delta Time delta.
     */

    protected final void advance( int delta )
    {
        fireSprite.advance( delta );
        bottleSprite.advance( delta );
    }

    /**
     * Draws the bottle and the player, both shifted horizontally with the crosshair.
     *
     * @param g The Graphics.
     */

    protected final void render( Graphics g )
    {
        // Both sprites shift by a fifth of the crosshair's offset from the screen center. For width
        // 240 and aimX 200, that is a 16 px shift.
        final int fx = ( ( width - fireSprite.getWidth() ) / 2 ) + ( ( ( aimX - ( width / 2 ) ) ) / 5 );
        final int fy = height - fireSprite.getHeight();
        // The bottle sits a third of the fire sprite's width left of centre, with two thirds of
        // its height above the bottom edge.
        bottleSprite.draw( g, ( ( width - bottleSprite.getWidth() ) / 2 ) - ( fireSprite.getWidth() / 3 )
                + ( ( ( aimX - ( width / 2 ) ) ) / 5 ), height - ( 2 * bottleSprite.getHeight() / 3 ) );
        fireSprite.draw( g, fx, fy );
    }

    /**
     * @return The upper lane y coordinate.
     */

    protected final int getLaneUpper()
    {
        return laneUpper;
    }

    /**
     * @return The lower lane y coordinate.
     */

    protected final int getLaneLower()
    {
        return laneLower;
    }

    public final int getAimX()
    {
        return aimX;
    }

    public final int getAimY()
    {
        return aimY;
    }

    /**
     * @return The bottle's y coordinate.
     */

    protected final int getBottleY()
    {
        // This equals a lane's y exactly when the aim was set through setAimY or setBounds.
        // ShooterScene.checkHits relies on that equality.
        return aimY + bottleOffset;
    }

    /**
     * Horizontal range for bottle/player vs runner collision.
     *
     * @return The range.
     */

    protected static int getHitRange()
    {
        // Used by Runner.overlaps.
        return 20;
    }

    /**
     * Releases resources.
     */

    public final void disposeSprites()
    {
        // After this call, loadSprites must run again before the player is advanced or drawn.
        fireSprite.dispose();
        bottleSprite.dispose();
    }
}
