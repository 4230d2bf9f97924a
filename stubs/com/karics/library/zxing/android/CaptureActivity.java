/*
 * Stand-in for com.karics.library.zxing.android.CaptureActivity (zxing-based QR scanner library),
 * which no package registry serves. No camera scanner runs here: the screen hands back, as the
 * scan result, the text it was started with in the extra "codedContent" (RESULT_OK, same extra
 * name, which is where activity/SearchCoachActivity reads it), and finishes. Started without that
 * text it finishes as cancelled.
 */
package com.karics.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** Extra holding the decoded text, both in the starting intent and in the result. */
    private static final String DECODED_CONTENT_KEY = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = getIntent() != null ? getIntent().getStringExtra(DECODED_CONTENT_KEY) : null;
        if (content != null) {
            Intent result = new Intent();
            result.putExtra(DECODED_CONTENT_KEY, content);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
