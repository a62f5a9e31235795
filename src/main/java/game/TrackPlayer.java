/*
 * Advances a track of Instructions one step per call. Note offsets are shifted left by 8,
 * velocities by 5 and accelerations by 3. Negative opcodes set or add velocity and acceleration,
 * loop or jump; they run without using a step until a note, a non-negative opcode, is reached.
 * Stop and unknown opcodes set status and leave index on them. Mirrored negates every X
 * contribution.
 */
package game;

public class TrackPlayer {

	public static final int STATUS_STOPPED = 1;
	
	public static final int OP_STOP                = -1;
	public static final int OP_LOOP                = -0x40;
	public static final int OP_SET_ACCEL_X         = -0x0A;
	public static final int OP_SET_ACCEL_Y         = -0x0B;
	public static final int OP_ADD_ACCEL_X         = -0x0C;
	public static final int OP_ADD_ACCEL_Y         = -0x0D;
	public static final int OP_SET_VEL_X           = -0x0E;
	public static final int OP_SET_VEL_Y           = -0x0F;
	public static final int OP_ADD_VEL_X           = -0x10;
	public static final int OP_ADD_VEL_Y           = -0x11;
	public static final int OP_JUMP                = -0x02;
	public static final int OP_HALT                = -0x01;
	public int posX;
	public int posY;
	public int lastNote;
	public int velX;
	public int velY;
	Instruction[] instructions;
	int accelX;
	int accelY;
	int index;
	int waitCounter;
	int loopCount;
	byte status;
	byte mirrored;
	
	/**
	 * Resets only the playback counters; position, velocity, acceleration, status and mirrored
	 * carry over.
	 */
	public void load(Instruction[] trackData) {
		instructions = trackData;
		index = 0;
		loopCount = 0;
		waitCounter = 0;
	}
	
	public void step() {
		int index = this.index;
		Instruction instr = instructions[index];
		for (;;) {
			byte opcode = instr.code;
			if (waitCounter > 0 || opcode >= 0) {
				//----------------------- NOTE --------------------------
				if (waitCounter > 0) {
					--waitCounter;
				} else {
					// play note
					posX += (mirrored != 0 ? -instr.value : instr.value) << 8;
					posY += instr.deltaY << 8;
					// Duration 3 sets 2, so the note spans three calls and index advances on the
					// third; duration 0 or 1 advances on this call.
					waitCounter = instr.duration - 1;
					lastNote = opcode;
				}
				// update 
				int moveY = velY;
				// Movement adds the old and the updated velocity: velX 32 with accelX 8 becomes 40
				// and moves posX by 72.
				int moveX = velX;
				if (accelY != 0) velY += accelY;
				if (accelX != 0) velX += accelX;
				moveX += velX;
				moveY += velY;
				posX += moveX;
				posY += moveY;
				if (waitCounter <= 0) {
					index += 1;
				}
				break;
			}
			else if (opcode == OP_SET_ACCEL_X) {
				accelX = (mirrored != 0 ? -instr.value : instr.value) << 3;
			} else if (opcode == OP_SET_ACCEL_Y) {
				accelY = instr.value << 3;
			} else if (opcode == OP_SET_VEL_X) {
				velX =   (mirrored != 0 ? -instr.value : instr.value) << 5;
			} else if (opcode == OP_SET_VEL_Y) {
				velY =   instr.value << 5;
			} else if (opcode == OP_ADD_ACCEL_X) {
				accelX += (mirrored != 0 ? -instr.value : instr.value) << 3;
			} else if (opcode == OP_ADD_ACCEL_Y) {
				accelY += instr.value << 3;
			} else if (opcode == OP_ADD_VEL_X) {
				velX += (mirrored != 0 ? -instr.value : instr.value) << 5;
			} else if (opcode == OP_ADD_VEL_Y) {
				velY += instr.value << 5;
			} else if (opcode == OP_LOOP) {
				// The first arrival loads loopCount from value. With value 2, the body at index
				// deltaY runs three times, then falls through, and the counter is ready to reload.
				if (--loopCount < 0) {
					loopCount = instr.value;
				}
				if (loopCount != 0) {
					index = instr.deltaY - 1;
				}
			} else if (opcode == OP_JUMP) {
				index = instr.value - 1;
			} else if (opcode != OP_STOP) {
				status = -1;
				break;
			} else {
				status = STATUS_STOPPED;
				break;
			}
			index += 1;
			instr = instructions[index];
		} // for
		this.index = index;
	}
}
