/*
 * Draws a background building that starts at the right screen edge and scrolls left through shift.
 * It paints a coloured rectangle, fills it upward with rows of window sprites, and adds a door
 * sprite at the bottom of the door column. When there are at least two windows, it also draws a
 * ledge sprite in another column. The caller reads getX and getWidth to tell when the building has
 * scrolled fully off the left edge.
 */
package dordarix.minigames.skate;

import zensatec.math.MathUtil;
import zensatec.resource.Drawable;

import javax.microedition.lcdui.Graphics;

/**
 * Prédio de fundo com fileiras de janelas, uma porta e um detalhe opcional, desenhados com sprites.
*/
public final class Building 
{
	private static final int[] PALETTE = { 0xADAD5A, 0xA66444, 0xDDCCBB, 0xBF8F00 };
	private int x, windowCount, colorIndex, doorColumn, ledgeColumn, viewWidth;
	private int width, height;
	private Drawable doorSprite, windowSprite, ledgeSprite;

	protected Building(int windowCount, int colorIndex, int doorColumn, int bodyHeight, int screenWidth, int screenHeight, Drawable doorSprite, Drawable windowSprite, Drawable ledgeSprite) 
	{
		viewWidth = screenWidth;
		this.windowCount = windowCount;
		this.colorIndex  = colorIndex;
		this.doorColumn  = doorColumn;
		// The ledge column is drawn again until it differs from doorColumn; with one window it
		// stays 0 and paint never uses it.
		if (windowCount > 1)
		{
			do 
			{ 
				this.ledgeColumn = MathUtil.randomInt(windowCount); 
			} 
			while (this.ledgeColumn == doorColumn);
		}

		this.doorSprite   = doorSprite;
		this.windowSprite = windowSprite;
		this.ledgeSprite  = ledgeSprite;

		x      = screenWidth;
		width  = windowCount * windowSprite.getWidth() * 2;
		height = screenHeight - bodyHeight;
	}

	protected final void shift(int amount) { x -= amount; }

	protected final void paint(Graphics g)
	{
		g.setColor(PALETTE[colorIndex]);
		g.fillRect(x, 0, width, height);

		int blockHeight = doorSprite.getHeight() + (doorSprite.getHeight()/3);
		int blockStep   = windowSprite.getHeight() * 2;
		int blockOffset = (blockStep - windowSprite.getHeight())/2;
		int blockTop    = height - blockHeight;
		// Columns share equal gaps: 3 windows 10 px wide give width 60 and gap (60-30)/4 = 7, so
		// windows start at 7, 24 and 41.
		int blockGap    = (width - (windowCount * windowSprite.getWidth())) / (windowCount + 1);
		int  cursorY     = blockTop - windowSprite.getHeight();

		// Rows climb by one and a half window heights from just above the door block until a row's
		// bottom reaches the top of the screen.
		while ((cursorY + windowSprite.getHeight()) > 0)
		{
			int cursorX = blockGap;

			for(int i = 0; i < windowCount; i++)
			{
				windowSprite.draw(g, cursorX + x, cursorY);
				cursorX += (blockGap + windowSprite.getWidth());
			}

			cursorY -= (windowSprite.getHeight() + blockOffset);
		}

		int doorX = blockGap + (doorColumn * (windowSprite.getWidth() + blockGap));

		// The door and ledge are drawn only while some part of them lies between 0 and viewWidth.
		if(((doorSprite.getWidth() + doorX + x) > 0) && ((doorX + x) < viewWidth)) 
		{
			doorSprite.draw(g, doorX + x, height - doorSprite.getHeight());
		}

		if (windowCount > 1)
		{
			int ledgeX = blockGap + (ledgeColumn * (windowSprite.getWidth() + blockGap));

			if(((ledgeSprite.getWidth() + ledgeX + x) > 0) && ((ledgeX + x) < viewWidth))
			{
				ledgeSprite.draw(g, ledgeX + x, height - (ledgeSprite.getHeight() * 3/2));
			}
		}
	}

	protected final int getX()     { return x;     }
	protected final int getWidth() { return width; }
}
