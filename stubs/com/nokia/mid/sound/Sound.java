package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's tone player, which no registry serves. It keeps the data, the
 * gain and whether it plays, and plays nothing aloud.
 */
public class Sound {

	byte[] data;
	int type;
	int gain;
	boolean playing = false;

	public Sound(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void play(int loop) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
