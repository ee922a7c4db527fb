/*
 * Parses JSON text, a stream or a file into one CreateGroup field and writes that field out as a
 * JSON string or file. A new Gson is made per call. The field changes only when Gson returns
 * normally, so a read that throws prints its trace, returns false and leaves the field as it was.
 */
package json.createGroup;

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

public class CreateGroupParser implements IDDataParser {

    private CreateGroup CreateGroup;

    public CreateGroup getCreateGroup()
    {
        return CreateGroup;
    }

    public void setCreateGroup(CreateGroup value)
    {
        CreateGroup = value;
    }

    @Override
    public boolean Parse(String data) {
        try {
            // Gson yields null for an empty string, so this returns true with a null field.
            CreateGroup = new Gson().fromJson(data, CreateGroup.class);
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
            CreateGroup = new Gson().fromJson(jreader, CreateGroup.class);
            // Reached only after a successful parse; it closes the stream the caller passed in.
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
            // A missing file gives false with no trace; an existing path that cannot be opened
            // throws from FileReader and is caught below.
            if(!file.exists())
            {
                return false;
            }


            FileReader reader = new FileReader(fileName);
            try {
                JsonReader jreader = new JsonReader(reader);
                CreateGroup = new Gson().fromJson(jreader, CreateGroup.class);
            }
            finally
            {
                // Closes the file even when Gson throws, before the catch returns false.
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

            // Produces the text "null" when the field is null; a null return means Gson threw.
            return new Gson().toJson(CreateGroup);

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

            // FileWriter truncates or creates the file immediately, so a failure during
            // serialization can leave it empty or partial.
            JsonWriter writer = new JsonWriter(new FileWriter(fileName));
            try {
                // Catches IOException and JsonIOException; other Gson exceptions reach the caller.
                new Gson().toJson(CreateGroup, json.createGroup.CreateGroup.class, writer);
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
