package com.talvirix.mealtemple.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: the host activity, and a launcher for screens that answer with a
 * result.
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;

    /**
     * Registered at construction, before the fragment is created, as the result API requires.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher =
            BetterActivityResult.registerForActivityResult(this, new ActivityResultContracts.StartActivityForResult());

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Null before onAttach. The cast assumes the host context is an Activity.
        mActivity = (Activity) context;
    }
}
