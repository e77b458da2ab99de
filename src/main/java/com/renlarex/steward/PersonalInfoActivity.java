package com.renlarex.steward;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlarex.steward.utils.LoginManager;

/**
 * 个人信息: 显示保存的姓名、头像和编号
 */
public class PersonalInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		((TextView) findViewById(R.id.tv_title)).setText("个人信息");
		LoginManager loginManager = new LoginManager(context);
		((TextView) findViewById(R.id.tv_name)).setText(loginManager.getUserName());
		((TextView) findViewById(R.id.tv_id)).setText(loginManager.getUserId());
		ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
		// 加载中、没有头像或加载失败时显示默认图
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory()
				.cacheOnDisc().build();
		ImageLoader.getInstance().displayImage(loginManager.getLogo(), iv_logo, options);
	}
}
