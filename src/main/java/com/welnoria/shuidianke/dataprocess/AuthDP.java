/*
 * Calls the server's auth and user endpoints for identity verification, Alipay account
 * verification and user status. Each method turns the JSON reply's "code" into toasts and, on some
 * codes, a TestEvent on EventBus plus finishing the calling activity. Every request takes the
 * login token from the first UserBean in the local FinalDb, so a stored user must exist. Requests
 * and parsing sit in try blocks that print exceptions rather than rethrow them. alipayAuthList
 * then returns whatever it has collected, and getUserInfo returns null.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welnoria.shuidianke.activity.AlipayAdd;
import com.welnoria.shuidianke.activity.AlipayCash;
import com.welnoria.shuidianke.activity.IdentityAuto;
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

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AuthDP {
    /**
     * Shared by all methods and reassigned from ConfigInc on each call.
     */
    static FinalDb db;
    static Intent intent;

    //实名认证
    public static void realNameAuth(String strName, String strNumber, String strFrontSide, String strBackDside, String strValidation, String strType, Context context) {
        // The three image arguments are local file paths. On success, context is cast to
        // IdentityAuto and finished, so the caller must be that activity.
        String urlString = ConfigInc.getServiceAdress(context) + "auth/realnameAuth";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        try {
            File file1 = new File(strFrontSide);      //获取一个指定的File
            File file2 = new File(strBackDside);
            // Name, type and token are encoded as UTF-8; card_number uses StringBody's default
            // charset.
            MultipartEntity multipartEntity = new MultipartEntity();                   //创建一个文件上传的请求对象
            multipartEntity.addPart("realname", new StringBody(strName, Charset.forName(HTTP.UTF_8)));  //添加 key 的表单值，value直接传参数
            multipartEntity.addPart("card_number", new StringBody(strNumber));
            multipartEntity.addPart("card_front_side", new FileBody(file1));
            multipartEntity.addPart("card_back_dside", new FileBody(file2));
            multipartEntity.addPart("type", new StringBody(strType, Charset.forName(HTTP.UTF_8)));
            multipartEntity.addPart("token", new StringBody(users.get(0).getToken(), Charset.forName(HTTP.UTF_8)));
            // Only type "1" uploads the validation image; for other types strValidation is
            // ignored.
            if (strType.equals("1")) {
                File file3 = new File(strValidation);
                multipartEntity.addPart("validation_img", new FileBody(file3));
            }
            String strJson = httpUtils.httpPost(urlString, multipartEntity);
            JSONObject jsonObject = new JSONObject(strJson);
            String resString = jsonObject.getString("code");
            // On 1000, a TestEvent with auth set is posted before the activity finishes so
            // subscribers can refresh. Listed error codes only toast, and any other code does
            // nothing.
            if (resString.equals("1000")) {
                Toast.makeText(context, "等待后台审核", Toast.LENGTH_SHORT).show();
                TestEvent testEvent = new TestEvent();
                testEvent.setAuth(true);
                EventBus.getDefault().post(testEvent);    //发送TestEvent类型的event
                ((IdentityAuto) context).finish();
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

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //添加支付宝认证
    public static void addAlipay(String strName, String strAccount, String strConfirmAccount, Context context) {
        // Sent as form pairs through executeRequest. On success, context is cast to AlipayAdd and
        // finished.
        String urlString = ConfigInc.getServiceAdress(context) + "auth/alipayAuth";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        List<NameValuePair> pairlist = new ArrayList<NameValuePair>();
        pairlist.add(new BasicNameValuePair("alipayName", strName));
        pairlist.add(new BasicNameValuePair("alipayAccount", strAccount));
        pairlist.add(new BasicNameValuePair("confirmAlipayAccount", strConfirmAccount));
        pairlist.add(new BasicNameValuePair("token", users.get(0).getToken()));
        try {
            String strJson = httpUtils.executeRequest(urlString, pairlist);
            JSONObject jsonObject = new JSONObject(strJson);
            String resString = jsonObject.getString("code");
            // 1000 posts a TestEvent with aliAdd set; 1001 and 1029 toast; other codes are
            // ignored.
            if (resString.equals("1000")) {
                Toast.makeText(context, "申请成功，等待后台打款确认", Toast.LENGTH_SHORT).show();
                TestEvent testEvent = new TestEvent();
                testEvent.setAliAdd(true);
                EventBus.getDefault().post(testEvent);    //发送TestEvent类型的event
                ((AlipayAdd) context).finish();
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证的错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1029")) {
                Toast.makeText(context, "传送的用户id或用户名错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //获取支付宝认证列表
    public static ArrayList<HashMap<String, Object>> alipayAuthList(Context context) {
        ArrayList<HashMap<String, Object>> aliList = new ArrayList<HashMap<String, Object>>();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        // The token goes into the query string exactly as stored. users.get(0) runs outside the
        // try block, so an empty user table throws to the caller.
        String urlString = ConfigInc.getServiceAdress(context) + "auth/alipayList?" + "token=" + users.get(0).getToken();
        HttpUtils httpUtils = HttpUtils.getInstance();
        try {
            String strJson = httpUtils.httpGet(urlString);
            JSONObject jsonObject = new JSONObject(strJson);
            String resString = jsonObject.getString("code");
            // "data" is read before the code is checked, so a reply without it throws here and the
            // method returns an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (resString.equals("1000")) {
                // If item i fails to parse, the items already added stay in the list that is
                // returned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                    hashMap.put("id", itemJsonObject.getString("id"));
                    hashMap.put("uid", itemJsonObject.getString("uid"));
                    hashMap.put("alipay_name", itemJsonObject.getString("alipay_name"));
                    // The account is passed through StrFormat.getStarString with 4 and 0 before
                    // being stored.
                    hashMap.put("alipay_account", StrFormat.getStarString(itemJsonObject.getString("alipay_account"), 4, 0));
                    hashMap.put("pay_to_user_cash", itemJsonObject.getString("pay_to_user_cash"));
                    hashMap.put("user_get_cash", itemJsonObject.getString("user_get_cash"));
                    hashMap.put("status", itemJsonObject.getString("status"));
                    // Status "0" to "3" map to display strings. Any other value leaves
                    // status_string absent, so readers of the map must allow for a missing key.
                    if (itemJsonObject.getString("status").equals("0")) {
                        hashMap.put("status_string", "待打款");
                    } else if (itemJsonObject.getString("status").equals("1")) {
                        hashMap.put("status_string", "确认金额");
                    } else if (itemJsonObject.getString("status").equals("2")) {
                        hashMap.put("status_string", "已认证");
                    } else if (itemJsonObject.getString("status").equals("3")) {
                        hashMap.put("status_string", "认证失败");
                    }
                    hashMap.put("status", itemJsonObject.getString("status"));
                    hashMap.put("auth_time", itemJsonObject.getString("auth_time"));
                    aliList.add(hashMap);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return aliList;
    }

    //验证支付宝认证的金额
    public static void verifyAlipayAuthCash(String strCash, String strID, Context context) {
        // cash and auth_id (from strID) are posted with the token. On 1000 or 1036, context is
        // cast to AlipayCash and finished.
        String urlString = ConfigInc.getServiceAdress(context) + "auth/verifyAlipayAuthCash";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        List<NameValuePair> pairlist = new ArrayList<NameValuePair>();
        pairlist.add(new BasicNameValuePair("token", users.get(0).getToken()));
        pairlist.add(new BasicNameValuePair("cash", strCash));
        pairlist.add(new BasicNameValuePair("auth_id", strID));
        try {
            String strJson = httpUtils.executeRequest(urlString, pairlist);
            JSONObject jsonObject = new JSONObject(strJson);
            String resString = jsonObject.getString("code");
            // Both 1000 and 1036 post an aliAdd TestEvent and close the screen, so listeners
            // refresh after a wrong amount as well as after success. Unlisted codes get the
            // generic error toast.
            if (resString.equals("1000")) {
                Toast.makeText(context, "认证成功", Toast.LENGTH_SHORT).show();
                TestEvent testEvent = new TestEvent();
                testEvent.setAliAdd(true);
                EventBus.getDefault().post(testEvent);    //发送TestEvent类型的event
                ((AlipayCash) context).finish();
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1034")) {
                Toast.makeText(context, "传送数据错误", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1035")) {
                Toast.makeText(context, "支付宝认证状态更新失败", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1036")) {
                Toast.makeText(context, "支付宝认证金额失败", Toast.LENGTH_SHORT).show();
                TestEvent testEvent = new TestEvent();
                testEvent.setAliAdd(true);
                EventBus.getDefault().post(testEvent);    //发送TestEvent类型的event
                ((AlipayCash) context).finish();
            }else{
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //获取用户的权限状态
    public static String getUserInfo(Context context) {
        String urlString = ConfigInc.getServiceAdress(context) + "user/getUserInfo?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        // Stays null when the code is not 1000, when isRealName matches none of the values below,
        // or when an exception is caught.
        String strStatus = null;
        params.put("token", users.get(0).getToken());
        try {
            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            if (jsonObject.getString("code").equals("1000")) {
                JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                // isRealName is compared as a string. A JSON null reads as JSONObject.NULL, whose
                // toString is "null", so it maps to 未认证, while 0, 1 and 2 map to the three review
                // states.
                if (jsondata.get("isRealName").toString().equals("0")) {
                    strStatus = "等待后台审核";
                } else if (jsondata.get("isRealName").toString().equals("1")) {
                    strStatus = "已认证";
                } else if (jsondata.get("isRealName").toString().equals("2")) {
                    strStatus = "认证失败";
                } else if (jsondata.get("isRealName").toString().equals("null")) {
                    strStatus = "未认证";
                }
            } else {
                // Any code other than 1000 shows a toast and the method returns null.
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            e.printStackTrace();


        }
        return strStatus;
    }
}
