/*
 * A side-drawer fragment that shows one of two screens depending on the stored "islogin" flag: a
 * login form, or a logged-in panel with the account holder's name, number and photo. initView
 * picks the screen; it runs from onActivityCreated and again from every onStart, so the panel
 * follows the current preferences each time the fragment returns. A login runs through LoginTask,
 * which posts the padded account number and salted password hash to the token URL. On success it
 * stores the token and user id in C and in IhealthSharePreference, then waits for C.loadMessage to
 * turn true before opening IhealthFragmentActivity. C.loadMessage is the flag this class shares
 * with other code to signal that loading has finished.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.android.base.C;
import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.service.ProgressDialog1;
import com.zaltavex.android.service.UserLoginService;
import com.zaltavex.android.util.HttpHelper;
import com.zaltavex.android.util.JsonUtils;
import com.zaltavex.android.util.LocalMeth;
import com.zaltavex.android.util.MTAUtil;
import com.zaltavex.android.widget.MyGridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

public class IhealthFragmentLeft extends Fragment {
    private EditText username;
    private EditText passwd;
    private Button login;
    private Button register;
    private InputMethodManager imm;

    private CheckBox rememberbox;
    private CheckBox autologinbox;
    private ProgressBar mProgressBar;//进度条调用

    ProgressDialog1 mProgressDialog;
    private MyGridViewAdapter adapter;

    private LinearLayout gridviewlinear;

    private GridView mGridView;

    private ViewGroup.LayoutParams params;

    private RelativeLayout layout;
    /**
     * Rows for the grid adapter; loadPersonData clears it, and setAdapter passes this same list
     * object to MyGridViewAdapter, so item clicks read accountId from whatever rows it holds.
     */
    private  List<Map<String, String>> foucsmaps = new ArrayList<Map<String, String>>();
    private String hy_name ;//post提交的用户名
    private String hy_pw;//post提交的密码
    public int intCounter = 0;

    private long cont=0L;

    private String yc_name;//用于保存到SharePreference里存储的用户名

    private LinearLayout mainlinear;
    private RelativeLayout loginlayout;

    private UserLoginService uls;

    boolean flag=false;
    boolean goflag=false;

    private Dialog mDialog;
    private TextView mBarNum;
    private TextView mBarMsg;
    private Timer timer;

    /**
     * Hashes the login password in LoginTask with the posted user name passed as the salt, so the
     * same password gives a different hash for each account.
     */
    private Md5PasswordEncoder passwordEncoder = new Md5PasswordEncoder();

    int index=0;
    int max=100;

    private String pws;//用户登录后获取的密码
    private String un;//用户登录后获取的ID

    private boolean bro=false;

    private IhealthSharePreference isp;

    private boolean islogin=false;//判断用户是否已登录的标识符值

    private int uid;//已登录用户的ID

    private int hyy=0;

    private LinearLayout personsetting;
    private LinearLayout systemsetting;
    private LinearLayout helpsetting;
    private TextView inpnum;
    private TextView name;
    private ImageView photo;
    private String parersid;//存储在SharePreference里的用户ID值

    /**
     * Field text to field value from the first stored account record; initGridview reads the
     * "name" and "inpNo" keys from it.
     */
    private Map<String, String> personMaps = new HashMap<String, String>();
    private SQLHandle sqlHandle;

    /**
     * Indexed in step with names: entry n of images is the drawable for label n, so both arrays
     * must keep the same length and order.
     */
    private Integer[] images = {R.drawable.gridview_old_man, R.drawable.gridview_old_woman,
            R.drawable.gridview_man, R.drawable.gridview_leady,R.drawable.gridview_leady,
            R.drawable.gridview_man, R.drawable.gridview_boy,R.drawable.gridview_girl,
            R.drawable.gridview_old_man,R.drawable.gridview_old_woman};
    private String[] names = {"父亲", "母亲", "哥哥", "姐姐", "妹妹",
           "弟弟","儿子","女儿",
            "爷爷","奶奶"};

    /**
     * initView must run before setListener, because setListener attaches to the three settings
     * rows that initView looks up at its end.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
        setListener();
    }


    private void initData(){
        isp = new IhealthSharePreference();
        uls = new UserLoginService();

    }

    /**
     * Rebuilds personMaps from the local database for the current uid, so initView must parse uid
     * before calling this.
     */
    private void loadPersonData() {
        sqlHandle = new SQLHandle(getActivity());
        foucsmaps.clear();
        personMaps.clear();
        Log.i("IhealthFragmentleft", "获得的个人信息  "+uid);
        List<IhealthData> llist = new ArrayList<IhealthData>();

        List<IhealthData> pdata = sqlHandle.getDataByFunctionId(IhealthConfig.F_ACCOUNT, uid, "");
        Log.i("IhealthFragmentleft", "获得的个人信息  "+pdata.toString());
        // No stored record leaves personMaps empty, and initGridview then shows blank name and
        // number fields.
        if(pdata.size()>0) {
            FormData headDates = JsonUtils.fromJson(pdata.get(0).getGson(), FormData.class);
            Log.i("IhealthFragmentleft", "获得的个人信息  "+pdata.get(0).getGson());

            // Each field's text becomes a key, so two fields with the same text keep only the
            // later value.
            if (headDates.getFields().size() > 0) {
                int slen = headDates.getFields().size();
                for (int n = 0; n < slen; n++) {
                    personMaps.put(headDates.getFields().get(n).getText(),
                            headDates.getFields().get(n).getValue());

                }
            }

        }
        // The handle is created and closed on every call, so no database connection outlives this
        // method.
        sqlHandle.close();
    }

    /**
     * Chooses the screen from the "islogin" preference, shows one of loginlayout and
     * gridviewlinear and hides the other, and refreshes the islogin field that setListener later
     * checks.
     */
    private void initView(){

        // Read on every call, so a login that sets "islogin" to true shows the panel the next time
        // onStart runs.
        islogin = IhealthSharePreference
                .getBooleanData(getActivity(), "islogin");

        mainlinear = (LinearLayout)getView().findViewById(R.id.main_linear);
        gridviewlinear = (LinearLayout)getView().findViewById(R.id.gridview_linear);
        loginlayout = (RelativeLayout)getView().findViewById(R.id.login_rel);
        System.out.println("是否登录" + islogin);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!islogin){//未登录
            mainlinear.setBackgroundResource(R.drawable.login);
            gridviewlinear.setVisibility(View.GONE);
            loginlayout.setVisibility(View.VISIBLE);
            initLoginView();
            setLoginViewListener();
        }else{//已经登录了
            String s = IhealthSharePreference
                    .getStringData(getActivity(), "uid");
            // A missing uid preference comes back as an empty string and maps to 0; any other
            // stored value must parse as an int.
            if("".equals(s)) {
                uid = 0;
            } else {
                uid = Integer.parseInt(s);
            }
            mainlinear.setBackgroundResource(R.drawable.focus_bg);
            loginlayout.setVisibility(View.GONE);
            gridviewlinear.setVisibility(View.VISIBLE);
            loadPersonData();
            initGridview();
            setAdapter();
            setGridviewListener();
        }

        // These lookups happen for both screens because setListener always attaches to them.
        personsetting = (LinearLayout)getView().findViewById(R.id.personsetting);
        systemsetting = (LinearLayout)getView().findViewById(R.id.systemsetting);
        helpsetting = (LinearLayout)getView().findViewById(R.id.helpsetting);
    }

    /**
     * Prepares the logged-in panel. It needs personMaps filled by loadPersonData and uid set by
     * initView, because setPhoto loads the picture by uid.
     */
    private void initGridview(){
        parersid = IhealthSharePreference
                .getStringData(getActivity(), "parersid");
        mGridView  = (GridView)getView().findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Each column is 30% of the screen width; for example, 1080 px gives (int)(1080 × 0.3) =
        // 324 px.
        int w = (int)(getActivity().getResources().getDisplayMetrics().widthPixels * 0.3);
        mGridView.setColumnWidth(w);

        inpnum = (TextView)getView().findViewById(R.id.accountid);
        name = (TextView)getView().findViewById(R.id.name);
        photo = (ImageView)getView().findViewById(R.id.photo);
        // A non-empty map must hold both "name" and "inpNo", because toString() is called on each
        // value.
        if (personMaps.size() > 0) {
            name.setText(personMaps.get("name").toString());
            inpnum.setText(personMaps.get("inpNo").toString());
        }else{
            name.setText("");
            inpnum.setText("");
        }
        setPhoto();
        layout = (RelativeLayout) getView().findViewById(R.id.rellayout);

    }



    /**
     * Restores the saved credentials into the form when "isremember" is set.
     */
    private void initLoginView(){
        username= (EditText) getView().findViewById(R.id.username);
        username.setInputType(InputType.TYPE_CLASS_PHONE);
        passwd= (EditText) getView().findViewById(R.id.password);
        login = (Button) getView().findViewById(R.id.login);
        register = (Button) getView().findViewById(R.id.register);
        rememberbox = (CheckBox) getView().findViewById(R.id.rememberpw);
        autologinbox = (CheckBox) getView().findViewById(R.id.autologin);
        //记住密码的
        if (IhealthSharePreference.getBooleanData(
                getActivity(), "isremember")) {
            rememberbox.setChecked(true);
            username.setText(IhealthSharePreference
                    .getStringData(getActivity(), "ycname"));
            passwd.setText(IhealthSharePreference
                    .getStringData(getActivity(), "repassword"));

        }
        // Auto-login also ticks the remember box, because an automatic login needs the remembered
        // credentials.
        if (IhealthSharePreference.getBooleanData(
                getActivity(), "isautologin")) {
            autologinbox.setChecked(true);
            rememberbox.setChecked(true);

        }
    }

    private void setAdapter(){

        adapter = new MyGridViewAdapter(getActivity(),foucsmaps);
        mGridView.setAdapter(adapter);
    }

    /**
     * Returns the drawable matched to the first equal label in names, or 0 when nothing matches;
     * for example, the second label gives images[1], gridview_old_woman.
     */
    private int getImage(String val){
        int n = 0;
        int image = 0;
        int len = names.length;
        for(n=0;n<len;n++){
            if(val.equals(names[n])){
                image = images[n];
                break;
            }
        }
        return image;
    }


    private void setGridviewListener(){
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 < 0) {
                    Intent intent = new Intent(getActivity(),
                            IhealthFragmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userid",
                            foucsmaps.get(arg2).get("accountId"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.enter_right_to_left,
                            R.anim.enter_left_to_right);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "暂无数据",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the header opens IhealthFragmentActivity for the stored uid and finishes the
        // host activity, so Back does not come back to it.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),IhealthFragmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userid", IhealthSharePreference
                        .getStringData(getActivity(), "uid"));
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_right_to_left,R.anim.enter_left_to_right);
                getActivity().finish();
            }
        });
    }


    /**
     * Each checkbox writes its preference as soon as it changes; the login click writes both again
     * from their current state.
     */
    private void setLoginViewListener(){
        //记住密码的
        rememberbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    IhealthSharePreference.putBooleanData(
                            getActivity(), "isremember", true);
                } else {
                    IhealthSharePreference.putBooleanData(
                            getActivity(), "isremember", false);
                }
            }
        });
        // 自动登录的
        autologinbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checking auto-login also checks remember, which fires the remember listener and
                // stores "isremember" as true.
                if (isChecked) {
                    rememberbox.setChecked(true);
                    IhealthSharePreference.putBooleanData(
                            getActivity(), "isautologin", true);
                } else {
                    IhealthSharePreference.putBooleanData(
                            getActivity(), "isautologin", false);
                }
            }
        });
        // Collects the trimmed input, saves the checkbox preferences, pads the account number,
        // then starts LoginTask when both fields are non-empty.
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String name=username.getText().toString().trim();
                String pw=passwd.getText().toString().trim();


                // These writes repeat the checkbox listeners so the stored flags match the boxes
                // at the moment of submission.
                if (autologinbox.isChecked()) {
                    // 自动登录
                    IhealthSharePreference.putBooleanData(
                            getActivity(), "isautologin", true);
                } else {
                    IhealthSharePreference.putBooleanData(
                            getActivity(), "isautologin", false);
                }
                if (rememberbox.isChecked()) {
                    // 记住密码
                    IhealthSharePreference.putBooleanData(
                            getActivity(), "isremember", true);
                } else {
                    IhealthSharePreference.putBooleanData(
                            getActivity(), "isremember", false);
                }
                // Keeps the number exactly as typed, because the padded form below is what gets
                // posted but the typed form is what the form restores.
                yc_name = name;
                // 补全住院号前缀
                if (name.length() > 5 && name.length() < 10) {
                    // Lengths 6 to 9 are left-padded to 16 characters: length 7 takes
                    // "0000".substring(1) = "000", giving "001001" + "000" + the 7 digits. Length
                    // 10 gets only the prefix, also 16 characters. Any other length is posted
                    // unchanged.
                    name = "001001" + "0000".substring(name.length() - 6) + name;
                } else if (name.length() == 10) {
                    name = "001001" + name;
                }
                // LoginTask reads hy_name and hy_pw from these fields rather than from its
                // arguments, so they must be set before onLogin.
                hy_name = name;
                hy_pw = pw;
                un = name;
                pws = pw;

                // Hides the keyboard for both fields before a toast or the loading dialog appears.
                imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(passwd.getWindowToken(), 0);


                // Checked after padding; padding never applies to an empty string, so empty input
                // still reaches this toast.
                if ("".equals(name)) {
                    Toast.makeText(getActivity(), "请输入您的住院号！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(pw)) {
                    Toast.makeText(getActivity(), "请输入您的密码！", Toast.LENGTH_SHORT).show();
                } else {
                    // Cleared before the request; the success path later waits in a loop until
                    // this flag turns true again.
                    C.loadMessage = false;
                    onLogin();
                }
            }
        });
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Registration opens LoginActivity without finishing the host activity.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Always returns true, whatever the outcome; the login result arrives later in
     * LoginTask.onPostExecute, and the "1" argument is not read.
     */
    public Boolean onLogin(){
        new LoginTask().execute("1");
        return true;
    }


    /**
     * The account row opens AccountActivity with request code 0, whose RESULT_OK makes
     * onActivityResult reload the photo; the other two rows open their screens whether or not the
     * user is logged in.
     */
    private void setListener(){
        personsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the islogin value cached by the most recent initView rather than reading
                // the preference again.
                if(islogin) {
                    Intent intent = new Intent(getActivity(),
                            AccountActivity.class);
                    startActivityForResult(intent,0);
                }else{
                    Toast.makeText(getActivity(), "您还未登录！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        systemsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoreDetailActivity.class);
                startActivity(intent);
            }
        });
        helpsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HelpDocGridViewActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the loading dialog on the UI thread, posts the credentials on a background thread,
     * then handles the response on the UI thread.
     */
    class LoginTask extends AsyncTask<String, Void, String> {
        private String key_houseName_firstPart = "";
        private String key_houseName_secondPart = "";
        private String key_action = "";
        private String url = "";

        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            List<NameValuePair> params = null;
            BasicNameValuePair uname = null;
            BasicNameValuePair pwd = null;
            BasicNameValuePair clientVersions = null;
            BasicNameValuePair grant_type = null;
            BasicNameValuePair scope = null;
            try {
                IhealthSharePreference.getStringData(
                        getActivity(), "userid");
                String versions = IhealthSharePreference
                        .getStringData(getActivity(), "version");

                Log.i("left登录名与密码---->", "-->"+hy_name);
                // With Spring's Md5PasswordEncoder, the salt is merged with the password before
                // MD5 hex encoding, so the server must check the hash with the same padded user
                // name.
                String passWord = passwordEncoder
                        .encodePassword(hy_pw, hy_name);
                uname = new BasicNameValuePair("username", hy_name);// 接口方法中的用户名
                pwd = new BasicNameValuePair("password", passWord);// 接口方法中的密码
                // Fields for a password-grant token request, with read and write scope and the
                // client version from preferences.
                grant_type = new BasicNameValuePair("grant_type", "password");
                scope = new BasicNameValuePair("scope", "read,write");
                clientVersions = new BasicNameValuePair("version", versions);// 客户端版本号
                params = new ArrayList<NameValuePair>();
                url = C.getTokenUrl();
                params.add(uname);
                params.add(pwd);
                params.add(grant_type);
                params.add(scope);
                params.add(clientVersions);
                // Any exception while building or sending the request gives a null result, which
                // onPostExecute reports as a connection failure.
                result = HttpHelper.invoke(url, params);
            } catch (Exception e) {
                result = null;
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty response dismisses the dialog and sets C.loadMessage back to true,
            // so nothing is left waiting on it.
            if (TextUtils.isEmpty(result)) {
                if (mDialog != null)
                    mDialog.dismiss();
                Toast.makeText(getActivity(), "服务器连接不上！", Toast.LENGTH_SHORT).show();
                C.loadMessage = true;
            } else {
                try {
                    JSONObject jb = new JSONObject(result);
                    // JSONObject.getString throws JSONException when the key is missing, so a
                    // reply without access_token lands in the catch branch and its
                    // wrong-credentials toast.
                    if (jb.getString("access_token") != null) {
                        Toast.makeText(getActivity(), "正在拼命加载中", Toast.LENGTH_SHORT).show();
                        C.access_token=jb.getString("access_token");
                        C.uid=jb.getString(IhealthConfig.KEY_UID);
                        // The user id goes under both "userid" and "uid"; initView, the header
                        // click and the final hand-off all read "uid".
                        IhealthSharePreference.putStringData(
                                getActivity(), "userid", C.uid);
                        IhealthSharePreference.putStringData(
                                getActivity(), "uid", C.uid);
                        // The credentials are saved if either box is checked or the "isremember"
                        // preference is already set, so any one of the three is enough.
                        if (autologinbox.isChecked()) {
                            IhealthSharePreference.putStringData(
                                    getActivity(), "ycname", yc_name);
                            IhealthSharePreference.putStringData(
                                    getActivity(), "rename", C.uid);
                            IhealthSharePreference.putStringData(
                                    getActivity(), "repassword", hy_pw);

                        }
                        if (rememberbox.isChecked()) {
                            IhealthSharePreference.putStringData(
                                    getActivity(), "ycname", yc_name);
                            IhealthSharePreference.putStringData(
                                    getActivity(), "rename", C.uid);
                            IhealthSharePreference.putStringData(
                                    getActivity(), "repassword", hy_pw);

                        }
                        if (IhealthSharePreference.getBooleanData(
                                getActivity(), "isremember")) {
                            IhealthSharePreference.putStringData(
                                    getActivity(), "ycname", yc_name);
                            IhealthSharePreference.putStringData(
                                    getActivity(), "rename", C.uid);
                            IhealthSharePreference.putStringData(
                                    getActivity(), "repassword", hy_pw);

                        }
                        // 启动后台服务
                        Intent intent = new Intent(getActivity(),UserLoginService.class);
                        getActivity().startService(intent);
                        Log.i("UserLoginService---->", "access_token-->"+C.access_token);

                        MTAUtil mtaUtil = new MTAUtil(getActivity());
                        mtaUtil.onSendEvent(1);
                        mtaUtil.onSendLoginAndDownLoadEvent(C.uid, 0);
                        // Setting "islogin" here makes the next initView show the logged-in panel
                        // instead of the form.
                        IhealthSharePreference.putBooleanData(
                                getActivity(), "islogin", true);

                        // Compares the typed password with the literal initial password and
                        // reminds the user to change it.
                        if("111111".equals(hy_pw)){
                            Toast.makeText(getActivity(), "请及时修改密码，谨慎使用初始密码！", Toast.LENGTH_SHORT).show();
                        }
                        // Checks C.loadMessage every 500 ms until it turns true, then dismisses
                        // the dialog, opens IhealthFragmentActivity with the stored uid, and
                        // finishes the host activity.
                        new Thread(new Runnable() {
                            public void run() {
                                while (true) {
                                    if(C.loadMessage){
                                        break;
                                    }else{
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (mDialog != null)
                                    mDialog.dismiss();
                                Intent inte = new Intent();
                                inte.setClass(getActivity(),
                                        IhealthFragmentActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString(
                                        "userid",
                                        IhealthSharePreference
                                                .getStringData(
                                                        getActivity(),
                                                        "uid"));
                                inte.putExtras(bundle);
                                startActivity(inte);
                                getActivity().overridePendingTransition(
                                        R.anim.enter_right_to_left,
                                        R.anim.enter_left_to_right);
                                getActivity().finish();
                            }
                        }).start();
                   }else{
                        Toast.makeText(getActivity(), "用户名或密码错误！", Toast.LENGTH_SHORT).show();
                    }
                    // Set after either outcome of a parsed response, but not on a JSON failure or
                    // an empty response.
                    goflag=true;
                } catch (JSONException e) {
                    // Any JSON parse failure, including a missing access_token, is shown as wrong
                    // credentials and releases C.loadMessage.
                    if (mDialog != null)
                        mDialog.dismiss();
                    Toast.makeText(getActivity(), "用户名或密码错误！", Toast.LENGTH_SHORT).show();
                    C.loadMessage = true;
                    e.printStackTrace();
                }
                }
            }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up before the request
         * leaves.
         */
        @Override
        protected void onPreExecute() {
            onLoad();
            super.onPreExecute();
        }

    }

    /**
     * Marks loading as started and shows the blocking progress dialog.
     */
    public void onLoad(){
        flag=true;
        showDialog();
    }

    /**
     * The drawer root is inflated without attaching to the container and given a fixed width below
     * the screen width.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ihealth_fragment_left, container, false);

        // 90% of the screen width; for example, 1080 px gives 972 px, with the height filling the
        // parent.
        int w = (int)(getActivity().getResources().getDisplayMetrics().widthPixels * 0.9);
        v.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs initView every time the fragment starts, so on first display it runs twice: once from
     * onActivityCreated and once here.
     */
    @Override
    public void onStart() {

        initView();
        super.onStart();
    }

    /**
     * Any RESULT_OK reloads the photo without checking the request code; only the AccountActivity
     * launch uses startActivityForResult here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==Activity.RESULT_OK){
            Log.i("IhealthFragmentLeft", "更新头像");
            setPhoto();
        }
    }

    /**
     * Falls back to the gridview_leady drawable when no photo name is stored or the file cannot be
     * loaded; otherwise it shows a zoomed bitmap read for the current uid.
     */
    private void setPhoto() {
        String name = IhealthSharePreference.getStringData(getActivity(), "photoname");
        // "".equals(name) returns false for null, so the null test after it is still reached and
        // no exception is thrown.
        if("".equals(name) || name ==null){
            photo.setImageResource(R.drawable.gridview_leady);
        }else{
            // The file is found by the uid, not by the stored photo name; the name only decides
            // whether to look for it.
            Bitmap bitmap = LocalMeth.getMyBitmap(getActivity(),String.valueOf(uid));
            if(bitmap == null){
                Toast.makeText(getActivity(), "原文件丢失", Toast.LENGTH_SHORT).show();
                photo.setImageResource(R.drawable.gridview_leady);
            }else{
                // The source bitmap is recycled straight after zooming, so zoomBitmap must return
                // a separate bitmap for the ImageView to keep drawing.
                photo.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
                bitmap.recycle();
                System.gc();
            }
        }
    }


    /**
     * Builds a centred, non-cancelable loading dialog into mDialog; only code can close it,
     * through the failure paths, the waiting thread, or the timer handler.
     */
    private void showDialog(){
        // 50 px narrower than the screen; for example, 1080 px gives a 1030 px dialog.
        int w = getResources().getDisplayMetrics().widthPixels-50;
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.load_data_item, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.dialog_layout);
        mBarNum = (TextView) view.findViewById(R.id.number);
        mBarMsg = (TextView) view.findViewById(R.id.message);
        mBarNum.setText("0%");
        mBarMsg.setText("数据正在努力加载中...");
        mBarNum.setVisibility(View.GONE);

        mDialog = new Dialog(getActivity());
        mDialog.setContentView(view);
        // With both touch-outside and Back disabled, the user cannot leave the dialog while the
        // login is in progress.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        lp.width = w;
        dialogWindow.setAttributes(lp);
        mDialog.show();
        // This layout is the local view from the dialog, not the field; attaching a listener makes
        // the view clickable again, so the empty listener takes in taps on the dialog's own
        // layout.
        layout.setClickable(false);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    // ****************************定时器*******************
    protected static final int GUI_STOP_NOTIFIER = 0x108;
    protected static final int GUI_THREADING_NOTIFIER = 0x109;

    private int count = 0;

    /**
     * Posts a what=0 message carrying mDialog to the handler after 500 ms, then once every second
     * until the handler cancels the timer.
     */
    private void startProgressTimer() {
        timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message m = new Message();
                m.what = 0;
                m.obj = mDialog;
                handler.sendMessage(m);
            }
        };
        timer.schedule(task, 500, 1000);
    }

    /**
     * Created on the fragment's thread, so each message from the timer thread is handled on that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each tick reads the shared flag; when it is true the timer stops and the
                    // dialog passed in msg.obj is dismissed.
                    boolean loadmsg = C.loadMessage;
                    count++;
                    Log.i("IhealthFragmentLeft", "计数：" + String.valueOf(count) + " &&是否加载完：" + loadmsg);
                    if (loadmsg) {
                        timer.cancel();
                        ((Dialog) msg.obj).dismiss();
                    } else {
                        // The displayed percentage is capped: tick 57 shows "57%", and tick 101 or
                        // any later tick shows "100%".
                        if (count > 100) {
                            mBarNum.setText("100%");
                        } else {
                            mBarNum.setText(String.valueOf(count) + "%");
                        }
                        mBarNum.invalidate();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    // ****************************定时器*******************
}
