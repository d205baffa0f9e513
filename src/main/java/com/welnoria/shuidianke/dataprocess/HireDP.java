/*
 * Sends the hire-order requests to the server and turns each JSON reply into a map or a string for
 * the caller. Each static method follows the same path. It opens the local database through
 * ConfigInc, takes the token of the first stored UserBean, and builds either a multipart body,
 * form pairs or query parameters. It then calls the shared HttpUtils instance on the calling
 * thread and treats a reply code of "1000" as success. Exceptions from the request or the parsing
 * are printed and swallowed, so callers see an empty map, a null or a partly filled result instead
 * of an exception.
 */
package com.welnoria.shuidianke.dataprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.eventbean.TestEvent;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;
import com.welnoria.shuidianke.utils.StrFormat;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class HireDP {
	
	static Intent intent;
	/**
	 * Shared static database handle. Every method reassigns it from ConfigInc.getCreateDB before
	 * reading users, so it always holds the handle for the most recent caller's context.
	 */
	static FinalDb db;

	//发布订单提交
	public static Map<String, String> createEmploy(String strTitle, String strDesc,
                      String strPhone, String strDelivery, String strBounty, String strUid, String strFile, String strServiceId, Context context) {
		
		// Stays empty if anything inside the try throws, so a map without a "code" key means the
		// request never completed.
		Map<String, String> resMap = new HashMap<String, String>();
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/createEmploy";

		HttpUtils httpUtils = HttpUtils.getInstance();

		db = ConfigInc.getCreateDB(context);

		// With no stored user, get(0) below throws inside the try, and the method returns the
		// empty map.
		List<UserBean> users =db.findAll(UserBean.class);

		// Every text part is encoded as UTF-8, so non-ASCII titles and descriptions reach the
		// server unchanged.
		MultipartEntity multipart = new MultipartEntity();

		try {
			
			multipart.addPart("token", new StringBody(users.get(0).getToken(),Charset.forName("UTF-8")));

			multipart.addPart("title", new StringBody(strTitle,Charset.forName("UTF-8")));
			multipart.addPart("desc", new StringBody(strDesc,Charset.forName("UTF-8")));
			multipart.addPart("phone", new StringBody(strPhone,Charset.forName("UTF-8")));
			multipart.addPart("delivery_deadline", new StringBody(strDelivery,Charset.forName("UTF-8")));
			multipart.addPart("bounty", new StringBody(strBounty,Charset.forName("UTF-8")));
			multipart.addPart("employee_uid", new StringBody(strUid,Charset.forName("UTF-8")));
			
			// file_id and service_id are optional parts, added only when StrFormat.formatStr
			// accepts the value; the other six parts are always sent.
			if(StrFormat.formatStr(strFile)){
				multipart.addPart("file_id", new StringBody(strFile,Charset.forName("UTF-8")));
			}
			
			if(StrFormat.formatStr(strServiceId)){
				multipart.addPart("service_id", new StringBody(strServiceId,Charset.forName("UTF-8")));
			}
			
			String strJson = httpUtils.httpPost(urlString,multipart);
			
			JSONObject jsonObject = new JSONObject(strJson); 
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			// On success, data is parsed as an object carrying the new employ_id and order_id,
			// which are copied beside code and msg.
			if(resCode.equals("1000")){
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				resMap.put("code", resCode);
				resMap.put("employ_id", jsondata.getString("employ_id"));
				resMap.put("order_id", jsondata.getString("order_id"));
				resMap.put("msg", resMsg);
			}else{
				// On any other code, data is read as an array and its first element becomes msg in
				// place of the top-level message.
				JSONArray jsondata = new JSONArray(jsonObject.getString("data"));
				resMap.put("code", resCode);
				resMap.put("msg", jsondata.get(0).toString());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resMap;
	}
	
	//现金支付
	public static Map<String, String> cashPayEmploy(String orderId, String employId, int intType, String strPwd, Context context)  {
		
		// Unlike createEmploy, this fills code and msg for both success and failure, leaving the
		// caller to test code.
		Map<String, String> resMap = new HashMap<String, String>();
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/cashPayEmploy";
				
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		// The user lookup and get(0) on the next lines run outside the try, so an empty user table
		// throws to the caller instead of yielding an empty map.
		List<UserBean> users =db.findAll(UserBean.class);
		List<NameValuePair> params = new ArrayList<>();
		
		params.add(new BasicNameValuePair("order_id", orderId));
		params.add(new BasicNameValuePair("employ_id", employId));
		// The int is sent as decimal text, e.g. 2 becomes "2".
		params.add(new BasicNameValuePair("pay_type", intType + ""));
		params.add(new BasicNameValuePair("password", strPwd));
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		
		try {
			
			String strJson = httpUtils.executeRequest(urlString,params);
			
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

	//微信支付支付宝支付等
	public static String ThirdCashEmployPay(String orderId, String employId, String strType, Context context) {
		
		// Remains null unless the reply code is "1000" and the expected data key exists.
		String strRes = null;
		
		db = ConfigInc.getCreateDB(context);

		List<UserBean> users =db.findAll(UserBean.class);
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/ThirdCashEmployPay";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		
		List<NameValuePair> params = new ArrayList<>();
		
		params.add(new BasicNameValuePair("order_id", orderId));
		params.add(new BasicNameValuePair("employ_id", employId));
		params.add(new BasicNameValuePair("pay_type", strType));
		// The token is read outside the try, so an empty user table throws to the caller.
		params.add(new BasicNameValuePair("token",users.get(0).getToken().toString()));

		try {
			String strJson = httpUtils.executeRequest(urlString,params);
			Log.e("strJson",strJson);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			
			if(resCode.equals("1000")){
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				// The payment string sits under a different key per type: "alipay" reads payParam,
				// and every other strType reads params.
				if(strType.equals("alipay")){
					strRes = jsondata.getString("payParam");
				}
				else{
					strRes = jsondata.getString("params");
				}
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strRes;
	}
	
	//订单详情信息
	public static Map<String, String> employDetail(String strId, Context context) {
		// Stays empty on a non-1000 code or an exception; on success it holds six raw strings.
		Map<String, String> resMap = new HashMap<String, String>();
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/employDetail?";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users =db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		
		// Appending "" turns a null token into the text "null" instead of throwing.
		params.put("token", users.get(0).getToken()+"");
		params.put("employ_id", strId);
		
		try {
			String strJson = httpUtils.httpGet(urlString,params);

            JSONObject jsonObject = new JSONObject(strJson); 
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            Log.e("strJson",strJson);
            if(resCode.equals("1000")){
            	
        		// These six fields are copied from the top level of the reply, not from data, and
        		// nested JSON stays unparsed text. A missing key throws and leaves the keys
        		// already put.
        		resMap.put("data", jsonObject.getString("data"));
        		resMap.put("employ_att", jsonObject.getString("employ_att"));
        		resMap.put("comment_to_me", jsonObject.getString("comment_to_me"));
        		resMap.put("comment_to_he", jsonObject.getString("comment_to_he"));
        		resMap.put("work", jsonObject.getString("work"));
        		resMap.put("work_att", jsonObject.getString("work_att"));
               
            } else {
            	// A failure shows the server message as a Toast and returns the empty map.
            	Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resMap;
	}

	//订单详情信息--用户部分
	public static Map<String, String> employUserDetail(String strId, Context context) {
		Map<String, String> resMap = new HashMap<String, String>();
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/employUserDetail?";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users =db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("token", users.get(0).getToken()+"");
		params.put("employ_id", strId);
		
		try {
			String strJson = httpUtils.httpGet(urlString,params);

            JSONObject jsonObject = new JSONObject(strJson); 
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            Log.e("strJson",strJson);
            if(resCode.equals("1000")){
                // The fields below are read from the data object; if one is absent, getString
                // throws and the map keeps only the keys put before it.
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                resMap.put("shop_id", jsondata.getString("shop_id"));
                resMap.put("type", jsondata.getString("type"));
                resMap.put("card_type", jsondata.getString("card_type"));
                resMap.put("status", jsondata.getString("status"));
                resMap.put("button_word", jsondata.getString("button_word"));
                resMap.put("button_status", jsondata.getString("button_status"));
                resMap.put("days", jsondata.getString("days"));
                resMap.put("user_id", jsondata.getString("user_id"));
                resMap.put("username", jsondata.getString("username"));
                resMap.put("avatar", jsondata.getString("avatar"));
                resMap.put("cash", jsondata.getString("cash"));
                // Only the first ten characters are kept, e.g. a value shaped yyyy-MM-dd HH:mm:ss
                // becomes yyyy-MM-dd. A shorter value makes substring throw, which is caught, and
                // every other key is already in the map.
                resMap.put("delivery_deadline", jsondata.getString("delivery_deadline").substring(0, 10));
            } else {
            	Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resMap;
	}
	
	//订单详情信息--服务部分
	public static Map<String, String> employServiceDetail(String strId, Context context) {
		Map<String, String> resMap = new HashMap<String, String>();
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/employServiceDetail?";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users =db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("token", users.get(0).getToken()+"");
		params.put("employ_id", strId);
		
		try {
			String strJson = httpUtils.httpGet(urlString,params);

            JSONObject jsonObject = new JSONObject(strJson); 
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            Log.e("strJson",strJson);
            if(resCode.equals("1000")){
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                resMap.put("title", jsondata.getString("title"));
                resMap.put("desc", jsondata.getString("desc"));
                resMap.put("employ_att", jsondata.getString("employ_att"));
            } else {
            	Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resMap;
	}

	//订单详情信息--作品部分
	public static Map<String, String> employWorkDetail(String strId, Context context) {

		Map<String, String> resMap = new HashMap<String, String>();
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/employWorkDetail?";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users =db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("token", users.get(0).getToken()+"");
		params.put("employ_id", strId);
		
		try {
			String strJson = httpUtils.httpGet(urlString,params);

            JSONObject jsonObject = new JSONObject(strJson); 
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            Log.e("strJson",strJson);
            if(resCode.equals("1000")){
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                
                // When formatStr rejects the work value, desc is set to a single space, so a
                // successful reply always yields a desc key.
                if(StrFormat.formatStr(jsondata.getString("work"))){
                	JSONObject workData = new JSONObject(jsondata.getString("work"));
                    resMap.put("desc", workData.getString("desc"));
                }else{
                    resMap.put("desc", " ");
                }
                // work_att is read from data whether or not a work object was present.
                resMap.put("work_att", jsondata.getString("work_att"));

            } else {
            	Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resMap;
	}

	//订单评论页面
	public static Map<String, String> employCommentDetail(String strId, Context context) {
		Map<String, String> resMap = new HashMap<String, String>();
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/employCommentDetail?";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users =db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("token", users.get(0).getToken() + "");
		params.put("employ_id", strId);
		
		try {
			String strJson = httpUtils.httpGet(urlString,params);

            JSONObject jsonObject = new JSONObject(strJson); 
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            Log.e("strJson",strJson);
            if(resCode.equals("1000")){
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                // type and the two comment fields are returned as the raw strings found in data.
                resMap.put("type", jsondata.getString("type"));
                resMap.put("comment_to_me", jsondata.getString("comment_to_me"));
                resMap.put("comment_to_he", jsondata.getString("comment_to_he"));
            } else {
            	Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resMap;
	}

	//订单详情里 接单派单
	public static String dealEmploy(String strId, String strType, Context context) {

		// Stays null only when an exception occurs; otherwise it holds "1000" on success or the
		// server message, so callers tell the outcomes apart by comparing with "1000".
		String res = null;
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/dealEmploy?";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users =db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("token", users.get(0).getToken()+"");
		// Sends strType unchanged next to the order id; the server decides what each type value
		// does.
		params.put("type", strType);
		params.put("employ_id", strId);
		
		try {
			String strJson = httpUtils.httpGet(urlString,params);

            JSONObject jsonObject = new JSONObject(strJson); 
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            Log.e("strJson",strJson);
            if(resCode.equals("1000")){
            	res = resCode;
            } else {
            	res = resMsg;
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
		
	//验收交付作品
	public static String acceptEmployWork(String strId, Context context) {
		// Same result rule as dealEmploy: "1000", the server message, or null after an exception.
		String res = null;
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/acceptEmployWork";
				
		HttpUtils httpUtils = HttpUtils.getInstance();
		
		db = ConfigInc.getCreateDB(context);
				
		List<UserBean> users =db.findAll(UserBean.class);
		
		MultipartEntity multipart = new MultipartEntity();

		try {
			
			multipart.addPart("token", new StringBody(users.get(0).getToken(),Charset.forName("UTF-8")));
			multipart.addPart("employ_id", new StringBody(strId,Charset.forName("UTF-8")));

			String strJson = httpUtils.httpPost(urlString,multipart);

			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			if (resCode.equals("1000")) {
				res = resCode;
			} else {
				res = resMsg;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return res;
	}
	
	//订单纠纷处理
	public static String employRights(String strId, int intType, String strDesc, Context context) {
		// Same result rule as dealEmploy: "1000", the server message, or null after an exception.
		String res = null;
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/employRights";
				
		HttpUtils httpUtils = HttpUtils.getInstance();
		
		db = ConfigInc.getCreateDB(context);
				
		List<UserBean> users =db.findAll(UserBean.class);

		MultipartEntity multipart = new MultipartEntity();

		try {
			
			multipart.addPart("token", new StringBody(users.get(0).getToken(),Charset.forName("UTF-8")));
			multipart.addPart("employ_id", new StringBody(strId,Charset.forName("UTF-8")));
			// The int travels as decimal text, e.g. 3 becomes "3".
			multipart.addPart("type", new StringBody(""+intType,Charset.forName("UTF-8")));
			multipart.addPart("desc", new StringBody(strDesc,Charset.forName("UTF-8")));

			String strJson = httpUtils.httpPost(urlString,multipart);
			
			JSONObject jsonObject = new JSONObject(strJson); 
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            if(resCode.equals("1000")){
            	res = resCode;
            } else {
            	res = resMsg;
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	//订单评价
	public static String employEvaluate(String strId, int intType, String strDesc, float speed, float quality, float attitude, Context context) {
		// Same result rule as dealEmploy: "1000", the server message, or null after an exception.
		String res = null;
		
		String urlString = ConfigInc.getServiceAdress(context) + "user/employEvaluate";
				
		HttpUtils httpUtils = HttpUtils.getInstance();
		
		db = ConfigInc.getCreateDB(context);
				
		List<UserBean> users =db.findAll(UserBean.class);

		MultipartEntity multipart = new MultipartEntity();

		try {
			
			multipart.addPart("token", new StringBody(users.get(0).getToken(),Charset.forName("UTF-8")));
			multipart.addPart("employ_id", new StringBody(strId,Charset.forName("UTF-8")));
			multipart.addPart("type", new StringBody(""+intType,Charset.forName("UTF-8")));
			multipart.addPart("comment", new StringBody(strDesc,Charset.forName("UTF-8")));
			// Float scores become text through string concatenation, e.g. 4.5f gives "4.5" and 4f
			// gives "4.0".
			multipart.addPart("speed_score", new StringBody(""+speed,Charset.forName("UTF-8")));
			multipart.addPart("attitude_score", new StringBody(""+attitude,Charset.forName("UTF-8")));
			
			// quality_score is sent only when positive, so 0 or a negative value leaves the part
			// out. Speed and attitude are always sent.
			if(quality>0){
				multipart.addPart("quality_score", new StringBody(""+quality,Charset.forName("UTF-8")));
			}

			String strJson = httpUtils.httpPost(urlString,multipart);
			
			JSONObject jsonObject = new JSONObject(strJson); 
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            if(resCode.equals("1000")){
            	res = resCode;
            } else {
            	res = resMsg;
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	//上传文件
	public static String fileUpload(String file_id, Context context) {
		// Holds the server's id for the uploaded file on success; it stays null on a failure code
		// or an exception.
		String res = null;
		
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users =db.findAll(UserBean.class);
		
		// This endpoint lives under shop/ rather than user/ like the others here.
		String urlString = ConfigInc.getServiceAdress(context) + "shop/fileUpload";
		
		HttpUtils httpUtils = HttpUtils.getInstance();

		try {
			
			MultipartEntity multipart = new MultipartEntity();

			// The parameter is a local file path, and FileBody sends that file's content as the
			// "file" part.
			multipart.addPart("file", new FileBody(new File(file_id)));
			multipart.addPart("token", new StringBody(users.get(0).getToken(),Charset.forName("UTF-8")));

			String strJson = httpUtils.httpPost(urlString,multipart);

			JSONObject jsonObject = new JSONObject(strJson);
            String resString = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            
            if(resString.equals("1000")){
            	JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                res = jsondata.getString("id");
            } else {
            	// A failure shows the server message as a Toast and leaves the result null.
            	Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	//卖家交付件
	public static void workEmployCreate(String strId, String strDesc, String strFile, Context context) {
		String urlString = ConfigInc.getServiceAdress(context) + "user/workEmployCreate";

		HttpUtils httpUtils = HttpUtils.getInstance();

		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);

		List<NameValuePair> params = new ArrayList<>();

		// Sent as plain form pairs through executeRequest rather than multipart; file_id is passed
		// as given, even when empty.
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		params.add(new BasicNameValuePair("employ_id", strId));
		params.add(new BasicNameValuePair("desc", strDesc));
		params.add(new BasicNameValuePair("file_id", strFile));

		try {

			String strJson = httpUtils.executeRequest(urlString,params);

			JSONObject jsonObject = new JSONObject(strJson);

			String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            // Success order: Toast, finish the calling Activity, then post a TestEvent with the
            // order-detail flag to EventBus. If context is not an Activity, the cast throws, the
            // exception is caught, and no event is posted.
            if(resCode.equals("1000")){
            	Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
    			((Activity) context).finish();

	            TestEvent event = new TestEvent();
				event.setOrderDetail(true);
				EventBus.getDefault().post(event);
            } else{
            	Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
