/*
 * Wraps the app's user and account calls to the backend: password and third-party sign-in, token
 * renewal, profile, balance, withdrawal accounts, cash-out, transaction history and the about
 * page. Each static method opens the local FinalDb through ConfigInc, reads the first stored
 * UserBean for its token, sends one request through the HttpUtils singleton and parses the JSON
 * reply. In that reply, code "1000" means success and "data" carries the payload. The sign-in
 * methods save the UserBean row, userLoginOut deletes it and ReLogin renews its token, so every
 * token-based call assumes a sign-in has already run. Failures show a Toast or only print a stack
 * trace, and getters then return whatever they filled so far.
 */
package com.welnoria.shuidianke.dataprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welnoria.shuidianke.activity.Login;
import com.welnoria.shuidianke.activity.MainActivity;
import com.welnoria.shuidianke.activity.UserCashOut;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.eventbean.TestEvent;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;
import com.welnoria.shuidianke.utils.StrFormat;
import com.umeng.analytics.MobclickAgent;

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

/*
 * 此类主要用于用户相关
 * 用户登录，安全退出 等等
 */
public class UserDP {

	/**
	 * Shared by all methods and reassigned from ConfigInc.getCreateDB at the start of each one, so
	 * no method depends on another having set it first.
	 */
	static FinalDb db;
	
	static Intent intent;

	/**
	 * 用户登录
	 * @param strName
	 * @param strPwd
	 */
	public static void userLogin(String strName, String strPwd, Context context) {
		// The database is opened before the request so the UserBean built below can be saved as
		// soon as the server accepts the credentials.
		db = ConfigInc.getCreateDB(context);
		UserBean user = new UserBean();
		// The same endpoint and the same username/password pair names are reused by userReLogin,
		// which fills them from the stored row.
		String urlString = ConfigInc.getServiceAdress(context) + "user/login";
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", strName));
		params.add(new BasicNameValuePair("password", strPwd));
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			// Branches key on the exact text of "code"; any code other than 1000, 1001, 1006 or
			// 1007 produces no message at all.
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				// data is read as text and parsed again as its own object; if id, name, email,
				// token or avatar is missing, getString throws into the catch before db.save, so
				// nothing is stored.
				JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
				user.setUid(jsonData.getString("id"));
				user.setUserName(jsonData.getString("name"));
				// The typed password is kept in the row so userReLogin can resend it later, and
				// ReLogin takes that path when StrFormat.formatStr accepts this stored value.
				user.setPassWord(strPwd);
				user.setEmail(jsonData.getString("email"));
				user.setToken(jsonData.getString("token"));
				user.setImage(jsonData.getString("avatar"));
				// The row is saved before the Login cast below. If context is not a Login, the
				// ClassCastException lands in the catch with the row already stored, and no
				// result, analytics call, event or finish follows.
				db.save(user);
				// The Intent carries no extras; the caller only receives the MainActivity.LOGIN_OK
				// result code.
				Intent intent = new Intent();
				((Login) context).setResult(MainActivity.LOGIN_OK, intent);
				// Reports the server id to MobclickAgent as the signed-in profile; userLoginOut
				// closes it with onProfileSignOff.
				MobclickAgent.onProfileSignIn(jsonData.getString("id"));
				// A TestEvent with f_user set is posted to EventBus subscribers before the Login
				// screen finishes.
				TestEvent event = new TestEvent();
				event.setF_user(true);
				EventBus.getDefault().post(event);
				((Login) context).finish();
			} else if (resString.equals("1001")) {
				Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
			} else if(resString.equals("1006")){
				Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
			}else if(resString.equals("1007")){
				Toast.makeText(context, "您输入的密码不正确", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Network, JSON and cast errors all end here with only a printed stack trace, so the
			// user sees no message and the screen stays open.
			e.printStackTrace();
		}
	}
	
	/**
	 * 第三方登录 token 失效 后 重新获取
	 * @param context
	 */
	public static void oauthReLogin(Context context){
		// Nothing happens when no row is stored; otherwise the third-party identity saved by
		// oauthLogin is resent to obtain a fresh token.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		if(users.size()>0){
			UserBean user = new UserBean();
			String urlString = ConfigInc.getServiceAdress(context) + "oauth";
			HttpUtils httpUtils = HttpUtils.getInstance();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The type is sent as stored, for example "qq", because oauthLogin saved the mapped
			// value rather than the platform name "QQ", so no remapping is needed here.
			params.add(new BasicNameValuePair("type", users.get(0).getType()));
			params.add(new BasicNameValuePair("uid", users.get(0).getOauthid()));
			params.add(new BasicNameValuePair("nickname",users.get(0).getUserName()));
			params.add(new BasicNameValuePair("sex",users.get(0).getSex()));
			params.add(new BasicNameValuePair("source", "2"));
			Log.d("params", users.get(0).getType()+"----"+users.get(0).getOauthid()+"----"+users.get(0).getUserName()+"----"+users.get(0).getSex());
			try {
				String strJson = httpUtils.executeRequest(urlString, params);
				JSONObject jsonObject = new JSONObject(strJson);
				String resString = jsonObject.getString("code");
				if (resString.equals("1000")) {
					JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
					// Only the token is set on a fresh UserBean, and the update targets the stored
					// row by its local id; for example, a first row with id 3 gives the condition
					// "id=3".
					user.setToken(jsonData.getString("token"));
					db.update(user, "id="+users.get(0).getId());
				}
			} catch (Exception e) {
				// Other codes and errors leave the old token in place, and no message is shown.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 判断登录类型，重新获取token
	 * @param context
	 */
	public static void ReLogin(Context context){
		// Chooses how to renew the token from the way the stored user signed in. When
		// StrFormat.formatStr accepts the stored password, the row came from userLogin and
		// userReLogin runs; otherwise oauthReLogin runs. With no stored user, neither runs.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		if(users.size()>0){
			if(StrFormat.formatStr(users.get(0).getPassWord()))
				userReLogin(context);
			else
				oauthReLogin(context);
		}
	}
	
	/**
	 * 账号密码登录 token 失效 重新获取
	 * @param context
	 */
	public static void userReLogin(Context context){
		// Mirrors userLogin but takes the name and password from the first stored row and only
		// replaces its token, with no Toast, event or Activity result.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		if(users.size()>0){
			UserBean user = new UserBean();
			String urlString = ConfigInc.getServiceAdress(context) + "user/login";
			HttpUtils httpUtils = HttpUtils.getInstance();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The name sent here is the one saved from the login reply's "name" field, which need
			// not be the text typed at sign-in.
			params.add(new BasicNameValuePair("username", users.get(0).getUserName()));
			params.add(new BasicNameValuePair("password", users.get(0).getPassWord()));
			try {
				String strJson = httpUtils.executeRequest(urlString, params);
				JSONObject jsonObject = new JSONObject(strJson);
				String resString = jsonObject.getString("code");
				if (resString.equals("1000")) {
					JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
					user.setToken(jsonData.getString("token"));
					// As in oauthReLogin, only the token of the row with the matching local id
					// changes; other codes keep the old token without a message.
					db.update(user, "id="+users.get(0).getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Signs in with a third-party identity. The platform name is mapped to the server's type, and
	 * the server returns its own uid and a token. A UserBean with no password is then saved, and
	 * that empty password is what later sends ReLogin to oauthReLogin.
	 */
	public static void oauthLogin(String type, String uid, String nickname,String sex, Context context) {
		db = ConfigInc.getCreateDB(context);
		UserBean user = new UserBean();
		String urlString = ConfigInc.getServiceAdress(context) + "oauth";
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The match is exact and case-sensitive: "SinaWeibo" becomes "weibo", "QQ" becomes "qq",
		// and any other name, including lower-case "qq", is sent as "weixinweb".
		if (type.equals("SinaWeibo")) {
			params.add(new BasicNameValuePair("type", "weibo"));
		} else if (type.equals("QQ")) {
			params.add(new BasicNameValuePair("type", "qq"));
		} else {
			params.add(new BasicNameValuePair("type", "weixinweb"));
		}
		
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("source", "2"));
		Log.d("params", type+"----"+uid+"----"+nickname+"----"+sex);
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			Log.d("code", resString);
			if (resString.equals("1000")) {
				JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
				// uid here is the server's account id from data, while the platform's own uid goes
				// into oauthid for oauthReLogin to resend.
				user.setUid(jsonData.getString("uid"));
				user.setUserName(nickname);
				user.setOauthid(uid);
				// Repeats the request mapping so the stored type is the same value the server was
				// sent.
				if (type.equals("SinaWeibo")) {
					user.setType("weibo");
				} else if (type.equals("QQ")) {
					user.setType("qq");
				} else {
					user.setType("weixinweb");
				}
				user.setToken(jsonData.getString("token"));
				user.setSex(sex);
				// The save comes before the Activity cast, in the same order as userLogin, except
				// that any Activity is accepted as context here.
				db.save(user);
				Intent intent = new Intent();
				((Activity) context).setResult(MainActivity.LOGIN_OK, intent);
				MobclickAgent.onProfileSignIn(jsonData.getString("uid"));
				TestEvent event = new TestEvent();
				event.setF_user(true);
				EventBus.getDefault().post(event);
				((Activity) context).finish();
			}else if(resString.equals("1053")){
				// Codes 1053 to 1055 each show a fixed message; any other non-1000 code shows
				// nothing.
				Toast.makeText(context, "传送数据不能为空", Toast.LENGTH_SHORT).show();
			}else if(resString.equals("1054")){
				Toast.makeText(context, "传送数据类型不符合要求", Toast.LENGTH_SHORT).show();
			}else if(resString.equals("1055")){
				Toast.makeText(context, "创建第三方登录信息失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取买家信息
	 * @param context
	 */
	public static Map<String, Object> getBuyerInfo(Context context){
		// The map stays empty unless the reply is 1000, and every value, scores included, is
		// copied as a string.
		Map<String, Object> map = new HashMap<String, Object>();
		String urlString = ConfigInc.getServiceAdress(context) + "user/buyerInfo?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		// Requires at least one stored user: this get(0) runs before the try, so with an empty
		// table the IndexOutOfBoundsException reaches the caller instead of being caught.
		params.put("token", users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				// Keys are filled in order; if the reply lacks "taskNum", the JSONException leaves
				// nickname and avatar in the returned map and no scores.
				map.put("nickname", jsondata.getString("nickname"));
				map.put("avatar", jsondata.getString("avatar"));
				map.put("taskNum", jsondata.getString("taskNum"));
				map.put("speed_score", jsondata.getString("speed_score"));
				map.put("attitude_score", jsondata.getString("attitude_score"));
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 获取工人信息
	 * @param context
	 */
	public static Map<String, Object> getWorkerInfo(Context context){
		// Same flow and failure behaviour as getBuyerInfo, with quality_score added as the last
		// key.
		Map<String, Object> map = new HashMap<String, Object>();
		String urlString = ConfigInc.getServiceAdress(context) + "user/workerInfo?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				map.put("nickname", jsondata.getString("nickname"));
				map.put("avatar", jsondata.getString("avatar"));
				map.put("taskNum", jsondata.getString("taskNum"));
				map.put("speed_score", jsondata.getString("speed_score"));
				map.put("attitude_score", jsondata.getString("attitude_score"));
				map.put("quality_score", jsondata.getString("quality_score"));
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 获取本地用户登录信息函数
	 * 
	 * @param context
	 **/
	public static UserBean getUserInfo(Context context) {
		// The only reader here that handles an empty table: it returns null when no user is
		// stored, while the token-based methods call get(0) directly.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		if(users==null||users.size()==0){
			return null;
		}else{
			return users.get(0);
		}
	}
	
	/**
	 * 用户退出账号
	 * @param context
	 */
	public static void userLoginOut(Context context){
		String urlString = ConfigInc.getServiceAdress(context) + "user/loginOut?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		// Prefixing "" turns a null token into the text "null" instead of passing null on; the
		// later getters use the same prefix.
		params.put("token", ""+users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				// The local row is deleted only after the server confirms; on any other code or on
				// an error, the user stays signed in locally.
				db.deleteById(UserBean.class, users.get(0).getId());
				Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
				// Closes the MobclickAgent profile opened by the sign-in methods.
				MobclickAgent.onProfileSignOff();
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获取个人信息
	 */
	public static Map<String, String> getInfo(Context context){
		Map<String, String> map = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(context) + "user/getUserInfo?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", ""+users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				JSONObject info = new JSONObject(jsonObject.getString("data"));
				map.put("avatar", info.getString("avatar"));
				map.put("name", info.getString("name"));
				// A qq or wechat value whose text is "null" is stored as an empty string; for
				// example, "null" becomes "" while "12345" passes through unchanged.
				if(info.getString("qq").equals("null")){
					map.put("qq", "");
				}else{
					map.put("qq", info.getString("qq"));
				}
				if(info.getString("wechat").equals("null")){
					map.put("wechat", "");
				}else{
					map.put("wechat", info.getString("wechat"));
				}
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 修改个人信息
	 * @param strQQ
	 * @param strWeixin
	 * @param strImage
	 */
	public static void updateUserInfo(String strQQ, String strWeixin, String strImage, Context context){
		String urlString = ConfigInc.getServiceAdress(context) + "user/updateUserInfo";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		try {
			// A multipart form is used so the avatar file can travel in the same request as the
			// text fields.
			MultipartEntity multipart = new MultipartEntity();
			// The avatar part is added only when StrFormat.formatStr accepts strImage; qq, wechat
			// and token are always sent as UTF-8 text.
			if (StrFormat.formatStr(strImage)) {
				File file = new File(strImage);
				multipart.addPart("avatar", new FileBody(file));
			}
			multipart.addPart("qq", new StringBody(strQQ, Charset.forName("UTF-8")));
			multipart.addPart("wechat", new StringBody(strWeixin, Charset.forName("UTF-8")));
			multipart.addPart("token", new StringBody(users.get(0).getToken(), Charset.forName("UTF-8")));
			String strJson = httpUtils.httpPost(urlString, multipart);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			// Only success shows a message; any other code returns without one.
			if (resString.equals("1000")) {
				Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取余额
	 * @param context
	 */
	public static String getBalance(Context context){
		// Stays null unless a 1000 reply carries a balance, so the caller gets null both for
		// server error codes and for exceptions.
		String strBalance = null;
		String urlString = ConfigInc.getServiceAdress(context) + "pay/balance?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", ""+users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				JSONObject info = new JSONObject(jsonObject.getString("data"));
				strBalance = info.getString("balance");
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strBalance;
	}
	
	/**
	 * 获取提现余额
	 * @param context
	 */
	public static Map<String, String> getMoneyConfig(Context context){
		// Returns balance and withdrawals from one call, or an empty map on any failure.
		Map<String, String> map = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(context) + "user/moneyConfig?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", ""+users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				JSONObject info = new JSONObject(jsonObject.getString("data"));
				map.put("balance", info.getString("balance"));
				map.put("withdrawals", info.getString("withdrawals"));
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 获得已认证银行卡号
	 * @param context
	 */
	public static ArrayList<HashMap<String, Object>> getBankAccount(Context context) {
		// Builds one map per account from the top-level "data" array. The list is empty both when
		// the server has no accounts, which also shows a no-data Toast, and on errors.
		ArrayList<HashMap<String, Object>> bankList = new ArrayList<HashMap<String,Object>>();
		String urlString = ConfigInc.getServiceAdress(context) + "pay/bankAccount?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", "" + users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				// 请求服务端成功
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// optJSONObject returns null for a non-object element, so the next
						// getString throws; the catch then ends the loop, and the list keeps the
						// accounts parsed so far.
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("uid", itemJsonObject.getString("uid"));
						map.put("username", itemJsonObject.getString("username"));
						// A realname whose text is "null" becomes empty, as in getInfo.
						if(itemJsonObject.getString("realname").equals("null")){
							map.put("realname", "");
						}else{
							map.put("realname", itemJsonObject.getString("realname"));
						}
						map.put("bank_name", itemJsonObject.getString("bank_name"));
						map.put("bank_img", itemJsonObject.getString("bank_img"));
						// bank_account is stored under "account", the same key getAlipayAccount
						// uses for alipay_account.
						map.put("account", itemJsonObject.getString("bank_account"));
						// deposit_name is wrapped in parentheses for display; for example,
						// "Branch" becomes "(Branch)".
						map.put("deposit_name", "(" +itemJsonObject.getString("deposit_name")+ ")");
						map.put("status", itemJsonObject.getString("status"));
						bankList.add(map);
					}
				} else {
					Toast.makeText(context, "无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bankList;
	}
	
	/**
	 * 用户提现
	 * @param strCash
	 * @param strType
	 * @param strAccount
	 * @param strPassword
	 * @param context
	 */
	public static void postCashOut(String strCash, String strType, String strAccount, String strPassword, Context context){
		String urlString = ConfigInc.getServiceAdress(context) + "pay/cashOut";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Token, amount, method, target account and alternate_password all go as form pairs, and
		// the amount is sent exactly as given.
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		params.add(new BasicNameValuePair("cash", strCash));
		params.add(new BasicNameValuePair("cashout_type", strType));
		params.add(new BasicNameValuePair("cashout_account", strAccount));
		params.add(new BasicNameValuePair("alternate_password", strPassword));
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			// On success, a TestEvent with cash set is posted, and then the UserCashOut screen is
			// finished. That cast requires that Activity as context, and a failed cast is caught
			// after the event was already posted.
			if (resString.equals("1000")) {
				Toast.makeText(context, "等待后台审查打款", Toast.LENGTH_SHORT).show();
				TestEvent event = new TestEvent();
				event.setCash(true);
				EventBus.getDefault().post(event);
				((UserCashOut) context).finish();
			} else if(resString.equals("1070")){
				// Codes 1070 to 1075 all show the server's own message text; any other non-1000
				// code falls through to the fixed message at the end. A reply in this range
				// without a message key throws, and nothing is shown.
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			}else if(resString.equals("1071")){
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			}else if(resString.equals("1072")){
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			}else if(resString.equals("1073")){
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			}else if(resString.equals("1074")){
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			}else if(resString.equals("1075")){
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取已认证可提现账号信息
	 * @param context
	 */
	public static ArrayList<HashMap<String, Object>> getAlipayAccount(Context context) {
		ArrayList<HashMap<String, Object>> bankList = new ArrayList<HashMap<String,Object>>();
		String urlString = ConfigInc.getServiceAdress(context) + "pay/alipayAccount?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", "" + users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				// 请求服务端成功
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("uid", itemJsonObject.getString("uid"));
						map.put("username", itemJsonObject.getString("username"));
						map.put("realname", itemJsonObject.getString("realname"));
						map.put("alipay_name", itemJsonObject.getString("alipay_name"));
						map.put("account", itemJsonObject.getString("alipay_account"));
						// account holds the full alipay_account, and account11 holds the same
						// value passed through StrFormat.getStarString with 4 and 0.
						map.put("account11", StrFormat.getStarString(itemJsonObject.getString("alipay_account"), 4, 0));
						map.put("status", itemJsonObject.getString("status"));
						bankList.add(map);
					}
				} else {
					Toast.makeText(context, "无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Here a non-1000 code shows a message that there is no verified Alipay account,
				// instead of the generic request error.
				Toast.makeText(context, "暂无已认证的支付宝信息", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bankList;
	}
	
	/**
	 * 获取流水记录
	 * @param page
	 * @param timeStatus
	 * @param context
	 */
	public static ArrayList<HashMap<String, Object>> getFinanceList(int page, int timeStatus, Context context){
		ArrayList<HashMap<String, Object>> bankList = new ArrayList<HashMap<String,Object>>();
		String urlString = ConfigInc.getServiceAdress(context) + "pay/financeList?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", "" + users.get(0).getToken());
		// page and timeStatus are sent as text; for example, page 2 becomes "2".
		params.put("timeStatus", "" + timeStatus);
		params.put("page", "" + page);
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				// 请求服务端成功
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				// Unlike the account lists, the records sit in a "finance" array inside the data
				// object, so data is parsed as an object first.
				JSONArray jsonArray = jsondata.getJSONArray("finance");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("action", itemJsonObject.getString("action"));
						map.put("pay_type", itemJsonObject.getString("pay_type"));
						map.put("pay_account", itemJsonObject.getString("pay_account"));
						map.put("pay_code", itemJsonObject.getString("pay_code"));
						map.put("cash", itemJsonObject.getString("cash"));
						map.put("uid", itemJsonObject.getString("uid"));
						map.put("created_at", itemJsonObject.getString("created_at"));
						bankList.add(map);
					}
				} else {
					// An empty finance array shows a no-data Toast and returns an empty list.
					Toast.makeText(context, "无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bankList;
	}
	
	/**
	 * 关于我们
	 * @param context
	 */
	public static Map<String, String> getAboutUs(Context context){
		Map<String, String> map = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(context) + "user/aboutUs?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		// A stored user's token is still required here, so getAboutUs has the same empty-table
		// precondition as the other getters.
		params.put("token", ""+users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				map.put("title", jsondata.getString("title"));
				map.put("content", jsondata.getString("content"));
			} else if(resString.equals("1001")) {
				// Only code 1001 shows a message; other codes and errors return the empty map
				// without one.
				Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}
