package Cav.ML.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Connection {

	/**
	 * Sends json with an HTTP PUT to url and returns the answer's body. A refused connection or an
	 * error status throws.
	 */
	public static String sendhttpPutrequest(String url, String json) throws IOException 
	{
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("PUT");
			con.setRequestProperty("Content-Type", "application/json");
			con.setDoOutput(true);
			try (OutputStream os = con.getOutputStream()) {
				os.write(json.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws for a status of 400 or more
			try (InputStream is = con.getInputStream()) {
				return new String(is.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			con.disconnect();
		}
	}
}
