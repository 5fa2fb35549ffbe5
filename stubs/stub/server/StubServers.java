/*
 * Starts the two stand-in servers (ForecastServer for the forecast API, PhraseFeedServer for the
 * phrase feed) on free loopback ports and points the app at them through the system properties
 * that ForecastIo.Factory ("forecast.endpoint") and AuthenticWeather.Factory ("phrases.endpoint")
 * read. Used by tests and by the run command.
 */
package stub.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StubServers {

	public static final String FORECAST_ENDPOINT_PROPERTY = "forecast.endpoint";
	public static final String PHRASES_ENDPOINT_PROPERTY = "phrases.endpoint";

	private static HttpServer forecastServer;
	private static HttpServer phraseServer;

	private StubServers() {
	}

	/**
	 * Starts both servers unless they already run, and sets the endpoint properties.
	 */
	public static synchronized void start() {
		if (forecastServer != null) {
			return;
		}
		try {
			forecastServer = serve(new ForecastServer());
			phraseServer = serve(new PhraseFeedServer());
		} catch (IOException e) {
			stop();
			throw new UncheckedIOException(e);
		}
		System.setProperty(FORECAST_ENDPOINT_PROPERTY, endpoint(forecastServer));
		System.setProperty(PHRASES_ENDPOINT_PROPERTY, endpoint(phraseServer));
	}

	/**
	 * Stops both servers and clears the endpoint properties.
	 */
	public static synchronized void stop() {
		if (forecastServer != null) {
			forecastServer.stop(0);
			forecastServer = null;
		}
		if (phraseServer != null) {
			phraseServer.stop(0);
			phraseServer = null;
		}
		System.clearProperty(FORECAST_ENDPOINT_PROPERTY);
		System.clearProperty(PHRASES_ENDPOINT_PROPERTY);
	}

	private static HttpServer serve(HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stub-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server;
	}

	private static String endpoint(HttpServer server) {
		String host = server.getAddress().getAddress().getHostAddress();
		return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
	}
}
