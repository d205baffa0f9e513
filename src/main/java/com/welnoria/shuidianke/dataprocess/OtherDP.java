/*
 * Two user-side calls: a paged help-center list and a feedback submission. Both take the token
 * from the first stored UserBean, and in both get(0) runs outside the try, so an empty user table
 * throws to the caller. A reply counts as success only with code "1000", and results are reported
 * through fixed toast texts rather than the server's message.
 */
package com.welnoria.shuidianke.dataprocess;

import android.app.Activity;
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

public class OtherDP {

    /**
     * Reassigned from the context argument on each call.
     */
    static FinalDb db;

    /**
     * Returns rows holding title and content for one page of help entries. Any code other than
     * 1000 shows a generic request-error toast and returns an empty list.
     */
    public static ArrayList<HashMap<String, Object>> getUserHelp(int page, Context context) {
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "user/helpCenter?";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("token", users.get(0).getToken()+"");

        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            if (resCode.equals("1000")) {
                String resData = jsonObject.getString("data");
                // A data value of exactly "[]" is treated as no entries before any parsing, so an
                // empty-array reply is never parsed as an object. It shows the same no-data toast
                // as an object whose data list is empty.
                if (!resData.equals("[]")) {
                    JSONObject jsondata = new JSONObject(resData);
                    JSONArray jsonArray = jsondata.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // 获取当前json数组中的JSONObject对象
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                            map.put("title",itemJsonObject.getString("title"));
                            map.put("content",itemJsonObject.getString("content"));
                            taskList.add(map);
                        }
                    }
                    else
                    {
                        Toast.makeText(context,"无数据",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(context,"无数据",Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(context,"请求异常",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskList;
   }

    /**
     * Sends the feedback text and the token as name-value pairs through executeRequest. Code 1000
     * toasts success and finishes the screen, so the context must be an Activity. 1001 reports bad
     * input, 1060 reports a failed submission, and any other code shows nothing. The returned list
     * has no entries on any path.
     */
    public static ArrayList<HashMap<String, Object>> getUserOpinion(String strDesc,Context context) {
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "user/feedbackInfo";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("desc", strDesc));
        // Needs a stored user; an empty table throws IndexOutOfBoundsException here, outside the
        // try.
        params.add(new BasicNameValuePair("token", users.get(0).getToken()));

        try {
            String strJson = httpUtils.executeRequest(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            if (resCode.equals("1000")) {
                Toast.makeText(context,"反馈意见提交成功",Toast.LENGTH_SHORT).show();
                ((Activity)context).finish();
            }
            else if (resCode.equals("1001"))
            {
                Toast.makeText(context,"输入信息有误",Toast.LENGTH_SHORT).show();
            }
            else if (resCode.equals("1060"))
            {
                Toast.makeText(context,"反馈意见提交失败",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskList;

    }
}
