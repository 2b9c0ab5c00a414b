/*
 * Builds the fixed list of five third-party providers for the opt-in flow and stores the user's
 * EULA and privacy-policy answers. Each entry is built the same way: its provider name from
 * ThirdPartyConstants, consent id 0, both acceptance flags false, the same three legal URLs, its
 * own version string and the current time. applyAcceptance is separate and writes straight to the
 * library's preferences.
 */
package dortera.thirdparty;

import android.content.Context;

import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.ThirdPartyConstants;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.Acceptance;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.optin.model.Urls;

public class ThirdPartyListFactory {

    private static final String tag = "e";

    /**
     * Entries are added in a fixed order, OPEN_SIGNAL first and TENJIN last. Each builder reads
     * the clock on its own, so the five timestamps can differ by a few milliseconds.
     */
    public static ThirdPartyList createThirdPartyList(Context context) {
        ThirdPartyList thirdPartyList = new ThirdPartyList();
        thirdPartyList.add(raltaTiaParty());
        thirdPartyList.add(cuebiqParty());
        thirdPartyList.add(p3Party(context));
        thirdPartyList.add(tutelaParty());
        thirdPartyList.add(tenjinParty());

        return thirdPartyList;
    }

    private static ThirdParty raltaTiaParty() {
        ThirdParty raltaTia = new ThirdParty();
        // This entry is registered under the OPEN_SIGNAL provider name, the same provider that
        // ProviderConfig maps to the os_ remote keys.
        raltaTia.setName(ThirdPartyConstants.Providers.OPEN_SIGNAL.toString());
        raltaTia.setConsentId(0);
        // Both Acceptance flags start false for every newly built entry.
        raltaTia.setAcceptance(new Acceptance(false, false));
        raltaTia.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        raltaTia.setVersion("73.2.2");

        // The time is in epoch milliseconds, so rebuilding the list refreshes every timestamp.
        raltaTia.setTimestamp(System.currentTimeMillis());
        return raltaTia;
    }

    private static ThirdParty cuebiqParty() {
        ThirdParty cuebiq = new ThirdParty();
        cuebiq.setName(ThirdPartyConstants.Providers.CUEBIQ.toString());
        cuebiq.setConsentId(0);
        cuebiq.setAcceptance(new Acceptance(false, false));
        cuebiq.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        cuebiq.setVersion("6.2.0");
        cuebiq.setTimestamp(System.currentTimeMillis());
        return cuebiq;
    }

    private static ThirdParty p3Party(Context context) {
        ThirdParty p3Party = new ThirdParty();
        p3Party.setName(ThirdPartyConstants.Providers.P3.toString());
        p3Party.setConsentId(0);
        p3Party.setAcceptance(new Acceptance(false, false));
        p3Party.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        // This version is a plain digit string rather than a dotted one, and is stored as text
        // like the others.
        p3Party.setVersion("20190802193258");
        p3Party.setTimestamp(System.currentTimeMillis());
        return p3Party;
    }

    private static ThirdParty tutelaParty() {
        ThirdParty tutelaParty = new ThirdParty();
        tutelaParty.setName(ThirdPartyConstants.Providers.TUTELA.toString());
        tutelaParty.setConsentId(0);
        tutelaParty.setAcceptance(new Acceptance(false, false));
        tutelaParty.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        tutelaParty.setVersion("1.0");
        tutelaParty.setTimestamp(System.currentTimeMillis());
        return tutelaParty;
    }

    private static ThirdParty tenjinParty() {
        ThirdParty tenjinParty = new ThirdParty();
        tenjinParty.setName(ThirdPartyConstants.Providers.TENJIN.toString());
        tenjinParty.setConsentId(0);
        tenjinParty.setAcceptance(new Acceptance(false, false));
        tenjinParty.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        tenjinParty.setVersion("1.01");
        tenjinParty.setTimestamp(System.currentTimeMillis());
        return tenjinParty;
    }

    /**
     * Overwrites both stored flags on every call, including with false, so passing false replaces
     * an earlier true.
     */
    public static void applyAcceptance(Context context, boolean isEulaAccepted, boolean isPpAccepted) {
		PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        // Argument order matters: the EULA flag goes to the EULA setter and the privacy-policy
        // flag to the privacy-policy one, so swapping them swaps the stored values.
        preferencesManager.setEulaAcceptedCommit(isEulaAccepted);
        preferencesManager.setPpAcceptedCommit(isPpAccepted);
  }
}
