/*
 * On attach, this fills the vertical radio group with a heading and one radio button per
 * configured language, checking the default one, but only when there are two or more languages.
 * Choosing a button stores that language's code through LanguageManager and restarts the app. With
 * fewer than two languages the group is hidden.
 */
package io.valralor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.request.model.Language;
import io.valralor.android.utils.LanguageManager;

public class LanguageSelectView extends RadioGroup {
	private static final String TAG = "LanguageSelectView";

	public LanguageSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		Log.d(TAG, "onAttachedToWindow: ");
		// Orientation is set before the edit-mode return so the layout preview also stacks
		// vertically.
		setOrientation(VERTICAL);

		if(isInEditMode()) {
			return;
		}
		Language[] languages = App.INSTANCE.settings.languages;
		if(languages.length > 1) {
			setVisibility(VISIBLE);
			// Half the activity margin goes above and below the heading.
			int padding = (int)getResources().getDimension(R.dimen.activity_margin_half);
			TextView title = new TextView(getContext());
			title.setPadding(0, padding, 0, padding);
			title.setText(R.string.language_settings);
			addView(title);
			for(final Language language :languages) {
				RadioButton button = new RadioButton(getContext());
				button.setGravity(Gravity.CENTER_VERTICAL);
				button.setText(language.name);
				// The default is checked before the listener is attached, so this first check does
				// not trigger a restart.
				button.setChecked(language.isDefault());
				button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The button the group unchecks is not a choice.
						if (!isChecked) {
							return;
						}
						//store the selected language and restart the app
						LanguageManager.getInstance(getContext()).selectLanguage(language.code);
						App.INSTANCE.restartApp();
					}
				});
				addView(button);
			}
		} else {
			setVisibility(GONE);
		}
	}
}
