/*
 * Runs the shooter minigame: the player slides a crosshair, picks one of two lanes and throws caps
 * at runners crossing them. onStart loads every resource and sizes the player, HUD and backdrop
 * from the widget's x and y, which serve as screen width and height. Each onTick counts down the
 * time, moves the crosshair, spawns, moves, turns and recycles runners, and checks for hits after
 * a throw. handleKey starts a throw by setting hitFlash, the next onTick checks hits, and render
 * clears the flag. fireLocked blocks new throws until the bottle animation reports an event to
 * onEvent. Once a dialog is visible, play stops and a FIRE press reports the result to the host.
 */
package dordarix.minigames.shooter;

import zensatec.animation.AnimationPlayer;
import zensatec.animation.EventListener;
import zensatec.framework.GameManager;
import zensatec.framework.Widget;
import zensatec.framework.adventure.DialogBox;
import zensatec.image.RegionSheet;
import zensatec.math.MathUtil;
import zensatec.resource.Drawable;
import zensatec.resource.ResourceManager;
import zensatec.util.Callback;
import zensatec.util.HashResourceMap;
import zensatec.util.ObjectList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Top-level controller of the shooter minigame.
 * <p>
 * The player moves the crosshair horizontally, switches between the two lanes and
 * throws bottle caps at the runners crossing them. Hitting all targets wins; running
 * out of time or caps loses.
 */

public final class ShooterScene extends Widget implements EventListener
{
    /**
     * Frames shown while a runner is upright and traveling.
     */

    private static final String[] RUN_FRAMES
            = { "corsa_uomo_01", "corsa_uomo_02", "corsa_uomo_03", "corsa_uomo_04",
            "corsa_donna_01", "corsa_donna_02" };

    /**
     * Frames shown after a runner is shot, played once and frozen.
     */

    private static final String[] FALL_FRAMES
            = { "caduta_uomo_01", "caduta_uomo_02", "caduta_uomo_03", "caduta_uomo_04",
            "caduta_donna_01", "caduta_donna_02" };
    /**
     * Runners currently active on each lane; runners removed from a lane go into runnerPool and
     * are reused by obtainRunner before any new Runner is created.
     */
    private ObjectList lowerRunners;
    private ObjectList upperRunners;
    private ObjectList runnerPool;
    private Player2 player;
    private Backdrop backdrop;
    private HashResourceMap messages;
    /**
     * Parallel arrays: the run and fall animations at the same index belong to the same runner
     * type, and runners are handed these instances rather than copies.
     */
    private AnimationPlayer[] runFrames;
    private AnimationPlayer[] fallFrames;
    private AnimationPlayer beaverSprite;
    private Drawable hitSprite;
    /**
     * Game time in ms, summed from tick gaps only while no dialog is shown; spawn timers and hit
     * times are measured against it.
     */
    private int elapsed;
    private int lastUpperSpawn;
    private int lastLowerSpawn;
    private int upperInterval;
    private int lowerInterval;
    /**
     * Remaining time in ms, starting at 50000, which is the full scale expected by
     * Hud.setFillAmount.
     */
    private int timeLeft;
    private int plugs;
    private int targetsLeft;
    /**
     * True from a throw until the next render; while it is set, onTick checks for hits and render
     * draws the crosshair highlighted.
     */
    private boolean hitFlash;
    private boolean fireLocked;
    private AnimationPlayer nitroSprite;
    private DialogBox message;
    private Hud hud;

    /**
     * Constructor.
     *
     * @param host The callback that receives the Widget result.
     */

    public ShooterScene( Callback host )
    {
        // The host callback later receives result 0 for a win and 1 for a loss from handleKey.
        super( host );
    }

    /**
     * Called once scene is created or re-created.
     * Initializes attributes, configures and positions entities.
     */

    public final void onStart()
    {
        player = new Player2();
        hud = new Hud();
        backdrop = new Backdrop();
        messages = (HashResourceMap) ResourceManager.get( 0, "m_messages" );
        final RegionSheet sheet = (RegionSheet) ResourceManager.get( 2, "m2_bnk" );
        hitSprite = sheet.getRegion( "hit" );
        elapsed = 0;
        lastUpperSpawn = 0;
        lastLowerSpawn = 0;
        hitFlash = false;
        fireLocked = false;
        upperInterval = MathUtil.randomRange( 1000, 2000 );
        // Each lane waits a random 1000 to 2000 ms before its first spawn.
        lowerInterval = MathUtil.randomRange( 1000, 2000 );
        // Loading progress
        loadProgress = 1;
        // Sprites and HUD images must be loaded before the setBounds and layout calls below,
        // because those read sprite sizes.
        player.loadSprites();
        // Registers the scene so the bottle animation's events reach onEvent and release
        // fireLocked.
        player.getBottleSprite().setListener( this );
        hud.loadImages();
        lowerRunners = new ObjectList();
        upperRunners = new ObjectList();
        runnerPool = new ObjectList();
        runFrames = new AnimationPlayer[ RUN_FRAMES.length ];

        for ( int i = 0; i < runFrames.length; i++ )
        {
            runFrames[ i ] = new AnimationPlayer();
            runFrames[ i ].load( RUN_FRAMES[ i ] );
        }

        loadProgress = 30;
        fallFrames = new AnimationPlayer[ FALL_FRAMES.length ];

        for ( int i = 0; i < fallFrames.length; i++ )
        {
            fallFrames[ i ] = new AnimationPlayer();
            fallFrames[ i ].load( FALL_FRAMES[ i ] );
        }

        loadProgress = 60;
        loadProgress = 90;
        // 25 caps for 20 targets leaves five misses before the game is lost.
        plugs = 25;
        targetsLeft = 20;
        hud.setLabel1( String.valueOf( plugs ) );
        hud.setLabel2( String.valueOf( targetsLeft ) );
        timeLeft = 50000;
        // Sets both lane positions, which spawnRunners and checkHits later read.
        player.setBounds( x, y );
        hud.layout( x, y );
        backdrop.setSize( x, y );
        nitroSprite = new AnimationPlayer();
        nitroSprite.load( "conv_piernitro" );
        // The dialog takes three quarters of the width and two thirds of the height, so on 240x320
        // it is 180x213, aligned to the screen centre.
        message = new DialogBox( ( x * 3 ) / 4, ( y * 2 ) / 3 );
        message.alignTo( x / 2, y / 2, 1, 4 );
        message.setPortrait( nitroSprite );
        // Stays hidden until showMessage, and its visibility decides whether onTick and handleKey
        // run the game or only the dialog.
        message.setVisible( false );
        beaverSprite = new AnimationPlayer();
        beaverSprite.load( "castoro_skating" );
        beaverSprite.play( -1 );
        loadProgress = 100;
    }

    /**
     * Handles key press/hold events.
     * Processes user input in the game.
     */

    public final boolean handleKey( int key )
    {
        // While the dialog is up it gets the key first, and FIRE is always consumed so it cannot
        // also start a throw.
        boolean processed = false;

        if ( message.isVisible() )
        {
            processed = message.handleKey( key );

            if ( key == Canvas.FIRE )
            {
                processed = true;

                // Checked before time and caps, so a game whose last target fell is reported as a
                // win even if caps or time are also gone.
                if ( targetsLeft <= 0 )
                {
                    // VICTORY
                    host.handle( this, 0, null );
                }
                else if ( ( timeLeft <= 0 ) || ( plugs <= 0 ) )
                {
                    // DEFEAT
                    host.handle( this, 1, null );
                }
            }
        }

        if ( !processed )
        {
            // Tests whether FIRE is held rather than the key argument, so a throw starts whenever
            // FIRE is down, caps remain and the previous throw has finished.
            if ( ( GameManager.isKeyDown( Canvas.FIRE ) ) && ( plugs > 0 ) && ( !fireLocked ) )
            {
                player.getBottleSprite().play( 1 );
                fireLocked = true;
                plugs--;
                hud.setLabel1( String.valueOf( plugs ) );
                // Makes the next onTick run checkHits for this throw.
                hitFlash = true;
            }
        }

        return processed;
    }

    /**
     * Releases the throw lock on any event from the bottle animation.
     */

    public final void onEvent( String type, String variant, int arg0, int arg1 )
    {
        // Any event from the bottle animation unlocks throwing, whatever its type or arguments.
        fireLocked = false;
    }

    /**
     * Moves the crosshair 8 px per tick; LEFT wins over RIGHT. The lane only changes while UP or
     * DOWN is held (UP wins), otherwise the crosshair keeps its current lane.
     */
    private void moveCrosshair()
    {
        int diff = 0;
        int laneY;

        // Keys
        if ( GameManager.isKeyDown( Canvas.LEFT ) )
        {
            diff = -8;
        }
        else if ( GameManager.isKeyDown( Canvas.RIGHT ) )
        {
            diff = 8;
        }

        player.moveAimX( diff );

        if ( GameManager.isKeyDown( Canvas.UP ) )
        {
            laneY = player.getLaneUpper();
        }
        else if ( GameManager.isKeyDown( Canvas.DOWN ) )
        {
            laneY = player.getLaneLower();
        }
        else
        {
            return;
        }

        player.setAimY( laneY );
    }

    /**
     * A runner is knocked down when the bottle's lane, which is aimY plus bottleOffset, equals the
     * runner's lane and the crosshair's X lies inside its body. All overlapping runners in that
     * lane fall from one throw, and runners already hit are skipped so each one counts once.
     */
    private void checkHits()
    {
        // Check lower
        for ( int i = 0; i < lowerRunners.size(); i++ )
        {
            final Runner runner = (Runner) lowerRunners.get( i );

            if ( ( player.getBottleY() == player.getLaneLower() ) && ( runner.overlaps( player ) )
                    && ( !runner.isHit() ) )
            {
                runner.knockDown( elapsed );
                // Decrements, then clamps so the count never goes below zero.
                targetsLeft = Math.max( 0, --targetsLeft );
                hud.setLabel2( String.valueOf( targetsLeft ) );
            }
        }

        // Again, upper
        for ( int i = 0; i < upperRunners.size(); i++ )
        {
            final Runner runner = (Runner) upperRunners.get( i );

            if ( ( player.getBottleY() == player.getLaneUpper() ) && ( runner.overlaps( player ) )
                    && ( !runner.isHit() ) )
            {
                runner.knockDown( elapsed );
                targetsLeft = Math.max( 0, --targetsLeft );
                hud.setLabel2( String.valueOf( targetsLeft ) );
            }
        }
    }

    /**
     * Takes the pool's first runner when there is one; the caller must call init, because a pooled
     * runner still holds its old state.
     */
    private Runner obtainRunner()
    {
        Runner runner;

        if ( runnerPool.size() == 0 )
        {
            runner = new Runner();
        }
        else
        {
            runner = (Runner) runnerPool.get( 0 );
            runnerPool.removeAt( 0 );
        }

        return runner;
    }

    /**
     * A lane spawns once more than its random 1000 to 2000 ms interval has passed since its last
     * spawn; with an interval of 1500 and the last spawn at 0, the first tick with elapsed above
     * 1500 spawns.
     */
    private void spawnRunners()
    {
        boolean spawnUpper = false;
        boolean spawnLower = false;
        final boolean goesRight = MathUtil.randomInt( 100 ) < 50;
        MathUtil.randomInt( 100 );

        // At most one runner spawns per tick, because of else-if. When both timers are due, the
        // upper one wins and the lower one waits for a later tick.
        if ( elapsed - lastUpperSpawn > upperInterval )
        {
            spawnUpper = true;
            lastUpperSpawn = elapsed;
            upperInterval = MathUtil.randomRange( 1000, 2000 );
        }
        else if ( elapsed - lastLowerSpawn > lowerInterval )
        {
            spawnLower = true;
            lastLowerSpawn = elapsed;
            lowerInterval = MathUtil.randomRange( 1000, 2000 );
        }

        if ( spawnUpper )
        {
            final Runner runner = obtainRunner();
            // A right-moving runner starts just left of the screen, a left-moving one at the right
            // edge; both move 5 px per tick.
            final int startX = goesRight ? -runner.getWidth() : x;
            // The same index into both arrays keeps the fall animation matched to the run
            // animation.
            final int frame = MathUtil.randomInt( 6 );
            runner.init( runFrames[ frame ], fallFrames[ frame ], startX, player.getLaneUpper(), goesRight, 5 );
            upperRunners.add( runner );
        }

        if ( spawnLower )
        {
            final Runner runner = obtainRunner();
            final int startX = goesRight ? -runner.getWidth() : x;
            final int frame = MathUtil.randomInt( 6 );
            runner.init( runFrames[ frame ], fallFrames[ frame ], startX, player.getLaneLower(), goesRight, 5 );
            lowerRunners.add( runner );
        }
    }

    /**
     * Each tick gives a runner a 10% chance to reverse once it is past a third of the screen in
     * its direction of travel; for width 240 a left-moving runner must be below x 160.
     * Runner.turnAround ignores later calls, so a runner turns at most once.
     */
    private void turnRunner( Runner runner )
    {
        if ( runner.isMovingRight() )
        {
            if ( ( MathUtil.randomInt( 100 ) < 10 ) && ( runner.getX() > ( x / 3 ) ) )
            {
                runner.turnAround( false );
            }
        }
        else
        {
            if ( ( MathUtil.randomInt( 100 ) < 10 ) && ( runner.getX() < ( x - ( x / 3 ) ) ) )
            {
                runner.turnAround( true );
            }
        }
    }

    /**
     * "Updates" internal data and entities.
     *
     * @param gap Period.
     */

    public final void onTick( int gap )
    {
        // While a dialog is shown, only its animation advances; the timer, runners and input are
        // frozen.
        if ( message.isVisible() )
        {
            message.advanceAnimation( gap );
        }
        else
        {
            boolean lost = false;
            elapsed += gap;
            timeLeft -= gap;

            // When time runs out, the rest of this tick is skipped and the dialog freezes every
            // later tick.
            if ( timeLeft <= 0 )
            {
                lost = true;
                // LOST
                showMessage( messages.get( "shooter_time_over" ) );
            }

            if ( !lost )
            {
                moveCrosshair();
                spawnRunners();

                for ( int i = 0; i < lowerRunners.size(); i++ )
                {
                    final Runner ru = (Runner) lowerRunners.get( i );
                    ru.advance( gap );
                    turnRunner( ru );
                }

                for ( int i = 0; i < upperRunners.size(); i++ )
                {
                    final Runner ru = (Runner) upperRunners.get( i );
                    ru.advance( gap );
                    turnRunner( ru );
                }

                // A runner is recycled 500 ms after being hit, after passing the right edge, or
                // once it is further left than its own height past the left edge.
                for ( int i = 0; i < lowerRunners.size(); i++ )
                {
                    final Runner ru = (Runner) lowerRunners.get( i );

                    if ( ( ( ru.isHit() ) && ( elapsed - ru.getHitTime() > 500 ) ) || ( ru.getX() > x )
                            || ( ru.getX() < -ru.getHeight() ) )
                    {
                        lowerRunners.removeAt( i );
                        runnerPool.add( ru );
                    }
                }

                for ( int i = 0; i < upperRunners.size(); i++ )
                {
                    final Runner ru = (Runner) upperRunners.get( i );

                    if ( ( ( ru.isHit() ) && ( elapsed - ru.getHitTime() > 500 ) ) || ( ru.getX() > x )
                            || ( ru.getX() < -ru.getHeight() ) )
                    {
                        upperRunners.removeAt( i );
                        runnerPool.add( ru );
                    }
                }

                beaverSprite.advance( gap );
                player.advance( gap );

                // Hits, the win and running out of caps are only checked on the tick after a
                // throw, so the last cap can still win the game before the loss message.
                if ( hitFlash )
                {
                    checkHits();

                    if ( targetsLeft <= 0 )
                    {
                        targetsLeft = 0;
                        showMessage( messages.get( "shooter_win" ) );
                    }
                    else if ( plugs == 0 )
                    {
                        showMessage( messages.get( "shooter_plugs_over" ) );
                    }
                }

                // The bar shrinks in proportion to time left: 25000 ms left fills half of it.
                hud.setFillAmount( timeLeft );
            }
        }
    }

    /**
     * Once the dialog is visible, the game waits for FIRE in handleKey to report the result.
     */
    private void showMessage( String text )
    {
        message.setVisible( true );
        message.setText( text );
        Widget.setKeyDelay( 200 );
    }

    /**
     * Draws to the canvas.
     *
     * @param g The Graphics object.
     */

    public final void render( Graphics g )
    {
        // Upper-lane runners are drawn before lower-lane runners, so lower runners overlap them;
        // the crosshair and dialog are drawn last, on top of everything.
        backdrop.render( g );

        for ( int i = 0; i < upperRunners.size(); i++ )
        {
            final Runner r = (Runner) upperRunners.get( i );
            r.render( g );
        }

        for ( int i = 0; i < lowerRunners.size(); i++ )
        {
            final Runner r = (Runner) lowerRunners.get( i );
            r.render( g );
        }

        beaverSprite.draw( g, ( x - beaverSprite.getWidth() ) / 2, player.getLaneLower() );
        player.render( g );
        hud.render( g );

        g.setColor( hitFlash ? 0xFFFF00 : 0x000000 );

        final int aimX = player.getAimX();
        final int aimY = player.getAimY();
        g.drawArc( aimX - 10, aimY - 10, 20, 20, 0, 360 );
        g.drawLine( aimX, aimY - 13, aimX, aimY + 13 );
        g.drawLine( aimX - 13, aimY, aimX + 13, aimY );

        if ( hitFlash )
        {
            hitSprite.draw( g, aimX - hitSprite.getWidth() / 2, aimY - hitSprite.getHeight() / 2 );
        }

        // Clearing the flag here limits the highlight to one frame, so an onTick must run between
        // the throw and this render for checkHits to see it.
        if ( hitFlash )
        {
            hitFlash = false;
        }

        if ( message.isVisible() )
        {
            message.paint( g );
        }
    }

    /**
     * Releases the scene's animation resources.
     */

    public final void release()
    {
        // Releasing resources
        for ( int i = 0; i < runFrames.length; i++ )
        {
            // One loop covers both arrays because both were built from six-name lists.
            runFrames[ i ].dispose();
            fallFrames[ i ].dispose();
        }

        nitroSprite.dispose();
        player.disposeSprites();
        beaverSprite.dispose();
    }
}
