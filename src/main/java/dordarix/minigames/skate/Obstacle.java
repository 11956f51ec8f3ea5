/*
 * Holds a track obstacle's sprite and position; the caller moves it left with shift each tick and
 * reads its edges for collision, depth ordering and removal.
 */
package dordarix.minigames.skate;

import zensatec.resource.Drawable;

import javax.microedition.lcdui.Graphics;

/**
 * Obstáculo da pista que se desloca para a esquerda junto com o cenário.
*/
public final class Obstacle
{
    private int x, y;
    private Drawable sprite;
    
    private int width, height, centerOffset;
    
    protected Obstacle(int top, Drawable sprite, int x)
    {
    	this.x   = x;
        this.y = top;
        this.sprite = sprite;
        
        // With a null sprite, width, height and centerOffset stay 0 and paint draws nothing.
        if(sprite != null) 
        {
            width  = sprite.getWidth();
            height = sprite.getHeight();
            centerOffset = height/3;
        }
    }

    protected final void shift(int amount)
    {
        x -= amount;
    }

    protected final void paint(Graphics g)
    {
        // The sprite is drawn a third of its height below y, while getBottom and getMidY are
        // measured from y itself.
        if(sprite != null) sprite.draw(g, x, y + height/3);
    }

    protected final int getX()      { return x;        }
    protected final int getBottom() { return y + height; }
    protected final int getMidY()   { return y + centerOffset;   }
    protected final int getWidth()  { return width;    }
}
