/*
 * Parses obstacle records separated by '#', each with '|' fields for distance, lane and type, into
 * parallel arrays read by index.
 */
package dordarix.minigames.skate;

import zensatec.util.StringUtil;

public final class ObstacleData
{
	private int[] distances, lanes, types;
	private int   count;

	protected ObstacleData(String raw)
	{
		String[] records = StringUtil.split(raw, '#');
		int count = records.length;
		distances  = new int[count];
		lanes      = new int[count];
		types      = new int[count];

		// The piece after the last '#' is skipped, so its slots stay 0 although count includes it.
		for(int i = 0; i < count - 1; i++)
		{
			String[] fields = StringUtil.split(records[i], '|');
			distances[i] = Integer.parseInt(fields[0]);
			lanes[i]     = Integer.parseInt(fields[1]);
			types[i]     = Integer.parseInt(fields[2]);
		}
		this.count = count;
	}

	protected final int getDistance(int index) { return distances[index]; }
	protected final int getLane(int index)     { return lanes[index];     }
	protected final int getType(int index)     { return types[index];     }
	protected final int getCount()             { return count;            }
}
