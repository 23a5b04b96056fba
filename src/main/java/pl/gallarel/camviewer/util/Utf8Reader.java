/*
 * Reader that rebuilds two-byte UTF-8 characters by hand from values read by the underlying stream
 * reader.
 */
package pl.gallarel.camviewer.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utf8Reader extends InputStreamReader {

	public Utf8Reader(InputStream stream) {
		super(stream);
	}

	public int read() throws IOException {
		int result = super.read();

		if (result != -1) {
			// znak dwubajtowy: laczy bity wiodacego i kolejnego bajtu
			if ((result & 0x80) != 0) {
				// Example: 0xC4 then 0x85 give (0x04 << 6) + 0x05 = 261.
				result = ((result & 0x1F) << 6)
						+ (super.read() & 0x3F);
			}
		}

		return result;
	}
}
