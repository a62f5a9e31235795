/*
 * Reads big-endian binary resources: image byte arrays, instruction tracks and length-prefixed
 * chunks. The load methods print and swallow any exception, return null, and close the stream in
 * finally.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceLoader {

	public static Image[] createImages(byte[][] data) throws IOException {
		int len = data.length;
		Image[] images = new Image[len];
		for (int i = 0; i < len; ++i) {
			// A null entry in data throws NullPointerException here.
			images[i] = Image.createImage(data[i], 0, data[i].length);
		}
		return images;
	}
	
	public static Instruction[][] loadTracks(String path) {
		Instruction[][] tracks = null;
		DataInputStream res = null;
		try {
			res = new DataInputStream(path.getClass().getResourceAsStream(path));
			// Header: big-endian 16-bit track count, one byte of record size, then one ignored
			// byte. A count with the top bit set is negative and yields no tracks.
			short count = readShort(res);
			int recordSize = res.read();
			res.read();
			if (count > 0) {
				tracks = new Instruction[count][];
				byte[] buf = new byte[256];
				for (int i = 0; i < count; ++i) {
					// Each track is a 16-bit record count times recordSize bytes, followed by an
					// ignored byte. An empty track stays null, and buf only grows when a track is
					// larger.
					int size = readShort(res) * recordSize;
					res.read();
					if (size > 0) {
						if (buf.length < size) {
							buf = null;
							buf = new byte[size];
						}
						res.readFully(buf, 0, size);
						tracks[i] = Instruction.parseInstructions(buf, 0, size);
					}
				} //for
			} 
			// else no tracks
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				res.close();
			} catch (Exception e) {}
		}
		return tracks;
	}
	
	public static byte[][] loadChunks(String path) {
		byte[][] chunks = null;
		DataInputStream in = null;
		try {
			in = new DataInputStream(path.getClass().getResourceAsStream(path));
			// Chunk format: a 32-bit count, then for each chunk a 32-bit size and its bytes. Sizes
			// of zero or less leave that chunk null.
			int count = readInt(in);
			chunks = new byte[count][];
						for (int i = 0; i < count; ++i) {
				int size = readInt(in);
				if (size > 0) {
					chunks[i] = new byte[size];
					in.readFully(chunks[i], 0, size);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {}
		}
		return chunks;
	}
	
	public static short readShort(InputStream res) {
		try {
			// Big-endian: bytes 0x01, 0x02 give 258.
			return (short) ((res.read() & 0xff) << 8 | res.read() & 0xff);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public static int readInt(InputStream res) {
		try {
			int b0 = res.read();
			int b1 = res.read();
			int b2 = res.read();
			int b3 = res.read();
			return ((b0 & 0xff) << 24 | (b1 & 0xff) << 16 | (b2 & 0xff) << 8 | b3 & 0xff);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
