/*
 * Fetches task lists and details from the server and flattens each JSON response into HashMaps
 * keyed by the names the screens read, and sends task creation, follow, unfollow and payment
 * requests. Each network method builds its URL from ConfigInc.getServiceAdress, sends through the
 * HttpUtils singleton, and treats the response code "1000" as success; many of them show a Toast
 * otherwise. Methods that need the login read the first stored UserBean through the shared static
 * FinalDb field and send its token. Failures inside the try blocks are printed and swallowed, so
 * callers get an empty list, a partly filled map, null or 0 instead of an exception. getAttachment
 * and getWorkInfo do no network work: they parse the attachment and workInfo text that
 * getTaskDetails copies out of the detail response.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welnoria.shuidianke.activity.TaskBill;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.eventbean.TestEvent;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;
import com.welnoria.shuidianke.utils.StrFormat;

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
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务
 *
 */
public class TaskDP {

    static Intent intent;
    /**
     * Shared by every method that reads the login, and reassigned from ConfigInc.getCreateDB at
     * the start of each such call; only the first UserBean returned by findAll is ever used.
     */
    static FinalDb db;


    //首页大家都在赚
    public static ArrayList<HashMap<String, Object>> getIndexTask(Context context) {
        // Hot tasks for the home page, with no paging or filters. The response's data is read
        // directly as an array, not as the nested data.data page the other list calls use. When
        // the code isn't "1000" or the request fails, the result is empty and no Toast is shown.
        ArrayList<HashMap<String, Object>> aliList = new ArrayList<>();
        String urlString = ConfigInc.getServiceAdress(context) + "task/hotTask";
        HttpUtils httpUtils = HttpUtils.getInstance();
        try {
            String strJson = httpUtils.httpGet(urlString);
            JSONObject jsonObject = new JSONObject(strJson);
            if (jsonObject.getString("code").equals("1000")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                    map.put("id", itemJsonObject.getString("id"));
                    map.put("title", itemJsonObject.getString("title"));
                    map.put("bounty", itemJsonObject.getString("bounty"));
                    // Keeps the first ten characters, so a value shaped like YYYY-MM-DD hh:mm:ss
                    // becomes YYYY-MM-DD. A shorter value throws inside the try, and only the rows
                    // added before it are returned.
                    map.put("created_at", itemJsonObject.getString("created_at").substring(0, 10));
                    map.put("view_count", itemJsonObject.getString("view_count"));
                    map.put("delivery_count", itemJsonObject.getString("delivery_count"));
                    // The category name arrives under "name" here, while the other list calls read
                    // "cate_name".
                    map.put("cate_name", itemJsonObject.getString("name"));
                    // Joined as province-city, e.g. province "A" and city "B" give "A-B".
                    map.put("city_name", itemJsonObject.getString("district_province") + "-" + itemJsonObject.getString("district_city"));
                    aliList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aliList;
    }

    //赚任务列表数据
    public static ArrayList<HashMap<String, Object>> getTask(String cateId, int type, int page, String strName, Context context) {
        // One page of the public task list. page is always sent, and at most one filter is added
        // as described below.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "tasks?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);

        // The filters exclude each other in priority order: cateId first, then a non-zero type,
        // then strName. Only the first one present is sent. type 0 means no type filter.
        if (StrFormat.formatStr(cateId)) {
            params.put("cate_id", cateId);
        } else if (type != 0) {
            params.put("type", "" + type);
        } else if (StrFormat.formatStr(strName)) {
            params.put("taskName", strName);
        }
        try {
            // The URL already ends in "?", and the query values are passed separately as the
            // params map.
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            // data is read as a string and parsed again, so it must be a JSON object holding an
            // inner data array; otherwise the exception is caught and an empty list is returned.
            String resData = jsonObject.getString("data");
            JSONObject jsondata = new JSONObject(resData);
            JSONArray jsonArray = jsondata.getJSONArray("data");
            if (resCode.equals("1000")) {
                // An empty page still counts as success: the returned list is empty and a "no
                // data" Toast is shown instead of the error Toast.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("title", itemJsonObject.getString("title"));
                        map.put("bounty", itemJsonObject.getString("bounty"));
                        map.put("created_at", itemJsonObject.getString("created_at").substring(0, 10));
                        map.put("view_count", itemJsonObject.getString("view_count"));
                        map.put("delivery_count", itemJsonObject.getString("delivery_count"));
                        map.put("cate_name", itemJsonObject.getString("cate_name"));
                        map.put("city_name", itemJsonObject.getString("district_province") + "-" + itemJsonObject.getString("district_city"));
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

    //赚任务列表数据根据城市
    public static ArrayList<HashMap<String, Object>> getTaskbyCity(String cateId, String cityId, int type, int page, String strName, Context context) {
        // Same request and row layout as getTask, with a city filter added. Each row also carries
        // the raw "city" value next to the joined city_name.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "tasks?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        // page is sent on every request, whatever filters follow.
        params.put("page", "" + page);

        // cate_id is sent on its own test and can combine with one of the filters below. There,
        // city_id takes priority over type and strName.
        if (StrFormat.formatStr(cateId)) {
            params.put("cate_id", cateId);
        }
        // Example: a cateId accepted by StrFormat.formatStr, a cityId it rejects, and type 2 send
        // page, cate_id and type=2, but no taskName.
        if (StrFormat.formatStr(cityId)) {
            params.put("city_id", cityId);
        } else if (type != 0) {
            params.put("type", "" + type);
        } else if (StrFormat.formatStr(strName)) {
            params.put("taskName", strName);
        }


        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resData = jsonObject.getString("data");
            JSONObject jsondata = new JSONObject(resData);
            JSONArray jsonArray = jsondata.getJSONArray("data");
            if (resCode.equals("1000")) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("title", itemJsonObject.getString("title"));
                        map.put("bounty", itemJsonObject.getString("bounty"));
                        map.put("created_at", itemJsonObject.getString("created_at").substring(0, 10));
                        map.put("view_count", itemJsonObject.getString("view_count"));
                        map.put("delivery_count", itemJsonObject.getString("delivery_count"));
                        map.put("cate_name", itemJsonObject.getString("cate_name"));
                        map.put("city", itemJsonObject.getString("city"));
                        map.put("city_name", itemJsonObject.getString("district_province") + "-" + itemJsonObject.getString("district_city"));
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

    //赚任务详情数据
    public static Map<String, String> getTaskDetails(String taskId, Context context) {
        // Detail of one task as flat strings. Each key is read with getString, so a missing field
        // throws and leaves the map holding only the keys added before it.
        Map<String, String> resMap = new HashMap<String, String>();
        String urlString = ConfigInc.getServiceAdress(context) + "myTask/detail?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", taskId);

        // The token is added only when a user is stored, so details can be fetched without a
        // login. The other token-using calls here read get(0) without this check.
        if (users.size() > 0) {
            // Appending "" turns a null token into the text "null".
            params.put("token", users.get(0).getToken() + "");
        }

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            if (jsonObject.getString("code").equals("1000")) {
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                resMap.put("id", jsondata.getString("id"));
                resMap.put("focused", jsondata.getString("focused"));
                resMap.put("title", jsondata.getString("title"));
                resMap.put("desc", jsondata.getString("desc"));
                resMap.put("view_count", jsondata.getString("view_count"));
                resMap.put("delivery_count", jsondata.getString("delivery_count"));
                // Prefixed for display with the currency sign and three spaces, e.g. show_cash
                // "50" becomes "￥   50".
                resMap.put("show_cash", "￥   " + jsondata.getString("show_cash"));
                resMap.put("begin_at", jsondata.getString("begin_at"));
                resMap.put("avatar", jsondata.getString("avatar"));

                // Day count computed by TestData.remainingDay from begin_at and stored as text.
                resMap.put("remaining", String.valueOf(TestData.remainingDay(jsondata.getString("begin_at"))));
                resMap.put("status", jsondata.getString("status"));
                // The numeric status indexes TestData.strStatus, e.g. status "2" picks
                // strStatus[2]. A non-numeric or out-of-range status throws here, so status_name
                // and every key after it are never set.
                resMap.put("status_name", TestData.strStatus[Integer.valueOf(jsondata.getString("status"))]);

                resMap.put("phone", jsondata.getString("phone"));
                resMap.put("uid", jsondata.getString("uid"));
                resMap.put("username", jsondata.getString("name"));
                // attachment and workInfo are kept as raw JSON text, for getAttachment and
                // getWorkInfo to parse.
                resMap.put("attachment", jsondata.getString("attachment"));
                resMap.put("workInfo", jsondata.getString("workInfo"));
                resMap.put("worker_num", jsondata.getString("worker_num"));
                resMap.put("bidnum", jsondata.getString("bidnum"));
                resMap.put("buttonStatus", jsondata.getString("buttonStatus"));
            } else {
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resMap;
    }


    //赚任务详情附件列表数据
    public static ArrayList<HashMap<String, Object>> getAttachment(String str) {
        // Parses JSON array text such as the attachment value stored by getTaskDetails. Only
        // JSONException is caught: on a JSON error the items parsed so far are returned, and any
        // other exception, such as a null element from optJSONObject, reaches the caller.
        ArrayList<HashMap<String, Object>> attachmentList = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                map.put("id", itemJsonObject.getString("id"));
                // url is stored as the JSONArray itself, not as a string, so readers must treat
                // this value as a JSONArray.
                map.put("url", itemJsonObject.getJSONArray("url"));
                map.put("name", itemJsonObject.getString("name"));
                map.put("status", itemJsonObject.getString("status"));
                attachmentList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachmentList;
    }

    //赚任务详情竞标人数据
    public static ArrayList<HashMap<String, Object>> getWorkInfo(String str) {
        // Parses bidder entries from JSON array text such as the workInfo value stored by
        // getTaskDetails. Error handling is the same as in getAttachment.
        ArrayList<HashMap<String, Object>> workList = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                map.put("id", itemJsonObject.getString("id"));
                map.put("uid", itemJsonObject.getString("uid"));
                map.put("desc", itemJsonObject.getString("desc"));
                map.put("status", itemJsonObject.getString("status"));//竞标状态
                map.put("nickname", itemJsonObject.getString("nickname"));
                map.put("avatar", itemJsonObject.getString("avatar"));
                map.put("percent", itemJsonObject.getString("percent"));
                map.put("agreeStatus", itemJsonObject.getString("agreeStatus"));

                workList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return workList;
    }

    //赚任务列表数据
    public static ArrayList<HashMap<String, Object>> getGoodTask(int status, int page, Context context) {
        // Tasks from myTask/index for the logged-in user, paged. A status of 0 sends no status
        // filter.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "myTask/index?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        Map<String, String> params = new HashMap<String, String>();


        if (status != 0) {
            params.put("status", String.valueOf(status));
        }
        // Precondition: a stored user. get(0) runs before the try, so an empty user table throws
        // to the caller instead of returning an empty list.
        params.put("token", users.get(0).getToken());
        params.put("page", String.valueOf(page));

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            // Here the code is checked before data is parsed, so a failure code shows the error
            // Toast even when data is not an object.
            if (resCode.equals("1000")) {
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                JSONArray jsonArray = jsondata.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("title", itemJsonObject.getString("title"));
                        // The rows keep the same keys as getTask's rows: bounty comes from
                        // show_cash and created_at from begin_at.
                        map.put("bounty", itemJsonObject.getString("show_cash"));
                        map.put("view_count", itemJsonObject.getString("view_count"));
                        map.put("delivery_count", itemJsonObject.getString("delivery_count"));
                        map.put("created_at", itemJsonObject.getString("begin_at").substring(0, 10));
                        map.put("cate_name", itemJsonObject.getString("cate_name"));
                        map.put("city_name", itemJsonObject.getString("district_province") + "-" + itemJsonObject.getString("district_city"));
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


    //请求威客任务列表数据
    public static ArrayList<HashMap<String, Object>> getWitkeyTask(int status, int page, Context context) {
        // Tasks from myTask/myAccept. Request and parsing match getGoodTask, including the
        // stored-user precondition, except that the category name comes from the "service" field.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "myTask/myAccept?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        Map<String, String> params = new HashMap<String, String>();

        if (status != 0) {
            params.put("status", String.valueOf(status));
        }
        params.put("token", users.get(0).getToken());
        params.put("page", String.valueOf(page));

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            if (resCode.equals("1000")) {
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                JSONArray jsonArray = jsondata.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("title", itemJsonObject.getString("title"));
                        map.put("bounty", itemJsonObject.getString("show_cash"));
                        map.put("view_count", itemJsonObject.getString("view_count"));
                        map.put("delivery_count", itemJsonObject.getString("delivery_count"));
                        map.put("created_at", itemJsonObject.getString("begin_at").substring(0, 10));
                        // The category label is read from "service" but stored under cate_name,
                        // like the other lists.
                        map.put("cate_name", itemJsonObject.getString("service"));
                        map.put("city_name", itemJsonObject.getString("district_province") + "-" + itemJsonObject.getString("district_city"));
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

    //创建任务自动保存草稿箱
    public static String creationTask(String strTitle, String strDesc, String strCateId, String strBounty, String strWorkerNum,
                                      String strProvince, String strCity, String strDelivery, String strStatus, String strFileId, String strBeginAt, String strPhone, Context context) {
        // Returns the new task's id on code "1000", otherwise null. It is also null when a part
        // fails to build, the user table is empty, or the request fails.
        String strid = null;
        String urlString = ConfigInc.getServiceAdress(context) + "myTask/createTask";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        // Fields go as UTF-8 multipart text parts through httpPost, unlike the query or pair-list
        // requests elsewhere here.
        MultipartEntity multipart = new MultipartEntity();
        try {
            multipart.addPart("title", new StringBody(strTitle, Charset.forName("UTF-8")));
            multipart.addPart("desc", new StringBody(strDesc, Charset.forName("UTF-8")));
            multipart.addPart("cate_id", new StringBody(strCateId, Charset.forName("UTF-8")));
            multipart.addPart("bounty", new StringBody(strBounty, Charset.forName("UTF-8")));
            multipart.addPart("worker_num", new StringBody(strWorkerNum, Charset.forName("UTF-8")));
            multipart.addPart("province", new StringBody(strProvince, Charset.forName("UTF-8")));
            multipart.addPart("city", new StringBody(strCity, Charset.forName("UTF-8")));
            multipart.addPart("delivery_deadline", new StringBody(strDelivery, Charset.forName("UTF-8")));
            // This get(0) is inside the try, so with no stored user the exception is caught and
            // null is returned.
            multipart.addPart("token", new StringBody(users.get(0).getToken(), Charset.forName("UTF-8")));
            multipart.addPart("phone", new StringBody(strPhone, Charset.forName("UTF-8")));
            multipart.addPart("status", new StringBody(strStatus, Charset.forName("UTF-8")));
            multipart.addPart("begin_at", new StringBody(strBeginAt, Charset.forName("UTF-8")));
            // Comma-separated ids become repeated file_id parts, e.g. "12,15" adds two parts, "12"
            // and "15". Nothing is added when StrFormat.formatStr rejects the value.
            if (StrFormat.formatStr(strFileId)) for (String id : strFileId.split(",")) multipart.addPart("file_id", new StringBody(id, Charset.forName("UTF-8")));

            String strJson = httpUtils.httpPost(urlString, multipart);
            JSONObject jsonObject = new JSONObject(strJson);

            if (jsonObject.getString("code").equals("1000")) {
                // The id is read from the data object directly, not from a string that is parsed
                // again as in the list calls.
                strid = jsonObject.getJSONObject("data").getString("id");

            } else {
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strid;
    }

    //获取赚任务草稿箱列表数据
    public static ArrayList<HashMap<String, Object>> getTaskDraft(int page, Context context) {
        // Paged rows from noPubTask for the logged-in user. Besides the display keys, each row
        // carries raw fields: desc, cate_id, phone, worker_num, province and city.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "noPubTask?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        // The empty-string prefix turns a null token into the text "null" instead of throwing.
        params.put("token", "" + users.get(0).getToken());

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            if (resCode.equals("1000")) {
                String resData = jsonObject.getString("data");
                JSONObject jsondata = new JSONObject(resData);
                JSONArray jsonArray = jsondata.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("title", itemJsonObject.getString("title"));
                        map.put("desc", itemJsonObject.getString("desc"));
                        map.put("cate_id", itemJsonObject.getString("cate_id"));
                        map.put("bounty", itemJsonObject.getString("bounty"));
                        map.put("phone", itemJsonObject.getString("phone"));
                        map.put("worker_num", itemJsonObject.getString("worker_num"));
                        map.put("province", itemJsonObject.getString("province"));
                        map.put("city", itemJsonObject.getString("city"));

                        map.put("cate_id", itemJsonObject.getString("cate_id"));
                        map.put("cate_name", itemJsonObject.getString("cate_name"));
                        // The display location joins province_name and city_name, while province
                        // and city above keep the raw values.
                        map.put("city_name", itemJsonObject.getString("province_name") + "-" + itemJsonObject.getString("city_name"));

                        // begin_at and delivery_deadline are cut to their first ten characters. A
                        // shorter value stops parsing, and only the earlier rows are returned.
                        map.put("begin_at", itemJsonObject.getString("begin_at").substring(0, 10));
                        map.put("view_count", itemJsonObject.getString("view_count"));
                        map.put("delivery_deadline", itemJsonObject.getString("delivery_deadline").substring(0, 10));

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

    //获取我的关注列表数据
    public static ArrayList<HashMap<String, Object>> getMyFocus(int page, Context context) {
        // Tasks the user follows, paged. Each row adds focus_id, and its category and location
        // come from category_name, province_name and city_name.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "user/myfocus?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        Map<String, String> params = new HashMap<String, String>();

        params.put("page", "" + page);
        params.put("token", users.get(0).getToken());

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            // As in getTask, data is parsed before the code is checked, so a data value that isn't
            // an object ends in the catch block with an empty list.
            JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
            JSONArray jsonArray = jsondata.getJSONArray("data");
            if (resCode.equals("1000")) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("focus_id", itemJsonObject.getString("focus_id"));
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("title", itemJsonObject.getString("title"));
                        map.put("bounty", itemJsonObject.getString("bounty"));
                        map.put("created_at", itemJsonObject.getString("created_at").substring(0, 10));
                        map.put("view_count", itemJsonObject.getString("view_count"));
                        map.put("delivery_count", itemJsonObject.getString("delivery_count"));
                        map.put("cate_name", itemJsonObject.getString("category_name"));
                        map.put("city_name", itemJsonObject.getString("province_name") + "-" + itemJsonObject.getString("city_name"));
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

    //赚任务  收藏
    public static int addTaskFocus(String taskId, Context context) {
        // Returns the server code as an int, e.g. "1000" gives 1000, or 0 when the request or
        // parsing fails. No Toast is shown, so the caller must act on the code.
        int intResult = 0;
        String urlString = ConfigInc.getServiceAdress(context) + "user/addFocus?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        Map<String, String> params = new HashMap<String, String>();
        // The "" prefixes turn a null task id or token into the text "null".
        params.put("task_id", "" + taskId);
        params.put("token", "" + users.get(0).getToken());

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            intResult = Integer.valueOf(jsonObject.getString("code"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return intResult;
    }

    //赚任务  取消收藏
    public static int delTaskFocus(String taskId, Context context) {
        // Sends a name/value pair list through executeRequest instead of a query map. The task
        // goes under "id" here, not "task_id" as in addTaskFocus. The return value follows
        // addTaskFocus: the code as an int, or 0 on failure.
        int intResult = 0;
        String urlString = ConfigInc.getServiceAdress(context) + "user/deleteFocus";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", taskId));
        params.add(new BasicNameValuePair("token", users.get(0).getToken()));

        try {
            String strJson = httpUtils.executeRequest(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            intResult = Integer.valueOf(jsonObject.getString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intResult;
    }

    //任务支付----余额
    public static void bountyByBalance(String taskId, int intType, String strPwd, Context context) {
        // Pays a task's bounty from the account balance. intType is sent as pay_type and strPwd as
        // the password. Results reach the user only through Toasts and, on success, an EventBus
        // post.
        String urlString = ConfigInc.getServiceAdress(context) + "pay/bountyByBalance";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("task_id", taskId));
        params.add(new BasicNameValuePair("pay_type", "" + intType));
        params.add(new BasicNameValuePair("password", strPwd));
        params.add(new BasicNameValuePair("token", users.get(0).getToken()));
        try {
            String strJson = httpUtils.executeRequest(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            if (resCode.equals("1000")) {
                // On success the steps run in this order: Toast, finish the screen, then post a
                // TestEvent with istaskrelease set. context must be a TaskBill; any other Context
                // makes the cast throw after the Toast, and the event is never posted.
                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                ((TaskBill) context).finish();

                TestEvent event = new TestEvent();
                event.setIstaskrelease(true);
                EventBus.getDefault().post(event);
            } else if (resCode.equals("2013")) {
                Toast.makeText(context, "支付密码不正确", Toast.LENGTH_SHORT).show();
            } else if (resCode.equals("2015")) {
                Toast.makeText(context, "余额支付失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //赚任务支付----阿里支付宝----微信
    public static String postCash(String strTitle, String strCash, String strType, String strTaskId, Context context) {
        // Requests payment parameters for the given pay_type. Returns the parameter string from
        // data on code "1000", otherwise null. The title is sent both as title and as note.
        String strRes = null;
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        String urlString = ConfigInc.getServiceAdress(context) + "user/postCash";
        HttpUtils httpUtils = HttpUtils.getInstance();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("title", strTitle));
        params.add(new BasicNameValuePair("cash", strCash));
        params.add(new BasicNameValuePair("pay_type", strType));
        params.add(new BasicNameValuePair("token", users.get(0).getToken().toString()));
        params.add(new BasicNameValuePair("note", strTitle));//备注
        // task_id is sent only when StrFormat.formatStr accepts strTaskId, so a payment can be
        // requested without a task.
        if (StrFormat.formatStr(strTaskId)){
            params.add(new BasicNameValuePair("task_id", strTaskId));
        }
        try {
            String strJson = httpUtils.executeRequest(urlString, params);
            // The raw response is logged at error level under the tag "strJson" before it is
            // parsed.
            Log.e("strJson", strJson);
            JSONObject jsonObject = new JSONObject(strJson);
            if (jsonObject.getString("code").equals("1000")) {
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                // The type "alipay" reads payParam; every other type reads params. A missing key
                // throws, and null is returned.
                if(strType.equals("alipay")){
                    strRes = jsondata.getString("payParam");
                }else {
                    strRes = jsondata.getString("params");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strRes;

    }

}
