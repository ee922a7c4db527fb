package json.changePassword;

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

/**
 * Reads and writes the ChangePassword response as JSON; every method reports failure by returning
 * false or null instead of throwing.
 */
public class ChangePasswordParser implements IDDataParser {

    private ChangePassword ChangePassword;

    public ChangePassword getChangePassword()
    {
        return ChangePassword;
    }

    public void setChangePassword(ChangePassword value)
    {
        ChangePassword = value;
    }

    @Override
    public boolean Parse(String value) {
        try {
            // Gson yields null for a null or empty string, and this still returns true.
            ChangePassword = new Gson().fromJson(value, ChangePassword.class);
            return true;
        }
        catch(Exception eestn)
        {
            eestn.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean Parse(InputStream value) {
        try {
            // Decodes with the platform default charset.
            InputStreamReader isr = new InputStreamReader(value);
            JsonReader jreader = new JsonReader(isr);
            ChangePassword = new Gson().fromJson(jreader, ChangePassword.class);
            // The caller's stream is closed only after a successful parse.
            value.close();

            return true;
        }
        catch(Exception eestn)
        {
            eestn.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean ReadFromFile(String value) {

        try {

            File file = new File(value);
            // A missing file returns false and leaves the current result untouched.
            if(!file.exists())
            {
                return false;
            }

            FileReader reader = new FileReader(value);
            try {
                JsonReader jreader = new JsonReader(reader);
                ChangePassword = new Gson().fromJson(jreader, ChangePassword.class);
            }
            finally
            {
                reader.close();
            }

            return true;
        }
        catch(Exception eestn)
        {
            eestn.printStackTrace();
            return false;
        }

    }

    public String ToJsonString()
    {
        try {

            return new Gson().toJson(ChangePassword);

        }
        catch(Exception eency)
        {
            eency.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean WriteToFile(String value)
    {
        try {

            JsonWriter writer = new JsonWriter(new FileWriter(value));
            try {
                // Catches IOException and JsonIOException; other Gson exceptions reach the caller.
                new Gson().toJson(ChangePassword, json.changePassword.ChangePassword.class, writer);
            }
            finally
            {
                writer.close();
            }

            return true;

        }
        catch(IOException | JsonIOException ioext)
        {
            ioext.printStackTrace();
            return false;
        }

    }
}
