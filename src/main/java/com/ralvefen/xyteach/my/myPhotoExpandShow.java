/*
 * Shows the photos passed in the "photosList" intent extra as a horizontal RecyclerView driven by
 * startAdapter. The callback and click handler here do nothing.
 */
package com.ralvefen.xyteach.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.adapter.CallbackListener;
import com.ralvefen.xyteach.adapter.startAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class myPhotoExpandShow extends BaseActivity implements CallbackListener {

    @Override
    public void callBack(int position, View view) {
        // Both branches are empty, so any call has no effect.
        switch (view.getId()) {
            case 0:
                break;
            default:
                break;
        }
    }

    HashMap photoobj;

    LinearLayout mLine;

    LinearLayout linemodel;

    ImageView imgmodel;

    ArrayList<Object> lst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo_expandshow);

        // Without the extra, lst stays null and null is what the adapter receives.
        if (getIntent().getSerializableExtra("photosList") != null) {
            lst = (ArrayList) getIntent().getSerializableExtra("photosList");
        }

        RecyclerView recyclerView = findViewById(R.id.recycler);

        // The adapter and the layout manager are built from act's base context, not from this
        // activity.
        startAdapter adapter = new startAdapter(act.getBaseContext());
        adapter.setNewData(lst);

        LinearLayoutManager layoutManager = new LinearLayoutManager(act.getBaseContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    float rate = 0;

    /**
     * Ignores a null view. The listener it installs does nothing on click.
     */
    private void ConClick(View view) {
        if (view == null)
            return;

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {

            }

        });
    }
}
