/*
 * Moves a GroupThermostats object between JSON and Java with Gson, from a string, stream or file,
 * and back to a string or file. Reads share the one held field: a successful read overwrites it
 * and getGroupThermostats returns whatever was stored last. Errors are printed and turned into
 * false, or into null from ToJsonString, so callers must check the return value.
 */
package json.groupThermostats;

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

public class GroupThermostatsParser implements IDDataParser {
	/**
	 * Null until a read succeeds or the setter runs; the getter then returns this same object.
	 */
	private GroupThermostats GroupThermostats;

	public GroupThermostats getGroupThermostats() {
		return GroupThermostats;

	}

	public void setGroupThermostats(GroupThermostats value) {
		GroupThermostats = value;

	}

	/**
	 * An empty input string yields null from Gson and still returns true; a syntax error gives
	 * false and keeps the old value.
	 */
	public boolean Parse(String jsondata) {

		try {

			Gson gson = new Gson();

			GroupThermostats = gson.fromJson(jsondata, json.groupThermostats.GroupThermostats.class);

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

			GroupThermostats = gson.fromJson(jsonreader, json.groupThermostats.GroupThermostats.class);

			// Closing happens only on the success path; when fromJson throws, the catch returns
			// before reaching it.
			jsoninstream.close();

			return true;

		} catch (Exception e) {

			e.printStackTrace();

			return false;

		}
	}

	public boolean ReadFromFile(String filename) {

		try {

			// Returns false for a missing file with no stack trace printed.
			if (!new File(filename).exists())
				return false;

			FileReader reader = new FileReader(filename);

			try {
				JsonReader jsonreader = new JsonReader(reader);

				Gson gson = new Gson();

				GroupThermostats = gson.fromJson(jsonreader, json.groupThermostats.GroupThermostats.class);

			} finally {
				// Runs even when parsing throws, so the file handle is released before the outer
				// catch returns false.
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

			return gson.toJson(GroupThermostats);

		} catch (Exception e) {

			e.printStackTrace();

		}

		// Only reached when toJson throws inside the try.
		return null;
	}

	public boolean WriteToFile(String filename) {

		try {

			// Opening the FileWriter truncates or creates the file first, so a failed write can
			// leave it empty or cut short.
			JsonWriter jsonwriter = new JsonWriter(new FileWriter(filename));

			try {
				Gson gson = new Gson();

				gson.toJson(GroupThermostats, json.groupThermostats.GroupThermostats.class, jsonwriter);

			} finally {
				// Closing the JsonWriter flushes and closes the underlying FileWriter too.
				jsonwriter.close();
			}

			// The catch covers only IOException and JsonIOException; any other runtime exception
			// propagates.
			return true;

		} catch (IOException | JsonIOException e) {

			e.printStackTrace();

			return false;

		}
	}

}
