/*
 * Runs the launch screen. checkIntent first handles a deep-link Intent, and when it opens a target
 * screen the splash finishes without showing a layout. Otherwise a blank white screen waits one
 * second, then showAd reveals the ad image and a five-second skip counter, after which
 * startActivity sends the user to login or the main screen. getAdData fetches the banner during
 * that first second, and a tap on the banner opens the main screen and then a screen chosen by the
 * ad's content type. mIsActivityStarted keeps the next screen from being opened twice.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraUI.ValdaraFragment.HomePageFragment;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CountDownHelper;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.UrlParamBuilder;

/**
 * 广告界面
 */
public class SplashActivity extends Activity {
	private final String TAG = "SplashActivity";
	private Activity mActivity;
	private ImageView mImageView;
	private TextView mTextViewSkip;

	/**
	 * Set by startActivity. The skip countdown's completion and its click both check it, so the
	 * next screen is opened only once, even if both fire or an ad tap already opened it.
	 */
	private boolean mIsActivityStarted = false;
	private PackageManager mPM;
	private ComponentName mLaunchDefault;
	private ComponentName mLaunchAlias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity must be set before checkIntent, which builds its Intents from it.
		mActivity = this;
		if(checkIntent()){
			// A deep link already opened its target and finished this activity, so no layout or
			// timers are set up.
			return;
		}
		setContentView(R.layout.activity_advertise);

		mImageView = (ImageView) findViewById(R.id.iv_image);
		mTextViewSkip = (TextView)findViewById(R.id.tv_skip);
		View mainLayout = findViewById(R.id.main_ly);
		mainLayout.setBackgroundColor(Color.WHITE);
		// Image and skip text stay hidden until showAd, giving the ad request a one-second head
		// start to load the banner into the still invisible image.
		mImageView.setVisibility(View.INVISIBLE);
		mTextViewSkip.setVisibility(View.INVISIBLE);

		// Only when the store URL contains "dev": disables this launch component and enables the
		// "org.valdara.SecondEntry" component. PackageManager keeps these states across restarts.
		// DONT_KILL_APP keeps the running process alive.
		if(NetworkUtils.storeUrl.contains("dev")){
			mPM = this.getApplicationContext().getPackageManager();
			mLaunchDefault = this.getComponentName();
			mLaunchAlias = new ComponentName(this.getApplicationContext(),"org.valdara.SecondEntry");
			disableComponent(mLaunchDefault);
			enableComponent(mLaunchAlias);
		}

		// First stage: a one-second plain countdown whose end moves on to showAd; its click
		// callback does nothing.
		CountDownHelper countDownHelper = new CountDownHelper(CountDownHelper.MODE_PLAIN);
				countDownHelper.setOnCountListener(new CountDownHelper.CountListener() {
		                @Override
		                public void onCountComplete() {
							showAd();
		                }

						@Override
						public void onClick(View view, long time) {
						}
		            });
		countDownHelper.setTotalMillis(1000);
		countDownHelper.restart();
		getAdData();
	}

	private void showAd(){
		mImageView.setVisibility(View.VISIBLE);
		mTextViewSkip.setVisibility(View.VISIBLE);

		CountDownHelper countDownHelper = new CountDownHelper(mTextViewSkip,
				mActivity.getResources().getString(R.string.adv_skip),
				CountDownHelper.MODE_SUFFIX);
		// Second stage: five seconds shown as a suffix on the skip text; reaching zero and tapping
		// it both go through startActivity.
		countDownHelper.setTotalMillis(1000 * 5);
		countDownHelper.setOnCountListener(new CountDownHelper.CountListener(){
			@Override
			public void onCountComplete() {
				if(mIsActivityStarted)
					return;
				startActivity();
			}

			@Override
			public void onClick(View view, long time){
				if(mIsActivityStarted)
					return;
				startActivity();
			}
		});
		countDownHelper.restart();

		// Channel data is prefetched only when the network is available and the token is not the
		// guest id.
		if(ValdaraApplication.getNetworkUtils()
				.isNetworkAvailable(mActivity.getApplicationContext())) {
			if(CommonUtils.getUserToken() != CommonUtils.guestUserId){
				getSubscribeChannel();
			}
		}
	}

	private void startActivity(){
		mIsActivityStarted = true;
		Intent mainIntent = new Intent();
		// A guest token leads to login, any other to the main screen; finish removes the splash so
		// Back does not return to it.
		if(CommonUtils.getUserToken() == CommonUtils.guestUserId){
			mainIntent.setClass(mActivity, LoginActivity.class);
		}else{
			mainIntent.setClass(mActivity, MainActivity.class);
		}
		mActivity.startActivity(mainIntent);
		finish();
	}

	private void enableComponent(ComponentName comp){
		mPM.setComponentEnabledSetting(comp,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	private void disableComponent(ComponentName comp){
		mPM.setComponentEnabledSetting(comp,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	private void getAdData() {

		// The request body carries the user token and the fixed ad position code given to
		// buildTabJsonBody.
		String requestBody = ValdaraApplication.getNetworkUtils()
				.buildTabJsonBody(CommonUtils.getUserToken(), "AD_002_1");

		LogUtils.debug(TAG, "app ad info = " + requestBody.toString()+"url = "+NetworkUtils.adUrl);

		ValdaraArrayRequest adRequest = new ValdaraArrayRequest(Request.Method.POST,
				NetworkUtils.adUrl, requestBody, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				// The reply may arrive after the splash has finished; the isDestroyed check keeps
				// it from touching the views then.
				if(isDestroyed())
					return;
				LogUtils.debug(TAG, "getAppAdItems result = "
						+ response.toString());
				List<AdItem> list = JSON.parseArray(response.toString(),AdItem.class);
				// Only the first ad in the list is shown; a null or empty list leaves the image
				// blank while the countdowns run on.
				if(list != null && list.size() > 0){
					final AdItem adItem = list.get(0);
					CommonUtils.loadImage(mActivity.getApplicationContext(),
							mImageView,adItem.getBannerUrl(),0);
					mImageView.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {

							// Guests cannot open an ad; the tap is ignored and the countdown
							// continues.
							if(CommonUtils.getUserToken() == CommonUtils.guestUserId){
								return;
							}else{
								// startActivity runs first: it opens MainActivity, sets
								// mIsActivityStarted so the countdown will not open it again, and
								// finishes the splash; the ad's own screen is then started on top.
								startActivity();
								Intent intent = new Intent();

								// The content type picks the target screen and its extras.
								// Example: type 5 opens AlbumDetailActivity with the ad's store
								// application id as "id"; types 8 and 9 both open AppActivity and
								// pass the type itself.
								if (adItem.getContentType() == 2) {
									intent.setClass(mActivity, BrowserActivity.class);
									intent.putExtra("id", adItem.getStoreApplicationId());
									intent.putExtra("url", adItem.getExternalLink());
									intent.putExtra("title", adItem.getAdName());
									intent.putExtra("icon", adItem.getAdLogo());
									intent.putExtra("type", "WEB_APP");
									intent.putExtra("packageName", adItem.getBundleId());
									intent.putExtra("kernel", adItem.getAdKernelDesc());
									intent.putExtra("desc", adItem.getAdKernelDesc());
									String token = adItem.getTokenUrl();
									if(!TextUtils.isEmpty(token))
										intent.putExtra("tokenUrl", token);
								} else if(adItem.getContentType() == 1){
									intent.setClass(mActivity, AppDetailActivity.class);
									if(adItem.getApplication() != null)
										intent.putExtra("appitem", adItem.getApplication());
								} else if (adItem.getContentType() == 3) {
									intent.setClass(mActivity, PlusMemberActivity.class);
								} else if (adItem.getContentType() == 4) {
									intent.setClass(mActivity, RechangeActivity.class);
								} else if (adItem.getContentType() == 5) {
									intent.setClass(mActivity, AlbumDetailActivity.class);
									intent.putExtra("id", adItem.getStoreApplicationId());
								}else if(adItem.getContentType() == 6){
									String token = adItem.getTokenUrl();

									intent.setClass(mActivity, AgentWebViewActivity.class);
									intent.putExtra("url", adItem.getExternalLink());
									if(!TextUtils.isEmpty(token))
										intent.putExtra("tokenUrl", token);
								}else if(adItem.getContentType() == 8){
									intent.setClass(mActivity, AppActivity.class);
									intent.putExtra("type", adItem.getContentType());
								} else if (adItem.getContentType() == 9)  {
									intent.setClass(mActivity, AppActivity.class);
									intent.putExtra("type", adItem.getContentType());
								} else if (adItem.getContentType() == 11) {
									intent.setClass(mActivity, CityParnterActivity.class);
									intent.putExtra("url", adItem.getExternalLink());
								}else{
									// Any other content type opens nothing beyond the main screen
									// already started.
									return;
								}
								mActivity.startActivity(intent);
							}
				        }

				    });
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed ad request is only logged; the countdowns still move the user on, with
				// an empty image.
				error.printStackTrace();

				LogUtils.error(TAG, "error = " + error.toString());
			}

		});

		ValdaraApplication.getNetworkUtils().addRequest(adRequest);
	}

	private void getInfoData(){
		// Builds the first home-page request (page 1, default page size) and caches the raw JSON
		// reply under "recommendData" when a cache manager exists; errors are dropped.
		String url = ValdaraApplication.getNetworkUtils().buildUserPageUrl(HomePageFragment.MODE_FIRST,1,
				NetworkUtils.defaultPageSize);
		LogUtils.debug(TAG," url = " + url);
		ValdaraObjectRequest homePageRequest = null;

		homePageRequest = new ValdaraObjectRequest(
				Request.Method.GET, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String value = response.toString();
				if (ValdaraApplication.getCacheManager() != null)
					ValdaraApplication.getCacheManager().putString("recommendData", value);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

		// Sent with NetworkUtils.preRequestTag attached, unlike the other requests here, which go
		// through addRequest or getJson.
		ValdaraApplication.getNetworkUtils().addRequestWithTag(homePageRequest, NetworkUtils.preRequestTag);
	}

	private void getSubscribeChannel(){
		// The base URL ends with "?" so the builder's output can follow it directly as the query
		// string.
		String url = NetworkUtils.storeUrl + "/store/album/column/subscribe?";
		UrlParamBuilder paramBuilder = new UrlParamBuilder();
		paramBuilder.appendValid("userToken", CommonUtils.getUserToken());
		url = url + paramBuilder.toString();
		ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener(){
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// getJSONObject and getJSONArray throw JSONException when a key is missing; it
					// is caught and ignored, so "channelData" is replaced only by a well-formed
					// "subscribe" array.
					JSONObject dataJson = jsonObject.getJSONObject("data");
					if(dataJson == null)
						return;
					JSONArray detailJson = dataJson.getJSONArray("subscribe");
					if(ValdaraApplication.getCacheManager() != null)
						ValdaraApplication.getCacheManager().putString("channelData", detailJson.toString());
				} catch (JSONException e) {

				}
			}
		});
	}

	private void getChannelInfo() {
		// Fetches the album column list and stores its raw JSON under "channelData", the same
		// cache key getSubscribeChannel writes; a failure is logged and shown as a network error
		// toast.
		String url = NetworkUtils.albumColumnsUrl + "?userToken=" + CommonUtils.getUserToken();

		LogUtils.debug(TAG, "getChannelInfo " + NetworkUtils.albumColumnsUrl);
		ValdaraArrayRequest channelRequest = null;

		channelRequest = new ValdaraArrayRequest(
				Request.Method.GET,
				url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						String value = response.toString();
						if (ValdaraApplication.getCacheManager() != null)
							ValdaraApplication.getCacheManager().putString("channelData", value);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						LogUtils.debug(TAG, " getChannelInfo = "+error.toString());
						error.printStackTrace();
						CommonUtils.showToast(R.string.network_error,mActivity.getApplicationContext());
					}
				});

		ValdaraApplication.getNetworkUtils().addRequest(channelRequest);
	}

	private boolean checkIntent(){
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if(uri != null){
			String scheme = uri.getScheme();

			String host = uri.getHost();

			// Only links with scheme "android" and host "org.valdara" are handled; any other URI,
			// or none, falls through to the normal splash.
			if("android".equals(scheme) && "org.valdara".equals(host)){

				// A guest is not routed by the link and sees the normal splash instead.
				if(CommonUtils.getUserToken() == CommonUtils.guestUserId){
					return false;
				}else{
					String type = uri.getQueryParameter("type");
					String id = uri.getQueryParameter("id");

					LogUtils.error(TAG,"type: "+type);
					LogUtils.error(TAG,"id: "+id);

					// A missing or empty id is passed on as 0. A link whose id or configId is not a
					// number shows the normal splash.
					int id_value = 0;
					if(!TextUtils.isEmpty(id)){
						try {
							id_value = Integer.parseInt(id);
						} catch (NumberFormatException e) {
							return false;
						}
					}

					// Example: query parameters type "2", id "15" and configId "3" open
					// GoodsDetailActivity with id 15 and configId 3; type "2" without configId
					// passes only the id.
					if("1".equals(type)){
						//跳转专辑
						Intent intent_album = new Intent(mActivity, AlbumDetailActivity.class);
						intent_album.putExtra("id", id_value);
						startActivity(intent_album);
						// Each branch that opens its screen finishes the splash, which has no
						// layout to come back to.
						finish();
						return true;
					}else if("2".equals(type)){
						//跳转商品详情
						Intent intent_product = new Intent(mActivity, GoodsDetailActivity.class);
						intent_product.putExtra("id", id_value);
						String config = uri.getQueryParameter("configId");
						if(!TextUtils.isEmpty(config)) {
							try {
								intent_product.putExtra("configId", Integer.parseInt(config));
							} catch (NumberFormatException e) {
								return false;
							}
						}
						startActivity(intent_product);
						finish();
						return true;
					}else if("3".equals(type)){
						//跳转订单
						Intent intent_order = new Intent(mActivity, PintuanDetailActivity.class);


						// An order link needs a non-empty orderNo; without one, or with an unknown
						// type, checkIntent returns false and the splash runs as usual.
						String orderNo = uri.getQueryParameter("orderNo");
						if(!TextUtils.isEmpty(orderNo)){
							intent_order.putExtra("orderNo", orderNo);
							startActivity(intent_order);
							finish();
							return true;
						}

					}
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

}
