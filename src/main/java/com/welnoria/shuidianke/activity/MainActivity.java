/*
 * Entry screen that makes sure a user is stored before the three pages are shown. onCreate ensures
 * a UserType row exists, then either starts Login for a result or builds the pager at once.
 * onActivityResult builds the pager on LOGIN_OK and closes this screen otherwise. ViewInit sets up
 * the ViewPager, its tabs and the ChatService. onResume restarts the screen once the stored user
 * is gone.
 */
package com.welnoria.shuidianke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.bean.UserType;
import com.welnoria.shuidianke.dataprocess.UserDP;
import com.welnoria.shuidianke.service.ChatService;
import com.welnoria.shuidianke.utils.ConfigInc;

import net.tsz.afinal.FinalDb;

/**
 * 类描述：首页: logs the user in first, then shows the works mall, the chat list and the user
 * centre as pages.
 */
public class MainActivity extends FragmentActivity {
	/** Login answers this result code once a user is stored. */
	public static final int LOGIN_OK = 88;
	/**
	 * Lets onActivityResult tell the login answer from other results.
	 */
	private static final int REQUEST_LOGIN = 1;
	ViewPager viewPager;
	TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		FinalDb db = ConfigInc.getCreateDB(this);
		// TestData reads the first UserType row and setUserType rewrites it; start as employer.
		if (db.findAll(UserType.class).isEmpty()) {
			db.save(new UserType());
		}
		// No stored UserBean means nobody is logged in.
		if (db.findAll(UserBean.class).isEmpty()) {
			startActivityForResult(new Intent(this, Login.class), REQUEST_LOGIN);
		} else {
			ViewInit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == LOGIN_OK) {
				ViewInit();
			} else {
				// Backing out of Login, or any result other than LOGIN_OK, closes this screen too.
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// UserSet's log-out and UserSecurity's password change remove the stored user: start again.
		if (viewPager != null && UserDP.getUserInfo(this) == null) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	private void ViewInit() {
		// Each fragment is created once, and getItem returns it for its position.
		final Fragment[] pages = { new MallWorks(), new FragmentTempChatList(), new FragmentUser() };
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_works),
				(TextView) findViewById(R.id.tab_chat), (TextView) findViewById(R.id.tab_user) };
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// All three pages stay alive, each keeping its view and what it loaded.
		viewPager.setOffscreenPageLimit(pages.length - 1);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		for (TextView tab : tabs) {
			tab.setOnClickListener(listener);
		}
		// Colours the first tab, because onPageSelected does not run for the initial page.
		selectTab(0);
		// Started only once a user is stored, on either path into ViewInit.
		startService(new Intent(this, ChatService.class));
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab_works:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tab_chat:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tab_user:
				viewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	};

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab gets header_bg and the others get light_gray3; e.g. position 1
			// colours only tab_chat.
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.header_bg : R.color.light_gray3));
		}
	}
}
