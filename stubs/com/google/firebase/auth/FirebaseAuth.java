// Stand-in for Firebase Auth's FirebaseAuth: a sign-in completes with an account made from the
// credential it was given; nothing is checked. A provider's sign-in page
// (startActivityForSignInWithProvider) is an activity started for a result: the answer's extras
// "id", "email", "displayName" (and "photoUrl") are the user's answer there.
package com.google.firebase.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private FirebaseUser currentUser;
    private Task<AuthResult> pendingResult;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        currentUser = userFrom(credential);
        return Tasks.forResult(() -> credential);
    }

    /** The provider flow still waiting for the user's answer, or null. */
    public Task<AuthResult> getPendingAuthResult() {
        return pendingResult;
    }

    /** Opens the provider's sign-in page; the task completes with the user's answer to it. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        pendingResult = source.getTask();
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Intent> signIn = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "firebase_auth_" + provider.providerId, new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    pendingResult = null;
                    Intent answer = result.getData();
                    if (result.getResultCode() == Activity.RESULT_OK && answer != null) {
                        AuthCredential credential = new AuthCredential(provider.providerId, token(answer));
                        currentUser = userFrom(credential);
                        source.setResult(() -> credential);
                    } else {
                        source.setException(new Exception("The " + provider.providerId + " sign-in was cancelled"));
                    }
                });
        launcher[0] = signIn;
        signIn.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + provider.providerId + "/oauth/authorize")));
        return source.getTask();
    }

    /**
     * Stand-in internal (also the Facebook stand-in's access token): the provider's token for an
     * answer, an unsigned JWT whose claims are the answer's extras.
     */
    public static String token(Intent answer) {
        try {
            JSONObject claims = new JSONObject();
            claims.put("sub", answer.getStringExtra("id"));
            claims.put("email", answer.getStringExtra("email"));
            claims.put("name", answer.getStringExtra("displayName"));
            claims.put("picture", answer.getStringExtra("photoUrl"));
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The account for a credential: the claims of its token (a JWT's middle part) give the name,
     * email and photo; the same provider identity always gets the same uid.
     */
    private static FirebaseUser userFrom(AuthCredential credential) {
        JSONObject claims;
        try {
            String[] parts = credential.token.split("\\.");
            byte[] payload = Base64.decode(parts.length > 1 ? parts[1] : parts[0], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (Exception e) {
            claims = new JSONObject();
        }
        String subject = claims.optString("sub", credential.token);
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + subject).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        String picture = claims.optString("picture", "");
        return new FirebaseUser(uid, claims.optString("name", null), claims.optString("email", null),
                picture.isEmpty() ? null : Uri.parse(picture), credential.provider);
    }
}
