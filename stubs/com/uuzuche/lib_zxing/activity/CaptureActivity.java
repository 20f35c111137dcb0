// Plain stand-in for lib_zxing's CaptureActivity (com.uuzuche.lib_zxing, a camera scanner library
// not served on Maven Central), written from the app's calls only.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 扫码页: 这里没有相机, 直接返回失败 (result_type 2)
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("CaptureActivity", "no camera scanner available");

        TextView textView = new TextView(this);
        textView.setText("No camera scanner available");
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);

        Intent data = new Intent();
        data.putExtra("result_type", 2);
        setResult(RESULT_OK, data);
        finish();
    }
}
