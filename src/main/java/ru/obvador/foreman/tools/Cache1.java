/*
 * Keeps a list of TRes as JSON in the app-private file json.txt. setJson writes a caller-built
 * JSON string over the previous contents, and arrayS reads the file back and parses it with Gson
 * into an ArrayList<TRes>. Both methods use the Context passed to them for file access.
 */
package ru.obvador.foreman.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.calc.adapters.TRes;

public class Cache1 {

    Context ctx;
    private static final String FILENAME = "json.txt";

    public Cache1(){
        Context ctx = ForemanApp.ctx;
    }

    /**
     * Returns an empty list when the file does not exist. Lines are joined without their line
     * breaks before parsing, which JSON accepts because whitespace between tokens carries no
     * meaning. Other read errors propagate as IOException once the reader is closed.
     */
    public ArrayList<TRes> arrayS(Context ctx) throws IOException {
        BufferedReader reader = null;
        ArrayList<TRes> ar = new ArrayList<>();
        try {
            FileInputStream stream = ctx .openFileInput(FILENAME);
            reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder strBuilder = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null)
                strBuilder.append(line);

            Type type = new TypeToken<ArrayList<TRes>>(){}.getType();
            ar = new Gson().fromJson(strBuilder.toString(), type);
            // Gson yields null for empty input, so an empty file is mapped to an empty list
            // instead.
            if (strBuilder.toString().isEmpty()) ar = new ArrayList<>();
        } catch (FileNotFoundException e) {
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return ar;
    }

    /**
     * Errors while opening, writing or closing are only printed as stack traces, and the method
     * returns normally in every case.
     */
    public void setJson(Context ctx, String jsonStr){
        Writer out = null;
        try {
            // Private mode replaces the file rather than appending to it.
            out = new OutputStreamWriter(ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE));
            out.write(jsonStr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
