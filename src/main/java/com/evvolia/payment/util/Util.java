package com.evvolia.payment.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files in the app's private storage, and the payment file's encoding.
 */
public class Util {
	/**
	 * Every char is XORed with this key; one char maps to one char.
	 */
	private static final char CODE_KEY = 0x5A;

	/**
	 * Throws when the file is missing or cannot be read.
	 */
	public static byte[] loadFile(Context context, String name) throws IOException {
		InputStream in = context.openFileInput(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// This reads until the end of the stream, which read marks with -1.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// An empty file gives an empty array; a missing file throws from openFileInput.
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * A write error is printed and not thrown, so this method never throws.
	 */
	public static void saveFile(Context context, String name, byte[] data) {
		try {
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the text into its stored form and the stored form back into the text: applying it
	 * twice gives the text again.
	 */
	public static String cryptoCode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Example: 'a' (0x61) XOR 0x5A gives ';' (0x3B), and XOR again gives 'a' back.
			chars[i] ^= CODE_KEY;
		}
		return new String(chars);
	}
}
