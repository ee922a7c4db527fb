/*
 * Reads an Authenticate from JSON text, a stream or a file through Gson and keeps the result in a
 * single field that the getter, setter and both writers share. A later read overwrites that field
 * even when it yields null, and the writers output whatever it holds. Every method catches its own
 * errors, prints the trace, and reports failure through a false or null return.
 */
package json.authenticate;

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

public class AuthenticateParser implements IDDataParser{

    private Authenticate Authenticate;

    public Authenticate getAuthenticate() {
        return Authenticate;
    }

    public void setAuthenticate(Authenticate Authenticate) {
        this.Authenticate = Authenticate;
    }

    @Override
    public boolean Parse(String data) {
        try {
            // Gson returns null for empty input, which still counts as success here.
            Authenticate = new Gson().fromJson(data, Authenticate.class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean Parse(InputStream data){
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(data);
            JsonReader reader = new JsonReader(inputStreamReader);
            Authenticate = new Gson().fromJson(reader, Authenticate.class);
            // The stream is closed here only after a successful read, so the caller cannot reuse
            // it afterwards.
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
            File f= new File(fileName);
            // Returning early skips the trace printed for other read failures.
            if(f.exists()==false)
            {
                return false;
            }
            FileReader fileReader = new FileReader(fileName);
            try {
                JsonReader reader = new JsonReader(fileReader);
                Gson gson = new Gson();
                Authenticate = gson.fromJson(reader, Authenticate.class);
            } finally {
                // Releases the file handle even when fromJson throws.
                fileReader.close();
            }
            return  true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String ToJsonString(){
        try {
            return new Gson().toJson(Authenticate);
        } catch (Exception e) {
            e.printStackTrace();
            // null tells the caller serialization failed.
            return null;
        }
    }

    @Override
    public boolean WriteToFile(String fileName) {
        try {
            JsonWriter jsonWriter = new JsonWriter(new FileWriter(fileName));
            try {
                Gson gson = new Gson();
                gson.toJson(Authenticate, Authenticate.class, jsonWriter);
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
