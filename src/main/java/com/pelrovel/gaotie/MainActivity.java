/*
 * Hosts the Unity player and connects the game script to Android services: install and wake-up
 * parameters from OpenInstall, a room id taken from the launch link, launch-time permission
 * requests, WeChat login and sharing, and thin wrappers over the TTMain, GDTMain and KSMain ad
 * helpers. Results go back to Unity through callUnityFunc, which delivers nothing until
 * setUnityGameObjectName has named the receiving game object. For that reason the share parameters
 * are kept in GameApplication.json, which setUnityGameObjectName sends again and GetShareParam
 * returns on demand. onCreate fills the static fields _mainContext, app and container, so static
 * callers and the ad wrappers depend on it having run first.
 */
package com.pelrovel.gaotie;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.torvilia.unityplugin.PhotoPicker;
import com.torvilia.unityplugin.SystemUtilsOperation;
import com.pelrovel.gaotie.gdt.GDTMain;
import com.pelrovel.gaotie.ks.KSMain;
import com.pelrovel.gaotie.ttunion.TTMain;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Request code for a single permission asked through requestPermission. Its answer is passed
	 * to Unity as OnRequestPermissiontResponse.
	 */
	private static final int APPLY_PERMISSION_RESPONSE = 1;
	/**
	 * Request code for the batch of manifest-listed permissions that checkAndRequestPermission
	 * asks for at launch.
	 */
	private static final int APPLY_LAUNCH_PERMISSION_RESPONSE = 2;
    public static Context _mainContext;
    /**
     * Name of the Unity object that receives messages. It stays null until setUnityGameObjectName
     * is called, and callUnityFunc drops messages while it is empty.
     */
    private String _gameObjectName =null;
    /**
     * Set only from a link query of the form roomid=N. A value of 0 means no room, and clearRoomID
     * sets it back to 0.
     */
    private int RoomID = 0;
    public static ViewGroup container;
    public static String goName;
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static MainActivity app;
    /**
     * Set by InitPaySdk right before WXUtility.PayInit is called with this activity.
     */
    public String wxAppId = "";
    public String wxPartner = "";
    /**
     * 安装页面被拉起时的唤醒适配
     */
    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
            String channelCode = appData.getChannel();
            String bindData = appData.getData();
            // The JSON is created here if no earlier code has created it; put overwrites any
            // previous errCode, bindData and channelCode.
            if(GameApplication.json == null)
            {
            	GameApplication.json = new JSONObject();
            }
            
            // Any exception from put or from the Unity call is swallowed. The JSON may then be
            // partly updated and nothing is sent.
            try {  
            	GameApplication.json.put("errCode","0");
            	GameApplication.json.put("bindData",bindData);  
            	GameApplication.json.put("channelCode",channelCode);  

    			Log.d("onWakeUp OpenInstall","bindData : bindData = "+bindData);
    			
    			// This reaches Unity only if a game object name is already set. Otherwise the
    			// stored JSON is delivered later by setUnityGameObjectName or read through
    			// GetShareParam.
    			callUnityFunc("OnGetShareParam", GameApplication.json.toString());
    		} catch (Exception e) {
    				
    		}

            Log.d("OpenInstall", "getWakeUp : wakeupData = " + appData.toString());
        }
    };

    
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
       super.onCreate(savedInstanceState);
       // On a newly created instance _gameObjectName is still null here, so this call only logs.
       // The stored JSON reaches Unity once setUnityGameObjectName runs.
       if(GameApplication.json != null)
		{
			callUnityFunc("OnGetShareParam",GameApplication.json.toString());
		}
        
        Log.d("csj","mainoncreate");
        WXUtility.wxInit(MainActivity.this);
        // Gives OpenInstall the launch intent so wakeUpAdapter can receive the channel and bind
        // data it carries.
        OpenInstall.getWakeUp(getIntent(),wakeUpAdapter);
        
    	Intent intent = getIntent();
    	String scheme = intent.getScheme();
    	Uri uri = intent.getData();
    	System.out.println("MainActivity------->onCreate:");
    	System.out.println("scheme:" + scheme);
    	if (uri != null) {
    	    String query = uri.getQuery();
    		// A room id is taken only when the query has at least 7 characters, splits on '=' into
    		// exactly two parts, and the key is roomid. For example, "roomid=42" gives RoomID 42,
    		// while "roomid=42&a=1" splits into three parts and is ignored.
    		if(query != null && query.length() >= 7)
    		{
    			String [] values = query.split("=");
    			Log.i("kill_virus","values.length:"+values.length);
    			// For the query "roomid=", split drops the trailing empty string and returns one
    			// part, so it is ignored here.
    			if(values.length == 2)
    			{
    				if(values[0].equals("roomid"))
    				{
    					try
	    				{

	    					Log.i("kill_virus","roomID:"+values[1]);
	    					// A value that is not a number is caught below, and RoomID keeps its
	    					// previous value.
	    					RoomID = Integer.parseInt(values[1]);
	    				}
	    				catch (NumberFormatException ex)
	    				{
	    					System.out.println(ex);
	    				}
    				}
    			}
    		}
    		Log.i("kill_virus","RoomID:"+RoomID);
    	    Log.i("kill_virus","queryString:"+query);
    	}
    	
    	// The application context is stored rather than the activity, so it outlives this
    	// activity. The ad wrappers pass it to TTMain.init.
    	_mainContext = this.getApplicationContext();
    	app = this;
    	// The window's decor view is exposed as a static container.
    	container = (ViewGroup) this.getWindow().getDecorView(); 
    	// Bugly crash reporting starts only when the manifest has a BuglyAppId meta-data value; a
    	// missing key makes GetManifestMetaData return null.
    	String appId = GetManifestMetaData("BuglyAppId");
    	if(appId != null)
    	{
    		CrashReport.initCrashReport(_mainContext, appId, false);
    	}
    	Log.d("crazyducklog","Timer1");
    	
    	// Permissions are checked last, after the static fields and crash reporting are set up.
    	checkAndRequestPermission();
    	
    	
    } 
    
    /**
     * Reached once all launch permissions are held, either directly or after a grant below Android
     * 10. At present it only logs.
     */
    private void getAllPermissionCallback()
    {
    	Log.d("crazyducklog","getAllPermissionCallback");
    	Log.d("crazyducklog","Timer2");
    }

    @Override  
    protected void onDestroy() 
    {  
    	System.out.println("MainActivity------->onDestroy:");
        super.onDestroy();
        // The adapter is dropped when the activity is destroyed.
        wakeUpAdapter = null;
    }
    
    /**
     * An empty name returns false. Below Android 6.0 the method returns true, because runtime
     * permissions do not exist there. Otherwise it returns the platform's grant check for this
     * process or its caller.
     */
    public boolean hasPermission(String permission)
    {
    	if (permission.isEmpty())
        {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // 6.0才用动态权限
            return true;
        }
        
        return checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
	
	/**
	 * If the permission is already held, nothing happens and Unity gets no response. If the system
	 * says a rationale should be shown, a dialog with tips, or a default text when tips is empty,
	 * comes first. Choosing cancel there sends no request and no answer to Unity.
	 */
	public void requestPermission(final String permission,String tips)
	{
		if (permission.isEmpty())
        {
            return;
        }
        String description = "";
        if (tips.isEmpty()) {
            description = "没有该权限，无法使用需要此权限的功能";
        } else {
        	description = tips;
        }
        
        if (!hasPermission(permission)){
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(description);
                builder.setTitle(android.R.string.dialog_alert_title);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(MainActivity.this, new String[] {permission},
                                APPLY_PERMISSION_RESPONSE);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {permission},
                        APPLY_PERMISSION_RESPONSE);
            }
        }
	}
	 /**
	  * Returns false as soon as one result is PERMISSION_DENIED. An empty array yields true.
	  */
	 public static boolean hasAllPermissionsGranted(int[] grantResults) {
	        for (int grantResult : grantResults) {
	            if (grantResult == PackageManager.PERMISSION_DENIED) {
	                return false;
	            }
	        }
	        return true;
	    }

	   /**
	    * Reads a string from the application meta-data of UnityPlayer.currentActivity's package.
	    * It returns null when the key is absent or the package lookup fails.
	    */
	   private String GetManifestMetaData(String key) {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(UnityPlayer.currentActivity
                    .getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
	   
	/**
	 * Reads permission names from the manifest meta-data keys permission1 to permission20, in
	 * order, and requests every one not yet granted in a single call. Below Android 6.0 the
	 * callback runs at once.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        	getAllPermissionCallback();
            return;
        }
        List<String> lackedPermission = new ArrayList<String>();
        
		try {
	        ApplicationInfo	applicationInfo = getPackageManager().getApplicationInfo(UnityPlayer.currentActivity
	                .getPackageName(), PackageManager.GET_META_DATA);
			// The loop stops at the first missing key. For example, with permission1, permission2
			// and permission4 defined, only the first two are checked, because i=3 breaks the
			// loop.
			for(int i = 1;i<=20;i++)
			{
		        String permissionName = applicationInfo.metaData.getString("permission"+i);

		        if(permissionName == null)
		        {
		        	break;
		        }
		        Log.d("crazyducklog","请求权限： "+permissionName);
		        if (!(ActivityCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED)) {
		        	lackedPermission.add(permissionName);
		        }
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        // This branch is also taken when the package lookup failed, since the list is then empty.
        if (lackedPermission.size() == 0) {
        
        	getAllPermissionCallback();
        	
        } else {
            // Request all permissions
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Answers arrive in onRequestPermissionsResult under APPLY_LAUNCH_PERMISSION_RESPONSE,
            // kept apart from requests made from Unity.
            ActivityCompat.requestPermissions(this, requestPermissions, APPLY_LAUNCH_PERMISSION_RESPONSE);
        }
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		Log.d("crazyducklog","onRequestPermissionsResult");
        // Each request code is handled on its own. Any other code, such as one from another
        // component, is ignored.
        switch (requestCode)
        {
           case APPLY_PERMISSION_RESPONSE:
             
        	   // requestPermission asks for one permission, so only the first result counts. An
        	   // empty result array, as when the request was interrupted, is reported as denied.
        	   if(grantResults.length > 0 
                      && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
                {
        		   System.out.println("onRequestPermissionsResult------->PERMISSION_GRANTED:");
                	// Unity receives "0" for granted and "1" for denied.
                	callUnityFunc("OnRequestPermissiontResponse", "0");
                }
                else
                {
                	   System.out.println("onRequestPermissionsResult------->PERMISSION_DENIED:");
                	   callUnityFunc("OnRequestPermissiontResponse", "1");
                   }
                   break;
                case APPLY_LAUNCH_PERMISSION_RESPONSE:
                {
                	// At least one launch permission is denied in the else branch. The user is
                	// then sent to this app's system settings page to grant it by hand.
                	if (hasAllPermissionsGranted(grantResults))
                    {
                		// On Android 10 and later, a full grant does not call
                		// getAllPermissionCallback here.
                		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)	
                		{
                		 	Log.d("crazyducklog","onRequestPermissionsResult 2");
                			getAllPermissionCallback();
                		}
                        
                    }
                    else
                    {
                        //若用户未开启权限，则引导用户开启“Apps > 应用详情 >> 权限”

                	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                    builder.setTitle(android.R.string.dialog_alert_title);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {                        	
                        	dialog.dismiss();
                            // The package: URI makes the system open the details page of this
                            // app's package rather than a general list.
                            Intent appDetailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            appDetailIntent.setData(Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName()));
                            MainActivity.this.startActivity(appDetailIntent);
                        }
                    });

                    builder.create().show();

                    }
                    }
                    break;
                default:
                    break;
        }
    }

	@Override    
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {    
        super.onActivityResult(requestCode, resultCode, data);    
        // only the photo picker's request codes are forwarded
        if(requestCode == PhotoPicker.ACTIVITY_REQUEST_CODE_ALBUM
        		|| requestCode == PhotoPicker.ACTIVITY_REQUEST_CODE_CAMERA
        		|| requestCode == PhotoPicker.ACTIVITY_REQUEST_CODE_CROP) {    
            PhotoPicker.onPickedResult(requestCode, resultCode, data);    
        }    
    }  
	
	@Override 
	protected void onNewIntent(Intent intent) 
	{
		// Handles a link delivered to the already running activity, with the same OpenInstall and
		// roomid handling as onCreate.
		OpenInstall.getWakeUp(intent,wakeUpAdapter);

    	String scheme = intent.getScheme();
    	Uri uri = intent.getData();
    	System.out.println("MainActivity------->onNewIntent:");
    	System.out.println("scheme:" + scheme);
    	if (uri != null) {
	    	String query = uri.getQuery();
			// Same parsing rules as in onCreate: a later link replaces RoomID only when it parses
			// as roomid=N.
			if(query != null && query.length() >= 7)
			{
				String [] values = query.split("=");
				if(values.length == 2)
				{
					if(values[0].equals("roomid"))
					{
						try
	    				{
	    					Log.i("kill_virus","roomID:"+values[1]);
	    					RoomID = Integer.parseInt(values[1]);
	    				}
	    				catch (NumberFormatException ex)
	    				{
	    					System.out.println(ex);
	    				}
					}
				}
			}
	
	    	Log.i("kill_virus","queryString:"+query);
    	}
 	} 
    
	public void showToast(final String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Static access to the registered object name. It is null until setUnityGameObjectName runs.
	 */
	public static String getUnityGameobjectName()
	{
		return goName;
	}
	
	/**
	 * Messages are sent only while a name is set. With no name the message is logged as error 1
	 * and discarded, not queued.
	 */
	public void  callUnityFunc(String unityfunction , String param)
	{
		if(!TextUtils.isEmpty(_gameObjectName))
		{
			UnityPlayer.UnitySendMessage(_gameObjectName,unityfunction,param);
		}
		else
		{
			Log.i("kill_virus", "Unity对象为空"+"  错误代码：1");
		}
	}
	
	/**
	 * Stores the name both on this instance and in the static goName. It then resends the stored
	 * share parameters, so wake-up data that arrived before Unity registered still reaches it.
	 */
	public void setUnityGameObjectName(String name)
	{
		_gameObjectName=name;
		goName = name;
		if(GameApplication.json != null)
		{
			callUnityFunc("OnGetShareParam",GameApplication.json.toString());
		}
	}
	
	public void InitPaySdk(String wxAppid,String wxpartnerID)
	{
		wxAppId = wxAppid;
		wxPartner = wxpartnerID;
		WXUtility.PayInit(this);
	}
	
	public void InitWeChat()
	{
		WXUtility.wxReInit(this);
	}
	
	/**
	 * Holds the dialog from the most recent startWating call; cancelWaiting dismisses that one.
	 */
	static ProgressDialog _progress;
	
	public void startWating(String msg) 
	{	
		_progress = new ProgressDialog(MainActivity.this); 
		// An empty or null msg leaves the dialog without a message.
		if (!TextUtils.isEmpty(msg)) 
			_progress.setMessage(msg);
		_progress.show();
	}
	
	public static void cancelWaiting()
	{
		if(_progress != null)
			_progress.dismiss();
	}

	public void requestPay(
			String price ,
			String subject ,
			String body ,
			String orderNo,
			String userId,
			String serverNo,
			String method,
			String rolename,
			String propid,
			String gameid,
			String paytype,
			String paytitle,
			String shopUrl,
			String qn,
			String cp,
			String price_client,
			String qnUser,
			String is_discount
			)
	{
        if(method.equals("1"))
        {

        }
        else if(method.equals("2"))
        {

        }
	}
	
	/**
	 * Values of msg.what that mHandler handles. The payload in msg.obj must be a Map<String,
	 * String>.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	/**
	 * For a pay result, status 9000 shows a success toast and any other status shows a failure
	 * toast. For an auth result, success needs both status 9000 and result code 200. The auth code
	 * is shown in either case.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);

				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_AUTH_FLAG: {
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {

					Toast.makeText(MainActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

				} else {

					Toast.makeText(MainActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
				}

				break;
			}
			default:
				break;
			}
		};
	};

	private void aliPay(String payInfo) {
	}
	
	public void requestWXLogin()
	{
		// The waiting dialog stays open until cancelWaiting is called.
		startWating("微信登录中 ...");
		WXUtility.wxLoginImpl();
	}
	
	/**
	 * Only wraps the path. The file is not checked to exist.
	 */
	public static final File GetFileFromLocal(String path)
    {
        return new File(path);
    }
	
	/**
	 * Reused six-slot buffer that every ShareMutilPic call overwrites.
	 */
	String stringItem[] = new String[6];
	
	public void ShareMutilPic(final int scene,final String desc,String img1,String img2,String img3,String img4,String img5,String img6)
	{
		// Returns with a toast when WeChat is not installed, so no share intent is built.
		if(!WXUtility.api.isWXAppInstalled())
		{
			Toast.makeText(this, "您还没有安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		else
		{
		stringItem[0] = img1;
		stringItem[1] = img2;
		stringItem[2] = img3;
		stringItem[3] = img4;
		stringItem[4] = img5;
		stringItem[5] = img6;
		// The thread works on its own copies, so a later call cannot change what it shares.
		final String[] items = stringItem.clone();
		//分享前多张图片的信息放到容器files
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		        try {
		            ArrayList<File> files = new ArrayList<File>();

		            for (int i = 0; i < items.length; i++) {
		                // Empty paths are skipped, so fewer than six images can be shared, and the
		                // given order is kept. A null path throws inside the thread and ends up in
		                // the catch below.
		                if (!items[i].isEmpty()) {
		                    files.add(GetFileFromLocal(items[i]));
		                }
		            }
		            //使用intent.setComponent（）需要实例化ComponentName调出微信分享页面
		            ComponentName componentName = null;
		            Intent intent = new Intent();
		            // Scene 0 opens WeChat's image share screen. Any other value opens the
		            // timeline screen, which also receives desc.
		            if(scene == 0)
		            {
		                componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		            }
		            else
		            {
		                componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		                intent.putExtra("Kdescription", desc);        //分享朋友圈时附带描述
		            }
		            intent.setComponent(componentName);

		            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		            intent.setType("image/*");
		            ArrayList<Uri> imageUris = new ArrayList<Uri>();
		            for (File file : files){

		            	imageUris.add(Uri.fromFile(file));
		            }
		            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		            // Both the intent and the start run on the worker thread. Any failure is
		            // printed, and the caller gets no result.
		            startActivity(intent);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
		}).start();
		}
	}
	
	
	public void  ShareWebPage(String url,String title,String desc,String imageURL,boolean isTimeline)
	{
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;		
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The thumbnail is always the app's ic_launcher drawable, limited to about 30 KB (30 *
        // 1024 bytes) by bmpToByteArray.
        int resId = SystemUtilsOperation.getResId("ic_launcher", "drawable");
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), resId);
        msg.thumbData = bmpToByteArray(thumb, 30);
		
        Log.i("kill_virus","Unity thumbData.length = "+msg.thumbData.length);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction使用全局唯一标识符。
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        //WXSceneSession  是分享到好友会话
        //WXSceneTimeline 是分享到朋友圈
        req.scene = isTimeline?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
        Log.i("kill_virus","Unity sendReq ");
		// If the request fails its own argument check, it is not sent and only a log line is
		// written.
		if (req.checkArgs())
    		WXUtility.api.sendReq(req);
		else
			Log.i("kill_virus","Unity sendReq fail");
	}
	
	public static byte[] bmpToByteArray(final Bitmap bmp,int size)
	{
		// Only height is capped. A bitmap taller than 180 is scaled to height 180 with the same
		// aspect ratio, so 400x600 becomes 120x180; width is never capped on its own.
		int maxLength = 180;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		float ratio = w / (h * 1.0f);
		if (h > maxLength)
		{
			h = maxLength;
			w = (int) (ratio * h);
		}
		// Drawing into RGB_565 drops any alpha channel before the JPEG encode.
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		new Canvas(output).drawBitmap(bmp, null, new Rect(0, 0, w, h), null);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		output.compress(Bitmap.CompressFormat.JPEG, 100, os);
		// lower the JPEG quality until the data fits into size KB
		int quality = 91;
		// The first encode is at quality 100; after that, qualities 91, 81 and so on down to 1 are
		// tried while the data is over size KB. With size 30 the limit is 30720 bytes. If even
		// quality 1 is too large, that last output is returned anyway.
		while (os.toByteArray().length > size * 1024 && quality > 0)
		{
			os.reset();
			output.compress(Bitmap.CompressFormat.JPEG, quality, os);
			quality -= 10;
		}

		// The logged value is 10 below the last quality used, or 91 if the first encode already
		// fit.
		Log.i("kill_virus","bmpToByteArray-----> quality:" + quality);
		byte[] bytes = os.toByteArray();
		try{
			os.close();
		}
		catch(Exception e)
		{
			
		}
		return bytes;
	}
	
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle,int size) {  
        // Copies the top-left square with side min(width, height) and encodes it as JPEG at
        // quality size. When needRecycle is true, the source bitmap is recycled.
        int side = bmp.getHeight() > bmp.getWidth()? bmp.getWidth(): bmp.getHeight();  
        Bitmap square_bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565);  
        Canvas square_canvas = new Canvas(square_bitmap);  
        while(true)
        {
	        // The top-left side-by-side square of the source is copied unscaled, so a 300x500
	        // bitmap keeps only its top 300x300 region.
	        square_canvas.drawBitmap(bmp, new Rect(0, 0, side, side),  
        		new Rect(0, 0, side, side), null);  
	        if (needRecycle) bmp.recycle();  
	  
	        ByteArrayOutputStream output = new ByteArrayOutputStream();  
	        // Here size is a JPEG quality from 0 to 100, not a byte limit. SharePictrue calls this
	        // with a falling quality.
	        square_bitmap.compress(Bitmap.CompressFormat.JPEG, size, output);  
	        // The square is recycled after each encode, so every call allocates a new one.
	        square_bitmap.recycle();  
	        byte[] b = output.toByteArray();  
	        try {  
	            output.close();  
	            return b;  
	        } catch (Exception e) {  
	        	side = bmp.getHeight();  
	        }  
        }
		  
    }  
	
	private static String buildTransaction(final String type) {
        // The type is followed by the current time in milliseconds. A null type gives only the
        // digits, and two calls in the same millisecond give the same value.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	public int getRoomID()
	{
		// Returns 0 when no link has set a room or after clearRoomID.
		return RoomID;
	}
	
	public void clearRoomID()
	{
		RoomID = 0;
	}
	
	
	//穿山甲接口
	public void InitCSJ(String appId)
	{
		// Uses the application context stored in onCreate, so onCreate must have run first. The
		// CSJ methods below pass their arguments straight to TTMain.
		TTMain.init(_mainContext, appId);
	}

	public void ShowSplashAd()
	{
		TTMain.toShowSplashAd();
	}
	
	public void InitCSJRewardVideo(int width, int height, int cachedCount, String ad_video_id, String userId)
	{
		TTMain.initRewardVideo(width, height, cachedCount, ad_video_id, userId);
	}
	
	public void ShowCSJRewardVideo()
	{
		TTMain.showRewardVideo();
	}
	
	public void InitCSJBannerExpress(String ad_banner_id, int lengthx, int lengthy , int time)
	{
		TTMain.initBannerExpress(ad_banner_id, lengthx, lengthy , time);
	}
	
	public void ReqNextCSJBanner(float expressViewWidth, float expressViewHeight)
	{
		TTMain.reqNextBanner(expressViewWidth, expressViewHeight);
	}
	
	public void ShowCSJBanner(float posX, float posY)
	{
		TTMain.showBanner(posX, posY);
	}
	
	public void HideCSJBanner()
	{
		TTMain.hideBannerExpress();
	}
	
	public void InitCSJInteractionExpress(String ad_interaction_id, float posX, float posY)
	{
		TTMain.initInteractionExpress(ad_interaction_id, posX, posY);
	}
	
	public void ShowCSJInteractionExpress()
	{
		TTMain.showInteractionExpress();
	}
	
	public void InitCSJFeed(String ad_feed_id, int count)
	{
		TTMain.initFeed(ad_feed_id, count);
	}
	
	public void ShowCSJFeed(float posX, float posY)
	{
		TTMain.showFeed(posX, posY);
	}
	
	public void HideCSJFeed()
	{
		TTMain.hideFeed();
	}
	
	public void LoadCSJFeed()
	{
		TTMain.loadFeed();
	}

	//广点通接口
	public void InitGDT(String appId)
	{
		// The GDT methods below pass their arguments straight to GDTMain.
		GDTMain.init(appId);
	}

	public void InitGDTRewardVideo(String codeId, String userId, String extraInfo)
	{
		GDTMain.initRewardVideo(codeId, userId, extraInfo);
	}

	public void ShowGDTRewardVideo()
	{
		GDTMain.showRewardVideo();
	}

	public void InitGDTBannerExpress(String ad_banner_id)
	{
		GDTMain.initBannerExpress(ad_banner_id);
	}

	public void ReqNextGDTBanner()
	{
		GDTMain.reqNextBanner();
	}

	public void ShowGDTBanner(float posX, float posY)
	{
		GDTMain.showBanner(posX, posY);
	}

	public void HideGDTBanner()
	{
		GDTMain.hideBannerExpress();
	}

	public void InitGDTInteractionExpress(String ad_interaction_id)
	{
		GDTMain.initInteractionExpress(ad_interaction_id);
	}

	public void ShowGDTInteractionExpress()
	{
		GDTMain.showInteractionExpress();
	}

	public void ReloadGDTInteractionExpress()
	{
		GDTMain.reLoadInteractionExpress();
	}

	public void InitGDTFeed(String ad_feed_id, int count)
	{
		GDTMain.initFeed(ad_feed_id, count);
	}

	public void ShowGDTFeed(float posX, float posY)
	{
		GDTMain.showFeed(posX, posY);
	}

	public void HideGDTFeed()
	{
		GDTMain.hideFeed();
	}

	public void LoadGDTFeed()
	{
		GDTMain.loadFeed();
	}

    //快手视频
    public void InitKSVideo(String appId, String posId)
    {
        KSMain.initRewardVideo(appId, posId);
    }

    public void LoadKSVideo(String id) {
        // The id must be a decimal number that fits in a long; otherwise NumberFormatException
        // reaches the caller.
        KSMain.requestRewardVideo(Long.parseLong(id));
    }

    public void ShowKSVideo()
    {
        KSMain.showRewardVideo();
    }

	public String GetShareParam() {
		// Lets Unity read the share parameters on demand; returns an empty string when none have
		// been stored.
		if(GameApplication.json != null)
			return GameApplication.json.toString();
		else
			return "";
	}

	public void GetTaiJiDunIPAndPort(String appKey,final int cid, final int port,final String serviceIp) {
	}
	
	public Bitmap decodeFile(String path) throws IOException {
		Bitmap b = null;
		int IMAGE_MAX_SIZE = 600;
		 
		File f = new File(path);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the image size, without decoding pixels.
		o.inJustDecodeBounds = true;
	    
		FileInputStream fis = new FileInputStream(f);
		BitmapFactory.decodeStream(fis, null, o);
		fis.close();
	 
		int scale = 1;
		if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
			// The sample size is 2 raised to the rounded log base 0.5 of 600 divided by the larger
			// side. For 2400 that gives 0.25, then 2, then scale 4, so 600 pixels. For 1000 it
			// gives 0.6, then 0.74, which rounds to 1, so scale 2 and 500 pixels. For 700 it
			// rounds to 0, so scale 1 and the image stays at 700.
			scale =
					(int) Math.pow(
							2,
							Math
									.round(Math.log(IMAGE_MAX_SIZE
											/ (double) Math.max(o.outHeight, o.outWidth))
											/ Math.log(0.5)));
		}
	 
		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		fis = new FileInputStream(f);
		// The second pass decodes the pixels using that sample size. decodeStream returns null
		// when the file cannot be decoded as an image.
		b = BitmapFactory.decodeStream(fis, null, o2);
		fis.close();
	 
		return b;
	}
	
	public void SharePictrue(String thumbName, boolean isTimeline,final int targetWidth,final int targetHeight, final int targetMaxSize)
	{
		Bitmap img = BitmapFactory.decodeFile(thumbName);
		
		WXImageObject imgObj = new WXImageObject(img);
		
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		//缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(img, targetWidth, targetHeight, true);
		img.recycle();
		int quality = 100;
		// Starting at Integer.MAX_VALUE makes the loop run at least once, so thumbData is always
		// set.
		int size = Integer.MAX_VALUE;
		while(size > targetMaxSize)
		{
			msg.thumbData = bmpToByteArray(thumbBmp,false,quality);
			// Size is in whole KB through integer division. For example, 33,700 bytes counts as 32
			// KB and passes a targetMaxSize of 32. Quality then falls by 1 on each pass.
			size = msg.thumbData.length / 1024;
			quality--;
		}

		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = isTimeline?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		// The request goes out without the checkArgs test that ShareWebPage applies.
		WXUtility.api.sendReq(req);
	}
	
	
}
