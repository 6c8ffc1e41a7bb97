/*
 * Receives WeChat pay results and shows a toast for them. The latest instance and its intent are
 * kept in static fields so InitHandle can hand that intent to WXUtility.payApi again later, for
 * example once payApi exists after the activity has already started.
 */
package com.pelrovel.gaotie.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelrovel.gaotie.WXUtility;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Both stay null until the activity has been created once, and are overwritten by each
	 * onCreate and onNewIntent.
	 */
	static IWXAPIEventHandler handle;
	static Intent saveIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handle = this;
		saveIntent = getIntent();
		// When payApi is still null the intent is only saved, leaving InitHandle to dispatch it.
		if (WXUtility.payApi != null) {
			WXUtility.payApi.handleIntent(getIntent(), this);
		}
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		saveIntent = intent;
		handle = this;
		setIntent(intent);
		if (WXUtility.payApi != null) {
			WXUtility.payApi.handleIntent(intent, this);
		}
	}

	public static void InitHandle(){
		if (WXUtility.payApi != null) {
			Log.d("kill_virus", "InitHandle, errCode = ");
			WXUtility.payApi.handleIntent(saveIntent, handle);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses get a toast; every response, of any type, then closes the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			String showMsg = "";
			switch (resp.errCode){
				case BaseResp.ErrCode.ERR_OK:
					showMsg = "支付成功";
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					showMsg = "用户取消支付";
					break;
				case BaseResp.ErrCode.ERR_COMM:
					showMsg = "支付失败";
					break;
				default:
					showMsg = "未知错误，发送返回";
					break;
			}
			Toast.makeText(this, showMsg, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
