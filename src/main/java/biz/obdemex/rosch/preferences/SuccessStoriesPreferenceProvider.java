package biz.obdemex.rosch.preferences;

import android.preference.PreferenceScreen;

/**
 * Lets a component add its own categories to the settings screen after it is loaded.
 */
public interface SuccessStoriesPreferenceProvider {
	/**
	 * Diese Methode bindet diverse {@link android.preference.PreferenceCategory} Group-Elemente an
	 * die gewuenschte Position in der Preference-Konfiguration
	 * 
	 * @param preferenceScreen
	 */
	public void initPreferences(PreferenceScreen preferenceScreen);
}
