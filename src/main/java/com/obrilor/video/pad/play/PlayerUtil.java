package com.obrilor.video.pad.play;

/**
 * Sizes for showing a video on screen.
 */
public class PlayerUtil {

	public static class Size {
		public int mWidth;
		public int mHeight;

		public Size(int width, int height) {
			mWidth = width;
			mHeight = height;
		}
	}

	/**
	 * The largest size of the video's aspect ratio that fits the screen. A 1280x720 video on a
	 * 1280x800 screen gives 1280x720; a 640x480 video on 1280x720 gives 960x720.
	 * 
	 * @throws IllegalArgumentException
	 *             when a size is not positive, e.g. before the video size is known
	 */
	public static Size calcDisplaySize(int scrnWidth, int scrnHeight, int videoWidth, int videoHeight) {
		if (scrnWidth <= 0 || scrnHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
			throw new IllegalArgumentException("calcDisplaySize: screen " + scrnWidth + "x" + scrnHeight + ", video "
					+ videoWidth + "x" + videoHeight);
		}
		// Compares videoWidth/videoHeight with scrnWidth/scrnHeight without rounding.
		if ((long) videoWidth * scrnHeight >= (long) scrnWidth * videoHeight) {
			return new Size(scrnWidth, (int) ((long) scrnWidth * videoHeight / videoWidth));
		} else {
			return new Size((int) ((long) scrnHeight * videoWidth / videoHeight), scrnHeight);
		}
	}
}
