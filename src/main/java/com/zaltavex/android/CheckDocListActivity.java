/*
 * Shows one user's lab (检验) and examination (检查) records as a list that can be reloaded by pulling
 * down. Both the delayed runnable posted in initView and each header refresh call getData. getData
 * reads both record types through SQLHandle on a worker thread and turns each stored JSON form
 * into a string-keyed row map. The rows reach mHandler as message 1, which makes them dayfeelist
 * and lets updateView bind a new MyCheckListAdapter. The list carries a header view at position 0,
 * so a click reads dayfeelist at the position minus one and opens a detail screen chosen by the
 * row's checkType.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.util.JsonUtils;
import com.zaltavex.android.view.PullToRefreshView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CheckDocListActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener{
    private String title; //页面标题
    private int userid;
    private TextView topTitle;
    private RelativeLayout backlayout;
    private ListView listView;
    private LinearLayout line;
    private TextView norecord;
    private FormData formData;
    private PullToRefreshView mPullToRefreshView;
    private View headview;
    /**
     * Rows currently shown. mHandler replaces the whole list on each load, and the click listener
     * indexes it with the header offset removed.
     */
    private List<Map<String,Object>> dayfeelist=new ArrayList<Map<String,Object>>();
    /**
     * images and names are parallel arrays: getImage returns images[n] for the text at names[n],
     * so "血常规" at index 2 gives R.drawable.blood_check.
     */
    private Integer[] images={R.drawable.heart_check,R.drawable.hbv_check,R.drawable.blood_check,R.drawable.urine_check};
    private String[] names={"MR检查","乙肝五项","血常规","尿常规"};
    /**
     * Names already seen by getListName; getData clears it at the start of every load.
     */
    private List<String> namelist=new ArrayList<String>();
    /**
     * Used by initData for the title and by getView to parse and reformat checkTime, both on the
     * main thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private SQLHandle sqlHandle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_list_main);
        initData();
        initView();
        setListener();
    }
    /**
     * When any extras exist, userid comes from "userid", and getInt gives 0 if that key is absent.
     * Otherwise it comes from the stored "uid" string, where an empty string gives 0 and
     * non-numeric text makes parseInt throw NumberFormatException.
     */
    private void initData(){
        if(getIntent().getExtras()!=null){
            userid=getIntent().getExtras().getInt("userid");
        }else{
            String s= IhealthSharePreference.getStringData(CheckDocListActivity.this, "uid");
            userid=("".equals(s))?0:Integer.parseInt(s);
        }
        // Today's date in yyyy-MM-dd form, using the shared dateFormat.
        title=dateFormat.format(new Date());
        IhealthSharePreference.putStringData(this, "checkoutnum", "");
    }
    /**
     * namelist is cleared on the calling thread, then the worker thread fills a new list of its
     * own while the shown adapter and dayfeelist keep the old one. It hands the list back through
     * mHandler, which makes it dayfeelist, so that the views are only touched on the main thread.
     */
    private void getData(){
        // A new SQLHandle is created for each load, and the worker thread reads through it.
        sqlHandle=new SQLHandle(CheckDocListActivity.this);
        final List<Map<String,Object>> rows=new ArrayList<Map<String,Object>>();
        namelist.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Lab records are queried and added first, so every 检验 row comes before every 检查
                // row in the list.
                List<IhealthData> ihealthDatas=sqlHandle.getDataByFunctionId(IhealthConfig.F_TEST, userid, ""); //查询检验数据表的数据
                int size1=ihealthDatas.size();
                if(size1>0){
                    for(int n=0;n<size1;n++){
                        // formData is this load's own and is overwritten for every record.
                        FormData formData=JsonUtils.fromJson(ihealthDatas.get(n).getGson(), FormData.class);
                        Log.i("CheckDocListActivity", userid+" 获取检验数据信息  "+ihealthDatas.get(n).getGson());
                        // Each field's text becomes a key and its value the value; when two fields
                        // share a text, the later one wins.
                        int lenght=formData.getFields().size();
                        Map<String, Object> map=new HashMap<String, Object>();
                        for(int i=0;i<lenght;i++){
                            Log.i("CheckDocListActivity", formData.getFields().get(i).getText()+" && "+formData.getFields().get(i).getValue());
                            map.put(formData.getFields().get(i).getText(), formData.getFields().get(i).getValue());
                        }
                        map.put("checkType", "检验");
                        // Every lab record must carry a "reportNum" field, or toString throws
                        // NullPointerException here and the worker thread dies without posting
                        // its message. A missing "num" is kept empty, which the adapter shows as "0".
                        map.put("report", map.get("reportNum").toString().trim());
                        // For lab rows the keyword is the "type" field, and it is null when the
                        // form has no such field.
                        map.put("keywords", map.get("type"));
                        map.put("isnew", ihealthDatas.get(n).getIsnew());
                        // Only lab rows carry their own count. sumNum stays empty for every row,
                        // so the adapter never shows a "/total" part.
                        map.put("num", map.get("num")==null?"":map.get("num").toString().trim());
                        map.put("sumNum", "");
                        rows.add(map);
                    }
                }
                // Examination records give one row per top-level section, not one per record. A
                // record with three sections adds three rows, each with that record's isnew.
                List<IhealthData> checkDatas=sqlHandle.getDataByFunctionId(IhealthConfig.F_CHECK, userid, ""); //查询检查数据表的数据
                int checklen=checkDatas.size();
                if(checklen>0){
                    for(int ci=0;ci<checklen;ci++){
                        Log.i("CheckDocListActivity", userid+" 获得的检查数据信息  "+checkDatas.get(ci).getGson());
                        FormData formData=JsonUtils.fromJson(checkDatas.get(ci).getGson(), FormData.class);
                        int lenght=formData.getSections().size();
                        for(int i=0;i<lenght;i++){
                            int len=formData.getSections().get(i).getFields().size();
                            Map<String, Object> map=new HashMap<String, Object>();
                            for(int j=0;j<len;j++){
                                map.put(formData.getSections().get(i).getFields().get(j).getText(), formData.getSections().get(i).getFields().get(j).getValue());
                            }
                            map.put("checkType", "检查");
                            // Each examination section needs its own "reportNum" field, for the
                            // same reason as lab records.
                            map.put("report", map.get("reportNum").toString().trim());
                            // For examination rows the keyword is the "checkpoint" field instead
                            // of "type".
                            map.put("keywords", map.get("checkpoint"));
                            map.put("isnew", checkDatas.get(ci).getIsnew());
                            map.put("num", "");
                            map.put("sumNum", "");
                            rows.add(map);
                        }
                    }
                }
                // what=1 is the only message mHandler reacts to. It takes the rows and triggers updateView.
                Message msg=new Message();
                msg.what=1;
                msg.obj=rows;
                mHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Linear search of names. Returns 0 when val matches no entry, and throws NullPointerException
     * when val is null.
     */
    private int getImage(String val) {
        int len=names.length;
        for(int n=0;n<len;n++){
            if(val.equals(names[n])){
                return images[n];
            }
        }
        return 0;
    }
    /**
     * Returns true and records val the first time a name is seen, and false for every repeat until
     * getData clears namelist.
     */
    private boolean getListName(String val){
        if(namelist.contains(val)){
            return false;
        }
        else{
            namelist.add(val);
            return true;
        }
    }

    private void initView(){
        topTitle=(TextView)findViewById(R.id.title);
        backlayout=(RelativeLayout)findViewById(R.id.backlayout);
        listView=(ListView)findViewById(R.id.checklist);
        line=(LinearLayout)findViewById(R.id.line);
        // The header is added before any adapter is set and stays hidden until updateView has
        // rows. It takes list position 0, which the click listener skips.
        headview=LayoutInflater.from(CheckDocListActivity.this).inflate(R.layout.check_doc_list_head, null);
        listView.addHeaderView(headview);
        headview.setVisibility(View.GONE);
        norecord=(TextView)findViewById(R.id.norecord);
        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setFooterViewGone();
        mPullToRefreshView.headerRefreshing(false);     //设置第一次是否刷新
        // The first load runs one second after initView on the main thread.
        // onHeaderRefreshComplete is called right after getData starts its thread, not when the
        // rows arrive.
        mPullToRefreshView.postDelayed(new Runnable() {     //用于刷新时加载数据
            @Override
            public void run() {
                getData();
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
        //注册或绑定监听器
        mPullToRefreshView.setOnHeaderRefreshListener(this);
    }
    /**
     * With at least one row, the list, header and divider are shown and a fresh adapter is bound
     * to dayfeelist. With none, the list is hidden and "暂无记录！" is shown.
     */
    private void updateView(){
        if(dayfeelist.size()>=1){
            listView.setVisibility(View.VISIBLE);
            norecord.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            headview.setVisibility(View.VISIBLE);
            // A new adapter is bound on every load because dayfeelist is a new list object each
            // time, not an update of the one the old adapter holds.
            MyCheckListAdapter adapter=new MyCheckListAdapter(CheckDocListActivity.this, dayfeelist);
            listView.setAdapter(adapter);
        }else{
            listView.setVisibility(View.GONE);
            norecord.setVisibility(View.VISIBLE);
            norecord.setText("暂无记录！");
        }
    }

    public class MyCheckListAdapter extends BaseAdapter{
        private Context mContext;
        /**
         * The adapter keeps the caller's list itself; a reload fills a new list, which becomes
         * dayfeelist and the next adapter's.
         */
        private List<Map<String,Object>> mdayfeelist=new ArrayList<Map<String,Object>>();
        public MyCheckListAdapter(Context c,List<Map<String,Object>> list){
            mContext=c;
            mdayfeelist=list;
        }
        @Override
        public int getCount() {
            return mdayfeelist.size();
        }

        @Override
        public Object getItem(int position) {
            return mdayfeelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row view keeps its CheckListHolder in its tag, so a recycled view skips inflation
         * and findViewById. Every row must have "type", "report", "num", "sumNum" and "checkType"
         * keys, or toString throws.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckListHolder holder;
            if(convertView==null){
                holder=new CheckListHolder();
                convertView=LayoutInflater.from(mContext).inflate(R.layout.check_list_items, null);
                holder.type=(TextView)convertView.findViewById(R.id.type);
                holder.date=(TextView)convertView.findViewById(R.id.checktime);
                holder.keywords=(TextView)convertView.findViewById(R.id.keywords);
                holder.more=(ImageView)convertView.findViewById(R.id.more);
                holder.newmsg=(ImageView)convertView.findViewById(R.id.newmsg);
                holder.num=(TextView)convertView.findViewById(R.id.num);
                holder.sumnum=(TextView)convertView.findViewById(R.id.sumnum);
                holder.checkType=(TextView)convertView.findViewById(R.id.checktype);
                holder.typeLayout=(RelativeLayout)convertView.findViewById(R.id.typelayout);
                convertView.setTag(holder);
            }
            else{
                holder=(CheckListHolder)convertView.getTag();
            }
            holder.type.setText(mdayfeelist.get(position).get("type").toString());
            try {
                // Parse and format round-trip the date. Since parse reads only the leading date, a
                // value such as "yyyy-MM-dd HH:mm" shows just the date part. Text that doesn't
                // start with a date shows as empty.
                holder.date.setText(dateFormat.format(dateFormat.parse(mdayfeelist.get(position).get("checkTime").toString())));
            } catch (ParseException e) {
                holder.date.setText("");
                e.printStackTrace();
            }
            holder.keywords.setText("单号："+mdayfeelist.get(position).get("report").toString());
            if("0".equals(mdayfeelist.get(position).get("isnew"))){
                holder.newmsg.setVisibility(View.VISIBLE);
            }else if("1".equals(mdayfeelist.get(position).get("isnew"))){
                holder.newmsg.setVisibility(View.GONE);
            }
            holder.newmsg.setVisibility(View.GONE);
            // An empty count shows "0". A non-empty sumNum would be shown after it as "/" plus the
            // total.
            if("".equals(mdayfeelist.get(position).get("num").toString())){
                holder.num.setText("0");
            }else{
                holder.num.setText(mdayfeelist.get(position).get("num").toString());
            }
            if("".equals(mdayfeelist.get(position).get("sumNum").toString())){
                holder.sumnum.setText("");
            }else{
                holder.sumnum.setText("/"+mdayfeelist.get(position).get("sumNum").toString());
            }
            holder.checkType.setText(mdayfeelist.get(position).get("checkType").toString());
            // 检验 rows get the message_type background; every other checkType gets doc_long_bg.
            if("检验".equals(mdayfeelist.get(position).get("checkType").toString())){
                holder.typeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.message_type));
            }else{
                holder.typeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.doc_long_bg));
            }

            return convertView;
        }
    }
    /**
     * Caches the child views of one row view so that getView can refill them without looking them
     * up again.
     */
    public class CheckListHolder{
        public TextView type;
        public TextView date;
        public TextView keywords;
        public ImageView more;
        public ImageView newmsg;
        public ImageView error;
        public ImageView image;
        public TextView num;   //数量
        public TextView sumnum;   //总数
        public TextView checkType;
        public RelativeLayout typeLayout;
    }
    private void setListener(){
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button returns RESULT_OK with an empty intent, the same as the back key
                // in onKeyDown.
                Intent intent=new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Position 0 is the header. Tapping the first row (position 1) reads
                // dayfeelist[0].
                if(position!=0){
                    Intent intent=new Intent();
                    // 检查 rows open CheckDetailSecondActivity, and all others open
                    // CheckDetailActivity. Both receive userid, report and type.
                    if("检查".equals(dayfeelist.get(position-1).get("checkType").toString())){
                        intent.setClass(CheckDocListActivity.this, CheckDetailSecondActivity.class);
                    }else{
                        intent.setClass(CheckDocListActivity.this, CheckDetailActivity.class);
                    }
                    Bundle bundle=new Bundle();
                    bundle.putInt("userid", userid);
                    bundle.putString("report", dayfeelist.get(position-1).get("report").toString());
                    bundle.putString("type", dayfeelist.get(position-1).get("type").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) finishes with RESULT_OK; held-key repeats
        // do nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
            Intent intent=new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }
    /**
     * The handler is created with the activity on the main thread, so handleMessage and updateView
     * run there. The unchecked cast relies on getData putting its row list in obj.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dayfeelist=(List<Map<String,Object>>)msg.obj;
                    updateView();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("CheckDocListActivity", "头部加载数据");
                getData();
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
