/*
 * Builds an InvoiceEntity from the first object of the response's "list" array. A nonzero return
 * code gives null, while a zero code gives an entity even when the body is null or the list is
 * empty.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceDetailJsonParser extends JsonParser<InvoiceEntity> {

	@Override
	protected InvoiceEntity parseResult(int returncode, String resultJson) throws Exception {
		InvoiceEntity data=null;
        if (returncode==0){
        	data=new InvoiceEntity();
			if (resultJson!=null){		        	
		        JSONObject jas=new JSONObject(resultJson);	        
		        JSONArray jalist=jas.getJSONArray("list");
		        if (jalist.length()>0){
		        	// Several JSON keys differ from the setters they feed: customerphone goes to
		        	// phone, name to customerName, specname to spec, dealtime to cjTime and
		        	// photourl to invoiceUrl. A missing key makes org.json throw, and the
		        	// exception leaves parseResult.
		        	data.setId(jalist.getJSONObject(0).getInt("id"));
		        	data.setCid(jalist.getJSONObject(0).getInt("cid"));
		        	data.setPhone(jalist.getJSONObject(0).getString("customerphone"));
		        	data.setCustomerName(jalist.getJSONObject(0).getString("name"));
		        	data.setVin(jalist.getJSONObject(0).getString("vin"));
		        	data.setSpec(jalist.getJSONObject(0).getString("specname"));
		        	data.setCjTime(jalist.getJSONObject(0).getString("dealtime"));
		        	data.setInvoiceUrl(jalist.getJSONObject(0).getString("photourl"));
		        	data.setBrandid(jalist.getJSONObject(0).getInt("brandid"));
		        	data.setBrandname(jalist.getJSONObject(0).getString("brandname"));
		        	data.setSeriesid(jalist.getJSONObject(0).getInt("seriesid"));
		        	data.setSeriersname(jalist.getJSONObject(0).getString("seriesname"));
		        	data.setSpecid(jalist.getJSONObject(0).getInt("specid"));
		        }
			}
        }
	    return data;
	}

}
