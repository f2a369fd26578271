package com.evvolia.util;

/**
 * Calls into the C++ game, which implements them over JNI.
 */
public class NativeMethods {
	/**
	 * Each call throws UnsatisfiedLinkError until the game's native library is loaded.
	 */
	public static native void NativeSetSoundResume();
	public static native void NativeSetPause();
	public static native void NativeContinueGame(boolean bContinue, boolean bFlag);
	public static native void NativeGoEnd();
	public static native void NativeMxPlayGameMessageEnd(String message);
}
