/*
 * Loads product listings from the server and turns each JSON item into a HashMap keyed for list
 * display. getIndexGood fetches the hot list with no parameters and reduces each item's tag
 * objects to their tag_name strings. getGoodList pages through the service list with at most one
 * filter and keeps the tags as raw text. Both parse only replies with code 1000, print errors
 * instead of throwing them, and return whatever items were mapped before a failure.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.util.Log;

import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;
import com.welnoria.shuidianke.utils.StrFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品数据操作类
 * 
 * @category com.welnoria.shuidianke.dataprocess
 */
public class GoodDP {

	/***
	 * 获取首页热门产品信息
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> getIndexGood(Context context) {
		// 创建集合对象
		ArrayList<HashMap<String, Object>> aliList = new ArrayList<HashMap<String, Object>>();
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "user/hotService";
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String strjson = httpUtils.httpGet(urladress);
			JSONObject jsonObject = new JSONObject(strjson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");

				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
					map.put("id", itemJsonObject.getString("id"));
					map.put("recommend_id", itemJsonObject.getString("recommend_id"));
					map.put("recommend_name", itemJsonObject.getString("recommend_name"));
					map.put("recommend_pic", itemJsonObject.getString("recommend_pic"));
					map.put("percent", itemJsonObject.getString("percent"));
					// getJSONArray throws if tags is missing or not an array, which ends the loop
					// through the catch with the items mapped so far.
					JSONArray jsontags = itemJsonObject.getJSONArray("tags");
					// With no tags the stored value is the String "[]"; otherwise it is a
					// JSONArray of names, so a reader must accept either type, though both print
					// as JSON array text.
					if (jsontags.length() <= 0) {
						map.put("tags", "[]");
					} else {
						JSONArray tagNames = new JSONArray();
						for (int j = 0; j < jsontags.length(); j++) {
							JSONObject itemJsonObject2 = jsontags.optJSONObject(j);
							// Keeps only the tag_name of each tag object:
							// [{"tag_name":"a"},{"tag_name":"b"}] becomes ["a","b"].
							tagNames.put(itemJsonObject2.getString("tag_name"));
						}
						Log.e("tagNames", tagNames + "");
						map.put("tags", tagNames);
					}
					aliList.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aliList;
	}

	/**
	 * 获取产品信息列表
	 * 
	 * @param page
	 * @param type
	 * @param category
	 * @param strName
	 * @param context
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> getGoodList(int page,
			int type, int category, String strName, Context context) {
		// 创建集合对象
		ArrayList<HashMap<String, Object>> aliList = new ArrayList<HashMap<String, Object>>();
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "user/serviceList?";
		HttpUtils httpUtils = HttpUtils.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		// Filters are exclusive and checked in the order type, category, name: type 2 with
		// category 5 sends only type=2. name is sent only when both numbers are 0 and
		// StrFormat.formatStr accepts it.
		if (type != 0) {
			params.put("type", String.valueOf(type));
		} else if (category != 0) {
			params.put("category", String.valueOf(category));
		} else if (StrFormat.formatStr(strName)) {
			params.put("name", strName);
		}
		try {
			String strjson = httpUtils.httpGet(urladress, params);
			JSONObject jsonObject = new JSONObject(strjson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				// The data field wraps the paged result, whose own data field is the item array.
				JSONObject jsonObjData = new JSONObject(
						jsonObject.getString("data"));
				JSONArray jsonArray = jsonObjData.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
					// Maps the same fields as ClassifyDP.serviceByCate under the same recommend_*
					// keys, without tags_id.
					map.put("recommend_id", itemJsonObject.getString("id"));
					map.put("recommend_name", itemJsonObject.getString("name"));
					map.put("recommend_pic", itemJsonObject.getString("avatar"));
					map.put("percent", itemJsonObject.getString("percent"));
					map.put("tags", itemJsonObject.getString("tags"));
					Log.e("tags", itemJsonObject.getString("tags"));
					aliList.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aliList;
	}
}
