/*
 * Screen that collects free-text feedback and posts it to the API server. prev builds the layout
 * and title bar and creates the HTTP client. find and bind wire up the send button, and rend reads
 * the installed version code into appvercode. One click listener serves both the title bar's
 * cancel text and the send button. Sending first validates the text, then sendFeedBack posts it
 * and closes the screen on success.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;

import com.mykidedu.android.common.IConfig;
import com.mykidedu.android.common.response.Result;
import com.mykidedu.android.common.smarthttp.SmartCallback;
import com.mykidedu.android.common.smarthttp.SmartClient;
import com.mykidedu.android.common.smarthttp.SmartParams;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileSettingFeedBackActivity extends UBaseActivity implements IConfig {
    private static final Logger logger = LoggerFactory.getLogger(ProfileSettingFeedBackActivity.class);
    private Context                 context     = this;
    private EditText                et_feedback_send;
    private Button                  bt_feedback_send;
    /**
     * Stays 0 if the package lookup in rend fails, and is then sent to the server as 0.
     */
    private int                     appvercode  = 0;

    private MyKidApplication        m_application;
    private SmartClient             m_smartclient;
    
    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        
        // Must come before setLeftTitle and setCenterTitle, because they use the title-bar views
        // that init looks up.
        init(R.layout.activity_profilesettingfeedback);
        
        // The same listener is attached here and to the send button in bind, and onClick tells the
        // two apart by view id.
        setLeftTitle(getString(R.string.cancel), listener);
        setCenterTitle(getString(R.string.profile_feedback));
        
        m_application = (MyKidApplication) getApplication();
        m_smartclient = new SmartClient(m_application);
    }
    
    @Override
    public void find() {
        et_feedback_send = (EditText) findViewById(R.id.et_feedback_send);
        bt_feedback_send = (Button) findViewById(R.id.bt_feedback_send);
    }
    
    @Override
    public void bind() {
        bt_feedback_send.setOnClickListener(listener);
    }
    
    @Override
    public void rend() {
        try {
            PackageManager packageManager = getPackageManager();
            // Flags of 0 ask for no extra package data; only versionCode is read from the result.
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            appvercode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void post() {
        
    }
    
    @Override
    public void destroy() {
        
    }
    
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_title_bar_left_txt: {
                    finish();
                }
                break;
                case R.id.bt_feedback_send: {

                    // Catches null or zero-length text. The next check catches whitespace-only
                    // input, such as three spaces, which trims to empty.
                    if (TextUtils.isEmpty(et_feedback_send.getText())) {
                        Toast.makeText(context, "请填写反馈意见再提交！", Toast.LENGTH_SHORT).show();
                        // break leaves the switch without sending anything.
                        break;
                    }
                    if (("").equals(et_feedback_send.getText().toString().trim())) {
                        Toast.makeText(context, "请填写有效内容！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sendFeedBack();
                }
                break;

                default:
                break;
            }
        }
    };
    
    /**
     * 发送反馈
     */
    private void sendFeedBack() {
        String url = m_application.getApisServerURL() + "/app/reports/suggestions";
        
        SmartParams params = new SmartParams();
        // Sent as typed and not trimmed, so leading and trailing whitespace reaches the server.
        params.put("contents", et_feedback_send.getText().toString());
        params.put("apptype", "teacher");
        params.put("ostype", "android");        
        params.put("appvercode", appvercode);
        
        // An empty list is always sent as photofiles, since nothing in this screen adds photos.
        List<String> photofiles = new ArrayList<String>();
        params.put("photofiles", photofiles);
        
        m_smartclient.post(url, params, new SmartCallback<Result>() {
            @Override
            public void onSuccess(int statusCode, Result result) {
                et_feedback_send.setText("");
                Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                logger.error("sendFeedBack failure : " + statusCode + "," + message);
                // These two status codes send the user to the login screen through tokenInvalid.
                // Any other failure is only logged, and the screen stays open with the text
                // intact.
                if (statusCode == 1006 || statusCode == 4) {
                    tokenInvalid();
                } 
            }
        }, Result.class);
    }
}
