/*
 * Builds one shared object from the app's manifest meta-data and serves login, role reports,
 * feature switches, web pages and Google Play purchases. Each server call goes through ask, which
 * makes a GET URL with page from the eyou_server prefix and returns the first line of the reply.
 * login and report call ask on a new thread, while isOn and getFacebookQuantity block the caller
 * until the server answers. sdkInitialize must run before getInstance returns anything but null,
 * the host activity's results must reach onActivityResult, and onDestroy releases billing.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zalbezo.gp.listener.OnFBListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the publisher's server (meta-data eyou_server) by HTTP GET, a line an answer, and pays
 * through Google Play billing (meta-data google_play_key).
 */
public class EyouSDK implements BillingProcessor.IBillingHandler {

	/**
	 * Null until sdkInitialize succeeds; each later success replaces it with a new object and a
	 * new billing processor.
	 */
	private static EyouSDK instance;

	private final Context mContext;

	private final String mServer;

	private final BillingProcessor mBilling;

	private EyouSDK(Context context, Bundle settings) {
		mContext = context;
		mServer = settings.getString("eyou_server");
		mBilling = new BillingProcessor(context, settings.getString("google_play_key"), this);
	}

	public static void sdkInitialize(Context context) {
		try {
			Bundle settings = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// The application context keeps the singleton from holding on to whichever activity
			// called sdkInitialize.
			instance = new EyouSDK(context.getApplicationContext(), settings);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("EyouSDK settings not found: " + e);
		}
	}

	public static EyouSDK getInstance() {
		return instance;
	}

	public void login(final Activity activity, final OnLoginListener listener) {
		// The server maps this id to a uid, so one device gets the same uid on every login.
		final String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Both outcomes are posted to the activity's UI thread, so the listener always runs there.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String uid = ask("login", "device", device);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listener.onLoginSuccessful(uid);
						}
					});
				} catch (final IOException e) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The error text is the exception's toString, for example a
							// java.net.ConnectException message when the server is down.
							listener.onLoginFailed(e.toString());
						}
					});
				}
			}
		}).start();
	}

	public void initEyouServiceInfo(Activity activity, String serverId, String roleId, String uid) {
		report("role", "serverId", serverId, "roleId", roleId, "uid", uid);
	}

	/**
	 * True only when the first line is exactly true; an IOException gives false.
	 */
	public boolean isOpenMorePay(Activity activity) {
		return isOn("morePay");
	}

	public Boolean isShowFbEffect(Activity activity) {
		return isOn("fbEffect");
	}

	public void getFacebookQuantity(Activity activity, String serverId, String roleId, String uid, OnFBListener listener) {
		int count = 0;
		try {
			// An answer of 12 gives 12, while an empty or non-numeric answer or a network error
			// leaves 0; the listener then runs on the caller's thread.
			count = Integer.parseInt(ask("fb", "serverId", serverId, "roleId", roleId, "uid", uid));
		} catch (IOException | NumberFormatException e) {
			LogUtil.e("EyouSDK fb count: " + e);
		}
		listener.FbCountCallBack(count);
	}

	public void googlePay(Activity activity, String serverId, String roleId, String uid, String productId,
			String detail1, String detail2, String detail3, String detail4) {
		// The eight fields are joined with #, for example s1#r1#u1#p1#a#b#c#d, and the billing
		// library hands this string back as the developer payload in onProductPurchased.
		String payload = serverId + "#" + roleId + "#" + uid + "#" + productId + "#" + detail1 + "#" + detail2 + "#" + detail3 + "#" + detail4;
		// False means no purchase flow started, so the failure toast comes from here rather than
		// from a billing callback.
		if (!mBilling.purchase(activity, productId, payload)) {
			notPaid("googlePay " + payload + " was not started");
		}
	}

	public void morePay(Activity activity, String serverId, String roleId, String uid, String productId) {
		open(activity, page("pay", "serverId", serverId, "roleId", roleId, "uid", uid, "productId", productId));
	}

	public void startForGift(Activity activity, String serverId, String roleId, String uid) {
		open(activity, page("gift", "serverId", serverId, "roleId", roleId, "uid", uid));
	}

	public void goGooglePlay(Activity activity, String packageName) {
		open(activity, Uri.parse("market://details?id=" + packageName));
	}

	/**
	 * Without this forwarding the billing library never sees how a purchase flow ended.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mBilling.handleActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy() {
		mBilling.release();
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		report("googlepay", "productId", productId, "payload", details.purchaseInfo.purchaseData.developerPayload, "token", details.purchaseToken);
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		notPaid("billing error " + errorCode + " " + error);
	}

	@Override
	public void onPurchaseHistoryRestored() {
	}

	@Override
	public void onBillingInitialized() {
	}

	// Billing may answer on any thread.
	private void notPaid(String why) {
		LogUtil.e("EyouSDK payment not made: " + why);
		// A toast must be made on a looper thread, hence the post to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, R.string.eyou_pay_failed, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void open(Activity activity, Uri uri) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			LogUtil.e("EyouSDK nothing opens " + uri);
		}
	}

	private boolean isOn(String path) {
		try {
			return "true".equals(ask(path));
		} catch (IOException e) {
			LogUtil.e("EyouSDK " + path + ": " + e);
			return false;
		}
	}

	private void report(final String path, final String... params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					LogUtil.d("EyouSDK " + path + ": " + ask(path, params));
				} catch (IOException e) {
					LogUtil.e("EyouSDK " + path + ": " + e);
				}
			}
		}).start();
	}

	// params: name, value, name, value...
	private Uri page(String path, String... params) {
		Uri.Builder uri = Uri.parse(mServer + path).buildUpon();
		// An odd number of params throws ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < params.length; i += 2) {
			uri.appendQueryParameter(params[i], params[i + 1]);
		}
		return uri.build();
	}

	private String ask(String path, String... params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(page(path, params).toString()).openConnection();
		try {
			// An error status such as 404 makes getInputStream throw IOException, and an empty
			// body gives an empty string, never null.
			String answer = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).readLine();
			return answer == null ? "" : answer;
		} finally {
			connection.disconnect();
		}
	}
}
