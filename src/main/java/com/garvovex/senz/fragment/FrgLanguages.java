/*
 * Lists the language codes from the pa_languages array, each shown by its own name in that
 * language, with a check icon on the row whose code equals Config.LANGUAGE. A tap passes the
 * chosen code to Data.Time.locale and Data.Fetch.updateLanguage and redraws the list. The click
 * listener is a static field shared by every adapter and view holder, so holders reach it without
 * a reference to their adapter. onViewCreated sets it and onDestroyView clears it.
 */
package com.garvovex.senz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.senz.Config;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FrgLanguages extends PAFragment
{
    RecyclerView recyclerView;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        recyclerView = (RecyclerView) getView(v, R.id.languages_list);

        // Each entry is treated as a language code, since onBindViewHolder builds a Locale from
        // it.
        List languages = Arrays.asList(getResources().getStringArray(R.array.pa_languages));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        LanguageAdapter adapter = new LanguageAdapter(languages);
        adapter.setOnItemClickListener(new LanguageAdapter.ClickListener()
        {
            @Override
            public void onItemClick(int position, View v)
            {
                String language = adapter.languages.get(position);
                Data.Time.locale(language);
                // Rebinding every row makes onBindViewHolder compare each code with
                // Config.LANGUAGE again, which decides where the check icon is drawn.
                adapter.notifyDataSetChanged();

                Data.Fetch.updateLanguage(language);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The static field would otherwise keep the anonymous listener alive after the view is
        // gone, and with it this fragment and its adapter.
        LanguageAdapter.clickListener = null;
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.settings_title);
    }

    public static class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder>
    {
        private List<String> languages;

        public LanguageAdapter(List<String> languages)
        {
            this.languages = languages;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_language, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // The name is rendered in its own language and its first letter is upper-cased. For
            // example, "fr" gives "français", which becomes "Français".
            Locale locale = new Locale(languages.get(position));
            String languageName = locale.getDisplayLanguage(locale);
            languageName = Character.toUpperCase(languageName.charAt(0)) + languageName.substring(1);
            holder.languageName.setText(languageName);

            // A zero resource id clears the end drawable, so rows that are not selected lose any
            // earlier check icon.
            holder.languageName.setCompoundDrawablesWithIntrinsicBounds(0, 0, languages.get(position).equals(Config.LANGUAGE)?R.drawable.icon_check:0, 0);
        }

        @Override
        public int getItemCount()
        {
            return languages.size();
        }

        public void setOnItemClickListener(ClickListener clickListener)
        {
            LanguageAdapter.clickListener = clickListener;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            TextView languageName;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                languageName = itemView.findViewById(R.id.language_name);
            }

            @Override
            public void onClick(View v) {
                // The position is NO_POSITION when the holder no longer maps to an item, for
                // instance during a data change, and such clicks are ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    clickListener.onItemClick(getAdapterPosition(), v);
            }
        }

        /**
         * Static, so it is shared by all instances and written by setOnItemClickListener.
         */
        private static ClickListener clickListener;

        public interface ClickListener
        {
            void onItemClick(int position, View v);
        }
    }
}
