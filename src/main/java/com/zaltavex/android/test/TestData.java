/*
 * Seeds a local database with three sample records for one sample user: an account profile, a
 * daily fee breakdown and a lab report, each stored as a JSON tree of sections and fields. It then
 * records that user's id and name in shared preferences. The constructor keeps a Context. setData
 * reads a boolean preference and, only when it is false, opens an SQLHandle, builds the record
 * list, saves it in one call and closes the handle. The uid and username preferences are written
 * whether or not any records were inserted.
 */
package com.zaltavex.android.test;

import android.content.Context;
import android.util.Log;

import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds every record in memory and hands the whole list to SQLHandle.saveData at once, so nothing
 * is saved unless all three records were built without an exception.
 */
public class TestData
{
    /**
     * Set once by the constructor and passed to every preference call and to the SQLHandle
     * constructor.
     */
    private Context mContext = null;
    /**
     * Assigned only inside the insert branch of setData and closed there after saving; the else
     * branch never touches it.
     */
    private SQLHandle handle = null;
    public TestData(Context context)
    {
        mContext = context;
    }

    /**
     * Writes sample records into the local database unless the "nofirst" flag is set,
     * then stores the sample user's id and name.
     */
    public void setData()
    {
        // A true value for the nofirst key skips insertion and only logs, while false takes the
        // branch that builds and saves the records.
        boolean isFirst = IhealthSharePreference.getBooleanData(mContext, "nofirst");
        if (!isFirst)
        {
            // Opened here rather than in the constructor, so the database is touched only when
            // records will be written.
            handle = new SQLHandle(mContext);
            Log.i("TestData", "\u5b58\u5165\u6570\u636e");
            List<IhealthData> datas = new ArrayList<IhealthData>();

            // Patient profile record
            IhealthData info = new IhealthData();
            // Each record pairs a function id from IhealthConfig with uid 1000 and a JSON body;
            // the same 1000 appears as accountId inside this body and is written to the uid
            // preference at the end.
            info.setFunctionId(IhealthConfig.F_ACCOUNT);
            info.setUid(1000);
            // The other two records use a yyyy-MM-dd string, but this dateTime is a millisecond
            // timestamp in string form.
            info.setDateTime("1400472136000");
            info.setIsnew(0);
            // Left empty because only the lab record carries a report number.
            info.setReport("");
            // The JSON has an empty sections array and a flat fields list of value/text pairs; the
            // last six fields, from weigut to infection, carry empty values.
            String gson = "{\"sections\":[],\"fields\":[{\"value\":\"\u672c\u4eba\",\"text\":\"userType\"},{\"value\":\"1000\",\"text\":\"accountId\"},{\"value\":\"\u6a21\u62df\",\"text\":\"name\"},{\"value\":\"\u8eab\u4efd\u8bc1\",\"text\":\"parpers\"},{\"value\":\"13900000000\",\"text\":\"phoneNum\"},{\"value\":\"22\",\"text\":\"age\"},{\"value\":\"\u5973\",\"text\":\"gander\"},{\"value\":\"1992-02-01 00:00:00.0\",\"text\":\"birthday\"},{\"value\":\"\u793a\u4f8b\u8bca\u6240\",\"text\":\"hospital\"},{\"value\":\"\u4ea7\u79d1\",\"text\":\"room\"},{\"value\":\"010000\",\"text\":\"bed\"},{\"value\":\"\u5b5539\u5468\",\"text\":\"diaganosis\"},{\"value\":\"\u5f20\u4e09\",\"text\":\"doctor\"},{\"value\":\"2014-05-17 06:41:50.0\",\"text\":\"enterTime\"},{\"value\":\"0000245457\",\"text\":\"inpNo\"},{\"value\":\"0010010000245457\",\"text\":\"parpersId\"},{\"value\":\"\",\"text\":\"weigut\"},{\"value\":\"\",\"text\":\"height\"},{\"value\":\"\",\"text\":\"bloodType\"},{\"value\":\"\",\"text\":\"allergicList\"},{\"value\":\"\",\"text\":\"Sysntrophus\"},{\"value\":\"\",\"text\":\"infection\"}]}";
            info.setGson(gson);
            datas.add(info);
            IhealthData info2 = new IhealthData();

            // Daily fee record
            info2.setFunctionId(IhealthConfig.F_FEE);
            info2.setUid(1000);
            // The same day string appears as feeDate inside the fee JSON below.
            info2.setDateTime("2014-05-17");
            info2.setIsnew(0);
            info2.setReport("");
            // Top-level sections are fee categories, each with item sections holding feeName,
            // feeNum, unit and fee, plus a category total in its own fields. For example, 1 + 3.82
            // = 4.82 and 12 + 10 + 15 = 37. The six category totals 4.82 + 37 + 52.5 + 3 + 79 + 2
            // add up to the top-level sumFee and fee of 178.32.
            String feeJson = "{\"sections\":[{\"sections\":[{\"sections\":[],\"fields\":[{\"value\":\"\u4e00\u6b21\u6027\u4f7f\u7528\u5f15\u6d41\u888b\",\"text\":\"feeName\"},{\"value\":\"1\",\"text\":\"feeNum\"},{\"value\":\"\u4e2a\",\"text\":\"unit\"},{\"value\":\"1\",\"text\":\"fee\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u4e00\u6b21\u6027\u533b\u7528\u57ab\",\"text\":\"feeName\"},{\"value\":\"1\",\"text\":\"feeNum\"},{\"value\":\"\u6761\",\"text\":\"unit\"},{\"value\":\"3.82\",\"text\":\"fee\"}]}],\"fields\":[{\"value\":\"4.82\",\"text\":\"fee\"},{\"value\":\"\u533b\u6750\u8d39\",\"text\":\"feeType\"}]},{\"sections\":[{\"sections\":[],\"fields\":[{\"value\":\"\u2161\u7ea7\u62a4\u7406\",\"text\":\"feeName\"},{\"value\":\"1\",\"text\":\"feeNum\"},{\"value\":\"\u65e5\",\"text\":\"unit\"},{\"value\":\"12\",\"text\":\"fee\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u966a\u62a4\u7ba1\u7406\u8d39\",\"text\":\"feeName\"},{\"value\":\"2\",\"text\":\"feeNum\"},{\"value\":\"\u65e5\",\"text\":\"unit\"},{\"value\":\"10\",\"text\":\"fee\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u65b0\u751f\u513f\u62a4\u7406\",\"text\":\"feeName\"},{\"value\":\"1\",\"text\":\"feeNum\"},{\"value\":\"\u65e5\",\"text\":\"unit\"},{\"value\":\"15\",\"text\":\"fee\"}]}],\"fields\":[{\"value\":\"37\",\"text\":\"fee\"},{\"value\":\"\u62a4\u7406\u8d39\",\"text\":\"feeType\"}]},{\"sections\":[{\"sections\":[],\"fields\":[{\"value\":\"\u6bcd\u5a74\u540c\u5ba4\u4e09\u4eba\u95f4\",\"text\":\"feeName\"},{\"value\":\"1\",\"text\":\"feeNum\"},{\"value\":\"\u5e8a\u65e5\",\"text\":\"unit\"},{\"value\":\"52.5\",\"text\":\"fee\"}]}],\"fields\":[{\"value\":\"52.5\",\"text\":\"fee\"},{\"value\":\"\u5e8a\u4f4d\u8d39\",\"text\":\"feeType\"}]},{\"sections\":[{\"sections\":[],\"fields\":[{\"value\":\"\u4f4f\u9662\u8bca\u5bdf\u8d39\",\"text\":\"feeName\"},{\"value\":\"1\",\"text\":\"feeNum\"},{\"value\":\"\u5e8a\u65e5\",\"text\":\"unit\"},{\"value\":\"3\",\"text\":\"fee\"}]}],\"fields\":[{\"value\":\"3\",\"text\":\"fee\"},{\"value\":\"\u8bca\u5bdf\u8d39\",\"text\":\"feeType\"}]},{\"sections\":[{\"sections\":[],\"fields\":[{\"value\":\"\u65b0\u751f\u513f\u76d1\u6d4b\",\"text\":\"feeName\"},{\"value\":\"6\",\"text\":\"feeNum\"},{\"value\":\"\u5c0f\u65f6\",\"text\":\"unit\"},{\"value\":\"48\",\"text\":\"fee\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u9759\u8109\u8f93\u6db2(\u81ea\u7b2c\u4e8c\u74f6\u8d77\u52a0\u6536)\",\"text\":\"feeName\"},{\"value\":\"3\",\"text\":\"feeNum\"},{\"value\":\"\u6b21\",\"text\":\"unit\"},{\"value\":\"3\",\"text\":\"fee\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u9759\u8109\u8f93\u6db2\",\"text\":\"feeName\"},{\"value\":\"3\",\"text\":\"feeNum\"},{\"value\":\"\u6b21\",\"text\":\"unit\"},{\"value\":\"18\",\"text\":\"fee\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u9634\u9053\u704c\u6d17\u4e0a\u836f\",\"text\":\"feeName\"},{\"value\":\"1\",\"text\":\"feeNum\"},{\"value\":\"\u6b21\",\"text\":\"unit\"},{\"value\":\"10\",\"text\":\"fee\"}]}],\"fields\":[{\"value\":\"79\",\"text\":\"fee\"},{\"value\":\"\u6cbb\u7597\u8d39\",\"text\":\"feeType\"}]},{\"sections\":[{\"sections\":[],\"fields\":[{\"value\":\"\u5783\u573e\u5904\u7f6e\u8d39\",\"text\":\"feeName\"},{\"value\":\"1\",\"text\":\"feeNum\"},{\"value\":\"\u6b21\",\"text\":\"unit\"},{\"value\":\"2\",\"text\":\"fee\"}]}],\"fields\":[{\"value\":\"2\",\"text\":\"fee\"},{\"value\":\"\u5176\u4ed6\u8d39\",\"text\":\"feeType\"}]}],\"fields\":[{\"value\":\"8100\",\"text\":\"advanceFee\"},{\"value\":\"178.32\",\"text\":\"sumFee\"},{\"value\":\"7321.68\",\"text\":\"surplusFund\"},{\"value\":\"178.32\",\"text\":\"fee\"},{\"value\":\"2014-05-17\",\"text\":\"feeDate\"}]}";
            info2.setGson(feeJson);
            datas.add(info2);

            IhealthData info3 = new IhealthData();

            // Lab report record
            info3.setFunctionId(IhealthConfig.F_TEST);
            info3.setUid(1000);
            info3.setDateTime("2014-05-17");
            info3.setIsnew(0);
            // The report value equals the reportNum field inside the JSON below, which ties the
            // record to that report.
            info3.setReport("20140517G0030021");
            // Eight item sections each carry CheckName, result, standard and a one-letter status
            // of z or h; the three items marked h match the top-level num field of 3, and the
            // remaining top-level fields hold the report's metadata and dates.
            String sysntrophusJson = "{\"sections\":[{\"sections\":[],\"fields\":[{\"value\":\"\u4e59\u809d\u8868\u9762\u6297\u539f\",\"text\":\"CheckName\"},{\"value\":\"\u9634\u6027\",\"text\":\"result\"},{\"value\":\"\u9634\u6027\",\"text\":\"standard\"},{\"value\":\"z\",\"text\":\"status\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u4e59\u809d\u8868\u9762\u6297\u4f53\",\"text\":\"CheckName\"},{\"value\":\"\u9633\u6027IU/L\",\"text\":\"result\"},{\"value\":\"\u9634\u6027\",\"text\":\"standard\"},{\"value\":\"h\",\"text\":\"status\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u4e59\u809de\u6297\u539f\",\"text\":\"CheckName\"},{\"value\":\"\u9634\u6027COI\",\"text\":\"result\"},{\"value\":\"\u9634\u6027\",\"text\":\"standard\"},{\"value\":\"z\",\"text\":\"status\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u4e59\u809de\u6297\u4f53\",\"text\":\"CheckName\"},{\"value\":\"\u9633\u6027COI\",\"text\":\"result\"},{\"value\":\"\u9634\u6027\",\"text\":\"standard\"},{\"value\":\"h\",\"text\":\"status\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u4e59\u809d\u6838\u5fc3\u6297\u4f53\",\"text\":\"CheckName\"},{\"value\":\"\u9633\u6027COI\",\"text\":\"result\"},{\"value\":\"\u9634\u6027\",\"text\":\"standard\"},{\"value\":\"h\",\"text\":\"status\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u4e59\u809d\u75c5\u6bd2\u524dS1\u6297\u539f\",\"text\":\"CheckName\"},{\"value\":\"\u9634\u6027\",\"text\":\"result\"},{\"value\":\"\u9634\u6027\",\"text\":\"standard\"},{\"value\":\"z\",\"text\":\"status\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u4e19\u809d\u6297\u4f53\",\"text\":\"CheckName\"},{\"value\":\"\u9634\u6027\",\"text\":\"result\"},{\"value\":\"\u9634\u6027\",\"text\":\"standard\"},{\"value\":\"z\",\"text\":\"status\"}]},{\"sections\":[],\"fields\":[{\"value\":\"\u4e19\u809d\u6838\u5fc3\u6297\u539f\",\"text\":\"CheckName\"},{\"value\":\"\u9634\u6027\",\"text\":\"result\"},{\"value\":\"\u9634\u6027\",\"text\":\"standard\"},{\"value\":\"z\",\"text\":\"status\"}]}],\"fields\":[{\"value\":\"\u8840\u6db2\",\"text\":\"type\"},{\"value\":\"20140517G0030021\",\"text\":\"reportNum\"},{\"value\":\"\u674e\u56db\",\"text\":\"sender\"},{\"value\":\"\u738b\u4e94\",\"text\":\"checker\"},{\"value\":\"\u8d75\u516d\",\"text\":\"reCheck\"},{\"value\":\"2014-05-17\",\"text\":\"reportTime\"},{\"value\":\"2014-05-17\",\"text\":\"recordTime\"},{\"value\":\"2014-05-17\",\"text\":\"checkTime\"},{\"value\":\"3\",\"text\":\"num\"}]}";
            info3.setGson(sysntrophusJson);
            datas.add(info3);
            // All three records go to the database in one saveData call, and the handle is closed
            // straight after it.
            handle.saveData(datas);
            handle.close();
        }
        else
        {
            Log.i("TestData",
                    "\u6570\u636e\u5e93\u5df2\u5b58\u5728\u6570\u636e\uff0c\u65e0\u9700\u518d\u6b21\u586b\u5165\u6570\u636e");
        }
        // Runs on both branches, so the sample uid and username are stored even when insertion was
        // skipped; 1000 + "" turns the int into the string "1000" that putStringData takes.
        IhealthSharePreference.putStringData(mContext, "uid", 1000 + "");
        // The stored username is the same string as the name field in the profile JSON above.
        IhealthSharePreference.putStringData(mContext, "username", "\u6a21\u62df");
    }
}
