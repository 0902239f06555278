/*
 * Holds a JSON string and parses it on demand, either as one object or as an array of objects.
 * Parse errors come back as null instead of a thrown JSONException.
 */
package zz.cn.appimbkm.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    private String json;

    public JSONParser(String json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject[] getJSONObjectArray() {
        try {
            JSONArray array = new JSONArray(json);
            // An empty array gives a zero-length result. An element that is not an object throws
            // JSONException, so the whole call returns null rather than a partial array.
            JSONObject[] objects = new JSONObject[array.length()];
            for (int i = 0; i < array.length(); i++) {
                objects[i] = array.getJSONObject(i);
            }
            return objects;
        } catch (JSONException e) {
            return null;
        }
    }
}
