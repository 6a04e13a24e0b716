/*
 * Game activity that embeds a UnityPlayer and connects it to the SDK reached through EyouSDK. Its
 * public methods are entry points for login, role registration, Google and third-party payment,
 * the FB gift screen and FB counts, plus helpers for mounting and locating OBB files. Sdkuid holds
 * the outcome of the last login and is passed to the later SDK calls, so OnLogin needs to finish
 * before them. Most SDK calls are posted to the UI thread. Login and FB count results go back to
 * the game through UnityPlayer.UnitySendMessage.
 */
package com.zalbezo.lhsl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnFBListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.LogUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityActivity extends UnityPlayerActivity{

	   /**
	    * Starts as "error", then holds the login result or the failure text. Whatever it holds at
	    * that moment is passed as the user id to service, pay, gift and FB count calls.
	    */
	   private String Sdkuid = "error";
	   
	   private String mTag = "szw_V2.0:";
	 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Gives the activity a new UnityPlayer and makes it the content view. requestFocus
			// then routes input to the player.
			mUnityPlayer = new UnityPlayer(this);
			setContentView(mUnityPlayer);
			mUnityPlayer.requestFocus();
		    // Shows the splash view before the SDK is initialised with this activity.
		    SplashView.show(this);
			EyouSDK.sdkInitialize(this);
			LogUtil.d(mTag+":UnityActivity  onCreate By "+this.getPackageName());
		}
		/**
		 *  获取OBB目录路径
		 */
		public String  UnityGetObbPath() {
			return this.getObbDir().getPath();
		}
		
		/**
		 * 获取OBB目录的绝对路径
		 */
		public String  UnityGetAbsoluteObbPath() {
			return this.getObbDir().getAbsolutePath();
		}
		
		public String UnityGetMountedPath( final String rawPath){
			StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			// StorageManager returns null here when the given OBB is not mounted.
			return storageManager.getMountedObbPath(rawPath);
		}
		
		public boolean  UnityMountObb(final String rawPath) {
		    StorageManager storageManager =  (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			// The null key mounts the file as unencrypted. The boolean only says whether the mount
			// request was queued, because the actual result comes later through the listener
			// below.
			return storageManager.mountObb(rawPath, null, new OnObbStateChangeListener() {
				@Override
				public void onObbStateChange(String path, int state) {
					super.onObbStateChange(path, state);
				// Each state is only logged and is never reported back to the caller.
				switch (state) {
				case MOUNTED:
					Log.v("Unity","The OBB container is now mounted and ready for use");
					
					break;
				case UNMOUNTED:
					Log.v("Unity","The OBB container is now unmounted and not usable.");
					
					break;
				case ERROR_INTERNAL:
					Log.v("Unity","There was an internal system error encountered while trying to mount the OBB");
					break;
				case ERROR_ALREADY_MOUNTED:
					Log.v("Unity","The OBB has already been mounted");
					break;
				case ERROR_COULD_NOT_MOUNT:
					Log.v("Unity","The OBB could not be mounted by the system");
					break;
					
				case ERROR_COULD_NOT_UNMOUNT:
					Log.v("Unity","The OBB could not be unmounted");
					break;
				case ERROR_NOT_MOUNTED:
					Log.v("Unity","A call was made to unmount the OBB when it was not mounted");
					break;
				case ERROR_PERMISSION_DENIED:
					Log.v("Unity","The current application does not have permission to use this OBB");
					break;
				default:
					
					break;
				}
				}
				
				
			});
			
			 
		}
		
		/**
		 * 查看指定路径的OBB包是否已经挂载
		 */
		public boolean isUnityPathMount(final String rawPath){
			StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		  return storageManager.isObbMounted(rawPath);
		}
		
	/**
	 * 游戏登录调用函数
	 */
	public void OnLogin(){
		// The login UI has to run on the main thread, so the call is posted there whatever thread
		// the caller is on.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				EyouSDK.getInstance().login(UnityActivity.this, new OnLoginListener() {
					
					@Override
					public void onLoginSuccessful(String logInResult) {
						// Only a successful login is sent to the game. A failure just stores the
						// error text in Sdkuid, so later calls pass that text as the user id.
						Sdkuid = logInResult;
						SendLoginSuckToUnity(logInResult);
						LogUtil.d(mTag+":sdkUid======"+logInResult);
					}
					
					@Override
					public void onLoginFailed(String error) {
						Sdkuid = error;
						LogUtil.d(mTag+":login error======"+error);
					}
				});
			}
		});
	}
	
	public void SetLanucherMonitor(String mkey,String mvalue){
		
	}
	
	
	/**
	 * 登录成功回调给Unity
	 */
	public void  SendLoginSuckToUnity(String logInResult){
		
		// The result goes to the object "HKUI Root(2D)" and its method
		// "OnAndroidSDKLoginCallBack". SendFBCountToUnity uses the same target.
		UnityPlayer.UnitySendMessage("HKUI Root(2D)", "OnAndroidSDKLoginCallBack", logInResult);
	}
	
	/**
	 * 角色信息传递接口
	 * @param serverId    服务器ID
	 * @param roleId      角色ID
	 */
		public void StartEyouService(final String serverId,final String roleId){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.d(mTag+":StartEyouService is initEyouServiceInfo "+"mParas0 is "+serverId+" mParas1 is "+roleId);
				// The SDK gets the stored Sdkuid together with the server and role ids.
				EyouSDK.getInstance().initEyouServiceInfo(UnityActivity.this, serverId, roleId, Sdkuid);
			}
		});
		
	}
	
	/**
	 * 是否开启第三方支付
	 */
	public boolean IsShowOtherPay(){
		return EyouSDK.getInstance().isOpenMorePay(this);
	}
	
	/**
	 * 谷歌支付调用函数
	 */
	public void	OnGooglePay(final String mParas0,final String mParas1,
						final String mParas2,final String mParas3,
						final String mParas4,final String mParas5,
						final String mParas6){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The seven values are logged joined by '#', at error level so they show up among
				// other log lines.
				LogUtil.e(mTag+"eyou 谷歌支付参数："+mParas0+"#"+mParas1+"#"+mParas2+"#"+mParas3+"#"+mParas4+"#"+mParas5+"#"+mParas6);
				// Sdkuid is placed between mParas1 and mParas2, so the SDK gets nine arguments in
				// this order.
				EyouSDK.getInstance().googlePay(UnityActivity.this, mParas0, mParas1, Sdkuid, mParas2, mParas3, mParas4, mParas5, mParas6);
			}
		});
	}
	
	public void OnMorePay(final String mParas0,final String mParas1,final String mParas2,final String mParas3){
		LogUtil.d(mTag+"eyou 第三方支付参数："+mParas0+"#"+mParas1+"#"+mParas2+"#"+mParas3);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				EyouSDK.getInstance().morePay(UnityActivity.this, mParas0, mParas1, Sdkuid, mParas3);
			}
		});
		// This line runs as soon as the task is posted, before the payment screen has actually
		// been opened on the UI thread.
		LogUtil.d(mTag+"eyou 第三方支付界面对打开");
	}
	
	
	/*******************************FB活动jar包接口函数*********************************************************************************/
	/**
	 * 开启FB活动界面活动界面
	 */
	public void OpenFBGiftActivity(final String Serverid,final String Roleid){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				EyouSDK.getInstance().startForGift(UnityActivity.this, Serverid, Roleid, Sdkuid);
			}
		});
		LogUtil.d("eyou fb活动界面被打开");
	}
	
	/**
	 * 返回 是否开启FB动效， true 动，false 不动
	 */
	public boolean isShowFbEffect(){
		LogUtil.d(mTag+":isShowFbEffect is "+EyouSDK.getInstance().isShowFbEffect(this).toString());
		// The SDK is asked once for the log line above and again for this return value.
		return EyouSDK.getInstance().isShowFbEffect(this);
	}
	
	/**
	 * 返回当前FB数量调用函数 需回调
	 * 返回值 调用Unity活动主界面SendMessage函数，传递当前Facebook数量到Unity界面
	 */
	public void GetFBCount(String Serverid,String Roleid){
		// Unlike the other SDK calls, this one runs on the caller's thread. The integer code in
		// the callback is sent to the game as a decimal string, for example 12 becomes "12".
		EyouSDK.getInstance().getFacebookQuantity(this, Serverid, Roleid, Sdkuid,new OnFBListener() {
			@Override
			public void FbCountCallBack(int code) {
				SendFBCountToUnity(Integer.toString(code));
			}
		});
	}
	
	/**
	 * FB回调
	 */
	public void     SendFBCountToUnity(String FBcode){
		UnityPlayer.UnitySendMessage("HKUI Root(2D)", "OnAndroidSDKLoginCallBack", FBcode);
	}
	/**
	 * 跳转到GooglePlay接口
	 */
	public void GoGooglePlay(){
		EyouSDK.getInstance().goGooglePlay(this,this.getPackageName());
	}
	
	public String GetVersion() {
		String appVer ="";
		try {
			// Reads the versionName of this app's own package, with no extra flags.
			PackageInfo pkg =getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
			appVer = pkg.versionName;
			LogUtil.d("Other,获取软件版本号接口，appVer:"+appVer);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns an empty string if the package lookup throws.
		return appVer;
	}
	/*******************************FB活动jar包接口函数*********************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed on to the SDK after the default handling, so flows started by the
		// SDK receive their results.
		EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
		
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SDK's resources after the activity's own teardown.
		EyouSDK.getInstance().onDestroy();
	}
}
