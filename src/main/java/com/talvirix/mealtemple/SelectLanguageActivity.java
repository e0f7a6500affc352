/*
 * Lists the languages from three resource arrays that are read side by side by position (codes,
 * names, flags). A check marks the row of the current code. A tap saves and applies the tapped
 * code, then calls onLanguageChosen. The current code is the "lang" extra, or the saved "language"
 * value when the extra is missing or empty. onLanguageChosen is protected, so a subclass can
 * replace the default move to the splash screen.
 */
package com.talvirix.mealtemple;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

/**
 * The choice of the app's language on first start (extra "lang": the current one). The choice is
 * saved under "language", and the app reloads its texts in it on the way to the main screen.
 */
public class SelectLanguageActivity extends BaseActivity {

    /**
     * The selected code: each row's code is compared with it at bind time, and a tap replaces it
     * before it is saved.
     */
    protected String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        lang = getIntent().getStringExtra("lang");
        // getStringExtra gives null when the extra is absent, so both null and "" fall back to the
        // stored choice.
        if (lang == null || lang.isEmpty())
            lang = Util.getString("language", this);
        // The row count comes from codes, so names and flags need at least as many entries in the
        // same order; a shorter names array makes names[position] throw.
        String[] codes = getResources().getStringArray(R.array.language_codes);
        String[] names = getResources().getStringArray(R.array.language_names);
        TypedArray flags = getResources().obtainTypedArray(R.array.language_flags);

        RecyclerView list = findViewById(R.id.listLanguage);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_language, parent, false);
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; each
                // bind looks its views up again.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                View row = holder.itemView;
                ((ImageView) row.findViewById(R.id.flag)).setImageResource(flags.getResourceId(position, 0));
                ((TextView) row.findViewById(R.id.flagName)).setText(names[position]);
                // INVISIBLE rather than GONE keeps the check's space, so rows line up; with lang
                // "fr" only the row whose code is "fr" shows it.
                row.findViewById(R.id.check).setVisibility(codes[position].equals(lang) ? View.VISIBLE : View.INVISIBLE);
                row.setOnClickListener(v -> {
                    lang = codes[position];
                    // The code is stored, then applied to this context, then handed over, so
                    // onLanguageChosen receives a code that is already saved.
                    Util.saveString("language", lang, SelectLanguageActivity.this);
                    Util.changeLanguage(SelectLanguageActivity.this, lang);
                    onLanguageChosen(lang);
                });
            }

            @Override
            public int getItemCount() {
                return codes.length;
            }
        });
    }

    /** First start: the choice is made; the texts of the language are loaded on the way to main. */
    protected void onLanguageChosen(String lang) {
        Util.start(this, "stop");
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("isChange", true);
        startActivity(intent);
        // Finishing removes this screen, so Back from the next screen does not return to the
        // language list.
        finish();
    }
}
