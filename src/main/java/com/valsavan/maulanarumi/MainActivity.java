package com.valsavan.maulanarumi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the bundled book in Book at the reading position kept in "savefile".
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Book.posi = getSharedPreferences("savefile", Context.MODE_PRIVATE).getInt("pageno", 0);
        Intent intent = new Intent(this, Book.class);
        intent.putExtra("pdfBook", "book.pdf");
        intent.putExtra("pdftitle", getString(R.string.book_title));
        intent.putExtra("pageno", Book.posi);
        startActivity(intent);
        finish();
    }
}
