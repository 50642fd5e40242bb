/*
 * Stand-in for the Nokia UI API, which no registry serves: the phone's lights and vibrator.
 * The lights do nothing here; a vibration prints one line, so that the option can be seen.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static void setLights(int light, int level) {
	}

	public static void startVibra(int frequency, long duration) {
		System.out.println("vibra: " + duration + " ms at " + frequency + "%");
	}
}
