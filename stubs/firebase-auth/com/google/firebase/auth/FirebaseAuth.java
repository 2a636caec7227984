// Stand-in for Firebase Auth: keeps accounts and the provider credentials linked to each, in memory;
// signs in with a credential (creating the account on first use) and refuses a credential linked to
// another account (ERROR_CREDENTIAL_ALREADY_IN_USE).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    /** provider + ":" + provider user key -> uid */
    private final Map<String, String> links = new HashMap<>();
    /** uid -> providers linked to it */
    private final Map<String, Set<String>> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() { return currentUser; }

    public synchronized void signOut() { currentUser = null; }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Accounts are keyed by the provider's token here, so a fresh token for the same person
        // makes a new account, unlike Firebase, which keys on the provider's user id.
        String uid = links.get(key(credential));
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
            accounts.put(uid, new HashSet<>());
            addLink(uid, credential);
        }
        currentUser = new FirebaseUser(this, uid);
        return Tasks.forResult(result(currentUser));
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        String owner = links.get(key(credential));
        if (owner != null && !owner.equals(user.getUid())) {
            // Firebase raises its subclass FirebaseAuthUserCollisionException for this case; this
            // stub gives a plain FirebaseAuthException.
            return Tasks.forException(new FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        }
        if (accounts.get(user.getUid()).contains(credential.getProvider())) {
            return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                    "User has already been linked to the given provider."));
        }
        addLink(user.getUid(), credential);
        return Tasks.forResult(result(user));
    }

    private void addLink(String uid, AuthCredential credential) {
        links.put(key(credential), uid);
        accounts.get(uid).add(credential.getProvider());
    }

    private static String key(AuthCredential credential) {
        return credential.getProvider() + ":" + credential.providerUserKey;
    }

    private static AuthResult result(FirebaseUser user) {
        return () -> user;
    }
}
