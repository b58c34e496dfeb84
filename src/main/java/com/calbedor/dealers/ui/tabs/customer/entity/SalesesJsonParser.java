/*
 * Converts the response's list array into a flat list of Sales that holds only sid and sname, in
 * array order. Unlike SalesGroupJsonParser, it does no grouping and leaves sex unset.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesesJsonParser extends JsonParser<ArrayList<Sales>> {
    @Override
    protected ArrayList<Sales> parseResult(int returncode, String resultJson) throws Exception {
        ArrayList<Sales> saleses = new ArrayList<Sales>();
        // A non-zero returncode returns an empty list, never null.
        if (returncode == 0) {
            JSONObject json = new JSONObject(resultJson);
            JSONArray jarr = json.getJSONArray("list");
            int count = jarr.length();
            for (int i = 0; i < count; i++) {
                Sales s = new Sales();
                JSONObject o = jarr.getJSONObject(i);
                s.setSid(o.getInt("sid"));
                s.setSname(o.getString("sname"));
                saleses.add(s);
            }
            return saleses;
        }
        return saleses;
    }
}
