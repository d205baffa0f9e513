/*
 * Wraps the account endpoints (sign-up, sending and checking verification codes, password
 * retrieval, password change and payment-password reset) as static methods. Each one builds a URL
 * from ConfigInc.getServiceAdress, sends its parameters through the shared HttpUtils instance, and
 * reacts to the string "code" field of the JSON reply. That reaction is a Toast, an activity
 * launch or finish, or an EventBus post. No method returns a value, and exceptions inside each
 * request block are printed and swallowed, so unknown codes and network errors show nothing. Calls
 * chain through the activities: phoneCodeVertiy opens Register2, which userReg casts its context
 * back to, and userRetPwd hands a token to RetrievePassword2, which userRetNewPwd casts its
 * context back to.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.welnoria.shuidianke.activity.Register2;
import com.welnoria.shuidianke.activity.RetrievePassword2;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.eventbean.TestEvent;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RegisterDP {
    /**
     * Shared across calls and reassigned by each method that launches an activity, so it only ever
     * holds the most recent Intent.
     */
    static Intent intent;
    /**
     * Reassigned from ConfigInc.getCreateDB on each use by userChangePwd and payPwdReset.
     */
    static FinalDb db;

    /**
     * Submits the sign-up form, with source always sent as "2"; results reach the user only as
     * toasts and, on success, the screen finish and event post below.
     */
    public static void userReg(String strPhone, String strPwd, String strName, final Context context) {
        String strUrl = ConfigInc.getServiceAdress(context)+"user/register";

        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", strPhone));
        parameters.add(new BasicNameValuePair("username", strName));
        parameters.add(new BasicNameValuePair("password", strPwd));
        parameters.add(new BasicNameValuePair("source", "2"));
        try {
            //发送请求
            String strJson = httpUtils.executeRequest(strUrl, parameters);
            JSONObject jsonObject = new JSONObject(strJson);

            String resString = jsonObject.getString("code");
            // Success runs in this order: toast, then finish the Register2 screen, then post the
            // event. Because the cast comes before the post, a context that is not a Register2
            // throws ClassCastException into the catch below, and subscribers never get the event
            // even though the toast has shown.
            if (resString.equals("1000")) {
                Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                ((Register2)context).finish();
                TestEvent testEvent=new TestEvent();
                testEvent.setRegone(true);
                EventBus.getDefault().post(testEvent);//将消息推送到订阅者
            }else if (resString.equals("1001")) {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1003")) {
                Toast.makeText(context, "找不到对应的验证码", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1004")) {
                Toast.makeText(context, "手机验证码已过期", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1005")) {
                Toast.makeText(context, "手机验证码错误", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1008")) {
                Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Network, JSON and cast failures all end here with only a stack trace; the user sees
            // no message.
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to send a verification code to strPhone. A "1000" reply gives no feedback at
     * all; only "1001" and "1002" show a Toast.
     */
    public static void userRegPin(String strPhone, final Context context) {
        // The phone number is URL-encoded into the query string.
        String strUrl = ConfigInc.getServiceAdress(context)+"user/sendCode?phone=" + Uri.encode(strPhone);
        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();

        try {
            //发送请求
            String strJson = httpUtils.httpGet(strUrl);
            JSONObject jsonObject = new JSONObject(strJson);
            String resString = jsonObject.getString("code");
            if (resString.equals("1000")) {
            }else if (resString.equals("1001")) {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1002")) {
                Toast.makeText(context, "手机验证码发送失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks a phone and code pair. On "1000" it opens Register2, the activity userReg expects as
     * its context, and passes the phone as the "phone" extra. Codes 1003 to 1005 separate a
     * missing code, an expired code and a wrong code.
     */
    public static void phoneCodeVertiy(String strPhone, String strCode, final Context context) {
        // The trailing "?" and mapParams are handed to httpGet together, unlike userRegPin and
        // userRetPwd, which build their query strings themselves.
        String strUrl = ConfigInc.getServiceAdress(context)+"user/phoneCodeVertiy?";
        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("phone", strPhone);
        mapParams.put("code", strCode);


            try {
                //发送请求
                String strJson = httpUtils.httpGet(strUrl,mapParams);
                JSONObject jsonObject = new JSONObject(strJson);
                String resString = jsonObject.getString("code");
                if (resString.equals("1000")) {
                    intent = new Intent(context, Register2.class);
                    intent.putExtra("phone" , strPhone);
                    context.startActivity(intent);
                }else if (resString.equals("1001")) {
                    Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
                }else if (resString.equals("1003")) {
                    Toast.makeText(context, "找不到对应的验证码", Toast.LENGTH_SHORT).show();
                }else if (resString.equals("1004")) {
                    Toast.makeText(context, "手机验证码已过期", Toast.LENGTH_SHORT).show();
                }else if (resString.equals("1005")) {
                    Toast.makeText(context, "手机验证码错误", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * Verifies the code for password retrieval and forwards the server-issued token to
     * RetrievePassword2, the activity userRetNewPwd expects as its context. A wrong code is "1009"
     * here but "1005" in the registration calls.
     */
    public static void userRetPwd(String strPhone, String code, final Context context) {
        // Phone and code are URL-encoded into the query string.
        String strUrl = ConfigInc.getServiceAdress(context)+"user/vertify?phone=" + Uri.encode(strPhone)+"&code="+Uri.encode(code);
        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();

        try {
            //发送请求
            String strJson = httpUtils.httpGet(strUrl);
            JSONObject jsonObject = new JSONObject(strJson);
            String resString = jsonObject.getString("code");
            if (resString.equals("1000")) {
                // data is read as a string and reparsed, so it must be JSON-object text; a missing
                // token key throws into the catch and no screen opens.
                String strdata = jsonObject.getString("data");
                JSONObject jsondata = new JSONObject(strdata);
                String strToken = jsondata.getString("token");
                intent = new Intent(context, RetrievePassword2.class);
                intent.putExtra("token" , strToken);
                context.startActivity(intent);
            }else if (resString.equals("1001")) {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1008")) {
                Toast.makeText(context, "找不到对应的用户信息", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1009")) {
                Toast.makeText(context, "手机验证码错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a new password using the token obtained by userRetPwd. Both password fields are sent as
     * given, with no local comparison, so the server decides whether they match.
     */
    public static void userRetNewPwd(String strPassWord1, String strPassWord2, String strToken,  final Context context) {
        String strUrl = ConfigInc.getServiceAdress(context)+"user/passwordReset";
        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("password", strPassWord1));
        parameters.add(new BasicNameValuePair("repassword", strPassWord2));
        parameters.add(new BasicNameValuePair("token", strToken));

        try {
            //发送请求
            String strJson = httpUtils.executeRequest(strUrl, parameters);
            JSONObject jsonObject = new JSONObject(strJson);

            String resString = jsonObject.getString("code");
            if (resString.equals("1000")) {
                Toast.makeText(context, "重置成功，请用新的密码登录", Toast.LENGTH_SHORT).show();
                TestEvent testEvent=new TestEvent();
                testEvent.setRetrieve(true);
                // Here the event is posted before the cast, so subscribers are notified even if
                // the context is not a RetrievePassword2 and the finish then fails.
                EventBus.getDefault().post(testEvent);//将消息推送到订阅者
                ((RetrievePassword2)context).finish();
            }else if (resString.equals("1001")) {
                Toast.makeText(context, "验证的错误信息", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1021")) {
                Toast.makeText(context, "传入的token不合法", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1022")) {
                Toast.makeText(context, "手机号传送错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the logged-in user's password, authenticated by the token of the first stored
     * UserBean row. At least one row must exist: users.get(0) runs before the try block, so an
     * empty table throws IndexOutOfBoundsException to the caller.
     */
    public static void userChangePwd(String strOldPwd, String strPassWord1, String strPassWord2,  final Context context) {
        String strUrl = ConfigInc.getServiceAdress(context)+"user/updatePassword";
        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("oldPass", strOldPwd));
        parameters.add(new BasicNameValuePair("password", strPassWord1));
        parameters.add(new BasicNameValuePair("repassword", strPassWord2));
        parameters.add(new BasicNameValuePair("token", users.get(0).getToken()));

        try {
            //发送请求
            String strJson = httpUtils.executeRequest(strUrl, parameters);
            JSONObject jsonObject = new JSONObject(strJson);

            String resString = jsonObject.getString("code");
            if (resString.equals("1000")) {
                // On success the stored user row is deleted, so the user must sign in again; until
                // a new row is saved, calls that read users.get(0), this one included, throw.
                db.deleteById(UserBean.class,users.get(0).getId());
                Toast.makeText(context, "修改成功，请用新密码登录", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1001")) {
                Toast.makeText(context, "验证的错误信息", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1023")) {
                Toast.makeText(context, "手机号传送错误", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1024")) {
                Toast.makeText(context, "原密码不正确", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the payment password from phone, code and the two new entries, also authenticated by
     * the first stored UserBean's token. Like userChangePwd it throws outside the try if no user
     * row exists, and a "1000" reply shows nothing.
     */
    public static void payPwdReset(String strPhone, String strPin, String strNewPwd, String strReNewPwd, final Context context) {
        String strUrl = ConfigInc.getServiceAdress(context)+"user/payCodeReset";

        //新建HttpUtils
        HttpUtils httpUtils = HttpUtils.getInstance();
        db= ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", strPhone));
        parameters.add(new BasicNameValuePair("code", strPin));
        parameters.add(new BasicNameValuePair("password", strNewPwd));
        parameters.add(new BasicNameValuePair("repassword", strReNewPwd));
        parameters.add(new BasicNameValuePair("token", users.get(0).getToken()));

        try {
            //发送请求
            String strJson = httpUtils.executeRequest(strUrl, parameters);
            JSONObject jsonObject = new JSONObject(strJson);

            String resString = jsonObject.getString("code");
            if (resString.equals("1000")) {
            }else if (resString.equals("1001")) {
                Toast.makeText(context, "验证的错误信息", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1025")) {
                Toast.makeText(context, "找不到对应的用户信息", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1026")) {
                Toast.makeText(context, "手机验证码错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
