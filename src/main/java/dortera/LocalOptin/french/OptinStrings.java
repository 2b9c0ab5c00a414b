/*
 * Builds a fresh set of five opt-in texts from string resources on every getInstance call, so
 * nothing is cached and the texts follow the context's current configuration. The fields are
 * public and mutable, so callers read them directly, and changing one instance leaves others
 * untouched.
 */
package dortera.LocalOptin.french;

import android.content.Context;

import hr.dortera.android.free.R;

/**
 * The opt-in texts Optin shows, read from the string resources, so each locale gets its own.
 */
public class OptinStrings {

    public String phoneExplanation;
    public String contactsExplanation;
    public String locationExplanation;
    /**
     * HTML, shown through Html.fromHtml.
     */
    public String locationExplanationDetails;
    public String continueButtonText;

    public static OptinStrings getInstance(Context context) {
        OptinStrings strings = new OptinStrings();
        strings.phoneExplanation = context.getString(R.string.optin_local_phone_explanation);
        strings.contactsExplanation = context.getString(R.string.optin_local_contacts_explanation);
        strings.locationExplanation = context.getString(R.string.optin_local_location_explanation);
        strings.locationExplanationDetails = context.getString(R.string.optin_local_location_details);
        strings.continueButtonText = context.getString(R.string.optin_local_continue);
        return strings;
    }
}
