/*
 * Reads a whole stream as UTF-8 text and wraps a string map as request parameters for the async
 * HTTP client.
 */
package com.talveren.giraffe.utility;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Utils {

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String readWholeFileToString(InputStream stream) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read = stream.read(buffer); read != -1; read = stream.read(buffer)) {
				out.write(buffer, 0, read);
			}
			// Decoding only after every byte is read keeps multi-byte characters split across two
			// 4096-byte reads intact.
			return out.toString("UTF-8");
		} finally {
			stream.close();
		}
	}

	public static RequestParams createRequestParams(HashMap<String, String> parameters) {
		return new RequestParams(parameters);
	}
}
