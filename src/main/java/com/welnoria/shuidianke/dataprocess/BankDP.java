/*
 * Wraps the server's bank-card endpoints: listing the user's cards, listing the banks that can be
 * verified, submitting a card for verification and confirming its verification amount. Each method
 * opens the local database through ConfigInc and takes the token of the first stored UserBean. It
 * then calls the service address plus an auth path through the HttpUtils singleton and treats a
 * JSON code of "1000" as success. The two submitting methods show toasts, and on success they post
 * a TestEvent with the bank flag set and finish the calling activity, so the context passed in
 * must be that activity. Errors raised from the request onward are caught and only printed.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.widget.Toast;

import com.welnoria.shuidianke.activity.BankAdd;
import com.welnoria.shuidianke.activity.BankApply;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.eventbean.TestEvent;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class BankDP {
    /**
     * Shared by every method of the class; each call reassigns it from ConfigInc before reading
     * users, so no method relies on an earlier call having set it.
     */
    static FinalDb db;

    /**
     * 获取用户银行卡列表
     */
    public static ArrayList<HashMap<String, Object>> getBankList(Context context) {
        // 新建一个列表对象
        ArrayList<HashMap<String, Object>> bankList = new ArrayList<HashMap<String, Object>>();
        // 得到一个FinalDb对象
        db = ConfigInc.getCreateDB(context);
        // 访问数据库查询出当前的User的所有数据
        List<UserBean> users = db.findAll(UserBean.class);
        //设置URL
        String urlString = ConfigInc.getServiceAdress(context)
                + "auth/bankList?token=" + users.get(0).getToken();
        //实例化HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();

        // The user lookup above runs outside the try, so at least one stored UserBean is required
        // or the method throws to its caller.
        try {
            //获取请求结果
            String strJson = httpUtils.httpGet(urlString);

            JSONObject jsonObject = new JSONObject(strJson);

            String resString = jsonObject.getString("code");
            // The data array is read before the code is checked, so a reply without a data array
            // throws here and the method returns an empty list even when the code is 1000.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Any other code returns the empty list without a toast, so callers cannot tell an
            // error from a user with no cards.
            if (resString.equals("1000")) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                    map.put("id", itemJsonObject.getString("id"));
                    map.put("uid", itemJsonObject.getString("uid"));
                    map.put("bank_name", itemJsonObject.getString("bank_name"));
                    map.put("deposit_name", itemJsonObject.getString("deposit_name"));
                    // The server's bank_account field is stored under the shorter key account.
                    map.put("account", itemJsonObject.getString("bank_account"));

                    map.put("bank_img",
                            itemJsonObject.getString("bank_img"));
                    map.put("pay_to_user_cash", itemJsonObject.getString("pay_to_user_cash"));

                    map.put("user_get_cash", itemJsonObject.getString("user_get_cash"));
                    map.put("status", itemJsonObject.getString("status"));
                    // Maps status to a label: 0 awaiting payment, 1 confirm amount, 2 verified, 3
                    // verification failed; any other value, e.g. "4", leaves status_string absent,
                    // so readers of the map must allow a missing key.
                    if (itemJsonObject.getString("status").equals("0")) {
                        map.put("status_string", "待打款");
                    } else if(itemJsonObject.getString("status").equals("1")){
                        map.put("status_string", "确认金额");
                    } else if(itemJsonObject.getString("status").equals("2")){
                        map.put("status_string", "已认证");
                    } else if(itemJsonObject.getString("status").equals("3")){
                        map.put("status_string", "认证失败");
                    }
                    map.put("status", itemJsonObject.getString("status"));
                    map.put("username", itemJsonObject.getString("username"));
                    map.put("deposit_area", itemJsonObject.getString("deposit_area"));
                    bankList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bankList;
    }


    /**
     * 获取可认证银行列表
     */
    public static List<String> getBankName(Context context) {
        // 新建一个列表对象
        List<String> banknamelist = new ArrayList<String>();
        // 得到一个FinalDb对象
        db = ConfigInc.getCreateDB(context);
        // 访问数据库查询出当前的User的所有数据
        List<UserBean> users = db.findAll(UserBean.class);
        //设置URL
        String urlString = ConfigInc.getServiceAdress(context)
                + "auth/getBankAuth?token=" + users.get(0).getToken();
        //实例化HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();

        try {
            //获取请求结果
            String strJson = httpUtils.httpGet(urlString);

            JSONObject jsonObject = new JSONObject(strJson);

            if (jsonObject.getString("code").equals("1000")) {
                // data is fetched as text and parsed again, which yields the array whether the
                // server sends a JSON array or a string holding one.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element becomes text through toString, so non-string entries arrive as
                    // their JSON text.
                    banknamelist.add(jsonArray.get(i).toString());
                }
            } else {
                // A non-1000 code shows an error toast and returns the empty list.
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return banknamelist;
    }


    /**
     * 提交银行申请的验证
     */
    public static void addBank(String depositName, String bankname, String province, String bankAccount, String confirmBankAccount, String city, Context context) {
        String urlString = ConfigInc.getServiceAdress(context) + "auth/bankAuth";
        //实例化HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        // 得到一个FinalDb对象
        db = ConfigInc.getCreateDB(context);
        // 访问数据库查询出当前的User的所有数据
        List<UserBean> users = db.findAll(UserBean.class);
        // Form fields for executeRequest; both account entries go to the server unchanged, as this
        // method does not compare them.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("depositName", depositName));
        params.add(new BasicNameValuePair("bankname", bankname));
        params.add(new BasicNameValuePair("province", province));
        params.add(new BasicNameValuePair("bankAccount", bankAccount));
        params.add(new BasicNameValuePair("confirmBankAccount", confirmBankAccount));
        params.add(new BasicNameValuePair("city", city));
        params.add(new BasicNameValuePair("token", users.get(0).getToken()));

        try {

            //获取请求结果
            String strJson = httpUtils.executeRequest(urlString, params);

            JSONObject jsonObject = new JSONObject(strJson);
            String resString = jsonObject.getString("code"); //返回的代码
            if (resString.equals("1000")) {
                Toast.makeText(context, "申请成功", Toast.LENGTH_SHORT).show();
                // Listeners are told a card was added, then the screen closes; the cast needs
                // context to be a BankAdd, otherwise the ClassCastException is caught and printed
                // after the event has already been posted.
                TestEvent testEvent = new TestEvent();
                testEvent.setBankAdd(true);
                EventBus.getDefault().post(testEvent);
                ((BankAdd) context).finish();
            } else {
                // Every non-1000 code gets the same failure toast.
                Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 验证银行认证金额
     */
    public static void verifyBankAuthCash(String strCash, String strID, Context context) {
        String urlString = ConfigInc.getServiceAdress(context) + "auth/verifyBankAuthCash";
        //实例化HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        // 得到一个FinalDb对象
        db = ConfigInc.getCreateDB(context);
        // 访问数据库查询出当前的User的所有数据
        List<UserBean> users = db.findAll(UserBean.class);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", users.get(0).getToken()));
        params.add(new BasicNameValuePair("cash", strCash));
        params.add(new BasicNameValuePair("auth_id", strID));

        try {

            //获取请求结果
            String strJson = httpUtils.executeRequest(urlString, params);

            JSONObject jsonObject = new JSONObject(strJson);
            String resString = jsonObject.getString("code"); //返回的代码
            if (resString.equals("1000")) {
                Toast.makeText(context, "认证成功", Toast.LENGTH_SHORT).show();
                // Posts the same bank flag as addBank, so the same listeners react to a verified
                // amount; here context must be a BankApply activity.
                TestEvent testEvent = new TestEvent();
                testEvent.setBankAdd(true);
                EventBus.getDefault().post(testEvent);
                ((BankApply) context).finish();
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1036")) {
                Toast.makeText(context, "传送数据错误", Toast.LENGTH_SHORT).show();
            } else if(resString.equals("1037")){
                Toast.makeText(context, "银行卡认证状态更新失败", Toast.LENGTH_SHORT).show();
            } else if(resString.equals("1038")){
                Toast.makeText(context, "银行卡认证金额失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
