/*
 * Wraps the chat and messaging server calls and a local message cache in static helpers. Each
 * server call builds its URL from ConfigInc's service address, takes the login token from the
 * first stored UserBean row, sends the request through HttpUtils and parses the JSON reply. Chat
 * history flows through getHistoryMsg: it first reads local rows through getAllMsg or
 * getMsgByLastId, and it calls downloadMsg only when those are empty. downloadMsg saves each
 * fetched message locally, tagged with the current user id. The static FinalDb field is shared:
 * some methods reset it on every call, and others open it only while it is null.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

import com.welnoria.shuidianke.bean.Msg;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.DateUtil;
import com.welnoria.shuidianke.utils.HttpUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天信息数据处理类
 * 
 * @category com.welnoria.shuidianke.dataprocess
 */
public class ChatDP {
	/**
	 * Once any method has set this, the message readers below reuse it instead of reopening the
	 * database.
	 */
	static FinalDb db;

	/** Messages by their numeric id, the oldest first. */
	private static final Comparator<Msg> ID_ORDER = new Comparator<Msg>() {
		@Override
		public int compare(Msg lhs, Msg rhs) {
			// Long.valueOf parses the string ids, so "9" orders before "10", which a plain string
			// comparison would reverse; an id that is not a decimal number throws
			// NumberFormatException out of the sort.
			return Long.valueOf(lhs.getId()).compareTo(Long.valueOf(rhs.getId()));
		}
	};

	/***
	 * 判断是否关注此用户
	 * 
	 * @param context
	 * @param uid
	 *            对方id
	 * @return
	 */
	public static String getAttentionByUid(Context context, String uid) {
		// The result is the reply's message text; any network or JSON error, including a missing
		// message key, yields an empty string instead.
		String resMsg = "";
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "user/isFocusUser?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userBeans = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		// Without a stored user the token parameter is left out and only to_uid is sent; a null
		// token is sent as the text null because of the string concatenation.
		if (userBeans.size() > 0) {
			params.put("token", userBeans.get(0).getToken() + "");
		}
		params.put("to_uid", uid);
		try {
			String strjson = httpUtils.httpGet(urladress, params);
			JSONObject jsonObject = new JSONObject(strjson);
			String resCode = jsonObject.getString("code");
			resMsg = jsonObject.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			resMsg = "";
		}
		return resMsg;
	}

	/**
	 * Posts focus_uid and the token as UTF-8 multipart fields and returns the reply's message
	 * text. With no stored UserBean, get(0) throws inside the try and the result is an empty
	 * string, as for any network or JSON failure.
	 */
	public static String addAttention(Context context, String uid){
		String resMsg = "";
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "user/addAttention";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userBeans = db.findAll(UserBean.class);
		try {
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("focus_uid", new StringBody(uid, Charset.forName("UTF-8")));
			multipartEntity.addPart("token", new StringBody(userBeans.get(0).getToken(), Charset.forName("UTF-8")));
			String strjson = httpUtils.httpPost(urladress, multipartEntity);
			JSONObject jsonObject = new JSONObject(strjson);
			String resCode = jsonObject.getString("code");
			resMsg = jsonObject.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			resMsg = "";
		}
		return resMsg;
	}
	
	/**
	 * Same request shape as addAttention, but the other user's id goes in a field named id and the
	 * endpoint is user/deleteUser.
	 */
	public static String deleteUser(Context context, String uid){
		String resMsg = "";
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "user/deleteUser";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userBeans = db.findAll(UserBean.class);
		try {
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("id", new StringBody(uid, Charset.forName("UTF-8")));
			multipartEntity.addPart("token", new StringBody(userBeans.get(0).getToken(), Charset.forName("UTF-8")));
			String strjson = httpUtils.httpPost(urladress, multipartEntity);
			JSONObject jsonObject = new JSONObject(strjson);
			String resCode = jsonObject.getString("code");
			resMsg = jsonObject.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			resMsg = "";
		}
		return resMsg;
	}
	
	/**
	 * Sends the other user's id as from_uid, not to_uid, together with the token; the reply's
	 * message text is returned, or an empty string on any failure.
	 */
	public static String readMsg(Context context, String uid){
		String resMsg = "";
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "user/updateMessStatus";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userBeans = db.findAll(UserBean.class);
		try {
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("from_uid", new StringBody(uid, Charset.forName("UTF-8")));
			multipartEntity.addPart("token", new StringBody(userBeans.get(0).getToken(), Charset.forName("UTF-8")));
			String strjson = httpUtils.httpPost(urladress, multipartEntity);
			JSONObject jsonObject = new JSONObject(strjson);
			String resCode = jsonObject.getString("code");
			resMsg = jsonObject.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			resMsg = "";
		}
		return resMsg;
	}

	/***
	 * 转义SQL字符串中的双引号
	 * 
	 * @param value
	 * @return
	 */
	private static String quoteSql(String value) {
		// Doubling each double quote lets a value sit inside a double-quoted SQLite literal: a"b
		// becomes a""b, which SQLite reads back as a"b. A null value becomes the text null, which
		// callers wrap in quotes as a string literal, not SQL NULL.
		return value == null ? "null" : value.replace("\"", "\"\"");
	}

	/***
	 * 加载显示所有聊天信息
	 * 
	 * @param strByuserid
	 *            当前用户id
	 * @param strTouid
	 *            对方id
	 * @param context
	 * @return
	 */
	public static List<Msg> getAllMsg(Context context, String strByuserid,
			String strTouid) {
		// The database is opened only when no earlier call opened it, so the context is not used
		// once db is set.
		if (db == null) {
			db = ConfigInc.getCreateDB(context);
		}
		// Selects the current user's copy of the conversation in both directions: rows stored
		// under byuserid whose sender and receiver are the two users, either way round. No ORDER
		// BY is given, so callers sort the result themselves.
		String strWhere = "byuserid=\"" + quoteSql(strByuserid)
				+ "\" and ((fromuid = \"" + quoteSql(strByuserid) + "\" and touid = \""
				+ quoteSql(strTouid) + "\" ) or (fromuid = \"" + quoteSql(strTouid) + "\" and touid = \"" + quoteSql(strByuserid) + "\"))";
		List<Msg> allMsg = db.findAllByWhere(Msg.class, strWhere);
		return allMsg;
	}

	/***
	 * 通过最后一条id加载显示聊天信息
	 * 
	 * @param strByuserid
	 *            当前用户id
	 * @param strTouid
	 *            对方id
	 * @param context
	 * @return
	 */
	public static List<Msg> getMsgByLastId(Context context, String strByuserid,
			String strTouid, String lastId) {
		if (db == null) {
			db = ConfigInc.getCreateDB(context);
		}
		// Ids are stored as text, so both sides are cast to integers; without the casts "9" < "10"
		// would be false and paging would skip rows.
		String strWhere = "byuserid=\"" + quoteSql(strByuserid)
				+ "\" and CAST(id AS INT) < CAST(\"" + quoteSql(lastId)
				+ "\" AS INT) and ((fromuid = \"" + quoteSql(strByuserid) + "\" and touid = \""
				+ quoteSql(strTouid)
				+ "\" ) or (fromuid = \""
				+ quoteSql(strTouid) + "\" and touid = \"" + quoteSql(strByuserid) + "\"))";
		List<Msg> allMsg = db.findAllByWhere(Msg.class, strWhere);
		// Sorting ascending by id puts the rows nearest lastId at the end, which is where the tail
		// copy below takes from.
		Collections.sort(allMsg, ID_ORDER);
		List<Msg> resultMsgs = null;
		// Keeps the last 20 rows by id: the 20 just below lastId.
		if (allMsg.size() > 20) {
			resultMsgs = new ArrayList<Msg>();
			// Example: 25 matching rows with ids 1 to 25 give i from 5 to 24, so ids 6 to 25 are
			// returned in ascending order.
			for (int i = allMsg.size() - 20; i < allMsg.size(); i++) {
				resultMsgs.add(allMsg.get(i));
			}
		} else {
			resultMsgs = allMsg;
		}
		return resultMsgs;
	}
	
	/***
	 * 聊天信息加载
	 * @param context
	 * @param byuserid
	 * @param touid
	 * @param lastId
	 * @return
	 */
	public static List<Msg> getHistoryMsg(Context context, String byuserid,
			String touid, String lastId){
		if (db == null) {
			db = ConfigInc.getCreateDB(context);
		}
		// With no lastId, the latest 20 local rows by id are used. With a lastId, up to 20 rows
		// just below that id are used.
		List<Msg> allMsg = getAllMsg(context, byuserid, touid);
		List<Msg> resultMsgs = new ArrayList<Msg>();
		if (lastId == null) {
			Collections.sort(allMsg, ID_ORDER);
			if (allMsg.size()<=20) {
				resultMsgs = allMsg;
			} else {
				for (int i = allMsg.size() - 20; i < allMsg.size(); i++) {
					resultMsgs.add(allMsg.get(i));
				}
			}
		} else {
			// getMsgByLastId already applies the 20-row limit, so no copying is needed on this
			// branch.
			resultMsgs = getMsgByLastId(context, byuserid, touid, lastId);
		}
		// An empty local page falls back to the server with the same lastId; downloadMsg returns
		// null on any failure, so callers must handle a null list as well as an empty one.
		if (resultMsgs.size() == 0) {
			resultMsgs = downloadMsg(context, touid, lastId);
		}
		return resultMsgs;
	}

	/***
	 * 下载聊天信息
	 * 
	 * @param strTouid
	 * @param lastId
	 * @param context
	 * @return
	 */
	public static List<Msg> downloadMsg(Context context, String strTouid,
			String lastId) {
		if (db == null) {
			db = ConfigInc.getCreateDB(context);
		}
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "user/ImMessageList?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<UserBean> userBeans = db.findAll(UserBean.class);
		// 创建集合对象
		List<Msg> msgLists = new ArrayList<Msg>();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("to_uid", strTouid);
			// A null lastId omits message_id and asks for the first page; paginate_num fixes the
			// page at 20 rows, matching the local page size.
			if (lastId != null) {
				params.put("message_id", String.valueOf(lastId));
			}
			params.put("paginate_num", String.valueOf(20));
			params.put("token", userBeans.get(0).getToken());
			String strjson = httpUtils.httpGet(urladress, params);
			JSONObject jsonObject = new JSONObject(strjson);
			String strCode = jsonObject.getString("code");
			// The reply nests the list twice: data holds an object whose own data field is the
			// message array.
			String strData = jsonObject.getString("data");
			JSONObject jsonObject1 = new JSONObject(strData);
			JSONArray jsonArray = new JSONArray(
					jsonObject1.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				Msg msg = new Msg();
				JSONObject itemJsonObject = jsonArray.optJSONObject(i);
				msg.setId(itemJsonObject.getString("id"));
				msg.setFromUid(itemJsonObject.getString("from_uid"));
				msg.setToUid(itemJsonObject.getString("to_uid"));
				msg.setContent(itemJsonObject.getString("content"));
				msg.setCreated_at(itemJsonObject.getString("created_at"));
				// Each row is tagged with the current user's uid so that getAllMsg's byuserid
				// filter finds it on later loads.
				msg.setByUserId(userBeans.get(0).getUid());
				msgLists.add(msg);
				db.save(msg);
			}
			// 按创建时间排序
			Collections.sort(msgLists, new Comparator<Msg>() {
				@Override
				public int compare(Msg lhs, Msg rhs) {
					return DateUtil.compareTime(lhs.getCreated_at(),
							rhs.getCreated_at());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// On failure null replaces the partly filled list, while rows already saved inside the
			// loop stay in the database.
			msgLists = null;
		}
		return msgLists;
	}
	
	/***
	 * 下载最新的消息记录
	 * @param context
	 * @param strTouid
	 */
	public static void downloadNewMsg(Context context, String strTouid){
		if (db == null) {
			db = ConfigInc.getCreateDB(context);
		}
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "user/ImMessageList?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<UserBean> userBeans = db.findAll(UserBean.class);
		// Needs a stored UserBean: this get(0) runs outside the try, so with no user row the
		// exception reaches the caller.
		List<Msg> allMsg = getAllMsg(context, userBeans.get(0).getUid(), strTouid);
		
		// 按id从大到小排列
		Collections.sort(allMsg, new Comparator<Msg>() {
			@Override
			public int compare(Msg lhs, Msg rhs) {
				// Returns 1 when lhs has the smaller id, giving descending order: ids 5, 12 and 9
				// sort to 12, 9, 5, so index 0 holds the highest id.
				return Long.valueOf(lhs.getId()) < Long.valueOf(rhs.getId()) ? 1
						: (Long.valueOf(lhs.getId()).longValue() == Long.valueOf(rhs.getId()).longValue() ? 0 : -1);
			}
		});
		// With no local messages there is no id to fetch after, so nothing is requested; the first
		// page has to come from downloadMsg.
		if (allMsg.size() != 0) {
			String lastId = allMsg.get(0).getId();
			List<Msg> msgLists = new ArrayList<Msg>();
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("to_uid", strTouid);
				if (lastId != null) {
					params.put("message_id", String.valueOf(lastId));
				}
				// paginate_num is -1 here instead of 20, with message_id set to the highest local
				// id.
				params.put("paginate_num", String.valueOf(-1));
				params.put("token", userBeans.get(0).getToken());
				String strjson = httpUtils.httpGet(urladress, params);
				JSONObject jsonObject = new JSONObject(strjson);
				String strCode = jsonObject.getString("code");
				String strData = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(strData);
				JSONArray jsonArray = new JSONArray(
						jsonObject1.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					Msg msg = new Msg();
					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
					msg.setId(itemJsonObject.getString("id"));
					msg.setFromUid(itemJsonObject.getString("from_uid"));
					msg.setToUid(itemJsonObject.getString("to_uid"));
					msg.setContent(itemJsonObject.getString("content"));
					msg.setCreated_at(itemJsonObject.getString("created_at"));
					// Fetched rows get the same byuserid tag as in downloadMsg, so they appear in
					// later getAllMsg reads; errors are only printed, leaving any rows saved so
					// far.
					msg.setByUserId(userBeans.get(0).getUid());
					msgLists.add(msg);
					db.save(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取消息
	 * 
	 * @param page
	 */
	public static ArrayList<HashMap<String, Object>> getMessageList(int page, String messageType,
			Context context) {
		// 创建集合对象
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
		String serviceAdress = ConfigInc.getServiceAdress(context);
		String urladress = serviceAdress + "user/messageList?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		// The database is reopened on every call, and the token is read outside the try, so with
		// no stored UserBean the exception reaches the caller.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userBeans = db.findAll(UserBean.class);
		params.put("token", "" + userBeans.get(0).getToken());
		params.put("page", "" + page);
		params.put("messageType", messageType);
		try {
			String strjson = httpUtils.httpGet(urladress, params);
			JSONObject jsonObject = new JSONObject(strjson);
			String resCode = jsonObject.getString("code");
			// Only code 1000 is parsed; any other code shows a short toast and returns the empty
			// list.
			if (resCode.equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				JSONObject jsonmessage = new JSONObject(jsondata.getString("message_list"));
				JSONArray jsonArray = jsonmessage.getJSONArray("data");

				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("message_title",
								itemJsonObject.getString("message_title"));
						map.put("message_content",
								Html.fromHtml(itemJsonObject.getString("message_content")));
						map.put("message_type",
								itemJsonObject.getString("message_type"));
						map.put("receive_time",
								itemJsonObject.getString("receive_time")
										.subSequence(0, 10));
						map.put("status",
								itemJsonObject.getString("status"));
						taskList.add(map);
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
		return taskList;
	}
}
