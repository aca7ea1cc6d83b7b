/*
 * Keeps phone numbers in a private SharedPreferences file, one string per name under the key
 * "phone_" plus the name, such as "phone_me".
 */
package co.melvono.yalla.fragment.profil;

import android.content.Context;
import android.content.SharedPreferences;

public class PhoneNumbersStore {

    private static final String FILENAME = "PHONE_NUMBERS";

    SharedPreferences store;

    public PhoneNumbersStore(Context context) {
        store = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string, never null, when no number was saved for that name.
     */
    public String getPhoneNumber(String name) {

        return store.getString("phone_"+name, "");

    }

    public void setPhoneNumber(String name, String tel) {

        SharedPreferences.Editor editor = store.edit();

        editor.putString("phone_"+name, tel);

        editor.apply();
    }
}
