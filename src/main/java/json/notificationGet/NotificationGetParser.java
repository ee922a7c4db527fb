/*
 * Reads a NotificationGet, a thermostat plus sequence number and action, from JSON text, a stream
 * or a file with Gson, and writes it back as a string or file. Each successful read replaces the
 * one held field, which getNotificationGet returns. Errors never propagate from the reads: they
 * are printed and reported as false, and ToJsonString reports them as null.
 */
package json.notificationGet;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import valdalia.datafetch.IDDataParser;

public class NotificationGetParser implements IDDataParser {
	/**
	 * Null until a read succeeds or the setter runs.
	 */
	private NotificationGet NotificationGet;

	public NotificationGet getNotificationGet() {
		return NotificationGet;

	}

	public void setNotificationGet(NotificationGet value) {
		NotificationGet = value;

	}

	/**
	 * An empty string gives null from Gson and still returns true; invalid JSON returns false and
	 * keeps the previous value.
	 */
	public boolean Parse(String jsondata) {

		try {

			Gson gson = new Gson();

			NotificationGet = gson.fromJson(jsondata, json.notificationGet.NotificationGet.class);

			return true;

		} catch (Exception e) {

			e.printStackTrace();

			return false;

		}
	}

	public boolean Parse(InputStream jsoninstream) {

		try {

			InputStreamReader isreader = new InputStreamReader(jsoninstream);

			JsonReader jsonreader = new JsonReader(isreader);

			Gson gson = new Gson();

			NotificationGet = gson.fromJson(jsonreader, json.notificationGet.NotificationGet.class);

			// Reached only if fromJson succeeds; on an exception the catch returns false first.
			jsoninstream.close();

			return true;

		} catch (Exception e) {

			e.printStackTrace();

			return false;

		}
	}

	public boolean ReadFromFile(String filename) {

		try {

			// For a missing file this returns false without printing anything.
			if (!new File(filename).exists())
				return false;

			FileReader reader = new FileReader(filename);

			try {
				JsonReader jsonreader = new JsonReader(reader);

				Gson gson = new Gson();

				NotificationGet = gson.fromJson(jsonreader, json.notificationGet.NotificationGet.class);

			} finally {
				// Closes the file in all cases, including when fromJson throws.
				reader.close();
			}

			return true;

		} catch (Exception e) {

			e.printStackTrace();

			return false;

		}
	}

	public String ToJsonString() {

		try {

			Gson gson = new Gson();

			return gson.toJson(NotificationGet);

		} catch (Exception e) {

			e.printStackTrace();

		}

		// Only reached when serialization throws.
		return null;
	}

	public boolean WriteToFile(String filename) {

		try {

			// The FileWriter truncates or creates the file up front, so a failure during toJson
			// can leave it empty or partial.
			JsonWriter jsonwriter = new JsonWriter(new FileWriter(filename));

			try {
				Gson gson = new Gson();

				gson.toJson(NotificationGet, json.notificationGet.NotificationGet.class, jsonwriter);

			} finally {
				// Closing the JsonWriter also flushes and closes the FileWriter.
				jsonwriter.close();
			}

			// Only IOException and JsonIOException are caught; other runtime exceptions go to the
			// caller.
			return true;

		} catch (IOException | JsonIOException e) {

			e.printStackTrace();

			return false;

		}
	}

}
