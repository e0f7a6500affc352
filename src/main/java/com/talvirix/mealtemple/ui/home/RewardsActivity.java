/*
 * Fills the header from the "user" extra, then fetches the season, rank, points and tiers from
 * RewardsWs and redraws them on each answer. The exchange button opens ExchangeRewardsActivity
 * through the base activity's launcher. Its callback marks the points as changed and fetches
 * again, and onBackPressed turns that mark into the result the caller sees.
 */
package com.talvirix.mealtemple.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Rewards;
import com.talvirix.mealtemple.api.model.Season;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.request.RewardsWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.adpater.RewardsListAdapter;

import java.util.ArrayList;

/**
 * The user's reward tier and points (extra "user"), the tiers with their rules, and the way into
 * exchanging points. Answers RESULT_OK when points were exchanged.
 */
public class RewardsActivity extends BaseActivity {

    private TextView seasonTv, levelTv, pointsTv;
    private RecyclerView tiers;
    private View loading;
    /**
     * Becomes true after a return from the exchange screen and stays true until this screen
     * closes.
     */
    private boolean pointsChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);
        ((TextView) findViewById(R.id.title)).setText(R.string.rewards);
        User user = (User) getIntent().getSerializableExtra("user");
        if (user != null)
            ((TextView) findViewById(R.id.name)).setText(user.getFirstName() + " " + user.getLastName());
        seasonTv = findViewById(R.id.season);
        levelTv = findViewById(R.id.level);
        pointsTv = findViewById(R.id.points_text);
        loading = findViewById(R.id.progressBar);
        tiers = findViewById(R.id.list_rewards);
        tiers.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.exchange).setOnClickListener(v ->
                activityLauncher.launch(new Intent(this, ExchangeRewardsActivity.class), result -> {
                    pointsChanged = true;
                    loadRewards();
                }));
        loadRewards();
    }

    private void loadRewards() {
        // Hidden again by whichever callback answers.
        loading.setVisibility(View.VISIBLE);
        new RewardsWs().getListRewards(this, new RewardsWs.RewardSCallBack() {
            @Override
            public void onLoadingSuccessFully(Season season, ArrayList<Rewards> listRewards, int total, String rank, String type) {
                loading.setVisibility(View.GONE);
                // A null season leaves the line empty; otherwise it reads "Name (start - end)".
                seasonTv.setText(season == null ? "" : season.getName() + " (" + season.getStart_date() + " - " + season.getEnd_date() + ")");
                levelTv.setText(getString(R.string.level) + " : " + rank);
                // The unit is made plural by appending "s": a total of 120 with type "point" shows
                // "120 points".
                pointsTv.setText(total + " " + type + "s");
                // Each answer installs a fresh adapter, so a reload replaces the tier list instead
                // of appending to it.
                tiers.setAdapter(new RewardsListAdapter(listRewards, RewardsActivity.this));
            }

            @Override
            public void onLoadingFail(String message) {
                loading.setVisibility(View.GONE);
                Util.popupMessage(null, message, RewardsActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without an exchange no result is set, and the caller gets the default cancelled result.
        if (pointsChanged)
            setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
