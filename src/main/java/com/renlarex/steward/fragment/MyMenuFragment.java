/*
 * Side menu that turns taps on its rows into fixed indexes for a registered OnMenuClickListener,
 * and shows a dot when stored messages include any whose is_read is "1". Each onResume calls
 * loadData, which starts an OfficialMessageAsyncTask with this fragment as its listener. The
 * task's officialMessage callback merges the received messages into the local table through
 * MessageDBService, keeping it near 50 rows, then rescans every stored message to set the dot. The
 * officialMessageAsyncTask field links the two steps: it is set when a task starts and cleared
 * when its result arrives.
 */
package com.renlarex.steward.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarex.steward.R;
import com.renlarex.steward.bean.MessageBean;
import com.renlarex.steward.bean.MessageListBean;
import com.renlarex.steward.service.MessageDBService;
import com.renlarex.steward.task.OfficialMessageAsyncTask;
import com.renlarex.steward.utils.VersionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的菜单
 */
public class MyMenuFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		OfficialMessageAsyncTask.OnOfficialMessageListener {
	/**
	 * Receives the index worked out in onClick or the position from onItemClick; while it is null,
	 * taps do nothing.
	 */
	private OnMenuClickListener mClickListener;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private int currentTab;
	private ListView lvMenu;
	private LinearLayout ll_menu_home, ll_menu_mine, ll_menu_my_order,
			ll_menu_open_account, ll_menu_setting, ll_menu_message;
	private Button btn_menu_exit;
	private ImageView message_push_point;
	private TextView tv_menu_message;

	/**
	 * Registers this fragment as click handler for the six rows and the exit button; onClick maps
	 * their ids to indexes, so a new row needs an entry in both places.
	 */
	private void bindViews(View view) {
		this.tv_menu_message = ((TextView) view
				.findViewById(R.id.tv_menu_message));
		this.btn_menu_exit = ((Button) view.findViewById(R.id.btn_menu_exit));
		this.ll_menu_home = ((LinearLayout) view
				.findViewById(R.id.ll_menu_home));
		this.message_push_point = ((ImageView) view
				.findViewById(R.id.message_push_point));
		this.ll_menu_mine = ((LinearLayout) view
				.findViewById(R.id.ll_menu_mine));
		this.ll_menu_my_order = ((LinearLayout) view
				.findViewById(R.id.ll_menu_my_order));
		this.ll_menu_message = ((LinearLayout) view
				.findViewById(R.id.ll_menu_message));
		this.ll_menu_setting = ((LinearLayout) view
				.findViewById(R.id.ll_menu_setting));
		this.ll_menu_open_account = ((LinearLayout) view
				.findViewById(R.id.ll_menu_open_account));
		this.ll_menu_home.setOnClickListener(this);
		this.ll_menu_mine.setOnClickListener(this);
		this.ll_menu_my_order.setOnClickListener(this);
		this.ll_menu_message.setOnClickListener(this);
		this.ll_menu_setting.setOnClickListener(this);
		this.ll_menu_open_account.setOnClickListener(this);
		this.btn_menu_exit.setOnClickListener(this);
	}

	/**
	 * Non-null while a request is in flight, which makes loadData start at most one task at a
	 * time.
	 */
	private OfficialMessageAsyncTask officialMessageAsyncTask;

	/**
	 * isRefresh only reaches the task's constructor; a call made while a task is still pending is
	 * dropped along with its isRefresh value.
	 */
	public void loadData(boolean isRefresh) {
		if (officialMessageAsyncTask == null) {
			officialMessageAsyncTask = new OfficialMessageAsyncTask(
					getActivity(), isRefresh);
			officialMessageAsyncTask.setOnOfficialMessageListener(this);
			officialMessageAsyncTask.execute();
		}
	}

	@Override
	public void officialMessage(MessageBean messageBean) {
		// Clearing the field first lets the next loadData start a fresh task even if the merge
		// below throws.
		if (officialMessageAsyncTask != null) {
			officialMessageAsyncTask.cancel(true);
			officialMessageAsyncTask = null;
		}
		// With no data, the merge is skipped but the dot is still recomputed from what is already
		// stored.
		if (messageBean != null && messageBean.getData() != null) {
			try {
				initData(messageBean.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For example, three stored messages with one is_read of "1" give unreadCount 1 and a
		// visible dot; an empty table hides it.
		List<MessageListBean> list = searchAllData();
		int unreadCount = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIs_read().equals("1")) {
				unreadCount++;
			}
		}
		if (unreadCount != 0) {
			message_push_point.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the dot's space in the layout.
			message_push_point.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 查询所有数据
	 */
	private List<MessageListBean> searchAllData() {
		// A new MessageDBService is built on every call from getActivity(), so these helpers need
		// the fragment to be attached.
		MessageDBService dbService = new MessageDBService(getActivity());
		List<MessageListBean> list = dbService.getAllMsgs();
		return list;
	}

	/**
	 * 删除指定的数据
	 * 
	 * @param deleteMsg
	 */
	private void removeData(List<MessageListBean> deleteMsg) {
		MessageDBService dbService = new MessageDBService(getActivity());
		dbService.deleteMsg(deleteMsg);
	}

	/**
	 * 添加本地数据库数据
	 */
	private void saveData(final List<MessageListBean> data) {
		if (data != null) {
			MessageDBService dbService = new MessageDBService(getActivity());
			dbService.insertData(data);
		}
	}

	/**
	 * 获取本地数据库条数判断是否超过50条，如果超过了先删除后添加，反之直接添加。
	 */
	private void initData(List<MessageListBean> data) {
		// Keeps the local table at 50 rows or fewer where it can. For example, with 45 stored and 10
		// arriving, num is 5, and the last five entries of the stored list are deleted before the ten
		// are inserted. No more than are stored are deleted, so more than 50 arriving are all kept.
		final List<MessageListBean> list = searchAllData();
		// If the stored list is null, nothing is deleted and the incoming data is not saved.
		if (list != null) {
			final int currentPositon = list.size();
			if (data.size() + currentPositon > 50) {
				int num = data.size() + currentPositon - 50;
				System.out.println("------需要删除的数量------>" + num);
				int listSize = list.size();
				List<MessageListBean> deleteMsg = new ArrayList<MessageListBean>();
				// Walks back from the end of the stored list; the i <= listSize bound stops the
				// index going below zero when num exceeds the stored count.
				for (int i = 1; i <= num && i <= listSize; i++) {
					deleteMsg.add(list.get(listSize - i));
				}
				System.out.println("------deleteMsg------->" + deleteMsg.size());
				removeData(deleteMsg);
			}
			saveData(data);
		}

	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_menu, null);
		bindViews(view);
		TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
		tvVersion.setText("版本信息：V"
				+ VersionUtil.getVersionName(getActivity()));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the foreground asks for messages again, so the dot tracks new arrivals.
		loadData(true);
	}

	public void onPause() {
		super.onPause();
	}

	public void onStart() {
		super.onStart();
	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (this.mClickListener != null) {
			this.mClickListener.onMenuClick(position);
		}
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		this.mClickListener = listener;
	}

	/**
	 * Indexes 0 to 6 come from onClick in row order, with 6 for the exit button; the listener
	 * decides what each one does.
	 */
	public static abstract interface OnMenuClickListener {
		public abstract void onMenuClick(int position);
	}

	@Override
	public void onClick(View v) {
		// An unmatched id keeps index 0 and is reported the same way as the home row.
		int index = 0;
		switch (v.getId()) {
		case R.id.ll_menu_home:
			index = 0;
			break;
		case R.id.ll_menu_mine:
			index = 1;
			break;
		case R.id.ll_menu_my_order:
			index = 2;
			break;
		case R.id.ll_menu_message:
			index = 3;
			break;
		case R.id.ll_menu_setting:
			index = 4;
			break;
		case R.id.ll_menu_open_account:
			index = 5;
			break;
		case R.id.btn_menu_exit:
			index = 6;
			break;
		default:
			break;
		}
		if (this.mClickListener != null) {
			this.mClickListener.onMenuClick(index);
		}
	}
}
