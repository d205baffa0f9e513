/*
 * Fetches category listings from the server and flattens each JSON item into a HashMap list for
 * display. Both methods send cate_id in a GET through HttpUtils and parse only replies whose code
 * is 1000. On other codes or on errors they return an empty or partial list rather than throwing.
 * serviceByCate also sends page and unwraps its array one level deeper; taskByCate reads its array
 * straight from data.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;

import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类数据操作类
 * 
 * @category com.welnoria.shuidianke.dataprocess
 */
public class ClassifyDP {

	/***
	 * 产品分类加载数据
	 * 
	 * @param strCate
	 * @param page
	 * @param context
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> serviceByCate(
			String strCate, Integer page, Context context) {
		ArrayList<HashMap<String, Object>> aliList = new ArrayList<HashMap<String, Object>>();
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "user/serviceByCate?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("cate_id", strCate);
		// page + "" turns the Integer into text; a null page is sent as the text null.
		params.put("page", page + "");
		try {
			String strjson = httpUtils.httpGet(urladress, params);
			JSONObject jsonObject = new JSONObject(strjson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				// The data field holds an object whose own data field is the item array, so two
				// levels are unwrapped here.
				JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
				JSONArray jsonArray = jsonObject1.getJSONArray("data");

				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
					map.put("tags_id", itemJsonObject.getString("tags_id"));
					// Keys are renamed to the recommend_* names that GoodDP.getGoodList also
					// produces, so both lists share one map shape; tags stays as the raw JSON
					// text.
					map.put("recommend_id", itemJsonObject.getString("id"));
					map.put("recommend_name", itemJsonObject.getString("name"));
					map.put("recommend_pic", itemJsonObject.getString("avatar"));
					map.put("percent", itemJsonObject.getString("percent"));
					map.put("tags", itemJsonObject.getString("tags"));
					aliList.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aliList;
	}
	
	/***
	 * 任务分类加载数据
	 * 
	 * @param strCate
	 * @param page
	 * @param context
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> taskByCate(
			String strCate, Integer page, Context context) {
		ArrayList<HashMap<String, Object>> aliList = new ArrayList<HashMap<String, Object>>();
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "task/taskByCate?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("cate_id", strCate);
		try {
			String strjson = httpUtils.httpGet(urladress, params);
			JSONObject jsonObject = new JSONObject(strjson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				// Here data is the item array itself, one level shallower than in serviceByCate.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
					map.put("id", itemJsonObject.getString("id"));
					map.put("title", itemJsonObject.getString("title"));
					map.put("bounty", itemJsonObject.getString("bounty"));
					// substring(0, 10) keeps the first ten characters of created_at; a shorter
					// value throws, and the catch returns the items mapped before it.
					map.put("created_at", itemJsonObject.getString("created_at")
							.substring(0, 10));
					map.put("view_count", itemJsonObject.getString("view_count"));
					map.put("delivery_count", itemJsonObject.getString("delivery_count"));
					aliList.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aliList;
	}
}
