/*
 * Static helpers fetch category and skill lists from the service and copy each JSON item into a
 * HashMap of string values. Each fetch builds its URL from ConfigInc.getServiceAdress plus a path
 * and treats a response code of "1000" as success. On any other code, or on a caught exception,
 * the method returns the list it created, either empty or filled up to the point of failure.
 * secondSkill and skillSave read the login token from the first UserBean in the FinalDb returned
 * by ConfigInc.getCreateDB, and they keep that handle in the shared static field. getCate(String)
 * makes no network call: it parses JSON array text such as the children_task value that getBigCate
 * keeps, and skillSave returns the raw response code or null.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.content.Intent;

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
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryDP {

    static Intent intent;
    /**
     * Shared by every call and reassigned from ConfigInc.getCreateDB on each token lookup, so it
     * holds whichever handle was fetched last.
     */
    static FinalDb db;

    //获取热门分类
    public static ArrayList<HashMap<String, Object>> getHotCate(Context c) {
        ArrayList<HashMap<String, Object>> hotCateList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(c) + "hotCate";
        HttpUtils httpUtils = HttpUtils.getInstance();
        try {
            String strJson = httpUtils.httpGet(urlString);
            JSONObject jsonObject = new JSONObject(strJson);
            // Any code other than "1000" leaves the list empty without any error, and the message
            // field is never read here.
            if (jsonObject.getString("code").equals("1000")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // For a non-object entry optJSONObject returns null, so the next line throws
                    // NullPointerException. getString throws JSONException for a missing key. The
                    // catch below handles both.
                    JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                    map.put("id", itemJsonObject.getString("id"));
                    map.put("name", itemJsonObject.getString("name"));
                    map.put("pid", itemJsonObject.getString("pid"));
                    map.put("sort", itemJsonObject.getString("sort"));
                    map.put("choose_num", itemJsonObject.getString("choose_num"));

                    hotCateList.add(map);
                }
            }
        } catch (Exception e) {
            // The catch covers the whole loop, so a failure partway through returns the maps added
            // so far. For example, a bad item at i = 3 leaves three maps in the list.
            e.printStackTrace();
        }
        return hotCateList;
    }


    /**
     * Fetches categories from taskCate with the same success test as getHotCate, but each map has
     * children_task and no pid.
     */
    public static ArrayList<HashMap<String, Object>> getBigCate(Context c) {
        ArrayList<HashMap<String, Object>> allCateList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(c) + "taskCate";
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
                    map.put("name", itemJsonObject.getString("name"));
                    map.put("sort", itemJsonObject.getString("sort"));
                    map.put("choose_num", itemJsonObject.getString("choose_num"));
                    // getString returns a nested array as its JSON text, so the children stay
                    // unparsed in the map until getCate(String) turns them into maps.
                    map.put("children_task", itemJsonObject.getString("children_task"));

                    allCateList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allCateList;
    }

    /**
     * Only JSONException is caught, so a null entry from optJSONObject raises NullPointerException
     * to the caller. A string that is not a JSON array gives an empty list.
     */
    public static ArrayList<HashMap<String, Object>> getCate(String str) {
        ArrayList<HashMap<String, Object>> allCateList = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                map.put("id", itemJsonObject.getString("id"));
                map.put("pid", itemJsonObject.getString("pid"));
                map.put("name", itemJsonObject.getString("name"));
                map.put("sort", itemJsonObject.getString("sort"));
                map.put("choose_num", itemJsonObject.getString("choose_num"));
                allCateList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allCateList;
    }




    //获取技能列表
    public static ArrayList<HashMap<String, Object>> getSkill(Context c) {
        // Reads the same fields as getCate plus pic, with no token and no isChecked.
        ArrayList<HashMap<String, Object>> allCateList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(c) + "user/skill";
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
                    map.put("pid", itemJsonObject.getString("pid"));
                    map.put("name", itemJsonObject.getString("name"));
                    map.put("sort", itemJsonObject.getString("sort"));
                    map.put("pic", itemJsonObject.getString("pic"));
                    map.put("choose_num", itemJsonObject.getString("choose_num"));
                    allCateList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allCateList;
    }


    //获取某个技能的二级目录
    public static ArrayList<HashMap<String, Object>> secondSkill(String strId, Context c) {
        ArrayList<HashMap<String, Object>> allCateList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(c) + "user/secondSkill?";

        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", strId);

        // findAll loads every stored UserBean, but only the first one's token is used.
        db = ConfigInc.getCreateDB(c);
        List<UserBean> users = db.findAll(UserBean.class);

        // The same users.size() test guards isChecked below. Without a stored user the request
        // goes out with no token, the maps get no isChecked key, and a missing isChecked can only
        // break parsing for a logged-in user.
        if (users.size() > 0) {
            params.put("token", users.get(0).getToken());
        }
        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);

            if (jsonObject.getString("code").equals("1000")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                    map.put("id", itemJsonObject.getString("id"));
                    map.put("pid", itemJsonObject.getString("pid"));
                    map.put("name", itemJsonObject.getString("name"));
                    map.put("sort", itemJsonObject.getString("sort"));
                    map.put("pic", itemJsonObject.getString("pic"));
                    map.put("choose_num", itemJsonObject.getString("choose_num"));
                    if (users.size() > 0)
                        map.put("isChecked", itemJsonObject.getString("isChecked"));
                    allCateList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allCateList;
    }


    //技能操作
    public static String skillSave(String strId, String strCheck, Context c) {
        // Stays null if the request or parsing fails, so a null result means failure rather than a
        // server code.
        String resString = null;
        String urlString = ConfigInc.getServiceAdress(c) + "user/skillSave";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(c);
        List<UserBean> users = db.findAll(UserBean.class);

        //发送参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // users.get(0) runs outside the try, so calling this with no stored UserBean throws
        // IndexOutOfBoundsException to the caller. A stored login is a precondition.
        params.add(new BasicNameValuePair("token", users.get(0).getToken()));
        // Any value other than "1", including "0", sends id instead of cancel_id. A null strCheck
        // throws NullPointerException before any request is made.
        if (strCheck.equals("1")) { // 1取消选择
            params.add(new BasicNameValuePair("cancel_id", strId));
        } else {
            params.add(new BasicNameValuePair("id", strId));
        }
        try {
            String strJson = httpUtils.executeRequest(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            // Only the code is returned. The caller must compare it itself, for example against
            // "1000" as the fetch methods here do.
            resString = jsonObject.getString("code");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resString;
    }

}
