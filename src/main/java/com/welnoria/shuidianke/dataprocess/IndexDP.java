/*
 * Fetches the home-screen slide list from user/slideInfo and returns one map per slide with
 * ad_file and ad_url keys. A non-1000 code or any exception yields an empty list.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;

import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexDP {
	
	public static ArrayList<HashMap<String, Object>> getIndexImageList(Context context) {
		
		ArrayList<HashMap<String, Object>> imageList = new ArrayList<HashMap<String, Object>>();
		String urlString = ConfigInc.getServiceAdress(context) + "user/slideInfo";
		
		HttpUtils httpUtils = HttpUtils.getInstance();

		try {
			// A plain GET with no token, unlike the requests in HireDP.
			String strJson = httpUtils.httpGet(urlString);

			JSONObject jsonObject = new JSONObject(strJson);
			
			if (jsonObject.getString("code").equals("1000")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// An empty data array produces four identical fixed entries instead of an empty
				// list.
				if(jsonArray.length()==0){
					for (int i = 0; i<4; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ad_file", "https://www.baidu.com/img/baidu_jgylogo3.gif");
						map.put("ad_url", "https://www.baidu.com");
						imageList.add(map);
					}
				}
				else{
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// optJSONObject gives null for a non-object element, and the next
						// getString then throws. That ends the loop, and the list keeps the slides
						// added before it.
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("ad_file", itemJsonObject.getString("ad_file"));
						map.put("ad_url", itemJsonObject.getString("ad_url"));
						imageList.add(map);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageList;
	}

}
