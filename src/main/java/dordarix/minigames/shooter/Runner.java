package dordarix.minigames.shooter;

import zensatec.animation.AnimationPlayer;

import javax.microedition.lcdui.Graphics;

/**
 * A runner crossing one of the shooting lanes.
 * Runners are pooled and re-armed by {@link ShooterScene}.
 */

public final class Runner
{
    private AnimationPlayer runSprite;
    private AnimationPlayer fallSprite;
    private int x;
    private int y;
    private int height;
    private int width;
    private boolean movingRight;
    private int speed;
    private boolean hit;
    private int hitTime;
    private boolean turned;

    /**
     * Constructor.
     */

    protected Runner()
    {
    }

    /**
     * Re-arms a pooled runner with new state.
     *
     * @param runSprite   The run sprite.
     * @param fallSprite  The fall sprite.
     * @param x           X coordinate.
     * @param y           Y coordinate.
     * @param movingRight Whether the runner moves to the right.
     * @param speed       Movement speed.
     */

    protected final void init( AnimationPlayer runSprite, AnimationPlayer fallSprite, int x, int y, boolean movingRight, int speed )
    {
        this.runSprite = runSprite;
        this.fallSprite = fallSprite;
        // The run player may be shared with other runners, so this restarts it for all of them.
        this.runSprite.play( -1 );
        this.speed = speed;
        this.movingRight = movingRight;
        this.x = x;
        this.y = y;
        // Size is taken from the run sprite and is also used to place the fall sprite.
        width = runSprite.getWidth();
        height = runSprite.getHeight();
        hit = false;
        hitTime = 0;
        turned = false;
    }

    /**
     * Updates internal data.
     *
     * @param gap The time delta.
     */

    protected final void advance( int gap )
    {
        runSprite.advance( gap );
        // Both sprites advance whichever is shown, so the fall animation is already running when
        // knockDown restarts it.
        fallSprite.advance( gap );

        if ( !hit )
        {
            // Moves speed pixels per call, regardless of gap.
            x = ( movingRight ) ? x + speed : x - speed;
        }
    }

    /**
     * Tests whether the crosshair's X lies over this runner's body.
     *
     * @param player The player.
     * @return true, if overlaps, false otherwise.
     */

    protected final boolean overlaps( Player2 player )
    {
        boolean touching = false;

        // True only when aim X lies strictly between x and x + width; aim X equal to either edge
        // misses.
        if ( ( player.getAimX() > x ) && ( player.getAimX() < x + width )
                && ( ( x < player.getAimX() && ( x + width ) > player.getAimX() )
                || ( ( player.getAimX() > x ) && ( player.getAimX() + Player2.getHitRange() > x ) ) ) )
        {
            touching = true;
        }

        return touching;
    }

    protected final void render( Graphics g )
    {
        AnimationPlayer sprite;

        if ( !hit )
        {
            // The run sprite is mirrored while moving left.
            runSprite.setFlip( !movingRight, false );
            sprite = runSprite;
        }
        else
        {
            sprite = fallSprite;
        }

        // y is the lane line, so the sprite's bottom sits on it.
        sprite.draw( g, x, y - height );
    }

    protected final int getWidth()
    {
        return width;
    }

    protected final int getHeight()
    {
        return height;
    }

    public final int getX()
    {
        return x;
    }

    /**
     * Marks the runner hit: freezes its position, plays the falling animation once, and records the hit time so the
     * scene can despawn it later.
     *
     * @param time The scene time of the hit.
     */

    public final void knockDown( int time )
    {
        // Setting hit stops movement in advance and switches render to the fall sprite.
        hit = true;
        hitTime = time;
        fallSprite.play( 1 );
    }

    public final boolean isHit()
    {
        return hit;
    }

    public final int getHitTime()
    {
        return hitTime;
    }

    public final boolean isMovingRight()
    {
        return movingRight;
    }

    public final void turnAround( boolean right )
    {
        // Only the first reversal after init takes effect; init resets turned.
        if ( !turned )
        {
            this.movingRight = right;
            turned = true;
        }
    }
}
