/*
 * Shows a one-key login dialog that reads a JSON string from the "result" extra to fill in the
 * number, the carrier label and the carrier protocol link. The login button works only when the
 * privacy checkbox is ticked. It then asks PhoneNumberSdk for a token and reports the outcome
 * through the shared static PhoneNumberSdk.pnListener. The close button and the other-way link
 * also finish the activity, and each protocol link opens ProtocolActivity. onCreate must bind the
 * views before initData and setListener use them, and resizeWindow then sizes the window from
 * winSize.
 */
package com.qualelio.numbersdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Objects;

import org.json.JSONObject;

public class PhoneNumberLoginActivity extends Activity {

    /**
     * These size modes are read by resizeWindow. Valid values run from 1 to 5, and setWinSize
     * turns anything outside that range back into 1.
     */
    public static final int DIALOG_SIZE_LANDSCAPE_NORMAL = 1; //横屏普通尺寸
    public static final int DIALOG_SIZE_PORTRAIT_NORMAL = 2;  //竖屏普通尺寸
    public static final int DIALOG_SIZE_FULLSIZE = 3;         //全屏
    public static final int DIALOG_SIZE_LANDSCAPE_MEDIUM = 4; //横屏中等尺寸
    public static final int DIALOG_SIZE_LANDSCAPE_LARGE = 5;  //横屏大尺寸

    /**
     * resizeWindow reads this each time it runs, and onCreate calls it once. A change made after
     * that has no effect until resizeWindow is called again.
     */
    private int winSize = DIALOG_SIZE_LANDSCAPE_NORMAL;  //窗口大小

    private RelativeLayout checkBoxBt;
    private CheckBox checkBox;

    /**
     * This overlay is shown while a token request is pending and hidden in every outcome path.
     */
    private View loading;

    private ImageView closeBt;
    private TextView numberTv;
    private TextView carrierTv;
    private Button loginBt;
    private TextView otherWayLoginTv;
    private TextView privacyCarrierTv;

    /**
     * Both are filled from the result JSON in initData and passed to ProtocolActivity when the
     * carrier protocol link is tapped. They stay null if parsing fails.
     */
    private String protocolUrl;
    private String protocolName;

    public void setWinSize(int winSize) {
        // Out-of-range values such as 0 or 6 fall back to DIALOG_SIZE_LANDSCAPE_NORMAL (1) instead
        // of being rejected.
        if (winSize > DIALOG_SIZE_LANDSCAPE_LARGE || winSize < DIALOG_SIZE_LANDSCAPE_NORMAL) {
            winSize = DIALOG_SIZE_LANDSCAPE_NORMAL;
        }
        this.winSize = winSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_number_login);

        // Touches outside the window do not finish the activity, so the user has to use the
        // dialog's own controls.
        setFinishOnTouchOutside(false);

        // The views must be looked up first because initData and setListener dereference these
        // fields. resizeWindow runs last, after the content view is set.
        initViews();
        initData();
        setListener();
        resizeWindow();
    }

    private void initViews() {
        loading = findViewById(R.id.phone_number_login_loading);

        closeBt = findViewById(R.id.phone_number_close);
        numberTv = findViewById(R.id.phone_number_tv_per_code);
        carrierTv = findViewById(R.id.phone_number_carrier_text);
        loginBt = findViewById(R.id.phone_number_bt_one_key_login);
        otherWayLoginTv = findViewById(R.id.phone_number_tv_other_login_way);
        checkBoxBt = findViewById(R.id.phone_number_privacy_checkbox_rootlayout);
        checkBox = findViewById(R.id.phone_number_privacy_checkbox);
        privacyCarrierTv = findViewById(R.id.phone_number_privacy_carrier);
    }

    private void initData() {
        try {
            Intent intent = getIntent();
            // This must be a JSON object string. If the extra is missing or malformed, the
            // exception is caught below, no text is set and the views keep their layout defaults.
            String phoneInfo = intent.getStringExtra("result");
            JSONObject phoneInfoJSON = new JSONObject(phoneInfo);

            // optString returns an empty string for a missing key, so absent fields show as blank
            // instead of throwing.
            String number = phoneInfoJSON.optString("number");
            protocolName = phoneInfoJSON.optString("protocolName");
            protocolUrl = phoneInfoJSON.optString("protocolUrl");
            String carrier = phoneInfoJSON.optString("telecom");

            carrierTv.setText(getCarrierCnText(carrier));
            numberTv.setText(number);
            privacyCarrierTv.setText("《" + protocolName + "》");
            // setFlags replaces the paint's existing flags with the underline flag alone rather
            // than adding to them.
            privacyCarrierTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the three carrier codes to display labels. Any other value, including null, gives an
     * empty label because Objects.equals tolerates null.
     */
    private String getCarrierCnText(String carrier) {
        if (Objects.equals(carrier, "CMCC")) {
            return "(中国移动)";
        } else if (Objects.equals(carrier, "CUCC")) {
            return "(中国联通)";
        } else if (Objects.equals(carrier, "CTCC")) {
            return "(中国电信)";
        }
        return "";
    }

    private void showLoading(boolean isShown) {
        if (isShown) {
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        closeBt.setOnClickListener(v -> finish());

        loginBt.setOnClickListener(v -> {
            // The token request starts only when the privacy checkbox is ticked. Otherwise a toast
            // asks the user to tick it and nothing else happens.
            if (!checkBox.isChecked()) {
                ToastUtil.create("请勾选隐私协议和服务条款", PhoneNumberLoginActivity.this);
            } else {
                showLoading(true);
                PhoneNumberSdk.getInstance().getPnToken(new PhoneNumberSdk.PhoneNumberTokenHandler() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            // The success payload must parse as JSON. A missing token key yields
                            // an empty string, which is still passed to the listener.
                            JSONObject resJSON = new JSONObject(data);
                            String token = resJSON.optString("token");

                            // The listener gets the token before finish is called, so the host is
                            // notified while this activity still exists.
                            PhoneNumberSdk.pnListener.onLoginByToken(token);
                            showLoading(false);
                            finish();
                        } catch (Exception e) {
                            // A parse failure hides the loading overlay and reports a generic
                            // failure, but the dialog stays open for another attempt.
                            e.printStackTrace();

                            showLoading(false);
                            PhoneNumberSdk.pnListener.onFail("一键登录系统出错");
                        }
                    }

                    @Override
                    public void onFail(int code, String data) {
                        // Failures keep the dialog open. Only the numeric code, not the data
                        // string, reaches the listener's message.
                        showLoading(false);
                        PhoneNumberSdk.pnListener.onFail("一键登录失败: " + code);
                    }
                });
            }
        });

        // Hands control to the host's alternate login path and closes the dialog without
        // requesting a token.
        otherWayLoginTv.setOnClickListener(v -> {
            PhoneNumberSdk.pnListener.onLoginByOtherWay();
            finish();
        });

        // 协议
        privacyCarrierTv.setOnClickListener(v -> {
            // Uses the carrier protocol values read in initData.
            Intent intent = new Intent(PhoneNumberLoginActivity.this, ProtocolActivity.class);
            intent.putExtra("protocolUrl", protocolUrl);
            intent.putExtra("protocolName", protocolName);
            startActivity(intent);
        });
        // The two other links use fixed addresses and titles rather than values from the result
        // JSON.
        findViewById(R.id.phone_number_privacy_protect).setOnClickListener(v -> {
            Intent intent = new Intent(PhoneNumberLoginActivity.this, ProtocolActivity.class);
            intent.putExtra("protocolUrl", "https://www.company.example/about/protect.html");
            intent.putExtra("protocolName", "示例公司用户隐私协议");
            startActivity(intent);
        });
        findViewById(R.id.phone_number_privacy_service).setOnClickListener(v -> {
            Intent intent = new Intent(PhoneNumberLoginActivity.this, ProtocolActivity.class);
            intent.putExtra("protocolUrl", "https://www.company.example/about/service.html");
            intent.putExtra("protocolName", "示例公司服务条款");
            startActivity(intent);
        });

        // The whole row toggles the checkbox, so taps beside the box also count.
        checkBoxBt.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
    }

    //重新调整窗口大小
    public void resizeWindow() {

        // Landscape modes take a fraction of the display height and derive the width from a fixed
        // aspect ratio. Portrait takes 90% of the display width and derives the height from it.
        Window dialogWindow = this.getWindow();

        // A transparent background lets the layout's own shape show instead of the default window
        // background.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wManager = dialogWindow.getWindowManager();
        wManager.getDefaultDisplay().getMetrics(metrics);

        double width = metrics.widthPixels;
        double height = metrics.heightPixels;
        double resizeWidth, resizeHeight;

        switch (winSize) {
            // Full size keeps the full display width and height in pixels.
            case DIALOG_SIZE_FULLSIZE:
                break;
            case DIALOG_SIZE_LANDSCAPE_LARGE:
                resizeHeight = metrics.heightPixels * 0.80;
                resizeWidth = resizeHeight / 730d * 1334d;
                width = resizeWidth;
                height = resizeHeight;
                break;
            case DIALOG_SIZE_LANDSCAPE_MEDIUM:
                resizeHeight = metrics.heightPixels * 0.75;
                resizeWidth = resizeHeight / 590d * 780d;
                width = resizeWidth;
                height = resizeHeight;
                break;
            case DIALOG_SIZE_LANDSCAPE_NORMAL:
                // For a display 1080 pixels high: height is 1080 × 0.67 = 723.6 and width is 723.6
                // / 460 × 620 ≈ 975.3, which gives 723 × 975 after the casts.
                resizeHeight = metrics.heightPixels * 0.67;
                resizeWidth = resizeHeight / 460d * 620d;
                width = resizeWidth;
                height = resizeHeight;
                break;
            case DIALOG_SIZE_PORTRAIT_NORMAL:
                // For a display 1080 pixels wide: width is 972 and height is 972 / 620 × 465 =
                // 729.
                resizeWidth = metrics.widthPixels * 0.90;
                resizeHeight = resizeWidth / 620d * 465d;
                width = resizeWidth;
                height = resizeHeight;
            default:
                break;
        }
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Casting drops the fractional pixels rather than rounding them.
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setGravity(Gravity.CENTER);
    }

}
