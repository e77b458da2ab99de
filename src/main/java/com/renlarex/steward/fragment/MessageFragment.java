/*
 * Shows pushed messages in a pull-to-refresh list backed by a local message store. loadData starts
 * an OfficialMessageAsyncTask, at most one at a time. Its officialMessage callback trims the store
 * and saves the new messages, re-reads everything stored and copies it into the adapter. Taps mark
 * a message read and may open it in LoadWebActivity, and long presses delete it after
 * confirmation. A receiver registered between onStart and onStop reloads on a broadcast.
 * listener() runs the same load from outside the view flow and then marks every stored message
 * read.
 */
package com.renlarex.steward.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.renlarex.steward.LoadWebActivity;
import com.renlarex.steward.MainActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.adapter.InfoListAdapter;
import com.renlarex.steward.bean.MessageBean;
import com.renlarex.steward.bean.MessageListBean;
import com.renlarex.steward.service.MessageDBService;
import com.renlarex.steward.task.OfficialMessageAsyncTask;
import com.renlarex.steward.views.PullRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener,OfficialMessageAsyncTask.OnOfficialMessageListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

    /**
     * Static, so readable without an instance; true from onStart until onPause.
     */
    public static boolean isRunning=false;

    private String TAG = "MessageFragment";
    private PullRefreshListView lv_info_list;
    private InfoListAdapter infoAdapter;
    private List<MessageListBean> infoList = new ArrayList<MessageListBean>();
    private int currentInfoPage = 0;
    private boolean isInfoFirst;
    private int pageSize = 20;
    private OfficialMessageAsyncTask officialMessageAsyncTask;
    private LinearLayout no_data_image_layout;//消息为空的图片

    /**
     * Any other value takes the normal path in officialMessage, where the refresh indicators are
     * closed and the no-data image is toggled.
     */
    private int listen = 0;//为100时表示由listener()触发
    /**
     * Guards against registering the receiver twice or unregistering it when it is not registered.
     */
    private boolean isRegistered = false;
    /**
     * Action the receiver filters on; TimeReceiver then also requires an int extra named type
     * equal to 1.
     */
    public static String NEW_MESSAGE_ACTION = "com.renlarex.esteward.action.NEW_MESSAGE_ACTION";
    TimeReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view){
        // The receiver is created here, in onCreateView, so it already exists when onStart
        // registers it.
        this.receiver = new TimeReceiver();
        lv_info_list = (PullRefreshListView)view.findViewById(R.id.lv_info_list);
        no_data_image_layout = (LinearLayout)view.findViewById(R.id.no_data_image_layout);
        no_data_image_layout.setVisibility(View.GONE);
        infoAdapter = new InfoListAdapter(context, infoList);

        lv_info_list.setAdapter(infoAdapter);
        lv_info_list.setCanRefresh(true);
        // Only pull-down refresh is enabled: onLoadMore below is empty, and a refresh reloads with
        // isRefresh true.
        lv_info_list.setCanLoadMore(false);
        lv_info_list.setOnItemClickListener(this);
        lv_info_list.setOnItemLongClickListener(this);
        lv_info_list.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onRefresh() {
                isInfoFirst = false;
                loadData(true);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when MainActivity reports this as its current fragment, so a resume while
        // another fragment is current issues no query. listen is reset so that a result after an
        // earlier listener() call takes the normal path.
        if(((MainActivity)getActivity()).getCurrentFragment() == this){
            infoList.clear();

            isInfoFirst = true;
            currentInfoPage = 0;
            listen = 0;
            loadData(false);
        }
    }
    public void loadData(boolean isRefresh){
        // A non-null task means a load is in flight, so this call is dropped. officialMessage
        // clears the field when the result arrives, which lets the next load start.
        if (officialMessageAsyncTask == null) {
            officialMessageAsyncTask = new OfficialMessageAsyncTask(context,isRefresh);
            officialMessageAsyncTask.setOnOfficialMessageListener(this);

            officialMessageAsyncTask.execute();
        }
    }

    @Override
    public Response.ErrorListener createMyReqErrorListener() {
        // Runs when the listener is built, not when an error arrives, so the load-more indicator
        // closes as soon as a request is set up.
        lv_info_list.onLoadMoreComplete();

        return super.createMyReqErrorListener();
    }

    @Override
    public void officialMessage(MessageBean messageBean) {
        // The task has delivered its result, and clearing the field lets loadData start a new one.
        if(officialMessageAsyncTask != null){
            officialMessageAsyncTask.cancel(true);
            officialMessageAsyncTask = null;
        }

        if(listen != 100){
            lv_info_list.onRefreshComplete(new Date());
            lv_info_list.onLoadMoreComplete();
        }

        // New messages are stored before the re-read below, so the list shows them together with
        // the older stored ones.
        if(messageBean != null && messageBean.getData() != null){
            initData(messageBean.getData());
        }

        // infoList is replaced by each query result, so the adapter is updated through getData()
        // rather than through this field.
        infoList = searchAllData();
        if(listen == 100){
            if(infoList != null && infoList.size() > 0){
                // In listener mode every stored message is marked read with 2 and then re-read so
                // the adapter shows the new flag. An empty store leaves the adapter untouched.
                updateData(infoList,"2");
                infoList = searchAllData();
                if(infoList != null && infoList.size() > 0 ){
                    this.infoAdapter.getData().clear();
                    this.infoAdapter.getData().addAll(infoList);
                    this.infoAdapter.notifyDataSetChanged();
                }
            }
        }else{
            if(infoList != null && infoList.size() > 0){
                no_data_image_layout.setVisibility(View.GONE);
                this.infoAdapter.getData().clear();
                this.infoAdapter.getData().addAll(infoList);
                this.infoAdapter.notifyDataSetChanged();
            }else{
                this.infoAdapter.getData().clear();
                this.infoAdapter.notifyDataSetChanged();
                no_data_image_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    //向数据库增加数据
    private void initData(List<MessageListBean> data){
        List<MessageListBean> listMsgs = searchAllData();
        if(listMsgs!=null){
            // Keeps at most 50 stored messages where it can, by deleting from the end of the stored
            // list before inserting. For example, with 45 stored and 10 new, num is 5 and entries 44
            // down to 40 are removed; no more than are stored, so more than 50 new ones are all kept.
            // If getAllMsgs returns null, the new data is not saved at all.
            if((data.size()+listMsgs.size())>50){
                int num = (data.size()+listMsgs.size())-50;//需要删除的数量
                System.out.println("------需要删除的数量------>"+num);

                int listSize = listMsgs.size();
                List<MessageListBean> deleteMsg = new ArrayList<MessageListBean>();
                for(int i=1;i<=num && i<=listSize;i++){
                    deleteMsg.add(listMsgs.get(listSize-i));
                }
                System.out.println("------deleteMsg------->"+deleteMsg.size());
                removeData(deleteMsg);
            }
            saveData(data);
        }
    }

    //获取数据库所有数据
    private List<MessageListBean> searchAllData(){
        MessageDBService service = new MessageDBService(context);
        return service.getAllMsgs();
    }

    //更新
    public void updateData(List<MessageListBean> markIds,String is_read){
        MessageDBService service = new MessageDBService(context);
        service.updateIsRead(markIds,is_read);
    }

    //删除指定消息
    private void removeData(List<MessageListBean> listData){
        MessageDBService service = new MessageDBService(context);
        service.deleteMsg(listData);
    }

    //保存数据到数据库
    private  void saveData(List<MessageListBean> msg){
        // A null list is ignored rather than passed to the store.
        if (msg != null) {
            MessageDBService service = new MessageDBService(context);
            service.insertData(msg);
        }
    }

    //按id更新数据库isread
    private void updateDataById(String id,String isRead){
        MessageDBService service = new MessageDBService(context);
        service.updateIsReadById(id,isRead);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        List<MessageListBean> listMsgs = new ArrayList<MessageListBean>();
        listMsgs = searchAllData();
        if(listMsgs!=null && listMsgs.size()>0){
            // position is offset by one, so list position 1 maps to stored entry 0. The message is
            // looked up in the store, not the adapter, and marked read before anything else.
            updateDataById(listMsgs.get(position-1).getId(), "2");
            listMsgs = searchAllData();

            if(listMsgs != null && listMsgs.size() > 0 ){
                this.infoAdapter.getData().clear();
                this.infoAdapter.getData().addAll(listMsgs);
                this.infoAdapter.notifyDataSetChanged();
            }

            // These reads use the re-queried list, so the same index must still point at the same
            // message after the read flag is updated.
            String clickEvent = listMsgs.get(position-1).getClickevent();
            String clickOperation = listMsgs.get(position-1).getClickoperation();
            String content = listMsgs.get(position-1).getContent();
            Intent intent = new Intent();
            // clickEvent 1 opens content as the page address with strUrl set, and 7 opens
            // clickOperation instead, without strUrl. Values 2 to 6 and any other value start
            // nothing.
            if(clickEvent.equals("1")){
                intent.setClass(getActivity(), LoadWebActivity.class);
                intent.putExtra("url", content);
                intent.putExtra("title", listMsgs.get(position-1).getTitle());
                intent.putExtra("strUrl", true);
                startActivity(intent);
            }else if(clickEvent.equals("2")){
            }else if(clickEvent.equals("3")){
            }else if(clickEvent.equals("4")){
            }else if(clickEvent.equals("5")){
            }else if(clickEvent.equals("6")){
            }else if(clickEvent.equals("7")){
                intent.setClass(getActivity(), LoadWebActivity.class);
                intent.putExtra("url", clickOperation);
                intent.putExtra("title", listMsgs.get(position-1).getTitle());
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定要删除此消息吗？");
        builder.setTitle("消息删除提示");

        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<MessageListBean> listMsgs = new ArrayList<MessageListBean>();
                listMsgs = searchAllData();
                if(listMsgs!=null && listMsgs.size()>0){
                    // The entry is found again at confirm time with the same offset position, then
                    // deleted by its id, and the adapter is refilled from the store. An empty
                    // result still clears the adapter.
                    removeDataById(listMsgs.get(position-1).getId());
                    listMsgs = searchAllData();
                    if(listMsgs != null){
                        MessageFragment.this.infoAdapter.getData().clear();
                        MessageFragment.this.infoAdapter.getData().addAll(listMsgs);
                        MessageFragment.this.infoAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Consumed, so the long press does not also open the message.
        return true;
    }
    //删除某条记录
    private void removeDataById(String id){
        MessageDBService service = new MessageDBService(context);
        service.deleteMsgById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        isRunning = true;
        // Registration is paired with onStop, so broadcasts reach this fragment only while it is
        // started.
        if (!isRegistered) {//进行注册广播
            registerBroadcastReceiver();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isRegistered) {
            unRegisterBroadcast();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // isRunning goes false on pause, before onStop unregisters the receiver.
        isRunning = false;
    }
//--------------------------
    //进行监听
    public void listener(Context cont){
        // Replaces the context and gives infoAdapter a fresh adapter over infoList; this adapter
        // is not attached to lv_info_list here.
        this.context = cont;
        infoAdapter = new InfoListAdapter(context, infoList);
        listen = 100;//进行消息查询
        // Refresh load. When it completes, officialMessage sees listen 100 and marks all stored
        // messages read.
        loadData(true);
    }

//-----------广播
    class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra yields -1 and is ignored. Only type 1 triggers a non-refresh
            // load, which loadData drops if one is already running.
            int action = intent.getIntExtra("type",-1);
            if(action == 1){
                loadData(false);
            }
        }
    }

    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(NEW_MESSAGE_ACTION);
        // Uses the fragment's context field, and unRegisterBroadcast unregisters through the same
        // field.
        context.registerReceiver(receiver, filter);
        isRegistered = true;
    }

    /**
     * 注销广播
     */
    private void unRegisterBroadcast() {
        context.unregisterReceiver(receiver);
        isRegistered = false;
    }
}
