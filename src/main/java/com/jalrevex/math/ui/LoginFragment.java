/*
 * Handles phone login and phone-number change by SMS code. The code button validates the number,
 * restarts the AuthCodeCountdown and sends the SMS request. The login button sends the number,
 * code and a best-effort location to the check endpoint. Both replies arrive in
 * handleAuthResponse, and mode tells which request was sent. On a successful check a SaveUserTask
 * saves the returned user. Location comes from cached fixes or from GPS and network listeners
 * polled once a second through GetLocationTask until a fix is stored in lastLocation.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import cn.homeworks.yscompany.R;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.ResponseCallback;
import com.jalrevex.math.analysis.DailyReportManager;
import com.jalrevex.math.api.ApiClient;
import com.jalrevex.math.module.User;
import com.jalrevex.math.widget.HeaderSearchView;
import com.jalrevex.math.widget.MessageToast;
import com.umeng.analytics.MobclickAgent;
import com.zyt.common.ResumableFragment;

import org.json.JSONObject;

public class LoginFragment extends ResumableFragment implements
		OnClickListener, OnKeyListener, ResponseCallback {
	public static LoginFragment newInstance(boolean isChange) {
		LoginFragment fragment = new LoginFragment();
		Bundle b = new Bundle();
		b.putBoolean("args-change-flag", isChange);
		fragment.setArguments(b);
		return fragment;
	}

	HeaderSearchView headerView;
	private EditText phoneInput;
	private EditText codeInput;
	private Button loginButton;
	CheckedTextView codeTimerView;

	/**
	 * Seconds left on the code button, shared with and decremented by AuthCodeCountdown.
	 */
	int countdown = 60;
	/**
	 * 1 after sending an SMS code, 2 after checking one; only mode 2 saves a user from a
	 * successful reply.
	 */
	private int mode;

	/**
	 * The one request waiting for a reply; a new send or check cancels it.
	 */
	private Request volleyRequest;
	private SaveUserTask loginTask;
	UserView callback;
	private final Runnable countdownTask = new AuthCodeCountdown(this);

	private boolean isValidPhone(String phone) {
		String pattern = getString(R.string.phone_number_pattern);
		return !TextUtils.isEmpty(phone) && phone.matches(pattern);
	}

	private boolean isNotEmpty(String value) {
		return !TextUtils.isEmpty(value);
	}

	final Runnable locationTask = new GetLocationTask(this,
			"Get Location", this);
	final LocationListener gpsListener = new GpsLocationListener(this);
	final LocationListener networkListener = new NetworkLocationListener(this);

	Location lastLocation;

	/**
	 * Tries the stored fix, then GPS's last known fix, then the network's, and returns the first
	 * found. A provider whose check throws counts as off; with both off it returns null. Otherwise
	 * it registers both listeners and posts locationTask one second later. That task calls this
	 * method again, so listeners are re-registered every second until a listener stores a fix.
	 * Until then it returns null.
	 */
	final Location acquireLocation() {
		if (lastLocation != null) {
			return lastLocation;
		}
		LocationManager locationManager = (LocationManager) getActivityContext()
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsAvailable = false;
		try {
			gpsAvailable = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			// Ignore
		}
		boolean netAvailable = false;
		try {
			netAvailable = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			// Ignore
		}
		if (!gpsAvailable && !netAvailable) {
			return null;
		}
		Location location;
		if (gpsAvailable) {
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				lastLocation = location;
				return location;
			}
		}
		if (netAvailable) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				lastLocation = location;
				return location;
			}
		}
		if (gpsAvailable) {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0.0F, gpsListener);
		}
		if (netAvailable) {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0.0F, networkListener);
		}
		headerView.postDelayed(locationTask, 1000L);

		return null;
	}

	public void handleAuthResponse(JSONObject response) {
		int ret = response.optInt("code");

		// Codes 1 and 2 both count as success; 2 also shows the server's message.
		if ((ret == 1) || (ret == 2)) {
			if (ret == 2) {
				String tips = response.optString("msg");
				MessageToast.makeText(getActivityContext(), tips, Toast.LENGTH_SHORT).show();
			}
			if (mode == 2) {
				JSONObject json = response.optJSONObject("user");
				if (json == null) {
					MessageToast.makeText(getActivityContext(),
							R.string.send_auth_code_error, Toast.LENGTH_SHORT).show();
				} else {
					User user = new User(json);
					// A save still running is cancelled so only the latest user is stored.
					if (loginTask != null) {
						loginTask.cancel(true);
					}
					loginTask = new SaveUserTask(this);
					loginTask.start(new User[] { user });
				}
			}
		} else if (ret == -1) {
			String msg = response.optString("msg");
			MessageToast.makeText(getActivityContext(), msg, Toast.LENGTH_SHORT).show();
		} else {
			MessageToast.makeText(getActivityContext(),
					R.string.send_auth_code_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The user is saved: stops the countdown, the location poll and both location listeners.
	 */
	void onUserSaved() {
		codeTimerView.removeCallbacks(countdownTask);
		headerView.removeCallbacks(locationTask);
		LocationManager locationManager = (LocationManager) getActivityContext()
				.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(networkListener);
	}

	public boolean isChangeMode() {
		return getArguments().getBoolean("args-change-flag");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement UserView; otherwise attach fails.
		if (!(activity instanceof UserView)) {
			throw new IllegalArgumentException(
					"The activity that contains LoginFragment should implements LoginFragment#Callback.");
		}
		callback = (UserView) activity;
	}

	@Override
	public void onClick(View v) {
		if (v == codeTimerView) {// 发送校验码
			DailyReportManager.getInstance().getUserRecord().recordCaptcha();
			MobclickAgent.onEvent(getActivityContext(), "account_captcha");
			String phone = phoneInput.getText().toString();
			if (!isValidPhone(phone)) {
				MessageToast.makeText(getActivityContext(),
						R.string.mobile_check_tips, Toast.LENGTH_SHORT).show();
			} else {
				// In change mode the current bound number is rejected as the new number.
				if (isChangeMode() && phone.equals(callback.getPhoneNumber())) {
					MessageToast.makeText(getActivityContext(),
							R.string.mobile_change_check_tips, Toast.LENGTH_SHORT).show();
				} else {
					// Any ticking countdown is removed and the count reset, so run() starts a
					// fresh minute at once and the button locks before the request is sent.
					codeTimerView.removeCallbacks(countdownTask);
					countdown = 60;
					countdownTask.run();
					if (volleyRequest != null) {
						volleyRequest.cancel();
					}
					mode = 1;
					volleyRequest = ApiClient.getInstance().sendSmsCode(phone,
							isChangeMode(), this);
					ApiClient.getInstance().getRequestQueue()
							.add(volleyRequest);
				}
			}
		} else if (v == loginButton) {
			DailyReportManager.getInstance().getUserRecord().recordLogin();
			MobclickAgent.onEvent(getActivityContext(), "account_login");
			String phone = phoneInput.getText().toString();
			if (!isValidPhone(phone)) {
				MessageToast.makeText(getActivityContext(),
						R.string.mobile_check_tips, Toast.LENGTH_SHORT).show();
			} else {
				String checkNum = codeInput.getText().toString();
				if (!isNotEmpty(checkNum)) {
					MessageToast
							.makeText(getActivityContext(),
									R.string.please_input_auth_code,
									Toast.LENGTH_SHORT).show();
				} else {
					if (volleyRequest != null) {
						volleyRequest.cancel();
					}
					// Without a fix the check sends 0 for both latitude and longitude.
					Location location = acquireLocation();
					double lat = 0;
					double lng = 0;
					if (location != null) {
						lat = location.getLatitude();
						lng = location.getLongitude();
					}
					mode = 2;
					volleyRequest = ApiClient.getInstance().checkSmsCode(phone,
							checkNum, lat, lng, callback.getPhoneNumber(), this);
					ApiClient.getInstance().getRequestQueue()
							.add(volleyRequest);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the pending request and the save stops a reply or save from reaching a
		// destroyed fragment.
		if (volleyRequest != null) {
			volleyRequest.cancel();
			volleyRequest = null;
		}
		if (loginTask != null) {
			loginTask.cancel(true);
			loginTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view asked for a fix (onViewCreated); one left before the fix came stops the
		// location poll and both location listeners.
		headerView.removeCallbacks(locationTask);
		LocationManager locationManager = (LocationManager) getActivityContext()
				.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(networkListener);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removes the countdown so it does not keep posting after detach.
		codeTimerView.removeCallbacks(countdownTask);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The same message covers failed SMS sends and failed checks.
		MessageToast.makeText(getActivityContext(),
				R.string.send_auth_code_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onFragmentBackPressed() {
		beforeBackPressed();
		onActivityBackPressed();
		// Always reports the back press as handled.
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter submits the login once, when the key is released.
		return (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() != KeyEvent.ACTION_UP || loginButton.performClick());
	}

	@Override
	public void onResponse(Object response) {
		handleAuthResponse((JSONObject) response);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		headerView = (HeaderSearchView) findView(R.id.header);
		headerView.setListener(new LoginHeaderListener(this));

		// Runs after headerView is set, because the location poll is posted on it.
		acquireLocation();

		phoneInput = (EditText) findView(R.id.tel_view);
		loginButton = (Button) findView(R.id.login);
		codeInput = (EditText) findView(R.id.verification_code);
		codeTimerView = (CheckedTextView) findView(R.id.verification_timer);
		loginButton.setOnClickListener(this);
		codeTimerView.setOnClickListener(this);
		phoneInput.setOnKeyListener(this);
		codeInput.setOnKeyListener(this);

		phoneInput.setText(callback.getPhoneNumber());

		// Change mode clears the number filled in from the current account, relabels the screen
		// and inflates the tips stub.
		if (isChangeMode()) {
			headerView.setLeftText(getResources().getString(R.string.change_bounded_tel));

			phoneInput.setHint(getResources().getString(
					R.string.input_tel_new_number_hint));
			phoneInput.setText("");
			loginButton.setText(getResources().getString(R.string.sure_change));

			ViewStub stub = (ViewStub) findView(R.id.vs_tips);
			stub.inflate();
		}
	}
}
