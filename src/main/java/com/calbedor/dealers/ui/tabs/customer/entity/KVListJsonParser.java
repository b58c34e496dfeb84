/*
 * Turns the response's list array into KV objects, one per element in array order, copying each
 * element's key and value strings.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KVListJsonParser extends JsonParser<List<KV>> {
    @Override
    protected List<KV> parseResult(int returncode, String resultJson) throws Exception {

        List<KV> data = new ArrayList<KV>();
        // Any non-zero returncode yields an empty list rather than null. With code 0, an element
        // lacking key or value makes getString throw, and duplicate keys are kept as separate
        // entries.
        if (returncode == 0) {
            JSONObject json = new JSONObject(resultJson);
            JSONArray jarr = json.getJSONArray("list");
            for(int i=0;i<jarr.length();i++){
                KV kv=new KV();
                JSONObject o = jarr.getJSONObject(i);
                kv.setDataKey(o.getString("key"));
                kv.setDataValue(o.getString("value"));
                data.add(kv);
            }
            return data;
        }
        return data;
    }
}
