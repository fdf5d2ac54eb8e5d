/*
 * Shows an invite screen with two grids of share options and offers package-level entry points for
 * each channel: WeChat chat or timeline, Weibo, SMS, email and a feedback web page. onCreate
 * creates the WeChat API once, fills both grids through SimpleAdapter from parallel icon and name
 * arrays, hands each grid a click listener that receives this activity, and loads the share texts
 * last. The WeChat paths check that the app is installed, and the timeline path also checks its
 * API level, before building a webpage message. The Weibo path creates and registers a new API
 * object on each call before sending a text-and-image message.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.m15.gotransfer.GoTransferApplication;
import cn.m15.gotransfer.R;
import cn.m15.gotransfer.utils.ImageUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.WeiboShareApi;
import unnamed.WeiboShareApiFactory;
import unnamed.WeiboShareRequest;

public class InviteFriendsActivity extends BaseActivity {
    /**
     * Created anew by every shareToWeibo call through registerWeibo; null before the first such
     * call.
     */
    private WeiboShareApi weiboApi;
    /**
     * Created once in onCreate by initWechatApi; the WeChat share methods assume it is already
     * set.
     */
    private com.tencent.mm.sdk.openapi.IWXAPI wxApi;
    private GridView localShareGrid;
    private GridView otherGrid;
    /**
     * Parallel to localShareNames: entry i of each array forms grid item i.
     */
    private int[] localShareIcons;
    /**
     * Read from a typed-array resource by position, in the same order as otherNames.
     */
    private int[] otherIcons;
    private String[] localShareNames;
    private String[] otherNames;
    /**
     * Filled by loadShareStrings at the end of onCreate and read by shareToWechat.
     */
    private String shareTitle;
    private String shareDescription;
    private String shareUrl;

    /**
     * The type value goes straight into req.scene; the callers pass 0 for a chat session and 1 for
     * the timeline. The launcher icon is decoded and compressed to JPEG bytes to serve as the
     * thumbnail. The transaction is the current time in milliseconds as text, which gives each
     * request its own tag.
     */
    private void shareToWechat(int type) {
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        byte[] thumbData = ImageUtils.compressToJpeg(thumb);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = this.shareUrl;

        WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
        mediaMessage.title = this.shareTitle;
        mediaMessage.description = this.shareDescription;
        mediaMessage.thumbData = thumbData;

        com.tencent.mm.sdk.openapi.SendMessageToWX.Req req = new com.tencent.mm.sdk.openapi.SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        req.scene = type;
        this.wxApi.sendReq(req);
    }

    /**
     * Builds a new Weibo API object and registers the app on every call, so shareToWeibo always
     * works with a freshly registered instance.
     */
    private void registerWeibo() {
        this.weiboApi = WeiboShareApiFactory.createWeiboApi(this, "YOUR_WEIBO_APP_KEY");
        this.weiboApi.registerApp();
    }

    private void initWechatApi() {
        // The null check means repeated calls create and register the WeChat API only once per
        // activity instance.
        if (this.wxApi == null) {
            this.wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    private void loadShareStrings() {
        this.shareUrl = getString(R.string.share_url);
        this.shareDescription = getString(R.string.share_content);
        this.shareTitle = getString(R.string.share_title);
    }

    /**
     * When wxApi.isWXAppInstalled() returns false, the not-installed toast is shown and nothing
     * is sent.
     */
    final void shareToWechatSession() {
        if (!this.wxApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }

        shareToWechat(0);
    }

    final void shareToWechatTimeline() {
        if (!this.wxApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }

        // Timeline sharing needs wxApi.getWXAppSupportAPI() to return at least 553779201. Below
        // that only a toast appears.
        int wxSdkVersion = this.wxApi.getWXAppSupportAPI();
        if (wxSdkVersion >= 553779201) {
            shareToWechat(1);
            return;
        } else {
            Toast.makeText(this, R.string.wechat_version_not_support_share_to_timeline, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * The smsto: URI carries no number, so the chosen messaging app opens with the body filled in
     * and the recipient empty. The chooser has an empty title.
     */
    final void sendSms() {
        String smsBody = getString(R.string.invite_sms_content);
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent("android.intent.action.SENDTO", smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(Intent.createChooser(intent, ""));
    }

    final void sendEmail() {
        String subject = getString(R.string.invite_email_subject);
        String text = getString(R.string.invite_email_content);

        // SENDTO with a mailto: URI limits the chooser to apps that handle email. The subject and
        // body go in the standard extras.
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", text);
        startActivity(Intent.createChooser(intent, ""));
    }

    final void openFeedbackPage() {
        String webTitle = getString(R.string.feedback);
        // Appends the app's version name to the query so the page receives it.
        String webUrl = "http://feedback.example/?action=share&app_id=200&app_version=" + GoTransferApplication.getVersionName(this);
        // The title and the URL go to CommonWebViewActivity under the keys notice_title and link.
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("notice_title", webTitle);
        intent.putExtra("link", webUrl);
        startActivity(intent);
    }

    final void shareToWeibo() {
        // Must run first, because it sets weiboApi, which the checks below use.
        registerWeibo();
        if (!this.weiboApi.isAppInstalled()) {
            Toast.makeText(this, R.string.weibo_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        // If Weibo is installed but its API is not supported, a toast appears and nothing is sent.
        // Otherwise one message carries both the share text and a launcher-icon image.
        if (this.weiboApi.isApiSupported()) {
            com.sina.weibo.sdk.api.WeiboMultiMessage message = new com.sina.weibo.sdk.api.WeiboMultiMessage();
            message.textObject = createTextObject();
            message.imageObject = createImageObject();

            WeiboShareRequest request = new WeiboShareRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = message;
            this.weiboApi.sendRequest(request);
        } else {
            Toast.makeText(this, R.string.weibo_version_not_support_share, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        textObject.text = getString(R.string.share_text);
        return textObject;
    }

    private ImageObject createImageObject() {
        ImageObject imageObject = new ImageObject();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // Scales the launcher icon to 140x140 with filtering. The BitmapDrawable wrapper hands
        // back that same scaled bitmap.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 140, 140, true);
        imageObject.setImageObject(new BitmapDrawable(getResources(), thumbBmp).getBitmap());
        return imageObject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_frienda_wx);

        // Creates the WeChat API before either grid can be clicked.
        initWechatApi();
        this.localShareGrid = ((GridView) findViewById(R.id.gv_2));
        this.otherGrid = ((GridView) findViewById(R.id.gv4));

        // This grid's listener (InviteFriendsItemClickListener) takes position 0 for the Bluetooth
        // share of the APK and position 1 for the free-share screen; the WeChat entries are in the
        // other grid. Icons and names must stay in the same order.
        this.localShareIcons = new int[]{R.drawable.fggicon_bluetooth, R.drawable.fggicon_ap};
        TypedArray typedArray = getResources().obtainTypedArray(R.array.invite_friends_other_option_icon);
        int length = typedArray.length();
        this.otherIcons = new int[length];
        for (int i = 0; i < length; i++) {
            // getResourceId returns the default 0 for any entry that is not a resource reference.
            this.otherIcons[i] = typedArray.getResourceId(i, 0);
        }
        // Releases the TypedArray once its ids have been copied into otherIcons.
        typedArray.recycle();
        this.localShareNames = new String[]{getString(R.string.share_by_bluetooth), getString(R.string.free_share_title)};
        this.otherNames = getResources().getStringArray(R.array.invite_friends_other_option_name);

        List localShareList = new ArrayList();
        for (int i = 0; i < this.localShareIcons.length; i++) {
            Map item = new HashMap();
            item.put("image", this.localShareIcons[i]);
            item.put("name", this.localShareNames[i]);
            localShareList.add(item);
        }
        // The from keys and the to ids pair by position: "image" fills grid_image and "name" fills
        // grid_name.
        SimpleAdapter localShareAdapter = new SimpleAdapter(this, localShareList, R.layout.invite_grid_item,
                new String[]{"image", "name"},
                new int[]{R.id.grid_image, R.id.grid_name});
        this.localShareGrid.setAdapter(localShareAdapter);
        this.localShareGrid.setOnItemClickListener(new InviteFriendsItemClickListener(this));

        List otherGridList = new ArrayList();
        // The loop is bounded by otherNames, so otherIcons needs at least that many entries or the
        // index fails.
        for (int i = 0; i < this.otherNames.length; i++) {
            Map item = new HashMap();
            item.put("image", this.otherIcons[i]);
            item.put("name", this.otherNames[i]);
            otherGridList.add(item);
        }
        SimpleAdapter otherGridAdapter = new SimpleAdapter(this, otherGridList, R.layout.invite_grid_item,
                new String[]{"image", "name"},
                new int[]{R.id.grid_image, R.id.grid_name});
        this.otherGrid.setAdapter(otherGridAdapter);
        this.otherGrid.setOnItemClickListener(new InviteFriendsOptionClickListener(this));

        // Runs last, so the share title, description and URL are set only once onCreate finishes.
        // A share method called before that point would see null.
        loadShareStrings();
    }

}
