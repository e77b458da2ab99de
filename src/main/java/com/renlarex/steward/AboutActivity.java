/*
 * Shows the about screen with a fixed title, the app version name prefixed with "V", and a label
 * for the kind of server build. The label is picked by matching substrings in
 * Constants.REQUEST_SERVER against string resources.
 */
package com.renlarex.steward;

import android.os.Bundle;
import android.widget.TextView;

import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.VersionUtil;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("关于e管家");
        TextView tv_version = (TextView)findViewById(R.id.tv_version);
        TextView tv_version_class = (TextView)findViewById(R.id.tv_version_class);
        String version = VersionUtil.getVersionName(this);
        tv_version.setText("V"+version);
        String webUrl = Constants.REQUEST_SERVER;
        String temp = "";
        // The checks run in this order, so a server string containing both "dev" and "test" gets
        // the dev label, and the production match wins over "test". When nothing matches, the
        // label is set to an empty string.
        if(webUrl.contains("dev")){
            temp =  getResources().getString(R.string.about_dev);
        }else if(webUrl.contains("moni")){
            temp =  getResources().getString(R.string.about_moni);
        }else if (webUrl.contains("efuwu.me")){
            // production server: no version label
        }else if(webUrl.contains("test")){
            temp =  getResources().getString(R.string.about_test);
        }
        tv_version_class.setText(temp);
    }
}
