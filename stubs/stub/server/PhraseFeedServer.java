/*
 * Stand-in for the phrase-feed server behind api/AuthenticWeather: serves the phrase lists
 * GET /AW_phrases_android.json and GET /AW_phrasesV3.json (the pro feed) from the data files in
 * the feed/ folder beside this class.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class PhraseFeedServer implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		InputStream in = name.matches("[A-Za-z0-9_]+\\.json") && "GET".equals(exchange.getRequestMethod())
				? PhraseFeedServer.class.getResourceAsStream("feed/" + name) : null;
		if (in == null) {
			ForecastServer.send(exchange, 404, "{\"error\":\"not found\"}");
			return;
		}
		try (InputStream feed = in) {
			ForecastServer.send(exchange, 200, new String(feed.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
