/*
 * Draws a portrait sprite and a red energy bar beside it; layout must run before setPower, which
 * scales the fill from barWidth.
 */
package dordarix.minigames.skate;

import zensatec.resource.Drawable;

import javax.microedition.lcdui.Graphics;

/**
 * Exibe o retrato do jogador e a barra de energia, dada em percentual.
*/

public final class PowerMeter
{
	private Drawable sprite;
	private int barX, barY, barWidth, barHeight, fillWidth, margin;

	public PowerMeter(Drawable sprite) { this.sprite = sprite; }
	
	protected final void layout(int screenWidth)
	{
		// Example: a screen 240 wide and a 32 px sprite give margin 8, barX 48 and barWidth 184,
		// so 50 percent fills 92 px.
		margin = screenWidth/30;
		barX = 2*margin + sprite.getWidth();
		barWidth = screenWidth - barX - margin;
		int spriteHeight = sprite.getHeight();
		barHeight = spriteHeight * 5/12;
		this.barY = margin + (spriteHeight - barHeight)/2;
	}

	protected final void setPower(int percent)
	{
		fillWidth = barWidth * percent / 100;
	}

	protected final void paint(Graphics g)
	{
		sprite.draw(g, margin, margin);
		g.setColor(0x00FFFFFF);
		g.drawRect(barX, barY, barWidth,   barHeight);
		g.setColor(0x00FF0000);
		g.fillRect(barX + 2, barY + 2, fillWidth - 3, barHeight - 3);
	}
}
