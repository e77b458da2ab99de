/*
 * Settings screen whose rows open personal info, password change, feedback and about screens with
 * a slide animation. The update row posts the installed version code and, when the server reports
 * a higher code, offers a dialog whose confirm button sends a package-scoped broadcast carrying
 * the download path and app name. The exit button asks for confirmation, then removes the stored
 * login and two offline files, opens the login screen and finishes the host activity.
 */
package com.renlarex.steward.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renlarex.steward.AboutActivity;
import com.renlarex.steward.ChangePwdActivity;
import com.renlarex.steward.FeedbackActivity;
import com.renlarex.steward.LoginActivity;
import com.renlarex.steward.PersonalInfoActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.app.VolleyQueue;
import com.renlarex.steward.bean.VersionBean;
import com.renlarex.steward.utils.CommonUtil;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.FileUtils;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.ToastUtil;
import com.renlarex.steward.utils.VersionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * rl_personal_info is bound in onCreateView; the other rows and the exit button are bound in
	 * bindViews, and all use this fragment as click handler.
	 */
	private RelativeLayout rl_personal_info, rl_feedback, rl_modify_password,
			rl_update, rl_about;
	private Button btn_exit;
	private TextView tvVersion;

	private void bindViews(View view) {
		this.rl_modify_password = ((RelativeLayout) view
				.findViewById(R.id.rl_modify_password));
		this.rl_modify_password.setOnClickListener(this);
		this.rl_update = ((RelativeLayout) view
				.findViewById(R.id.rl_update));
		this.rl_update.setOnClickListener(this);
		this.rl_feedback = ((RelativeLayout) view
				.findViewById(R.id.rl_feedback));
		this.rl_feedback.setOnClickListener(this);
		this.rl_about = ((RelativeLayout) view.findViewById(R.id.rl_about));
		this.rl_about.setOnClickListener(this);
		this.btn_exit = ((Button) view.findViewById(R.id.btn_exit));
		this.btn_exit.setOnClickListener(this);
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.fragment_setting, null);
		rl_personal_info = (RelativeLayout) contentView
				.findViewById(R.id.rl_personal_info);

		rl_personal_info.setOnClickListener(this);
		tvVersion = (TextView) contentView.findViewById(R.id.tv_version);
		tvVersion.setText("V" + VersionUtil.getVersionName(getActivity()));
		bindViews(contentView);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// The update and exit cases leave intent null because they act on their own; only a
		// non-null intent starts an activity with the slide transition.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_personal_info:
			intent = new Intent(getActivity(), PersonalInfoActivity.class);
			break;
		case R.id.rl_modify_password:
			intent = new Intent(getActivity(), ChangePwdActivity.class);
			break;
		case R.id.rl_update:
			// The toast appears at once; the server's answer arrives later in
			// createGetVersionInfoListener.
			ToastUtil.showToast(context, "正在检查更新。。。", 2000);
			getVersionInfo();
			break;
		case R.id.rl_feedback:
			intent = new Intent(getActivity(), FeedbackActivity.class);
			break;
		case R.id.rl_about:
			intent = new Intent(getActivity(), AboutActivity.class);
			break;
		case R.id.btn_exit:
			confirmExit();
			break;
		default:
			break;
		}

		if (intent != null) {
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}

	}

	/**
	 * 退出提示框
	 */
	private void confirmExit() {
		android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(
				context);
		ad.setTitle("退出");
		ad.setMessage("是否确认退出此账号?");
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				// Login data and the two offline files are removed before the login screen opens,
				// and finish() takes the settings host off the back stack.
				new LoginManager(context).delete();
				FileUtils.delFile(CommonUtil.orderOfflinePath);
				FileUtils.delFile(CommonUtil.pickUpOfflinePath);
				Intent intent = new Intent(context, LoginActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				getActivity().finish();
			}
		});
		// An empty handler: the dialog closes and nothing else changes.
		ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();
	}

	/**
	 * 获取最新版本信息
	 */
	private void getVersionInfo() {
		// A local queue obtained from VolleyQueue.getRequestQueue().
		RequestQueue queue = VolleyQueue.getRequestQueue();
		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_VERSION, Constants.SECOND_PARAM_UPDATE);

		StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
				createGetVersionInfoListener(), createMyReqErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				// The installed version code goes as a decimal string, the same value compared
				// against the reply.
				map.put("code",
						String.valueOf(VersionUtil.getVersionCode(context)));
				return map;
			}
		};
		queue.add(request);
	}

	private Response.Listener<String> createGetVersionInfoListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					if (json.optInt("status") == 0) {
						Gson gson = new Gson();
						// The "data" object is parsed into VersionBean and its versioncode string
						// turned into an integer before comparing.
						final VersionBean version = gson.fromJson(json
								.optString("data"), VersionBean.class);
						// 有新版本则提示更新
						if (VersionUtil.getVersionCode(context) < Integer
								.valueOf(version.getVersioncode())) {
							updateDialog(version);
						}
					} else {
						ToastUtil.showToast(context, json.optString("msg"),
								2000);
					}
				}
			}
		};
	}

	private void updateDialog(final VersionBean version) {
		android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(
				context);
		ad.setTitle(getResources().getString(R.string.msg_newversion_title));

		// Falls back to the msg_newversion_content string when updateinfo is null or empty.
		String versionInfo = "";
		if (version.getUpdateinfo() != null
				&& !version.getUpdateinfo().equals("")) {
			versionInfo = version.getUpdateinfo();
		}
		if (versionInfo.equals("")) {
			versionInfo = context.getString(R.string.msg_newversion_content);
		}
		ad.setMessage(versionInfo);
		ad.setPositiveButton(R.string.msg_update,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						// setPackage limits delivery to receivers in this app; the extras "path"
						// and "name" carry the file path and app name to whatever receiver handles
						// this action.
						Intent intent = new Intent(
								"com.renlarex.esteward.updatereceiver");
						intent.setPackage(context.getPackageName());
						String apkpath = version.getFilepath();
						intent.putExtra("path", apkpath);
						String appname = context.getResources().getString(
								R.string.app_name);
						intent.putExtra("name", appname);
						context.sendBroadcast(intent);
					}
				});
		// Cancel only dismisses the dialog.
		ad.setNegativeButton(R.string.msg_update_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
					}
				});
		ad.show();
	}

}
