/*
 * Shows the side menu as a list of four fixed labels and turns taps into calls on the hosting
 * MainActivity. onCreateView inflates the list layout and fills it through an ArrayAdapter, and
 * onActivityCreated then attaches the click listener. A tap on the third entry asks the activity
 * to show its content, and a tap on the fourth builds an AboutFragment and passes it to
 * switchContent. The first two entries do nothing.
 */
package com.renlarex.steward.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renlarex.steward.MainActivity;
import com.renlarex.steward.R;

/**
 * 侧边菜单View
 */

public class ColorMenuFragment extends ListFragment implements AdapterView.OnItemClickListener {
    private ListView lvMenu;
    Fragment mainContent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.list,container,false);
        lvMenu = (ListView) view.findViewById(R.id.lv_menu);
        /**设置数据*/
        String[] colors = {
            "首页","我的","分享","关于"
        };
        // android.R.id.text1 is the TextView inside simple_list_item_1 that receives each label.
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,android.R.id.text1,colors);
        lvMenu.setAdapter(colorAdapter);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after ListFragment has taken the list in onViewCreated, which puts its own listener on it.
        lvMenu.setOnItemClickListener(this);
    }
    /*
     * 跳转主界面
     * @param fragment
     * @return void
     */
    private void switchFragment(Fragment fragment) {
        // The activity check means nothing happens when the fragment is detached or hosted by
        // another activity, instead of a cast failure.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchContent(fragment);
        }
    }
    /*
     * 跳转到我得界面
     * @return void
     */
    private void showContent() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.showContent();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Fragment newContent = null;
        // Positions follow the labels array: 0 and 1 fall to default and change nothing, so
        // newContent stays null and no switch happens.
        switch (position) {
            case 2:
                showContent();
                break;
            case 3:
                newContent = new AboutFragment();
                break;
            default:
                break;
        }
        if (newContent != null)
            switchFragment(newContent);
    }
}
