/*
 * Walks a new user through registration in three stacked panels: phone, captcha and password; then
 * name, address and three photos (an avatar and the two sides of an ID card); then a success
 * panel. Step one sends two Volley POST requests through the shared queue: one asks for a captcha
 * and starts a 90-second countdown fed to the handler, and the other checks the phone, code and
 * password. A JSON status of 0 moves the form on to the next panel. Photos are picked from a popup
 * that opens the camera or the gallery, and onActivityResult writes the image under the external
 * temp folder and keeps its path in logoPath, frontPath or reversePath. Submitting hands those
 * paths and the fields to RegisterTask, whose reply reaches the handler, which saves the user and
 * shows the last panel.
 */
package com.renlarex.steward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renlarex.steward.app.MyApplication;
import com.renlarex.steward.bean.RegisterBean;
import com.renlarex.steward.bean.UserBean;
import com.renlarex.steward.task.RegisterTask;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.FileUtils;
import com.renlarex.steward.utils.ImageUtil;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the camera, gallery and
	 * district-picker replies apart by these values and by SELECT_PIC_BY_PICK_PHOTO.
	 */
	private static final int REQ_CAMERA = 1;
	private static final int REQ_CHOOSE = 2;
	private static final int REQ_CHOOSE_CIRCLE = 3;
	/**
	 * Message code for countdown ticks; it must stay distinct from the other codes the handler
	 * switches on (200, 11, 210, 220, 230).
	 */
	public static final int GET_TIME = 987;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 11;
	
	/**
	 * Only one of ll_first, ll_second and ll_third is meant to be visible at a time; the listeners
	 * and the handler swap their visibility as each step succeeds.
	 */
	private LinearLayout ll_lebel, ll_captcha, ll_first, ll_second, ll_third;
	private EditText et_captcha, et_phone, et_password, et_truename, et_address;
	private TextView tv_step_one, tv_step_second, tv_success_info;
	private Button btnCaptcha;
	private ImageView btn_logo, btn_front, btn_reverse;
	private PopupWindow popupWindow;
	/**
	 * The file URI handed to the camera as EXTRA_OUTPUT; onActivityResult compares its string
	 * against each slot path to learn which slot the shot was for.
	 */
	Uri cameraUri;
	/**
	 * Each path stays null until an image is set for its slot, and btnRegister refuses to submit
	 * while any of them is null.
	 */
	private String logoPath, frontPath, reversePath;
	/** The path the camera's slot had before the shot; a cancelled shot gives it back. */
	private String pathBeforeCamera;
	/**
	 * A new timer is created on each successful captcha request; it is cancelled when the count
	 * reaches 0 or when the screen is destroyed.
	 */
	private Timer timer;
	/**
	 * Filled from the registration reply; while it is null, btnGoHome does nothing.
	 */
	private UserBean user;

	private String TAG = "RegisterActivity";
	
    /**
     * Slot of the last photo button pressed: 1 avatar, 2 front, 3 reverse. Only the gallery branch
     * of onActivityResult reads it, because a gallery reply carries no slot of its own; -1 matches
     * no case.
     */
    private int whoPressed = -1;
    /**
     * Slot codes passed to initMenu and openCamera; the camera path picks its slot from these
     * values instead of whoPressed.
     */
    private int REQUEST_LOGO = 0x01;
	private int REQUEST_FRONT = 0x02;
	private int REQUEST_REVERSE = 0x03;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.register_title);

		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running stops with the screen.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Caches every view the handlers touch; it must run after setContentView, since findViewById
	 * searches that layout.
	 */
	private void bindViews() {
		ll_lebel = (LinearLayout) findViewById(R.id.ll_lebel);
		ll_first = (LinearLayout) findViewById(R.id.ll_first);
		ll_captcha = (LinearLayout) findViewById(R.id.ll_captcha);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);

		ll_second = (LinearLayout) findViewById(R.id.ll_second);
		et_truename = (EditText) findViewById(R.id.et_truename);
		et_address = (EditText) findViewById(R.id.et_address);
		
		ll_third = (LinearLayout) findViewById(R.id.ll_third);
		tv_success_info = (TextView) findViewById(R.id.tv_success_info);

		tv_step_one = (TextView) findViewById(R.id.tv_step_one);
		tv_step_second = (TextView) findViewById(R.id.tv_step_second);

		btnCaptcha = (Button) findViewById(R.id.btn_captcha);
		btn_logo = (ImageView) findViewById(R.id.btn_logo);
		btn_front = (ImageView) findViewById(R.id.btn_front);
		btn_reverse = (ImageView) findViewById(R.id.btn_reverse);

	}

	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	public void btnGetCaptcha(View v) {
		// The trimmed phone must have at least 11 characters; nothing else is checked, so "138" is
		// refused while 13 characters of any kind pass.
		if (et_phone.getText().toString().trim().equals("")
				|| et_phone.getText().toString().trim().length() < 11) {
			ToastUtil.showToast(context, "请输入正确的手机号", 2000);
			return;
		}
		// The success listener closes this dialog once it has a reply; failures go to
		// createMyReqErrorListener.
		showProgressDialog();
		// The URL comes from filling the REQUEST_SERVER format with the user path and the captcha
		// action.
		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_USER, Constants.SECOND_PARAM_GET_CAPTCHA);

		StringRequest registerRequest = new StringRequest(
				com.android.volley.Request.Method.POST, requestUrl,
				getCaptchaListener(), createMyReqErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", et_phone.getText().toString().trim());
				map.put("type", "1");
				return map;
			}
		};
		queue.add(registerRequest);

	}

	/**
	 * 点击下一步
	 * 
	 * @param v
	 */
	public void btnNext(View v) {
		// Checks run in order and stop at the first failure: phone of 11 or more characters,
		// non-empty captcha, then a trimmed password of 6 to 16 characters, e.g. 5 is refused, 16
		// accepted, 17 refused.
		if (et_phone.getText().toString().trim().equals("")
				|| et_phone.getText().toString().trim().length() < 11) {
			ToastUtil.showToast(context, "请输入正确的手机号", 2000);
			return;
		}
		if (et_captcha.getText().toString().trim().equals("")) {
			ToastUtil.showToast(context, "请输入验证码", 2000);
			return;
		}
		if (et_password.getText().toString().trim().equals("")
				|| et_password.getText().toString().trim().length() < 6) {
			ToastUtil.showToast(context, "请输入六位以上的密码", 2000);
			return;
		}
		if (et_password.getText().toString().trim().length() > 16) {
			ToastUtil.showToast(context, "密码长度不能大于十六位", 2000);
			return;
		}
		
		showProgressDialog();
		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_USER, Constants.SECOND_PARAM_RESISTER_ONE);

		// Sends the phone, the code under "recode" and the password under "pass"; on status 0
		// getRegisterOneListener moves on to the second panel.
		StringRequest registerRequest = new StringRequest(
				com.android.volley.Request.Method.POST, requestUrl,
				getRegisterOneListener(), createMyReqErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", et_phone.getText().toString().trim());
				map.put("recode", et_captcha.getText().toString().trim());
				map.put("pass", et_password.getText().toString().trim());
				return map;
			}
		};
		queue.add(registerRequest);
	}

	/**
	 * 点击提交
	 * 
	 * @param v
	 */
	public void btnRegister(View v) {
		// Only the first missing item is reported, in the order avatar, front, reverse, name,
		// address.
		if (logoPath == null) {
			ToastUtil.showToast(context, "请选择头像", 2000);
			return;
		}
		if (frontPath == null) {
			ToastUtil.showToast(context, "请选择身份证正面", 2000);
			return;
		}
		if (reversePath == null) {
			ToastUtil.showToast(context, "请选择身份证背面", 2000);
			return;
		}
		if (et_truename.getText().toString().trim().equals("")) {
			ToastUtil.showToast(context, "请输入姓名", 2000);
			return;
		}
		if (et_address.getText().toString().trim().equals("")) {
			ToastUtil.showToast(context, "请输入地址", 2000);
			return;
		}
		showProgressDialog();
		// Phone and password are read again from the step-one fields, which still hold their text
		// because that panel was only hidden.
		RegisterBean register = new RegisterBean();
		register.setPhone(et_phone.getText().toString().trim());
		register.setPass(et_password.getText().toString().trim());
		register.setName(et_truename.getText().toString().trim());
		register.setAddress(et_address.getText().toString().trim());
		register.setLogoPath(logoPath);
		register.setFrontPath(frontPath);
		register.setReversePath(reversePath);
		// Coordinates come from static fields on FlashActvity and become strings by concatenation
		// with "".
		register.setLongitude(FlashActvity.longitude+"");
		register.setLatitude(FlashActvity.latitude+"");
		// The task is given a message obtained from the handler, whose what 200 case reads a
		// JSONObject reply and whose 11, 210, 220 and 230 cases show errors.
		new RegisterTask(handler.obtainMessage(), register).execute();
	}
	
	/**
	 * 返回首页
	 * 
	 * @param v
	 */
	public void btnGoHome(View v) {
		// A null user means registration has not completed, so the button does nothing.
		if (user != null) {
			// is_community stays "1" if the district picker returned OK earlier; otherwise it
			// defaults to "0" before the user is passed on.
			if(user.getIs_community() == null){
				user.setIs_community("0");
			}
			Intent intent = new Intent(context, CheckingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			MyApplication.getApp().closeOthers();
		}
	}
	
	/**
	 * 签署合同
	 * 
	 * @param v
	 */
	public void btnSignContract(View v) {
		Intent intent = new Intent(this, ContractActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 添加小区
	 * 
	 * @param v
	 */
	public void btnAddDistrict(View v) {
		// The "for" extra is "add"; an OK result sets is_community to "1" on the user and hides
		// the add button.
		Intent intent = new Intent(this, ChooseDistrictActivity.class);
		intent.putExtra("for", "add");
		startActivityForResult(intent, REQ_CHOOSE_CIRCLE);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private Response.Listener<String> getCaptchaListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				// If parsing fails, json stays null after the toast, so none of the status
				// handling below runs.
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					// optInt gives 0 when the key is missing or not a number, so such a reply
					// takes this same branch as status 0.
					if (json.optInt("status") == 0) {
						ToastUtil.showToast(context, "发送成功", 2000);
						// The first tick fires after 1 s with 90, then once a second with 89, 88
						// and so on; the tick carrying 0 arrives about 91 s after the reply, and
						// the handler then stops the timer.
						timer = new Timer();
						TimerTask timerTask = new TimerTask() {
							int i = 90;

							@Override
							public void run() {
								// run executes on the timer's own thread, so the UI changes go
								// through the handler, which runs on the thread that created the
								// activity.
								Message msg = new Message();
								msg.what = GET_TIME;
								msg.arg1 = i--;
								handler.sendMessage(msg);
							}
						};
						timer.schedule(timerTask, 1000, 1000);
						// The button stays disabled until the handler sees the 0 tick, which keeps
						// a second timer from starting while one is running.
						btnCaptcha.setEnabled(false);
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	private Response.Listener<String> getRegisterOneListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					if (json.optInt("status") == 0) {
						// Swaps the step-label styles so step two looks current, then hides the
						// first panel and shows the second.
						tv_step_one.setBackgroundResource(R.drawable.bg_step_gray);
						tv_step_one.setTextColor(Color.WHITE);
						tv_step_second.setBackgroundResource(R.drawable.bg_step_white);
						tv_step_second.setTextColor(getResources().getColor(R.color.text_color_dark));
						ll_first.setVisibility(View.GONE);
						ll_second.setVisibility(View.VISIBLE);
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}

	public void btnLogo(View v){
		// The popup is built with the slot code for the camera path, and whoPressed is recorded
		// for the gallery path.
		initMenu(REQUEST_LOGO);
		whoPressed = 1;
    	hideSoftInput(v.getWindowToken());
	}
	
	public void btnFront(View v){
		initMenu(REQUEST_FRONT);
		whoPressed = 2;
    	hideSoftInput(v.getWindowToken());
	}
	
	public void btnReverse(View v){
		initMenu(REQUEST_REVERSE);
		whoPressed = 3;
    	hideSoftInput(v.getWindowToken());
	}
	
	/**
	 * Builds a new popup on every call; the camera button uses the captured from, while the
	 * gallery button relies on whoPressed.
	 */
	public void initMenu(final int from) {
		View view = getLayoutInflater().inflate(
				R.layout.layout_register_menu, null);
		// Lets the inflated view take focus so its key listener can receive the back key and close
		// the popup.
		view.setFocusableInTouchMode(true);
		view.findViewById(R.id.btn_web_camera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						openCamera(from);
					}
				});
		view.findViewById(R.id.btn_web_gallery).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						chosePic();
					}
				});
		// Cancel is routed to this activity's onClick, which dismisses the popup.
		view.findViewById(R.id.btn_web_cancel).setOnClickListener(this);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && popupWindow.isShowing()
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		// The popup fills the screen, and setFocusable lets it take touches and key events ahead
		// of the activity.
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setFocusable(true);
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAtLocation(findViewById(R.id.top_relative),
					Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 暂时隐藏软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// The token is null when the view is not attached to a window, and then there is nothing
		// to hide.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each listed id closes the popup; any other id is ignored.
		switch (v.getId()) {
		case R.id.btn_web_camera:
			popupWindow.dismiss();
			break;
		case R.id.btn_web_gallery:
			popupWindow.dismiss();
			break;
		case R.id.btn_web_cancel:
			popupWindow.dismiss();
			break;
		default:
			break;
		}

	}
	
	private void chosePic() {
		// Asks for any image type; the reply comes back under SELECT_PIC_BY_PICK_PHOTO and its
		// slot is taken from whoPressed.
		Intent in = new Intent();
		in.setType("image/*");
		in.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(in, SELECT_PIC_BY_PICK_PHOTO);
	}
	
	private void openCamera(int from) {
		File vFile = null;
		// Saves the slot's current path before it is replaced, so that a cancelled shot can
		// restore it.
		pathBeforeCamera = from == REQUEST_LOGO ? logoPath : from == REQUEST_FRONT ? frontPath : reversePath;
		if(from == REQUEST_LOGO){
			// The slot now names a file the camera has not yet written, e.g.
			// <external>/eSteward/temp/<millis>.jpg; onActivityResult either fills it or restores
			// the saved path.
			logoPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/eSteward/temp/"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";
			vFile = new File(logoPath);			
		}else if(from == REQUEST_FRONT){
			frontPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/eSteward/temp/"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";
			vFile = new File(frontPath);
		}else if(from == REQUEST_REVERSE){
			reversePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/eSteward/temp/"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";
			vFile = new File(reversePath);
		}
		

		// Creates the missing temp folders, or deletes an existing file of the same name before
		// the camera writes to it.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraUri = Uri.fromFile(vFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CAMERA && resultCode == Activity.RESULT_OK) {
			// Slots are tested in the order avatar, front, reverse, and the first path contained
			// in the camera URI wins; the file is processed, decoded, turned upright and shown on
			// that slot's button.
			if (logoPath!=null && cameraUri.toString().contains(logoPath)) {
				afterOpenCamera(logoPath);
				Bitmap bmp = ImageUtil.getBitmap(logoPath, 4);
				Bitmap m = ImageUtil.changeDirectionBitmap(bmp, logoPath, true);
				btn_logo.setImageBitmap(m);
			} else if(frontPath!=null && cameraUri.toString().contains(frontPath)){
				afterOpenCamera(frontPath);
				Bitmap bmp = ImageUtil.getBitmap(frontPath, 4);
				Bitmap m = ImageUtil.changeDirectionBitmap(bmp, frontPath, true);
				btn_front.setImageBitmap(m);
			} else if(reversePath!=null && cameraUri.toString().contains(reversePath)){
				afterOpenCamera(reversePath);
				Bitmap bmp = ImageUtil.getBitmap(reversePath, 4);
				Bitmap m = ImageUtil.changeDirectionBitmap(bmp, reversePath, true);
				btn_reverse.setImageBitmap(m);
			}
		} else if (requestCode == REQ_CAMERA) {
			// No shot was taken, so the slot the camera was opened for gets its earlier path back.
			if (logoPath != null && cameraUri.toString().contains(logoPath)) {
				logoPath = pathBeforeCamera;
			} else if (frontPath != null && cameraUri.toString().contains(frontPath)) {
				frontPath = pathBeforeCamera;
			} else if (reversePath != null && cameraUri.toString().contains(reversePath)) {
				reversePath = pathBeforeCamera;
			}
		} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO && resultCode == Activity.RESULT_OK) {
			// Gallery replies fall into the slot recorded by the last photo button pressed.
			switch(whoPressed){
			case 1:
				if(logoPath != null){
					// A slot that already has a path is written over in place; the result of
					// afterChosePic is not checked here, so a refused format leaves the old file,
					// which is then shown again.
					afterChosePic(data, logoPath);
					Bitmap bmp = ImageUtil.getBitmap(logoPath, 4);
					Bitmap m = ImageUtil.changeDirectionBitmap(bmp, logoPath, true);
					btn_logo.setImageBitmap(m);
				}else{
					// A slot with no path gets a new timestamped file, which is created before the
					// picked image is written into it.
					logoPath = Environment.getExternalStorageDirectory().getPath()
							+ "/eSteward/temp/"
							+ String.valueOf(System.currentTimeMillis()) + ".jpg";
					FileUtils.createFile(logoPath);
					if (!afterChosePic(data, logoPath)) {
						// Nothing was written to the new file, so the slot stays empty.
						logoPath = null;
						break;
					}
					Bitmap bmp = ImageUtil.getBitmap(logoPath, 4);
					Bitmap m = ImageUtil.changeDirectionBitmap(bmp, logoPath, true);
					btn_logo.setImageBitmap(m);
				}
				break;
				
			case 2:
				if(frontPath != null){
					afterChosePic(data, frontPath);
					Bitmap bmp = ImageUtil.getBitmap(frontPath, 4);
					Bitmap m = ImageUtil.changeDirectionBitmap(bmp, frontPath, true);
					btn_front.setImageBitmap(m);
				}else{
					frontPath = Environment.getExternalStorageDirectory().getPath()
							+ "/eSteward/temp/"
							+ String.valueOf(System.currentTimeMillis()) + ".jpg";
					FileUtils.createFile(frontPath);
					if (!afterChosePic(data, frontPath)) {
						// Nothing was written to the new file, so the slot stays empty.
						frontPath = null;
						break;
					}
					Bitmap bmp = ImageUtil.getBitmap(frontPath, 4);
					Bitmap m = ImageUtil.changeDirectionBitmap(bmp, frontPath, true);
					btn_front.setImageBitmap(m);
				}
				break;
				
			case 3:
				if(reversePath != null){
					afterChosePic(data, reversePath);
					Bitmap bmp = ImageUtil.getBitmap(reversePath, 4);
					Bitmap m = ImageUtil.changeDirectionBitmap(bmp, reversePath, true);
					btn_reverse.setImageBitmap(m);
				}else{
					reversePath = Environment.getExternalStorageDirectory().getPath()
							+ "/eSteward/temp/"
							+ String.valueOf(System.currentTimeMillis()) + ".jpg";
					FileUtils.createFile(reversePath);
					if (!afterChosePic(data, reversePath)) {
						// Nothing was written to the new file, so the slot stays empty.
						reversePath = null;
						break;
					}
					Bitmap bmp = ImageUtil.getBitmap(reversePath, 4);
					Bitmap m = ImageUtil.changeDirectionBitmap(bmp, reversePath, true);
					btn_reverse.setImageBitmap(m);
				}
				break;
				
			}
		} else if (requestCode ==  REQ_CHOOSE_CIRCLE && resultCode == Activity.RESULT_OK) {
			// The district picker returned OK: the user is marked as having a community and the
			// add button is hidden.
			if(user != null){
				user.setIs_community("1");
			}
			findViewById(R.id.btn_add_circle).setVisibility(View.GONE);
		}
		// Every reply, handled or not, is passed on to the superclass last.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 将选中的图片在对应的位置显示出来
	 */
	private void addImageView(Button button, String picPath) {
 		// Drawable.createFromPath returns null for a file it cannot decode, which leaves the
 		// button with no background.
 		Drawable drawable = Drawable.createFromPath(picPath);
 		button.setBackgroundDrawable(drawable);
		button.setText("");
	}
	
	/**
	 * Lists the new shot in the media store first, then runs compressFile with the same path as
	 * both source and target.
	 */
	private void afterOpenCamera(String picPath) {
		File f = new File(picPath);
		addImageGallery(f);
		FileUtils.compressFile(f.getPath(), picPath);
	}

	/**
	 * 图库中添加图片
	 * 
	 * @param file
	 */
	private void addImageGallery(File file) {
		// Inserts a media-store row with the file path and a JPEG MIME type so that gallery apps
		// list the photo.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	@SuppressLint("NewApi") private boolean afterChosePic(Intent data, String imgPath) {
		// ImageUtil.getPath turns the content URI from the gallery into a file path; a null result
		// is handled like a refused extension.
		String picturePath = ImageUtil.getPath(context, data.getData());
		// Only paths ending in .png, .PNG, .jpg or .JPG are accepted. A ".jpeg" or mixed-case
		// extension is rejected, the target file is then left as it was, and false is returned.
		if (picturePath != null
				&& (picturePath.endsWith(".png") || picturePath.endsWith(".PNG")
				|| picturePath.endsWith(".jpg")
				|| picturePath.endsWith(".JPG"))) {
			FileUtils.compressFile(picturePath, imgPath);
			return true;
		} else {
			Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

	}
	
	/**
	 * Created with the activity, so its messages run on that thread; it receives both the
	 * countdown ticks and RegisterTask's results.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message but the countdown ticks, which must not close the dialog of a
			// request still pending.
			if (msg.what != GET_TIME) {
				dismissProgressDialog();
			}
			switch (msg.what) {
			case 200: {
				// On status 0, the "userinfo" string is parsed into a UserBean with Gson, saved
				// through LoginManager, and the step labels and second panel give way to the
				// success panel.
				JSONObject json = (JSONObject) msg.obj;
				if (json != null) {
					if (json.optInt("status") == 0) {
						Gson gson = new Gson();
						user = gson.fromJson(json.optString("userinfo"),
								UserBean.class);
						
						if (user != null) {
							new LoginManager(RegisterActivity.this.context)
									.saveUserInfo(user);
							
							ll_lebel.setVisibility(View.GONE);
							ll_second.setVisibility(View.GONE);
							ll_third.setVisibility(View.VISIBLE);
						} else {
							ToastUtil.showToast(context, "服务器错误", 2000);
						}
						
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
				break;
			}
			// Any nonzero arg1 is shown as the remaining seconds. At 0 the timer is stopped, so no
			// further ticks arrive, and the button returns to its original label.
			case GET_TIME:
				if (msg.arg1 != 0) {
					btnCaptcha.setText(msg.arg1 + "秒后重试");
				} else {
					timer.cancel();
					btnCaptcha.setEnabled(true);
					btnCaptcha.setText(R.string.register_btn_get_verification);
				}
				break;
			// Error codes only show a toast; any other code is ignored after the dialog has been
			// closed.
			case 11:
				ToastUtil.showToast(context, "服务器出错", 2000);
				break;
				
			case 210:
				ToastUtil.showToast(context, "连接超时", 2000);
				break;
				
			case 220:
			case 230:
				ToastUtil.showToast(context, "网络不给力", 2000);
				break;
			}
		};
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button finishes the screen and plays the backward slide only when the launching
		// intent carried a "from" extra.
		case android.R.id.home:
			finish();
			if (getIntent().getStringExtra("from") != null) {
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back takes the same path as the up button and returns true, so the default back handling
		// never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (getIntent().getStringExtra("from") != null) {
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the orientation from the current resources and logs it; nothing else on the screen
		// changes.
		super.onConfigurationChanged(newConfig);
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
			Log.v(TAG, "ORIENTATION_LANDSCAPE");
        }

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {   
			Log.v(TAG, "ORIENTATION_PORTRAIT");
        }
		
		if (newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
			int hardKeyboardHidden = newConfig.hardKeyboardHidden;
        }
	}

}
