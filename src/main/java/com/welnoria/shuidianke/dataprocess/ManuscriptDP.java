/*
 * Wraps the manuscript server endpoints: submitting a bid, uploading a file, delivering work,
 * filing a rights claim, rating, choosing a winning bid, confirming delivery, and reading work,
 * agreement, delivery and rating details. Each static method builds its URL from
 * ConfigInc.getServiceAdress and, in most methods, reads the token from the first stored UserBean.
 * It sends through HttpUtils as a multipart post, a name-value form request or a GET with a
 * parameter map, then branches on the JSON "code" string. Results reach the user as toasts, or the
 * caller as a returned map or string; three success paths also post a TestEvent and finish the
 * calling activity.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.welnoria.shuidianke.activity.ManuscriptAdd;
import com.welnoria.shuidianke.activity.ManuscriptDelivery;
import com.welnoria.shuidianke.activity.ManuscriptDetails;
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

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ManuscriptDP {

    /**
     * Shared by every method that needs a token; each such method reassigns it from
     * ConfigInc.getCreateDB before use, so nothing depends on a value left by an earlier call.
     */
    static FinalDb db;

    /**
     * 交稿
     * @param strDesc
     * @param strTaskId
     * @param file_id
     * @param context
     */
    public static void createWinBid(String strDesc,String strTaskId,String []file_id,Context context){
        db = ConfigInc.getCreateDB(context);
        // The token is taken from the first UserBean row. Here the lookup sits inside the try, so
        // an empty table raises IndexOutOfBoundsException, which the catch below swallows, and
        // nothing is sent.
        List<UserBean> users = db.findAll(UserBean.class);

        String urlString = ConfigInc.getServiceAdress(context) + "work/createWinBid";
        HttpUtils httpUtils = HttpUtils.getInstance();
        String resString = null;

        try {
            // The body is multipart even though only text parts are added. Every part declares
            // UTF-8 except task_id, which uses StringBody's default charset.
            MultipartEntity multiparts = new MultipartEntity();
            multiparts.addPart("desc", new StringBody(strDesc, Charset.forName("UTF-8")));
            multiparts.addPart("task_id", new StringBody(strTaskId));
            multiparts.addPart("token",  new StringBody(users.get(0).getToken(), Charset.forName("UTF-8")));
            // Each id becomes its own part under the same name "file_id", so an array of three ids
            // yields three parts. A null or empty array adds none.
            if (file_id != null) for (String id : file_id) multiparts.addPart("file_id", new StringBody(id, Charset.forName("UTF-8")));
            //执行请求
            String strJson = httpUtils.httpPost(urlString, multiparts);

            // If the response has no "code" key, getString throws JSONException, which the catch
            // handles silently, so no toast appears.
            JSONObject json = new JSONObject(strJson);
            resString = json.getString("code");

            // Codes are compared as strings. "1000" is success; any code not listed here produces
            // no feedback at all.
            if (resString.equals("1000")) {
                // 2000 is passed as the duration instead of a LENGTH constant.
                Toast.makeText(context, "交稿成功，等待雇主选标", 2000).show();
                // The event, with manu_add set to true, tells EventBus subscribers the manuscript
                // data changed. It is posted before the activity is finished, and the cast that
                // follows requires context to be a ManuscriptAdd; otherwise the ClassCastException
                // lands in the catch after the toast and event have already gone out.
                TestEvent event = new TestEvent();
                event.setManu_add(true);
                EventBus.getDefault().post(event);
                ((ManuscriptAdd) context).finish();
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1006")) {
                Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("1007")) {
                Toast.makeText(context, "您输入的密码不正确", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Network, JSON and cast failures all end here. Only a stack trace is printed, and the
            // method returns normally with no sign of failure to the caller.
            e.printStackTrace();
        }
    }

    /**
     *文件上传
     * @param file_id
     * @param context
     * @return
     */
    public static String fileUpload(String file_id,Context context){
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        // Stays null unless the code is "1000" and the data block parses, so a null return is the
        // caller's only sign that the upload failed.
        String   strfile_id = null;

        String urlString = ConfigInc.getServiceAdress(context) + "fileUpload";
        HttpUtils httpUtils = HttpUtils.getInstance();
        try {
            MultipartEntity multiparts = new MultipartEntity();

            // The argument is used as a local file path and sent as the "file" part.
            multiparts.addPart("file", new FileBody(new File(file_id)));// 文件
            multiparts.addPart("token",  new StringBody(users.get(0).getToken(), Charset.forName("UTF-8")));
            //执行请求
            String strJson = httpUtils.httpPost(urlString, multiparts);

            JSONObject json = new JSONObject(strJson);
            String  resString = json.getString("code");
            // The message is read before branching, so the response must carry "message" even on
            // success; getString throws when it is absent, and the returned id then stays null.
            String  resMag = json.getString("message");
            if (resString.equals("1000")) {
                // Reading "data" as a string and reparsing it works whether the server nests an
                // object or sends a JSON-encoded string, because getString coerces an object value
                // to its text.
                JSONObject resObject = new JSONObject(json.getString("data"));
                strfile_id = resObject.getString("id");
            }  else {
                // The server's own message is shown unchanged for any non-success code.
                Toast.makeText(context, resMag, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strfile_id ;
    }

    /**
     * 获取交稿详情
     * @param strWorkId
     * @param context
     * @return
     */
    public static Map<String, String> getWorkDetails(String strWorkId, Context context) {
        // Returned on every path. It is empty when the request fails, and partly filled if a key
        // is missing midway, because entries put before the throwing getString stay in the map.
        Map<String, String> resMap = new HashMap<String, String>();

        // The trailing "?" is part of the base URL and the parameters go in the map for httpGet.
        // No token is sent on this request.
        String urlString = ConfigInc.getServiceAdress(context) + "work/detail?";
        HttpUtils httpUtils = HttpUtils.getInstance();

        Map<String, String> param = new HashMap<String, String>();
        param.put("id", strWorkId);


        try {
            //执行请求
            String strJson = httpUtils.httpGet(urlString,param);

            JSONObject json = new JSONObject(strJson);
            if (json.getString("code").equals("1000")) {
                JSONObject  jsondata = new JSONObject(json.getString("data"));

                // All values are stored as strings; a missing key throws and skips the remaining
                // puts.
                resMap.put("id", jsondata.getString("id"));
                resMap.put("desc", jsondata.getString("desc"));
                resMap.put("task_id", jsondata.getString("task_id"));
                resMap.put("taskStatus", jsondata.getString("taskStatus"));
                resMap.put("status", jsondata.getString("status"));
                resMap.put("uid", jsondata.getString("uid"));
                resMap.put("bid_by",jsondata.getString("bid_by"));
                resMap.put("nickname", jsondata.getString("nickname"));
                resMap.put("avatar", jsondata.getString("avatar"));
                resMap.put("taskName", jsondata.getString("taskName"));
                resMap.put("agreeStatus", jsondata.getString("agreeStatus"));
                resMap.put("attachment",jsondata.getString("attachment"));
                // A percent sign is appended for display, so a server value of "95" is stored as
                // "95%".
                resMap.put("applauseRate",jsondata.getString("applauseRate")+"%");
                resMap.put("complete",jsondata.getString("complete"));
            } else {
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return resMap;
    }

    /**
     * Submits a delivery as a name-value form request through executeRequest rather than
     * multipart.
     */
    public static void createDelivery(String strDesc,String strTaskId,String strFile,Context context){
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        String urlString = ConfigInc.getServiceAdress(context) + "work/createDelivery";
        HttpUtils httpUtils = HttpUtils.getInstance();
        JSONObject json;
        String resString = null;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("desc",strDesc));
        params.add(new BasicNameValuePair("task_id",strTaskId));
        // A single optional file id, left out entirely when null, unlike the array that
        // createWinBid sends.
        if (strFile != null) params.add(new BasicNameValuePair("file_id",strFile));
        // This lookup runs before the try, so an empty user table throws IndexOutOfBoundsException
        // to the caller instead of being caught.
        params.add(new BasicNameValuePair("token",users.get(0).getToken()));
        try {
            //执行请求
            String strJson = httpUtils.executeRequest(urlString, params);

            json = new JSONObject(strJson);
            resString = json.getString("code");
            // Only "1000" and "1001" give feedback; other codes finish silently.
            if (resString.equals("1000")) {
                Toast.makeText(context, "交付成功", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 交付维权
     * @param strWorkId
     * @param intType
     * @param strDesc
     * @param strTaskId
     * @param context
     */
    public static void deliveryRight(String strWorkId,int intType,String strDesc,String strTaskId,Context context){
        // Sends the rights claim as a form request. The method returns nothing, so callers cannot
        // tell success from failure except by the toasts.
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        String urlString = ConfigInc.getServiceAdress(context) + "work/deliveryRight";
        HttpUtils httpUtils = HttpUtils.getInstance();
        JSONObject json;
        String resString = null;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("work_id",strWorkId));
        // The token lookup is outside the try, so an empty user table throws to the caller.
        params.add(new BasicNameValuePair("token",users.get(0).getToken()));
        // The int is sent as decimal text, so 2 becomes "2".
        params.add(new BasicNameValuePair("type",intType+""));
        params.add(new BasicNameValuePair("desc",strDesc));
        params.add(new BasicNameValuePair("task_id",strTaskId));
        try {
            //执行请求
            String strJson = httpUtils.executeRequest(urlString, params);

            json = new JSONObject(strJson);
            resString = json.getString("code");
            // Success shows nothing; only codes 2001 to 2003 show a message.
            if (resString.equals("1000")) {
                // 成功时不提示
            } else if (resString.equals("2001")) {
                Toast.makeText(context, "你不具备维权资格", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("2002")) {
                Toast.makeText(context, "维权失败", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("2003")) {
                Toast.makeText(context, "传送参数不能为空", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 评价
     * @param strTaskId,所属任务ID
     * @param comment, 描述
     * @param speed_score, 速度评分
     * @param quality_score, 质量评分，大于0时才提交
     * @param attitude_score, 态度评分
     * @param type,任务评价类型
     *
     */
    public static void putEvaluate(String strTaskId,String comment,float speed_score,float quality_score,float attitude_score,int type,String strWorkID ,Context context){
        // Posts a rating for a work. The three scores are floats converted to text, and quality is
        // optional.
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);


        String urlString = ConfigInc.getServiceAdress(context) + "work/evaluate";
        HttpUtils httpUtils = HttpUtils.getInstance();
        JSONObject json;
        String resString = null;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("task_id",strTaskId));
        params.add(new BasicNameValuePair("comment",comment));
        params.add(new BasicNameValuePair("type",type+""));
        params.add(new BasicNameValuePair("work_id",strWorkID));
        // This lookup is outside the try, so an empty user table throws before any request is
        // made.
        params.add(new BasicNameValuePair("token",users.get(0).getToken()));
        // Float concatenation always includes a decimal part, so 4.5f is sent as "4.5" and 5f as
        // "5.0".
        params.add(new BasicNameValuePair("speed_score",speed_score+""));
        // A quality score of 0 or below omits the parameter entirely rather than sending "0.0".
        if (quality_score > 0) {
            params.add(new BasicNameValuePair("quality_score", quality_score + ""));
        }
        params.add(new BasicNameValuePair("attitude_score",attitude_score+""));

        try {
            //执行请求
            String strJson = httpUtils.executeRequest(urlString, params);

            json = new JSONObject(strJson);
            resString = json.getString("code");
            // The codes reuse the 2001 to 2003 range from deliveryRight, but here 2002 means the
            // work has already been rated.
            if (resString.equals("1000")) {
                // 成功时不提示
            } else if (resString.equals("2001")) {
                Toast.makeText(context, "你不具备维权资格", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("2002")) {
                Toast.makeText(context, "以评论过，请等待任务结束", Toast.LENGTH_SHORT).show();
            }else if (resString.equals("2003")) {
                Toast.makeText(context, "传送参数不能为空", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 选定中标稿件
     * @param WorkId
     * @param context
     */
    public static void putWinBid(String WorkId,Context context){
        // Selects a winning work with a GET request carrying the work id and token.
        String urlString = ConfigInc.getServiceAdress(context) + "work/winBid?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        JSONObject json;
        String resString = null;
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> param = new HashMap<String, String>();

        param.put("id",WorkId);
        // Concatenating "" turns a null token into the literal text "null" rather than a null map
        // value.
        param.put("token",users.get(0).getToken()+"");

        try {
            //执行请求
            String strJson = httpUtils.httpGet(urlString,param);

            json = new JSONObject(strJson);
            resString = json.getString("code");
            // On success it toasts, posts the same manu_add event as createWinBid, then finishes
            // the context, which must be a ManuscriptDetails.
            if (resString.equals("1000")) {
                Toast.makeText(context, "等待交付", Toast.LENGTH_SHORT).show();
                TestEvent event = new TestEvent();
                event.setManu_add(true);
                EventBus.getDefault().post(event);
                ((ManuscriptDetails) context).finish();
            } else {
                // Any code other than "1000" gets the same generic message.
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 交付确认
     * @param WorkId
     * @param context
     */
    public static void deliveryAgree(String WorkId,Context context){
        // Confirms a delivery by GET. The work id goes under the key "work_id", not "id" as in
        // putWinBid.
        String urlString = ConfigInc.getServiceAdress(context) + "work/deliveryAgree?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        JSONObject json;
        String resCode = null;
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> param = new HashMap<String, String>();

        param.put("work_id",WorkId);
        param.put("token",users.get(0).getToken()+"");

        try {
            //执行请求
            String strJson = httpUtils.httpGet(urlString,param);

            json = new JSONObject(strJson);
            resCode = json.getString("code");
            if (resCode.equals("1000")) {
                Toast.makeText(context, "确认成功", 2000).show();
                // On success the event is posted before the context, which must be a
                // ManuscriptDelivery, is finished.
                TestEvent event = new TestEvent();
                event.setManu_add(true);
                EventBus.getDefault().post(event);
                ((ManuscriptDelivery) context).finish();
            } else if (resCode.equals("2001")) {
                Toast.makeText(context, "你不是雇主，无权操作",Toast.LENGTH_SHORT).show();

            }else if (resCode.equals("2002")) {
                Toast.makeText(context, "当前稿件不具备验收资格",Toast.LENGTH_SHORT).show();

            }else if (resCode.equals("2003")) {
                Toast.makeText(context, "此稿件不存在", Toast.LENGTH_SHORT).show();

            }else {
                // Catches every code not handled above, so unlike most methods here each response
                // gets some feedback.
                Toast.makeText(context, "failure", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取协议详情
     * @param strCode
     * @param context
     * @return
     */
    public static String agreementDetail(String strCode, Context context){
        // Stays null unless the code is "1000" and agreeInfo is present. This method needs no
        // stored user and sends no token.
        String   strDelivery = null;

        String urlString = ConfigInc.getServiceAdress(context) + "agreementDetail?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        JSONObject json;
        String resString = null;

        Map<String, String> param = new HashMap<String, String>();

        // The agreement is selected by its code name alone.
        param.put("code_name",strCode);

        try {
            //执行请求
            String strJson = httpUtils.httpGet(urlString,param);

            json = new JSONObject(strJson);
            resString = json.getString("code");
            if (resString.equals("1000")) {
                //解析数据部分
                JSONObject jsondata = new JSONObject(json.getString("data"));
                //获取资源数据
                strDelivery = jsondata.getString("agreeInfo");
            } else {
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the agreement text, or null on any failure.
        return strDelivery;
    }

    /**
     * 获取交付内容
     * @param strTaskId
     * @param context
     * @return
     */
    public static Map<String, String> guestDelivery(String strTaskId,Context context) {
        // On success the map holds exactly gname, wname, desc and attachInfo; otherwise it is
        // empty or partly filled.
        Map<String, String> resMap = new HashMap<String, String>();

        String urlString = ConfigInc.getServiceAdress(context) + "guestDelivery?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        JSONObject json;
        String resString = null;
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> param = new HashMap<String, String>();

        param.put("task_id",strTaskId);
        // Here the token goes into the map without the "" concatenation used in putWinBid and
        // deliveryAgree.
        param.put("token",users.get(0).getToken());

        try {
            //执行请求
            String strJson = httpUtils.httpGet(urlString,param);

            json = new JSONObject(strJson);
            resString = json.getString("code");
            if (resString.equals("1000")) {
                //解析数据部分
                JSONObject jsondata = new JSONObject(json.getString("data"));

                resMap.put("gname", jsondata.getString("gname"));
                resMap.put("wname", jsondata.getString("wname"));
                resMap.put("desc", jsondata.getString("desc"));
                resMap.put("attachInfo", jsondata.getString("attachInfo"));
            } else {
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resMap;
    }

    /**
     * 获取指定稿件的交付内容
     * @param strTaskId
     * @param Uid
     * @param context
     * @return
     */
    public static Map<String, String> agreeDelivery(String strTaskId,String Uid, Context context) {
        // Same request and result keys as guestDelivery, plus an "id" parameter that selects one
        // specific work.
        Map<String, String> resMap = new HashMap<String, String>();

        String urlString = ConfigInc.getServiceAdress(context) + "agreeDelivery?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        JSONObject json;
        String resString = null;
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> param = new HashMap<String, String>();

        param.put("task_id",strTaskId);
        param.put("id",Uid);
        // This lookup is outside the try, so an empty user table throws to the caller.
        param.put("token",users.get(0).getToken());

        try {
            //执行请求
            String strJson = httpUtils.httpGet(urlString,param);

            json = new JSONObject(strJson);
            resString = json.getString("code");
            if (resString.equals("1000")) {
                //解析数据部分
                JSONObject jsondata = new JSONObject(json.getString("data"));

                resMap.put("gname", jsondata.getString("gname"));
                resMap.put("wname", jsondata.getString("wname"));
                resMap.put("desc", jsondata.getString("desc"));
                resMap.put("attachInfo", jsondata.getString("attachInfo"));
            } else {
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resMap;
    }


    /**
     * 获取评价详情
     * @param strWorkId
     * @param context
     * @return
     */
    public static Map<String, String> getEvaluate(String strWorkId, Context context) {
        // Fetches the rating of a work and turns comment_by into a display label.
        Map<String, String> resMap = new HashMap<String, String>();

        String urlString = ConfigInc.getServiceAdress(context) + "work/getEvaluate?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        JSONObject json;
        String resString = null;
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);

        Map<String, String> param = new HashMap<String, String>();

        param.put("work_id", strWorkId);
        param.put("token",users.get(0).getToken());



        try {
            //执行请求
            String strJson = httpUtils.httpGet(urlString,param);

            json = new JSONObject(strJson);
            resString = json.getString("code");
            // Logs the whole response at error level with an empty tag, before the code is
            // checked.
            Log.e("", json.toString());
            if (resString.equals("1000")) {
                //解析数据部分
                JSONObject jsondata = new JSONObject(json.getString("data"));

                resMap.put("comment", jsondata.getString("comment"));
                resMap.put("type", jsondata.getString("type"));

                resMap.put("speed_score", jsondata.getString("speed_score"));
                // quality_score is copied only when TestData.getuserType returns 1, so for any
                // other user type the key is absent from the map.
                if (TestData.getuserType(context)==1) {
                    resMap.put("quality_score", jsondata.getString("quality_score"));
                }
                resMap.put("attitude_score", jsondata.getString("attitude_score"));

                // Maps "0", "1" and "2" to labels for worker, employer and system ratings; any
                // other value leaves comment_by out of the map.
                if (jsondata.getString("comment_by").equals("0")){
                    resMap.put("comment_by","来自威客的评论");
                }else if (jsondata.getString("comment_by").equals("1")){
                    resMap.put("comment_by","来自雇主的评价");
                }else if (jsondata.getString("comment_by").equals("2")){
                    resMap.put("comment_by","系统产生的评价");
                }
            } else {
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resMap;
    }


}
