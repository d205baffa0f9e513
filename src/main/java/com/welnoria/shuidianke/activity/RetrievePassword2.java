package com.welnoria.shuidianke.activity;

import android.app.Activity;

public class RetrievePassword2 extends Activity {
}
