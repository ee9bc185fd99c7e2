/*
 * Shows a PDF asset named by the launching intent in a horizontally paged viewer, with page
 * buttons, a jump-to-page box, a seek bar, a light/dark switch, one saved bookmark page, and an
 * interstitial plus a native ad. onCreate wires every control to the shared PDFView and starts the
 * load. The viewer then calls back onPageChanged, which keeps the static pageNumber, page labels
 * and seek bar in step, and loadComplete, which logs the outline. pageNumber is the zero-based
 * current page: the mode switch reloads at it, the bookmark dialog stores it under "savestar", and
 * onPause and onDestroy store it under "savefile". The dark flag lives in "myPref", so the chosen
 * mode carries over to the next launch.
 */
package com.valsavan.maulanarumi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

/**
 * Acts as its own page-change and load-complete listener, so every builder chain passes this or
 * Book.this to receive onPageChanged and loadComplete.
 */
public class Book extends Activity implements OnPageChangeListener, OnLoadCompleteListener {
    /**
     * Current display mode; seeded from the saved preference in onCreate and flipped by the mode
     * button.
     */
    boolean isDark = false;
    boolean fullScre = false;
    /**
     * Last seek-bar position, used directly as the zero-based index handed to jumpTo.
     */
    private int pagepostion;
    String pdfFileName;
    LinearLayout buToon, appLayout, mesag, buttonEdit;
    PDFView pdfView;
    /**
     * Reassigned on each save or open; prefs always targets "savefile" and prefs2 always targets
     * "savestar".
     */
    public static SharedPreferences prefs, prefs2;

    TextView text;
    Dialog dialog_star;
    Button btn_save, btn_modle;
    SeekBar seekBar;
    EditText editText;
    /**
     * Zero-based index of the page on screen; being static, a new instance starts with whatever
     * value the previous instance last set.
     */
    public static Integer pageNumber = 0;
    public static int posi, posi2;
    /**
     * Points at the newest instance once onCreate runs; nothing here clears it.
     */
    public static Book mainBook = null;
    RelativeLayout mProgressBar;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        mainBook = this;

        // One dialog is reused for every bookmark request; its content view is set again on each
        // open.
        dialog_star = new Dialog(Book.this);
        mInterstitialAd = new InterstitialAd(Book.this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Requested once here; the mode button shows it only if it has finished loading by then.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        AdLoader adLoader = new AdLoader.Builder(Book.this, "YOUR_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Inflated without a parent so it can go into the frame; the frame is
                        // emptied first, so a later ad replaces the earlier one instead of
                        // stacking.
                        UnifiedNativeAdView adViewGroup = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_layout, null);
                        mapUnifiedNativeAdToLayout(unifiedNativeAd, adViewGroup);
                        FrameLayout frameLayout = findViewById(R.id.id_native_ad);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adViewGroup);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

        // These lookups need setContentView to have run first; an id absent from the layout gives
        // null and the listener calls below would throw.
        pdfView = findViewById(R.id.pdfView);
        text = findViewById(R.id.text);
        buToon = findViewById(R.id.buToon);
        btn_save = findViewById(R.id.btn_save);
        buttonEdit = findViewById(R.id.buttonEdit);


        mesag = findViewById(R.id.mesag);
        appLayout = findViewById(R.id.appLayout);


        seekBar = findViewById(R.id.seekBar);
        btn_modle = findViewById(R.id.btn_modle);
        editText = findViewById(R.id.editText);
        mProgressBar = findViewById(R.id.mProgressBar);
        // Hides the loading overlay after a fixed two seconds whatever the PDF load state; onTick
        // does nothing because the interval equals the total.
        new CountDownTimer(2000, 2000) {

            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mProgressBar.setVisibility(View.GONE);
            }
        }.start();


        Intent intent = getIntent();
        // Needs the intent to carry extras, since getExtras returns null otherwise and this call
        // throws. "pdfBook" is the asset path given to fromAsset; "pdftitle" is only shown in the
        // header text.
        String SAMPLE_FILE = intent.getExtras().getString("pdfBook");
        pdfFileName = SAMPLE_FILE;
        String title = intent.getExtras().getString("pdftitle");
        text.setText(title);


        buttonEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {

                    // Input is one-based, so typing 5 jumps to index 4; empty or non-numeric text
                    // throws, and the catch leaves the page unchanged.
                    int page = Integer.parseInt(editText.getText().toString().trim());
                    pdfView.jumpTo(page - 1);

                } catch (Exception e) {

                }
            }
        });

        findViewById(R.id.back_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.about_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), About.class);
                startActivity(intent);
                Book.this.overridePendingTransition(R.anim.downtoup2, R.anim.uptodown2);
            }
        });

        // Next and previous exist as two pairs (butNext/butPref and butNext1/butPref1); each steps
        // the current index by one.
        findViewById(R.id.butNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdfView.jumpTo(pdfView.getCurrentPage() + 1);

            }
        });
        findViewById(R.id.butPref).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdfView.jumpTo(pdfView.getCurrentPage() - 1);

            }
        });
        findViewById(R.id.butNext1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdfView.jumpTo(pdfView.getCurrentPage() + 1);

            }
        });
        findViewById(R.id.butPref1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdfView.jumpTo(pdfView.getCurrentPage() - 1);

            }
        });

        // Entry and exit animations for the top bar (appLayout) and bottom bar (buToon), loaded
        // once and reused by every tap.
        final Animation down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down);
        final Animation a_esit = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_exet);
        final Animation a_esit_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.uptodo);
        final Animation a_esit2_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.uptodo_exet);

        // Taps cycle through three states: bars shown, then bars hidden with mesag shown, then
        // everything hidden, then bars shown again.
        pdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bars shown: hide both with exit animations and reveal mesag.
                if (buToon.getVisibility() == View.VISIBLE) {
                    buToon.setVisibility(View.GONE);
                    appLayout.setVisibility(View.GONE);
                    mesag.setVisibility(View.VISIBLE);
                    appLayout.startAnimation(a_esit2_up);
                    buToon.startAnimation(a_esit);


                } else {
                    // Bars hidden and mesag gone: bring both bars back with entry animations.
                    if (mesag.getVisibility() == View.GONE) {

                        appLayout.startAnimation(a_esit_up);
                        buToon.startAnimation(down);
                        buToon.setVisibility(View.VISIBLE);
                        appLayout.setVisibility(View.VISIBLE);
                        mesag.setVisibility(View.GONE);


                    } else {
                        // Bars hidden and mesag shown: hide mesag too, without animation, leaving
                        // only the page.
                        buToon.setVisibility(View.GONE);
                        appLayout.setVisibility(View.GONE);

                        mesag.setVisibility(View.GONE);

                    }
                }
            }
        });


        // Immersive sticky needs API 19; on older releases the system bars are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {

                    // Whenever the reported visibility lacks the fullscreen bit, the same flag set
                    // is applied again to return to immersive layout.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }

                }
            });

        }


        // Neutral background shown until one of the mode branches below sets black or white.
        pdfView.setBackgroundColor(getResources().getColor(R.color.co));


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content view and handlers are rebuilt on every tap, so the handlers always refer
                // to the dialog's current views.
                dialog_star.setContentView(R.layout.dialog_star);
                LinearLayout btn_save = dialog_star.findViewById(R.id.btn_save_dialog);
                LinearLayout btn_open = dialog_star.findViewById(R.id.btn_open_dialog);

                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the current zero-based page under "pageno" in "savestar"; there
                        // is a single slot, so each save overwrites the previous one.
                        prefs2 = Book.this.getSharedPreferences("savestar", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs2.edit();
                        editor.putInt("pageno", pageNumber);
                        editor.apply();
                        editor.commit();
                        Toast.makeText(Book.this, "تم حفظ الصفحة", Toast.LENGTH_SHORT).show();
                        dialog_star.dismiss();

                    }
                });

                btn_open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        prefs2 = Book.this.getSharedPreferences("savestar", Context.MODE_PRIVATE);
                        // With nothing saved yet the default is the current page, so opening stays
                        // put; the stored value is zero-based, matching jumpTo.
                        posi2 = prefs2.getInt("pageno", pageNumber);
                        pdfView.jumpTo(posi2);
                        dialog_star.dismiss();


                    }
                });
                // Replaces the dialog's default window background with a transparent one before
                // showing.
                dialog_star.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_star.show();
            }
        });


        // Zoom is bounded between 1x and 1.2x, with 1.1x as the intermediate level.
        pdfView.setMinZoom(1);
        pdfView.setMidZoom(1.1f);
        pdfView.setMaxZoom(1.2f);

        // Restores the last chosen mode; false on a first run, giving light mode.
        isDark = getThemeStatePref();

        if (isDark) {

            // The second defaultPage call replaces the first, so loading starts at the intent's
            // zero-based "pageno" extra (0 when absent), not at pageNumber.
            pdfView.fromAsset(SAMPLE_FILE)
                    .defaultPage(pageNumber)
                    .defaultPage(getIntent().getIntExtra("pageno", 0))
                    .enableSwipe(true)
                    .swipeHorizontal(true).pageFling(true)
                    .pageSnap(true)
                    .autoSpacing(true)
                    .fitEachPage(true)
                    .spacing(15)
                    .enableAnnotationRendering(true)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .enableAntialiasing(true)
                    .onPageChange(this)
                    .nightMode(true)
                    .onLoad(this)
                    .load();
            btn_modle.setText("الوضع النهاري");

            // Black background matches night-mode pages, so the 15-unit gaps between pages blend
            // in.
            pdfView.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            pdfView.fromAsset(SAMPLE_FILE)
                    .defaultPage(pageNumber)
                    .defaultPage(getIntent().getIntExtra("pageno", 0))
                    .enableSwipe(true)
                    .swipeHorizontal(true)
                    .pageFling(true)
                    .pageSnap(true)
                    .autoSpacing(true)
                    .fitEachPage(true)
                    .spacing(15)
                    .enableAnnotationRendering(true)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .enableAntialiasing(true)
                    .onPageChange(this)
                    .nightMode(false)
                    .onLoad(this)
                    .load();
            // White background for the light-mode pages and the gaps between them.
            pdfView.setBackgroundColor(getResources().getColor(R.color.white));
            btn_modle.setText("الوضع المظلم");
        }

        // Flips the mode and reloads the whole document from the asset at pageNumber so the reader
        // stays on the current page; the interstitial is shown first if ready, and the new mode is
        // persisted at the end.
        btn_modle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neutral colour covers the reload until the branch below sets black or white.
                pdfView.setBackgroundColor(getResources().getColor(R.color.co));
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                isDark = !isDark;
                if (isDark) {
                    // Unlike the loads in onCreate, no intent page is applied, so the reload
                    // starts at pageNumber.
                    pdfView.fromAsset(SAMPLE_FILE)
                            .defaultPage(pageNumber)
                            .enableSwipe(true)
                            .swipeHorizontal(true)
                            .pageFling(true)
                            .pageSnap(true)
                            .autoSpacing(true)
                            .fitEachPage(true)
                            .spacing(15)
                            .enableAnnotationRendering(true)
                            .pageFitPolicy(FitPolicy.WIDTH)
                            .enableAntialiasing(true)
                            .onPageChange(Book.this)
                            .nightMode(true)
                            .onLoad(Book.this)
                            .load();
                    btn_modle.setText("الوضع النهاري");

                    pdfView.setBackgroundColor(getResources().getColor(R.color.black));
                } else {

                    pdfView.fromAsset(SAMPLE_FILE)
                            .defaultPage(pageNumber)
                            .enableSwipe(true)
                            .swipeHorizontal(true)
                            .pageFling(true)
                            .pageSnap(true)
                            .autoSpacing(true)
                            .fitEachPage(true)
                            .spacing(15)
                            .enableAnnotationRendering(true)
                            .pageFitPolicy(FitPolicy.WIDTH)
                            .enableAntialiasing(true)
                            .onPageChange(Book.this)
                            .nightMode(false)
                            .onLoad(Book.this)
                            .load();
                    btn_modle.setText("الوضع المظلم");
                    pdfView.setBackgroundColor(getResources().getColor(R.color.white));
                }

                // Written with commit, so the next onCreate reads this mode through
                // getThemeStatePref.
                saveThemeStatePref(isDark);
            }
        });

    }

    /**
     * Registers each asset view with the ad view, then fills it; every optional asset that comes
     * back null has its view hidden instead of left empty, while the headline is always set.
     */
    public void mapUnifiedNativeAdToLayout(UnifiedNativeAd adFromGoogle, UnifiedNativeAdView myAdView) {

        MediaView mediaView = myAdView.findViewById(R.id.ad_media);
        myAdView.setMediaView(mediaView);

        myAdView.setHeadlineView(myAdView.findViewById(R.id.ad_headline));
        myAdView.setBodyView(myAdView.findViewById(R.id.ad_body));
        myAdView.setCallToActionView(myAdView.findViewById(R.id.ad_call_to_action));
        myAdView.setIconView(myAdView.findViewById(R.id.ad_icon));
        myAdView.setPriceView(myAdView.findViewById(R.id.ad_price));
        myAdView.setStarRatingView(myAdView.findViewById(R.id.ad_rating));
        myAdView.setStoreView(myAdView.findViewById(R.id.ad_store));
        myAdView.setAdvertiserView(myAdView.findViewById(R.id.ad_advertiser));

        ((TextView) myAdView.getHeadlineView()).setText(adFromGoogle.getHeadline());

        if (adFromGoogle.getBody() == null) {
            myAdView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) myAdView.getBodyView()).setText(adFromGoogle.getBody());
        }

        if (adFromGoogle.getCallToAction() == null) {
            myAdView.getCallToActionView().setVisibility(View.GONE);
        } else {
            ((Button) myAdView.getCallToActionView()).setText(adFromGoogle.getCallToAction());
        }

        if (adFromGoogle.getIcon() == null) {
            myAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) myAdView.getIconView()).setImageDrawable(adFromGoogle.getIcon().getDrawable());
        }

        if (adFromGoogle.getPrice() == null) {
            myAdView.getPriceView().setVisibility(View.GONE);
        } else {
            ((TextView) myAdView.getPriceView()).setText(adFromGoogle.getPrice());
        }

        if (adFromGoogle.getStarRating() == null) {
            myAdView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) myAdView.getStarRatingView()).setRating(adFromGoogle.getStarRating().floatValue());
        }

        if (adFromGoogle.getStore() == null) {
            myAdView.getStoreView().setVisibility(View.GONE);
        } else {
            ((TextView) myAdView.getStoreView()).setText(adFromGoogle.getStore());
        }

        if (adFromGoogle.getAdvertiser() == null) {
            myAdView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) myAdView.getAdvertiserView()).setText(adFromGoogle.getAdvertiser());
        }

        // Binding the ad after all asset views are registered lets the ads SDK attach its
        // impression and click handling to those views.
        myAdView.setNativeAd(adFromGoogle);
    }


    @Override
    public void onPageChanged(int page, int pageCount) {
        // The viewer reports a zero-based page; storing it here feeds mode reloads, bookmark saves
        // and the pause and destroy saves.
        pageNumber = page;
        setTitle(String.format("%s %s / %s", pdfFileName + " ", (page + 1), pageCount));
        TextView t = findViewById(R.id.textPage);
        TextView t2 = findViewById(R.id.textPage1);
        // Labels are one-based: index 2 of 10 pages shows "3 من 10" in both labels.
        t.setText((page + 1) + " من " + pageCount);
        t2.setText((page + 1) + " من " + pageCount);


        // Progress follows the zero-based index, with pageCount as the bar's maximum.
        seekBar.setMax(pageCount);
        seekBar.setProgress(page);
        // The listener is replaced on every page change; any progress change it sees, whether from
        // dragging or from code, jumps the viewer to that index.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                pagepostion = seekBar.getProgress();
                pdfView.jumpTo(pagepostion);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void loadComplete(int nbPages) {
        // The metadata result is discarded; only the outline below is used.
        pdfView.getDocumentMeta();
        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }

    /**
     * Walks the outline depth-first, adding one dash per level ("-" at top, "--" for children)
     * before each title and its zero-based page index; an empty list logs nothing.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            Log.e("ContentValues", String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }


    /**
     * commit writes synchronously, so the value is stored before this returns.
     */
    private void saveThemeStatePref(boolean isDark) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isDark", isDark);
        editor.commit();
    }
    /**
     * Reads the mode saved by saveThemeStatePref, defaulting to false when none is stored.
     */
    private boolean getThemeStatePref() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        return pref.getBoolean("isDark", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same save as onPause: the current page under "pageno" in "savefile", separate from the
        // bookmark slot in "savestar".
        prefs = getSharedPreferences("savefile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pageno", pageNumber);
        editor.apply();
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the last page stored even if the activity is never destroyed
        // normally.
        prefs = getSharedPreferences("savefile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pageno", pageNumber);
        editor.apply();
        editor.commit();
    }
}
