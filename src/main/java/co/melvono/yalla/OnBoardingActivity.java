/*
 * Shows a one-screen welcome layout and closes it from its submit button. newInstance opens it
 * from any context, and finishing it brings back whatever screen started it.
 */
package co.melvono.yalla;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Welcome screen shown on the first start; its button closes it.
 */
public class OnBoardingActivity extends AppCompatActivity {

    public static void newInstance(Context context) {
        context.startActivity(new Intent(context, OnBoardingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing removes this activity from the task, so the caller's screen shows
                // again.
                finish();
            }
        });
    }
}
