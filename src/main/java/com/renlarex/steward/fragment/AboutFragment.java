/*
 * Shows the app version with a "V" prefix and a label naming the server environment, chosen by
 * looking for substrings in Constants.REQUEST_SERVER.
 */
package com.renlarex.steward.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlarex.steward.R;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.VersionUtil;

/**
 * 关于: 版本号和服务器环境, 与 AboutActivity 相同
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
		TextView tv_version_class = (TextView) view.findViewById(R.id.tv_version_class);
		tv_version.setText("V" + VersionUtil.getVersionName(getActivity()));
		String webUrl = Constants.REQUEST_SERVER;
		String temp = "";
		// The checks run in order and the first match wins, so an address containing both "dev"
		// and "test" is labelled dev. The official-server check comes before "test", so an
		// official address that also contains "test" shows no label. No match leaves the label
		// empty.
		if (webUrl.contains("dev")) {
			temp = getResources().getString(R.string.about_dev);
		} else if (webUrl.contains("moni")) {
			temp = getResources().getString(R.string.about_moni);
		} else if (webUrl.contains("efuwu.me")) {
			// 正式服务器不显示
		} else if (webUrl.contains("test")) {
			temp = getResources().getString(R.string.about_test);
		}
		tv_version_class.setText(temp);
		return view;
	}
}
