/*
 * Static helpers for the user's shop. Each one reads the login token from the first UserBean in
 * the local FinalDb table and calls one shop endpoint under the server address from ConfigInc. It
 * then turns the JSON reply into a return value, a toast or a screen change. A reply counts as
 * success only when its code field equals "1000"; other codes mostly surface the server's message
 * as a toast. GET calls pass the token in a parameter map, while uploads build a multipart body of
 * UTF-8 text parts and file parts. Network, parsing and missing-field exceptions are caught and
 * printed, so callers get an empty or default result instead of an exception.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welnoria.shuidianke.activity.MyShop;
import com.welnoria.shuidianke.activity.ShopSet;
import com.welnoria.shuidianke.activity.ShopUpgrade;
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

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyShopDP {

    /**
     * Reassigned from the context argument at the start of every method, so it always holds the
     * database of the most recent call.
     */
    static FinalDb db;
    /**
     * Holds the last Intent built by getShopDetail and is overwritten before each startActivity.
     */
    static Intent intent;

    /**
     * Fetches the shop's basic details and flattens them into a string map keyed by the server's
     * field names. It also adds is_company_auth, which is read from the outer data object rather
     * than from shop_info. The map is empty when the code is not 1000 or the request fails, so
     * callers should test for missing keys, not null.
     */
    public static Map<String, String> getShopInfo(Context context) {

        Map<String, String> resMap = new HashMap<String, String>();
        String urlString = ConfigInc.getServiceAdress(context) + "user/getShop?";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> params = new HashMap<String, String>();
        // With no stored user the request is sent without a token, and the server decides how to
        // answer.
        if (users.size() > 0) {
            params.put("token",""+users.get(0).getToken());
        }

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            // data is parsed before the code is checked, so an error reply whose data is missing
            // or not an object goes straight to the catch and no toast is shown.
            JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
            if (resCode.equals("1000"))
            {
                // The first missing shop_info field throws into the catch; fields already copied
                // stay in the map, so a partial map can be returned.
                JSONObject jsoninfo = new JSONObject(jsondata.getString("shop_info"));
                resMap.put("id",jsoninfo.getString("id"));
                resMap.put("uid",jsoninfo.getString("uid"));
                resMap.put("shop_pic",jsoninfo.getString("shop_pic"));
                resMap.put("shop_name",jsoninfo.getString("shop_name"));
                resMap.put("shop_desc",jsoninfo.getString("shop_desc"));
                resMap.put("province",jsoninfo.getString("province"));
                resMap.put("city",jsoninfo.getString("city"));
                resMap.put("status",jsoninfo.getString("status"));
                resMap.put("city_name",jsoninfo.getString("city_name"));
                resMap.put("cate_name",jsoninfo.getString("cate_name"));
                resMap.put("type",jsoninfo.getString("type"));
                resMap.put("is_company_auth",jsondata.getString("is_company_auth"));
            }
            else
            {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return resMap;
    }

    /**
     * Chooses the shop screen from the reply code. Code 1000 opens MyShop, 1001 and 1002 only show
     * the server message, and any other code shows the message and then opens ShopSet with type
     * "1". Nothing is returned; the toast or the started activity is the whole effect.
     */
    public static void getShopDetail(Context context) {

        String urlString = ConfigInc.getServiceAdress(context) + "user/myShop?";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> params = new HashMap<String, String>();
        if (users.size() > 0) {
            params.put("token",""+users.get(0).getToken());
        }

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");

            if (resCode.equals("1000"))
            {
                // The shopinfo extra carries the unparsed data text, so MyShop receives JSON text
                // rather than separate fields.
                intent=new Intent(context, MyShop.class);
                intent.putExtra("shopinfo",jsonObject.getString("data"));
                context.startActivity(intent);
            }
            else if (resCode.equals("1001"))
            {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
            }
            else if (resCode.equals("1002")) {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
                intent=new Intent(context, ShopSet.class);
                intent.putExtra("type","1");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the shop's editable fields as a multipart POST and shows the server's message for
     * every code. The id, picture, tags and location parts are added only when StrFormat.formatStr
     * accepts the value, so an unaccepted id sends the form without one. Returns null on every
     * path.
     */
    public static String postShopInfo(String strID,String strName,String strDesc,String strPic,String strTags,String strProvince,String strCity,Context context) {

        String strid=null;
        String urlString = ConfigInc.getServiceAdress(context) + "user/postShopInfo";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        MultipartEntity multipart = new MultipartEntity();

        try {
            // Needs a stored user: with an empty table get(0) throws inside the try, so the catch
            // ends the call before anything is sent and no toast appears.
            multipart.addPart("token", new StringBody(users.get(0).getToken(), Charset.forName("UTF-8")));

            if (StrFormat.formatStr(strID)) {
                multipart.addPart("id",new StringBody(strID,Charset.forName("UTF-8")));
            }
            multipart.addPart("shop_name",new StringBody(strName,Charset.forName("UTF-8")));
            multipart.addPart("shop_desc",new StringBody(strDesc,Charset.forName("UTF-8")));
            if (StrFormat.formatStr(strPic)) {
                // The picture argument is used as a local file path, and FileBody sends that
                // file's contents as the shop_pic part.
                File file1 = new File(strPic);
                multipart.addPart("shop_pic",new FileBody(file1));
            }

            if (StrFormat.formatStr(strTags)) {
                multipart.addPart("tags",new StringBody(strTags,Charset.forName("UTF-8")));
            }

            // Province is sent only together with a city that passes the check; a province paired
            // with an unaccepted city is dropped.
            if (StrFormat.formatStr(strCity)) {
                multipart.addPart("province",new StringBody(strProvince,Charset.forName("UTF-8")));
                multipart.addPart("city",new StringBody(strCity,Charset.forName("UTF-8")));
                Log.e("strCity",""+strProvince+"---"+strCity);
            }

            String strJson = httpUtils.httpPost(urlString, multipart);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");

            // Both branches show resMsg, so success and failure differ to the user only by the
            // server's text.
            if (resCode.equals("1000"))
            {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return strid;
    }

    /**
     * Submits the company certification form. Every field except website is always added, and
     * website only when StrFormat.formatStr accepts it. On code 1000 it shows a fixed "submitted,
     * awaiting review" message, closes the screen and posts a refresh event; otherwise it shows
     * the server message. Returns null on every path.
     */
    public static String postPriseAuth(String strName,String strCate,String strNum,String strLicense,String strBeginAt,
                                       String strProvince, String strCity,String strAddress,String strFile,String strWebsite,Context context) {

        String strid=null;
        String urlString = ConfigInc.getServiceAdress(context) + "user/enterpriseAuth";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        MultipartEntity multipart = new MultipartEntity();

        try {
            multipart.addPart("token", new StringBody(users.get(0).getToken(), Charset.forName("UTF-8")));

            multipart.addPart("company_name", new StringBody(strName, Charset.forName("UTF-8")));
            multipart.addPart("cate_id", new StringBody(strCate, Charset.forName("UTF-8")));
            multipart.addPart("employee_num", new StringBody(strNum, Charset.forName("UTF-8")));
            multipart.addPart("business_license", new StringBody(strLicense, Charset.forName("UTF-8")));
            multipart.addPart("begin_at", new StringBody(strBeginAt, Charset.forName("UTF-8")));
            multipart.addPart("province",new StringBody(strProvince,Charset.forName("UTF-8")));
            multipart.addPart("city",new StringBody(strCity,Charset.forName("UTF-8")));
            multipart.addPart("address", new StringBody(strAddress, Charset.forName("UTF-8")));
            // file_id goes as a text part, not a file body, so only an identifier string is sent
            // here.
            multipart.addPart("file_id", new StringBody(strFile, Charset.forName("UTF-8")));

            if (StrFormat.formatStr(strWebsite)) {
                multipart.addPart("website",new StringBody(strWebsite,Charset.forName("UTF-8")));
            }

            String strJson = httpUtils.httpPost(urlString, multipart);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");

            if (resCode.equals("1000"))
            {
                // The success path needs the context to be a ShopUpgrade: after this toast the
                // cast finishes that screen, while any other context throws ClassCastException
                // into the catch before the event below is posted.
                Toast.makeText(context,"企业认证已提交，等待后台审核",Toast.LENGTH_SHORT).show();
                ((ShopUpgrade)context).finish();
                // Subscribers on EventBus's default bus receive a TestEvent with its refresh flag
                // set, after the screen has been asked to finish.
                TestEvent event = new TestEvent();
                event.setRefesh(true);
                EventBus.getDefault().post(event);
            }
            else
            {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return strid;
    }

    /**
     * Asks the server to change the shop status using only the token. On success the toast text
     * comes from data.msg; the top-level message is shown only for other codes.
     */
    public static void changeShopStatus(Context context) {

        String urlString = ConfigInc.getServiceAdress(context) + "user/changeShopStatus?";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> params = new HashMap<String, String>();
        if (users.size() > 0) {
            params.put("token",""+users.get(0).getToken());
        }

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");

            if (resCode.equals("1000"))
            {
                // Here data is parsed only after the code check, so an error reply without data
                // still shows its message.
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                Toast.makeText(context,jsondata.getString("msg"),Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the local image file at strPic as the shop_bg part and shows the server message for
     * any code. Unlike the picture in postShopInfo, the path is not checked before use. Returns
     * null on every path.
     */
    public static String saveShopBg(String strPic,Context context) {

        String strid=null;
        String urlString = ConfigInc.getServiceAdress(context) + "user/saveShopBg";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        MultipartEntity multipart = new MultipartEntity();

        try {
            multipart.addPart("token", new StringBody(users.get(0).getToken(), Charset.forName("UTF-8")));

            File file1 = new File(strPic);
            multipart.addPart("shop_bg",new FileBody(file1));

            String strJson = httpUtils.httpPost(urlString, multipart);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");

            if (resCode.equals("1000"))
            {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return strid;
    }

    /**
     * Loads the shop's skill tags as list rows with keys id, value (from tag_name) and key (from
     * cate_id). The list is empty for error codes or failures; a failure part-way through the
     * array keeps the rows already added.
     */
    public static ArrayList<HashMap<String, Object>> getShopSkill(Context context) {

        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "user/getShopSkill?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();

        db = ConfigInc.getCreateDB(context);
        // Unlike the other GETs here, the token lookup has no size check and sits outside the try,
        // so with no stored user get(0) throws IndexOutOfBoundsException to the caller.
        params.put("token", db.findAll(UserBean.class).get(0).getToken());

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            String resData = jsonObject.getString("data");
            JSONObject jsondata = new JSONObject(resData);
            // all_tag is read before the code check, so an error reply without it goes to the
            // catch and no toast appears.
            JSONArray jsonArray = jsondata.getJSONArray("all_tag");
            if (resCode.equals("1000")) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // 获取当前json数组中的JSONObject对象
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // optJSONObject gives null for a non-object element, and the getString
                        // after it then throws into the catch.
                        JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("value", itemJsonObject.getString("tag_name"));
                        map.put("key", itemJsonObject.getString("cate_id"));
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
}
