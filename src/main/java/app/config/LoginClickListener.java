package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.LoginActivity;
import com.pelvodex.zybbname.LoginedActivity;

/**
 * Sends the user to the logged-in page or the login page, based on AppState at click time.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final PoemFormFragment host;

    public LoginClickListener(PoemFormFragment host) {
        this.host = host;
    }

    public final void onClick(View view) {

        if (AppState.loggedIn) {
            // c() supplies the context used both to build and to start the intent.
            Intent loginedIntent = new Intent(this.host.c(), LoginedActivity.class);
            this.host.c().startActivity(loginedIntent);
        } else {
            Intent loginIntent = new Intent(this.host.c(), LoginActivity.class);
            this.host.c().startActivity(loginIntent);
        }
    }
}
