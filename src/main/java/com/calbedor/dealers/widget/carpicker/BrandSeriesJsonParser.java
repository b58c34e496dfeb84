/*
 * Turns a brand/series JSON response into the sections the car picker shows. Each object in "list"
 * becomes a CarGroup (a brand), and the entries of its "serieslist" become that group's cars. A
 * fixed group with id 0 holding one id-0 entry always comes first, so the result is never empty,
 * even when nothing is parsed.
 */
package com.calbedor.dealers.widget.carpicker;

import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandSeriesJsonParser extends JsonParser<List<CarGroup>> {

	@Override
	protected List<CarGroup> parseResult(int returncode, String resultJson)
			throws Exception {
		List<CarGroup> carSeriesList = new ArrayList<CarGroup>();
		
		//全部车系
		CarGroup brandserises = new CarGroup();
		brandserises.setId(0);
		brandserises.setName("");
		List<Car> first = new ArrayList<Car>();
		Car firstCar = new Car();
		firstCar.setId(0);
		firstCar.setName("全部车系");
		first.add(firstCar);
		brandserises.setList(first);
		carSeriesList.add(brandserises);
		
		// Only a zero return code is parsed. Any other code returns just the leading placeholder
		// group.
		if (returncode == 0) {
			JSONObject jo = new JSONObject(resultJson);
			JSONArray ja = jo.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject bo = ja.getJSONObject(i);
				CarGroup carSeries = new CarGroup();
				carSeries.setId(bo.getInt("id"));
				carSeries.setName(bo.getString("name"));
				
				JSONArray ba = bo.getJSONArray("serieslist");
				List<Car> carList = new ArrayList<Car>();
				for (int j = 0; j < ba.length(); j++) {
					Car car = new Car();
					JSONObject bao = ba.getJSONObject(j);
					car.setId(bao.getInt("id"));
					car.setName(bao.getString("name"));
					carList.add(car);
				}
				carSeries.setList(carList);
				carSeriesList.add(carSeries);
			}
		}
		return carSeriesList;
	}

}
