/*
 * Tracks the skater's animation, screen position, energy and distance travelled. reset must run
 * first, because it loads the base clip whose size sets the three lane heights, groundY, midY and
 * lowY. Each update then computes the tick's scroll step and advances any leap or lane change. It
 * also nudges the sprite across the middle line and drives the flicker after a stumble. The
 * controls only raise flags or move screenX, and update does the actual vertical motion.
 */
package dordarix.minigames.skate;

import zensatec.animation.AnimationPlayer;

import javax.microedition.lcdui.Graphics;

/**
 * Gerencia o avatar, a animação atual, a energia e o deslocamento dele pela pista
*/

public final class Skater
{
    /**
     * Indexed by state: 0 riding, 1 leap rising, 2 leap falling, 3 moving up, 4 moving down; 3 and
     * 4 reuse the riding clip.
     */
    private static final String[] ANIMATION_NAMES = 
    { 
        "p_skate", "p_skate_jup", 
        "p_skate_jdown", "p_skate", 
        "p_skate" 
    };

    /**
     * leaping, movingUp and movingDown are never set together, because each starter method refuses
     * while another is active.
     */
    private boolean stumbling, leaping, movingUp, movingDown, visible;
    private AnimationPlayer animation;
    private String  currentAnimName;
    private int     speed, speedDelta, posY, screenX;
    private int     groundY, lowY, midY, bodyHeight, distance, trackWidth;
    /**
     * elapsed is this object's own clock in ms, summed by update; stumbleStart and
     * lastStumbleCheck are compared against it.
     */
    private int     leapStart, elapsed, energy, leapThreshold, stumbleStart, lastStumbleCheck, hitInset;
    private int     bobOffset;

    private int     	state; // Índice da animação atual

    public Skater()
    {
        animation = new AnimationPlayer();
        visible = true;
    }

    protected final void reset(int screenWidth, int screenHeight, int initialSpeed)
    {
        // The clip is loaded first so that the sprite sizes read below are known.
        setAnimation(0);
        speed = initialSpeed;
        trackWidth = screenWidth;
        screenX = screenWidth/2 - getSpriteWidth();
        // Example: sprite height 65 gives bodyHeight 92, and a screen 240 high gives groundY 171,
        // midY 194 and lowY 217.
        bodyHeight = getSpriteHeight() * 92/65;
        groundY = screenHeight - 3*(bodyHeight/4);
        midY    = screenHeight - 2*(bodyHeight/4);
        lowY    = screenHeight - (bodyHeight/4);
        posY    = groundY - getSpriteHeight();
        distance = 0;
        speedDelta = 0;
        bobOffset  = getSpriteHeight()/6;
        stumbling = false;
        leaping = movingUp = movingDown = false;
        stumbleStart = 0;
        energy = 100;
        visible = true;
        leapThreshold = (3*getSpriteHeight())/2;
        hitInset = getSpriteWidth()/4;
    }

    private void setAnimation(int index)
    {
        state = index;
        String target = ANIMATION_NAMES[index];
        // Reusing the same clip name skips the reload, so switching among states 0, 3 and 4 keeps
        // the clip running while state still changes.
        if(target.equals(currentAnimName)) return;
        currentAnimName = target;
        animation.load(target);
        animation.play(-1);
    }

    public final void tickAnimation(int elapsed) 
    { 
    	animation.advance(elapsed);
    }

    protected final void update(int elapsed)
    {
        tickAnimation(elapsed);
        this.elapsed += elapsed;

        // A stumble lasts 1000 ms of this clock.
        if (stumbling && (this.elapsed - stumbleStart) >= 1000) stumbling = false;

        // Recomputed every update, replacing the 1 set by stumble; 50 ms at speed 20 gives
        // 2000/950 = 2 px, and 20 ms gives 0.
        speedDelta = 2*elapsed*speed/950;
        distance += speedDelta; // Distância percorrida

        if (leaping)
        {
            // The fall begins once the sprite has risen leapThreshold above leapStart, and it ends
            // snapped back onto leapStart.
            if (state == 1 && (leapStart - posY) >= leapThreshold) // Atingiu a altura máxima do salto
            {
                setAnimation(2);
            }

            if      (state == 1) posY -= 4*elapsed*speed/1000;
            else if (state == 2) posY += 4*elapsed*speed/1000;

            if (posY >= leapStart && state == 2) 
            {
                posY = leapStart;
                leaping = false;
            }
        }

        int height = getSpriteHeight();
        // Each lane change clamps to its lane and returns to state 0 on arrival.
        if (movingUp)
        {
            // Lane changes step 3*elapsed*speed/1000 px per tick until the feet reach the target
            // lane, then snap onto it.
            if ((posY + height) > groundY) // Subindo para a faixa de cima
            {
                setAnimation(3);
                posY -= 3*elapsed*speed/1000;
            } else {
                setAnimation(0);
                posY = groundY - height;
                movingUp = false;
            }
        }
        else if (movingDown)
        {
            if ((posY + height) < lowY) // Descendo para a faixa de baixo
            {
                setAnimation(4);
                posY += 3*elapsed*speed/1000;
            } else {
                setAnimation(0);
                posY = lowY - height;
                movingDown = false;
            }
        }

        // When the feet come within 5 px of midY, a lane change is pushed 10 px up or 15 px down
        // past the middle line.
        int footY = posY + getSpriteHeight() + bobOffset; // Ajuste ao cruzar a linha do meio
        if (((footY - 5) <= midY && (footY + 5 >= midY)))
        {
            if (state == 3) posY -= 10;
            if (state == 4) posY += 15;
        }

        if (stumbling)
        {
            // While stumbling, the sprite shows for one update each time more than 100 ms have
            // passed since the last shown update, and it stays hidden otherwise.
            if (this.elapsed - lastStumbleCheck > 100) // Efeito intermitente quando cai
            {
                visible=true;
                lastStumbleCheck=this.elapsed;
            }
            else  visible=false;
        }
        else  visible=true;
    }

    protected final void moveUp() { if (!(leaping || movingDown)) movingUp   = true;  }
    protected final void moveDown() { if (!(leaping || movingUp)) movingDown = true;  }
    protected final void idle()
    {
        if (!(leaping || movingDown || movingUp)) setAnimation(0); // Estado básico
    }

    protected final void brake()
    {
        // brake stops at 0, and accelerate stops when the sprite's right edge meets trackWidth;
        // for example, a 240 track and a 40 px sprite stop at 200.
        screenX = (screenX > 3) ? screenX - 3 : 0;
    }

    protected final void accelerate()
    {
        int spriteWidth = getSpriteWidth();
        screenX = (screenX < (trackWidth - spriteWidth - 3)) ? screenX + 3 : (trackWidth - spriteWidth);
    }

    protected final void leap() // Inicia o salto
    {
        if (!(leaping || movingDown || movingUp))
        {
            leaping = true;
            setAnimation(1);
            leapStart = posY; 
        } 
    }

    /**
     * Hits need the obstacle bottom and the foot on the same side of midY (a foot exactly on midY
     * never hits), horizontal overlap as in isLampOverlapping, and the obstacle's mid line not
     * below the sprite's bottom, so a high enough leap clears it.
     */
    protected final boolean collidesWith(Obstacle obstacle)
    {
        boolean withinY = false;
        
        int centerY = getMidY();
        boolean skaterAbove  = (obstacle.getBottom() < centerY) && (getFootY() < centerY);
        boolean skaterBelow  = (obstacle.getBottom() > centerY) && (getFootY() > centerY);
        // This uses the current leap height posY, unlike getFootY, so rising high enough clears
        // the obstacle.
        boolean obstacleBelow = (obstacle.getMidY()   > posY + getSpriteHeight());
        if(skaterAbove || skaterBelow) withinY = true;

        boolean withinX      = (obstacle.getX() < (getX() + hitInset) && (obstacle.getX() + obstacle.getWidth()) > (getX() + hitInset)) || (((getX() + getSpriteWidth()) - hitInset) > obstacle.getX() && (getX() + hitInset) < obstacle.getX());

        return withinX && withinY && !obstacleBelow;
    }

    protected final void stumble()
    {
        // The guard makes energy drop only once per 1000 ms stumble, so ten separate hits take it
        // from 100 to 0.
        if (!stumbling)
        {
            speedDelta = 1;
            stumbleStart = this.elapsed;
            lastStumbleCheck = this.elapsed;
            stumbling = true;
            energy -= 10; // Perda de energia p/ cada colisão.
        }
    }

    protected final void paint(Graphics g)
    {
        if (this.visible)
        {
            animation.draw(g, screenX, posY + bobOffset);
        }
    }

    protected final int getX()       { return screenX; }
    protected final int getFootY()   
    { 
    	// During a leap the foot is reported at the takeoff height, so lane and depth tests still
    	// treat the skater as on the takeoff lane.
    	int topY = !leaping ? posY : leapStart; 
    	return (topY + getSpriteHeight() + bobOffset); 
    }
    protected final int getBodyHeight() { return bodyHeight; }
    protected final int getGroundY() { return groundY; }
    protected final int getMidY()    { return midY;    }
    protected final int getLowY()    { return lowY;    }
    protected final int getDistance() { return distance; }
    protected final int getSpeedDelta() { return speedDelta; }
    protected final int getSpriteWidth() { return animation.getWidth(); }
    protected final int getEnergy() { return energy; }
    protected final boolean isAirborne() { return leaping; }
    public    final int getHitInset() { return hitInset; }

    public    final void stopAnimation() { animation.dispose(); }

    /**
     * Sizes come from the current clip and can change after setAnimation.
     */
    private   int getSpriteHeight() { return animation.getHeight(); }
}
