/*
 * Shows a partner-invitation screen with two ways to share the current user's invitation code, and
 * an optional title taken from the launching intent. The link option builds a partner URL from the
 * code, logs a "partnerShare" analytics event and passes the URL to CommonUtils.shareLink. The
 * picture option goes from createQrCode to generateShareBitmap: it encodes a share URL into a QR
 * bitmap, then draws that under the partner artwork with a caption. The result is saved as
 * "share.jpg" and passed to CommonUtils.shareImage. onResume and onPause bracket the analytics
 * page timing for this screen.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.zxing.QrEncoder.QrCodeEncoder;

public class CompanyActivity extends Activity {
	private static final String TAG = "CompanyActivity";
	private LinearLayout mContainer;
	private LinearLayout mSharePicture;
	private LinearLayout mShareLink;
	private Handler mHandler = new Handler();
	private Button mTitleback;
	private TextView mTopmenutitle;
	/**
	 * Holds the "type" intent extra, or -1 when the extra is absent.
	 */
	private int mType;
	private RelativeLayout mTitlelayout;
	private View rightView;
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_be_company);
		init();
	}

	private void init() {
		mActivity = this;
		mTitlelayout = (RelativeLayout) findViewById(R.id.layout_title);

		mTitlelayout.setBackgroundColor(Color.WHITE);
		mTitleback = (Button) findViewById(R.id.title_back);
		mTitleback.setVisibility(View.VISIBLE);

		mTopmenutitle = (TextView) findViewById(R.id.top_menu_title);
		mTopmenutitle.setText(R.string.pw_company);
		mTopmenutitle.setTextSize(17);
		mTopmenutitle.setVisibility(View.VISIBLE);

		mTitleback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mContainer = (LinearLayout) findViewById(R.id.main_container);
		// The "title" extra is a string resource id; -1 means keep the default title set above.
		int title = getIntent().getIntExtra("title", -1);
		mType = getIntent().getIntExtra("type", -1);
		if (title != -1) {
			mTopmenutitle.setText(title);
		}

		mSharePicture = (LinearLayout) findViewById(R.id.share_pic);
		mSharePicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.info(TAG, "onclick");
				createQrCode();
			}
		});

		mShareLink = (LinearLayout) findViewById(R.id.share_link);
		mShareLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays empty when there is no user or no invitation code, so the link then ends
				// in "&way=partner" with no code before it.
				String shareCode = "";
				if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
					shareCode = CommonUtils.getCurrentUser().getInvitationCode();
				}
				 
				// The user token is added only when someone is logged in; otherwise the event is
				// sent with an empty map.
				HashMap<String, String> map = new HashMap<>();
				if (CommonUtils.getCurrentUser() != null) {
					map.put("user", CommonUtils.getCurrentUser().getUserToken());
				}
				MobclickAgent.onEvent(mActivity.getApplicationContext(), "partnerShare", map);
				CommonUtils.shareLink(mActivity, mActivity.getResources().getString(R.string.companion_share_title),
						CommonUtils.getDefaultLogoUrl(), 
						mActivity.getResources().getString(R.string.companion_share_content),
						NetworkUtils.partnerShareUrl + shareCode + "&way=partner", null);
			}
		});
		 
	}

	/**
	 * Builds a canvas one fifth taller than the partner artwork and fills it with the background
	 * colour. It draws the artwork at the top at full size and centres the QR code just below it.
	 * The caption is centred in whatever strip remains under the QR code.
	 */
	private Bitmap generateShareBitmap(Bitmap qrcode) {
		Bitmap origin = BitmapFactory.decodeResource(getResources(), R.drawable.partner);
		int ow = origin.getWidth();
		int oh = origin.getHeight();
		// For example, 1000px-high artwork gives a 1200px image, leaving a 200px strip below the
		// artwork.
		int imageHeight = oh * 6 / 5;
		Bitmap newbitmap = Bitmap.createBitmap(origin.getWidth(), imageHeight, Config.RGB_565);
		Canvas canvas = new Canvas(newbitmap);
		// 填充背景
		canvas.drawColor(0xff194cc2);

		Rect originRect = new Rect(0, 0, ow, oh);
		canvas.drawBitmap(origin, originRect, originRect, null);

		Rect qrRectSrc = new Rect(0, 0, qrcode.getWidth() - 0, qrcode.getHeight() - 0);
		// With the 1000px example, the QR code is 100px, so it covers y 1000 to 1100 and the
		// caption strip covers 1100 to 1200.
		Rect qrRectDest = new Rect(ow / 2 - qrcode.getWidth() / 2, oh, ow / 2 + qrcode.getWidth() / 2, oh
				+ qrcode.getHeight());
		canvas.drawBitmap(qrcode, qrRectSrc, qrRectDest, null);

		Rect textRect = new Rect(0, oh + qrcode.getHeight(), origin.getWidth(), imageHeight);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		int fontSize = 33;
		p.setTextSize(fontSize);
		p.setStyle(Style.FILL);
		p.setTextAlign(Align.CENTER);
		FontMetrics fontMetrics = p.getFontMetrics();
		float top = fontMetrics.top;// 基线到字体上边框的距离
		float bottom = fontMetrics.bottom;// 基线到字体下边框的距离

		// The font top is negative and the bottom positive, so this centres the glyph box on the
		// strip. With centerY 1150, top -35 and bottom 9, the baseline is 1150 + 17.5 - 4.5 =
		// 1163.
		int baseLineY = (int) (textRect.centerY() - top / 2 - bottom / 2);// 基线中间点的y轴计算公式
		canvas.drawText(getResources().getString(R.string.scan_and_enjoy), textRect.centerX(), baseLineY, p);
		 
		
		// This event is also logged here, so each generated share image records one "partnerShare"
		// event.
		HashMap<String, String> map = new HashMap<>();
		if (CommonUtils.getCurrentUser() != null) {
			map.put("user", CommonUtils.getCurrentUser().getUserToken());
		}
		MobclickAgent.onEvent(mActivity.getApplicationContext(), "partnerShare", map);
		
		return newbitmap;
	}

	private void createQrCode() {
		String shareCode = "";
		if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
			shareCode = CommonUtils.getCurrentUser().getInvitationCode();
		}
		// With no usable code, or one equal to this literal, the click does nothing: no image is
		// built and no share is made.
		if (TextUtils.isEmpty(shareCode) || shareCode.equals("000U")) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.partner);
		String content = NetworkUtils.shareUrl + shareCode;
		 
		// Sizes the QR code from the artwork height so it fits in the strip generateShareBitmap
		// adds; 1000px artwork gives 1000 / 5 - 100 = 100px.
		int qrWidth = bitmap.getHeight() / 5 - 100;
		int qrHeight = bitmap.getHeight() / 5 - 100;
		Bitmap qrbmp = QrCodeEncoder.encode(content, qrWidth, qrHeight, null);
		if (qrbmp != null) {
			Bitmap newbmp = generateShareBitmap(qrbmp);
			// Sharing happens only when saving returns a path.
			String path = CommonUtils.saveBitmap(newbmp , "share.jpg");
			if (path != null) {
				CommonUtils.shareImage(this, null, path, null);
			}
		}
	}
	
	/**
	 * 保存图片
	 * @param bmp
	 * @param filename 文件名
	 */
	public String savePicture(Bitmap bmp, String filename) {
		// Shows a toast and returns null when there is no bitmap to write.
		if(bmp == null) {
			Toast.makeText(this, "savePicture null !", Toast.LENGTH_SHORT).show();
			return null;
		}
		File file = null;
		// The folder is created under external storage if missing, and an existing file with the
		// same name is overwritten.
		File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VeeStore");
		if (path != null) {
			if (!path.exists()) {
				path.mkdirs();
			}
			file = new File(path, filename);
		}
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return file.getAbsolutePath(); 
		}
		return file.getAbsolutePath(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause, so the analytics tool can time each visit
		// to this screen.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
