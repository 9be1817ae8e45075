/*
 * Shows a list of contact records loaded from a preference cache of server-side contact records,
 * and in the background copies phone and SIM contacts into a second preference cache keyed by
 * phone number. onCreate reads the server cache into mContactInfoList, which the adapter shares
 * and renders, then starts AsyncSaveAllLocalPhoneInfoToCaches, which calls getAllLocalPhoneInfo to
 * merge getPhoneContacts and getSIMContacts. Both caches store each record as JSON through
 * JsonHelper under its number. Other helpers merge new records without duplicate numbers, build
 * 11-digit upload records with encoded names, and write server records back to their cache.
 */
package com.melneza.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.dialog.DialogHelper;
import com.melneza.interfaces.ExecuteResultListener;
import com.melneza.model.ContactInfo;
import com.melneza.model.ContactsListItemViewHolder2;
import com.melneza.model.PhoneInfo;
import com.melneza.model.ResultObj;
import com.melneza.utils.AnimationHelper;
import com.melneza.utils.EMLog;
import com.melneza.utils.JsonHelper;
import com.melneza.utils.PhoneHelper;
import com.melneza.utils.PreferenceHelper;
import com.melneza.utils.UnicodeConverter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通讯录
 */
public class AddressListActivity extends BaseActivity implements android.view.View.OnClickListener {
	
    private static final int REQUEST_TO_BE_FRIEND_CODE = 1001;
    private TextView tvTitle;
    private View vBack;
    private Animation mAnimation;
    private LayoutInflater mInflater;
    
    private ListView lvCommonList;
    private ContactInfoListAdapter mContactAdapter;
    private String mHash = "";
    
    //你可能感兴趣的人列表。
    List<ContactInfo> mContactInfoList = new ArrayList<ContactInfo>();

    //邀请好友的结果回调。
    private ExecuteResultListener inviteFriendExecuteResultListener = new ExecuteResultListener() {
        @Override
        public void success(Object obj) {
            DialogHelper.getInstance(AddressListActivity.this)
                    .showToastLong("邀请信息已成功发送");
        }

        @Override
        public void failure(Object obj) {
            // A null result object gives an empty reason, so the toast text simply ends after the
            // comma instead of showing null.
            String s = obj == null ? "" : obj.toString();
            DialogHelper.getInstance(AddressListActivity.this)
                    .showToastLong("邀请信息已发送失败，" + s);
        }
    };

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_addresslist);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // lvCommonList is only assigned in initViews, so initViews must have run inside
            // super.onCreate before the adapter is attached to it below.
            super.onCreate(savedInstanceState);

            // This one alpha animation is shared and played on every tapped view in the click
            // handlers of this screen.
            this.mAnimation = AnimationHelper.getNormalAlphaAnimation(this);
            this.mInflater = LayoutInflater.from(this);

            //你可能感兴趣的人，从本地缓存读取。
            this.mContactInfoList = this.getAllServerContactInfoFromCaches(this);
            // getAllServerContactInfoFromCaches returns an empty list rather than null on an empty
            // cache, so the adapter is attached even with nothing to show; a cache read failure
            // throws into the catch below and skips both the adapter and the background save.
            if (this.mContactInfoList != null)
            {
            	// The adapter keeps a reference to this same list object, so records later
            	// appended to mContactInfoList appear in it once it is notified.
            	this.mContactAdapter = new ContactInfoListAdapter(this.mContactInfoList);
            	lvCommonList.setAdapter(this.mContactAdapter);
            }
            
            //获取并保存所有本地通讯录列表。
            AsyncSaveAllLocalPhoneInfoToCaches asyncSaveAllLocalPhoneInfoToCaches 
            		= new AsyncSaveAllLocalPhoneInfoToCaches ( this );
            // The single empty-string argument is not read by doInBackground; the task reads and
            // caches contacts off the main thread and returns nothing.
            asyncSaveAllLocalPhoneInfoToCaches.execute( new String[] { "" });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
	protected void initViews() {
		// vBack is the view onClick compares against to close the screen.
		vBack = this.findViewById(R.id.titleact1_llyt_back);
		tvTitle = (TextView) this.findViewById(R.id.titleact1_tv_title);
		lvCommonList = (ListView) this.findViewById(R.id.commonlist);
		
		vBack.setOnClickListener(this);
		tvTitle.setText("通讯录朋友");
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
	}

//=======================================
//方法作用：获取手机通话录联系人姓名、电话号码（包括通话录、SIM卡）
//=======================================
	
	/**
	 * 获取联系人姓名、电话号码(手机通讯录联系人)
	 */
	private List<PhoneInfo> getPhoneContacts() {

		// Any exception while querying is printed and the rows gathered up to that point are still
		// returned.
		List<PhoneInfo> phoneInfoList = new ArrayList<PhoneInfo>();

		try {

			// 获取手机联系人
			String[] PHONES_PROJECTION = new String[] { "display_name", "data1", "photo_id", "contact_id", "sort_key" };
			ContentResolver resolver = getContentResolver();
			// No selection or sort order is given, so every phone data row is read and a contact
			// with several numbers yields one PhoneInfo per number; the cursor indexes below
			// follow the projection order: 0 name, 1 number, 2 photo id, 3 contact id, 4 sort key.
			Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {

					// 得到手机号码
					String number = phoneCursor.getString(1);
					// Rows without a number are dropped, since the number later serves as the
					// cache key.
					if (TextUtils.isEmpty(number)) {
						continue;
					}

					// 得到联系人名称
					String name = phoneCursor.getString(0);

					// 得到联系人头像ID
					Long photoid = phoneCursor.getLong(2);

					// 得到联系人ID
					Long contactid = phoneCursor.getLong(3);

					// 得到联系人分组
					String sortKey = phoneCursor.getString(4);


					// 联系人名称和号码
					PhoneInfo phoneInfo = new PhoneInfo();
					phoneInfo.name = name;
					phoneInfo.contactId = contactid;
					phoneInfo.number = number;
					phoneInfo.photoId = photoid;
					phoneInfo.sortKey = sortKey;

					phoneInfoList.add(phoneInfo);
				}

				phoneCursor.close();
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return phoneInfoList;
	}

	/**
	 * 得到手机SIM卡联系人姓名和号码（直接从SIM卡中读取）。
	 */
	private List<PhoneInfo> getSIMContacts() {

		List<PhoneInfo> phoneInfoList = new ArrayList<PhoneInfo>();

		try {

			// Without a usable SIM card no query is made and the returned list stays empty.
			boolean isCanUse = PhoneHelper.isSimCardCanUse(this);
			if (isCanUse) {
				// 获取SIM卡的所有联系人。
				ContentResolver resolver = getContentResolver();
				String[] PHONES_PROJECTION = new String[] { "display_name", "data1", "photo_id", "contact_id", "sort_key" };
				Uri uri = Uri.parse("content://icc/adn");
				Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);

				if (phoneCursor != null) {
					while (phoneCursor.moveToNext()) {

						// 得到手机号码
						String number = phoneCursor.getString(1);
						if (TextUtils.isEmpty(number)) {
							continue;
						}

						// 得到联系人名称
						String name = phoneCursor.getString(0);

						// 得到联系人分组
						String sortKey = phoneCursor.getString(4);


						// 联系人名称和号码
						PhoneInfo phoneInfo = new PhoneInfo();
						phoneInfo.number = number;
						phoneInfo.name = name;
						phoneInfo.sortKey = sortKey;

						phoneInfoList.add(phoneInfo);
					}
					phoneCursor.close();
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return phoneInfoList;
	}

	/**
	 * 刷新ContactInfoList，在添加之前对ContactInfoList中数据进行一次过滤，去掉重复。
	 * @param currentContactInfoList
	 */
	private void refreshContactInfoList(List<ContactInfo> currentContactInfoList)
	{
		// A null input leaves mContactInfoList untouched.
		if (currentContactInfoList == null)
		{
			return;
		}
		else
		{
			if (this.mContactInfoList == null)
			{
				this.mContactInfoList = new ArrayList<ContactInfo>();
            }
			
			for(ContactInfo newContactInfo : currentContactInfoList)
			{
				// Each accepted record is appended before the next one is checked, so duplicates
				// inside currentContactInfoList are dropped too and the first record for a number
				// wins; existing entries are never replaced.
				if (isExistPhone(newContactInfo.num, this.mContactInfoList) == false)
				{
					this.mContactInfoList.add(newContactInfo);
				}
			}
		}
	}
	
	/**
	 * 判断是否已存在指定电话号码
	 * @param phoneNum
	 * @param contactInfoList
	 * @return
	 */
	private boolean isExistPhone(String phoneNum, List<ContactInfo> contactInfoList)
	{
		boolean result = false;
		if (contactInfoList == null || contactInfoList.size() <= 0)
		{
			return result;
		}
		else
		{
			// Matching is exact string equality on num, so 138 0000 0000 and 13800000000 count as
			// different numbers; every stored entry needs a non-null num.
			for(ContactInfo item : contactInfoList)
			{
				if (item.num.equals(phoneNum) == true)
				{
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 构造需要上传到服务器的手机通讯录信息。
	 * @param phoneInfos
	 * @return
	 */
	private List<UserToBeUpload> getAllPhoneInfos(List<PhoneInfo> phoneInfos)
	{
		List<UserToBeUpload> userToBeUploads = new ArrayList<UserToBeUpload>();
		// Null or empty input gives an empty list, never null.
		if (phoneInfos == null || phoneInfos.size() <= 0)
		{
			return userToBeUploads;
		}
		
		for(PhoneInfo item : phoneInfos)
		{
			if (item == null) continue;
			
			String num = item.number;
			// Entries missing either a number or a name are skipped.
			if (num == null || num.isEmpty()|| item.name == null 
					|| item.name.isEmpty())
			{
				continue;
			}
			
			//手机号码必须为11位；否则略过。
			num = num.replaceAll(" ", "").replaceAll("-", "");
			if (num.startsWith("+86")) 
				{ num = num.substring( 3); }
			
			if (num.length() != 11)
			{
				continue;
			}
			
			//需要转换成unicode后再传到服务器。
			String name = UnicodeConverter.toEncodedUnicode(item.name, true);
			UserToBeUpload user = new UserToBeUpload(name, num);
			userToBeUploads.add(user);
		}
		
		return userToBeUploads;
	}
	
	/**
	 * Builds one \U escape per char in lowercase hex: values up to 256 get a 00 prefix, so 'A'
	 * (65, hex 41) gives \U0041, while larger values are appended as they are, so 0x4E2D gives
	 * \U4e2d; the as array only sets the loop length.
	 */
	public String toUnicode(String s) {
        String as[] = new String[s.length()];
		String s1 = "";
		for (int i = 0; i < as.length; i++) {
			int iValue = s.charAt(i);
			if (iValue <= 256) {
				s1 = s1 + "\\U00" + Integer.toHexString(iValue);
			}
			else {
				s1 = s1 + "\\U" + Integer.toHexString(iValue);
			}
		}
		return s1;
	}
    
    //获取并保存所有本地通讯录列表。
    private class AsyncSaveAllLocalPhoneInfoToCaches extends AsyncTask<String, Integer, String> {

        /**
         * Context used to open the preference file; the activity passes itself.
         */
        private Context mContext = null;

        //构造函数。
        public AsyncSaveAllLocalPhoneInfoToCaches (Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            List<PhoneInfo> phoneInfos = getAllLocalPhoneInfo();
            if (phoneInfos != null)
            {
                if (phoneInfos.size() > 0)
                {
                    try
                    {
                        // Writes are staged with putStringDelay and stored together by the single
                        // commit after the loop; if anything throws, the error is logged and
                        // commit is not reached.
                        PreferenceHelper pref = new PreferenceHelper(this.mContext, "AddressListAct_LocalPhoneInfo_Caches");
                        for(PhoneInfo item : phoneInfos)
                        {
                            // A number already stored in the cache is skipped, so an entry keeps
                            // the value it was first saved with.
                            String jsonStr = pref.getString(item.number);
                            //已缓存的号码不再重复保存。
                            if (jsonStr != null && jsonStr.isEmpty() == false)
                            {
                                continue;
                            }

                            jsonStr = JsonHelper.getInstance().toJson(item);
                            pref.putStringDelay(item.number, jsonStr);
                        }

                        pref.commit();
                    }
                    catch (Exception e)
                    {
                        EMLog.e("", e.getMessage());
                    }
                }
            }

            return null;
        }
    }
    
    /**
     * Same pattern as the local cache task but for server contact records keyed by num, and
     * existing entries are replaced rather than skipped, so the cache keeps the latest record for
     * each number.
     */
    private class AsyncSaveAllServerContactInfoToCaches extends AsyncTask<List<ContactInfo>, Integer, String> {

        private Context mContext = null;

        //构造函数。
        public AsyncSaveAllServerContactInfoToCaches (Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(List<ContactInfo>... params) {
           // Only the first argument list is read; any further lists are ignored.
           List<ContactInfo> contactInfos = params[0];
            if (contactInfos != null)
            {
                if (contactInfos.size() > 0)
                {
                    try
                    {
                        PreferenceHelper pref = new PreferenceHelper(this.mContext, "AddressListAct_ServerPhoneInfo_Caches");
                        for(ContactInfo item : contactInfos)
                        {
                            String jsonStr = pref.getString(item.num);
                            if (jsonStr != null && jsonStr.isEmpty() == false)
                            {
                                // The old entry is staged for removal before the new JSON is
                                // staged under the same key, and both take effect at the commit.
                                pref.removeDelay(item.num);
                            }

                            jsonStr = JsonHelper.getInstance().toJson(item);
                            pref.putStringDelay(item.num, jsonStr);
                        }

                        pref.commit();
                    }
                    catch (Exception e)
                    {
                        EMLog.e("", e.getMessage());
                    }
                }
            }

            return null;
        }
    }

    //获取所有本地通讯录列表(手机通讯录和SIM卡)。
    private List<PhoneInfo> getAllLocalPhoneInfo() {

        // Phone contacts come before SIM contacts in the result, and duplicate numbers are not
        // removed here.
        List<PhoneInfo> totalPhoneInfos = new ArrayList<PhoneInfo>();

        try {

            List<PhoneInfo> phoneContactList = getPhoneContacts();
            List<PhoneInfo> simcardContactList = getSIMContacts();

            if (phoneContactList != null && phoneContactList.size() > 0) {
                totalPhoneInfos.addAll(phoneContactList);
            }

            if (simcardContactList != null && simcardContactList.size() > 0) {
                totalPhoneInfos.addAll(simcardContactList);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return totalPhoneInfos;
    }
    
//=======================================
//读取所有本地已缓存的联系人列表信息。(用来判断本地是否已缓存该联系人信息)。
//=======================================
    
    //读取所有本地已缓存的通讯录列表。
    private List<PhoneInfo> getAllLocalPhoneInfoFromCaches(Context context) throws Exception {

        List<PhoneInfo> phoneInfos = new ArrayList<PhoneInfo>();

        try {

            // Reads the file written by AsyncSaveAllLocalPhoneInfoToCaches; the unchecked cast
            // assumes every stored value is a JSON string.
            PreferenceHelper pref = new PreferenceHelper(context, "AddressListAct_LocalPhoneInfo_Caches");
            Map<String, String> allValues = (Map<String, String>)pref.getAll();
            Iterator<String> iterator = allValues.keySet().iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                String jsonStr = allValues.get(key);
                // Empty values and values JsonHelper cannot turn into a PhoneInfo are skipped
                // instead of failing the whole read.
                if (jsonStr == null || jsonStr.isEmpty()) continue;

                PhoneInfo phoneInfo = JsonHelper.getInstance().fromJson(jsonStr, PhoneInfo.class);
                if (phoneInfo == null)
                {
                    continue;
                }

                phoneInfos.add(phoneInfo);
            }
        }
        catch(Exception e)
        {
            // Any failure is rethrown wrapped, so callers get the full list or an exception, never
            // a partial list.
            throw new Exception(e);
        }

        return phoneInfos;
    }

    //读取所有本地已缓存《你可能感兴趣的人》列表信息。(用来判断本地是否已缓存该联系人信息)。
    private List<ContactInfo> getAllServerContactInfoFromCaches(Context context) throws Exception {

        List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();

        try {

            // Reads the file written by AsyncSaveAllServerContactInfoToCaches; keys are numbers
            // and only the JSON values are parsed, with the same skipping and rethrow rules as the
            // local cache reader.
            PreferenceHelper pref = new PreferenceHelper(context, "AddressListAct_ServerPhoneInfo_Caches");
            Map<String, String> allValues = (Map<String, String>)pref.getAll();
            Iterator<String> iterator = allValues.keySet().iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                String jsonStr = allValues.get(key);
                if (jsonStr == null || jsonStr.isEmpty()) continue;

                ContactInfo contactInfo = JsonHelper.getInstance().fromJson(jsonStr, ContactInfo.class);
                if (contactInfo == null)
                {
                    continue;
                }

                contactInfos.add(contactInfo);
            }
        }
        catch(Exception e)
        {
            throw new Exception(e);
        }

        return contactInfos;
    }
    
    //UserToBeUpload为上传需要的结构块。
    private class UserToBeUpload
    {
        /**
         * name holds the encoded form built in getAllPhoneInfos and num the 11-character cleaned
         * number.
         */
        public String name = "";
        public String num = "";

        public UserToBeUpload (String _name, String _num)
        {
            this.name = _name;
            this.num = _num;
        }
    }
    
    private class ContactInfoListAdapter extends BaseAdapter
    {
        /**
         * When built in onCreate this is the activity's own mContactInfoList, not a copy.
         */
        private List<ContactInfo> mList;

        public ContactInfoListAdapter(List<ContactInfo> list) {
            this.mList = list;
        }

        /**
         * A null list reports zero rows.
         */
        public int getCount() {
            int i = 0;
            if (this.mList == null)
                return i;
            i = this.mList.size();
            return i;
        }

        public Object getItem(int position) {
            ContactInfo contactInfo = null;
            if (this.mList == null) { } else {
                contactInfo = this.mList.get(position);
            }
            return contactInfo;
        }

        /**
         * Every row reports id 0, so ids cannot tell rows apart.
         */
        public long getItemId(int position) {
            return 0L;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ContactsListItemViewHolder2 viewHolder;
                // A row is inflated only when no recycled view is offered; its holder is kept in
                // the view tag and reused on later binds.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.activity_contacts_list_item2, null);
                    viewHolder = new ContactsListItemViewHolder2();
                    viewHolder.initViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ContactsListItemViewHolder2) convertView.getTag();
                }

                ContactInfo contactInfo = this.mList.get(position);

                //头像信息。
                String head = contactInfo.img;
                // Picasso runs only when an image URL is present, showing the default contact
                // drawable while loading and on error.
                if (head != null && head.isEmpty() == false) {
                    Picasso
                            .with(AddressListActivity.this)
                            .load(head).placeholder(R.drawable.default_contact)
                            .error(R.drawable.default_contact)
                            .into(viewHolder.civHead);
                }

                viewHolder.tvName.setText(UnicodeConverter.fromEncodeUnicode(contactInfo.name));
                viewHolder.tvMsg.setVisibility(View.GONE);
                // The row's record is kept on the head image view's tag.
                viewHolder.civHead.setTag(contactInfo);

                // type must be non-null; after trimming, 1 shows the added label, 2 shows the
                // button as add, 3 as invite, and any other value changes neither view.
                String type = contactInfo.type.trim();
                if (type.equals("1")) // 已添加
                {
                    viewHolder.tvAdded.setVisibility(View.VISIBLE);
                    viewHolder.btnAdd.setVisibility(View.GONE);
                }
                else if (type.equals("2")) // 未添加
                {
                    viewHolder.tvAdded.setVisibility(View.GONE);
                    viewHolder.btnAdd.setVisibility(View.VISIBLE);
                    viewHolder.btnAdd.setText("添加");
                }
                else if (type.equals("3")) // 未注册
                {
                    viewHolder.tvAdded.setVisibility(View.GONE);
                    viewHolder.btnAdd.setVisibility(View.VISIBLE);
                    viewHolder.btnAdd.setText("邀请");
                }

                // A new listener is set on every bind; a tap plays the shared animation and
                // compares the button text with the add label.
                viewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        try {
                            Button btnItemAdd = (Button)v;
                            v.startAnimation(mAnimation);

                            btnItemAdd.getText().equals("添加");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                //点击事件。
                viewHolder.civHead.setOnClickListener(new onItemClickListener(contactInfo));
                // Each clickable part gets its own listener bound to this row's record.
                viewHolder.tvName.setOnClickListener(new onItemClickListener(contactInfo));
                viewHolder.tvMsg.setOnClickListener(new onItemClickListener(contactInfo));
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
    
    /**
     * Holds the record of the row it was bound to, so a tap acts on that record.
     */
    private class onItemClickListener implements View.OnClickListener {

        private ContactInfo mContactInfo;

        public onItemClickListener(ContactInfo contactInfo) {
            this.mContactInfo = contactInfo;
        }

        public void onClick(View view) {
            try {
                // Plays the shared animation, then for a non-null record packs its userId, num and
                // name into a Bundle under userId, phoneNum and userName.
                view.startAnimation(mAnimation);
                
                if (mContactInfo != null) {
                    String type = mContactInfo.type;

                    Bundle userB = new Bundle();
                    userB.putString("userId", mContactInfo.userId);
                    userB.putString("phoneNum", mContactInfo.num);
                    userB.putString("userName", mContactInfo.name);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onSucess(ResultObj response) {
	}

	@Override
	public void onFail(VolleyError error) {
	}

	@Override
	public void onEventMainThread(Message event) {
	}

	@Override
	public void onClick(View v) {
        try {
            // Every click animates, and only the back view closes the screen.
            v.startAnimation(mAnimation);

            if (v == this.vBack) {
                this.finish();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}
	
}
