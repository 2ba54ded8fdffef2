/*
 * Relay screen: it takes the decoded "result" extra, returns it to the launching Activity as
 * "content" with RESULT_OK and finishes at once. Without the extra it finishes with no result set,
 * which Android reports as RESULT_CANCELED.
 */
package br.com.alvonia.easylayer.codescanner;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.alvonia.easylayer.R;

public class SetActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_set);
        String stringExtra = getIntent().getStringExtra("result");
        if (stringExtra != null) {
            Intent intent = new Intent();
            intent.putExtra("content", stringExtra);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        finish();
    }
}
