/*
 * Base for Robolectric tests that run against a local ApiServer. Before each test it resets the
 * EventBus default instance and starts a server freshly seeded on the port of the app's service
 * address; after each test it stops that server. Subclasses get the context, the running server
 * and helpers that log in through the real Login screen, switch users and run the main looper. The
 * looper helpers make sure work posted by a click has run before anything is asserted.
 */
package com.welnoria.shuidianke;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welnoria.shuidianke.activity.Login;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.bean.UserType;
import com.welnoria.shuidianke.dataprocess.TestData;
import com.welnoria.shuidianke.dataprocess.UserDP;
import com.welnoria.shuidianke.utils.ConfigInc;

import apiserver.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;

/**
 * Base of the tests that talk to the API: the stand-in server runs, fresh from its seed, at the
 * address that the app's setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
	protected final Context context = RuntimeEnvironment.getApplication();
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// A fresh EventBus, as in a new app process: screens of earlier tests stay registered otherwise.
		Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
		defaultBus.setAccessible(true);
		// With the static field null, the next EventBus.getDefault() builds a new bus.
		defaultBus.set(null, null);
		// Only the port of the configured URL is taken, so the app's requests reach this server.
		server = ApiServer.start(URI.create(ConfigInc.getServiceAdress(context)).getPort());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** Logs in through the Login screen, as the app's start does, in the given user type. */
	protected UserBean login(String name, String password, int userType) {
		// Makes sure one UserType row exists before the type is set; later logins in the same test
		// find it and add no second row.
		if (ConfigInc.getCreateDB(context).findAll(UserType.class).isEmpty()) {
			ConfigInc.getCreateDB(context).save(new UserType());
		}
		TestData.setUserType(context, userType);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.edit_username)).setText(name);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		click(login.findViewById(R.id.button1));
		// Reads back what the app stored, once the click's posted work has run.
		return UserDP.getUserInfo(context);
	}

	/** Logs the stored user out through the app, then the named one in. */
	protected void switchUser(String name, int userType) {
		UserDP.userLoginOut(context);
		// Every user switched to here logs in with the password 123456.
		login(name, "123456", userType);
	}

	/** Clicks the view and runs what the click posted to the main thread. */
	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected static void idle() {
		// Runs every task queued on the paused main looper; tasks posted later from socket or
		// loader threads need another idle.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
