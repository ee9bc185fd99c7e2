/*
 * Drives Book through the app's real start: each test calls Start.launch, which runs the launcher,
 * which reads the kept page from "savefile" and opens Book on the bundled five-page book. The
 * tests then read Book's fields and views directly. Helpers wrap clicks, the two page labels, the
 * bookmark dialog and the stored page numbers. Ads come only from the stub classes' static
 * switches, so a test that wants a native or full-screen ad sets AdLoader.served or
 * InterstitialAd.served before it opens the Book that should receive it.
 */
package com.valsavan.maulanarumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the reader does, each run from the launcher as the app joins itself (see Start). */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

    /**
     * The cast holds because launch follows the launcher's intent to Book and returns the last
     * activity started, which is Book.
     */
    private static Book open() throws Exception {
        return (Book) Start.launch().get();
    }

    /**
     * Book shows the page label twice, on both toolbars; this fails unless the two agree, so every
     * check through it covers both bars.
     */
    private static String label(Book book) {
        String page = ((TextView) book.findViewById(R.id.textPage)).getText().toString();
        assertEquals(page, ((TextView) book.findViewById(R.id.textPage1)).getText().toString());
        return page;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * -1 means no "pageno" was ever written to that file, which tells an absent save apart from a
     * saved first page, which is 0.
     */
    private static int prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getInt("pageno", -1);
    }

    @Test
    public void startOpensTheBookTitledAtPageOne() throws Exception {
        Book book = open();
        assertEquals("الكتاب", book.text.getText().toString());
        // The label is one-based, so the first page of five reads "1 من 5".
        assertEquals("1 من 5", label(book));
        assertEquals(View.VISIBLE, book.mProgressBar.getVisibility());
        // The progress bar still shows right after the start; two seconds of main-looper time are
        // enough for Book to hide it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, book.mProgressBar.getVisibility());
        assertEquals(1f, book.pdfView.getMinZoom(), 0);
        assertEquals(1.2f, book.pdfView.getMaxZoom(), 0);
    }

    @Test
    public void pageChangeRelabelsAndTheSeekBarJumps() throws Exception {
        Book book = open();
        // The seek bar is zero-based and the label one-based: progress 3 gives "4 من 5", and the
        // window title takes the same page as "4 / 5".
        book.seekBar.setProgress(3);
        assertEquals("4 من 5", label(book));
        assertEquals("book.pdf  4 / 5", book.getTitle().toString());
        // The link runs both ways: jumping the viewer to index 1 moves the seek bar to 1.
        book.pdfView.jumpTo(1);
        assertEquals(1, book.seekBar.getProgress());
    }

    @Test
    public void nextAndPreviousOnBothBars() throws Exception {
        Book book = open();
        click(book, R.id.butNext);
        assertEquals("2 من 5", label(book));
        // Next on the second bar goes on from wherever the first bar left the page, so two nexts
        // reach page 3 and two previouses return to page 1.
        click(book, R.id.butNext1);
        assertEquals("3 من 5", label(book));
        click(book, R.id.butPref);
        click(book, R.id.butPref1);
        assertEquals("1 من 5", label(book));
    }

    @Test
    public void typedPageOpensOnlyForANumber() throws Exception {
        Book book = open();
        book.editText.setText("3");
        click(book, R.id.buttonEdit);
        assertEquals("3 من 5", label(book));
        // An empty entry and a non-number both leave the reader on page 3, where the valid entry
        // put it.
        for (String text : new String[] {"", "abc"}) {
            book.editText.setText(text);
            click(book, R.id.buttonEdit);
            assertEquals("3 من 5", label(book));
        }
    }

    @Test
    public void tapsCycleToolbarsMessageAndNothing() throws Exception {
        Book book = open();
        // Each row is the expected {toolbars, message} visibility after one more tap: the first
        // tap hides the toolbars and shows the message, the second hides the message as well, the
        // third brings the toolbars back.
        int[][] states = {{View.GONE, View.VISIBLE}, {View.GONE, View.GONE}, {View.VISIBLE, View.GONE}};
        for (int[] state : states) {
            book.pdfView.performClick();
            assertEquals(state[0], book.buToon.getVisibility());
            assertEquals(state[0], book.appLayout.getVisibility());
            assertEquals(state[1], book.mesag.getVisibility());
        }
    }

    /**
     * Opens the bookmark dialog and presses one of its buttons, either save or open.
     */
    private static void bookmark(Book book, int button) {
        click(book, R.id.btn_save);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void bookmarkSavesOpensAndOutlivesTheReader() throws Exception {
        ActivityController<? extends Activity> reader = Start.launch();
        Book book = (Book) reader.get();
        click(book, R.id.butNext);
        // Opening before any save leaves the reader where it is, on page 2.
        bookmark(book, R.id.btn_open_dialog);
        assertEquals("2 من 5", label(book));
        click(book, R.id.butNext);
        bookmark(book, R.id.btn_save_dialog);
        assertEquals("تم حفظ الصفحة", ShadowToast.getTextOfLatestToast());
        book.pdfView.jumpTo(0);
        // The saved page comes back from page 1: the reader lands on page 3, which was saved.
        bookmark(book, R.id.btn_open_dialog);
        assertEquals("3 من 5", label(book));
        book.pdfView.jumpTo(4);
        // Destroying the reader after the jump keeps both values apart: the bookmark as zero-based
        // 2 in "savestar", and the last position, 4, in "savefile".
        reader.pause().stop().destroy();
        assertEquals(2, prefs("savestar"));
        assertEquals(4, prefs("savefile"));
    }

    @Test
    public void dayNightToggleReloadsAndIsKept() throws Exception {
        Book book = open();
        // Ads shown are counted from the value at the start, not from zero.
        int shown = InterstitialAd.shown;
        click(book, R.id.butNext);
        click(book, R.id.btn_modle);
        // The toggle reloads the document, so the looper and background tasks must settle before
        // the mode, the background and the page are read.
        Start.settle();
        assertEquals("الوضع النهاري", book.btn_modle.getText().toString());
        assertEquals(Color.BLACK, ((ColorDrawable) book.pdfView.getBackground()).getColor());
        assertEquals("2 من 5", label(book));
        // No full-screen ad was served, so the toggle shows none.
        assertEquals(shown, InterstitialAd.shown);
        // The flag is set before the next open, so that Book's load gets an ad, which the
        // following toggle then shows exactly once.
        InterstitialAd.served = true;
        book = open();
        // A new Book starts in the mode kept by the earlier toggle.
        assertEquals("الوضع النهاري", book.btn_modle.getText().toString());
        click(book, R.id.btn_modle);
        assertEquals("الوضع المظلم", book.btn_modle.getText().toString());
        assertEquals(Color.WHITE, ((ColorDrawable) book.pdfView.getBackground()).getColor());
        assertEquals(shown + 1, InterstitialAd.shown);
    }

    @Test
    public void nextStartOpensAtTheKeptPosition() throws Exception {
        ActivityController<? extends Activity> reader = Start.launch();
        ((Book) reader.get()).pdfView.jumpTo(2);
        // Pausing alone is enough to write the position to "savefile".
        reader.pause();
        assertEquals(2, prefs("savefile"));
        Book book = open();
        // MainActivity copied the saved index into Book.posi, so the new reader opens on page 3.
        assertEquals(2, Book.posi);
        assertEquals("3 من 5", label(book));
    }

    @Test
    public void backClosesTheReader() throws Exception {
        Book book = open();
        click(book, R.id.back_book);
        assertTrue(book.isFinishing());
    }

    @Test
    public void aboutOpensWithItsTransitionAndShowsItsText() throws Exception {
        Book book = open();
        click(book, R.id.about_book);
        // The intent is taken off the shadow's queue, so it can be used only once.
        Intent intent = shadowOf(book).getNextStartedActivity();
        assertEquals(R.anim.downtoup2, shadowOf(book).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.uptodown2, shadowOf(book).getPendingTransitionExitAnimationResourceId());
        // Start.launch follows only the launcher's chain, so About is built here from the intent
        // that Book sent.
        Activity about = Robolectric.buildActivity(About.class, intent).setup().get();
        // The About layout is the content frame's first child; its first text view holds the app
        // name and its second holds the about text.
        ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals(about.getString(R.string.about_text), ((TextView) layout.getChildAt(1)).getText().toString());
    }

    /**
     * A null body makes every asset but the headline null, icon and rating included; a body fills
     * all of them, with a red icon and a 4.0 rating.
     */
    private static UnifiedNativeAd ad(String headline, String body) {
        return new UnifiedNativeAd(headline, body, body, body == null ? null : new NativeAd.Image(new ColorDrawable(Color.RED)),
                body, body == null ? null : 4.0, body, body);
    }

    @Test
    public void nativeAdFillsItsLayout() throws Exception {
        // The ad must be queued before open, because the stub loader hands over only what is
        // queued when Book calls loadAd and then clears the list.
        AdLoader.served.add(ad("headline", "text"));
        Book book = open();
        ViewGroup frame = book.findViewById(R.id.id_native_ad);
        assertEquals("headline", ((TextView) frame.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("text", ((TextView) frame.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("text", ((TextView) frame.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertEquals(4f, ((RatingBar) frame.findViewById(R.id.ad_rating)).getRating(), 0);
        assertTrue(((ImageView) frame.findViewById(R.id.ad_icon)).getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void laterNativeAdReplacesTheFirstAndHidesMissingAssets() throws Exception {
        AdLoader.served.add(ad("first", "text"));
        AdLoader.served.add(ad("second", null));
        Book book = open();
        ViewGroup frame = book.findViewById(R.id.id_native_ad);
        // One child means the second ad's view replaced the first instead of being added beside
        // it.
        assertEquals(1, frame.getChildCount());
        assertEquals("second", ((TextView) frame.findViewById(R.id.ad_headline)).getText().toString());
        // Each asset that the second ad lacks must have its view hidden, not left showing the
        // first ad's values.
        for (int id : new int[] {R.id.ad_body, R.id.ad_call_to_action, R.id.ad_icon, R.id.ad_price, R.id.ad_rating,
                R.id.ad_store, R.id.ad_advertiser}) {
            assertEquals(View.GONE, frame.findViewById(id).getVisibility());
        }
    }

    @Test
    public void immersiveFlagsAreSetAgainWhenTheBarsComeBack() throws Exception {
        View decor = open().getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(flags, decor.getSystemUiVisibility());
        // Clearing the flags and dispatching the change imitates the system bars coming back; Book
        // must then set every immersive flag again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(flags, decor.getSystemUiVisibility());
    }

    @Test
    public void loadedOutlineIsLoggedOneDashPerLevel() throws Exception {
        open();
        List<String> lines = new ArrayList<>();
        // Book logs the outline under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ContentValues")) {
            lines.add(item.msg);
        }
        // One dash per nesting level, and p is the zero-based page index, so the outline entry for
        // page 2 logs p 1.
        assertEquals(List.of("- Part 1, p 0", "-- Page 2, p 1", "-- Page 3, p 2", "- Part 2, p 3", "-- Page 5, p 4"), lines);
    }
}
