/*
 * Reads the Id of the first element of the response's list array as an integer, and returns -1
 * when returncode is non-zero.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowupJsonParser extends JsonParser<Integer> {
    @Override
    protected Integer parseResult(int returncode, String resultJson) throws Exception {
        int remoteid = -1;
        if (returncode == 0) {
            JSONObject json = new JSONObject(resultJson);

            JSONArray jarr = json.getJSONArray("list");
            if (jarr != null) {
                // Only index 0 is read, so extra elements are ignored; an empty list makes
                // org.json throw JSONException out of parseResult.
                JSONObject tmeobj = jarr.getJSONObject(0);
                remoteid = tmeobj.getInt("Id");
            }
        }
        return remoteid;
    }
}
