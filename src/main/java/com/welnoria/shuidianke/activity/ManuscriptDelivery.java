/*
 * Shows the delivery step for one task and work: onCreate reads ids, statuses, title and picture
 * from the launching intent. It then fetches a string map from ManuscriptDP, using agreeDelivery
 * with the uid for user type 0 and guestDelivery otherwise, and fills the name and description
 * views from it. btnViewShow picks labels and which of two layouts is visible from the user type
 * plus the workStatus/taskStatus pair. Clicks on button2 or button3 go to caozuo, which follows
 * the same branches to either call deliveryAgree or open an evaluation screen. Keep the branches
 * of the two methods aligned so each label matches its action.
 */
package com.welnoria.shuidianke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.ManuscriptDP;
import com.welnoria.shuidianke.dataprocess.TestData;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ManuscriptDelivery extends Activity{
	ImageView imgBack;
	TextView textUserName,textWitkeyName,textDesc,textTitle;
	Button button1,button2,button3;
	RelativeLayout layout1,layout2;
	Intent intent;
	/**
	 * Filled once in onCreate before any view is touched; only the keys "gname", "wname" and
	 * "desc" are read from it.
	 */
	Map<String, String> resMap ;
	/**
	 * Every value here comes from intent extras and is compared as a string (for example "2" or
	 * "7"), so callers must put them as String extras.
	 */
	String taskId,workId,workStatus,taskStatus,Uid,strPic,strTaskTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manuscript_delivery);
		taskId = this.getIntent().getStringExtra("task_id");
		Uid = this.getIntent().getStringExtra("uid");
		workId = this.getIntent().getStringExtra("work_id");
		// The keys "work_Status" and "task_Status" use a capital S and must match what
		// ManuscriptDetails.caozuo puts; ManuscriptDetails sends its agreeStatus under
		// "work_Status".
		workStatus = this.getIntent().getStringExtra("work_Status");
		taskStatus = this.getIntent().getStringExtra("task_Status");
		strTaskTitle = this.getIntent().getStringExtra("task_title");
		strPic = this.getIntent().getStringExtra("pic");
		Log.e("taskStatus",taskStatus);
		Log.e("workStatus",workStatus);
		// User type 0 passes both the task id and the uid; any other type passes only the task id.
		if(TestData.getuserType(this) == 0){
			resMap = ManuscriptDP.agreeDelivery(taskId, Uid, ManuscriptDelivery.this);
		}else{
			resMap = ManuscriptDP.guestDelivery(taskId, ManuscriptDelivery.this);
		}
		// The map must be loaded before ViewInit reads it, and ViewInit must look up the views
		// before btnViewShow changes them.
		ViewInit();
		btnViewShow();
	}
	private void ViewInit(){
		imgBack = (ImageView)findViewById(R.id.img_back);
		textTitle = (TextView)findViewById(R.id.header_title);
		layout1 = (RelativeLayout)findViewById(R.id.layout_caozuo);
		layout2 = (RelativeLayout)findViewById(R.id.layout_caozuo2);
		textUserName = (TextView)findViewById(R.id.text_username);
		textWitkeyName = (TextView)findViewById(R.id.text_witkeyname);
		textDesc = (TextView)findViewById(R.id.text_desc);
		button1 = (Button)findViewById(R.id.button1);
		button2 = (Button)findViewById(R.id.button2);
		button3 = (Button)findViewById(R.id.button3);
		
		
		textTitle.setText("协议交付");
		
		// "gname" fills the user-name view and "wname" fills the witkey-name view; caozuo later
		// sends whichever name matches the user type to the evaluation screens.
		textUserName.setText(resMap.get("gname"));
		textWitkeyName.setText(resMap.get("wname"));
		textDesc.setText(resMap.get("desc"));
		imgBack.setOnClickListener(listener);
		button1.setOnClickListener(listener);
		button2.setOnClickListener(listener);
		button3.setOnClickListener(listener);
	}
	/**
	 * One listener serves the back image and all three buttons, dispatching on the view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.button1:
				Log.e("workStatus","222222222222");
				// AppealRights receives only the task id and the work id.
				intent = new Intent(ManuscriptDelivery.this, AppealRights.class);
				intent.putExtra("task_id", taskId);
				intent.putExtra("work_id", workId);
				startActivity(intent);
				break;
			// button2 and button3 both call caozuo, so the action depends on the statuses and not
			// on which button was pressed.
			case R.id.button2:
				caozuo();
				break;
			case R.id.button3:
				caozuo();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Only the listed combinations change anything, and any other pair keeps the layout as
	 * inflated. Type 1 with workStatus "2" and taskStatus "7" hides layout1, shows layout2 and
	 * sets button3's label. For other user types, workStatus "2" with taskStatus "10" reaches the
	 * final else and gets the same label as "9". workStatus "3" hides both layouts.
	 */
	protected void btnViewShow(){
		if(TestData.getuserType(ManuscriptDelivery.this) == 1){
			if(workStatus.equals("1")){
				if(taskStatus.equals("7")){
					button2.setText("等待验收");
					}
				
				}else if(workStatus.equals("2")){
					if(taskStatus.equals("7")){
						layout1.setVisibility(View.GONE);
						layout2.setVisibility(View.VISIBLE);
						button3.setText("给予评价");
						}else if(taskStatus.equals("8")){
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.VISIBLE);
							button3.setText("给予评价");
						}else if(taskStatus.equals("9")){
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.VISIBLE);
							button3.setText("查看评价");
						}else if(taskStatus.equals("10")){
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.VISIBLE);
							button3.setText("查看评价");
						}else if(taskStatus.equals("11")){
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.VISIBLE);
							button3.setText("维权中");
						}
					}
					else if(workStatus.equals("3")){
						layout1.setVisibility(View.GONE);
						layout2.setVisibility(View.VISIBLE);
						button3.setText("维权中");
					}
			
		}else{
			if(workStatus.equals("0")){
				button2.setText("同意付款");
				// For workStatus "0" the button gets a grey background, but caozuo has no branch
				// for "0", so a click does nothing.
				button2.setBackgroundResource(R.color.light_gray5);
				}else if(workStatus.equals("1")){
					if(taskStatus.equals("7")){
						button2.setText("同意付款");
						
						}
					}else if(workStatus.equals("2")){
					if(taskStatus.equals("7")){
						layout1.setVisibility(View.GONE);
						layout2.setVisibility(View.VISIBLE);
						button3.setText("给予评价");
						}else if(taskStatus.equals("8")){
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.VISIBLE);
							button3.setText("给予评价");
						}else if(taskStatus.equals("9")){
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.VISIBLE);
							button3.setText("查看评价");
						}else {
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.VISIBLE);
							button3.setText("查看评价");
						}
					}
					else if(workStatus.equals("3")){
						layout1.setVisibility(View.GONE);
						layout2.setVisibility(View.GONE);
						}
		}
				
	}
	/**
	 * Type 1 acts only when workStatus is "2". Task statuses "7" and "8" open EvaluationEmployer
	 * with the "gname" name, "9" and "10" open EvaluateShow, and "11" only reapplies the layout
	 * state. Other user types call deliveryAgree for the pair "1"/"7". With workStatus "2" they
	 * open EvaluationWitkey for "7" or "8", and EvaluateShow for any other task status.
	 */
	protected void caozuo(){
		if(TestData.getuserType(ManuscriptDelivery.this) == 1){
			if(workStatus.equals("2")){
				if(taskStatus.equals("7")){
					intent = new Intent(ManuscriptDelivery.this, EvaluationEmployer.class);
					intent.putExtra("task_id", taskId);
					intent.putExtra("task_title", strTaskTitle);
					intent.putExtra("name", resMap.get("gname"));
					intent.putExtra("work_id", workId);
					intent.putExtra("pic", strPic);
					startActivity(intent);
					}
					else if(taskStatus.equals("8")){
						intent = new Intent(ManuscriptDelivery.this, EvaluationEmployer.class);
						intent.putExtra("task_id", taskId);
						intent.putExtra("task_title", strTaskTitle);
						intent.putExtra("name", resMap.get("gname"));
						intent.putExtra("work_id", workId);
						intent.putExtra("pic", strPic);
						startActivity(intent);
					}else if(taskStatus.equals("9")){
						// EvaluateShow gets the work id, title, name and picture but no task id,
						// unlike the evaluation-entry screens.
						intent = new Intent(ManuscriptDelivery.this, EvaluateShow.class);
						intent.putExtra("work_id", workId);
						intent.putExtra("task_title", strTaskTitle);
						intent.putExtra("name", resMap.get("gname"));
						intent.putExtra("pic", strPic);
						startActivity(intent);
					}else if(taskStatus.equals("10")){
						intent = new Intent(ManuscriptDelivery.this, EvaluateShow.class);
						intent.putExtra("work_id", workId);
						intent.putExtra("task_title", strTaskTitle);
						intent.putExtra("name", resMap.get("gname"));
						intent.putExtra("pic", strPic);
						startActivity(intent);
					}else if(taskStatus.equals("11")){
						layout1.setVisibility(View.GONE);
						layout2.setVisibility(View.VISIBLE);
						button3.setText("维权中");
					}
				}
		}else{
			if(workStatus.equals("1")){
				if(taskStatus.equals("7")){
					
					// Sends the agreement for this work id alone; btnViewShow sets the matching
					// label for this same non-type-1 "1"/"7" pair.
					ManuscriptDP.deliveryAgree(workId,ManuscriptDelivery.this);

				}
				}else if(workStatus.equals("2")){
					if(taskStatus.equals("7")){
						intent = new Intent(ManuscriptDelivery.this, EvaluationWitkey.class);
						intent.putExtra("task_id", taskId);
						intent.putExtra("task_title", strTaskTitle);
						intent.putExtra("name", resMap.get("wname"));
						intent.putExtra("work_id", workId);
						intent.putExtra("pic", strPic);
						startActivity(intent);
						}else if(taskStatus.equals("8")){
							intent = new Intent(ManuscriptDelivery.this, EvaluationWitkey.class);
							intent.putExtra("task_id", taskId);
							intent.putExtra("task_title", strTaskTitle);
							intent.putExtra("name", resMap.get("wname"));
							intent.putExtra("work_id", workId);
							intent.putExtra("pic", strPic);
							startActivity(intent);
						}else if(taskStatus.equals("9")){
							intent = new Intent(ManuscriptDelivery.this, EvaluateShow.class);
							intent.putExtra("work_id", workId);
							intent.putExtra("task_title", strTaskTitle);
							intent.putExtra("name", resMap.get("wname"));
							intent.putExtra("pic", strPic);
							startActivity(intent);
						}else {
							intent = new Intent(ManuscriptDelivery.this, EvaluateShow.class);
							intent.putExtra("work_id", workId);
							intent.putExtra("task_title", strTaskTitle);
							intent.putExtra("name", resMap.get("wname"));
							intent.putExtra("pic", strPic);
							startActivity(intent);
						}
					}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name given to onPageStart must match the one given to onPageEnd in onPause so
		// the analytics page session pairs up.
		MobclickAgent.onPageStart("协议交付");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("协议交付");
		MobclickAgent.onPause(this);
	}

}
