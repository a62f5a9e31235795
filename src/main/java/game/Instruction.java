/*
 * One four-byte track record: opcode, value, vertical step and duration, read in that order from
 * raw resource bytes.
 */
package game;

public class Instruction {

	byte code;
	
	byte value;
	
	byte deltaY;

	byte duration;
	
	public Instruction(byte code, byte value, byte deltaY, byte duration) {
		this.code = code;
		this.value = value;
		this.deltaY = deltaY;
		this.duration = duration;
	}
	
	public Instruction(byte[] data, int offset) {
		code = data[offset + 0];
		value = data[offset + 1];
		deltaY = data[offset + 2];
		duration = data[offset + 3];
	}
	
	public static Instruction[] parseInstructions(byte[] data, int offset, int length) {
		// Trailing bytes are ignored: 10 bytes give two records, and fewer than 4 bytes give null.
		int n = length / 4;
		if (n <= 0) {
			return null;
		}
		Instruction[] result = new Instruction[n];
		for (int i = 0; i < n; ++i) {
			result[i] = new Instruction(data, i * 4 + offset);
		}
		return result;
	}
}
