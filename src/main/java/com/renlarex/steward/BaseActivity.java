package com.renlarex.steward;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlarex.steward.app.MyApplication;
import com.renlarex.steward.app.VolleyQueue;
import com.renlarex.steward.utils.ToastUtil;
import com.renlarex.steward.utils.VolleyErrorHelper;

/**
 * 所有界面的父类: context、请求队列、加载框和通用的请求错误处理
 */
public class BaseActivity extends SherlockFragmentActivity {
	protected Context context;
	protected RequestQueue queue;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 子类在 super.onCreate 之后马上就会用到 context 和 queue
		context = this;
		queue = VolleyQueue.getRequestQueue();
		// 登记到 MyApplication, closeOthers() 时一起关闭
		MyApplication.getApp().addActivity(this);
	}

	/**
	 * 显示加载框, 多次调用只用同一个
	 */
	protected void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	/**
	 * 关闭加载框, 没有显示时什么也不做
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 请求出错: 关闭加载框并提示错误
	 */
	public Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				ToastUtil.showToast(context,
						VolleyErrorHelper.getMessage(error, context), 2000);
			}
		};
	}
}
