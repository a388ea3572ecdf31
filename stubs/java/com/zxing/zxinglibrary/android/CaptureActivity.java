package com.zxing.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the QR scanner screen (no camera here): the code is typed into a text field and the
 * confirm button finishes with result code {@link #RESULT_CODE_SCANNED} and the text in the
 * "codedContent" extra, as a scan would.
 */
public class CaptureActivity extends Activity {

    public static final int RESULT_CODE_SCANNED = -953548612;
    public static final String CODED_CONTENT = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText codeInput = new EditText(this);
        codeInput.setHint("QR code");
        codeInput.setSingleLine(true);
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(CODED_CONTENT, codeInput.getText().toString());
            setResult(RESULT_CODE_SCANNED, data);
            finish();
        });
        root.addView(codeInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
