/*
 * Base for content fragments. onAttach stores the host activity as context and fetches the shared
 * Volley queue, so subclasses may use both only after attach. Subclasses show the loading dialog
 * before a request and rely on the listener from createMyReqErrorListener to dismiss it and show
 * the error.
 */
package com.renlarex.steward.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlarex.steward.app.VolleyQueue;
import com.renlarex.steward.utils.ToastUtil;
import com.renlarex.steward.utils.VolleyErrorHelper;

/**
 * 所有内容页的父类: context(所在的 Activity)、请求队列、加载框和通用的请求错误处理
 */
public class BaseFragment extends Fragment {
	/** 不是 final: MessageFragment.listener() 会换掉它 */
	protected Context context;
	protected RequestQueue queue;
	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		queue = VolleyQueue.getRequestQueue();
	}

	/**
	 * 显示加载框, 多次调用只用同一个
	 */
	protected void showProgressDialog() {
		if (getActivity() == null) {
			return;
		}
		if (progressDialog == null) {
			// Created once and bound to the activity attached at that moment; later calls reuse it
			// and show it only if it is hidden.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (!progressDialog.isShowing()) {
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
				// Uses the context field, which nothing here clears on detach, so the toast can
				// still be built after the fragment leaves its activity.
				ToastUtil.showToast(context,
						VolleyErrorHelper.getMessage(error, context), 2000);
			}
		};
	}
}
