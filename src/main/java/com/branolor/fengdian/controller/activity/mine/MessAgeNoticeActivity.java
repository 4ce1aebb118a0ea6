package com.branolor.fengdian.controller.activity.mine;

import android.app.Activity;

/**
 * 消息通知：只有标题（见清单中的 label）的页面
 */
public class MessAgeNoticeActivity extends Activity {
}
