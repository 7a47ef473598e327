package com.smile.android.wristbanddemo.bmob.bean;

import cn.bmob.v3.BmobUser;

/**
 * The app's cloud account: its user name is the area code and phone number, or the email address.
 */
public class MyUser extends BmobUser {
}
