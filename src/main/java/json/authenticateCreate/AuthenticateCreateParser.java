/*
 * Converts between JSON and an AuthenticateCreate held in one field: Parse and ReadFromFile fill
 * it from a string, stream or file, while ToJsonString and WriteToFile serialize it with Gson.
 * Because reads replace the field and writes use it as it stands, calling a writer before any read
 * serializes a null field. Errors are printed and turned into a false or null return instead of an
 * exception.
 */
package json.authenticateCreate;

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

public class AuthenticateCreateParser implements IDDataParser{

    private AuthenticateCreate AuthenticateCreate;

    public AuthenticateCreate getAuthenticateCreate() {
        return AuthenticateCreate;
    }

    public void setAuthenticateCreate(AuthenticateCreate AuthenticateCreate) {
        this.AuthenticateCreate = AuthenticateCreate;
    }

    @Override
    public boolean Parse(String data) {
        try {
            // Empty or null input yields a null result from Gson, yet the method still returns
            // true.
            AuthenticateCreate = new Gson().fromJson(data, AuthenticateCreate.class);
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
            AuthenticateCreate = new Gson().fromJson(reader, AuthenticateCreate.class);
            // Closes the passed stream after a successful parse, ending the caller's use of it.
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
            // A nonexistent path fails fast with false and no trace.
            if(f.exists()==false)
            {
                return false;
            }
            FileReader fileReader = new FileReader(fileName);
            try {
                JsonReader reader = new JsonReader(fileReader);
                Gson gson = new Gson();
                AuthenticateCreate = gson.fromJson(reader, AuthenticateCreate.class);
            } finally {
                // Runs on both success and failure, so the reader is closed before the outer catch
                // sees any exception.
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
            return new Gson().toJson(AuthenticateCreate);
        } catch (Exception e) {
            e.printStackTrace();
            // null means serialization threw.
            return null;
        }
    }

    @Override
    public boolean WriteToFile(String fileName) {
        try {
            JsonWriter jsonWriter = new JsonWriter(new FileWriter(fileName));
            try {
                Gson gson = new Gson();
                gson.toJson(AuthenticateCreate, AuthenticateCreate.class, jsonWriter);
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
