/*
 * Loads a JSON asset of states and their districts into a map from state name to sorted district
 * list. It also tracks a selected state and district that fall back to default labels from
 * resources. The constructor does all parsing once, the getters then read the map, and the setters
 * replace null or empty selections with the defaults.
 */
package com.mellevo.wonderpublish.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.mellevo.wonderpublish.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndiaStatesData {
    private HashMap<String, List<String>> districtsByState;
    private final String defaultState, defaultDistrict;
    private String selectedState, selectedDistrict;

    public IndiaStatesData(Context context){
        String json = null;
        try {
            InputStream inputStream = context.getAssets().open("list_districts");
            // available() only sizes the read buffer; reading continues until the end of the stream.
            int size = inputStream.available();
            // A zero estimate would give an empty buffer, and read would then return 0 forever, so
            // the buffer holds at least one byte.
            byte[] buffer = new byte[Math.max(size, 1)];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            inputStream.close();
            json = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
            JSONArray statesArray = (new JSONObject(json)).optJSONArray("states");
            districtsByState = new HashMap<>();
            // A state whose entry fails to parse is logged and left out while the rest still load.
            for (int i =0; i< statesArray.length(); i++){
                try {
                    JSONObject object = statesArray.getJSONObject(i);
                    String state = object.getString("state");
                    Gson gson = new Gson();
                    ArrayList<String> districtsList = new ArrayList<>();
                    JSONArray dist = object.optJSONArray("districts");
                    String[] d = gson.fromJson(dist.toString(), String[].class);
                    districtsList.addAll(Arrays.asList(d));
                    // Sorting ignores case, so [Pune, agra, Delhi] becomes [agra, Delhi, Pune];
                    // the placeholder is then put first, so index 0 of every list is Select
                    // District.
                    Collections.sort(districtsList, String::compareToIgnoreCase);
                    districtsList.add(0, "Select District");
                    districtsByState.put(state, districtsList);
                } catch (JSONException e) {
                    Log.e("IndiaStatesData", "IndiaStatesData: ", e);
                }
            }
        } catch (IOException | JSONException e) {
            Log.e("IndiaStatesData", "IndiaStatesData: ", e);
        }
        defaultState = selectedState = context.getString(R.string.select_state);
        defaultDistrict = selectedDistrict = context.getString(R.string.select_district);
    }

    public List<String> getDistricts(String state){
        if(districtsByState.containsKey(state)) {
            return districtsByState.get(state);
        }
        // Unknown states give a new empty list, not null.
        return new ArrayList<>();
    }

    public String getSelectedDistrict() {
        return selectedDistrict;
    }

    public String getSelectedState() {
        return selectedState;
    }

    public List<String> getStateNames(){
        // Returns a new list in HashMap order, which is not sorted; changing it does not change
        // the map.
        return new ArrayList<>(districtsByState.keySet());
    }

    public void setSelectedDistrict(String selectedDistrict) {
        // Null or empty input restores the default label, so the getter never returns null.
        this.selectedDistrict = selectedDistrict == null || selectedDistrict.isEmpty()? defaultDistrict : selectedDistrict;
    }

    public void setSelectedState(String selectedState) {
        this.selectedState = selectedState == null || selectedState.isEmpty()? defaultState : selectedState;
    }
}
