/*
 * Fetches one worker's detail record from the service and turns JSON array strings into lists of
 * maps for display. getWitkeyDetails is the only method here that makes a network call: it reads
 * the stored UserBean rows through FinalDb, sends the first row's token with the requested id, and
 * copies selected fields of the reply's data object into a map. getMyTag and getMySuccessfulCase
 * only parse a JSON array string they are given. The static db field is reassigned on every
 * getWitkeyDetails call.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.widget.Toast;

import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WitKeyDP {
	
	/**
	 * 获取查看威客详情页数据
	 * 
	 * @param strId
	 * @param context
	 * @return
	 */
	static FinalDb db;
	/**
	 * Returns an empty map unless the reply code is 1000. Codes 1061 and 1062 each show a toast,
	 * and any other code returns silently. getString throws on a missing key and the catch
	 * swallows it, so a reply lacking a field yields a map holding only the fields put before it,
	 * in the order below.
	 */
	public static Map<String,Object> getWitkeyDetails(String strId,Context context){
		Map<String,Object> detailList=new HashMap<String,Object>();
		String urlString =  ConfigInc.getServiceAdress(context)+"user/workerDetail?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String,String>();
		// The token is optional here: with no stored user the request goes out with the id alone.
		if (users.size()>0) {
			params.put("token", users.get(0).getToken());
		}
		
		params.put("id", strId);
		
        try { 
            String strJson = httpUtils.httpGet(urlString, params);  
  
            JSONObject jsonObject = new JSONObject(strJson);  
            String resString = jsonObject.getString("code");
            // 1000 is the success code. The data member is expected to be a JSON object and is
            // rebuilt from its string form.
            if(resString.equals("1000")){
            	 JSONObject jsonData = new JSONObject(jsonObject.getString("data"));  
            	 detailList.put("focused",jsonData.getString("focused"));
            	 detailList.put("nickname",jsonData.getString("nickname"));
            	 detailList.put("avatar",jsonData.getString("avatar"));
            	 detailList.put("tagName",jsonData.getString("tagName"));
            	 // The percent sign is appended here, so a percent of 85 is stored as "85%".
            	 // Callers should not add another.
            	 detailList.put("percent",jsonData.getString("percent")+"%");
            	 detailList.put("taskNum",jsonData.getString("taskNum"));
            	 detailList.put("speed_score",jsonData.getString("speed_score"));
            	 detailList.put("attitude_score",jsonData.getString("attitude_score"));
            	 detailList.put("quality_score",jsonData.getString("quality_score"));
            	 // caseInfo is stored as its string form, so a nested array or object stays as
            	 // unparsed JSON text.
            	 detailList.put("caseInfo",jsonData.getString("caseInfo"));
            }else if (resString.equals("1061")) {
				Toast.makeText(context, "传送参数不能为空", Toast.LENGTH_SHORT).show();
			}else if (resString.equals("1062")) {
				Toast.makeText(context, "传送参数错误", Toast.LENGTH_SHORT).show();
			}
  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return detailList; 
	}
	
	/**
	 * 获取我的标签数据
	 * 
	 * @param str
	 * @return
	 */
	public static List<Map<String, Object>> getMyTag(String str){
		// Each element of the array string becomes its own one-entry map under the key tagname, so
		// ["a","b"] gives two maps. If str is not a valid array, the list comes back empty.
		// Non-string elements are turned into their string form by getString.
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		JSONArray jsonarr;
		try {
			jsonarr = new JSONArray(str);
			for (int i = 0; i < jsonarr.length(); i++) {  
                 HashMap<String, Object> map = new HashMap<String, Object>();  
                 map.put("tagname", jsonarr.getString(i));
                 list.add(map);
             } 
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return list;
		
	}
	
	/**
	 * 获取我的威客案例链接
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<HashMap<String,Object>>  getMySuccessfulCase(String str){
		// Parses a JSON array string of case objects into one map per object, with every value
		// held as a string. If the string is not a valid array, or an object lacks one of the
		// keys, parsing stops there and the maps built so far are returned.
		ArrayList<HashMap<String,Object>> allCateList=new ArrayList<HashMap<String, Object>>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(str);
			if (jsonArray.length() > 0) {  
                 for (int i = 0; i < jsonArray.length(); i++) {  
                        HashMap<String, Object> map = new HashMap<String, Object>();  
                        // 遍历 jsonarray 数组，把每一个对象转成 json 对象  
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id",itemJsonObject.getString("id"));
                        map.put("uid",itemJsonObject.getString("uid"));
                        map.put("desc",itemJsonObject.getString("desc"));
                        map.put("url",itemJsonObject.getString("url"));
                        map.put("title",itemJsonObject.getString("title"));
                        map.put("pic",itemJsonObject.getString("pic"));
                        map.put("cate_id",itemJsonObject.getString("cate_id"));
                        map.put("type",itemJsonObject.getString("type"));
                        map.put("pub_uid",itemJsonObject.getString("pub_uid"));
                        map.put("view_count",itemJsonObject.getString("view_count"));
                        map.put("created_at",itemJsonObject.getString("created_at"));
                        allCateList.add(map); 
       
                 } 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		return allCateList;
		
	}
	
}
