// Stand-in for the session-details web API that Fetch.main PUTs to; the real service can't be had here.
// Run: java stubs/SessionDetailsApi.java PORT. Listens on localhost, answers each PUT with
// {"path":"<request path>","request":<request body>} and any other method with 405.

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SessionDetailsApi {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", ex -> {
			byte[] body = new byte[0];
			int status = 405;
			if ("PUT".equals(ex.getRequestMethod())) {
				String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				body = ("{\"path\":\"" + ex.getRequestURI().getPath() + "\",\"request\":" + request + "}")
						.getBytes(StandardCharsets.UTF_8);
				status = 200;
			}
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.out.println("SessionDetailsApi stand-in on http://localhost:" + args[0] + "/");
	}
}
