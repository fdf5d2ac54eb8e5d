/*
 * Starts the Wi-Fi hotspot when it is not already in state 1 or 2, and registers the app's own APK
 * with AppConfig under the name gotransfer.apk. It then builds an http URL from AppConfig's host
 * address and file-share port and renders that URL as a QR bitmap. The SSID and URL are shown in
 * two TextViews, each highlighted with a colour span, and the QR image is drawn into the URL text.
 * onDestroy releases AppConfig and stops the hotspot only if this screen started it.
 */
package cn.m15.gotransfer.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.utils.PackageUtils;
import unnamed.AppConfig;
import unnamed.WifiApHelper;

/**
 * Shows the hotspot name and the download address (AppConfig host and file-share port) with its
 * QR image, and offers this app's own APK for download.
 */
public class FreeShareActivity extends BaseActivity {

	private TextView titleView;
	private TextView urlView;

	/**
	 * False only when onCreate started the hotspot itself; onDestroy stops the hotspot in exactly
	 * that case.
	 */
	private boolean hotspotAlreadyOn = true;
	/**
	 * Both set in onCreate before generateQrCode runs; the pixel array and bitmap take their size
	 * from them.
	 */
	private int qrWidth;
	private int qrHeight;
	/**
	 * Stays null when the content is empty or encoding fails.
	 */
	private Bitmap qrBitmap;

	/**
	 * Encodes the content into a qrWidth by qrHeight module matrix and writes each cell as an
	 * opaque black or white pixel in row-major order. For example, with width 540, cell (3, 2)
	 * goes to index 2 * 540 + 3 = 1083.
	 */
	public void generateQrCode(String qrCodeContent) {
		try {
			// Null or empty content returns at once and leaves qrBitmap as it was.
			if (qrCodeContent == null || "".equals(qrCodeContent) || qrCodeContent.length() < 1) {
				return;
			}
			@SuppressWarnings("rawtypes")
			Hashtable hints = new Hashtable();
			// Sets a one-module quiet border around the code.
			hints.put(EncodeHintType.MARGIN, 1);
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer.encode(qrCodeContent, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);

			int[] pixels = new int[qrWidth * qrHeight];// 用来保存二维码图片的像素数组
			for (int y = 0; y < qrHeight; y++) {
				for (int x = 0; x < qrWidth; x++) {
					if (matrix.get(x, y)) { // 这个地方确定的是二维码的像素颜色
						pixels[y * qrWidth + x] = 0xff000000;// 黑色
					} else {
						pixels[y * qrWidth + x] = 0xffffffff;// 白色
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
			// The stride equals qrWidth because the array holds exactly one row per qrWidth
			// entries.
			bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
			qrBitmap = bitmap;
		} catch (WriterException e) {
			// Failure is only logged, and qrBitmap keeps its previous value.
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_share);

		setTitle(R.string.free_share_title);

		titleView = (TextView) findViewById(R.id.ssid_title);
		urlView = (TextView) findViewById(R.id.ssid_url);

		final String apkPath = PackageUtils.getApkPath(PackageUtils.getPackageInfo(getPackageName()));

		// Any state other than 1 or 2 counts as off, so this screen starts the hotspot and
		// remembers that it did.
		if (connectionManager.getHotspotState() != 1
				&& connectionManager.getHotspotState() != 2) {
			hotspotAlreadyOn = false;
			setServiceRunning(true);
			connectionManager.startAp();
		}

		AppConfig.getInstance().addFile(apkPath, "gotransfer.apk");

		String ssid = WifiApHelper.encodeSsid();
		// 180dp in pixels, e.g. 540px at density 3; the code is square.
		qrWidth = qrHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180,
				getResources().getDisplayMetrics());

		AppConfig appConfig = AppConfig.getInstance();
		String url = "http://" + appConfig.getHostAddress() + ":" + appConfig.getFileSharePort();
		generateQrCode(url);
		String titleDesc = getString(R.string.free_share_ssid_desc, ssid);
		String urlDesc = getString(R.string.free_share_url_desc, url);

		SpannableString titleText = new SpannableString(titleDesc);
		SpannableString urlText = new SpannableString(urlDesc);

		// The spans cover the first occurrence of the SSID and URL inside the formatted strings.
		int ssidStartIndex = titleDesc.indexOf(ssid);
		int urlStartIndex = urlDesc.indexOf(url);

		titleText.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.highlight_text))), ssidStartIndex,
				ssidStartIndex + ssid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		urlText.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.highlight_text))), urlStartIndex,
				urlStartIndex + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The last character of the formatted URL text is drawn as the QR bitmap.
		ImageSpan imageSpan = new ImageSpan(this, qrBitmap);
		final int end = urlDesc.length();
		urlText.setSpan(imageSpan, end - 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		titleView.setText(titleText);
		urlView.setText(urlText);
	}

	@Override
	protected void onDestroy() {
		// Releases AppConfig before stopping the hotspot that this screen started.
		AppConfig.getInstance().release();
		if (!hotspotAlreadyOn) {
			connectionManager.stopAp();
		}
		super.onDestroy();
	}
}
