package com.gardenia.setting;

import android.app.Activity;

public class WatchAccount extends Activity {
}
