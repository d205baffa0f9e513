/*
 * Downloads the district tree from task/district into the local CityBean table and reads it back
 * filtered by parent id. getCity flattens each top-level entry and its child list into rows
 * carrying upid, cid and name. getCityByPid later picks the rows whose upid equals a given parent
 * id, so it finds nothing until getCity has stored data.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;

import com.welnoria.shuidianke.bean.CityBean;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 下载城市信息操作类
 * 
 * @category com.welnoria.shuidianke.dataprocess
 */
public class CityDP {
	static FinalDb db;

	/***
	 * 下载城市信息
	 * 
	 * @param context
	 */
	public static void getCity(Context context) {
		db = ConfigInc.getCreateDB(context);
		// One CityBean instance is refilled and saved for every entry, parents and children alike.
		CityBean city = new CityBean();
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "task/district";
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String strjson = httpUtils.httpGet(urladress);
			JSONObject jsonObject = new JSONObject(strjson);
			String strCode = jsonObject.getString("code");
			// Any code other than 1000 stores nothing; a failure part way through leaves the rows
			// already saved.
			if (strCode.equals("1000")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
					city.setUpid(itemJsonObject.getInt("upid"));
					city.setCid(itemJsonObject.getInt("id"));
					city.setName(itemJsonObject.getString("name"));
					JSONArray citylist = itemJsonObject.getJSONArray("child");

					// The parent row is saved before its children, which then reuse the same
					// object with their own upid, id and name.
					db.save(city);
					for (int j = 0; j < citylist.length(); j++) {
						JSONObject itemCityJsonObject = citylist.optJSONObject(j);
						city.setUpid(itemCityJsonObject.getInt("upid"));
						city.setCid(itemCityJsonObject.getInt("id"));
						city.setName(itemCityJsonObject.getString("name"));
						db.save(city);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 获取城市信息
	 * 
	 * @param strPid
	 * @param context
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> getCityByPid(
			String strPid, Context context) {
		ArrayList<HashMap<String, Object>> cityList = new ArrayList<HashMap<String, Object>>();
		db = ConfigInc.getCreateDB(context);
		List<CityBean> cityBeans = db.findAll(CityBean.class);
		for (int i = 0; i < cityBeans.size(); i++) {
			// Integer.valueOf runs outside any try, so a non-numeric strPid throws
			// NumberFormatException to the caller; strPid "12" returns each stored row whose upid
			// is 12, in the order findAll gives them.
			if (cityBeans.get(i).getUpid() == Integer.valueOf(strPid)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("cid", cityBeans.get(i).getCid());
				map.put("name", cityBeans.get(i).getName());
				cityList.add(map);
			}
		}
		return cityList;
	}
}
