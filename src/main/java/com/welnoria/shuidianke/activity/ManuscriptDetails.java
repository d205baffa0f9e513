/*
 * Shows one work's details, looked up by the "work_id" intent extra. onCreate fetches a string map
 * through ManuscriptDP.getWorkDetails, and ViewInit fills up to three attachment images, the
 * avatar and the text fields from that map. btnViewShow sets or hides button1 from status,
 * agreeStatus and taskStatus for user type 0, and hides it for every other type. caozuo then calls
 * putWinBid or opens ManuscriptDelivery with this work's ids and statuses. The activity stays
 * registered with EventBus from onCreate to onDestroy and finishes itself when a TestEvent reports
 * isManu_add.
 */
package com.welnoria.shuidianke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.ManuscriptDP;
import com.welnoria.shuidianke.dataprocess.TestData;
import com.welnoria.shuidianke.eventbean.TestEvent;
import com.welnoria.shuidianke.uploadimage.CircleTransform;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

public class ManuscriptDetails extends Activity{
	ImageView imgBack,imageView2,imageView3,imageView4,imgAvatar;
	TextView textName,textApplauseRate,textComplete,textDesc,textTitle;
	Button button1;
	String strWorkId;
	Intent intent;
	/**
	 * Holds every value the screen shows and branches on; all values are strings, and taskStatus
	 * is parsed as an integer only in the greater-than-5 checks.
	 */
	Map<String, String> workMap ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//用于检查潜在得错误（可不写）
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.build());   // 探测可能会出现的问题，当有漏洞时直接log打印出来
		// The thread policy above only logs, while this VM policy uses penaltyDeath and ends the
		// process when a leaked SQLite object is detected; both are set before super.onCreate so
		// they cover the whole creation.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.penaltyLog()
				.penaltyDeath()
				.build());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manuscript_details);
		// The same id is reused for putWinBid and passed on as "work_id" to ManuscriptDelivery.
		strWorkId = this.getIntent().getStringExtra("work_id");
			// Runs on the main thread during onCreate, so any disk or network access it makes is
			// logged by the thread policy set above.
			workMap = ManuscriptDP.getWorkDetails(strWorkId, ManuscriptDetails.this);
			Log.e("workMap.get(status)",workMap.get("status"));
			Log.e("workMap.get(agreeStatus)",workMap.get("agreeStatus"));
			Log.e("workMap.get(taskStatus)",workMap.get("taskStatus"));
		ViewInit();
		btnViewShow();
		
		 //1.注册EventBus
        EventBus.getDefault().register(this);
	}
	private void ViewInit(){
		imgBack = (ImageView)findViewById(R.id.img_back);
		textTitle = (TextView)findViewById(R.id.header_title);
		imgAvatar = (ImageView)findViewById(R.id.img_avatar);
		textName = (TextView)findViewById(R.id.text_name);
		textApplauseRate = (TextView)findViewById(R.id.text_applauseRate);
		textComplete = (TextView)findViewById(R.id.text_complete);
		textDesc = (TextView)findViewById(R.id.text_desc);
		button1 = (Button)findViewById(R.id.button1);
		imageView2 = (ImageView)findViewById(R.id.ImageView2);
		imageView3 = (ImageView)findViewById(R.id.imageView3);
		imageView4 = (ImageView)findViewById(R.id.imageView4);
		
		try {
			// "attachment" is a JSON array of objects with a "url" field. Only lengths 1, 2 and 3
			// are handled, each filling that many image views in order. For example, length 2
			// loads index 0 into imageView2 and index 1 into imageView3 and leaves imageView4
			// untouched. Length 0 or above 3 leaves all three as the layout defines them.
			JSONArray jsonArray = new JSONArray(workMap.get("attachment"));
			if(jsonArray.length() == 1){
				imageView2.setVisibility(View.VISIBLE);
				Glide.with(ManuscriptDetails.this)
				.load(jsonArray.getJSONObject(0).getString("url"))
				.placeholder(R.drawable.erha)
				.error(R.drawable.erha)
				.transform(new CircleTransform(ManuscriptDetails.this))
				.into(imageView2);
			}else if(jsonArray.length() == 2){
				imageView2.setVisibility(View.VISIBLE);
				imageView3.setVisibility(View.VISIBLE);
				Glide.with(ManuscriptDetails.this)
				.load(jsonArray.getJSONObject(0).getString("url"))
				.placeholder(R.drawable.erha)
				.error(R.drawable.erha)	
				.transform(new CircleTransform(ManuscriptDetails.this))
				.into(imageView2);
				Glide.with(ManuscriptDetails.this)
				.load(jsonArray.getJSONObject(1).getString("url"))
				.placeholder(R.drawable.erha)
				.error(R.drawable.erha)		
				.transform(new CircleTransform(ManuscriptDetails.this))
				.into(imageView3);
			}else if(jsonArray.length() == 3){
				imageView2.setVisibility(View.VISIBLE);
				imageView3.setVisibility(View.VISIBLE);
				imageView4.setVisibility(View.VISIBLE);
				Glide.with(ManuscriptDetails.this)
				.load(jsonArray.getJSONObject(0).getString("url"))
				.placeholder(R.drawable.erha)
				.error(R.drawable.erha)	
				.transform(new CircleTransform(ManuscriptDetails.this))
				.into(imageView2);
				Glide.with(ManuscriptDetails.this)
				.load(jsonArray.getJSONObject(1).getString("url"))
				.placeholder(R.drawable.erha)
				.error(R.drawable.erha)		
				.transform(new CircleTransform(ManuscriptDetails.this))
				.into(imageView3);
				Glide.with(ManuscriptDetails.this)
				.load(jsonArray.getJSONObject(2).getString("url"))
				.placeholder(R.drawable.erha)
				.error(R.drawable.erha)		
				.transform(new CircleTransform(ManuscriptDetails.this))
				.into(imageView4);
			}
		} catch (JSONException e) {
			// A parse failure is only printed; the title, avatar and text below still get set
			// because they come after the try block.
			e.printStackTrace();
		}
		textTitle.setText("稿件详情");
		// The avatar URL is also what caozuo forwards as "pic".
		Glide.with(ManuscriptDetails.this).load(workMap.get("avatar").toString())
		.placeholder(R.drawable.erha)
		.error(R.drawable.erha)
		.transform(new CircleTransform(ManuscriptDetails.this))
		
		.into(imgAvatar);

		textName.setText(workMap.get("nickname"));
		textApplauseRate.setText(workMap.get("applauseRate"));
		textComplete.setText(workMap.get("complete"));
		// The description is rendered as HTML rather than shown as raw text.
		textDesc.setText(Html.fromHtml(workMap.get("desc")));
		imgBack.setOnClickListener(listener);
		button1.setOnClickListener(listener);
	}
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.button1:
				caozuo();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * User type 0 with status "0" keeps the layout's label and hides the button only when
	 * taskStatus is above 5. With status "1" the label comes from agreeStatus and taskStatus: for
	 * example, agreeStatus "1" with taskStatus "10" matches none of 7, 9, 8 or 11 and gets the
	 * final else label.
	 */
	protected void btnViewShow(){
		if(TestData.getuserType(ManuscriptDetails.this) == 0){
			if(workMap.get("status").equals("0")){
				
				// The parsed value decides visibility: "6" hides the button, while "5" leaves it
				// shown.
				if(Integer.valueOf(workMap.get("taskStatus").toString()) > 5){
					button1.setVisibility(View.GONE);
				}
				
				
				}else if(workMap.get("status").equals("1")){
					if(workMap.get("agreeStatus").equals("0")){
						if(workMap.get("taskStatus").equals("4")){
							button1.setText("公示中");
						}else if(workMap.get("taskStatus").equals("5")){
							button1.setText("公示中");
						}else if(workMap.get("taskStatus").equals("6")){
							button1.setText("公示中");
						}else if(workMap.get("taskStatus").equals("7")){
							button1.setText("等待交付");
						}
					}else if(workMap.get("agreeStatus").equals("1")){
						if(workMap.get("taskStatus").equals("7")){
							button1.setText("协议交付");
							}else  if(workMap.get("taskStatus").equals("9")){
								button1.setText("查看评论");
							}else  if(workMap.get("taskStatus").equals("8")){
								button1.setText("给予评价");
							}else  if(workMap.get("taskStatus").equals("11")){
								button1.setText("维权中");
							}else {
								button1.setText("已结束");
							}
					}else if(workMap.get("agreeStatus").equals("2")){
						if(workMap.get("taskStatus").equals("7")){
							button1.setText("给予评价");
							}else  if(workMap.get("taskStatus").equals("9")){
								button1.setText("查看评论");
							}else if(workMap.get("taskStatus").equals("8")){
								button1.setText("等待评价");
							}else  if(workMap.get("taskStatus").equals("11")){
								button1.setText("维权中");
							}else {
								button1.setText("已结束");
							}
					}else if(workMap.get("agreeStatus").equals("3")){
						button1.setText("维权中");
					}
				}
		}else{
			button1.setVisibility(View.GONE);
		}
	}
	/**
	 * The user type is not checked here, because btnViewShow already hides button1 for every type
	 * other than 0.
	 */
	protected void caozuo(){
		if(workMap.get("status").equals("0")){
			
			// Repeats the greater-than-5 test from btnViewShow; at 5 or below it submits this work
			// as the winning bid.
			if(Integer.valueOf(workMap.get("taskStatus").toString()) > 5){
				button1.setVisibility(View.GONE);
			}else {
			ManuscriptDP.putWinBid(strWorkId, ManuscriptDetails.this);
			}
			
			}else if(workMap.get("status").equals("1")){
				// agreeStatus "0" does nothing for any taskStatus.
				if(workMap.get("agreeStatus").equals("0")){
					if(workMap.get("taskStatus").equals("7")){
					}
				}else if(workMap.get("agreeStatus").equals("1")){
					// agreeStatus "1" and every other value ("2", "3" and so on) open
					// ManuscriptDelivery with identical extras, sending agreeStatus as
					// "work_Status".
					intent = new Intent(ManuscriptDetails.this, ManuscriptDelivery.class);
					intent.putExtra("task_id", workMap.get("task_id"));
					intent.putExtra("uid", workMap.get("uid"));
					intent.putExtra("work_id", strWorkId);
					intent.putExtra("work_Status", workMap.get("agreeStatus").toString());
					intent.putExtra("task_Status", workMap.get("taskStatus"));
					intent.putExtra("task_title", workMap.get("taskName").toString());
					intent.putExtra("pic", workMap.get("avatar"));
					startActivity(intent);
				}else{
					intent = new Intent(ManuscriptDetails.this, ManuscriptDelivery.class);
					intent.putExtra("task_id", workMap.get("task_id"));
					intent.putExtra("uid", workMap.get("uid"));
					intent.putExtra("work_id", strWorkId);
					intent.putExtra("work_Status", workMap.get("agreeStatus").toString());
					intent.putExtra("task_Status", workMap.get("taskStatus"));
					intent.putExtra("task_title", workMap.get("taskName").toString());
					intent.putExtra("pic", workMap.get("avatar"));
					startActivity(intent);
				}
			}
	}
	 //2.实现回调，并且处理回调函数
	@Subscribe
	public void onEvent(TestEvent event) {
        // Any TestEvent without the isManu_add flag is ignored; this subscriber uses EventBus's
        // default delivery on the posting thread.
        if(event.isManu_add()){
        	finish();
        }
        
    }
    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);//反注册EventBus
        super.onDestroy();

    }
    @Override
	public void onResume() {
		super.onResume();
		// The page name must match the one used in onPause so the analytics start and end calls
		// pair up.
		MobclickAgent.onPageStart("稿件详情");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("稿件详情");
		MobclickAgent.onPause(this);
	}
}
