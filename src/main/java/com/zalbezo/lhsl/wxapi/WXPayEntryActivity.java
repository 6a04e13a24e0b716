/*
 * Maps each WeChat pay outcome hook to a string resource and passes the text to show.
 */
package com.zalbezo.lhsl.wxapi;

import android.widget.Toast;

import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.wxpay.WXBasePayActivity;
import com.zalbezo.lhsl.R;

/** WeChat hands a pay result to this activity; each outcome is logged and shown. */
public class WXPayEntryActivity extends WXBasePayActivity {

	protected void onWXSuccess(String msg) {
		show(getString(R.string.wx_pay_success));
	}

	protected void onWXCancel(String msg) {
		show(getString(R.string.wx_pay_cancel));
	}

	protected void onWXFail(String msg, String errCode) {
		// errCode fills the string's placeholder, so -1 shows WeChat pay failed: -1.
		show(getString(R.string.wx_pay_fail, errCode));
	}

	private void show(String outcome) {
		LogUtil.d("WXPayEntryActivity " + outcome);
		Toast.makeText(this, outcome, Toast.LENGTH_SHORT).show();
	}
}
