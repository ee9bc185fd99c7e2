package com.valsavan.maulanarumi;

import android.app.Activity;
import android.os.Bundle;

/**
 * The About screen that Book's about button opens.
 */
public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
