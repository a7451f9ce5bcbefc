package com.ralvefen.xyteach.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvefen.xyteach.R;

/**
 * Shows the "用户协议" text that the activity_userxy layout holds (hidexy reuses the layout for the
 * privacy policy). btnok closes it.
 */
public class userxy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userxy);
        ((TextView) findViewById(R.id.title)).setText("用户协议");
        ConClick(findViewById(R.id.btnok));
    }

    public void ConClick(View view) {
        if (view == null)
            return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
