/*
 * Stand-in for the forecast server behind api/ForecastIo (a Forecast.io-style weather API):
 * answers GET /{latitude},{longitude}/{units}?countrycode=&adminarea=&subadminarea=&locality=&postalcode=&ispro=
 * with the forecast of the place nearest to the given coordinates in forecast-places.json.
 * The data file holds SI values (Celsius); units=us converts the temperatures to Fahrenheit.
 * Times are computed at request time: "currently" is now, daily entries start at today's midnight.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

final class ForecastServer implements HttpHandler {

	private static final String[] TEMPERATURE_FIELDS = {"temperature", "apparentTemperature", "temperatureMax", "temperatureMin"};

	private final JsonArray places;

	ForecastServer() throws IOException {
		try (Reader reader = new InputStreamReader(
				ForecastServer.class.getResourceAsStream("forecast-places.json"), StandardCharsets.UTF_8)) {
			places = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("places");
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String[] segments = exchange.getRequestURI().getPath().split("/");
			if (!"GET".equals(exchange.getRequestMethod()) || segments.length < 3) {
				send(exchange, 404, "{\"error\":\"not found\"}");
				return;
			}
			String[] coordinates = segments[segments.length - 2].split(",");
			String units = segments[segments.length - 1];
			if (coordinates.length != 2 || !(units.equals("si") || units.equals("us"))) {
				send(exchange, 400, "{\"error\":\"expected /{latitude},{longitude}/{si|us}\"}");
				return;
			}
			double latitude = Double.parseDouble(coordinates[0]);
			double longitude = Double.parseDouble(coordinates[1]);
			send(exchange, 200, forecast(latitude, longitude, units).toString());
		} catch (NumberFormatException e) {
			send(exchange, 400, "{\"error\":\"bad coordinates\"}");
		}
	}

	JsonObject forecast(double latitude, double longitude, String units) {
		// This stub returns the nearest listed place's stored forecast however far away that place
		// is, where the imitated API forecasts for the exact coordinates given.
		JsonObject place = nearest(latitude, longitude);
		boolean us = units.equals("us");

		JsonObject currently = convert(place.getAsJsonObject("currently").deepCopy(), us);
		currently.addProperty("time", System.currentTimeMillis() / 1000L);

		// Daily times here start at midnight in the server JVM's default time zone, whereas the
		// imitated API aligns them to midnight in the requested location's own time zone.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		JsonArray data = new JsonArray();
		for (JsonElement element : place.getAsJsonArray("daily")) {
			JsonObject entry = convert(element.getAsJsonObject().deepCopy(), us);
			entry.addProperty("time", day.getTimeInMillis() / 1000L);
			data.add(entry);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		JsonObject daily = new JsonObject();
		daily.add("data", data);

		JsonObject flags = new JsonObject();
		flags.addProperty("units", units);

		JsonObject forecast = new JsonObject();
		forecast.addProperty("latitude", latitude);
		forecast.addProperty("longitude", longitude);
		forecast.add("currently", currently);
		forecast.add("daily", daily);
		forecast.add("flags", flags);
		return forecast;
	}

	private JsonObject nearest(double latitude, double longitude) {
		JsonObject nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (JsonElement element : places) {
			JsonObject place = element.getAsJsonObject();
			double distance = distance(latitude, longitude,
					place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
			if (distance < nearestDistance) {
				nearest = place;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	// Great-circle distance (haversine), in radians of arc.
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static JsonObject convert(JsonObject entry, boolean us) {
		if (us) {
			for (String field : TEMPERATURE_FIELDS) {
				if (entry.has(field)) {
					double celsius = entry.get(field).getAsDouble();
					entry.addProperty(field, Math.round((celsius * 9 / 5 + 32) * 100) / 100.0);
				}
			}
		}
		return entry;
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
