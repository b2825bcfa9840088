package Fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import org.junit.Test;

public class ConstatntsTest {

	/**
	 * Builds the SessionConfig and sysConfig folder layout that setProperties reads from the given
	 * root.
	 */
	private Path config(String session, String host) throws Exception {
		Path dir = Files.createTempDirectory("conf");
		Files.createDirectories(dir.resolve("SessionConfig"));
		Files.createDirectories(dir.resolve("sysConfig"));
		Files.writeString(dir.resolve("SessionConfig/fetchSession.conf"), session);
		Files.writeString(dir.resolve("sysConfig/hostDetails.conf"), host);
		return dir;
	}

	@Test
	public void hostDetailsWinAndPortIsAddedOnlyWhenNumeric() throws Exception {
		// The protocol and hostName here must be overridden, so the expected URL uses http and
		// localhost.
		String session = "protocol=ftp\nhostName=other\ngetrfpSessionDetailsApi=<IP>/api\n";
		Path dir = config(session, "protocol=http\nhostName=localhost\ntomcatPort=8080\n");
		assertEquals("http://localhost:8080/api", Constatnts.setProperties(dir.toString(), "=").get("getrfpSessionDetailsApi"));

		dir = config(session, "protocol=http\nhostName=localhost\ntomcatPort=none\n");
		assertEquals("http://localhost/api", Constatnts.setProperties(dir.toString(), "=").get("getrfpSessionDetailsApi"));
	}

	@Test
	public void setPropsReadsLinesAndAddPropsNeverOverwrites() throws Exception {
		Path file = Files.createTempFile("props", ".conf");
		// Outer quotes are expected to be stripped from key and value, splitting happens at the
		// first "=" only, and blank or whitespace-only lines are skipped, so size is 2.
		Files.writeString(file, "\"name\" = \"x \"y\"\"\n\n  \na=b=c\n");
		HashMap<String, String> map = Constatnts.setProps(file.toFile(), "=");
		assertEquals("x \"y\"", map.get("name"));
		assertEquals("b=c", map.get("a"));
		assertEquals(2, map.size());
		assertSame(map, Constatnts.getProps());

		// Returns 0 and keeps "b=c" for an existing key, and 1 when the key is new.
		assertEquals(0, Constatnts.addProps("a", "new"));
		assertEquals("b=c", Constatnts.props.get("a"));
		assertEquals(1, Constatnts.addProps("key", "v"));
		assertEquals("v", Constatnts.props.get("key"));
	}
}
