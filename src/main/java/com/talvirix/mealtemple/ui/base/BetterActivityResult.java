package com.talvirix.mealtemple.ui.base;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * An ActivityResultLauncher registered once, with the result handler given at each launch.
 */
public class BetterActivityResult<Input, Result> {

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }

    private final ActivityResultLauncher<Input> launcher;
    /**
     * One handler at a time: a new launch replaces the handler of a pending one.
     */
    private OnActivityResult<Result> onActivityResult;

    private BetterActivityResult(ActivityResultCaller caller, ActivityResultContract<Input, Result> contract) {
        launcher = caller.registerForActivityResult(contract, result -> {
            // The handler isn't kept across process recreation, so a result that arrives then is
            // dropped.
            if (onActivityResult != null)
                onActivityResult.onActivityResult(result);
        });
    }

    /** Registers with the caller; call before the caller is started (e.g. in a field initialiser). */
    public static <Input, Result> BetterActivityResult<Input, Result> registerForActivityResult(
            ActivityResultCaller caller, ActivityResultContract<Input, Result> contract) {
        return new BetterActivityResult<>(caller, contract);
    }

    public void launch(Input input, OnActivityResult<Result> callback) {
        // Set before launching so the handler is in place when the result comes.
        onActivityResult = callback;
        launcher.launch(input);
    }
}
