/*
 * Shows the user's profile: their name, their photo and two grids of followed people built from
 * locally stored form records. onCreate runs initData, getData, initView and setLinstener in that
 * order, because each step reads fields set by the one before it. initData sets uid and name,
 * getData fills foucsmaps, and initView binds the views that the listeners attach to. foucsmaps
 * feeds both grid adapters and the click listeners, and its last entry is always an add cell that
 * opens the add screen or the apply screen, depending on the grid. A new photo can come from the
 * camera or a picker, and onActivityResult saves or shows the returned bitmap.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.util.JsonUtils;
import com.zaltavex.android.util.LocalMeth;
import com.zaltavex.android.util.MTAUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountActivity extends Activity {
	private RelativeLayout backlayout;
	private RelativeLayout changephoto;
	private RelativeLayout changename;
	private TextView username;
	private String name;
	private int uid;
	private GridView myGridView;
	private GridView myGridView_next;
	private ImageView userphoto;
	
	/**
	 * Opened in getData for a single query and closed right after; not used anywhere else in this
	 * class.
	 */
	private SQLHandle sqlHandle;
	
	/**
	 * Parallel to names: the drawable at index i is the icon for the relation at index i. Both
	 * arrays must keep the same length and order, because getImage relies on this.
	 */
	private Integer[] images = {
			R.drawable.gridview_old_man,
			R.drawable.gridview_old_woman,
			R.drawable.gridview_man,
			R.drawable.gridview_leady,
			R.drawable.gridview_leady,
			R.drawable.gridview_man,
			R.drawable.gridview_boy,
			R.drawable.gridview_girl,
			R.drawable.gridview_old_man,
			R.drawable.gridview_old_woman,
	};
	/**
	 * Relation labels, matched exactly against the value of a record's relation field.
	 */
	private String[] names = {"父亲", "母亲", "哥哥", "姐姐", "妹妹", "弟弟", "儿子", "女儿", "爷爷", "奶奶"};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		
		initData();
		getData();
		initView();
		setLinstener();
	}
	
	private void initData(){
		name = IhealthSharePreference.getStringData(this, "username");
		String storedUid = IhealthSharePreference.getStringData(this, "uid");
		// The stored uid must be empty or a decimal integer. Empty maps to 0, and the result is
		// then used for the record query and as the photo key.
		uid = "".equals(storedUid) ? 0 : Integer.parseInt(storedUid);
	}
	
	private void getData(){
		sqlHandle = new SQLHandle(this);
		// Cleared first so that a repeated call rebuilds the list instead of appending a second
		// copy of every person and a second add cell.
		foucsmaps.clear();
		ArrayList<String> strarray = new ArrayList<String>();
		
		// Fetches the records for function id 5002 owned by this uid; each record carries a JSON
		// form in getGson.
		List<IhealthData> data = sqlHandle.getDataByFunctionId(5002, uid, "");
		int size = data.size();
		for(int i = 0;i < size;i++){
			FormData formData = JsonUtils.fromJson(data.get(i).getGson(), FormData.class);
			
			Log.i("IhealthFragmentLeft", size + "  获得的关注人信息  " + data.get(i).getGson());
			// Each section of a form becomes one grid entry, so one record can yield several
			// people.
			int len = formData.getSections().size();
			for(int j = 0;j < len;j++){
				int fieldCount = formData.getSections().get(j).getFields().size();
				Map<String, String> map = new HashMap<String, String>();
				for(int n = 0;n < fieldCount;n++){
					// Keys are field labels and values are field values; a later field with the
					// same label overwrites an earlier one. The adapter reads name, gander and
					// icon, so each section is expected to carry name, gander and relation fields.
					map.put(formData.getSections().get(j).getFields().get(n).getText(), formData.getSections().get(j).getFields().get(n).getValue());
					if("relation".equals(formData.getSections().get(j).getFields().get(n).getText())){
						// The drawable id is stored as a decimal string because the map is
						// String-to-String, and the adapter parses it back. An unknown relation
						// stores "0".
						map.put("icon", getImage(formData.getSections().get(j).getFields().get(n).getValue()) + "");
					}
				}
				foucsmaps.add(map);
			}
		}
		sqlHandle.close();
		// trailing "add" entry shown as the last grid cell
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "");
		map.put("icon", R.drawable.add_foucs_bg + "");
		map.put("gander", "");
		// Added after all people, so it always sits at index size-1, which the adapter and both
		// tap listeners test for.
		foucsmaps.add(map);
	}
	
	/**
	 * Linear search of names for an exact match. For example, 母亲 is at index 1, so the result is
	 * images[1], gridview_old_woman. Returns 0 when nothing matches, and name must not be null.
	 */
	private int getImage(String name){
		int imageid = 0;
		int len = names.length;
		for(int i = 0;i < len;i++){
			if(name.equals(names[i])){
				imageid = images[i];
				break;
			}
		}
		return imageid;
	}
	
	private void initView(){
		Log.i("AccountActivity", "关注人长度：" + foucsmaps.size());
		// Row count is the entry count divided by three, rounded up. For example, 4 entries give
		// 4/3+1 = 2 rows, while 3 entries give 3/3 = 1 row.
		int gridheight;
		if(foucsmaps.size() % 3 > 0){
			gridheight = foucsmaps.size() / 3 + 1;
		}else{
			gridheight = foucsmaps.size() / 3;
		}
		
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		
		changephoto = (RelativeLayout) findViewById(R.id.changephoto);
		changename = (RelativeLayout) findViewById(R.id.changename);
		userphoto = (ImageView) findViewById(R.id.userphoto);
		username = (TextView) findViewById(R.id.username);
		username.setText(name);
		
		myGridView = (GridView) findViewById(R.id.account_gridview);
		myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		MyAccountGridViewAdapter myGridViewAdapter = new MyAccountGridViewAdapter(AccountActivity.this, foucsmaps);
		myGridView.setAdapter(myGridViewAdapter);
		ViewGroup.LayoutParams layoutParams = myGridView.getLayoutParams();
		// Each row gets 35% of the screen width in pixels. On a 1080-px screen that is 378 px per
		// row, so 2 rows make the grid 756 px tall.
		layoutParams.height = (int)(getResources().getDisplayMetrics().widthPixels * 0.35) * gridheight;
		myGridView.setLayoutParams(layoutParams);
		
		myGridView_next = (GridView) findViewById(R.id.account_gridview_next);
		myGridView_next.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A second adapter over the same foucsmaps list, so both grids show the same people and
		// the same trailing add cell.
		MyAccountGridViewAdapter myGridViewAdapter_next = new MyAccountGridViewAdapter(AccountActivity.this, foucsmaps);
		myGridView_next.setAdapter(myGridViewAdapter_next);
		ViewGroup.LayoutParams layoutParams1 = myGridView_next.getLayoutParams();
		layoutParams1.height = (int)(getResources().getDisplayMetrics().widthPixels * 0.35) * gridheight;
		myGridView_next.setLayoutParams(layoutParams1);
		
		// Runs last among the view steps because it writes to userphoto, which is looked up above.
		setPhoto();
	}
	
	private void setLinstener(){
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Hands RESULT_OK with an empty intent back to the caller before closing.
				AccountActivity.this.setResult(RESULT_OK,intent);
				AccountActivity.this.finish();
			}
		});
		
		changephoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends event 8 through MTAUtil, then opens the camera-or-file chooser.
				new MTAUtil(AccountActivity.this).onSendEvent(8);
				showPopup();
			}
		});
		
		changename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends event 7 through MTAUtil before the name screen opens.
				new MTAUtil(AccountActivity.this).onSendEvent(7);
				Intent intent = new Intent(AccountActivity.this, ChangeNameActivity.class);
				startActivity(intent);
			}
		});
		
		myGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final int size = foucsmaps.size();
				// Every cell except the trailing add cell opens a confirmation dialog; a long
				// press on the add cell does nothing.
				if (position < size - 1) {
					// Dialog width is the screen width minus 50 pixels.
					int screenWidth = AccountActivity.this.getResources().getDisplayMetrics().widthPixels - 50;
					View inflate = LayoutInflater.from(AccountActivity.this).inflate(R.layout.dialog_main, null);
					TextView title = (TextView) inflate.findViewById(R.id.dialog_title);
					TextView content = (TextView) inflate.findViewById(R.id.dialog_content);
					
					Button cancel = (Button) inflate.findViewById(R.id.dialog_cancel);
					Button sure = (Button) inflate.findViewById(R.id.dialog_sure);
					
					title.setText("删除关注人");
					content.setText("您确定删除该关注人？");
					
					final Dialog dialog = new Dialog(AccountActivity.this);
					dialog.setContentView(inflate);
					Window dialogwindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogwindow.getAttributes();
					dialogwindow.setGravity(Gravity.CENTER);
					dialogwindow.setBackgroundDrawableResource(android.R.color.transparent);
					lp.width = screenWidth;
					dialogwindow.setAttributes(lp); 
					dialog.show();
					
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					sure.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				return false;
			}
		});
		
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final int size = foucsmaps.size();
				// Only a tap on the trailing add cell reacts, and it opens the add screen.
				if (position == size - 1) {
					Intent intent = new Intent(AccountActivity.this, AddFoucsAccountActivity.class);
					startActivity(intent);
				}
			}
		});
		
		myGridView_next.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final int size = foucsmaps.size();
				// Same last position as in the first grid, but here it opens the apply screen.
				if (position == size - 1) {
					Intent intent = new Intent(AccountActivity.this, ApplyFocusAccountActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	private void showPopup(){
		// Unlike the confirmation dialog, this chooser spans the full screen width.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		View inflate = LayoutInflater.from(this).inflate(R.layout.popupwindow, null);
		RelativeLayout cancel = (RelativeLayout) inflate.findViewById(R.id.pop_cancel);
		Button camerabtn = (Button) inflate.findViewById(R.id.pop_camera);
		Button filebtn = (Button) inflate.findViewById(R.id.pop_file);
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(inflate);
		Window dialogwindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogwindow.getAttributes();
		dialogwindow.setGravity(Gravity.CENTER);
		dialogwindow.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = screenWidth;
		dialogwindow.setAttributes(lp);
		dialog.show();
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		camerabtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Keeps the file returned for the capture, so onActivityResult can read the
				// picture from it when the camera result carries no intent data.
				mCurrentPhotoFile = LocalMeth.getPicFromCapture(AccountActivity.this,String.valueOf(uid));
			}
		});
		
		filebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LocalMeth.getPicFromContent(AccountActivity.this);
			}
		});
	}
	/**
	 * Request codes matched by the switch in onActivityResult.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private File mCurrentPhotoFile;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is ignored, code 3 included.
        if (resultCode != RESULT_OK)
        	return;
        // Code 3 rebinds the views, adapters and photo from the current foucsmaps. getData is not
        // called, so stored records are not read again, and no switch case below matches 3.
        if(requestCode==3){
        	try {
        		initView();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        switch (requestCode) {
                case CAMERA_WITH_DATA:
                	try {
					// With intent data, the bitmap in the data extra is saved under the uid.
					// Without it, the picture is read from mCurrentPhotoFile, scaled by zoomBitmap
					// and set as the photo background.
					if(data!=null){
                            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                            if(bitmap!= null){
                            	LocalMeth.saveMyBitmap(bitmap,AccountActivity.this,String.valueOf(uid));
                            }
					} else {
                        System.out.println("拍照得到的路径："+mCurrentPhotoFile.toString());
                        BitmapDrawable bd = new BitmapDrawable(getResources(), LocalMeth.zoomBitmap(LocalMeth.getImage(mCurrentPhotoFile.toString())));
                        userphoto.setBackgroundDrawable(bd);
				    }
					break;
                    } catch (Exception e) {
						// Any exception in either branch, such as a missing file, ends in this
						// toast.
						Toast.makeText(AccountActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
					}
                	break;
                case PHOTO_PICKED_WITH_DATA:
                	try {
					// The picked content URI is decoded at full size, saved under the uid, then
					// scaled and shown. A stream that fails to decode gives null, and the photo
					// stays unchanged.
					Uri uri=data.getData();
					InputStream in = getContentResolver().openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if(bitmap!=null){
					     LocalMeth.saveMyBitmap(bitmap,AccountActivity.this,String.valueOf(uid));
					     BitmapDrawable bd = new BitmapDrawable(getResources(), LocalMeth.zoomBitmap(bitmap));
					     userphoto.setBackgroundDrawable(bd);
					}
					break;
                    } catch (Exception e) {
					Toast.makeText(AccountActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
				}
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setPhoto(){
		String photoname = IhealthSharePreference.getStringData(this, "photoname");
		// A saved photo is looked for only when the photoname preference is non-empty. A null
		// value also falls to the default, because "".equals(null) is false and the null check
		// then fails. The bitmap itself is looked up by uid, not by photoname.
		if(!"".equals(photoname)&& photoname !=null){
			Bitmap bmp = LocalMeth.getMyBitmap(this,String.valueOf(uid));
			if(bmp == null){
				Toast.makeText(AccountActivity.this, "原文件丢失", Toast.LENGTH_SHORT).show();
				userphoto.setImageResource(R.drawable.gridview_leady);
			}else{
				userphoto.setImageBitmap(LocalMeth.zoomBitmap(bmp));
				// The unscaled bitmap is recycled once the scaled one has been set on the view.
				bmp.recycle();
				System.gc();
			}
		}else{
			userphoto.setImageResource(R.drawable.gridview_leady);
		}
	}
	
	/**
	 * Renders each map as a square icon, a name label and a gender mark. The list is kept by
	 * reference, not copied.
	 */
	public class MyAccountGridViewAdapter extends BaseAdapter
	{
		private Context context;
		private List<Map<String, String>> data;
		
		
		public MyAccountGridViewAdapter(Context context, List<Map<String, String>> data) {
			super();
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int positon) {
			return data.get(positon);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The icon is a square a quarter of the screen width wide, for example 270 px on a
			// 1080-px screen.
			int width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.25);
			
			View inflate = LayoutInflater.from(context).inflate(R.layout.mygridview_items, null);
			inflate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_press_style));
			
			ImageView imageView = (ImageView) inflate.findViewById(R.id.gridview_items_icon);
			ViewGroup.LayoutParams para = imageView.getLayoutParams();
			para.width=width;
			para.height=width;
			imageView.setLayoutParams(para);
			TextView textView = (TextView) inflate.findViewById(R.id.gridview_items_name);
			ImageView genderimg = (ImageView) inflate.findViewById(R.id.gridview_items_gander);
			
			// Every map must have name and gander keys, because toString is called on both. An
			// empty name hides the label, which the add cell relies on.
			if ("".equals(data.get(position).get("name").toString())) {
				textView.setVisibility(View.INVISIBLE);
			} else {
				textView.setTextColor(context.getResources().getColor(android.R.color.black));
				textView.setText(data.get(position).get("name").toString());
			}
			
			// The last position always gets the add style and skips icon parsing, so only that
			// entry may lack a numeric icon.
			if (position == data.size() - 1) {
				imageView.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.gridview_add_style));
			} else {
				// Parses the drawable id stored as text by getData. A relation that matched none
				// of the names gives 0, which sets no background.
				imageView.setBackgroundResource(Integer.parseInt(data.get(position).get("icon").toString()));
			}
			
			// The mark shows only for exactly 男 or 女; any other value, such as the add cell's
			// empty string, hides it.
			if ("男".equals(data.get(position).get("gander").toString())) {
				genderimg.setBackgroundResource(R.drawable.man);
			}else if("女".equals(data.get(position).get("gander").toString())){
				genderimg.setBackgroundResource(R.drawable.woman);
			}else{
				genderimg.setVisibility(View.INVISIBLE);
			}
			return inflate;
		}
	}
	
	/**
	 * Shared by getData, both adapters and the grid listeners. Its initializer runs at
	 * construction, so it exists before onCreate uses it.
	 */
	private List<Map<String, String>> foucsmaps = new ArrayList<Map<String,String>>();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press finishes with RESULT_OK, matching the back control,
		// while auto-repeats do nothing. Every key returns false, so none is reported as handled.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			  Intent intent =new Intent();
			  AccountActivity.this.setResult(RESULT_OK,intent);
			  AccountActivity.this.finish();
		} 
		return false;
	}
}
