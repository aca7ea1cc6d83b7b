/*
 * Represents a team identified by ID, whose logo URL and name are filled in asynchronously from
 * Firebase when the team is constructed. The constructor stores the ID and calls init, which asks
 * Firebase Storage for the team's PNG download URL and reads the team's record once from the
 * Realtime Database. Until those callbacks run, getLogo and getName return null, and a setter call
 * made earlier can be overwritten when they arrive.
 */
package co.melvono.yalla.model;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;

public class Team {

    private static final String TAG = "Team";
    private String id;
    private String name;
    private String logo;



    public Team(final String id) {
        this.id = id;
        init();
    }


    /**
     * The ID must be set before this runs, since both lookups build their paths from it.
     */
    private void init() {
        final FirebaseStorage storage = FirebaseStorage.getInstance();
        final FirebaseDatabase instance = FirebaseDatabase.getInstance();

        StorageReference storageRefTeams = storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com").child("teams_sm_soccer");
        StorageReference reference = storageRefTeams.child(id + ".png");
        reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {
                logo = downloadUrl.toString();
            }
        }).addOnFailureListener(new OnFailureListener() {
            // When the team's own image URL can't be fetched, the logo becomes the download URL of
            // standard.png from the same folder; if that also fails, logo stays unset.
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Fall back to the default logo
                storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com").child("teams_sm_soccer").child("standard.png").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        logo = downloadUrl.toString();
                    }
                });
            }
        });
        instance.getReference().child("sportmonks").child("soccer").child("teams").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The record is read as a map of strings and only its name entry is used; a
                // missing record leaves name unchanged.
                HashMap<String, String> results = (HashMap<String, String>) dataSnapshot.getValue();
                if (null != results)
                    name= results.get("name");

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
