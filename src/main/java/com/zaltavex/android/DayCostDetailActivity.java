/*
 * Lists the line items of one fee category on one date, taken from stored fee records. initData
 * reads the category name, userid and date from intent extras. getData queries that user's fee
 * records for the date on a worker thread, keeps only sections whose "feeType" field equals the
 * category name, and turns each subsection of those sections into a row map. The thread then posts
 * message 1 to mHandler, which calls setAdapter on the main thread to bind daycostlist or show the
 * empty notice.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FieldData;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayCostDetailActivity extends Activity {
    private String title; //页面标题
    private int userid;
    private TextView topTitle;
    private RelativeLayout backlayout;
    private ListView listView;
    private LinearLayout line;
    private TextView norecord;
    private String timedate;
    /**
     * Rows built by the worker thread and read by the adapter after message 1. Rows are appended,
     * not replaced; getData runs once from onCreate.
     */
    private List<Map<String,String>> daycostlist=new ArrayList<Map<String,String>>();
    private SQLHandle sqlHandle;
    /**
     * Field count of the subsection being read. It is overwritten for each subsection and only
     * used inside that loop.
     */
    public int sslen;
    private View view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_cost_detail);
        initData();
        initView();
        getData();
        setListener();
    }
    /**
     * With extras, "feename" and "timedate" must both be present: trim here throws on a missing
     * date, and title.equals in getData throws on a missing name. Without extras the query uses
     * userid 0 and an empty date.
     */
    private void initData(){
        if(getIntent().getExtras()!=null){
            title=getIntent().getExtras().getString("feename");
            userid=getIntent().getExtras().getInt("userid");
            timedate=getIntent().getExtras().getString("timedate").trim();
        }else{
            title="";
            userid=0;
            timedate="";
        }
    }
    private void getData(){
        sqlHandle=new SQLHandle(DayCostDetailActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> daylist=new ArrayList<String>();
                // The query is narrowed by timedate as well as by userid.
                List<IhealthData> ihealthDatas=sqlHandle.getDataByFunctionId(IhealthConfig.F_FEE, userid,timedate); //查询住院记录费用数据表的数据
                int length=ihealthDatas.size();
                if(length>0){
                    for(int n=0;n<length;n++){
                        FormData formData=JsonUtils.fromJson(ihealthDatas.get(n).getGson(), FormData.class);
                        int size=formData.getSections().size();
                        Log.i("DayCostDetailActivity-->size", String.valueOf(size));
                        for(int i=0;i<size;i++){
                            int len=formData.getSections().get(i).getFields().size();
                            Log.i("DayCostDetailActivity-->len", String.valueOf(len));
                            // A section matches when any of its fields has the text "feeType" and
                            // a value equal to title. Scanning carries on after a match, which
                            // doesn't change the result.
                            boolean isMatch=false;
                            for(int j=0;j<len;j++){
                                if("feeType".equals(formData.getSections().get(i).getFields().get(j).getText())&&title.equals(formData.getSections().get(i).getFields().get(j).getValue())){
                                    isMatch=true;
                                }
                            }
                            // Only the subsections of a matching section become rows, one row
                            // each, keyed by field text with the later value kept on a repeat. The
                            // parent section's own fields are not copied in.
                            if(isMatch){
                                int slen=formData.getSections().get(i).getSections().size();
                                if(slen>0){
                                    for(int m=0;m<slen;m++){
                                        sslen=formData.getSections().get(i).getSections().get(m).getFields().size();
                                        Map<String, String> map=new HashMap<String, String>();
                                        for(int k=0;k<sslen;k++){
                                            FieldData field=formData.getSections().get(i).getSections().get(m).getFields().get(k);
                                            Log.i("DayCostDetailActivity-->getData", field.getText()+"  &&  "+field.getValue());
                                            map.put(field.getText(), field.getValue());
                                        }
                                        daycostlist.add(map);
                                    }
                                }
                            }
                        }
                    }
                }
                // The message carries no payload because the rows are already in daycostlist.
                Message msg=new Message();
                msg.what=1;
                mHandler.sendMessage(msg);
            }
        }).start();
    }
    private void initView(){
        topTitle=(TextView)findViewById(R.id.title);
        // Date, category name and " 费用明细" are joined with no separator between the first two.
        topTitle.setText(timedate+title+" 费用明细");
        backlayout=(RelativeLayout)findViewById(R.id.backlayout);
        listView=(ListView)findViewById(R.id.daycostlist);
        // The header stays hidden until setAdapter runs and takes list position 0.
        view=LayoutInflater.from(DayCostDetailActivity.this).inflate(R.layout.day_cost_detail_head, null);
        view.setVisibility(View.GONE);
        listView.addHeaderView(view);
        line=(LinearLayout)findViewById(R.id.line);
        norecord=(TextView)findViewById(R.id.norecord);

    }
    /**
     * Divider and header are shown first and hidden again only when there are no rows. An adapter
     * is bound in both cases, so an empty list still gets one with count 0.
     */
    private void setAdapter() {
        line.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        Log.i("DayCostDetailActivity-->daycostlist.size()",String.valueOf(daycostlist.size()));
        if(daycostlist.size()<=0){
            line.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            norecord.setVisibility(View.VISIBLE);
            norecord.setText("暂无记录！");
        }
        MyDayCostListAdapter adapter=new MyDayCostListAdapter(DayCostDetailActivity.this, daycostlist);
        listView.setAdapter(adapter);
    }
    public class MyDayCostListAdapter extends BaseAdapter{
        private Context mContext;
        private List<Map<String,String>> mdaycostlist=new ArrayList<Map<String,String>>();
        public MyDayCostListAdapter(Context c,List<Map<String,String>> daycostist){
            mContext=c;
            mdaycostlist=daycostist;
        }
        @Override
        public int getCount() {
            return mdaycostlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mdaycostlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DayCostHolder holder;
            if(convertView==null){
                holder=new DayCostHolder();
                convertView=LayoutInflater.from(mContext).inflate(R.layout.day_cost_detail_list_items, null);
                holder.name=(TextView)convertView.findViewById(R.id.day_cost_name);
                holder.num=(TextView)convertView.findViewById(R.id.day_cost_num);
                holder.fee=(TextView)convertView.findViewById(R.id.day_cost_cost);
                holder.refund=(TextView)convertView.findViewById(R.id.day_cost_refund);
                convertView.setTag(holder);
            }
            else{
                holder=(DayCostHolder)convertView.getTag();
            }
            // A missing key shows as empty text rather than throwing.
            if(mdaycostlist.get(position).get("feeName")!=null){
                holder.name.setText(mdaycostlist.get(position).get("feeName").toString());
            }else{
                holder.name.setText("");
            }
            // The count joins feeNum and unit with no space, so "2" and "盒" give "2盒"; either part
            // may be absent.
            String numText="";
            if(mdaycostlist.get(position).get("feeNum")!=null){
                numText=mdaycostlist.get(position).get("feeNum").toString();
            }
            if(mdaycostlist.get(position).get("unit")!=null){
                numText+=mdaycostlist.get(position).get("unit").toString();
            }
            holder.num.setText(numText);
            if(mdaycostlist.get(position).get("fee")!=null){
                // The fee is shown with a "￥" prefix, so "12.5" becomes "￥12.5".
                holder.fee.setText("￥"+mdaycostlist.get(position).get("fee").toString());
            }else{
                holder.fee.setText("");
            }
            // The view named refund shows the row's "feeType" value.
            if(mdaycostlist.get(position).get("feeType")!=null){
                holder.refund.setText(mdaycostlist.get(position).get("feeType").toString());
            }else{
                holder.refund.setText("");
            }

            return convertView;
        }
    }
    public class DayCostHolder{
        public TextView name;
        public TextView num;
        public TextView fee;
        public TextView refund;
    }
    private void setListener(){
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button returns RESULT_OK with an empty intent, the same as the first
                // back-key press in onKeyDown.
                Intent intent=new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
            Intent intent=new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }
    /**
     * The handler is created with the activity on the main thread, so setAdapter touches the views
     * only there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setAdapter();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
