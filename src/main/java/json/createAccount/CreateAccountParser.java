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

/**
 * Reads and writes the CreateAccount response as JSON; failures are printed and reported as false
 * or null.
 */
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
    public boolean Parse(String value) {
        try {
            // A null or empty string gives a null CreateAccount while still returning true.
            CreateAccount = new Gson().fromJson(value, CreateAccount.class);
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
            CreateAccount = new Gson().fromJson(jreader, CreateAccount.class);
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
                CreateAccount = new Gson().fromJson(jreader, CreateAccount.class);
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

            return new Gson().toJson(CreateAccount);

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
                new Gson().toJson(CreateAccount, json.createAccount.CreateAccount.class, writer);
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
