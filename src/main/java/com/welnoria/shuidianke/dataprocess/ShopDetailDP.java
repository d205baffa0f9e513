/*
 * Fetches a shop's profile, its work, service and success-case lists, and its follow state, and
 * adds or removes a follow. Each is a static call to an endpoint under ConfigInc.getServiceAdress
 * through the shared HttpUtils instance. The detail and list readers flatten the JSON reply into
 * String-valued maps and show the server's message as a Toast on a code other than "1000".
 * Failures inside each try block are printed and swallowed, so callers get an empty or partly
 * filled result, or 0 from the int methods, instead of an exception. Calls that need a login take
 * the token from the first UserBean row in the local FinalDb, held in the static db field that
 * each such call reassigns.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetailDP {
    /**
     * Reassigned by collectStatus, addShopFocus and delShopFocus before each read of the user
     * table.
     */
    static FinalDb db;
    /*
    功能：获取商家详情数据信息
    输入：shopId 商家ID      context 上下文
    输出：商家详情 Map
    */
    public static Map<String, String> getShopDetails(String shopId, Context context) {
        // Returned as is on failure: empty if the request or the code check fails, partly filled
        // if parsing stops after some keys were put.
        Map<String, String> resMap = new HashMap<String, String>();
        String strUrl=ConfigInc.getServiceAdress(context)+"shop/detail?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("shop_id", shopId);
        try {
            String strJson = httpUtils.httpGet(strUrl,mapParams);
            JSONObject jsonObject = new JSONObject(strJson);

            String resCode = jsonObject.getString("code");
            // message must be present even on success; if it is missing, getString throws and the
            // map comes back empty.
            String resMsg = jsonObject.getString("message");
            if (resCode.equals("1000")) {
                String strData = jsonObject.getString("data");
                JSONObject jsondata = new JSONObject(strData);
                resMap.put("id",jsondata.getString("id"));
                resMap.put("uid",jsondata.getString("uid"));
                resMap.put("shop_pic",jsondata.getString("shop_pic"));
                resMap.put("shop_name",jsondata.getString("shop_name"));
                resMap.put("shop_bg",jsondata.getString("shop_bg"));
                resMap.put("city_name",jsondata.getString("city_name"));
                resMap.put("username",jsondata.getString("username"));
                // cate_name is read as text and reparsed as an array; if it is not JSON-array
                // text, the constructor throws, leaving the map with only the keys up to username.
                JSONArray jArray = new JSONArray(jsondata.getString("cate_name"));

                // Only 0 to 3 categories are handled. An empty array stores the raw text (for
                // example "[]"), 1 to 3 entries are joined with "/" (["a","b"] gives "a/b"), and 4
                // or more leave cate_name unset.
                if (jArray.length() == 0) {
                    resMap.put("cate_name", jsondata.getString("cate_name"));
                } else if (jArray.length() == 1) {
                    resMap.put("cate_name", jArray.get(0).toString());
                } else if (jArray.length() == 2) {
                    resMap.put("cate_name", jArray.get(0).toString() + "/" + jArray.get(1).toString());
                } else if (jArray.length() == 3) {
                    resMap.put("cate_name", jArray.get(0).toString() + "/" + jArray.get(1).toString() + "/" + jArray.get(2).toString());
                }
            } else {
                Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resMap;
    }
    /*
    功能：获取商家的作品列表信息
    输入：strShopId 商家ID   page 当前页面    context 上下文
    输出：作品列表
    */
    public static ArrayList<HashMap<String, Object>> getShopWork(String strShopId, int page, Context context) {
        // Built up item by item, so an exception partway through returns the items already added.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String strUrl=ConfigInc.getServiceAdress(context)+"shop/workList?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("shop_id", strShopId);
        mapParams.put("page", page + "");
        try {
            String strJson = httpUtils.httpGet(strUrl,mapParams);
            JSONObject jsonObject = new JSONObject(strJson);

            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            // The nested data.data array is parsed before the code is checked. A non-"1000" reply
            // must still carry that array for its message to be toasted; otherwise the parse
            // throws into the catch and an empty list is returned silently.
            String resData = jsonObject.getString("data");
            JSONObject jsondata = new JSONObject(resData);
            JSONArray jsonArray = jsondata.getJSONArray("data");
            if (resCode.equals("1000")) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // optJSONObject gives null for a non-object element, and the next
                        // getString then throws, ending the loop with the items so far.
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id",itemJsonObject.getString("id"));
                        map.put("title",itemJsonObject.getString("title")) ;
                        map.put("unit",itemJsonObject.getString("unit"));
                        map.put("cash",itemJsonObject.getString("cash"));
                        map.put("cover",itemJsonObject.getString("cover"));
                        map.put("sales_num",itemJsonObject.getString("sales_num"));
                        taskList.add(map);
                    }
                }
            } else {
                Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskList;
    }
    /*
    功能：获取商家发布的服务列表信息
    输入：strShopId 商家ID   page 当前页面    context 上下文
    输出：服务列表 ArrayList<HashMap<String, Object>>
    */
    public static ArrayList<HashMap<String, Object>> getShopService(String strShopId, int page, Context context) {
        // Same request and parsing flow as getShopWork, including the nested array being parsed
        // before the code check, but each map merges price and unit and adds city and category
        // fields.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String strUrl=ConfigInc.getServiceAdress(context)+"shop/serviceList?";
        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("page", page + "");
        mapParams.put("shop_id", strShopId + "");
        try {
            //发送请求
            String strJson = httpUtils.httpGet(strUrl,mapParams);
            JSONObject jsonObject = new JSONObject(strJson);

            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            String resData = jsonObject.getString("data");
            JSONObject jsondata = new JSONObject(resData);
            JSONArray jsonArray =jsondata.getJSONArray("data");
            if (resCode.equals("1000")) {
                if(jsonArray.length() > 0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id",itemJsonObject.getString("id"));
                        map.put("title",itemJsonObject.getString("title")) ;
                        // Price and unit become one display string: cash "50" and unit "hour" give
                        // "50/hour".
                        map.put("cash",itemJsonObject.getString("cash") + "/" + itemJsonObject.getString("unit"));
                        map.put("cover",itemJsonObject.getString("cover"));
                        map.put("sales_num",itemJsonObject.getString("sales_num"));
                        // city_name is always the empty string for service items.
                        map.put("city_name", "");
                        map.put("cate_name",itemJsonObject.getString("cate_name"));
                        taskList.add(map);
                    }
                }
            } else {
                Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskList;
    }
    /*
    功能：获取商家的成功案例列表信息
    输入：strShopId 商家ID  page 当前页面   context 上下文
    输出：案例列表
    */
    public static ArrayList<HashMap<String, Object>> getShopCase(String strShopId, int page, Context context) {
        // Same flow as getShopService; each case map carries only id, title and pic.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();

        String strUrl=ConfigInc.getServiceAdress(context)+"shop/successList?";
        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("page", page + "");
        mapParams.put("shop_id", strShopId + "");
        try {
            //发送请求
            String strJson = httpUtils.httpGet(strUrl,mapParams);
            JSONObject jsonObject = new JSONObject(strJson);

            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            String resData = jsonObject.getString("data");
            JSONObject jsondata = new JSONObject(resData);
            JSONArray jsonArray =jsondata.getJSONArray("data");
            if (resCode.equals("1000")) {
                if(jsonArray.length() > 0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id",itemJsonObject.getString("id"));
                        map.put("title",itemJsonObject.getString("title")) ;
                        map.put("pic",itemJsonObject.getString("pic"));
                        taskList.add(map);
                    }
                }
            } else {
                Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskList;
    }
    /*
    功能：判断商家是否被用户关注
    输入：shopId 商家ID  context 上下文
    输出：关注状态
    */
    public static int collectStatus(String shopId, Context context) {
        // Returns 0 when the request or parsing fails, so a failure cannot be told apart from a
        // status of 0. The reply's code is never consulted; only data.status is parsed as an int.
        int intResult = 0;
        String strUrl = ConfigInc.getServiceAdress(context)+"shop/collectStatus?";
        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("shop_id", "" + shopId);
        // The token is optional here: with no stored user the request goes out without it, unlike
        // addShopFocus and delShopFocus, which require a user row.
        if (users.size() > 0) {
            mapParams.put("token", "" + users.get(0).getToken());
        }
        try {
            //发送请求
            String strJson = httpUtils.httpGet(strUrl, mapParams);
            JSONObject jsonObject = new JSONObject(strJson);
            String strData = jsonObject.getString("data");
            JSONObject jsondata = new JSONObject(strData);
            intResult = Integer.valueOf(jsondata.getString("status"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intResult;

    }
    /*
    功能：添加关注的商家
    输入：shopId 商家ID  context 上下文
    输出：服务器返回码
    */
    public static int addShopFocus(String shopId, Context context) {
        // Returns the server's code parsed as an int (for example "1000" becomes 1000), or 0 if
        // the request or parse fails. users.get(0) runs before the try, so with no stored user it
        // throws IndexOutOfBoundsException to the caller.
        int intResult = 0;
        String strUrl=ConfigInc.getServiceAdress(context)+"shop/collect";
        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        db=ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("shop_id", shopId));
        parameters.add(new BasicNameValuePair("token", users.get(0).getToken()));
        try {
            //发送请求
            String strJson = httpUtils.executeRequest(strUrl, parameters);
            JSONObject jsonObject = new JSONObject(strJson);

            intResult = Integer.valueOf(jsonObject.getString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intResult;
    }
    /*
    功能：删除关注的商家
    输入：shopId 商家ID  context 上下文
    输出：服务器返回码
    */
    public static int delShopFocus(String shopId, Context context) {
        // Mirrors addShopFocus against shop/cancelCollect, with the same int-code result, the same
        // 0 on failure, and the same need for a stored user row.
        int intResult = 0;
        String strUrl=ConfigInc.getServiceAdress(context)+"shop/cancelCollect";
        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        db=ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("shop_id", shopId));
        parameters.add(new BasicNameValuePair("token", users.get(0).getToken()));

        try {
            //发送请求
            String strJson = httpUtils.executeRequest(strUrl, parameters);
            JSONObject jsonObject = new JSONObject(strJson);

            intResult = Integer.valueOf(jsonObject.getString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intResult;
    }
}
