package com.talvirix.mealtemple.ui.base;

import com.talvirix.mealtemple.SelectLanguageActivity;
import com.talvirix.mealtemple.api.model.response.Config;
import com.talvirix.mealtemple.api.request.ConfigWs;
import com.talvirix.mealtemple.helper.Util;

/**
 * The language choice from the settings: loads the texts of the chosen language, then answers
 * RESULT_OK so that the caller restarts its screens in it.
 */
public class ChangLanguageActivity extends SelectLanguageActivity {

    @Override
    protected void onLanguageChosen(String lang) {
        // The screen closes only once the chosen language's texts are loaded. On error it stays
        // open, so the user can pick again.
        new ConfigWs().getConfigLanguage(lang, "notification", this, new ConfigWs.ReadConfigCallback() {
            @Override
            public void onSuccess(Config config) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String reason) {
                Util.popupMessage(null, reason, ChangLanguageActivity.this);
            }
        });
    }
}
