/*
 * Builds alphabetised groups of salespeople from the response's list array.
 * PinyinUtil.toPinyinFirst turns each record's sname into a group name. The map collects Sales
 * under that name, while groupNamesList records each distinct name once. The names are then
 * sorted, a leading # group is moved to the end, and the groups are emitted in that order.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.util.PinyinUtil;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顾问列表
 */
public class SalesGroupJsonParser extends JsonParser<ArrayList<SalesGroup>>  {
    @Override
    protected ArrayList<SalesGroup> parseResult(int returncode, String resultJson) throws Exception {
        ArrayList<SalesGroup> saleses = new ArrayList<SalesGroup>();
        Map<String, SalesGroup> hashMap= new HashMap<String,SalesGroup>();
        List<String> groupNamesList= new ArrayList<String>();
        if (returncode == 0) {
            JSONObject json = new JSONObject(resultJson);
            JSONArray jarr = json.getJSONArray("list");
            int count = jarr.length();
            for (int i = 0; i < count; i++) {
                JSONObject o = jarr.getJSONObject(i);
                // 求首字母
                String gName = PinyinUtil.toPinyinFirst(o.getString("sname"));
                // The first time a name is seen, its group is created and the name is remembered
                // in groupNamesList, because the HashMap has no iteration order.
                if (!hashMap.containsKey(gName)){
                    SalesGroup sGroup=new SalesGroup();
                    sGroup.setGroupName(gName);
                    sGroup.setSalesList(new ArrayList<Sales>());
                    hashMap.put(gName, sGroup);
                    groupNamesList.add(gName);
                }
                Sales sales = new Sales();
                sales.setSid(o.getInt("sid"));
                sales.setSname(o.getString("sname"));
                sales.setSex(o.getInt("sex"));
                hashMap.get(gName).getSalesList().add(sales);
            }
            // Sorts in natural String order; keys Z, A and # give [#, A, Z], and the step below
            // turns that into [A, Z, #].
            Collections.sort(groupNamesList);
            //把“#”组移到最后
            if(!groupNamesList.isEmpty() && "#".equals(groupNamesList.get(0))){
                groupNamesList.remove(0);
                groupNamesList.add("#");
            }
            //数据排序
            for(String  groupName:groupNamesList){
                saleses.add(hashMap.get(groupName));
            }
            return saleses;
        }
        return saleses;
    }
}
