/*
 * Loads an AssignThermostat from a JSON string, stream or file with Gson, keeps it in one field,
 * and writes that field back out as a JSON string or file. Each Parse or ReadFromFile call
 * replaces the held object, and ToJsonString and WriteToFile serialize whatever is held when they
 * run. Failures print a stack trace and come back as false or null instead of being thrown.
 */
package json.assignThermostat;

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

public class AssignThermostatParser implements IDDataParser {

    private AssignThermostat AssignThermostat;

    public AssignThermostat getAssignThermostat() {
        return AssignThermostat;
    }

    public void setAssignThermostat(AssignThermostat AssignThermostat) {
        this.AssignThermostat = AssignThermostat;
    }

    @Override
    public boolean Parse(String data) {
        try {
            // A null or empty string makes Gson return null, so the field becomes null while the
            // method still returns true.
            AssignThermostat = new Gson().fromJson(data, AssignThermostat.class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean Parse(InputStream data) {
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(data);
            JsonReader reader = new JsonReader(inputStreamReader);
            AssignThermostat = new Gson().fromJson(reader, AssignThermostat.class);
            // The caller's stream is closed only when parsing succeeds.
            data.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean ReadFromFile(String fileName) {
        try {
            File f = new File(fileName);
            // A missing file returns false without printing a stack trace.
            if (f.exists() == false) {
                return false;
            }
            FileReader fileReader = new FileReader(fileName);
            try {
                JsonReader reader = new JsonReader(fileReader);
                Gson gson = new Gson();
                AssignThermostat = gson.fromJson(reader, AssignThermostat.class);
            } finally {
                // Closing in finally runs even when parsing throws; that exception then lands in
                // the outer catch and yields false.
                fileReader.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String ToJsonString() {
        try {
            return new Gson().toJson(AssignThermostat);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean WriteToFile(String fileName) {
        try {
            JsonWriter jsonWriter = new JsonWriter(new FileWriter(fileName));
            try {
                Gson gson = new Gson();
                gson.toJson(AssignThermostat, AssignThermostat.class, jsonWriter);
            } finally {
                jsonWriter.close();
            }
        } catch (IOException | JsonIOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
