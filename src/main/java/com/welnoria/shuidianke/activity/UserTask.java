package com.welnoria.shuidianke.activity;

import android.app.Activity;

public class UserTask extends Activity {
}
