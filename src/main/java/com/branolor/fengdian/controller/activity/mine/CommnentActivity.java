package com.branolor.fengdian.controller.activity.mine;

import android.app.Activity;

/**
 * 我的评论：只有标题（见清单中的 label）的页面
 */
public class CommnentActivity extends Activity {
}
