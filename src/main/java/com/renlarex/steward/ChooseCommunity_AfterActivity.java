/*
 * Lets the user pick a city from a server list grouped by initial letter, and returns the pick to
 * the caller. When a network is available, onCreate shows a progress dialog and starts MyAsync,
 * which fetches the list in the background and posts the raw reply to the handler under INIT_COM.
 * The handler closes the dialog and parses the reply. On res "0" it builds SortModel entries keyed
 * by the first letter of each name's pinyin, sorts them and installs a SortAdapter. Touching a
 * letter on the side bar scrolls to that section, and tapping a row finishes with RESULT_OK plus
 * cityId and cityName.
 */
package com.renlarex.steward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarex.steward.bean.MearchantAddress;
import com.renlarex.steward.bean.MearchantAddressData;
import com.renlarex.steward.choosecommunity.CharacterParser;
import com.renlarex.steward.choosecommunity.PinyinComparator;
import com.renlarex.steward.choosecommunity.SideBar;
import com.renlarex.steward.choosecommunity.SortAdapter;
import com.renlarex.steward.choosecommunity.SortModel;
import com.renlarex.steward.service.ShangQuanService;
import com.renlarex.steward.utils.JsonUtils;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.MyData;
import com.renlarex.steward.utils.NetConn;
import com.renlarex.steward.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseCommunity_AfterActivity extends Activity {
  private TextView dangqian_text;
  private ListView sortListView;
  private SideBar sideBar;
  private TextView dialog;

  private TextView mCurrentCity;
  private SortAdapter adapter;
  private RelativeLayout title;
  private CharacterParser characterParser;
  private List<SortModel> SourceDateList;
  private PinyinComparator pinyinComparator;
  private List<MearchantAddress> listdatas;
  private ImageView backBtn;

  private Dialog mProgressDialog;
  /**
   * Message code shared by MyAsync and the handler; the handler ignores messages with any other
   * code.
   */
  private static int INIT_COM = 101;

  /**
   * Created on the main thread as a field, so handleMessage runs there and may touch views even
   * though the reply comes from MyAsync's background thread.
   */
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      if (msg.what == INIT_COM) {
        dismissProgressDialog();
        // Any exception leaves the list empty and shows a generic toast. A res other than "0" shows msg.
        try {
          String res = (String) msg.obj;
          MearchantAddressData mMearchantAddressData = JsonUtils.fromJson(res,
              MearchantAddressData.class);
          if (mMearchantAddressData.getRes().equals("0")) {
            initData(mMearchantAddressData.getData());
            listdatas = mMearchantAddressData.getData();
          } else {
            ToastUtil.show(ChooseCommunity_AfterActivity.this.getApplicationContext(), mMearchantAddressData.getMsg() + "");
          }
        } catch (Exception e) {
          e.printStackTrace();
          ToastUtil.show(ChooseCommunity_AfterActivity.this.getApplicationContext(), "发生未知错误");
        }
      }
    };
  };

  /**
   * Relies on showProgressDialog having run. That holds because messages come only from MyAsync,
   * which initData starts right after showing the dialog.
   */
  protected void dismissProgressDialog() {
    mProgressDialog.dismiss();
  }

  protected void showProgressDialog() {
    mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
    mProgressDialog.setContentView(R.layout.window_layout);
    mProgressDialog.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choosecommunity_after);
    initViews();
    initData();
  }

  private void initData() {
    // The dialog and the task start only with a network; the task's reply closes the dialog.
    if (NetConn.checkNetwork(this)) {
      showProgressDialog();
      new MyAsync().execute();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

  }

  private void initViews() {
    dangqian_text = (TextView) findViewById(R.id.dangqian_text);
    if (getIntent().getStringExtra("cityname") != null) {
      dangqian_text.setText(getIntent().getStringExtra("cityname"));
    }
    characterParser = CharacterParser.getInstance();

    pinyinComparator = new PinyinComparator();
    sideBar = (SideBar) findViewById(R.id.sidrbar);
    dialog = (TextView) findViewById(R.id.dialog);
    sideBar.setTextView(dialog);
    sortListView = (ListView) findViewById(R.id.country_lvcountry);

    mCurrentCity = (TextView) findViewById(R.id.dangqian_text);

    // mCurrentCity is the same view as dangqian_text, so this sets its final text: the
    // current-city label followed by the cityname extra, or just the label when the extra is
    // absent.
    mCurrentCity.setText(getResources().getString(R.string.choose_city_current)
        + (getIntent().getStringExtra("cityname") != null ? getIntent().getStringExtra("cityname") : ""));

    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

      @Override
      public void onTouchingLetterChanged(String s) {
        if (adapter != null) {
          // Only the first character of the touched letter is looked up. A result of -1 means no
          // section matches, and the list is not moved.
          int position = adapter.getPositionForSection(s.charAt(0));
          if (position != -1) {
            sortListView.setSelection(position);
          }
        }

      }
    });

    sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The chosen row's id and name go back to the caller as the "cityId" and "cityName"
        // extras.
        intent.putExtra("cityId", ((SortModel) adapter.getItem(position)).getId());
        intent.putExtra("cityName", ((SortModel) adapter.getItem(position)).getName());
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  private class MyAsync extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      ShangQuanService shangQuanService = new ShangQuanService(ChooseCommunity_AfterActivity.this);
      Message message = handler.obtainMessage(INIT_COM);
      LoginManager manager = new LoginManager(getApplicationContext());
      // The stored user id must be a decimal integer. Otherwise parseInt throws on this background
      // thread before any message is sent, and the progress dialog stays up.
      int hourseid = Integer.parseInt(manager.getUserId());
      // Returns the raw reply string that the handler parses as MearchantAddressData.
      String res = shangQuanService.getCity(hourseid, 0, manager.getToken());
      message.obj = res;
      handler.sendMessage(message);
      return null;
    }
  }

  public void back_onClick(View view) {
    // Records in the static MyData.isBackFromCommunity flag that the user left without choosing;
    // the back key does the same in onKeyDown.
    MyData.isBackFromCommunity = true;
    finish();
  }

  private void initData(List<MearchantAddress> data) {
    SourceDateList = filledData(data);
    // Sorted with pinyinComparator before a new SortAdapter is built on it; that adapter replaces
    // any earlier one on the list.
    Collections.sort(SourceDateList, pinyinComparator);
    adapter = new SortAdapter(this, SourceDateList);
    sortListView.setAdapter(adapter);

  }

  private List<SortModel> filledData(List<MearchantAddress> data) {
    List<SortModel> mSortList = new ArrayList<SortModel>();

    for (int i = 0; i < data.size(); i++) {
      SortModel sortModel = new SortModel();
      sortModel.setId(data.get(i).getId());
      sortModel.setName(data.get(i).getName());
      // 汉字转换成拼音
      String pinyin = characterParser.getSelling(data.get(i).getName());
      // Only the first pinyin character decides the group; for example, a name whose pinyin starts
      // with "s" gets "S". An empty pinyin makes substring throw, and the handler's catch turns
      // that into the generic toast.
      String sortString = pinyin.substring(0, 1).toUpperCase();
      // 正则表达式，判断首字母是否是英文字母
      if (sortString.matches("[A-Z]")) {
        // Four names get fixed letters instead of the parsed one; all other names keep the letter
        // taken from their pinyin.
        if (("漯河").equals(data.get(i).getName())) {
          sortModel.setSortLetters("L");
        } else if (("亳州").equals(data.get(i).getName())) {
          sortModel.setSortLetters("B");
        } else if (("重庆").equals(data.get(i).getName())) {
          sortModel.setSortLetters("C");
        } else if (("濮阳").equals(data.get(i).getName())) {
          sortModel.setSortLetters("P");
        } else {
          sortModel.setSortLetters(sortString.toUpperCase());
        }

      } else {
        // Names whose pinyin does not start with a Latin letter are grouped under "#".
        sortModel.setSortLetters("#");
      }
      mSortList.add(sortModel);
    }
    return mSortList;

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key acts like the back button: it sets the flag, finishes, and consumes the event
    // so the default handling does not run.
    if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
      MyData.isBackFromCommunity = true;
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Closes the dialog if the activity ends before the reply arrives, so its window is not left
    // attached to a destroyed activity.
    if (null != mProgressDialog && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
  }

}
