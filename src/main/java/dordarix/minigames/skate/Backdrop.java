package dordarix.minigames.skate;

import javax.microedition.lcdui.Graphics;

/**
 * Pinta o céu e as faixas horizontais da rua no fundo do minijogo.
 */

public final class Backdrop
{
	private int width, height, bandHeight, curbHeight, lineHeight, gapHeight, dashHeight, shadowHeight, offsetY;
	private int roadTop, laneTop, markTop, shadowTop;
	private int skyColor, groundColor;

	public Backdrop(int skyColor, int groundColor)
	{
		this.skyColor   = skyColor;
		this.groundColor = groundColor;
	}

	protected final void layout(int width, int height, int bandHeight)
	{
		this.width = width;
		this.height = height;
		this.bandHeight = bandHeight;
		curbHeight = bandHeight/2;
		lineHeight = bandHeight/15;
		gapHeight = lineHeight/2;
		dashHeight = bandHeight/16;
		shadowHeight = 2*bandHeight/3;
		offsetY = 0;
		roadTop = curbHeight - lineHeight - gapHeight;
		laneTop = roadTop + lineHeight;
		markTop = laneTop + (curbHeight/6);
		// Negative, so the ground-colour strip ends exactly at the band's top edge.
		shadowTop = offsetY - shadowHeight;
	}

	/**
	 * Each fill paints over the previous ones, so the order sets what stays visible.
	 */
	protected final void paint(Graphics g)
	{
		// céu
		g.setColor(skyColor);
		g.fillRect(0, 0, width, height);

		int baseY = height - bandHeight;

		// asfalto
		g.setColor(0x333333);
		g.fillRect(0, baseY, width, bandHeight);

		// guia da calçada
		g.setColor(0xADADAD);
		g.fillRect(0, baseY + offsetY, width, curbHeight);

		// marco horizontal da faixa
		g.setColor(0xEAEAEA);
		g.fillRect(0, baseY + roadTop, width, lineHeight);

		// faixa clara abaixo do marco
		g.setColor(0xC1C1C1);
		g.fillRect(0, baseY + laneTop, width, gapHeight);

		// tracejado
		g.setColor(0xD2A313);
		g.fillRect(0, baseY + markTop, width, dashHeight);

		// faixa com a cor do chão acima da rua
		g.setColor(groundColor);
		g.fillRect(0, baseY + shadowTop, width, shadowHeight);
	}
}
