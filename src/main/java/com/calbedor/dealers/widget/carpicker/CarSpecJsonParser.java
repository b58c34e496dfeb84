/*
 * Builds the spec list for one series. A leading id-0 placeholder group comes first, then a group
 * with id 1 holding every entry of "list". The second group is added whatever the return code, so
 * the result always has exactly two sections.
 */
package com.calbedor.dealers.widget.carpicker;

import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarSpecJsonParser extends JsonParser<List<CarGroup>> {

	@Override
	protected List<CarGroup> parseResult(int returncode, String resultJson)
			throws Exception {
		List<CarGroup> carList = new ArrayList<CarGroup>();
		
		//全部车型
		CarGroup sericespec=new CarGroup();
		sericespec.setId(0);
		sericespec.setName("");
		List<Car>  carlist=new ArrayList<Car>();
		Car firstCar=new Car();
		firstCar.setId(0);
		firstCar.setName("全部车型");
		carlist.add(firstCar);
		sericespec.setList(carlist);
		carList.add(sericespec);
		
		List<Car> second = new ArrayList<Car>();
		// A nonzero return code leaves the second group empty instead of failing.
		if (returncode == 0) {
			JSONObject jo = new JSONObject(resultJson);
			JSONArray ja = jo.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject bao = ja.getJSONObject(i);
				Car car = new Car();
				car.setId(bao.getInt("id"));
				car.setName(bao.getString("name"));
				second.add(car);
			}
		}
		CarGroup carSeries2 = new CarGroup();
		carSeries2.setId(1);
		carSeries2.setName("其他");
		carSeries2.setList(second);
		carList.add(carSeries2);
		return carList;
	}

}
