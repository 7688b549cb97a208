/*
 * Builds a MaskedEditTextWatcher for an EditText whose delegate turns a typed country calling code
 * into an input mask. The mask comes from the example number that libphonenumber holds for that
 * code's region, so masks follow each region's national layout. A code with no example number, or
 * one that is not an integer, yields a null mask.
 */
package ru.obvador.foreman.tools.filters;

import android.widget.EditText;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mihaelisaev.metw.MaskedEditTextWatcher;
import com.mihaelisaev.metw.MaskedEditTextWatcherDelegate;

public class FilterPhone {

	public static MaskedEditTextWatcher createMask(EditText editText){

        return new MaskedEditTextWatcher(editText, new MaskedEditTextWatcherDelegate() {
            @Override
            public String maskForCountryCode(String countryCode) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                String mask = null;
                try {
                    // A non-numeric code throws here, and a fractional one such as "1.5" throws at
                    // Integer.parseInt; both are caught, leaving mask null.
                    Double.parseDouble(countryCode);
                    String isoCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
                    final Phonenumber.PhoneNumber exampleNumber = phoneUtil.getExampleNumber(isoCode);
                    if (exampleNumber != null) {
                        // The mask is the national example with every digit turned into '#'. For
                        // example, "(301) 123-4567" under code 1 gives "+1 (###) ###-####".
                        String formatted_example = phoneUtil.format(exampleNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                        String pref = "+"+phoneUtil.getCountryCodeForRegion(isoCode);
                        // Every "8 " sequence is stripped, not only a leading one.
                        formatted_example = formatted_example.replace("8 ", "");
                        // Removes the "+code" prefix if the national format contains it, so the
                        // prefix is not doubled.
                        formatted_example = formatted_example.replace(pref, "");
                        formatted_example = formatted_example.replaceAll("\\d", "#");
                        mask = pref + " " + formatted_example;
                    }
                } catch (NumberFormatException ignored) {}
                // Null when the try block set nothing.
                return mask;
            }
        });
    }
}
