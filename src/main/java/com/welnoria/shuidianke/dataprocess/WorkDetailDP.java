/*
 * Loads a goods item for its detail screen from three shop endpoints: a header summary, the
 * description body and a paged comment list. None of them sends a token. Each passes the item id
 * and type as query parameters, so no stored user is needed. Each method treats code 1000 as
 * success and shows the server message as a toast for any other code. Each returns an empty or
 * partly filled result when the request or parsing throws.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.widget.Toast;

import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作品详情页数据交互
 *
 */
public class WorkDetailDP {
	/**
	 * 获取作品标题下部分内容
	 * @param type
	 * @param shopId
	 * @param context
	 * @return
	 */
	public static Map<String,String> getWorkDetails(String type,String shopId,Context context){
		// The map is filled only on code 1000, in the order below. A missing field keeps the
		// earlier keys and drops the rest.
		Map<String, String> resMap=new HashMap<String, String>();
		String urlString =  ConfigInc.getServiceAdress(context)+"shop/goodContent?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<String,String>();
		params.put("id", shopId);
		params.put("type", type);
        try { 
            String strJson = httpUtils.httpGet(urlString, params);  
            JSONObject jsonObject = new JSONObject(strJson);  
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            if (resCode.equals("1000")) {
            	JSONObject jsondata=new JSONObject(jsonObject.getString("data"));
            	resMap.put("id", jsondata.getString("id"));
            	resMap.put("shop_id", jsondata.getString("shop_id"));
            	resMap.put("title", jsondata.getString("title"));
            	// The price is merged in the same way as in WorkDP, so cash 20 and unit pcs become
            	// "￥ 20/pcs". percent is kept as sent, without the sign that WitKeyDP appends.
            	resMap.put("cash", "￥ "+jsondata.getString("cash")+"/"+jsondata.getString("unit"));
            	resMap.put("cover", jsondata.getString("cover"));
            	resMap.put("sales_num", jsondata.getString("sales_num"));
            	resMap.put("comments_num", jsondata.getString("comments_num"));
            	resMap.put("good_comment", jsondata.getString("good_comment"));
            	resMap.put("uid", jsondata.getString("uid"));
            	resMap.put("percent", jsondata.getString("percent"));
            	resMap.put("city_name", jsondata.getString("city_name"));
            	resMap.put("username", jsondata.getString("username"));
            	resMap.put("speed_score", jsondata.getString("speed_score"));
            	resMap.put("quality_score", jsondata.getString("quality_score"));
            	resMap.put("attitude_score", jsondata.getString("attitude_score"));
			}else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return resMap;
	} 
	
		/**
		 * 获取作品内容
		 * @param type
		 * @param shopId
		 * @param context
		 * @return
		 */
		public static Map<String,String> getWorkContent(String type,String shopId,Context context){
			// Returns only id, shop_id, uid and desc from the goodDetail reply. desc is kept in
			// whatever string form the reply holds, unparsed.
			Map<String, String> resMap=new HashMap<String, String>();
			String urlString =  ConfigInc.getServiceAdress(context)+"shop/goodDetail?";
			HttpUtils httpUtils = HttpUtils.getInstance();
			Map<String, String> params = new HashMap<String,String>();
			params.put("id", shopId);
			params.put("type", type);
	        try { 
	            String strJson = httpUtils.httpGet(urlString, params);  
	            JSONObject jsonObject = new JSONObject(strJson);  
	            String resCode = jsonObject.getString("code");
	            String resMsg = jsonObject.getString("message");
	            if (resCode.equals("1000")) {
	            	JSONObject jsondata=new JSONObject(jsonObject.getString("data"));
	            	resMap.put("id", jsondata.getString("id"));
	            	resMap.put("shop_id", jsondata.getString("shop_id"));
	            	resMap.put("uid", jsondata.getString("uid"));
	            	resMap.put("desc", jsondata.getString("desc"));
				}else {
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	        return resMap;
		}
		
		/**
		 * 获取评价信息
		 * @param type
		 * @param shopId
		 * @param intSorts
		 * @param page
		 * @param context
		 * @return
		 */
		public static ArrayList<HashMap<String, Object>> getWorkEvsluate(String type,String shopId,int intSorts,int page,Context context){
				// Builds one row per comment on the requested page. Each row also carries the
				// good, middle and bad counts from the enclosing data object, so any row can show
				// the summary on its own.
				ArrayList<HashMap<String, Object>> taskList=new ArrayList<HashMap<String,Object>>();
				String urlString =  ConfigInc.getServiceAdress(context)+"shop/goodComment?";
				HttpUtils httpUtils = HttpUtils.getInstance();
				Map<String, String> params = new HashMap<String,String>();
				params.put("id", shopId);
				params.put("type", type);
				// A sort value of zero or below leaves sorts out of the query, while page is
				// always sent.
				if (intSorts>0) {
						params.put("sorts",""+intSorts);
				}
				params.put("page",""+page);
		        try { 
		        	String strJson = httpUtils.httpGet(urlString, params);  
		        	JSONObject jsonObject = new JSONObject(strJson);  
		        	String resCode = jsonObject.getString("code");
		        	String resMsg = jsonObject.getString("message");
		        	// data is parsed only on success, so a failure reply without an object in
		        	// data still shows its message.
		        	if (resCode.equals("1000")) {
		        		String resData = jsonObject.getString("data");
		        		JSONObject jsondata=new JSONObject(resData);
		        		// The exact text [] is skipped because it is an array, not the object the
		        		// next line expects. That case returns an empty list without a toast.
		        		if (!jsondata.getString("commentInfo").equals("[]")) {
		        			JSONObject jsonInfo=new JSONObject(jsondata.getString("commentInfo"));
		        			JSONArray jsonArray=jsonInfo.getJSONArray("data");
		        			if (jsonArray.length() > 0) {
		        				for (int i = 0; i < jsonArray.length(); i++) {  
		        					HashMap<String, Object> map = new HashMap<String, Object>();  
		        					// 遍历 jsonarray 数组，把每一个对象转成 json 对象  
		        					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
		        					map.put("id", itemJsonObject.getString("id"));
		        					map.put("uid", itemJsonObject.getString("uid"));
		        					map.put("comment_desc", itemJsonObject.getString("comment_desc"));
		        					// Keeps the first ten characters, so a value shaped like
		        					// yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd. A shorter value
		        					// throws, the catch swallows it, and the list keeps only the
		        					// rows built before it.
		        					map.put("created_at", itemJsonObject.getString("created_at").substring(0, 10));
		        					map.put("name", itemJsonObject.getString("name"));
		        					map.put("avatar", itemJsonObject.getString("avatar"));
		        					map.put("total_score", itemJsonObject.getString("total_score"));
		        					map.put("cash", "￥ "+itemJsonObject.getString("cash")+"/"+itemJsonObject.getString("unit"));
		        					map.put("good_num", jsondata.getString("good_num"));
		        					map.put("middle_num", jsondata.getString("middle_num"));
		        					map.put("bad_num", jsondata.getString("bad_num"));
		        					taskList.add(map); 
		        				}
		        			}
		        		}
		        	}else {
		        		Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
		        	}
		        } catch (Exception e) {  
		        	e.printStackTrace();  
		        }  
		        return taskList;
		}
}
