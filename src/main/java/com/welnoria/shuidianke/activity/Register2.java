package com.welnoria.shuidianke.activity;

import android.app.Activity;

public class Register2 extends Activity {
}
