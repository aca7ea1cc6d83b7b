/*
 * Collects the payer's and a friend's phone numbers, asks the backend to start a payment for a
 * bet, then sends the user to the payment app or to a web payment page. setGainHistory must be
 * called before the view is created, because the view, the saved numbers and the request all read
 * the friend and the bet from it. Numbers are prefilled from PhoneNumbersStore or from the device
 * line number, and saved back when OK is tapped. The backend call carries a fresh Firebase ID
 * token. This fragment is its own Retrofit callback, so the answer arrives in onResponse or
 * onFailure.
 */
package co.melvono.yalla.fragment.profil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.model.GainHistory;
import co.melvono.yalla.payment.BackendService;
import co.melvono.yalla.payment.models.LydiaInitRequest;
import co.melvono.yalla.payment.models.LydiaInitResponse;
import co.melvono.yalla.util.YallaAnalytics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.URISyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fragment for payment with Lydia,
 * It ask user phone number used for Lydia
 */
public class LydiaInitFragment extends Fragment implements Callback<LydiaInitResponse> {


    /**
     * Package name used to check whether the payment app is installed, and to aim both the intent
     * that opens it and the store page that installs it.
     */
    protected static final String LYDIA_PACKAGE_NAME = "com.lydia";

    public static final String TAG = LydiaInitFragment.class.getCanonicalName();

    /**
     * Created in onCreateView, so the save and load helpers must not run before the view exists.
     */
    protected PhoneNumbersStore phoneNumbersStore;

    protected EditText editTextPayerInfo;
    protected EditText editTextRecipientInfo;

    protected Button buttonOk;
    protected ProgressBar progressBar;

    /**
     * Supplies the friend whose number is stored under their username, and the bet whose key goes
     * into the payment request; it is null until setGainHistory is called.
     */
    protected GainHistory gainHistory;

    /**
     * Request code that onActivityResult matches to recognise the contact-picker result.
     */
    final static int INTENT_CODE_PICK_CONTACT = 1;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.

        inflater.inflate(R.menu.bet_detail_finish, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lydia_init, container, false);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Lydia");
        setHasOptionsMenu(false);

        phoneNumbersStore = new PhoneNumbersStore(getActivity());

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        buttonOk = (Button) view.findViewById(R.id.button_ok);

        // Starts with the button shown and the spinner hidden, so the screen is idle until OK is
        // tapped.
        stopProgressBar();

        editTextPayerInfo = (EditText) view.findViewById(R.id.input_your_phone);

        editTextRecipientInfo = (EditText) view.findViewById(R.id.input_other_phone);

        // The payer's own number is stored under the fixed key "me". An empty result means nothing
        // was saved yet, so the device's reported number is tried instead, and that may be empty
        // too.
        String myPhoneNumber = phoneNumbersStore.getPhoneNumber("me");

        if (myPhoneNumber.isEmpty()) {
            // get phone number
            myPhoneNumber = getDevicePhoneNumber();
        }

        editTextPayerInfo.setText(myPhoneNumber);
        // Prefills the recipient field with whatever was saved for this friend's username, or
        // leaves it empty when nothing was.
        editTextRecipientInfo.setText(phoneNumbersStore.getPhoneNumber(gainHistory.getFriend().getUsername()));

        TextView otherInfo = (TextView) view.findViewById(R.id.text_other_phone);

        otherInfo.setText(getActivity().getString(R.string.lydia_other_phone, gainHistory.getFriend().getUsername()));

        // The numbers are saved before the request is built, so what the user typed is kept even
        // if the payment call fails.
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                savePhoneNumbers();
                initLydia();
            }
        });

        ImageButton buttonContacts = (ImageButton) view.findViewById(R.id.button_contacts);

        buttonContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhoneNumberPicking();
            }
        });


        return view;
    }

    /**
     * Returns the line number from TelephonyManager, or an empty string when the device reports
     * none or the phone-state permission is missing. It never returns null, so callers can use
     * isEmpty or setText directly.
     */
    public String getDevicePhoneNumber() {

        TelephonyManager mTelephonyMgr;

        mTelephonyMgr = (TelephonyManager)
                getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        try {
            String phoneNum = mTelephonyMgr.getLine1Number();

            if (phoneNum == null) {
                return "";
            }

            return phoneNum;
        } catch (SecurityException se) {
            // No permission
            Log.i(TAG, "Cannot get phone number.", se);
            return "";
        }


    }

    /**
     * Writes both fields under the same keys onCreateView reads: "me" for the payer and the
     * friend's username for the recipient.
     */
    public void savePhoneNumbers() {

        phoneNumbersStore.setPhoneNumber("me", editTextPayerInfo.getText().toString());
        phoneNumbersStore.setPhoneNumber(gainHistory.getFriend().getUsername(), editTextRecipientInfo.getText().toString());
    }

    /**
     * Opens the system picker limited to phone-number rows; the chosen row comes back through
     * onActivityResult with INTENT_CODE_PICK_CONTACT.
     */
    public void startPhoneNumberPicking() {

        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        startActivityForResult(intent, INTENT_CODE_PICK_CONTACT);

    }

    public void setGainHistory(GainHistory gainHistory) {

        this.gainHistory = gainHistory;

    }

    /**
     * Builds the request from the bet key, both phone fields and the signed-in user's display
     * name. It then fetches a refreshed ID token and sends the call only once the token arrives.
     * Hiding the OK button behind the spinner stops a second request until onResponse, onFailure
     * or the token-failure branch brings the button back. A signed-in Firebase user is required.
     */
    public void initLydia() {

        Log.i(TAG, "Start initLydia");

        String recipientPhone = editTextRecipientInfo.getText().toString();
        String payerPhone = editTextPayerInfo.getText().toString();

        final LydiaInitRequest lydiaInitRequest = new LydiaInitRequest(gainHistory.getBet().getKey(), recipientPhone, payerPhone,
                FirebaseAuth.getInstance().getCurrentUser().getDisplayName(), "", "android");

        final Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // setLenient lets Gson accept response JSON that strict parsing would reject. The setting
        // yalla.backend.url, when given, points the app at another backend.
        BackendService backend = new Retrofit.Builder()
                .baseUrl(System.getProperty("yalla.backend.url", "https://functions.example/b/"))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(BackendService.class);


        showProgressBar();

        final BackendService call = backend;

        // getIdToken(true) asks Firebase for a new token rather than a cached one, and the
        // listener runs later, after initLydia has returned.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String idtoken = task.getResult().getToken();
                    Log.i(TAG, "idtoken received");
                    // The callback executor delivers onResponse and onFailure on the main thread,
                    // so those callbacks can touch views directly.
                    call.lydiaInit("Bearer " + idtoken, lydiaInitRequest).enqueue(LydiaInitFragment.this);
                }
                else {
                    // Without a token no request is sent, so the button is restored here and a
                    // short error message is shown.
                    Log.e(TAG, "Cannot get idtoken");

                    stopProgressBar();
                    Toast.makeText(LydiaInitFragment.this.getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Open google play store link for Lydia app
     */
    private void openPlaystoreForDownload() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + LYDIA_PACKAGE_NAME));
        startActivity(intent);

    }

    /**
     * Alert user to download Lydia appp from play store or use credit card with lydia web payment.
     * @param url web payment url
     * @return alert dialog to display
     */
    private AlertDialog createLydiaChoiceDialog(final String url) {

        // The array order fixes the indices the click handler switches on: 0 downloads the app, 1
        // opens the web payment, 2 cancels.
        final String[] choices = { getString(R.string.download_lydia), getString(R.string.pay_with_cb), getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Lydia")
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                openPlaystoreForDownload();
                                YallaAnalytics.hasDownloadLydia();
                                break;

                            case 1:
                                // open miniweb lydia
                                LydiaWebViewFragment newFragment = new LydiaWebViewFragment();
                                // Passes on this fragment's own target and request code, so the
                                // web page's result reaches the fragment that opened this screen,
                                // not this one.
                                newFragment.setTargetFragment(getTargetFragment(), getTargetRequestCode());
                                Bundle args = new Bundle();
                                args.putString("url", url);
                                newFragment.setArguments(args);

                                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                                // Adds the fragment when the content container is empty and
                                // replaces its occupant otherwise; either way the transaction goes
                                // on the back stack so Back returns here.
                                if (getFragmentManager().findFragmentById(R.id.content) == null) {
                                    transaction.add(R.id.content, newFragment, "lydiaWebview");
                                } else {

                                    // Replace whatever is in the fragment_container view with this fragment,
                                    // and add the transaction to the back stack so the user can navigate back
                                    transaction.replace(R.id.content, newFragment, "lydiaWebview");

                                }
                                transaction.addToBackStack(null);

                                // Commit the transaction
                                transaction.commit();
                                break;

                            // Nothing to do here, because a list dialog closes itself when any
                            // item is picked.
                            case 2:
                                // cancel dialog
                        }
                    }
                });
        return builder.create();
    }


    /**
     * The spinner takes the OK button's place, so the two are never visible together.
     */
    private void showProgressBar() {

        progressBar.setVisibility(View.VISIBLE);
        buttonOk.setVisibility(View.INVISIBLE);
    }

    private void stopProgressBar() {

        progressBar.setVisibility(View.INVISIBLE);
        buttonOk.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when the package manager finds the package, and false when it throws
     * NameNotFoundException.
     */
    private boolean isAppInstalled(String uri) {

        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onResponse(Call<LydiaInitResponse> call, Response<LydiaInitResponse> response) {

        // The button is restored before the isAdded check, so the views are reset even when the
        // rest of the answer is dropped.
        stopProgressBar();
        // An answer that comes back once the screen is left is dropped.
        if (!isAdded()) return;
        if (response.isSuccessful()) {
            final LydiaInitResponse lydiaInitResponse = response.body();
            Log.i(TAG, lydiaInitResponse.toString());

            Log.i(TAG, "lydia installed ? " + isAppInstalled(LYDIA_PACKAGE_NAME));

            // Open Lydia app to the pending transaction
            if (isAppInstalled(LYDIA_PACKAGE_NAME)) {

                String intentUriString = "intent://pendinglist?request_id=" +
                        lydiaInitResponse.data.remote_transaction_pub_uuid +
                        "#Intent;scheme=lydia;package=" + LYDIA_PACKAGE_NAME + ";end";

                try {

                    Intent intent = Intent.parseUri(intentUriString, Intent.URI_INTENT_SCHEME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } catch (URISyntaxException e) {
                    Log.e(TAG, "Bad URI " + intentUriString, e);
                }


            } else {

                // When the app is not installed, the user chooses between installing it and paying
                // on the web page at the URL returned in the response.
                createLydiaChoiceDialog(lydiaInitResponse.data.url).show();

            }

        }
        else {

            // A non-success answer is only logged with its error body; the user sees nothing
            // beyond the restored button.
            try {
                Log.i(TAG, "errorBody=" + response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<LydiaInitResponse> call, Throwable t) {


        // Called on network or conversion errors; the button comes back so the user can try again.
        Log.e(TAG, "Error call " + call, t);
        stopProgressBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a confirmed pick for this request code; a cancelled picker leaves the field
        // unchanged.
        if (requestCode == INTENT_CODE_PICK_CONTACT && resultCode == Activity.RESULT_OK) {

            Uri contactUri = data.getData();

            Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);

            cursor.moveToFirst();

            // The picked URI points at a single phone row, so the first row's NUMBER column holds
            // the chosen number. It goes into the recipient field and is only saved when OK is
            // tapped.
            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            String number = cursor.getString(numberIndex);
            cursor.close();

            editTextRecipientInfo.setText(number);

        }

    }
}
