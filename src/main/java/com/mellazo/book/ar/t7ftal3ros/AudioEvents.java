/*
 * Names the audio events; only Paused, which AudioServiceReceiver is sent.
 */
package com.mellazo.book.ar.t7ftal3ros;

public class AudioEvents {
	public enum AudioEvent { Paused }
}
