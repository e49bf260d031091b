package com.almero.test;

/**
 * Stand-in for the phone's audio helper (com.almero.test.audioutil, the maker's framework).
 * sky_damp_process damps 16-bit little-endian PCM before it is played back: each step of mode
 * halves the samples.
 */
public class audioutil {

	public byte[] sky_damp_process(byte[] pcm, int len, int mode) {
		byte[] out = new byte[len];
		for (int i = 0; i + 1 < len; i += 2) {
			int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) >> mode;
			out[i] = (byte) sample;
			out[i + 1] = (byte) (sample >> 8);
		}
		return out;
	}
}
