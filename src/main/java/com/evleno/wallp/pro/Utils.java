/*
 * Turns the server's JSON reply into a list of Wallpaper objects, either from a raw Volley
 * response or from an already decoded string. Both entry points share one parser. When decoding or
 * parsing fails, they return an empty list instead of throwing.
 */
package com.evleno.wallp.pro;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Utils {
    ArrayList<Wallpaper> getDataArrayFromJSON(NetworkResponse response){
        ArrayList<Wallpaper> dataArray=new ArrayList<>();
        try {
            // The response bytes are decoded with the charset given by the response headers.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The list is assigned only after a full parse, so any failure returns the empty list,
            // never a partial one.
            dataArray=getJsonArray(jsonString);
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        return dataArray;
    }
    ArrayList<Wallpaper> getShuffleDataArrayFromJSON(String jsonString){
        ArrayList<Wallpaper> dataArray=new ArrayList<>();
        try {
            dataArray=getJsonArray(jsonString);
            } catch ( JSONException e) {
            e.printStackTrace();
        }
        return dataArray;
    }


    private ArrayList<Wallpaper> getJsonArray(String jsonString) throws JSONException {
        ArrayList<Wallpaper> arrayList=new ArrayList<>();
        Wallpaper dataObject;
        JSONObject mainObject=new JSONObject(jsonString);
        // The reply must be an object whose "server response" key holds the array; otherwise a
        // JSONException is thrown.
        JSONArray array=mainObject.getJSONArray("server response");
        int count=array.length();
        for(int i=0;i<count;i++){
            dataObject=new Wallpaper();
            // Every element needs all six keys. getString throws on a missing key, which discards
            // the whole list.
            JSONObject jo=array.getJSONObject(i);
            dataObject.setId(jo.getString("id"));
            dataObject.setName(jo.getString("na"));
            dataObject.setFileName(jo.getString("fu"));
            dataObject.setDownloads(jo.getString("do"));
            dataObject.setResolution(jo.getString("di"));
            dataObject.setSize(jo.getString("si"));
            arrayList.add(dataObject);
        }
        return arrayList;
    }


}
