package com.gardenia.main;

import android.support.v4.app.FragmentActivity;

public class SmartWatch extends FragmentActivity {
}
