/*
 * Static fetchers for the mall screens get shop lists, item lists, a user's collected shops and
 * hot shops. Each one sends a GET to a path under ConfigInc.getServiceAdress and copies fields of
 * every item into string maps. Optional filters go into the query map only when they are set, and
 * page is always sent. On code "1000" the maps are collected; an empty array shows a "无数据" toast,
 * and any other code shows the server message as a toast, so these methods also talk to the user
 * through the Context. getShopColl reads the token from the first UserBean in the FinalDb kept in
 * the shared static field, and any exception inside the try is printed while the list built so far
 * is returned.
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

public class MallDP {
    /**
     * Reassigned by getShopColl from ConfigInc.getCreateDB on every call and shared across calls.
     */
    static FinalDb db;


    //商店列表
    public static ArrayList<HashMap<String, Object>> getMallShop(String strName, String strCateId, int intNew, int intOrder, int page, Context c) {
        // intOrder is sent as good_order. A 0 for intNew or intOrder means that filter is left out
        // of the query.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(c) + "shopList?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        // The name and category filters are sent only when StrFormat.formatStr accepts the string.
        if (StrFormat.formatStr(strName)) {
            params.put("name", strName);
        }
        if (StrFormat.formatStr(strCateId)) {
            params.put("cate_id", strCateId);
        }
        if (intNew != 0) {
            params.put("new", intNew + "");
        }
        if (intOrder != 0) {
            params.put("good_order", intOrder + "");
        }
        // page is sent on every call, even when it is 0.
        params.put("page", page + "");
        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            // On this endpoint data is an object whose own data field holds the array. Both are
            // read before code is checked, so a response without that nested array throws here,
            // lands in the catch, and shows neither toast.
            String resData = jsonObject.getString("data");
            JSONObject jsondata = new JSONObject(resData);
            JSONArray jsonArray = jsondata.getJSONArray("data");
            if (resCode.equals("1000")) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("uid", itemJsonObject.getString("uid"));
                        map.put("shop_pic", itemJsonObject.getString("shop_pic"));
                        map.put("shop_name", itemJsonObject.getString("shop_name"));
                        map.put("total_comment", itemJsonObject.getString("total_comment"));
                        map.put("good_comment", itemJsonObject.getString("good_comment"));
                        map.put("cate_name", itemJsonObject.getString("cate_name"));
                        map.put("city_name", itemJsonObject.getString("city_name"));
                        map.put("isEnterprise",itemJsonObject.getString("isEnterprise"));
                        taskList.add(map);
                    }
                } else {
                    // The caller gets the same empty list for an empty page, an error code or a
                    // failed request. Only the toast, or its absence, tells these cases apart.
                    Toast.makeText(c, "无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(c, resMsg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskList;
    }


    /**
     * Follows the same flow as getMallShop but calls commodityList. It sends sales_order and
     * cash_order instead of good_order, and it always sends type.
     */
    public static ArrayList<HashMap<String, Object>> getMallWork(int type, String strName, String strCateId, int intNew, int intSales, int intCash, int page, Context c) {
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(c) + "commodityList?";

        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        if (StrFormat.formatStr(strName)) {
            params.put("name", strName);
        }
        if (StrFormat.formatStr(strCateId)) {
            params.put("cate_id", strCateId);
        }
        if (intNew != 0) {
            params.put("new", intNew + "");
        }
        // As with intNew, a 0 leaves the sort out, so there is no way to send a literal 0 for
        // sales_order or cash_order.
        if (intSales != 0) {
            params.put("sales_order", intSales + "");
        }
        if (intCash != 0) {
            params.put("cash_order", intCash + "");
        }
        params.put("page", page + "");
        // type is added even when it is 0, unlike the optional filters above.
        params.put("type", type + "");
        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            String resData = jsonObject.getString("data");
            JSONObject jsondata = new JSONObject(resData);
            JSONArray jsonArray = jsondata.getJSONArray("data");
            if (resCode.equals("1000")) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("uid", itemJsonObject.getString("uid"));
                        map.put("shop_id", itemJsonObject.getString("shop_id"));
                        map.put("cate_id", itemJsonObject.getString("cate_id"));
                        map.put("title", itemJsonObject.getString("title"));
                        // Price and unit are joined into one display string. For example, cash
                        // "80" and unit "hour" give "80/hour".
                        map.put("cash", itemJsonObject.getString("cash") + "/" + itemJsonObject.getString("unit"));
                        map.put("cover", itemJsonObject.getString("cover"));
                        map.put("sales_num", itemJsonObject.getString("sales_num"));
                        map.put("city_name", itemJsonObject.getString("city_name"));
                        map.put("cate_name", itemJsonObject.getString("cate_name"));
                        taskList.add(map);
                    }
                } else {
                    Toast.makeText(c, "无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(c, resMsg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskList;
    }


    //我收藏的店铺
    public static ArrayList<HashMap<String, Object>> getShopColl(int page, Context c) {
        // Returns the stored user's collected shops, using the same nested data layout as
        // getMallShop. These maps have no uid or isEnterprise key, unlike getMallShop and hotShop.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(c) + "shop/myCollect?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();

        db = ConfigInc.getCreateDB(c);
        List<UserBean> users = db.findAll(UserBean.class);
        // users.get(0) runs outside the try, so with no stored UserBean this throws
        // IndexOutOfBoundsException to the caller instead of returning an empty list.
        params.put("token", users.get(0).getToken());
        // Only token and page are sent; this endpoint takes no filters.
        params.put("page", page + "");

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            String resData = jsonObject.getString("data");
            JSONObject jsondata = new JSONObject(resData);
            JSONArray jsonArray = jsondata.getJSONArray("data");
            if (resCode.equals("1000")) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("shop_pic", itemJsonObject.getString("shop_pic"));
                        map.put("shop_name", itemJsonObject.getString("shop_name"));
                        map.put("total_comment", itemJsonObject.getString("total_comment"));
                        map.put("good_comment", itemJsonObject.getString("good_comment"));
                        map.put("cate_name", itemJsonObject.getString("cate_name"));
                        map.put("city_name", itemJsonObject.getString("city_name"));
                        taskList.add(map);
                    }
                } else {
                    Toast.makeText(c, "无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(c, resMsg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskList;
    }


    //获取热门店铺
    public static ArrayList<HashMap<String, Object>> hotShop(Context c) {
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();

        String urlString = ConfigInc.getServiceAdress(c) + "user/hotShop?";
        HttpUtils httpUtils = HttpUtils.getInstance();

        try {
            // No query parameters are passed, so the request carries no token and no page.
            String strJson = httpUtils.httpGet(urlString);
            JSONObject jsonObject = new JSONObject(strJson);

            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");

            // Here data is the array itself, not an object wrapping one. It is still read before
            // code is checked, so a response without a data array shows no toast.
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            if (resCode.equals("1000")) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("uid", itemJsonObject.getString("uid"));
                        map.put("shop_pic", itemJsonObject.getString("shop_pic"));
                        map.put("shop_name", itemJsonObject.getString("shop_name"));
                        map.put("total_comment", itemJsonObject.getString("total_comment"));
                        map.put("good_comment", itemJsonObject.getString("good_comment"));
                        // tags is stored under cate_name and isEnterprise is set to an empty
                        // string, so these maps have the same keys as those from getMallShop.
                        map.put("cate_name", itemJsonObject.getString("tags"));
                        map.put("city_name", itemJsonObject.getString("city_name"));
                        map.put("isEnterprise","");
                        taskList.add(map);
                    }
                } else {
                    Toast.makeText(c, "无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(c, resMsg, Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the list it created in every handled case; it stays empty unless the code was
        // "1000" and the array had items.
        return taskList;
    }

}
