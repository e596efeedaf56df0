package com.draratra.driver.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Spoken prompts (the system's text-to-speech, Chinese where the engine has it) and the short
 * sounds in assets.
 */
public class Say {
	private static TextToSpeech tts;
	private static MediaPlayer player;

	/**
	 * Speaks text, replacing what is being spoken. The first call starts the engine; text asked
	 * for before the engine is ready is not spoken.
	 */
	public static synchronized void startTTS(Context context, String text) {
		if (tts == null) {
			tts = new TextToSpeech(context.getApplicationContext(),
					new TextToSpeech.OnInitListener() {
						public void onInit(int status) {
							if (status == TextToSpeech.SUCCESS) {
								tts.setLanguage(Locale.CHINA);
							}
						}
					});
		}
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}

	public static synchronized void stopTTS() {
		if (tts != null) {
			tts.stop();
		}
	}

	/** Plays the sound file fileName from assets, stopping the one still playing. */
	public static synchronized void playMedia(Context context, String fileName) {
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			AssetFileDescriptor fd = context.getAssets().openFd(fileName);
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.prepare();
			player.start();
		} catch (Exception e) {
			// A sound that cannot be opened or played is skipped.
			e.printStackTrace();
		}
	}
}
