/*
 * Reads a ChangePassword object from JSON text, a stream or a file into one field, and writes that
 * field back as JSON text or a file. A reader replaces the field only if Gson returns without
 * throwing. A thrown exception prints its stack trace and yields false, and the field keeps its
 * old object.
 */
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
    public boolean Parse(String data) {
        try {
            // Gson returns null for an empty string, so this can succeed yet leave the field null.
            ChangePassword = new Gson().fromJson(data, ChangePassword.class);
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean Parse(InputStream data) {
        try {
            InputStreamReader isr = new InputStreamReader(data);
            JsonReader jreader = new JsonReader(isr);
            ChangePassword = new Gson().fromJson(jreader, ChangePassword.class);
            // Closes the caller's stream after a successful parse, so the stream cannot be read
            // again.
            data.close();

            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean ReadFromFile(String fileName) {

        try {

            File file = new File(fileName);
            // A missing file returns false without a stack trace; a path that exists but cannot be
            // opened makes FileReader throw, and the catch below handles it.
            if(!file.exists())
            {
                return false;
            }

            FileReader reader = new FileReader(fileName);
            try {
                JsonReader jreader = new JsonReader(reader);
                ChangePassword = new Gson().fromJson(jreader, ChangePassword.class);
            }
            finally
            {
                // Runs even when Gson throws, so the file handle is released before the outer
                // catch returns false.
                reader.close();
            }

            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }

    }

    public String ToJsonString()
    {
        try {

            // Returns the text "null" when no object is set; a null return only means Gson threw.
            return new Gson().toJson(ChangePassword);

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean WriteToFile(String fileName)
    {
        try {

            JsonWriter writer = new JsonWriter(new FileWriter(fileName));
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
        catch(IOException | JsonIOException e)
        {
            e.printStackTrace();
            return false;
        }

    }
}
