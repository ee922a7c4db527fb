/*
 * Reads a ForgotPassword object from JSON text, an InputStream or a file with Gson, and writes the
 * held object back out as a string or file. Each successful read replaces the single held field,
 * so the last parse wins, and getForgotPassword returns it. Failures are not thrown: the methods
 * print the stack trace and return false, or null for ToJsonString.
 */
package json.forgotPassword;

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

public class ForgotPasswordParser implements IDDataParser {
	/**
	 * Holds the last parsed or set value; it stays null until a read succeeds or the setter is
	 * called.
	 */
	private ForgotPassword ForgotPassword;

	public ForgotPassword getForgotPassword() {
		return ForgotPassword;

	}

	public void setForgotPassword(ForgotPassword value) {
		ForgotPassword = value;

	}

	/**
	 * Gson returns null for an empty string, so the field becomes null while this still returns
	 * true; malformed JSON is caught, gives false and leaves the field unchanged.
	 */
	public boolean Parse(String jsondata) {

		try {

			Gson gson = new Gson();

			ForgotPassword = gson.fromJson(jsondata, json.forgotPassword.ForgotPassword.class);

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

			ForgotPassword = gson.fromJson(jsonreader, json.forgotPassword.ForgotPassword.class);

			// The stream is closed only after fromJson succeeds; if parsing throws, the catch
			// returns false before this line runs.
			jsoninstream.close();

			return true;

		} catch (Exception e) {

			e.printStackTrace();

			return false;

		}
	}

	public boolean ReadFromFile(String filename) {

		try {

			// A missing file returns false at once, without a stack trace, unlike the other
			// failures.
			if (!new File(filename).exists())
				return false;

			FileReader reader = new FileReader(filename);

			try {
				JsonReader jsonreader = new JsonReader(reader);

				Gson gson = new Gson();

				ForgotPassword = gson.fromJson(jsonreader, json.forgotPassword.ForgotPassword.class);

			} finally {
				// The finally closes the reader whether or not parsing throws; any exception then
				// reaches the outer catch.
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

			return gson.toJson(ForgotPassword);

		} catch (Exception e) {

			e.printStackTrace();

		}

		// Reached only when serialization throws.
		return null;
	}

	public boolean WriteToFile(String filename) {

		try {

			// FileWriter creates or truncates the file before serialization starts, so a failure
			// part way can leave it empty or partial.
			JsonWriter jsonwriter = new JsonWriter(new FileWriter(filename));

			try {
				Gson gson = new Gson();

				gson.toJson(ForgotPassword, json.forgotPassword.ForgotPassword.class, jsonwriter);

			} finally {
				// Closing the JsonWriter also flushes and closes the FileWriter under it.
				jsonwriter.close();
			}

			// Only IOException and JsonIOException are caught here; other runtime exceptions reach
			// the caller, unlike in the read methods.
			return true;

		} catch (IOException | JsonIOException e) {

			e.printStackTrace();

			return false;

		}
	}
}
