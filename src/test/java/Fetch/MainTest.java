/*
 * Runs main end to end against a local PostgreSQL "test" database and an in-process HttpServer.
 * Rows with status 1 should be PUT to /api/getrfpSessionDetails, and a 200 answer stored with
 * status 3. A failed call leaves status 1, and rows with other statuses are untouched.
 */
package Fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class MainTest {

	/**
	 * Opened when the instance is built, so an unreachable database fails the test before it runs;
	 * cleanUp closes this connection.
	 */
	private final Statement db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/test", "postgres", "").createStatement();

	public MainTest() throws Exception {
	}

	private String row(String id) throws Exception {
		// The id is pasted into the SQL, which is fine for the fixed mt- ids only; the result
		// reads "status sessiondata", e.g. "1 null".
		ResultSet rs = db.executeQuery("select status, sessiondata from nvdetails where incidentid = '" + id + "'");
		rs.next();
		return rs.getInt(1) + " " + rs.getString(2);
	}

	/** A config folder with the shipped fetchSession.conf and the API at localhost:port. */
	private String config(int port) throws Exception {
		Path dir = Files.createTempDirectory("fetch");
		Files.createDirectories(dir.resolve("sysConfig"));
		Files.createDirectories(dir.resolve("SessionConfig"));
		// The path is relative to the working directory, so tests must run from the project root.
		Files.copy(Path.of("config/SessionConfig/fetchSession.conf"), dir.resolve("SessionConfig/fetchSession.conf"));
		Files.writeString(dir.resolve("sysConfig/hostDetails.conf"), "protocol=http\nhostName=localhost\ntomcatPort=" + port);
		return dir.toString();
	}

	@After
	public void cleanUp() throws Exception {
		// Removes only rows whose ids start with mt-, leaving other data in place.
		db.execute("delete from nvdetails where incidentid like 'mt-%'");
		db.getConnection().close();
	}

	@Test
	public void claimsPendingRowsAndStoresEachAnswer() throws Exception {
		db.execute(Files.readString(Path.of("db/nvdetails.sql")));
		// mt-3's body "fail" makes the server answer 500, and mt-4 has status 5, so main should
		// skip it.
		db.execute("insert into nvdetails (incidentid, metadata, requestjson, status) values ('mt-1', 'a', '{\"n\":1}', 1), "
				+ "('mt-2', 'b#c', '{\"n\":2}', 1), ('mt-3', 'c', 'fail', 1), ('mt-4', 'd', '{}', 5)");
		List<String> puts = new ArrayList<>();
		// Port 0 lets the OS pick a free port, read back after start.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes());
			puts.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
			ex.sendResponseHeaders(body.equals("fail") ? 500 : 200, 0);
			ex.getResponseBody().write(("got " + body).getBytes());
			ex.close();
		});
		server.start();
		int port = server.getAddress().getPort();
		main.main(new String[] { config(port) });
		// Stopped here so the second run finds nothing listening on the same port.
		server.stop(0);

		assertEquals("3 got {\"n\":1}", row("mt-1"));
		assertEquals("3 got {\"n\":2}", row("mt-2"));
		assertEquals("1 null", row("mt-3"));
		assertEquals("5 null", row("mt-4"));
		// containsAll is used because the order of the calls is not checked.
		assertTrue(puts.containsAll(List.of("PUT /api/getrfpSessionDetails {\"n\":1}", "PUT /api/getrfpSessionDetails {\"n\":2}")));

		// With the API down the row goes back to status 1 for the next run.
		db.execute("insert into nvdetails (incidentid, metadata, requestjson, status) values ('mt-5', 'e', '{}', 1)");
		main.main(new String[] { config(port) });
		assertEquals("1 null", row("mt-5"));
	}
}
