/*
 * Info-page click handler that opens LoginedActivity for members and LoginActivity for everyone
 * else.
 */
package app.config;

import android.content.Intent;
import android.view.View;

import com.pelvodex.zybbname.LoginActivity;
import com.pelvodex.zybbname.LoginedActivity;

public final class InfoLoginClickListener implements View.OnClickListener {
    public final InfoFragment infoFragment;

    public InfoLoginClickListener(InfoFragment r) {
        infoFragment = r;
    }

    @Override
    public final void onClick(View view) { 
        // The flag is read on every click, so a login finished meanwhile takes effect on the next
        // tap.
        if (AppConfig.loggedIn) {
            Intent intent = new Intent(infoFragment.requireContext(), LoginedActivity.class);

            infoFragment.requireContext().startActivity(intent);
        } else {
            Intent intent = new Intent(infoFragment.requireContext(), LoginActivity.class);

            infoFragment.requireContext().startActivity(intent);
        }
    }
}
