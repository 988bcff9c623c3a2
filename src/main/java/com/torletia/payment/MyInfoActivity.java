/*
 * Runs the account screen: it shows the user's name and balance, opens the car, recharge, monthly
 * card, parking record and settings screens, checks for a newer app build, and shares a download
 * message by QQ, WeChat or SMS. onCreate only registers the WeChat API; each onResume calls
 * findview, which binds views, builds the update dialog and starts two worker threads. The workers
 * never touch views: they store results in fields (balance, fileSize, downLoadFileSize, file) and
 * post an integer code to handler, which applies them on the main thread. The account thread also
 * starts a pass that re-sends locally stored recharge records still at status "2" and updates
 * their status from the server reply.
 */
package com.torletia.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torletia.payment.car.CarTabActivity;
import com.torletia.payment.carpark.TingcheTabActivity;
import com.torletia.payment.monthcarprepaid.MonthCarList;
import com.torletia.payment.personalaccount.PersonalAccountTabActivity;
import com.torletia.payment.personalaccount.RechargeFragment;
import com.torletia.payment.updateapk.UpdateActivity;
import com.torletia.payment.updateapk.current_version;
import com.torletia.payment.util.Constants;
import com.torletia.payment.util.DatabaseHelper;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.StringUtil;
import com.torletia.payment.util.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

/**
 * Implements PlatformActionListener so the QQ share in myinfoOnClick can report its result back to
 * this activity through onComplete, onCancel and onError.
 */
public class MyInfoActivity extends Activity implements PlatformActionListener {

    private static final String TAG = "Update";
    public static final String appName = "宜路通";
    public static final String downUrl = "http://www.parkpay.example/app/yilutong-android.apk";
    /**
     * Created only when the user accepts the update dialog; handler codes 5 and 6 set its maximum
     * and progress, and openFile cancels it.
     */
    public static ProgressDialog pBar;

    private ImageView callback_image, banben_image;
    private LinearLayout setting_chongzhi_layout, setting_qita_layout, setting_mycar_layout, setting_banben_layout, tingchejilu_layout,
            setting_yueka_layout, setting_sharetofriend;
    private TextView banbenText, gengxin_text, name_text, tvBalance;
    private String balance;
    /**
     * 是否正在获取个人账户信息
     */
    static boolean isGettingPersonalAccountInfo = false;
    private Context context;

    /**
     * 安卓版本更新  start
     * */
    private boolean isGemgxin = false;
    /**
     * Holds the remote version parsed as a number by MyBanben; it is compared against the
     * installed versionName, which is parsed the same way.
     */
    private double newVerCode = 0;
    /**
     * Rebuilt on every findview call, and shown only when handler receives code 2.
     */
    static AlertDialog updateAlert;
    /**
     * Holds the four characters cut from the remote config text by MyBanben before they are parsed
     * into newVerCode.
     */
    public static String version = "";
    private static String newVerName = "";
    private boolean isNewCode = false;
    /**
     * 第三方分享
     */
    private PopupWindow mpopupWindow;

    /**
     * Shared by the SMS share and both WeChat shares; the QQ share builds its own title, link and
     * text instead.
     */
    private String text = "下载注册宜路通立减20元停车费，首次免50立减30，实时到账！下载地址：http://www.parkpay.example/appdownload.jsp?jobnumber=000";// 要分享出去的文本信息

    /**
     * 微信分享
     */
    private IWXAPI api;// 微信接口对象
    /**
     * The same id is passed to createWXAPI and registerApp, so sendReq calls go out under this app
     * registration.
     */
    private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";

    /**
     * Starts true and is cleared when the user accepts the update, so later resumes skip the
     * version check while a download is running or finished.
     */
    private boolean shouldCheckVersion = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are not bound here because findview runs from onResume, so they are re-bound each
        // time the screen returns to the front.
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.user_system);

        // 微信注册 start
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // Registration has to happen before any sendReq in the share handlers.
        api.registerApp(APP_ID);
        // 微信注册 end

        context = this;
    }

    /**
     * Runs on every onResume, so each return to this screen re-reads the user name, starts a new
     * balance request and, while shouldCheckVersion is true, a new version check. It also replaces
     * updateAlert with a new dialog.
     */
    public void findview() {
        tvBalance = (TextView) findViewById(R.id.zhanghu_yue_text);
        setting_chongzhi_layout = (LinearLayout) findViewById(R.id.setting_chongzhi_layout);
        setting_qita_layout = (LinearLayout) findViewById(R.id.setting_qita_layout);
        setting_mycar_layout = (LinearLayout) findViewById(R.id.setting_mycar_layout);
        setting_banben_layout = (LinearLayout) findViewById(R.id.setting_banben_layout);
        tingchejilu_layout = (LinearLayout) findViewById(R.id.tingchejilu_layout);
        setting_yueka_layout = (LinearLayout) findViewById(R.id.setting_yueka_layout);
        banben_image = (ImageView) findViewById(R.id.banben_image);
        banbenText = (TextView) findViewById(R.id.banben_text);
        name_text = (TextView) findViewById(R.id.name_text);
        // The name comes from a global value set elsewhere, so it shows whatever was stored there
        // when the screen resumed.
        name_text.setText(GlobalVariableUtil.strUserName);
        gengxin_text = (TextView) findViewById(R.id.gengxin_text);
        setting_sharetofriend = (LinearLayout) findViewById(R.id.setting_sharetofriend);
        setting_sharetofriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopMenu();
            }
        });
        callback_image = (ImageView) findViewById(R.id.callback_image);
        callback_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both version views start hidden; only handler code 3 (newer build) or code 4 (up to
        // date) makes one of them visible.
        banben_image.setVisibility(View.GONE);
        banbenText.setVisibility(View.GONE);

        if (shouldCheckVersion) {
            new MyBanben().start();
        }

        // The thread checks isGettingPersonalAccountInfo itself, so a resume that comes while an
        // earlier request is still running ends without a second request.
        new GetPersonalAccountInfoThread().start();

        // setting_banben_layout gets no listener here; it becomes clickable only when handler code
        // 3 reports a newer version.
        setting_chongzhi_layout.setOnClickListener(myinfoOnClick);

        setting_mycar_layout.setOnClickListener(myinfoOnClick);
        setting_qita_layout.setOnClickListener(myinfoOnClick);

        tingchejilu_layout.setOnClickListener(myinfoOnClick);

        setting_yueka_layout.setOnClickListener(myinfoOnClick);

        // The positive button starts the download on a new thread, and the negative button only
        // changes the prompt state. Neither button touches the version row.
        updateAlert = new AlertDialog.Builder(this).setTitle("更新提醒").setMessage("有新版本更新，是否现在更新？").setPositiveButton("立即更新",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        shouldCheckVersion = false;
                        // The progress bar is non-cancelable, so it stays up until openFile
                        // cancels it after a completed download, or the download thread dismisses
                        // it after a failure. shouldCheckVersion is set to false so later calls to findview
                        // do not start another version check.
                        pBar = new ProgressDialog(context); // 进度条，在下载的时候实时更新进度，提高用户友好度
                        pBar.setTitle("正在下载");
                        pBar.setMessage("请稍候...");
                        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pBar.setCancelable(false);
                        pBar.show();
                        // down_file throws an IOException on network or file errors and a
                        // RuntimeException when the size is unknown. Each of these ends here, and
                        // the progress dialog is dismissed.
                        new Thread() {
                            public void run() {
                                try {
                                    down_file(downUrl);
                                } catch (ClientProtocolException e) {
                                    e.printStackTrace();
                                    pBar.dismiss();
                                } catch (IOException | RuntimeException e) {
                                    e.printStackTrace();
                                    pBar.dismiss();
                                }
                            }
                        }.start();
                    }
                }).setNegativeButton("下次更新", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Changing the state from 1 stops MyBanben from posting code 2 again, so the
                // dialog does not reappear while the state stays at 2.
                Constants.UPDATE_PROMPT_STATE = 2;
            }

        }).create();
    }

    /**
     * Inflates a new share sheet on each call but creates the PopupWindow only once and swaps its
     * content. It shows full screen, anchored at the bottom of the version row. The four share
     * icons go to myinfoOnClick, and cancel only dismisses the window.
     */
    private void showPopMenu() {

        View view = View.inflate(getApplicationContext(), R.layout.share_activity, null);
        ImageView weixin = (ImageView) view.findViewById(R.id.weixin_imageview);
        ImageView qq = (ImageView) view.findViewById(R.id.qq_imageview);
        ImageView sns = (ImageView) view.findViewById(R.id.sns_imageview);
        ImageView pyq = (ImageView) view.findViewById(R.id.pengyouquan);
        Button bt_cancle = (Button) view.findViewById(R.id.quxiao);
        weixin.setOnClickListener(myinfoOnClick);
        qq.setOnClickListener(myinfoOnClick);
        sns.setOnClickListener(myinfoOnClick);
        pyq.setOnClickListener(myinfoOnClick);
        bt_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mpopupWindow.dismiss();
            }
        });
        // The whole sheet fades in while the inner panel slides up from the bottom; both
        // animations start on the new view before it is attached.
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));
        if (mpopupWindow == null) {
            mpopupWindow = new PopupWindow(this);
            mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupWindow.setFocusable(true);
            mpopupWindow.setOutsideTouchable(true);
        }
        mpopupWindow.setContentView(view);
        // The anchor view only supplies a window token; the position comes from Gravity.BOTTOM
        // with zero offsets.
        mpopupWindow.showAtLocation(setting_banben_layout, Gravity.BOTTOM, 0, 0);
        mpopupWindow.update();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Binding and the background requests run here, not in onCreate, so balance and version
        // are refreshed whenever the user comes back to this screen.
        findview();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    //修改余额 格式(元) start
                    try {
                        // balance is an integer string in fen. For "-250" the minus sign is
                        // stripped to "250", and the text becomes "-" plus fen2yuan("250") plus
                        // "元". Positive values are shown as fen2yuan returns them, without the
                        // suffix. A null or non-numeric value such as "exception" throws inside
                        // the try and leaves the old text in place.
                        if (Integer.valueOf(balance).intValue() >= 0) {
                            tvBalance.setText(StringUtil.fen2yuan(balance));
                        } else {
                            balance = balance.substring(1);

                            System.out.println("balance::::" + balance);

                            tvBalance.setText("-" + StringUtil.fen2yuan(balance) + "元");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //修改余额 格式(元) end

                    break;

                case 2:
                    // Posted by MyBanben only when a newer build exists and
                    // Constants.UPDATE_PROMPT_STATE is 1.
                    updateAlert.show();
                    break;
                case 3:
                    // Newer build found: the version text is hidden, the marker image is shown and
                    // the row becomes clickable.
                    banbenText.setVisibility(View.GONE);
                    banben_image.setVisibility(View.VISIBLE);
                    gengxin_text.setText("有新版本");
                    setting_banben_layout.setOnClickListener(myinfoOnClick);
                    break;
                case 4:
                    // Up to date: the installed versionName is shown and the marker stays hidden.
                    banbenText.setVisibility(View.VISIBLE);
                    banben_image.setVisibility(View.GONE);
                    banbenText.setText(getVersion());
                    break;

                /**************以下是下载部分***********/
                case 5:
                    // Codes 5 to 7 come from down_file through sendMsg and read the fields that
                    // down_file has just written: the total size, the running byte count and the
                    // finished file.
                    pBar.setMax(fileSize);
                    break;

                case 6:
                    pBar.setProgress(downLoadFileSize);
                    break;

                case 7:
                    openFile(file);
                    break;

            }
            super.handleMessage(msg);

        }
    };

    /**
     * Downloads a remote config text, takes the version from a fixed character position and
     * compares it with the installed build. Its result goes to handler as code 3 (newer, followed
     * by code 2 if the prompt state allows) or code 4. Any failure, such as no network, text
     * shorter than 13 characters or a non-numeric slice, is caught, and no code is posted, so the
     * version row stays hidden.
     */
    class MyBanben extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                URL u = new URL("http://www.parkpay.example/app/AppConfig.txt");
                HttpURLConnection http = (HttpURLConnection) u.openConnection();
                InputStream input = http.getInputStream();
                int data = 0;
                String banben = "";
                while ((data = input.read()) != -1) {

                    // Each byte becomes one char, so the fixed slice below counts positions in
                    // single-byte characters.
                    banben += (char) data;
                }
                System.out.println("AAAAAAAAAAAAAAAAAAAaa");
                System.out.println("banben::::" + banben);

                // Takes the characters at indexes 9 through 12; for example, if those four read
                // "1.25", newVerCode becomes 1.25.
                version = banben.substring(9, 13);
                System.out.println("安卓版本======" + version);
                newVerCode = Double.valueOf(version);

                // A newer version always marks the version row with message 3. The update prompt,
                // message 2, is shown only while Constants.UPDATE_PROMPT_STATE is 1, and choosing "下次更新" sets
                // it to 2, so the prompt is not repeated.
                if (newVerCode > Double.valueOf(getVersion())) {
                    System.out.println("@@@@@@@@@@@@@@@2222222222222222");
                    handler.sendEmptyMessage(3);
                    if (Constants.UPDATE_PROMPT_STATE == 1) {
                        System.out.println("newvercode===" + newVerCode + "vercode===" + getVersion());
                        handler.sendEmptyMessage(2);
                    }

                } else {
                    System.out.println("SSSSSSSSSSSSDDDDDDDDDDDDDDDDDDDddddddddddddddd");
                    handler.sendEmptyMessage(4);
                }
                isNewCode = true;
            } catch (Exception e) {
                e.printStackTrace();
                isNewCode = false;
            }
        }

    }

    /**
     * Single listener for the menu rows and the share icons, chosen by view id; ids not listed do
     * nothing.
     */
    public View.OnClickListener myinfoOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // Reachable only after handler code 3 has attached this listener to the version
                // row.
                case R.id.setting_banben_layout:
                    Intent versionIntent = new Intent(context, current_version.class);
                    startActivity(versionIntent);

                    break;

                // The QQ share's result arrives later through the PlatformActionListener methods
                // below. Any exception from share is swallowed, and the finally block finishes the
                // activity and dismisses the popup either way.
                case R.id.qq_imageview:
                    try {
                        Platform.ShareParams sp = new Platform.ShareParams();

                        sp.setTitle("宜路通，从此不用带零钱");
                        sp.setTitleUrl("http://www.parkpay.example/appdownload.jsp?jobnumber=000");
                        sp.setText("下载注册宜路通立减20元停车费，首次免50立减30，实时到账！下载地址：http://www.parkpay.example/ShareDownload.html");

                        Platform qq = ShareSDK.getPlatform(QQ.NAME);
                        qq.setPlatformActionListener(MyInfoActivity.this); // 设置分享事件回调
                        // 执行分享
                        qq.share(sp);
                        finish();
                        mpopupWindow.dismiss();
                    } catch (Exception e) {

                    } finally {
                        finish();
                        mpopupWindow.dismiss();
                        System.out.println("————————————————————————QQ分享进入finally");
                    }

                    break;
                case R.id.sns_imageview:
                    // Opens the device messaging app with the shared text filled in and no
                    // recipient.
                    sendSMS(text);
                    break;
                // Same text message as the timeline case below; only req.scene differs:
                // WXSceneSession sends it to a chat, WXSceneTimeline posts it to the timeline.
                case R.id.weixin_imageview:
                    try {
                        // 初始化一个WXTextObject对象
                        WXTextObject textObj = new WXTextObject();
                        textObj.text = text;

                        // 用WXTextObject对象初始化一个WXMediaMessage对象
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = textObj;
                        // 发送文本类型的消息时，title字段不起作用
                        msg.description = text;

                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The type prefix plus the current millisecond time makes each request id
                        // distinct from earlier ones.
                        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        // 调用api接口发送数据到微信
                        api.sendReq(req);
                        finish();
                    } catch (Exception e) {

                    } finally {
                        finish();
                    }

                    break;
                case R.id.pengyouquan:

                    try {
                        // 初始化一个WXTextObject对象
                        WXTextObject textObj = new WXTextObject();
                        textObj.text = text;

                        // 用WXTextObject对象初始化一个WXMediaMessage对象
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = textObj;

                        // 发送文本类型的消息时，title字段不起作用
                        msg.description = text;

                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;

                        // 调用api接口发送数据到微信
                        api.sendReq(req);
                        finish();

                    } catch (Exception e) {
                    } finally {
                        finish();
                    }

                    break;
                // The remaining cases only start another screen; this activity stays on the back
                // stack.
                case R.id.setting_mycar_layout:
                    Intent carIntent = new Intent(context, CarTabActivity.class);
                    startActivity(carIntent);
                    break;
                case R.id.setting_chongzhi_layout:
                    Intent intent = new Intent(context, RechargeFragment.class);
                    startActivity(intent);
                    break;
                case R.id.setting_yueka_layout:
                    startActivity(new Intent(MyInfoActivity.this, MonthCarList.class));
                    break;
                case R.id.tingchejilu_layout:
                    Intent tingchejuluIntent = new Intent(context, TingcheTabActivity.class);
                    startActivity(tingchejuluIntent);
                    break;
                case R.id.setting_qita_layout:
                    Intent qitaIntent = new Intent(context, UpdateActivity.class);
                    startActivity(qitaIntent);
                    break;

            }
        }
    };

    /**
     * Fetches the account balance with up to two rounds of requests. In each round the primary
     * server is tried first. A null result, "exception" or "1,89" sends the request to the backup
     * server instead. A backup reply of null, "1,87" or "1,89" is turned into "exception" and the
     * next round begins. Any other reply from either server ends the loop.
     */
    class GetPersonalAccountInfoThread extends Thread {

        @Override
        public void run() {
            System.out.println("GetPersonalAccountInfoThread-----------BBBBBBBBBBBBBBBb--------------");
            // Static flag shared by all instances; it is cleared in finally, so an exception does
            // not leave later requests blocked.
            if (isGettingPersonalAccountInfo)

            {
                return;
            }
            isGettingPersonalAccountInfo = true;
            String result = null;
            try {
                // 开启对账
                new AccountCheckingThread().start();
                // The servlet URLs are rebuilt from the two global base URLs on every run, so a
                // base URL changed elsewhere takes effect on the next resume.
                GlobalVariableUtil.strGetPersonalAccountInfoUrl1 = GlobalVariableUtil.lanrenUrl1 + "GetPersonalAccountInfoServlet";
                GlobalVariableUtil.strGetPersonalAccountInfoUrl2 = GlobalVariableUtil.lanrenUrl2 + "GetPersonalAccountInfoServlet";
                for (int i = 0; i < 2; i++) {
                    System.out.println("GlobalVariableUtil.strGetPersonalAccountInfoUrl1::::" + GlobalVariableUtil.strGetPersonalAccountInfoUrl1);
                    result = HttpUrlUtil.getHttpPostResultForGetPersonalAccountInfoUrl(GlobalVariableUtil.strGetPersonalAccountInfoUrl1, "0", UserUtil.uid,
                            UserUtil.uuid);
                    if (result == null || "exception".equals(result) || "1,89".equals(result)) {
                        System.out.println("GlobalVariableUtil.strGetPersonalAccountInfoUrl2::::"
                                + GlobalVariableUtil.strGetPersonalAccountInfoUrl2);
                        result = HttpUrlUtil.getHttpPostResultForGetPersonalAccountInfoUrl(GlobalVariableUtil.strGetPersonalAccountInfoUrl2, "0", UserUtil.uid,
                                UserUtil.uuid);
                        if (result == null) {
                            System.out.println("向服务器发送请求时发生异常，返回null");
                            result = "exception";
                            continue;
                        }

                        if ("1,87".equals(result)) {
                            System.out.println("主服务器正常，备份服务器不提供服务");
                            result = "exception";
                            continue;
                        }

                        if ("1,89".equals(result)) {
                            System.out.println("主服务器不提供服务，请访问备份服务器");
                            result = "exception";
                            continue;
                        }

                        break;
                    } else {
                        break;
                    }
                }

                System.out.println("result:::::::::::::::::   " + result + "k");
                // The reply is the balance in fen, for example "1500". If both attempts failed,
                // result is "exception", which fails to parse in the handler, so the balance text
                // stays as it was.
                balance = result;

                // Code 0 makes handler parse and display balance on the main thread.
                handler.sendEmptyMessage(0);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isGettingPersonalAccountInfo = false;
            }
        }

    }

    /**
     * Set from the response Content-Length before the body is read; handler code 5 uses it as the
     * progress maximum.
     */
    int fileSize; // 服务器文件大小
    /**
     * Reset to zero per download and increased by each chunk; handler code 6 reads it as the
     * current progress.
     */
    int downLoadFileSize;

    /**
     * Saves the body under the app's external files directory, using the last path segment of url
     * as the name, so for downUrl the name is the part after the final slash. Order matters: code
     * 5 is sent once the size is known, code 6 after every chunk of up to 1024 bytes, and code 7
     * only after both streams are closed, so the installer never opens a partly written file.
     */
    public void down_file(String url) throws IOException {
        // 下载函数
        filename = url.substring(url.lastIndexOf("/") + 1);

        // 获取文件名
        file = new File(getExternalFilesDir(null), filename);
        URL myURL = new URL(url);
        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();

        // 这个就是该安卓安装包文件的大小
        fileSize = conn.getContentLength();
        // A missing or zero length would give the progress bar no maximum, so the download is
        // abandoned and the exception surfaces in the calling thread.
        if (fileSize <= 0) {
            is.close();
            throw new RuntimeException("无法获知文件大小 ");
        }
        if (is == null)
            throw new RuntimeException("stream is null");

        // setMax 传递总大小
        FileOutputStream fos = new FileOutputStream(file);

        byte[] buf = new byte[1024];
        downLoadFileSize = 0;
        sendMsg(5);
        int numread;
        try {
            while ((numread = is.read(buf)) != -1) {
                fos.write(buf, 0, numread);
                downLoadFileSize += numread;
                // 更新进度条
                sendMsg(6);
            }
        } finally {
            // Closing both streams in finally also runs when a read or write throws; that
            // exception still propagates, so code 7 is not sent.
            fos.close();
            is.close();
        }

        // 安装解开
        sendMsg(7);
        return;
    }

    // 对于文件处理所用的变量
    String filename;
    String fileNa;
    String fileEx;
    private String paths = "/sdcard/";
    /**
     * Written by down_file on the download thread and read by handler code 7 to open the finished
     * file.
     */
    File file;

    // 发送消息
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    private String getMIMEType(File apkFile) {

        String type = "application/vnd.android.package-archive";
        String fileName = apkFile.getName();
        // 取得扩展名
        String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        System.out.println("包后缀名：：：：：" + end);
        // 按扩展名的类型决定MimeType
        if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        }
        else {
            type += "/*";
        }
        return type;
    }

    /**
     * Runs on the main thread via code 7. It removes the progress bar first, then deletes the file
     * instead of installing it when the signer check fails, so only a matching package reaches the
     * installer.
     */
    private void openFile(File f) {

        pBar.cancel();

        if (!hasSameSigner(f)) {
            f.delete();
            return;
        }

        Intent intent = new Intent();
        // NEW_TASK puts the installer screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 在新任务中启动安装界面
        intent.setAction(android.content.Intent.ACTION_VIEW);

        // 打开apk方式
        intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");

        startActivity(intent);

    }

    /**
     * Returns true only when the archive can be read, carries at least one signature, has this
     * app's package name and has a signature array equal, element by element and in order, to the
     * installed app's. Any exception counts as a mismatch.
     */
    private boolean hasSameSigner(File apkFile) {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo archive = manager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] own = installed.signatures;
            return own != null && Arrays.equals(archive.signatures, own);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the installed versionName, or "1.00" if the package lookup throws. The result is
     * both shown by handler code 4 and parsed as a number by MyBanben.
     */
    public String getVersion() {

        String version = "1.00";
        try {

            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

            version = info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /******* 微信分享 **********/
    private String buildTransaction(final String type) {
        // A null type gives just the millisecond time; otherwise the type is prefixed, so "text"
        // becomes "text" followed by the current millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 短信分享
     * 
     * @param smsBody
     */
    private void sendSMS(String smsBody) {
        // An "smsto:" URI with no number opens a new message with no recipient, and the "sms_body"
        // extra fills in the message text.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }

    /**
     * Called by ShareSDK after the QQ share completes; it only logs the response map and the
     * platform's stored user name and id.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

        System.out.println(res);
        System.out.println("------User Name ---------" + platform.getDb().getUserName());
        System.out.println("------User ID ---------" + platform.getDb().getUserId());

    }

    /**
     * A cancelled share needs no handling here.
     */
    @Override
    public void onCancel(Platform platform, int action) {

    }

    /**
     * Share errors are only printed; the user gets no message on screen.
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();
    }

    /**
     * Scans the local recharge table for rows with status "2". Each pass of the loop overwrites
     * the four locals, so after the loop they hold the last row returned. If that row has a
     * non-empty orderid, exactly one RechargeThread is started for it.
     */
    class AccountCheckingThread extends Thread {

        @Override
        public void run() {

            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String tn = "";
            String orderid = "";
            String amount = "";

            // Used as the query argument, then overwritten by each row's status inside the loop.
            String status = "2";

            Cursor cursor = db.query("recharge", new String[]{"tn", "orderid", "amount", "status"}, "status=?", new String[]{status}, null, null, null);
            while (cursor.moveToNext()) {
                tn = cursor.getString(cursor.getColumnIndex("tn"));
                orderid = cursor.getString(cursor.getColumnIndex("orderid"));
                amount = cursor.getString(cursor.getColumnIndex("amount"));
                status = cursor.getString(cursor.getColumnIndex("status"));

                System.out.println("KKKKKKKKKKKKKKKKKKKKKKKKKK");

            }
            // orderid stays "" when no row matched, so nothing is sent in that case.
            if (!"".equals(orderid)) {
                System.out.println("EEEEEEEEEEEEEEEEEEEEEEEEEEEEeeee");
                new RechargeThread(tn, orderid, amount).start();

            }
        }
    }

    /**
     * Re-sends one stored recharge to the server, trying at most twice. A null or "timeout" reply
     * counts as failure and triggers the second try. If both tries fail, it returns without
     * changing the local row.
     */
    class RechargeThread extends Thread {
        private String tn;
        private String orderid;
        private String amount;

        private RechargeThread(String tn, String orderid, String amount) {
            this.tn = tn;
            this.orderid = orderid;
            this.amount = amount;
        }

        @Override
        public void run() {
            Log.e("RechargeThread", "000000000000000000000000000000000000000");

            String result = null;
            System.out.println("RechargeThread---------------#################-------");
            for (int i = 0; i < 2; i++) {
                // The fixed password-style argument is passed as is with each attempt; uid and
                // uuid come from the shared UserUtil fields.
                result = HttpUrlUtil.getHttpPostResultForRechargeUrl(PersonalAccountTabActivity.strRechargeUrl, "0", UserUtil.uid, UserUtil.uuid, "123456",
                        amount, tn, orderid);

                if (result == null) {
                    System.out.println("向 " + "服务器发送请求时发生异常，返回null");
                    result = "exception";
                    continue;
                } else if ("timeout".equals(result)) {
                    result = "exception";
                    continue;
                }

                break;
            }

            System.out.println("result:::::::::::::::::" + result);
            if ("exception".equals(result)) {
                System.out.println("exception");
                return;
            }
            // The reply has the form "code,status"; for example "0,1" is split into "0" and "1".
            String[] resultStr = result.split(",");

            // 服务器中写入数据成功
            if ("0".equals(resultStr[0])) {
                String status = resultStr[1];

                System.out.println("status::::" + status);

                // Only statuses "0" and "1" are written back. Once the row leaves status "2" the
                // next AccountCheckingThread no longer picks it up, while any other status keeps
                // it pending.
                if ("0".equals(status) || "1".equals(status)) {
                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();

                    values.put("status", status);

                    // The row is matched by orderid, so every stored row with that order id gets
                    // the new status.
                    db.update("recharge", values, "orderid=?", new String[]{orderid});
                    db.close();

                }
            }
            // 服务器中写入数据失败
            else if ("1".equals(resultStr[0])) {
                System.out.println("sssssssssssssssssssss");
                return;
            }

        }
    }

}
