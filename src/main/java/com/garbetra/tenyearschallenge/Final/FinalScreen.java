package com.garbetra.tenyearschallenge.Final;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.garbetra.tenyearschallenge.Main2Activity;
import com.garbetra.tenyearschallenge.R;

/**
 * Shows the picture whose path is in "saved". Back returns to the creations list when opened from
 * it ("crea"), else it opens the main screen on its creations tab ("helo").
 */
public class FinalScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finalscreen);
        String saved = getIntent().getStringExtra("saved");
        if (saved != null) {
            ((ImageView) findViewById(R.id.finalimage)).setImageBitmap(BitmapFactory.decodeFile(saved));
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getStringExtra("crea") == null) {
            Intent intent = new Intent(this, Main2Activity.class);
            intent.putExtra("helo", "helo");
            startActivity(intent);
        }
        finish();
    }
}
