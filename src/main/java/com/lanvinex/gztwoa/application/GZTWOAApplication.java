/*
 * Sets up process-wide services when the Android application starts and exposes them through
 * static fields: a location client, the image loader and its disk cache, replacement default
 * fonts, an OSS client bound to one bucket, nine values read from a raw properties resource, and a
 * customer-service SDK. The OSS helpers turn a local file path into an object key from its last
 * path segment and run the transfer in the background. initConfigDBName builds the per-user Realm
 * configurations from the context and migration that onCreate sets, so it works only after the
 * application has been created. Activities registered through addActivity can all be finished at
 * once with exit.
 */
package com.lanvinex.gztwoa.application;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.baidu.location.LocationClient;
import com.melneza.R;
import com.melneza.model.ContactInfo;
import com.melneza.utils.FontsOverride;
import com.melneza.utils.PropertiesUtil;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallBackOn;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements RealmMigration itself, so the running instance can be given to each Realm
 * configuration as its migration.
 */
public class GZTWOAApplication extends MultiDexApplication implements RealmMigration {
	public static Context context;
	/**
	 * Activities registered through addActivity, in the order they were added; exit walks this
	 * list.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	private static GZTWOAApplication instance;
	public static RealmMigration rm;


	/**
	 * Schema version written into all three Realm configurations; they also delete the Realm when
	 * a migration is needed, so changing this can wipe existing per-user database files.
	 */
	public static int DBVersion = 3;
	public LocationClient mLocationClient ;
	public static List<ContactInfo> contactInfoslist = new ArrayList<>();


	public static OSSService ossService;
	public static OSSBucket bucket;
	/**
	 * Filled in onCreate; the array length of 9 fixes how many property keys are read.
	 */
	public static String[] propValues = new String[9];


	public static RealmConfiguration defaultConfig;
	public static RealmConfiguration messageConfig;
	public static RealmConfiguration usersConfig;



	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		initImageLoader(getApplicationContext());
		// initConfigDBName reads both of these statics, so they must be set before it runs.
		rm=this;
		context=this;

		//初始化字体框架
		FontsOverride.setDefaultFont(this, "DEFAULT", "altxihjwf.ttf");
		FontsOverride.setDefaultFont(this, "MONOSPACE", "altxihjwf.ttf");
		FontsOverride.setDefaultFont(this, "SERIF", "altxihjwf.ttf");
		FontsOverride.setDefaultFont(this, "SANS_SERIF", "altxihjwf.ttf");
		FontsOverride.setDefaultFont(this, "DEFAULT_BOLD", "altxihjwf.ttf");
		FontsOverride.setDefault(this,"altxihjwf.ttf");
		ossService = OSSServiceProvider.getService();
		ossService.setApplicationContext(this.getApplicationContext());
		ossService.setGlobalDefaultHostId("oss-cn-shenzhen.aliyuncs.com");
		ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders,
					String resource) {
				// Signing string: HTTP method, MD5, content type and date, each followed by a
				// newline, then the OSS headers and the resource with no separator between them.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				return OSSToolKit.generateToken("YOUR_OSS_ACCESS_KEY_ID",
						"YOUR_OSS_ACCESS_KEY_SECRET", content);
			}
		});
		ClientConfiguration conf = new ClientConfiguration();
		// Both timeouts are in milliseconds, so 60 * 1000 is one minute.
		conf.setConnectTimeout(60 * 1000); // 连接超时
		conf.setSocketTimeout(60 * 1000); // socket超时
		conf.setMaxConnections(50); // 最大连接数
		conf.setMaxConcurrentTaskNum(10);
		ossService.setClientConfiguration(conf);
		// Every upload and download below goes to this one bucket.
		bucket = ossService.getOssBucket("gztw");

		for (int i = 0; i <propValues.length ; i++) {
			// Key i is its decimal string, so keys "0" to "8" fill indices 0 to 8.
			propValues[i]=PropertiesUtil.readData(this,String.valueOf(i),R.raw.data);
		}
		System.out.print(propValues);
		
		
		//初始化美恰客服
		MQManager.init(context, "YOUR_MEIQIA_APP_KEY", new OnInitCallBackOn() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onFailure(int code, String message) {
			}
		});
	}

	/**
	 * The object key is the last '/'-separated segment of filePath, e.g. "/sdcard/docs/a.pdf" is
	 * stored as "a.pdf", so files with the same name in different folders share one key. If the
	 * file is missing, the exception is printed and saveCallback is never invoked.
	 */
	public void resumableUpload(String filePath,SaveCallback saveCallback) {
		String[] path=filePath.split("/");
		String filename=path[path.length-1];
		System.out.println("resumableUpload---------------filename____"+filename);
		OSSFile bigfFile = ossService.getOssFile(bucket, filename);
		try {
			bigfFile.setUploadFilePath(filePath, "application/octet-stream");
			bigfFile.ResumableUploadInBackground(saveCallback);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the object keyed by the last segment of filePath and writes it back to the full
	 * filePath, e.g. "/sdcard/docs/a.pdf" fetches "a.pdf" into that path; the outcome arrives
	 * through getFileCallback.
	 */
	public void resumableDownload(String filePath,GetFileCallback getFileCallback){
		String[] path=filePath.split("/");
		String filename=path[path.length-1];
		System.out.println("resumableDownload---------------filename____"+filename);
		OSSFile bigfFile = ossService.getOssFile(bucket, filename);
		bigfFile.ResumableDownloadToInBackground(filePath, getFileCallback);
	}

	/**
	 * Prefixes each file name with the stored user id, e.g. user 42 gets "42conver.realm",
	 * "42mesage.realm" and "42users.realm", giving each user separate databases. Only
	 * defaultConfig becomes the default, so the other two configurations must be passed when
	 * opening those Realms. Call this again after the stored user id changes.
	 */
	public static void initConfigDBName(){
		defaultConfig = new RealmConfiguration.Builder(context).name(UserInfo_SF_Util.getInt(context, R.string.GZTWOA_nUserId)+"conver.realm").deleteRealmIfMigrationNeeded().schemaVersion(DBVersion).migration(rm).build();
		messageConfig = new RealmConfiguration.Builder(context).name(UserInfo_SF_Util.getInt(context, R.string.GZTWOA_nUserId)+"mesage.realm").deleteRealmIfMigrationNeeded().schemaVersion(DBVersion).migration(rm).build();
		usersConfig = new RealmConfiguration.Builder(context).name(UserInfo_SF_Util.getInt(context, R.string.GZTWOA_nUserId)+"users.realm").deleteRealmIfMigrationNeeded().schemaVersion(DBVersion).migration(rm).build();
		Realm.setDefaultConfiguration(defaultConfig);
	}

	/**
	 * ImageLoader 初始化配置(图片缓存)
	 *
	 */
	public static void initImageLoader (Context context) {
		// Cached images go under "imageloader/Cache" in the app's own cache storage, with MD5
		// hashes of the image URIs as file names.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context.getApplicationContext(),
				"imageloader/Cache");
		// Thread priority NORM_PRIORITY - 2 (5 - 2 = 3) keeps loader threads below normal. LIFO
		// serves the most recent request first, and only one decoded size of each image is kept in
		// memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static synchronized GZTWOAApplication getInstance() {
		if (instance==null) {
			instance = new GZTWOAApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	// 遍历所有Activity并finish
	public void exit() {
		// Null entries are skipped; an exception from any finish stops the loop and is only
		// printed.
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * Serves as the migration given to every configuration that initConfigDBName builds.
	 */
	@Override
	public long execute(Realm realm, long version) {
		return 0;
	}

}
