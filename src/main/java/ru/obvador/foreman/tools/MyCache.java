/*
 * Wraps a private SharedPreferences file for simple key-value reads and writes, plus two list
 * formats stored as strings: a separator-joined journal of strings, and a JSON array of
 * name/result pairs under the key journal_. Every write uses apply, so it is committed
 * asynchronously while the in-memory values change at once. ForemanApp.ctx must already be set
 * when an instance is created, because the field initializer reads it.
 */
package ru.obvador.foreman.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.calc.adapters.TRes;

public class MyCache {
    SharedPreferences SP = ForemanApp.ctx.getSharedPreferences("c",
            Context.MODE_PRIVATE);
    public MyCache(){
    }
    
    /**
     * Missing keys read as false, 0 and the empty string in the three plain getters.
     */
    public Boolean getBoolean (String title){
        return SP.getBoolean(title,false);
    }
    
    public Long getLong (String title){
        return SP.getLong(title,0);
    }
    
    public String getString (String title){
        return SP.getString(title,"");
    }
    
    public String[] getJournal(String title){
        // Reverses setJournal: each stored entry is followed by the separator, and String.split
        // drops the trailing empty piece, so a list [a, b] stored as a, separator, b, separator
        // reads back as [a, b].
        return SP.getString(title, "").split("\uffeb");
    }
    
    public void setBoolean(String title,Boolean b){
        SP.edit().putBoolean(title,b).apply();
    }
    
    public void setLong(String title,Long l){
        SP.edit().putLong(title,l).apply();
    }
    
    public void setString(String title, String s){
        SP.edit().putString(title,s).apply();
    }
    
    public void setJournal(String title, ArrayList<String> list){
        StringBuilder arr = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            arr.append(list.get(i));
            arr.append("\uffeb");
        }
        SP.edit().putString(title,arr.toString()).apply();
    }
    
    public void clear(){
        SP.edit().clear().apply();
    }
    
    public void remove (String str) {
        SP.edit().remove(str).apply();
    }

    public ArrayList<TRes> arrayS() {
        Type type = new TypeToken<ArrayList<TRes>>() {
        }.getType();
        // Reads the same journal_ key as array(), but parses it through Gson into TRes objects; if
        // the stored value is the empty string, the next line replaces the result with an empty
        // list.
        ArrayList items = new Gson().fromJson(SP.getString("journal_", "[]"), type);
        if (SP.getString("journal_", "[]").isEmpty()) items = new ArrayList<>();
        return items;
    }
    
    public void setJson (String key, String value){
        SP.edit().putString(key, value).apply();
    }
    
    public ArrayList<TRes> array() {
        ArrayList<TRes> list = new ArrayList<>();
        try {
            // Each element must have name and res fields; a missing field or malformed JSON throws
            // JSONException, parsing stops there, and the items built so far are returned.
            JSONArray arr = new JSONArray(SP.getString("journal_", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                TRes item = new TRes(obj.get("name").toString(),obj.get("res").toString());
                list.add(item);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
