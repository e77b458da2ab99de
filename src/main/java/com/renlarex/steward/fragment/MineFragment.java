/*
 * Shows the user name and logo held by LoginManager and a grid of four figures, and opens a detail
 * screen for each grid cell. onCreate reads the display metrics that bindViews needs to size the
 * grid, so it must run first. While this is MainActivity's current fragment, onResume posts the
 * user id and token to the server and reloads the logo. The response fills menuInfo in grid order
 * and refreshes the adapter. Taps on cells 0 and 3 pass the matching figure to the opened activity
 * once it has been loaded.
 */
package com.renlarex.steward.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.renlarex.steward.MainActivity;
import com.renlarex.steward.MyCreditActivity;
import com.renlarex.steward.MyIncomeActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.RankingListActivity;
import com.renlarex.steward.SubordinatetListActivity;
import com.renlarex.steward.adapter.MenuListAdapter;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息
 */
public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private BootstrapCircleThumbnail image_mine_logo;
    private TextView tv_mine_name;
    private GridView grid_menu;
    private MenuListAdapter menuAdapter;
    /**
     * Filled in place by the response listener in the order total_order, city_ranking,
     * service_shops_count, total_points. It stays empty until the first successful response.
     */
    private List<String> menuInfo = new ArrayList<String>();

    private void bindViews(View view){
        image_mine_logo = (BootstrapCircleThumbnail)view.findViewById(R.id.image_mine_logo);//头像
        tv_mine_name = (TextView)view.findViewById(R.id.tv_mine_name);//用户名

        grid_menu = (GridView)view.findViewById(R.id.grid_menu);//成就
        grid_menu.setOnItemClickListener(this);
        // Integer division comes first: a 1080 px screen gives 360 * 2 = 720, and a 1000 px screen
        // gives 333 * 2 = 666.
        grid_menu.getLayoutParams().width = (metrics.widthPixels/3)*2;

        menuAdapter = new MenuListAdapter(metrics, context, menuInfo);
        grid_menu.setAdapter(menuAdapter);

        tv_mine_name.setText(new LoginManager(context).getUserName());
        // The logo is loaded as a bitmap and set by hand. A failed or null load sets nothing, so
        // the view keeps what it already shows.
        ImageLoader.getInstance().loadImage(new LoginManager(context).getLogo(), new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
                if(loadedImage != null){
                    image_mine_logo.setBitmapImage(loadedImage);
                }
            }
            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }
        });
    }

    DisplayMetrics metrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        metrics = new DisplayMetrics();
        // Filled here because bindViews, run from onCreateView after onCreate, reads
        // metrics.widthPixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(((MainActivity)getActivity()).getCurrentFragment() == this){
            getMyInfo();
            // Loads the logo again on every qualifying resume, so a logo changed in LoginManager
            // shows without recreating the view.
            ImageLoader.getInstance().loadImage(new LoginManager(context).getLogo(), new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
                    if(loadedImage != null){
                        image_mine_logo.setBitmapImage(loadedImage);
                    }
                }
                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = null;
        switch (position) {
            case 0:
                intent = new Intent(getActivity(), MyIncomeActivity.class);
                // Position 0 passes total_order as income only once menuInfo has been filled.
                if(menuInfo.size() > 0){
                    intent.putExtra("income", menuInfo.get(0));
                }
                break;
            case 1:
                intent = new Intent(getActivity(), RankingListActivity.class);
                break;
            case 2:
                intent = new Intent(getActivity(), SubordinatetListActivity.class);
                break;
            case 3:
                intent = new Intent(getActivity(), MyCreditActivity.class);
                // Position 3 passes total_points as point. A successful response always adds
                // exactly four entries, so a size of 4 means the figures have loaded.
                if(menuInfo.size() == 4){
                    intent.putExtra("point", menuInfo.get(3));
                }
                break;
            default:
                break;
        }
        if (intent != null) {
            getActivity().startActivity(intent);
            // Slides the new screen in from the right as the current one leaves to the left.
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    private void getMyInfo(){
        // The response listener below dismisses this dialog as its first step.
        showProgressDialog();

        // String.format fills the server address template with the two mine parameters.
        String requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_MINE, Constants.SECOND_PARAM_MINE);

        StringRequest request = new StringRequest(Request.Method.POST,
                requestUrl, setInfoListener(), createMyReqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as POST form fields; houserid and token are read from LoginManager when
                // Volley builds the request body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("houserid", new LoginManager(context).getUserId());
                params.put("token", new LoginManager(context).getToken());
                return params;
            }
        };

        queue.add(request);
    }

    private Response.Listener<String> setInfoListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();

                // json stays null when parsing fails, so nothing after the toast runs.
                JSONObject json = null;

                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {

                    e.printStackTrace();
                    ToastUtil.showToast(context, "发生未知错误", 2000);
                }

                if (json != null) {
                    // optInt gives 0 for a missing status, so a reply without that field is
                    // treated as success.
                    if (json.optInt("status") == 0) {
                        try {
                            // optString gives an empty string when home_menu is missing, and the
                            // JSONObject constructor rejects it. The exception is only printed,
                            // and menuInfo keeps its old values.
                            JSONObject myJson = new JSONObject (json.optString("home_menu"));
                            if (myJson != null) {
                                menuInfo.clear();
                                menuInfo.add(myJson.optString("total_order"));
                                menuInfo.add(myJson.optString("city_ranking"));
                                menuInfo.add(myJson.optString("service_shops_count"));
                                menuInfo.add(myJson.optString("total_points"));
                                menuAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    } else {
                        // Any non-zero status shows the server's msg text for 2000 ms.
                        ToastUtil.showToast(context, json.optString("msg"), 2000);
                    }
                }
            }
        };
    }
}
