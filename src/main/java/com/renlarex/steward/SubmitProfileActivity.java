/*
 * Collects three pictures, a name and an address, and submits them through ReSubmitTask. Each
 * picture button opens a popup menu offering the camera or the gallery. The chosen picture is
 * compressed into a file under eSteward/temp on external storage. Its path is kept in logoPath,
 * frontPath or reversePath, and the button's background shows it. Camera results are matched to a
 * slot by cameraUri and gallery results by whoPressed, so each must be set before the other
 * activity starts. btnSubmit checks that all five inputs are present, and the handler finishes the
 * activity with RESULT_OK when the server answers status 0.
 */
package com.renlarex.steward;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarex.steward.bean.RegisterBean;
import com.renlarex.steward.task.ReSubmitTask;
import com.renlarex.steward.utils.FileUtils;
import com.renlarex.steward.utils.ImageUtil;
import com.renlarex.steward.utils.ToastUtil;

import java.io.File;

import org.json.JSONObject;

public class SubmitProfileActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = SubmitProfileActivity.class.getSimpleName();
	/**
	 * Request codes for startActivityForResult. They are unrelated to REQUEST_LOGO and the others,
	 * which share the values 1 to 3 but name picture slots instead.
	 */
	private final static int REQ_CAMERA = 1;
	private final static int REQ_CHOOSE = 2;
	private Button btn_logo;
	private Button btn_front;
	private Button btn_reverse;
	private EditText et_truename;
	private EditText et_address;
	/**
	 * Slot of the last pressed picture button, 1 to 3 matching REQUEST_LOGO, REQUEST_FRONT and
	 * REQUEST_REVERSE, and -1 until any button is pressed. Only gallery results read it.
	 */
	private int whoPressed = -1;
	private int REQUEST_LOGO = 1;
	private int REQUEST_FRONT = 2;
	private int REQUEST_REVERSE = 3;
	private PopupWindow popupWindow;
	/**
	 * Paths of the three picture files. Null means the slot has no picture yet, which btnSubmit
	 * refuses.
	 */
	private String logoPath;
	private String frontPath;
	private String reversePath;
	/** The path the camera's slot had before the shot; a cancelled shot gives it back. */
	private String pathBeforeCamera;
	Uri cameraUri;
	/**
	 * Every message first closes the progress dialog that btnSubmit opened. what 200 carries the
	 * parsed JSON reply in obj: status 0 ends the activity with RESULT_OK, and any other status
	 * shows the reply's msg. A null obj does nothing more. 11, 210, 220 and 230 only show error
	 * toasts, and other codes just close the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 200:
				JSONObject retJSON = (JSONObject) msg.obj;
				if (retJSON != null) {
					if (retJSON.optInt("status") == 0) {
						setResult(RESULT_OK);
						finish();
						
					} else {
						ToastUtil.showToast(context, retJSON.optString("msg"),
								2000);
					}
				}
				break;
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

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_profile);
		bindViews();

	};

	private void bindViews() {
		((TextView) findViewById(R.id.tv_title)).setText("提交资料");
		btn_logo = (Button) findViewById(R.id.btn_logo);
		et_truename = (EditText) findViewById(R.id.et_truename);
		et_address = (EditText) findViewById(R.id.et_address);

		btn_front = (Button) findViewById(R.id.btn_front);
		btn_reverse = (Button) findViewById(R.id.btn_reverse);
	}

	// 点击确定提交
	public void btnSubmit(View view) {
		// Checks run in this order, and only the first failing one is reported. A name or address
		// made only of spaces counts as empty because of trim.
		if (logoPath == null) {
			ToastUtil.showToast(context, "请选择头像", 2000);
		} else if (frontPath == null) {
			ToastUtil.showToast(context, "请选择身份证正面", 2000);

		} else if (reversePath == null) {
			ToastUtil.showToast(context, "请选择身份证背面", 2000);
		} else if (et_truename.getText().toString().trim().equals("")) {
			ToastUtil.showToast(context, "请输入姓名", 2000);
		} else if (et_address.getText().toString().trim().equals("")) {
			ToastUtil.showToast(context, "请输入地址", 2000);
		} else {
			showProgressDialog();
			RegisterBean register = new RegisterBean();
			register.setName(et_truename.getText().toString().trim());
			register.setAddress(et_address.getText().toString().trim());
			register.setLogoPath(logoPath);
			register.setFrontPath(frontPath);
			register.setReversePath(reversePath);
			// Coordinates are read from static fields of FlashActvity and sent in their string
			// form.
			register.setLongitude(FlashActvity.longitude + "");
			register.setLatitude(FlashActvity.latitude + "");
			// The task gets a Message obtained from handler, so that handler is the message's
			// target.
			new ReSubmitTask(context, handler.obtainMessage(), register)
					.execute();

		}
	}

	// 添加头像
	public void btnLogo(View view) {
		initMenu(REQUEST_LOGO);
		// whoPressed is set after the menu is shown but before the user can pick, so a gallery
		// result can be matched to this slot.
		whoPressed = 1;
		hideSoftInput(view.getWindowToken());
	}

	// 添加正面
	public void btnFront(View view) {
		initMenu(REQUEST_FRONT);
		whoPressed = 2;
		hideSoftInput(view.getWindowToken());
	}

	// 添加背面
	public void btnReverse(View view) {
		initMenu(REQUEST_REVERSE);
		whoPressed = 3;
		hideSoftInput(view.getWindowToken());
	}

	/**
	 * A null token, as from a view not attached to a window, leaves the keyboard as it is.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Builds a new full-screen popup on each call and replaces popupWindow. Only the camera entry
	 * captures from; the gallery entry relies on whoPressed instead.
	 */
	public void initMenu(final int from) {

		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.layout_register_menu, null);
		// Focusable in touch mode so the view can receive key events, which the Back listener
		// below needs.
		view.setFocusableInTouchMode(true);

		view.findViewById(R.id.btn_web_camera)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						openCamera(from);
					}
				});
		view.findViewById(R.id.btn_web_gallery)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						chosePic();
					}
				});

		// Cancel goes through onClick, which dismisses the popup.
		view.findViewById(R.id.btn_web_cancel)
				.setOnClickListener(this);

		view.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isConsume = false;
				// 按下返回键时关闭弹窗并消费该事件
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& popupWindow.isShowing()
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					popupWindow.dismiss();
					isConsume = true;
				}
				return isConsume;
			}
		});

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// Focusable so the popup takes key events and Back reaches the listener above rather than
		// the activity.
		popupWindow.setFocusable(true);

		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				// 显示位置，这里是相对父view居中显示
				popupWindow.showAtLocation(
						findViewById(R.id.ll_main), Gravity.CENTER, 0,
						0);

			}
		}

	}

	@Override
	public void onClick(View v) {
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
		}

	}

	/**
	 * Starts a chooser for any image type. The result arrives under REQ_CHOOSE with no slot in it,
	 * which is why whoPressed is kept.
	 */
	private void chosePic() {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	/**
	 * from must be REQUEST_LOGO, REQUEST_FRONT or REQUEST_REVERSE. The slot's path is set here,
	 * before the shot is taken, to a new file named by the current millisecond; a cancelled shot
	 * gives the slot its earlier path back.
	 */
	private void openCamera(int from) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // action
		// is
		// capture
		File vFile = null;
		pathBeforeCamera = from == REQUEST_LOGO ? logoPath : from == REQUEST_FRONT ? frontPath : reversePath;
		if (from == REQUEST_LOGO) {
			this.logoPath = Environment.getExternalStorageDirectory().getPath()
					+ "/eSteward/temp/"
					+ System.currentTimeMillis() + ".jpg";
			vFile = new File(logoPath);
		} else if (from == REQUEST_FRONT) {
			this.frontPath = Environment.getExternalStorageDirectory()
					.getPath() + "/eSteward/temp/"
					+ System.currentTimeMillis() + ".jpg";
			vFile = new File(frontPath);
		} else if (from == REQUEST_REVERSE) {
			this.reversePath = Environment.getExternalStorageDirectory()
					.getPath() + "/eSteward/temp/"
					+ System.currentTimeMillis() + ".jpg";
			vFile = new File(reversePath);
		}

		// A fresh timestamped name usually does not exist, so typically only the temp directory is
		// made. A file that already has the name is deleted so the camera writes a new one.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs(); // 创建文件夹
		} else {
			if (vFile.exists()) {
				vFile.delete(); // 删除照片
			}
		}

		// The camera writes its picture to this file. onActivityResult later compares this URI
		// against the slot paths.
		cameraUri = Uri.fromFile(vFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if ((requestCode == REQ_CAMERA) && (RESULT_OK == resultCode)) {
			if (this.logoPath != null && cameraUri.toString().contains(this.logoPath)) {
				afterOpenCamera(this.logoPath);
				addImageView((Button) findViewById(R.id.btn_logo), this.logoPath);
			} else if (this.frontPath != null && cameraUri.toString().contains(this.frontPath)) {
				afterOpenCamera(this.frontPath);
				addImageView((Button) findViewById(R.id.btn_front), this.frontPath);
			} else if (this.reversePath != null && cameraUri.toString().contains(this.reversePath)) {
				afterOpenCamera(this.reversePath);
				addImageView((Button) findViewById(R.id.btn_reverse), this.reversePath);
			}

		} else if (requestCode == REQ_CAMERA) {
			// No shot was taken, so the slot the camera was opened for gets its earlier path back.
			if (this.logoPath != null && cameraUri.toString().contains(this.logoPath)) {
				this.logoPath = pathBeforeCamera;
			} else if (this.frontPath != null && cameraUri.toString().contains(this.frontPath)) {
				this.frontPath = pathBeforeCamera;
			} else if (this.reversePath != null && cameraUri.toString().contains(this.reversePath)) {
				this.reversePath = pathBeforeCamera;
			}
		} else if ((requestCode == REQ_CHOOSE) && (RESULT_OK == resultCode)) {

			// Chosen pictures go to the slot of the last pressed button. A slot that already has a
			// file gets the picture compressed over that file; if the format is refused, the old
			// file stays and is shown again. An empty slot first gets a new timestamped file.
			switch (whoPressed) {
			case 1:
				if (logoPath != null) {
					afterChosePic(data, this.logoPath);
					addImageView((Button) findViewById(R.id.btn_logo), this.logoPath);
				} else {
					this.logoPath = Environment.getExternalStorageDirectory()
							.getPath() + "/eSteward/temp/"
							+ System.currentTimeMillis() + ".jpg";
					FileUtils.createFile(logoPath);
					if (!afterChosePic(data, logoPath)) {
						// Nothing was written to the new file, so the slot stays empty.
						this.logoPath = null;
						break;
					}
					addImageView((Button) findViewById(R.id.btn_logo), this.logoPath);
				}
				break;
			case 2:
				if (frontPath != null) {
					afterChosePic(data, this.frontPath);
					addImageView((Button) findViewById(R.id.btn_front), this.frontPath);
				} else {
					this.frontPath = Environment.getExternalStorageDirectory()
							.getPath() + "/eSteward/temp/"
							+ System.currentTimeMillis() + ".jpg";
					FileUtils.createFile(frontPath);
					if (!afterChosePic(data, frontPath)) {
						// Nothing was written to the new file, so the slot stays empty.
						this.frontPath = null;
						break;
					}
					addImageView((Button) findViewById(R.id.btn_front), this.frontPath);
				}
				break;
			case 3:
				if (reversePath != null) {
					afterChosePic(data, this.reversePath);
					addImageView((Button) findViewById(R.id.btn_reverse), this.reversePath);
				} else {
					this.reversePath = Environment
							.getExternalStorageDirectory().getPath()
							+ "/eSteward/temp/"
							+ System.currentTimeMillis() + ".jpg";
					FileUtils.createFile(reversePath);
					if (!afterChosePic(data, reversePath)) {
						// Nothing was written to the new file, so the slot stays empty.
						this.reversePath = null;
						break;
					}
					addImageView((Button) findViewById(R.id.btn_reverse), this.reversePath);
				}
				break;
			}
		}
		// Passed on for every request code, whether handled above or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the picture file as the button's background and clears its label so only the picture
	 * is visible.
	 */
	private void addImageView(Button button, String picPath) {
		Drawable bg = Drawable.createFromPath(picPath);
		button.setBackgroundDrawable(bg);
		button.setText("");
	}

	/**
	 * The file is registered with the media store first and then compressed in place, with the
	 * same path as both source and target.
	 */
	private void afterOpenCamera(final String picPath) {
		File f = new File(picPath);
		addImageGallery(f); // 将图片添加到相册中
		FileUtils.compressFile(f.getPath(), picPath);
	}

	/**
	 * Inserts a row into the external images table that points at the file's absolute path and
	 * marks it as JPEG.
	 */
	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Only names ending in .png, .PNG, .jpg or .JPG are accepted. Mixed case such as .Jpg, or
	 * .jpeg, falls to the toast. A null path from ImageUtil is treated as unsupported too. Returns
	 * false when nothing was written to imgPath for that reason.
	 */
	@SuppressLint("NewApi")
	private boolean afterChosePic(Intent data, String imgPath) {
		// The picker's URI is handed to ImageUtil, and the string it returns is what the extension
		// check below reads.
		String path = ImageUtil.getPath(context, data.getData());

		if (path != null
				&& (path.endsWith(".png") || path.endsWith(".PNG")
						|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {
			// Writes a compressed copy into the slot's own file, so the slot keeps pointing at its
			// file under eSteward/temp rather than at the picked file.
			FileUtils.compressFile(path, imgPath);
			return true;
		} else {
			Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	/**
	 * Only logs the current orientation. The keyboard checks have no effect.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.v(TAG, "ORIENTATION_LANDSCAPE");
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.v(TAG, "ORIENTATION_PORTRAIT");
		}
		if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
			
		}
		else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
			
		}
	}

}
