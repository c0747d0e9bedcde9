/*
 * Shows a list of other apps that is downloaded from a server. onCreate wires the views and then
 * starts DownloadCrossPromotionApps. That task fills a PromoWallParser on a worker thread, and its
 * onPostExecute wraps the parser's lists in a PromoWallRecyclerAdapter or shows the empty-list
 * text. Tapping a row opens that row's market link. Pressing back first tries an exit interstitial
 * and finishes when the interstitial closes or when none is shown.
 */
package com.alvilio.tsua.photo.frames.promotion;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilio.tsua.photo.frames.R;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.IOException;
import java.net.MalformedURLException;

public class PromoWall extends WAMSActivity implements View.OnClickListener, PromoWallRecyclerAdapter.ListViewClickListener {

    RecyclerView promoRecycler;
    TextView emptyListTextView;
    ImageView backButton;
    RelativeLayout BannerHolder;

    /**
     * Assigned on the worker thread in doInBackground, then read on the UI thread in onPostExecute
     * and in row clicks. It stays null until the task runs.
     */
    PromoWallParser promoParser;
    PromoWallRecyclerAdapter promoRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo_wall);
        initialize();
        // Runs after initialize because onPreExecute changes the visibility of views that
        // initialize looks up.
        new DownloadCrossPromotionApps().execute();

    }

    void initialize() {
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        backButton = (ImageView) findViewById(R.id.promo_back_button);
        backButton.setOnClickListener(this);
        emptyListTextView = (TextView) findViewById(R.id.emptyListText);
        promoRecycler = (RecyclerView) findViewById(R.id.promo_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        promoRecycler.setHasFixedSize(true);
        promoRecycler.setLayoutManager(llm);
        promoRecycler.setItemAnimator(new DefaultItemAnimator());

        // Both views stay hidden until the download sets which one is visible.
        promoRecycler.setVisibility(View.GONE);
        emptyListTextView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.promo_back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void listViewClickListener(View v, int position) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // position indexes appMarketLinks directly. The parser appends to all four lists together,
        // so this index matches the title the adapter shows at the same row.
        intent.setData(Uri.parse(promoParser.appMarketLinks.get(position)));
        Log.v("LINK_TEST", promoParser.appMarketLinks.get(position));

        try {
            // If no app can handle the link, the toast is shown instead of crashing.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        // showInterstitial returning false means no ad was shown, so the activity finishes now.
        // Otherwise finishing waits for onInterstitialClose with the same action ID.
        if (!WAMS.getInstance().showInterstitial(this, getString(R.string.EditorExit), PromoWall.this))
            finish();
    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Only the close of the exit interstitial finishes the activity. Closes carrying other
        // action IDs are ignored.
        if (actionID.equalsIgnoreCase(getString(R.string.EditorExit)))
            finish();
    }

    @Override
    public void onAppStartReady(boolean isError) {
    }

    @Override
    public void onAppStartLoaded(int cacheTimeInHours, ProviderManager providersManager) {
    }

    @Override
    public void onAppStartAllFailed() {
    }

    @Override
    public void onWAMSBannerReady(String actionID) {
        // addBanner may return null. Clearing the holder first keeps repeated ready callbacks from
        // stacking banners.
        View v = WAMS.getInstance().addBanner(PromoWall.this, getString(R.string.Banner));
        if (v != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(v);
        }
    }

    /**
     * The result is 1 when parsing collected at least one app and -1 otherwise.
     */
    class DownloadCrossPromotionApps extends AsyncTask<Integer, Integer, Integer> {

        String errorMessage = "";
        ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            emptyListTextView.setVisibility(View.GONE);
            // The dialog cannot be cancelled, so the user waits for onPostExecute to dismiss it.
            promoRecycler.setVisibility(View.VISIBLE);
            dialog = new ProgressDialog(PromoWall.this, 0);
            dialog.setMessage("Loading application list...");
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // On success the adapter is built only if the parser's lists exist. If building it
            // throws, only errorMessage is set and the recycler stays visible as onPreExecute left
            // it.
            if (integer == 1) {
                if (promoParser != null && promoParser.appCategories != null && promoParser.appTitles != null) {
                    try {
                        promoRecyclerAdapter = new PromoWallRecyclerAdapter(getApplicationContext(), PromoWall.this, promoParser.appTitles, promoParser.appIconLinks, promoParser.appMarketLinks, promoParser.appCategories);
                        promoRecycler.setAdapter(promoRecyclerAdapter);
                        emptyListTextView.setVisibility(View.GONE);
                        promoRecycler.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        if (e.getMessage() != null)
                            errorMessage = e.getMessage();
                        else if (e instanceof NullPointerException)
                            errorMessage = "NullPointerException";
                        else if (e instanceof IOException)
                            errorMessage = "IOException";
                        else if (e instanceof MalformedURLException)
                            errorMessage = "MalformedURLException";
                        else
                            errorMessage = "Exception";
                    }
                }
            } else {

                // Failure branch: the empty-list text replaces the recycler.
                Log.v("VISIBILITY_TEST", "don't show!");
                emptyListTextView.setVisibility(View.VISIBLE);
                promoRecycler.setVisibility(View.GONE);
            }
            // Runs on both branches, so the dialog is always dismissed and its reference dropped.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            // A new parser on each run, so the lists start empty.
            promoParser = new PromoWallParser(PromoWall.this);
            try {
                promoParser.parseXML();
            } catch (Exception e) {
                if (e.getMessage() != null)
                    errorMessage = e.getMessage();
                else if (e instanceof NullPointerException)
                    errorMessage = "NullPointerException";
                else if (e instanceof IOException)
                    errorMessage = "IOException";
                else if (e instanceof MalformedURLException)
                    errorMessage = "MalformedURLException";
                else
                    errorMessage = "Exception";

                // parseXML also throws when no apps were collected, so an empty server list ends
                // here just as an I/O failure does.
                return -1;
            }

            return 1;
        }

    }

}
