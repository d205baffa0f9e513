/*
 * Sends buyer and seller order actions to the service and reduces each JSON reply to a map or a
 * string. Every method first reads the stored UserBean rows through FinalDb into the shared static
 * db field and sends the first row's token, so a stored user is needed for any call to succeed.
 * Each reply carries a code and a message. 1000 means success, and only then is the data object
 * read. The order_id that buyGoods returns is the value the payment, detail, confirm, rights,
 * comment and getComment calls send as order_id.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 作品数据交互
 *
 */
public class WorkDP {
	static Intent intent;
	/**
	 * 立即购买
	 */
	static FinalDb db;
	/**
	 * Returns code and msg, plus order_id for code 1000. If the request or parsing throws before
	 * code is put, the map stays empty, so callers should treat a missing code as a failed call.
	 * On success, a data object without order_id leaves code in the map but neither order_id nor
	 * msg, because code is put first.
	 */
	public static Map<String,String> buyGoods(String strId,Context context){
		Map<String, String> resMap=new HashMap<String, String>();
		String urlString =  ConfigInc.getServiceAdress(context)+"user/buyGoods?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String,String>();
		// users.get(0) runs before the try here, so an empty user table makes this call throw
		// instead of returning an empty map.
		params.put("token", users.get(0).getToken());
		params.put("goods_id", strId);
        try { 


            String strJson = httpUtils.httpGet(urlString, params);  
            JSONObject jsonObject = new JSONObject(strJson);  
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            // data is parsed only on success, so a failure reply without an object in data still
            // gives its code and msg.
            if (resCode.equals("1000")) {
            	JSONObject jsondata=new JSONObject(jsonObject.getString("data"));
            	resMap.put("code", resCode);
            	resMap.put("order_id", jsondata.getString("order_id"));
            	resMap.put("msg", resMsg);
			}else {
				resMap.put("code", resCode);
				resMap.put("msg", resMsg);
			}
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return resMap;  
	}
	/**
	 * 订单确认
	 */
	public static Map<String,String> cashPayGoods(String orderId,int intType,String strPwd,Context context){
		// Posts the confirmation as form pairs through executeRequest rather than as a query
		// string. The map holds only code and msg, both copied whatever the code is. It stays
		// empty if the request or parsing throws.
		Map<String, String> resMap=new HashMap<String, String>();
		String urlString =  ConfigInc.getServiceAdress(context) + "user/cashPayGoods"  ;
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_id", orderId));
		// The int pay type is sent as decimal text, so 2 becomes "2".
		params.add(new BasicNameValuePair("pay_type", ""+intType));
		params.add(new BasicNameValuePair("password", strPwd));
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
        try { 
            String strJson = httpUtils.executeRequest(urlString, params);  
            JSONObject jsonObject = new JSONObject(strJson);  
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            resMap.put("code", resCode);
            resMap.put("msg", resMsg);
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return resMap;  
	}
	/**
	 * 第三方支付
	 * @param orderId
	 * @param strType
	 * @param context
	 * @return
	 */
	public static String ThirdCashGoodsPay(String orderId, String strType,Context context) {
		// Returns the payment parameter string for code 1000. It returns null for any other code
		// or after any exception, so null is the failure signal for callers.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		String strRes = null;
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/ThirdCashGoodsPay?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("pay_type", strType);
		params.put("token", users.get(0).getToken().toString());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			Log.e("strJson", strJson);
			JSONObject jsonObject = new JSONObject(strJson);
			if((jsonObject.getString("code")).equals("1000")){
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				// Only the exact, case-sensitive value alipay reads payParam. Every other pay type
				// reads params, so an unlisted type also ends with params, or null if that key is
				// absent.
				if (strType.equals("alipay")) {
					strRes=jsondata.getString("payParam");
				}else {
					strRes=jsondata.getString("params");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRes;
	}
	/**
	 * 订单详情获取
	 */
	public static Map<String,String> buyGoodsDetail(String strId,Context context){
		// Fills the map only for code 1000. Any other code shows the server message as a toast and
		// returns an empty map. A missing field stops copying at that point and keeps the keys put
		// before it.
		Map<String, String> resMap=new HashMap<String, String>();
		String urlString =  ConfigInc.getServiceAdress(context)+"user/buyGoodsDetail?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String,String>();
		params.put("order_id", strId);
		params.put("token", users.get(0).getToken());
        try { 
            String strJson = httpUtils.httpGet(urlString, params);  
            JSONObject jsonObject = new JSONObject(strJson);  
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            if (resCode.equals("1000")) {
            	JSONObject jsondata=new JSONObject(jsonObject.getString("data"));
            	resMap.put("id", jsondata.getString("id"));
            	resMap.put("buy_uid", jsondata.getString("buy_uid"));
            	// cash and unit are merged into one display string, so cash 20 and unit pcs give
            	// "￥ 20/pcs". No separate unit key is kept.
            	resMap.put("cash", "￥ "+jsondata.getString("cash")+"/"+jsondata.getString("unit"));
            	resMap.put("status", jsondata.getString("status"));
            	resMap.put("goods_id", jsondata.getString("goods_id"));
            	resMap.put("title", jsondata.getString("title"));
            	resMap.put("sales_num", jsondata.getString("sales_num"));
            	resMap.put("uid", jsondata.getString("uid"));
            	resMap.put("shop_id", jsondata.getString("shop_id"));
            	resMap.put("address", jsondata.getString("address"));
            	resMap.put("button_status", jsondata.getString("button_status"));
            	resMap.put("attachment", jsondata.getString("attachment"));
            	resMap.put("cover", jsondata.getString("cover"));
            	resMap.put("username", jsondata.getString("username"));
			}else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return resMap;  
	}
	/**
	 * 确认收货
	 * @param strId
	 * @param context
	 * @return
	 */
	public static String confirmGoods(String strId,Context context){
		// Returns "1000" on success and the server message otherwise, so callers test for equality
		// with "1000". null means the request or parsing threw.
		String res = null;
		String urlString =  ConfigInc.getServiceAdress(context)+"user/confirmGoods?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String,String>();
		params.put("order_id", strId);
		params.put("token", users.get(0).getToken());
        try { 
            String strJson = httpUtils.httpGet(urlString, params);  
            Log.e(strJson, ""+strJson);
            JSONObject jsonObject = new JSONObject(strJson);  
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            if (resCode.equals("1000")) {
            	res=resCode;
			}else {
				res=resMsg;
			}
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return res;  
	}
	/**
	 * 申请维权
	 * @param strId
	 * @param intType
	 * @param strDesc
	 * @param context
	 * @return
	 */
	public static String rightGoods(String strId,int intType,String strDesc,Context context){
		// Sends the claim as a multipart POST so the free-text desc travels as UTF-8 form data.
		// The result follows confirmGoods: "1000", the server message, or null after an exception.
		String res = null;
		String urlString =  ConfigInc.getServiceAdress(context)+"user/rightGoods";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		MultipartEntity multipart = new MultipartEntity();
      //设置UTF-8编码方式上传key-string
		try {
			// Here users.get(0) sits inside the try, so with no stored user this method returns
			// null instead of throwing.
			multipart.addPart("token",new StringBody(users.get(0).getToken(),Charset.forName("UTF-8")));
			multipart.addPart("order_id",new StringBody(strId,Charset.forName("UTF-8")));
			multipart.addPart("type",new StringBody(""+intType,Charset.forName("UTF-8")));
			multipart.addPart("desc",new StringBody(strDesc,Charset.forName("UTF-8")));
			String strJson = httpUtils.httpPost(urlString, multipart);  
        	JSONObject jsonObject = new JSONObject(strJson);  
        	String resCode = jsonObject.getString("code");
        	String resMsg = jsonObject.getString("message");
        	if (resCode.equals("1000")) {
        		res=resCode;
        	}else {
        		res=resMsg;
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return res;  
	}
	/**
	 * 评价
	 * @param strId
	 * @param intType
	 * @param strDesc
	 * @param speed
	 * @param quality
	 * @param attitude
	 * @param context
	 * @return
	 */
	public static String commentGoods(String strId,int intType,String strDesc,float speed,float quality,float attitude,Context context){
		// Uses the same multipart POST and the same "1000", message or null result as rightGoods,
		// with the three scores added as extra parts.
		String res = null;
		String urlString =  ConfigInc.getServiceAdress(context)+"user/commentGoods";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		MultipartEntity multipart = new MultipartEntity();
      //设置UTF-8编码方式上传key-string
		try {
			multipart.addPart("token",new StringBody(users.get(0).getToken(),Charset.forName("UTF-8")));
			multipart.addPart("order_id",new StringBody(strId,Charset.forName("UTF-8")));
			multipart.addPart("type",new StringBody(""+intType,Charset.forName("UTF-8")));
			multipart.addPart("desc",new StringBody(strDesc,Charset.forName("UTF-8")));
			// Floats are sent in Java's decimal form, so 4.5f goes as "4.5" and a whole 5f as
			// "5.0", not "5".
			multipart.addPart("speed_score",new StringBody(""+speed,Charset.forName("UTF-8")));
			multipart.addPart("quality_score",new StringBody(""+quality,Charset.forName("UTF-8")));
			multipart.addPart("attitude_score",new StringBody(""+attitude,Charset.forName("UTF-8")));
			String strJson = httpUtils.httpPost(urlString, multipart);  
        	JSONObject jsonObject = new JSONObject(strJson);  
        	String resCode = jsonObject.getString("code");
        	String resMsg = jsonObject.getString("message");
        	if (resCode.equals("1000")) {
        		res=resCode;
        	}else {
        		res=resMsg;
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return res;  
	}
	/**
	 * 卖出东西详情
	 */
	public static Map<String,String> saleGoodsDetail(String strId,Context context){
		// Does the same as buyGoodsDetail for the saleGoodsDetail path: the same success and toast
		// handling and the same merged cash string. It copies avatar and comment instead of
		// button_status and attachment.
		Map<String, String> resMap=new HashMap<String, String>();
		String urlString =  ConfigInc.getServiceAdress(context)+"user/saleGoodsDetail?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String,String>();
		params.put("order_id", strId);
		params.put("token", users.get(0).getToken());
        try { 
            String strJson = httpUtils.httpGet(urlString, params);  
            JSONObject jsonObject = new JSONObject(strJson);  
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            if (resCode.equals("1000")) {
            	JSONObject jsondata=new JSONObject(jsonObject.getString("data"));
            	resMap.put("id", jsondata.getString("id"));
            	resMap.put("buy_uid", jsondata.getString("buy_uid"));
            	resMap.put("cash", "￥ "+jsondata.getString("cash")+"/"+jsondata.getString("unit"));
            	resMap.put("status", jsondata.getString("status"));
            	resMap.put("goods_id", jsondata.getString("goods_id"));
            	resMap.put("title", jsondata.getString("title"));
            	resMap.put("sales_num", jsondata.getString("sales_num"));
            	resMap.put("uid", jsondata.getString("uid"));
            	resMap.put("shop_id", jsondata.getString("shop_id"));
            	resMap.put("address", jsondata.getString("address"));
            	resMap.put("cover", jsondata.getString("cover"));
            	resMap.put("username", jsondata.getString("username"));
            	resMap.put("avatar", jsondata.getString("avatar"));
            	// comment is stored as its string form, so a nested object reaches the caller as
            	// JSON text to be parsed there.
            	resMap.put("comment", jsondata.getString("comment"));
			}else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return resMap;  
	}
	/**
	 * 获取评论
	 * @param strId
	 * @param context
	 * @return
	 */
	public static Map<String,String> getComment(String strId,Context context){
		// Returns the comment fields for code 1000. Otherwise it toasts the server message and
		// returns an empty map, and after an exception it returns the keys filled so far.
		Map<String, String> resMap=new HashMap<String, String>();
		String urlString =  ConfigInc.getServiceAdress(context)+"user/getComment?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String,String>();
		// Concatenating with an empty string turns a null token into the text "null" rather than
		// leaving a null value in the query map.
		params.put("token", ""+users.get(0).getToken());
		params.put("order_id", strId);
        try { 
            String strJson = httpUtils.httpGet(urlString, params);  
            JSONObject jsonObject = new JSONObject(strJson);  
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            Log.e("strJson", strJson);
            if (resCode.equals("1000")) {
            	JSONObject jsondata=new JSONObject(jsonObject.getString("data"));
            	resMap.put("id", jsondata.getString("id"));
            	resMap.put("goods_id", jsondata.getString("goods_id"));
            	resMap.put("uid", jsondata.getString("uid"));
            	resMap.put("comment_by", jsondata.getString("comment_by"));
            	resMap.put("speed_score", jsondata.getString("speed_score"));
            	resMap.put("quality_score", jsondata.getString("quality_score"));
            	resMap.put("attitude_score", jsondata.getString("attitude_score"));
            	resMap.put("comment_desc", jsondata.getString("comment_desc"));
            	resMap.put("type", jsondata.getString("type"));
            	resMap.put("created_at", jsondata.getString("created_at"));
            	resMap.put("name", jsondata.getString("name"));
            	resMap.put("avatar", jsondata.getString("avatar"));
			}else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return resMap;  
	}
}
