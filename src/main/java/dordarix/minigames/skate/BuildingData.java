package dordarix.minigames.skate;

import zensatec.util.StringUtil;

/**
 * Analisa a string de dados das construções.
*/

public final class BuildingData
{
	private int[] starts, windowCounts, doorColumns, colors;
	private int count;

	/**
	 * Records are separated by '#', fields by '|': start, window count, door column, colour. The
	 * piece after the last '#' is never parsed and its entries stay 0, yet count includes it.
	 */
	protected BuildingData(String raw)
	{
		String[] records = StringUtil.split(raw, '#');
		int count = records.length;
		starts = new int[count];
		windowCounts = new int[count];
		doorColumns = new int[count];
		colors = new int[count];

		for(int i = 0; i < count - 1; i++)
		{
			String[] fields = StringUtil.split(records[i], '|');
			starts[i] = Integer.parseInt(fields[0]);
			windowCounts[i] = Integer.parseInt(fields[1]);
			doorColumns[i] = Integer.parseInt(fields[2]);
			colors[i] = Integer.parseInt(fields[3]);
		}
		this.count  = count;
	}

	protected final int getStart(int index)  { return starts[index];  }
	protected final int getWindowCount(int index) { return windowCounts[index]; }
	protected final int getDoorColumn(int index)  { return doorColumns[index];  }
	protected final int getColor(int index)  { return colors[index];  }
	protected final int getCount()           { return count;          }
}
