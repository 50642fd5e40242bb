/*
 * Stand-in for the Nokia UI API, which no registry serves: the phone's speaker.
 * A sound is ready (state 1) once init had data; play prints one line instead of a tune.
 */
package com.nokia.mid.sound;

public class Sound {
	private byte[] data;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
	}

	public int getState() {
		return data != null && data.length > 0 ? 1 : 0;
	}

	public void play(int loop) {
		System.out.println("sound: " + data.length + " bytes, " + loop + " time(s)");
	}
}
