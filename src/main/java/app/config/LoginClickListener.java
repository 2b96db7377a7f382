package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.LoginActivity;
import com.pelvodex.zybbname.LoginedActivity;

/**
 * Sends the user to the logged-in page or the login page, based on AppConfig at click time.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final PoemFormFragment host;

    public LoginClickListener(PoemFormFragment host) {
        this.host = host;
    }

    public final void onClick(View view) {

        if (AppConfig.loggedIn) {
            // requireContext() supplies the context used both to build and to start the intent.
            Intent loginedIntent = new Intent(this.host.requireContext(), LoginedActivity.class);
            this.host.requireContext().startActivity(loginedIntent);
        } else {
            Intent loginIntent = new Intent(this.host.requireContext(), LoginActivity.class);
            this.host.requireContext().startActivity(loginIntent);
        }
    }
}
