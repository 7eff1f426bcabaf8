/*
 * Stand-in for the JPEG codec that older JDKs shipped under com.sun.image.codec.jpeg. Only the
 * member that ImageHandler calls is here; the encoding itself is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
