package dordarix.minigames.skate;

import zensatec.util.StringUtil;

/**
 * Analisa a string de dados das construções.
*/

public final class BuildingData
{
	private int[] starts, widths, heights, colors;
	private int count;

	/**
	 * Records are separated by '#', fields by '|': start, width, height, colour. The piece after
	 * the last '#' is never parsed and its entries stay 0, yet count includes it.
	 */
	protected BuildingData(String raw)
	{
		String[] records = StringUtil.split(raw, '#');
		int count = records.length;
		starts = new int[count];
		widths = new int[count];
		heights = new int[count];
		colors = new int[count];

		for(int i = 0; i < count - 1; i++)
		{
			String[] fields = StringUtil.split(records[i], '|');
			starts[i] = Integer.parseInt(fields[0]);
			widths[i] = Integer.parseInt(fields[1]);
			heights[i] = Integer.parseInt(fields[2]);
			colors[i] = Integer.parseInt(fields[3]);
		}
		this.count  = count;
	}

	protected final int getStart(int index)  { return starts[index];  }
	protected final int getWidth(int index)  { return widths[index];  }
	protected final int getHeight(int index) { return heights[index]; }
	protected final int getColor(int index)  { return colors[index];  }
	protected final int getCount()           { return count;          }
}
