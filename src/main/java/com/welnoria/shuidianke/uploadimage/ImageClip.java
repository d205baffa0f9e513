package com.welnoria.shuidianke.uploadimage;

import android.app.Activity;

public class ImageClip extends Activity {
}
