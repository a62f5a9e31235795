/*
 * Reads a level index from one resource into a shared buffer, then builds Sprite nodes from the
 * record group chosen by index. loadIndex must run first, because it fills buffer, entryCount and
 * offsets, and loadSprites only reads them.
 */
import game.NodeList;
import game.ResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class LevelLoader
{
	byte[] buffer = new byte[4096];
	int entryCount = 0;
	short[] offsets = new short[25];

	public int loadIndex()
	{
		try
		{
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/Media/bln.stg"));
			// The leading int counts its own 4 bytes, so the rest is size - 4. More than 4096
			// makes readFully throw, and the catch leaves entryCount unchanged.
			int size = in.readInt() - 4;
			System.out.println(size);
			in.readFully(buffer, 0, size);
			in.close();
			in = null;
			DataInputStream table = new DataInputStream(new ByteArrayInputStream(buffer));
			table.skip(3);
			int count = table.read();
			// At most 20 offsets are read, although the array holds 25.
			if (count > 20) count = 20;

			entryCount = count;
			for (int i = 0; i < count; ++i)
			{
				offsets[i] = (short) ResourceLoader.readShort(table);
			}

			table.close();
			table = null;
		} catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return entryCount;
	}

	public void loadSprites(int index, GameScreen engine, NodeList nodeList)
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));

			// Indexes wrap, so with 20 entries index 23 loads group 3. When entryCount is 0 this
			// throws, and the catch only prints it.
			int slot = index % entryCount;

			in.skip(offsets[slot] - 2);
			int count = in.read();
			byte[] data = new byte[8];
			while (count-- > 0)
			{
				in.readFully(data, 0, 8);
				Sprite sprite = new Sprite();
				sprite.load(data);
				nodeList.add(sprite);
			}

			in.close();
			in = null;
		} catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
}
