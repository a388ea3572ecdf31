/*
 * Lets a tester fill in role and server fields, pick a report kind from a spinner and send the
 * form as JSON. The spinner position selects both the label shown and the metric name sent. It
 * also decides the route: position 5 goes to FusionSDKUtils.sendBiData, and any other position
 * goes to submitGameRoleInfo. getGameInfo reads the fields at click time, so each submit reflects
 * the current text.
 */
package com.welbelix.sdkdemo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.fusionsdkdemo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDemoSubmitGameInfoActivity extends Activity {

    private EditText roleidEditText;
    private EditText rolenameEditText;
    private EditText rolelevelEditText;
    private EditText serveridEditText;
    private EditText servernameEditText;
    private EditText viplevelEditText;
    private EditText familynameEditText;
    private EditText coinnumEditText;
    private EditText extnameEditText;
    private EditText rolecategoryEditText;
    private Button sumbitButton;

    /**
     * Parallel to metrics: the label at index i stands for the metric name at index i, so both
     * arrays must keep the same order and length.
     */
    private String[] metricNames = new String[]{
            "选择服务器", "创建角色", "进入游戏", "角色升级", "退出游戏", "Bi数据转接", "vipChange"};

    private String[] metrics = new String[]{
            "selectServer", "createRole", "startGame", "levelUp", "logout", "loadingCDNResError", "vipChange"
    };

    /**
     * Spinner position of the current selection; 5 selects the BI route, which is the sixth entry
     * in both arrays.
     */
    private int dataType = 0;

    /**
     * Holds this activity for use inside the anonymous listeners.
     */
    private Activity instance;

    /**
     * Metric name sent with each submit; it stays empty until the spinner reports a selection.
     */
    private String curMetric = "";

    /**
     * 加载UI资源
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested only when landscape is not already requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        instance = this;

        setContentView(R.layout.activity_submitgameinfo_layout);
        setTitle(getString(R.string.app_name) + "：提交游戏信息");

        initView();
    }

    /**
     * 初始化demo显示视图
     */
    private void initView() {

        roleidEditText = findViewById(R.id.ext_roleid_et);
        rolenameEditText = findViewById(R.id.ext_rolename_et);
        rolelevelEditText = findViewById(R.id.ext_rolelevel_et);
        serveridEditText = findViewById(R.id.ext_serverid_et);
        servernameEditText = findViewById(R.id.ext_servername_et);
        viplevelEditText = findViewById(R.id.ext_viplevel_et);
        familynameEditText = findViewById(R.id.ext_familyname_et);
        coinnumEditText = findViewById(R.id.ext_coinnum_et);
        extnameEditText = findViewById(R.id.ext_extname_et);
        rolecategoryEditText = findViewById(R.id.ext_rolecategory_et);


        sumbitButton = findViewById(R.id.sumbit_gameinfo_btn);
        sumbitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Example: choosing "Bi数据转接" (position 5) sends curMetric "loadingCDNResError"
                // through sendBiData, and choosing "创建角色" (position 1) sends "createRole" through
                // submitGameRoleInfo.
                if (dataType == 5) {
                    FusionSDKUtils.sendBiData(instance, curMetric, getGameInfo());
                } else {
                    FusionSDKUtils.submitGameRoleInfo(instance, curMetric, getGameInfo());
                }

            }
        });

        Spinner metricSpinner = findViewById(R.id.ext_datatype_spr);

        ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, metricNames);
        arr_adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        metricSpinner.setAdapter(arr_adapter);
        metricSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's data is metricNames, so position is a valid index into both
                // arrays.
                dataType = position;
                curMetric = metrics[dataType];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }


    /**
     * Builds the JSON payload from the form fields. A numeric field that does not parse ends it
     * there, so that key and those after it are left out.
     */
    private String getGameInfo() {
        // Example: if roleLevel is left empty, parseInt throws on "", so the object holds only
        // roleID and roleName; the exception is logged and this partial JSON is still returned.
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("roleID", getEditText(roleidEditText));
            jsObject.put("roleName", getEditText(rolenameEditText));
            jsObject.put("roleLevel", getEditInt(rolelevelEditText));
            jsObject.put("serverID", getEditInt(serveridEditText));
            jsObject.put("serverName", getEditText(servernameEditText));
            jsObject.put("vipLevel", getEditInt(viplevelEditText));
            jsObject.put("familyName", getEditText(familynameEditText));
            jsObject.put("coinNum", getEditInt(coinnumEditText));
            // extras and the two time fields do not come from the form, and both times are taken
            // from MkUtil.now when the payload is built.
            jsObject.put("extras", "+ ");
            jsObject.put("roleCategory", getEditText(rolecategoryEditText));
            jsObject.put("createRoleTime", MkUtil.now());
            jsObject.put("levelupTime", MkUtil.now());
        } catch (JSONException | NumberFormatException e) {
            MkLog.e(e.getMessage(), e);
        }

        return jsObject.toString();
    }

    private String getEditText(EditText ed) {
        return ed.getText().toString();
    }

    private int getEditInt(EditText ed) {
        // Accepts an optional sign and decimal digits within int range; anything else, including
        // surrounding spaces, throws NumberFormatException, which getGameInfo catches.
        return Integer.parseInt(ed.getText().toString());
    }
}
