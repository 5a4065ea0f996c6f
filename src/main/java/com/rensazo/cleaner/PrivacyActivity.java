package com.rensazo.cleaner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.rensazo.w.cleaner.R;

/**
 * First-run privacy notice. Accepting stores "privacy_policy" in the "managerating" preferences,
 * which MainActivity checks at every start, and opens MainActivity.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPreferences("managerating", MODE_PRIVATE).edit().putBoolean("privacy_policy", true).apply();
                startActivity(new Intent(PrivacyActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
