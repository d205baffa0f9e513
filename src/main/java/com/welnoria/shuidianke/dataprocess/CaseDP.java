/*
 * Fetches and submits the user's case entries: a list of the user's own cases, the details of one
 * case, and adding a new case with a picture upload. Each call reloads the local database through
 * ConfigInc, uses the token of the first stored UserBean, calls the service address through the
 * HttpUtils singleton and treats code "1000" as success. The reading methods return string maps
 * that stay empty, or partly filled, when the request or parsing fails. addCase reports through
 * toasts instead, posting a TestEvent with the case flag and finishing the UserCaseAdd screen on
 * success.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.widget.Toast;

import com.welnoria.shuidianke.activity.UserCaseAdd;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.eventbean.TestEvent;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;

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

public class CaseDP {

    /**
     * Shared by all methods and reassigned from ConfigInc on each call before use.
     */
    static FinalDb db;

    /**
     * 获取个人的案例
     */
    public static ArrayList<HashMap<String, Object>> getPersonCase(Context context) {

        ArrayList<HashMap<String, Object>> aliList = new ArrayList<HashMap<String, Object>>();
        //初始化FinalDb对象
        db = ConfigInc.getCreateDB(context);
        //查询出所有的用户数据
        List<UserBean> users = db.findAll(UserBean.class);
        // With no stored user there are no cases of one to list.
        if (users.isEmpty()) {
            return aliList;
        }

        String urlString = ConfigInc.getServiceAdress(context)
                + "user/personCase?token=" + users.get(0).getToken();

        HttpUtils httpUtils = HttpUtils.getInstance();
        try {
            String strJson = httpUtils.httpGet(urlString);

            JSONObject jsonObject = new JSONObject(strJson);

            if (jsonObject.getString("code").equals("1000")) {
                // The reply is unwrapped twice: data holds an object whose own data key is the
                // array, so items sit at reply.data.data[i].
                String data = jsonObject.getString("data");
                JSONObject obj = new JSONObject(data);
                JSONArray jsonArray = obj.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    JSONObject itemJsonObject = jsonArray
                            .optJSONObject(i);
                    // Each list item keeps only id, title and pic; other fields in the reply are
                    // dropped.
                    map.put("id", itemJsonObject.getString("id"));
                    map.put("title", itemJsonObject.getString("title"));
                    map.put("pic", itemJsonObject.getString("pic"));
                    aliList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return aliList;
    }

    /**
     * 获取案例信息
     */
    public static Map<String, String> getCaseInfo(String caseId, Context context) {

        Map<String, String> resMap = new HashMap<String, String>();

        // The query string is left open; id and token go to httpGet as a map rather than in the
        // URL.
        String urlString = ConfigInc.getServiceAdress(context)
                + "user/caseInfo?";

        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);

        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", caseId);
        // The token is added only when a user is stored, so a case can be requested without one;
        // the concatenation turns a null token into the text "null".
        if (users.size() > 0) {
            params.put("token", users.get(0).getToken() + "");
        }

        try {

            String strJson = httpUtils.httpGet(urlString, params);

            JSONObject jsonObject = new JSONObject(strJson);

            if (jsonObject.getString("code").equals("1000")) {


                // Eleven fields are copied in order; if one is missing, getString throws and the
                // returned map keeps only the fields copied before it.
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));

                resMap.put("id", jsondata.getString("id"));
                resMap.put("uid", jsondata.getString("uid"));
                resMap.put("desc", jsondata.getString("desc"));
                resMap.put("url", jsondata.getString("url"));
                resMap.put("title", jsondata.getString("title"));
                resMap.put("pic", jsondata.getString("pic"));
                resMap.put("cate_id", jsondata.getString("cate_id"));
                resMap.put("type", jsondata.getString("type"));
                resMap.put("pub_uid", jsondata.getString("pub_uid"));
                resMap.put("view_count", jsondata.getString("view_count"));
                resMap.put("created_at", jsondata.getString("created_at"));

            } else {
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resMap;

    }

    /**
     * 添加案例
     */
    public static void addCase(String strTitle, String strCateId, String strDesc, String strPic, Context context) {
        String urlString = ConfigInc.getServiceAdress(context) + "user/addCase";
        HttpUtils httpUtils = HttpUtils.getInstance();

        db = ConfigInc.getCreateDB(context);
        // users.get(0) is reached inside the try, so with no stored user the exception is caught
        // and printed and nothing is posted.
        List<UserBean> users = db.findAll(UserBean.class);

        try {
            File file1 = new File(strPic);
            //创建多类型表单
            MultipartEntity multipart = new MultipartEntity();
            // Title, desc and token are sent as UTF-8; cate_id uses StringBody's default charset.
            multipart.addPart("title", new StringBody(strTitle, Charset.forName("UTF-8")));
            multipart.addPart("cate_id", new StringBody(strCateId));
            // The picture is uploaded from the local path strPic as a file part.
            multipart.addPart("pic", new FileBody(file1));
            multipart.addPart("desc", new StringBody(strDesc, Charset.forName("UTF-8")));
            multipart.addPart("token", new StringBody(users.get(0).getToken(), Charset.forName("UTF-8")));

            String strJson = httpUtils.httpPost(urlString, multipart);
            JSONObject jsonObject = new JSONObject(strJson);

            String resString = jsonObject.getString("code"); //返回的代码
            if (resString.equals("1000")) {
                // The event is posted and the screen finished before the toast; the cast needs
                // context to be a UserCaseAdd activity.
                TestEvent testEvent = new TestEvent();
                testEvent.setCaseAdd(true);
                EventBus.getDefault().post(testEvent);
                ((UserCaseAdd) context).finish();
                Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证的错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1023")) {
                Toast.makeText(context, "传送的用户id或用户名错误", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1024")) {
                Toast.makeText(context, "图片上传的相关错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1025")) {
                Toast.makeText(context, "图片上传的相关错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1026")) {
                Toast.makeText(context, "图片上传的相关错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1027")) {
                Toast.makeText(context, "手持身份证正面图片必传", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1028")) {
                Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
