/*
 * Reads a ThermostatPost with Gson from a string, a stream or a file, and writes it back to a
 * string or a file. Each successful read replaces the thermostatPost field, and the getter,
 * ToJsonString and WriteToFile all use that field. Failures print a stack trace and return false
 * or null instead of throwing, except for exceptions that WriteToFile does not catch.
 */
package json.thermostatPost;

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

public class ThermostatPostParser implements IDDataParser
{
    private ThermostatPost thermostatPost;


    public ThermostatPost getThermostatPost() {
        return thermostatPost;
    }

    public void setThermostatPost(ThermostatPost thermostatPost) {
        this.thermostatPost = thermostatPost;
    }

    @Override
    public boolean Parse(String data) {
        try
        {
            Gson gson = new Gson();
            // If fromJson throws, the assignment never runs, so the field keeps its last value
            // after a false return.
            thermostatPost = gson.fromJson(data, ThermostatPost.class);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean Parse(InputStream stream)
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(stream);
            JsonReader reader = new JsonReader(isr);
            Gson gson = new Gson();


            thermostatPost = gson.fromJson(reader, ThermostatPost.class);
            // The caller's stream is closed here, after parsing succeeds; an exception skips this
            // close and goes straight to the false return.
            stream.close();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }


    @Override
    public boolean ReadFromFile(String filePath)
    {
        try
        {
            File file = new File(filePath);

            // A missing file returns false without printing anything, unlike a parse failure.
            if(!file.exists())
                return false;

            FileReader fileReader = new FileReader(filePath);
            try
            {
                JsonReader reader = new JsonReader(fileReader);
                Gson gson = new Gson();
                thermostatPost = gson.fromJson(reader, ThermostatPost.class);
            }
            finally
            {
                // The reader is closed in finally, so the file handle is released even when
                // parsing throws; that exception then reaches the outer catch and gives false.
                fileReader.close();
            }

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public String ToJsonString()
    {
        try
        {
            Gson gson = new Gson();
            // Gson writes the text null when the field is null, so a null return comes only from
            // an exception.
            return gson.toJson(thermostatPost);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public boolean WriteToFile(String filePath) {
        try
        {
            // new FileWriter creates or truncates the file. Only IOException and JsonIOException
            // are caught below, so any other exception reaches the caller.
            JsonWriter writer = new JsonWriter(new FileWriter(filePath));

            try
            {
                Gson gson = new Gson();

                gson.toJson(thermostatPost, ThermostatPost.class, writer);
            } finally
            {
                writer.close();
            }

            return true;
        } catch (IOException | JsonIOException e)
        {
            e.printStackTrace();
        }

        return false;
    }
}
