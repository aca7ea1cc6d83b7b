/*
 * Represents a stake item with a name, a position used for ordering and an amount that defaults to
 * 1. The two constructors that take a name also start an asynchronous Firebase Storage lookup for
 * a PNG image named after the gain, and that lookup fills uriString when it succeeds. compareTo
 * orders gains by position, and getResourceName turns the name into a localized label.
 */
package co.melvono.yalla.model;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class Gain implements Comparable<Gain>{
    /**
     * Fetched for every instance, including those made by the no-argument constructor.
     */
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    private String uriString;

    /**
     * Leaves name null and does not start the image lookup.
     */
    public Gain() {
    }

    public Gain(String name, int position) {
        this.name = name;
        this.position = position;
        this.uriString = null;
        initUri();
    }

    public Gain(String name, int position, int qty) {
        this.name = name;
        this.position = position;
        this.uriString = null;
        this.amount = qty;
        initUri();
    }

    public String getUriString() {
        return uriString;
    }

    /**
     * Builds a storage reference under "gains/<name>.png", with the "/" encoded as %2F. The
     * success listener sets uriString later on a callback, so uriString stays null until the
     * lookup succeeds and stays null if it fails.
     */
    private void initUri() {
        StorageReference storageRef = storage.getReferenceFromUrl(
                "https://firebasestorage.googleapis.com/" +
                        "v0/b/YOUR_PROJECT_ID.appspot.com/" +
                        "o/gains%2F" + getName() + ".png");

        storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                uriString = uri.toString();
            }
        });
    }

    private String name;

    private int position;

    private float amount = 1;

    public String getName() {
        return name;
    }

    /**
     * Looks up the string resource "gains_obj_" + name; for example, name "cash" reads
     * gains_obj_cash. With a null context the raw name is returned, and an unknown name makes
     * getIdentifier return 0, which causes getString to throw Resources.NotFoundException.
     */
    public String getResourceName(Context context){
        if(context == null){
            return name;
        }
        return context.getString(context.getResources()
                .getIdentifier("gains_obj_" + name, "string", context.getPackageName()));
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    @Override
    public int compareTo(@NonNull Gain o) {
        // Sorts by ascending position; equal positions compare as 0 whatever the names are.
        if(this.position == o.position) {
            return 0;
        }
        return (this.position > o.position) ? 1 : -1;
    }

    @Override
    public String toString() {
        return "Name:[" + name + "] amount:[" + amount + "] position:" + position;
    }

}
