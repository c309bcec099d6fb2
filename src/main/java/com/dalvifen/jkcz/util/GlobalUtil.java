/*
 * Gathers static helpers for an Android app: launching activities behind a shared double-launch
 * guard, version lookups, custom centred toasts, screen-width based sizes, keyboard hiding, a
 * running-service check, a mobile-number pattern and a local IP lookup. Every activity launch
 * method checks and sets the static mClick flag, then posts a reset to the static mHandler 500 ms
 * later. Because of this, a second launch within that window from any of them is silently ignored,
 * and initClick clears the flag early. showToast posts its work to the same handler, while
 * longToast builds and shows its toast on the calling thread.
 */
package com.dalvifen.jkcz.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcz.ui.ui.BaseActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public final class GlobalUtil {
	public static final String TAG = GlobalUtil.class.getSimpleName();
	/**
	 * Length of the launch-guard window in milliseconds.
	 */
	private static final int START_ACTIVITY_DURATION = 500;
	/**
	 * Shared by every launch method: true from a launch until the delayed reset runs or initClick
	 * is called.
	 */
	private static boolean mClick;
	/**
	 * Created during class initialization with the no-argument constructor, so it posts to the
	 * Looper of whichever thread first loads this class; the launch-guard resets and showToast
	 * both depend on that thread having a Looper.
	 */
	private static Handler mHandler = new Handler();

	private GlobalUtil() {
	}

	public static void logE(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}

	public static void logE(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * Builds an explicit intent for the target class; the bundle's extras are copied in only when
	 * a bundle is given.
	 */
	private static Intent getIntent(Context from, Class<?> to, Bundle b) {
		Intent i = new Intent();
		i.setClass(from, to);
		if (b != null) {
			i.putExtras(b);
		}
		return i;
	}

	public static void startActivity(Activity from, Class<?> to) {
		// Example: two taps 200 ms apart both call this, but the second sees mClick still true and
		// returns without launching; a tap 600 ms after the first launches again.
		if(!mClick) {
			mClick = true;
			from.startActivity(new Intent(from, to));
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mClick = false;
				}
			}, START_ACTIVITY_DURATION);
		}
	}
	
	/**
	 * Takes any Context, so a non-Activity context may start the given intent; the same guard
	 * applies.
	 */
	public static void startActivity(Context from, Intent i) {
		if(!mClick) {
			mClick = true;
			from.startActivity(i);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mClick = false;
				}
			}, START_ACTIVITY_DURATION);
		}
	}

	public static void startActivity(Activity from, Intent i) {
		if(!mClick) {
			mClick = true;
			from.startActivity(i);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mClick = false;
				}
			}, START_ACTIVITY_DURATION);
		}
	}

	public static void startActivity(Activity from, Class<?> to, Bundle b) {
		if(!mClick) {
			mClick = true;
			from.startActivity(getIntent(from, to, b));
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mClick = false;
				}
			}, START_ACTIVITY_DURATION);
		}
	}

	public static void startActivity(Activity from, Class<?> to, int anim_in, int anim_out) {
		if(!mClick) {
			mClick = true;
			from.startActivity(getIntent(from, to, null));
			// overridePendingTransition must follow startActivity directly to apply to this
			// launch.
			from.overridePendingTransition(anim_in, anim_out);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mClick = false;
				}
			}, START_ACTIVITY_DURATION);
		}
	}

	/**
	 * Behaves like the bundle-and-animation startActivityForResult: starts for a result with the
	 * request code, then overrides the transition.
	 */
	public static void startFromTabForResultActivity(Activity from, Class<?> to, Bundle b,
			int request, int anim_in, int anim_out) {
		if(!mClick) {
			mClick = true;
			Intent i = getIntent(from, to, b);
			from.startActivityForResult(i, request);
			from.overridePendingTransition(anim_in, anim_out);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mClick = false;
				}
			}, START_ACTIVITY_DURATION);
		}
	}

	public static void startActivity(Activity from, Class<?> to, Bundle b,
			int anim_in, int anim_out) {
		if(!mClick) {
			mClick = true;
			from.startActivity(getIntent(from, to, b));
			from.overridePendingTransition(anim_in, anim_out);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mClick = false;
				}
			}, START_ACTIVITY_DURATION);
		}
	}

	public static void startActivityForResult(Activity from, Class<?> to, int request) {
		if(!mClick) {
			mClick = true;
			from.startActivityForResult(getIntent(from, to, null), request);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mClick = false;
				}
			}, START_ACTIVITY_DURATION);
		}
	}

	public static void startActivityForResult(Activity from, Class<?> to, int request, Bundle b) {
		if(!mClick) {
			mClick = true;
			from.startActivityForResult(getIntent(from, to, b), request);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mClick = false;
				}
			}, START_ACTIVITY_DURATION);
		}
	}

	public static void startActivityForResult(Activity from, Class<?> to, int request, Bundle b,
			int anim_in, int anim_out) {
		if(!mClick) {
			mClick = true;
			from.startActivityForResult(getIntent(from, to, b), request);
			from.overridePendingTransition(anim_in, anim_out);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mClick = false;
				}
			}, START_ACTIVITY_DURATION);
		}
	}

	public static int getVersionCode(Context context) {

		// -1 signals that the package info could not be read, since any exception is swallowed.
		int code = -1;
		try {
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		return code;

	}

	public static String getVersionName(Context context) {

		// Falls back to an empty string when the lookup throws.
		String name = "";
		try {
			name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return name;
	}

	public static boolean isExternalMediaMounted() {
		boolean mounted = true;
		String state = Environment.getExternalStorageState();
		// Any state other than MEDIA_MOUNTED, including a read-only mount, counts as not mounted.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			mounted = false;
			Log.d(TAG, "no external storage");
		}

		return mounted;
	}

	@SuppressWarnings("deprecation")
    public static void safeShowDialog(Activity activity, int id) {
		// Any Throwable from showDialog is caught and dropped, so the caller gets no signal when
		// the dialog could not be shown.
		try {
			activity.showDialog(id);
		} catch (Throwable t) {
			// ignore
		}
	}

	@SuppressWarnings("deprecation")
    public static void safeDismissDialog(Activity activity, int id) {
		try {
			activity.dismissDialog(id);
		} catch (Throwable t) {
			// ignore
		}
	}

	/**
	 * Both shortToast forms delegate to showToast, so they are posted through mHandler and use the
	 * short duration.
	 */
	public static void shortToast(final Activity context, final int msg) {
		showToast(context, msg);
	}

	public static void shortToast(final Activity context, final CharSequence msg) {
		showToast(context, msg.toString());
	}

	@SuppressLint("InflateParams")
    public static void longToast(Activity context, int msg) {
		// Built and shown on the calling thread, unlike showToast, so this must be called from a
		// thread with a Looper.
		Toast toast = new Toast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
		TextView msgText = (TextView) view.findViewById(R.id.tv_message);
		msgText.setText(context.getString(msg));
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		// Centred with no offset, using the app's own view_toast layout instead of the default
		// toast view.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@SuppressLint("InflateParams")
    public static void longToast(Activity context, CharSequence msg) {
		Toast toast = new Toast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
		TextView msgText = (TextView) view.findViewById(R.id.tv_message);
		msgText.setText(msg.toString());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@SuppressLint("InflateParams")
	public static void showToast(final Context context, final String msg) {
		// Posting through mHandler lets worker threads request a toast; the view is inflated and
		// shown when the runnable runs.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast(context);
				View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
				TextView msgText = (TextView) view.findViewById(R.id.tv_message);
				msgText.setText(msg);
				toast.setView(view);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	
	@SuppressLint("InflateParams")
    public static void showToast(final Context context, final int msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast(context);
				View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
				TextView msgText = (TextView) view.findViewById(R.id.tv_message);
				// The string resource is resolved inside the posted runnable, on the handler's
				// thread.
				msgText.setText(context.getString(msg));
				toast.setView(view);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	
	/**
	 * Maps BaseActivity.SCREEN_WIDTH to an offset by width bands: below 320 gives 45, 320–479
	 * gives 60, 480–539 gives 90, 540–719 gives 100, and 720 or more gives 120; for example 600
	 * gives 100.
	 */
	public static int getYoffSet() {
		int screen_with = BaseActivity.SCREEN_WIDTH;
		if (screen_with < 320)
			return 45;
		else if (screen_with >= 320 && screen_with < 480)
			return 60;
		else if (screen_with >= 480 && screen_with < 540)
			return 90;
		else if (screen_with >= 540 && screen_with < 720)
			return 100;
		else if (screen_with >= 720)
			return 120;
		else
			return 0;
	}

	/**
	 * Nothing happens when no view has focus.
	 */
	public static void hideKeyboard(Activity context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
            View focus_view = context.getCurrentFocus();
            if (focus_view != null)
                imm.hideSoftInputFromWindow(focus_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
 
	@SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String serviceClassName) {
		try {
		    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most 100 running services and compares each component class name
			// exactly; a service beyond that count, or any exception, yields false.
			List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(100);
			if (infos != null) {
				int size = infos.size();
				for (int i = 0; i < size; i++) {
					if (infos.get(i).service.getClassName().equals(serviceClassName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean canKillProcess(Context context) {
		// Returns true whatever the context.
		return true;
	}

	public static boolean isMobileNO(String mobiles) {
		// The pattern is compiled on each call and must match the whole string, ending in exactly
		// eight digits after the leading prefix, so spaces, separators or extra characters make it
		// fail.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	public static int pxToDip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest integer: 45 px at density 2.0 gives
		// 22.5 + 0.5 = 23 dip.
		return (int) (pxValue / scale + 0.5f);
	}
	 
	/**
	 * Starts at 16 and picks by BaseActivity.SCREEN_WIDTH: below 320 gives 12, 480–539 gives 18,
	 * and 540 and up gives 20; widths 320–479 match no branch and keep 16, so 400 gives 16.
	 */
	public static int getTextSize() {
		int screen_with = BaseActivity.SCREEN_WIDTH;
		int textSize = 16;
		if (screen_with < 320)
			textSize = 12;
		else if (screen_with < 320 && screen_with >= 480)
			textSize = 16;
		else if (screen_with >= 480 && screen_with < 540)
			textSize = 18;
		else if (screen_with >= 540 && screen_with < 720)
			textSize = 20;
		else if (screen_with >= 720)
			textSize = 20;
		return textSize;
	}
	
	@SuppressWarnings("deprecation")
    public static int getScreenHeiht(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Reads the default display's height in pixels through the deprecated Display API.
		return display.getHeight();
	}
	
	@SuppressWarnings("deprecation")
    public static int getScreenWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	public static void initClick() {
		// Clears the launch guard at once, so the next launch goes through without waiting for the
		// 500 ms reset.
		mClick = false;
	}
	
	public static String getLocalIpAddress(){
        try {
            Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();
            while(en.hasMoreElements()){
                NetworkInterface intf=en.nextElement();
                Enumeration<InetAddress> enumIpAddr=intf.getInetAddresses();
                while(enumIpAddr.hasMoreElements()){
                    InetAddress inetAddress=enumIpAddr.nextElement();
                    // Returns the first address, over all interfaces in enumeration order, that is
                    // neither loopback nor link-local; it may be IPv4 or IPv6, whichever comes
                    // first.
                    if(!inetAddress.isLoopbackAddress()&&!inetAddress.isLinkLocalAddress()){
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch(SocketException e){
            Log.e("WifiPreference IpAddress", e.toString());
        }
        // Null when no such address exists or the interfaces cannot be listed.
        return null;
    } 
	
}
