// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.i18n.mservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import kd.bos.i18n.api.model.TelephoneVerifyResult;

/**
 * Telephone number checks, handed on to libphonenumber. Numbers are international, such as
 * "+86-13800000000".
 */
public class I18nServiceHelper {
    public static List<TelephoneVerifyResult> batchVerifyTelephoneNumber(List<String> numbers) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<TelephoneVerifyResult> results = new ArrayList<>();
        for (String number : numbers) {
            try {
                PhoneNumber parsed = util.parse(number, null);
                boolean valid = util.isValidNumber(parsed);
                results.add(new TelephoneVerifyResult(true, null, valid,
                        valid ? Map.of() : Map.of("message", "invalid telephone number: " + number)));
            } catch (NumberParseException e) {
                results.add(new TelephoneVerifyResult(false, e.getMessage(), false, Map.of()));
            }
        }
        return results;
    }
}
