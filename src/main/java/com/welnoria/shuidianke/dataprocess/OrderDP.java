/*
 * Builds paged order lists for the logged-in user from two endpoints, user/myBuyGoods and
 * user/mySaleGoods. Both methods send the same parameters and expect the same reply shape: a data
 * object whose own data array holds one object per order, each copied into a HashMap row. Every
 * row carries id, title, status, created_at, img, name, cash, cate_name and employ_type, with
 * blank strings where a field does not apply. The type argument decides which source fields fill
 * them. Error codes show the server message as a toast, and the rows built so far are returned.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.widget.Toast;

import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;
import com.welnoria.shuidianke.utils.StrFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDP {

    /**
     * Reassigned from the context argument on each call.
     */
    static FinalDb db;

    /**
     * Fetches one page of orders from user/myBuyGoods. A goodStatus of 0 means no filter and
     * leaves goods_status out, and serviceStatus is sent only when StrFormat.formatStr accepts it.
     * For type 1 a row also gets status_num and object_id, and cash is joined with unit: cash "50"
     * and unit "h" give "50/h". Other types use the raw cash and fill employ_type.
     */
    public static  ArrayList<HashMap<String, Object>> getGoodOrder(int type,int goodStatus,String serviceStatus,int page, Context context) {

        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "user/myBuyGoods?";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> params = new HashMap<String, String>();

        params.put("type",String.valueOf(type));

        if (goodStatus!=0) {
            params.put("goods_status",String.valueOf(goodStatus));
        }

        if (StrFormat.formatStr(serviceStatus)) {
            params.put("service_status",String.valueOf(serviceStatus));
        }
        // Needs at least one stored user; an empty table throws IndexOutOfBoundsException here,
        // before the try, so it reaches the caller.
        params.put("token",users.get(0).getToken());
        params.put("page", String.valueOf(page));

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            // optString gives an empty string when message is absent, so such a reply still
            // reaches the toast instead of the catch.
            String resMsg = jsonObject.optString("message");
            if (resCode.equals("1000"))
            {
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                JSONArray jsonArray = jsondata.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // 获取当前json数组中的JSONObject对象
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                            map.put("id",itemJsonObject.getString("id"));
                            map.put("title", itemJsonObject.getString("title"));
                            map.put("status", itemJsonObject.getString("status"));
                            // Keeps the first ten characters of created_at; a shorter value throws
                            // StringIndexOutOfBoundsException, which ends the loop and returns the
                            // rows added before it.
                            map.put("created_at", itemJsonObject.getString("created_at").substring(0,10));
                            map.put("img", itemJsonObject.getString("img"));
                            if (type == 1) {
                                // name stays blank from this endpoint for both types.
                                map.put("name", "");
                                map.put("cash", itemJsonObject.getString("cash")+"/"+itemJsonObject.getString("unit"));
                                map.put("cate_name", itemJsonObject.getString("cate_name"));
                                map.put("status_num", itemJsonObject.getString("status_num"));
                                map.put("object_id",itemJsonObject.getString("object_id"));
                                map.put("employ_type","");
                            }
                            else{
                                map.put("name", "");
                                map.put("cash", itemJsonObject.getString("cash"));
                                map.put("cate_name", "");
                                map.put("employ_type", itemJsonObject.getString("employ_type"));
                            }
                            taskList.add(map);
                        }
                    }
            }
            else
            {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskList;
    }

    /**
     * Uses the same request and row layout as getGoodOrder against user/mySaleGoods. Here img
     * comes from avatar, and name is filled from name for type 1 or from user_name otherwise. Type
     * 1 rows here get no status_num or object_id.
     */
    public static  ArrayList<HashMap<String, Object>> getSaleOrder(int type,int goodStatus,String serviceStatus,int page, Context context) {

        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "user/mySaleGoods?";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> params = new HashMap<String, String>();

        params.put("type",String.valueOf(type));

        if (goodStatus!=0) {
            params.put("goods_status",String.valueOf(goodStatus));
        }

        if (StrFormat.formatStr(serviceStatus)) {
            params.put("service_status",String.valueOf(serviceStatus));
        }
        // As in getGoodOrder, an empty user table throws here, outside the try.
        params.put("token",users.get(0).getToken());
        params.put("page", String.valueOf(page));

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.optString("message");
            if (resCode.equals("1000"))
            {
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                JSONArray jsonArray = jsondata.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // 获取当前json数组中的JSONObject对象
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id",itemJsonObject.getString("id"));
                        map.put("title", itemJsonObject.getString("title"));
                        map.put("status", itemJsonObject.getString("status"));
                        // Uses the same ten-character cut as getGoodOrder, with the same failure
                        // on shorter values.
                        map.put("created_at", itemJsonObject.getString("created_at").substring(0, 10));
                        map.put("img", itemJsonObject.getString("avatar"));
                        if (type == 1) {
                            map.put("name", itemJsonObject.getString("name"));
                            map.put("cash", itemJsonObject.getString("cash")+"/"+itemJsonObject.getString("unit"));
                            map.put("cate_name", itemJsonObject.getString("cate_name"));
                            map.put("employ_type", "");
                        }
                        else{
                            map.put("name", itemJsonObject.getString("user_name"));
                            map.put("cash", itemJsonObject.getString("cash"));
                            map.put("cate_name", "");
                            map.put("employ_type", itemJsonObject.getString("employ_type"));
                        }
                        taskList.add(map);
                    }
                }
            }
            else
            {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskList;
    }

}
