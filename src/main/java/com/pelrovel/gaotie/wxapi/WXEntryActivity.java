/*
 * Receives WeChat SDK callbacks for login and sharing, passes each result to WXUtility, shows a
 * toast and closes itself. onCreate and onNewIntent hand the launching intent to WXUtility.api,
 * which calls back into onReq or onResp.
 */
package com.pelrovel.gaotie.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelrovel.gaotie.MainActivity;
import com.pelrovel.gaotie.WXUtility;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("WXEntryActivity------->onCreate:");
		super.onCreate(savedInstanceState);
		// Without an initialised api there is nothing to dispatch to, so the activity closes at
		// once; MainActivity.cancelWaiting runs on both branches.
		if (WXUtility.api == null) {
			MainActivity.cancelWaiting();
			finish();
		} else {
			WXUtility.api.handleIntent(getIntent(), this);
			MainActivity.cancelWaiting();
		}
	}

	@Override
	public void onStop() {
		System.out.println("WXEntryActivity------->onStop:");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		System.out.println("WXEntryActivity------->onDestroy:");
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println("WXEntryActivity------->onNewIntent:");
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent just delivered before it is
		// dispatched.
		setIntent(intent);
		WXUtility.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		System.out.println("WXEntryActivity------->onReq:");
		finish();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.d("kill_virus", "onResp type = " + baseResp.getType());
		Log.d("kill_virus", "onResp errCode = " + baseResp.errCode);
		// Only a successful auth response is cast to SendAuth.Resp so its code can be read; every
		// other case, a failed auth or any other response type, goes to the else branch.
		if(baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH
			&& baseResp.errCode == BaseResp.ErrCode.ERR_OK){
			SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
			WXUtility.onLoginWX(baseResp.errCode, authResp.code);
			Log.d("kill_virus", "onResp code = " + authResp.code);
			Toast.makeText(this, "授权成功", Toast.LENGTH_LONG).show();
		}
		else {
			if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				String result = "";
				switch (baseResp.errCode) {
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						result = "发送被拒绝";
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						result = "用户取消";
						break;
					default:
						result = "未知错误，发送返回";
						break;
				}
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				// Failed logins still reach WXUtility, with the error code and an empty code
				// string.
				WXUtility.onLoginWX(baseResp.errCode, "");
			}
			else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				// The share result is reported for every error code, before the toast text is
				// chosen.
				WXUtility.onShareWX(baseResp.errCode, "Wechatshare");
				String result = "";
				switch (baseResp.errCode) {
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						result = "发送被拒绝";
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						result = "用户取消";
						break;
					case BaseResp.ErrCode.ERR_OK:
						result = "分享成功";
						break;
					default:
						result = "未知错误，发送返回";
						break;
				}
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			}
		}
		// Every response, including types that match neither branch, ends by closing the activity.
		finish();
	}
}
