/*
 * Deserializes a GroupsChange, the wrapper around a list of Groups, from a string, stream or file
 * with Gson, and serializes it back to a string or file. The single held field is overwritten by
 * each successful read and exposed through getGroupsChange. Every method catches its errors,
 * prints them and signals failure with false or, for ToJsonString, null.
 */
package json.groups;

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

public class GroupsChangeParser implements IDDataParser {
	/**
	 * Null until a read succeeds or the setter is called.
	 */
	private GroupsChange GroupsChange;

	public GroupsChange getGroupsChange() {
		return GroupsChange;

	}

	public void setGroupsChange(GroupsChange value) {
		GroupsChange = value;

	}

	/**
	 * Empty text makes Gson return null, so the field becomes null yet true is returned; bad JSON
	 * returns false with the field unchanged.
	 */
	public boolean Parse(String jsondata) {

		try {

			Gson gson = new Gson();

			GroupsChange = gson.fromJson(jsondata, json.groups.GroupsChange.class);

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

			GroupsChange = gson.fromJson(jsonreader, json.groups.GroupsChange.class);

			// Closed only after a successful parse; a parse exception skips this and returns
			// false.
			jsoninstream.close();

			return true;

		} catch (Exception e) {

			e.printStackTrace();

			return false;

		}
	}

	public boolean ReadFromFile(String filename) {

		try {

			// A missing file gives false immediately, without printing a stack trace.
			if (!new File(filename).exists())
				return false;

			FileReader reader = new FileReader(filename);

			try {
				JsonReader jsonreader = new JsonReader(reader);

				Gson gson = new Gson();

				GroupsChange = gson.fromJson(jsonreader, json.groups.GroupsChange.class);

			} finally {
				// The finally releases the file even when fromJson throws.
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

			return gson.toJson(GroupsChange);

		} catch (Exception e) {

			e.printStackTrace();

		}

		// Reached only if toJson throws.
		return null;
	}

	public boolean WriteToFile(String filename) {

		try {

			// The file is created or truncated as soon as the FileWriter opens, so an error later
			// can leave it empty or partial.
			JsonWriter jsonwriter = new JsonWriter(new FileWriter(filename));

			try {
				Gson gson = new Gson();

				gson.toJson(GroupsChange, json.groups.GroupsChange.class, jsonwriter);

			} finally {
				// Closing the JsonWriter also flushes and closes the FileWriter.
				jsonwriter.close();
			}

			// Only IOException and JsonIOException are caught; other runtime exceptions escape to
			// the caller.
			return true;

		} catch (IOException | JsonIOException e) {

			e.printStackTrace();

			return false;

		}
	}

}
