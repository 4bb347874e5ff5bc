// Stand-in for Firebase, which is not served here (see README): initializing it does nothing more
// than hand back an app object.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
