/*
 * Screen whose only action is a button that opens Mainclass3. REORDER_TO_FRONT brings an existing
 * Mainclass3 forward, and this screen stays on the back stack. An exception while starting it is
 * logged under "click".
 */
package com.ralvefen.xyteach.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ralvefen.xyteach.R;

public class workfinish extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workfinish);
        ConClick(findViewById(R.id.endclasslst));

    }


    /**
     * There is no null check, so endclasslst must exist in activity_workfinish or onCreate throws.
     */
    public void ConClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                try {
                    int id = view.getId();
                    if (id == R.id.endclasslst) {
                        Intent intent = new Intent(context, Mainclass3.class);
                        Log.i("【HTTP】", intent.toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);

                    }
                } catch (Exception e) {
                    Log.i("click", e.getMessage());
                }
            }
        });
    }
}
