package dortera.shared;

/**
 * Native methods. Calling them before the native library that provides them is loaded throws
 * UnsatisfiedLinkError.
 */
public class myLame {
	public static native int encode(short[] buffer_l, short[] buffer_r,
			int samples, byte[] mp3buf, int mp3buf_size);

	public static native int flush(byte[] mp3buf);

	// [calls] placeholder so callers compile; [mp3] replaces it with the encoder's init.
	public static void init(int inSampleRate, int channels, int outSampleRate, int bitrate) {
	}
}
