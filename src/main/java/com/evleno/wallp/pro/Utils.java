package com.evleno.wallp.pro;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Utils {
    ArrayList<WallpaperDataObject> getDataArrayFromJSON(NetworkResponse response){
        ArrayList<WallpaperDataObject> dataArray=new ArrayList<>();
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            dataArray=getJsonArray(jsonString);
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        return dataArray;
    }
    ArrayList<WallpaperDataObject> getShuffleDataArrayFromJSON(String jsonString){
        ArrayList<WallpaperDataObject> dataArray=new ArrayList<>();
        try {
            dataArray=getJsonArray(jsonString);
            } catch ( JSONException e) {
            e.printStackTrace();
        }
        return dataArray;
    }


    private ArrayList<WallpaperDataObject> getJsonArray(String jsonString) throws JSONException {
        ArrayList<WallpaperDataObject> arrayList=new ArrayList<>();
        WallpaperDataObject dataObject;
        JSONObject mainObject=new JSONObject(jsonString);
        JSONArray array=mainObject.getJSONArray("server response");
        int count=array.length();
        for(int i=0;i<count;i++){
            dataObject=new WallpaperDataObject();
            JSONObject jo=array.getJSONObject(i);
            dataObject.setW_id(jo.getString("id"));
            dataObject.setW_name(jo.getString("na"));
            dataObject.setWallapperUrl(jo.getString("fu"));
            dataObject.setDowloads(jo.getString("do"));
            dataObject.setDimension(jo.getString("di"));
            dataObject.setSize(jo.getString("si"));
            arrayList.add(dataObject);
        }
        return arrayList;
    }


}
