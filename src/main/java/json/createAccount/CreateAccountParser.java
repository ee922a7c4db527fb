/*
 * Loads a CreateAccount result from JSON text, an input stream or a file into one field, and
 * serializes that field to a JSON string or file. Each call creates its own Gson, which maps keys
 * to fields by exact name. The field is assigned only after Gson returns, so a read that throws
 * prints the trace, returns false and keeps the prior value.
 */
package json.createAccount;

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

public class CreateAccountParser implements IDDataParser {

    private CreateAccount CreateAccount;

    public CreateAccount getCreateAccount()
    {
        return CreateAccount;
    }

    public void setCreateAccount(CreateAccount value)
    {
        CreateAccount = value;
    }

    @Override
    public boolean Parse(String data) {
        try {
            // An empty string makes Gson return null, so this returns true with a null field.
            CreateAccount = new Gson().fromJson(data, CreateAccount.class);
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
            // No charset is given, so the reader decodes bytes with the platform default.
            InputStreamReader isr = new InputStreamReader(data);
            JsonReader jreader = new JsonReader(isr);
            CreateAccount = new Gson().fromJson(jreader, CreateAccount.class);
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
            // Returns false silently for a missing path; a directory or unreadable file passes
            // this check and fails in FileReader instead.
            if(!file.exists())
            {
                return false;
            }

            FileReader reader = new FileReader(fileName);
            try {
                JsonReader jreader = new JsonReader(reader);
                CreateAccount = new Gson().fromJson(jreader, CreateAccount.class);
            }
            finally
            {
                // Closing in finally frees the file even when Gson throws; that exception still
                // reaches the catch below.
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

            // A null field serializes to the text "null"; null is returned only when Gson throws.
            return new Gson().toJson(CreateAccount);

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

            // FileWriter creates or truncates the file at once, so a failed write can leave it
            // empty or partial.
            JsonWriter writer = new JsonWriter(new FileWriter(fileName));
            try {
                // Catches IOException and JsonIOException; other Gson exceptions reach the caller.
                new Gson().toJson(CreateAccount, json.createAccount.CreateAccount.class, writer);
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
